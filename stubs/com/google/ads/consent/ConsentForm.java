// Stand-in for the ad consent library, which no registry here serves: a plain dialog that names
// the privacy URL and has a button for each option the builder enabled.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    /**
     * Reports onConsentFormLoaded later on the main thread.
     */
    public void load() {
        // Reports loaded without fetching any form, so onConsentFormError never fires here; the
        // real library loads its form into a web view and can report errors.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                builder.listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * A choice is stored and closes the form with it; cancelling closes it with the stored status.
     */
    public void show() {
        final ConsentInformation information = ConsentInformation.getInstance(builder.context);
        DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConsentStatus status = which == DialogInterface.BUTTON_POSITIVE
                        ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
                information.setConsentStatus(status);
                // userPrefersAdFree is always false here, whereas the real library passes the
                // user's ad-free choice.
                builder.listener.onConsentFormClosed(status, false);
            }
        };
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setMessage("Ads and your privacy: " + builder.privacyUrl)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        builder.listener.onConsentFormClosed(information.getConsentStatus(), false);
                    }
                });
        if (builder.personalized) {
            dialog.setPositiveButton("Personalized ads", choice);
        }
        if (builder.nonPersonalized) {
            dialog.setNegativeButton("Non-personalized ads", choice);
        }
        dialog.show();
        builder.listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
