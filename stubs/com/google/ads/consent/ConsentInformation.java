// Stand-in for the ad consent library, which no registry here serves. No consent server is
// reachable, so the lookup answers from the status stored on this device.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private final Context application;
    private final SharedPreferences preferences;
    private boolean requestLocationInEeaOrUnknown = true;
    private boolean lookupFails;

    private ConsentInformation(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /**
     * One per application.
     */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Answers later on the main thread with the stored status.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (lookupFails) {
                    listener.onFailedToUpdateConsentInfo("No consent server is reachable");
                } else {
                    listener.onConsentInfoUpdated(getConsentStatus());
                }
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("status", consentStatus.name()).apply();
    }

    /**
     * True, since the location is unknown without the server, unless a test has set it.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return requestLocationInEeaOrUnknown;
    }

    /**
     * For tests only.
     */
    public void setRequestLocationInEeaOrUnknown(boolean requestLocationInEeaOrUnknown) {
        this.requestLocationInEeaOrUnknown = requestLocationInEeaOrUnknown;
    }

    /**
     * For tests only: makes the lookup fail.
     */
    public void setLookupFails(boolean lookupFails) {
        this.lookupFails = lookupFails;
    }
}
