/*
 * Builds the single screen of an audio player app that plays a fixed list of bundled MP3 assets
 * and shows banner and interstitial ads according to the user's consent status. onCreate sets up
 * the interstitial, starts an asynchronous consent lookup, fills the player's playlist and binds
 * it to a RecyclerView through AudioAdapter. The consent result, or the consent form's close
 * callback, picks either the personalized or the non-personalized ad path; both paths share
 * mInterstitialAd, mAdView and one scheduler. Player status callbacks feed playback progress back
 * into the adapter on the UI thread.
 */
package com.dalderex.pub.gomez;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dalderex.pub.jcplayer.JcAudio;
import com.dalderex.pub.jcplayer.JcPlayerView;
import com.dalderex.pub.jcplayer.JcStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements JcPlayerView.OnInvalidPathListener, JcPlayerView.JcPlayerViewStatusListener
{
    private static final String TAG = "MainActivity";
    /**
     * The player view owns the playlist; the adapter and the click handlers always read songs
     * through player.getMyPlaylist().
     */
    private JcPlayerView player;
    /**
     * Built in adapterSetup from the player's playlist; updateProgress and removeItem notify it of
     * changes.
     */
    private AudioAdapter audioAdapter;
    private RecyclerView recyclerView;
    /**
     * One interstitial instance shared by both ad paths; whichever path ran last decides its
     * listener and request type.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Assigned in requestConsent before load() is called, so showForm, reached from the load
     * callback, normally finds it set.
     */
    private ConsentForm form;
    // Interval in seconds between interstitial attempts
    private int interstitialInterval = 40;
    /**
     * Runs the periodic interstitial attempts; it is replaced on every ad-path switch and shut
     * down in onDestroy so that at most one such timer is active.
     */
    private ScheduledExecutorService scheduler;


    /**
     * Returning true makes the inflated menu visible in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item reopens the consent form, but only where the consent SDK reports the
        // request location as in the EEA or unknown; elsewhere it shows a toast.
        if (id == R.id.settings) {
            if(ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown())
            {
                requestConsent();
            }
            else {
                Toast.makeText(this,"This option is available only for European Users", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // The about item only shows a toast; any other item goes to the superclass handler.
        if (id == R.id.about) {
            Toast.makeText(this,"Copyright \u00a9 2019 example-dev",Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Order matters here: the interstitial must exist before checkForConsent, because the consent
     * callback can load into it. The playlist is handed to the player before adapterSetup, which
     * reads player.getMyPlaylist().
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_main);
        // The interstitial unit id is put together from two string resources with a fixed prefix
        // and a slash between them.
        String interstitialUnitId = "ca-app-" + getString(R.string.publisher_idt) + "/" + getString(R.string.i);
        MobileAds.initialize(this,getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitialUnitId);
        // The lookup is asynchronous, so the rest of onCreate runs at once and ads start only when
        // the listener fires.
        checkForConsent();
        recyclerView = findViewById(R.id.recyclerView);
        player = findViewById(R.id.jcplayer);

        // Each entry pairs a display title with an asset file name; the titles match the file
        // names without the extension, except the first entry, whose title is blank spaces.
        final ArrayList<JcAudio> jcAudios = new ArrayList<>();
        jcAudios.add(JcAudio.createFromAssets("  ", "speech.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - 11 Rise (official audio)", "Selena Gomez - 11 Rise (official audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Back To You", "Selena Gomez - Back To You.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Bad Liar (Official Audio)", "Selena Gomez - Bad Liar (Official Audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Bad Liar (Official Music Video)", "Selena Gomez - Bad Liar (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Bang Bang Bang - Lyrics", "Selena Gomez - Bang Bang Bang - Lyrics.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Body Heat (Official Audio)", "Selena Gomez - Body Heat (Official Audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Do It (Official Audio)", "Selena Gomez - Do It (Official Audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Fetish (Official Audio) ft. Gucci Mane", "Selena Gomez - Fetish (Official Audio) ft. Gucci Mane.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Fetish (Official Music Video) ft. Gucci Mane", "Selena Gomez - Fetish (Official Music Video) ft. Gucci Mane.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Forget Forever (ST\u00a3FAN Remix)", "Selena Gomez - Forget Forever (ST\u00a3FAN Remix).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Good For You (Official Music Video)", "Selena Gomez - Good For You (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Hands To Myself (Official Music Video)", "Selena Gomez - Hands To Myself (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Kill Em With Kindness (Official Music Video)", "Selena Gomez - Kill Em With Kindness (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Like a Champion  LYRICS HD  NOT PITCHED", "Selena Gomez - Like a Champion  LYRICS HD  NOT PITCHED.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Love will remember (Lyrics)", "Selena Gomez - Love will remember (Lyrics).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Magical FULL LENGTH SONG HQ W  Lyrics", "Selena Gomez - Magical FULL LENGTH SONG HQ W  Lyrics.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Me & The Rhythm (Official Audio)", "Selena Gomez - Me & The Rhythm (Official Audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Music Feels Better (Official Video)", "Selena Gomez - Music Feels Better (Official Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - My Dilemma (Music video)", "Selena Gomez - My Dilemma (Music video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - My Dilemma 2.0 (Lyrics)", "Selena Gomez - My Dilemma 2.0 (Lyrics).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Only You (Official Audio)", "Selena Gomez - Only You (Official Audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Revival (Official Audio)", "Selena Gomez - Revival (Official Audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Same Old Love (Official Music Video)", "Selena Gomez - Same Old Love (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Save The Day (Official Video)", "Selena Gomez - Save The Day (Official Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Slow Down (Official Music Video)", "Selena Gomez - Slow Down (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Sober (Official Audio)", "Selena Gomez - Sober (Official Audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Tell Me Something I Don't Know (Official Music Video)", "Selena Gomez - Tell Me Something I Don't Know (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - The Heart Wants What It Wants (Official Music Video)", "Selena Gomez - The Heart Wants What It Wants (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - Undercover (Official Video)", "Selena Gomez - Undercover (Official Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez - When The Sun Goes Down - Lyrics on Screen", "Selena Gomez - When The Sun Goes Down - Lyrics on Screen.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez & The Scene - Girl Meets World (Episode 7)", "Selena Gomez & The Scene - Girl Meets World (Episode 7).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez & The scene - Intuition - Lyrics On Screen", "Selena Gomez & The scene - Intuition - Lyrics On Screen.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez & The Scene -- Love You Like A Love Song (Jump Smokers Radio Edit)", "Selena Gomez & The Scene -- Love You Like A Love Song (Jump Smokers Radio Edit).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez & The Scene - Naturally (Dave Aud\u00e9 Remix) (Official Music Video)", "Selena Gomez & The Scene - Naturally (Dave Aud\u00e9 Remix) (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez & the scene - Outlaw LYRICS", "Selena Gomez & the scene - Outlaw LYRICS.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez & The Scene - Rock God (Lyrics Video) HD", "Selena Gomez & The Scene - Rock God (Lyrics Video) HD.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez & The Scene - That's more like it ( Lyrics)", "Selena Gomez & The Scene - That's more like it ( Lyrics).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez & The Scene - Whiplash Lyrics", "Selena Gomez & The Scene - Whiplash Lyrics.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez & The Scene ft. Pixie Lott- We Own The Night lyrics", "Selena Gomez & The Scene ft. Pixie Lott- We Own The Night lyrics.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez -09 survivors (official audio)", "Selena Gomez -09 survivors (official audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez -15 Outta my Hands ( Loco) (official audio)", "Selena Gomez -15 Outta my Hands ( Loco) (official audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez -16 Cologne (official audio)", "Selena Gomez -16 Cologne (official audio).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez and the Scene - Falling Down - Official Music V", "Selena Gomez and the Scene - Falling Down - Official Music V.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez Camouflage Lyrics", "Selena Gomez Camouflage Lyrics.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez Fly To Your Heart FULL Music Video", "Selena Gomez Fly To Your Heart FULL Music Video.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez Lover In Me Lyrics", "Selena Gomez Lover In Me Lyrics.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez -Perfect (Lyrics)", "Selena Gomez -Perfect (Lyrics).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez- Sick of you - Lyrics ;)", "Selena Gomez- Sick of you - Lyrics ;).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez- Stop and Erase- Full CD Version (with lyrics on screen)", "Selena Gomez- Stop and Erase- Full CD Version (with lyrics on screen).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena gomez Who says Lyrics", "Selena gomez Who says Lyrics.mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez x Marshmello - Wolves (Official Vertical Video)", "Selena Gomez x Marshmello - Wolves (Official Vertical Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez, Marshmello - Wolves (Official Music Video)", "Selena Gomez, Marshmello - Wolves (Official Music Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez, Marshmello - Wolves (Visualizer)", "Selena Gomez, Marshmello - Wolves (Visualizer).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Gomez-I Wont Apologize (Lyrics Video)", "Selena Gomez-I Wont Apologize (Lyrics Video).mp3"));
        jcAudios.add(JcAudio.createFromAssets("Selena Quintanilla Ft. Selena Gomez - Bidi Bidi Bom Bom - Enamorada de ti CD 2012", "Selena Quintanilla Ft. Selena Gomez - Bidi Bidi Bom Bom - Enamorada de ti CD 2012.mp3"));

        // Listeners are registered after the playlist is set: path errors arrive in onPathError
        // and status changes in the JcPlayerViewStatusListener methods below.
        player.initPlaylist(jcAudios);
        player.registerInvalidPathListener(this);
        player.registerStatusListener(this);
        adapterSetup();

    }
    /**
     * Plain request with no extras; the personalized path and its onAdClosed reload use it.
     */
    public void createRequest(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Same load, but with the extras bundle from getNonPersonalizedAdsBundle attached for the
     * AdMob adapter.
     */
    public void createRequestNonPersonlize(){
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class,getNonPersonalizedAdsBundle())
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Asks the consent SDK for this user's status for the publisher id in resources; the listener
     * maps the result onto one of the two ad paths or onto the consent form.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.publisher_idt)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            // PERSONALIZED and NON_PERSONALIZED start their ad paths at once; UNKNOWN opens the
            // form only when the location is in the EEA or unknown, otherwise it goes straight to
            // personalized ads.
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(TAG, "Showing Personalized ads");
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "Showing Non-Personalized ads");
                        showNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        Log.d(TAG, "Requesting Consent");
                        if (ConsentInformation.getInstance(getBaseContext())
                                .isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }

            }

            // On failure nothing is loaded and no scheduler is started, so no ads appear until a
            // later consent change.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

            }
        });
    }

    /**
     * Builds a consent form offering both personalized and non-personalized options and starts
     * loading it; showing happens later in the loaded callback.
     */
    private void requestConsent() {
        // The URL constructor declares a checked exception; if it were thrown, the builder would
        // get null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy-policy.example/home");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(TAG, "Requesting Consent: onConsentFormLoaded");
                        // The form can only be shown once loaded, so the show call lives in this
                        // callback and not after form.load().
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d(TAG, "Requesting Consent: onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        Log.d(TAG, "Requesting Consent: onConsentFormClosed");
                        // When the user picks ad-free nothing further is started. Otherwise the
                        // chosen status is mapped to an ad path, with UNKNOWN treated like
                        // NON_PERSONALIZED.
                        if (userPrefersAdFree) {
                            Log.d(TAG, "Requesting Consent: User prefers AdFree");
                        } else {
                            Log.d(TAG, "Requesting Consent: Requesting consent again");
                            switch (consentStatus) {
                                case UNKNOWN:
                                    showNonPersonalizedAds();
                                    break;
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // Loading is asynchronous; onConsentFormLoaded or onConsentFormError follows.
        form.load();

    }

    /**
     * Loads one interstitial at once, then tries to show one every interstitialInterval seconds.
     * With 40 the attempts fall at 40 s, 80 s, 120 s and so on.
     */
    private void showPersonalizedAds() {
        // After each closed interstitial a new one is requested right away, so a ready ad is
        // usually waiting for the next timer tick.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdLoaded(){}
            public void onAdClosed(){
                createRequest();
            }
        });
        // The first load starts now, well before the first timer attempt.
        createRequest();
        // Stops any timer left by an earlier call, such as after the form is reopened from
        // settings, so two timers never show ads at once.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The executor thread only posts work; the InterstitialAd calls run on the UI thread
        // through runOnUiThread.
        scheduler.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If no ad is ready at a tick, that tick only starts another load,
                                // so the next show happens one interval later at the earliest.
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else {
                                    createRequest();
                                }
                            }
                        });
                    }
                }, interstitialInterval, interstitialInterval, TimeUnit.SECONDS);
        // The banner gets its own request, built with a test device registered; it is loaded once
        // per call to this method.
        mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Mirrors showPersonalizedAds step for step, but every interstitial and banner request carries
     * the non-personalized extras bundle.
     */
    private void showNonPersonalizedAds() {
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdLoaded(){}
            public void onAdClosed(){
                createRequestNonPersonlize();
            }
        });
        createRequestNonPersonlize();
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Same timer as the personalized path: first attempt after interstitialInterval seconds,
        // then one every interstitialInterval seconds, until the next path switch or onDestroy.
        scheduler.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else {
                                    createRequestNonPersonlize();
                                }
                            }
                        });
                    }
                }, interstitialInterval, interstitialInterval, TimeUnit.SECONDS);
        mAdView = findViewById(R.id.ad_view);
        // Unlike the personalized banner request, this one adds the non-personalized extras on top
        // of the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addNetworkExtrasBundle(AdMobAdapter.class,getNonPersonalizedAdsBundle())
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * A new bundle is built on each call; the single string extra is the flag the AdMob adapter
     * reads to serve non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle(){
        Bundle extras = new Bundle();
    extras.putString("npa", "1");
        return extras;
    }

    /**
     * Guards against a null form and logs either way; when the form exists it is shown.
     */
    private void showForm() {
        if (form == null) {
            Log.d(TAG, "Consent form is null");
        }
        if (form != null) {
            Log.d(TAG, "Showing consent form");
            form.show();
        } else {
            Log.d(TAG, "Not Showing consent form");
        }
    }

    /**
     * Positions from the adapter are used directly as indexes into the player's playlist, so the
     * two must stay in the same order.
     */
    protected void adapterSetup() {
        audioAdapter = new AudioAdapter(player.getMyPlaylist());
        audioAdapter.setOnItemClickListener(new AudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap plays the playlist entry at the tapped position.
                player.playAudio(player.getMyPlaylist().get(position));
            }

            @Override
            public void onSongItemDeleteClicked(int position) {
                Toast.makeText(MainActivity.this, "Delete song at position " + position,
                        Toast.LENGTH_SHORT).show();
                removeItem(position);
            }
        });
        // Vertical list, not reversed. Change animations are turned off right after the adapter is
        // set, so that frequent progress updates on a row are not animated.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(audioAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
    }

    /**
     * On pause the player builds its notification.
     */
    @Override
    public void onPause() {
        super.onPause();
        player.createNotification();
    }

    /**
     * Releases the player, and stops the ad timer so that no further ticks post work to this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.kill();
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    /**
     * Shows the failing audio's path in a long toast.
     */
    @Override
    public void onPathError(JcAudio jcAudio) {
        Toast.makeText(this, jcAudio.getPath() + " with problems", Toast.LENGTH_LONG).show();
    }

    /**
     * Change animations are on only for the duration of the removal, then turned off again for
     * progress updates.
     */
    private void removeItem(final int position) {
        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(true);
        // The audio is looked up by position and removed from the player before the adapter is
        // told, so the adapter sees the list already shortened.
        player.removeAudio(player.getMyPlaylist().get(position));
        audioAdapter.notifyItemRemoved(position);
        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);

    }

    /**
     * Prepared, paused, continue and playing events need no UI change here; only completion and
     * time changes refresh the progress bar.
     */
    @Override
    public void onPreparedAudioStatus(JcStatus jcStatus) {
    }

    /**
     * On completion the final position is pushed to the adapter as well.
     */
    @Override
    public void onCompletedAudioStatus(JcStatus jcStatus) {
        updateProgress(jcStatus);
    }

    @Override
    public void onPausedStatus(JcStatus jcStatus) {
    }

    @Override
    public void onContinueAudioStatus(JcStatus jcStatus) {
    }

    @Override
    public void onPlayingStatus(JcStatus jcStatus) {
    }

    @Override
    public void onTimeChangedStatus(JcStatus jcStatus) {
        updateProgress(jcStatus);
    }

    /**
     * Logs the song id, duration and position, then computes the fraction played and hands it to
     * the adapter for that song's row.
     */
    private void updateProgress(final JcStatus jcStatus) {
        Log.d(TAG, "Song id = " + jcStatus.getJcAudio().getId() + ", song duration = " +
                jcStatus.getDuration() + "\n song position = " + jcStatus.getCurrentPosition());
        // Status callbacks may come from a non-UI thread, so the adapter update is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fraction played = 1 - remaining/duration. For example, duration 200000 and
                // position 50000 give 1 - 150000/200000 = 0.25.
                float progress = 1 - ((float) (jcStatus.getDuration() - jcStatus.getCurrentPosition()) /
                        jcStatus.getDuration());
                audioAdapter.updateProgress(jcStatus.getJcAudio(), progress);
            }
        });

    }

}
