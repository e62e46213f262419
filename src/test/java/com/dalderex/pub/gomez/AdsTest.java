/*
 * Robolectric tests of how the main activity handles ad consent. Each run seeds the consent
 * library with a stored status, whether the location counts as in the EEA, and whether the lookup
 * fails, then launches the activity. The test then reads the last AdRequest of the interstitial
 * and of the banner. The cases cover the decision at start, storing the form's choice, the timed
 * interstitial and its reload, and the Settings entry. Private fields are read and set by name
 * through ReflectionHelpers, so renaming them breaks these tests only at run time.
 */
package com.dalderex.pub.gomez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private MainActivity start(ConsentStatus stored, boolean inEeaOrUnknown, boolean lookupFails) {
        ConsentInformation information = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        // A null stored value leaves the current status untouched.
        if (stored != null) {
            information.setConsentStatus(stored);
        }
        information.setRequestLocationInEeaOrUnknown(inEeaOrUnknown);
        information.setLookupFails(lookupFails);
        // setup() runs create, start and resume, so every decision made at start has happened by
        // the time it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static InterstitialAd interstitial(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mInterstitialAd");
    }

    private static AdRequest banner(MainActivity activity) {
        return ((AdView) activity.findViewById(R.id.ad_view)).getLastRequest();
    }

    /** Null when no ad was requested; else whether every request was non-personalized. */
    private static Boolean nonPersonalized(MainActivity activity) {
        AdRequest interstitial = interstitial(activity).getLastRequest();
        if (interstitial == null && banner(activity) == null) {
            return null;
        }
        // Only a non-personalized request carries an AdMobAdapter extras bundle, and the
        // interstitial and banner must agree on it.
        Boolean npa = interstitial.getNetworkExtrasBundle(AdMobAdapter.class) != null;
        assertEquals(npa, banner(activity).getNetworkExtrasBundle(AdMobAdapter.class) != null);
        if (npa) {
            // npa set to "1" is the extra that asks AdMob for non-personalized ads.
            assertEquals("1", interstitial.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
            assertEquals("1", banner(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        }
        return npa;
    }

    @Test
    public void storedConsentDecidesTheAdsAtStart() {
        // Expected results: personalized when personalized is stored; non-personalized when
        // non-personalized is stored; personalized when the status is unknown outside the EEA; no
        // ads at all when the lookup fails.
        assertEquals(false, nonPersonalized(start(ConsentStatus.PERSONALIZED, true, false)));
        assertEquals(true, nonPersonalized(start(ConsentStatus.NON_PERSONALIZED, true, false)));
        assertEquals(false, nonPersonalized(start(ConsentStatus.UNKNOWN, false, false)));
        assertNull(nonPersonalized(start(ConsentStatus.PERSONALIZED, true, true)));
        // Unknown consent inside the EEA requests no ads and shows the form instead.
        MainActivity asked = start(ConsentStatus.UNKNOWN, true, false);
        assertNull(nonPersonalized(asked));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void formChoiceIsStoredAndStartsTheMatchingAds() {
        MainActivity activity = start(null, true, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the main-looper work that follows the choice run before the requests are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, nonPersonalized(activity));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());

        // Resets the status so the next start asks again; a stored PERSONALIZED would otherwise
        // decide the ads without the form.
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN);
        activity = start(null, true, false);
        // Cancelling leaves the status unknown, and the activity is expected to fall back to
        // non-personalized ads.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, nonPersonalized(activity));
    }

    @Test
    public void interstitialShowsOnScheduleAndReloadsAfterClose() throws InterruptedException {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // controller.get() returns the activity before onCreate, so the field is set before setup
        // runs.
        ReflectionHelpers.setField(controller.get(), "interstitialInterval", 1);
        MainActivity activity = controller.setup().get();
        InterstitialAd ad = interstitial(activity);
        assertNotNull(ad.getLastRequest());
        // The scheduler runs on a real thread, so real time must pass. shutdownNow stops later
        // ticks before the main looper is idled.
        Thread.sleep(1500);
        ReflectionHelpers.<ScheduledExecutorService>getField(activity, "scheduler").shutdownNow();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ad", shadowOf(shown).getMessage().toString());
        AdRequest before = ad.getLastRequest();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertTrue(ad.isLoaded());
        // Compared by reference: closing the ad must issue a new AdRequest and leave the ad
        // loaded.
        assertTrue(before != ad.getLastRequest());
    }

    @Test
    public void settingsOffersTheFormOnlyInTheEea() {
        MainActivity activity = start(ConsentStatus.PERSONALIZED, true, false);
        // A stored personalized choice shows no form at start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ScheduledExecutorService first = ReflectionHelpers.getField(activity, "scheduler");
        shadowOf(activity).clickMenuItem(R.id.settings);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing in the form opened from Settings shuts down the scheduler that was running.
        assertTrue(first.isShutdown());
        // A separate activity checks that destroy also shuts its scheduler down.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.destroy();
        assertTrue(ReflectionHelpers.<ScheduledExecutorService>getField(controller.get(), "scheduler").isShutdown());

        activity = start(ConsentStatus.PERSONALIZED, false, false);
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals("This option is available only for European Users", ShadowToast.getTextOfLatestToast());
    }
}
