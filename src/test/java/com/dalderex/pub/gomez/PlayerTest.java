/*
 * Robolectric tests that drive the JcPlayerView inside the launched main activity through row
 * taps, its buttons, the notification action and lifecycle calls. Robolectric's shadow media
 * player gives every source a 4000 ms track, so moving the main looper's clock moves playback,
 * time reports and completion forward together. A status listener records each report as
 * "name:title", and the tests compare that sequence with titles read from the player's own
 * playlist.
 */
package com.dalderex.pub.gomez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalderex.pub.jcplayer.JcAudio;
import com.dalderex.pub.jcplayer.JcPlayerView;
import com.dalderex.pub.jcplayer.JcStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private JcPlayerView player;
    private RecyclerView list;
    /** The statuses the player reported, as "name:title". */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void startWithOneTrackOfFourSeconds() {
        // MediaInfo(4000, 0) sets a 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        player = activity.findViewById(R.id.jcplayer);
        list = activity.findViewById(R.id.recyclerView);
        // Registered after setup, so it hears only what the test does. Time reports are not
        // recorded, so the per-second ticks leave statuses unchanged.
        player.registerStatusListener(new JcPlayerView.JcPlayerViewStatusListener() {
            public void onPreparedAudioStatus(JcStatus s) { record("prepared", s); }
            public void onCompletedAudioStatus(JcStatus s) { record("completed", s); }
            public void onPausedStatus(JcStatus s) { record("paused", s); }
            public void onContinueAudioStatus(JcStatus s) { record("continue", s); }
            public void onPlayingStatus(JcStatus s) { record("playing", s); }
            public void onTimeChangedStatus(JcStatus s) { }
        });
    }

    private void record(String status, JcStatus jcStatus) {
        statuses.add(status + ":" + jcStatus.getJcAudio().getTitle());
    }

    private String title(int position) {
        return player.getMyPlaylist().get(position).getTitle();
    }

    private String currentTitle() {
        return ((TextView) player.findViewById(R.id.txt_current_title)).getText().toString();
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View view) {
        view.performClick();
        // Runs only work that is already due; idle does not move the clock, so the one-second time
        // report waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(int millis) {
        // Moves the clock, running every time report and completion that falls due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void rowTapPlaysThatTrack() {
        click(row(2));
        assertEquals(List.of("prepared:" + title(2), "playing:" + title(2)), statuses);
        assertEquals(title(2), currentTitle());
    }

    @Test
    public void missingAssetIsReported() {
        player.playAudio(JcAudio.createFromAssets("Missing", "missing.mp3"));
        // The activity's invalid-path listener is expected to toast the path; openFd fails before
        // any MediaPlayer is made.
        assertEquals("missing.mp3 with problems", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlsPauseContinueSkipAndPlayOnAtTheEnd() {
        click(row(1));
        statuses.clear();
        // No idling is needed, since the player reacts synchronously and each status is recorded
        // at once.
        player.findViewById(R.id.btn_play).performClick();
        player.findViewById(R.id.btn_play).performClick();
        player.findViewById(R.id.btn_next).performClick();
        player.findViewById(R.id.btn_previous).performClick();
        // Play pauses and then continues track 1, Next plays 2, and Previous returns to 1.
        assertEquals(List.of("paused:" + title(1), "continue:" + title(1),
                "prepared:" + title(2), "playing:" + title(2),
                "prepared:" + title(1), "playing:" + title(1)), statuses);
        statuses.clear();
        // 4000 ms is the whole track, so track 1 completes and playback moves on to track 2.
        advance(4000);
        assertEquals(List.of("completed:" + title(1), "prepared:" + title(2), "playing:" + title(2)), statuses);
        assertEquals(title(2), currentTitle());
    }

    @Test
    public void pauseNotifiesWithWorkingActionAndDestroyCleansUp() throws Exception {
        controller.pause();
        // Pausing before anything has played posts no notification.
        assertEquals(0, shadowOf(notifications()).size());
        controller.resume();
        click(row(3));
        controller.pause();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(title(3), shadowOf(notification).getContentTitle().toString());
        statuses.clear();
        // The action broadcasts to the player's receiver, which toggles exactly as the Play button
        // does.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("paused:" + title(3)), statuses);

        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // After the second send resumes playback, stop and destroy must kill the player. 5000 ms
        // passes the 4000 ms end, yet no completed status follows and the notification is gone.
        controller.stop().destroy();
        advance(5000);
        assertEquals(List.of("paused:" + title(3), "continue:" + title(3)), statuses);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void deleteRemovesTheRowAndTheTrack() {
        String fourth = title(3);
        click(row(2).findViewById(R.id.btn_delete));
        assertEquals("Delete song at position 2", ShadowToast.getTextOfLatestToast());
        assertEquals(55, player.getMyPlaylist().size());
        assertEquals(55, list.getAdapter().getItemCount());
        // The player's playlist and the list each lose the row, and the old fourth title moves up
        // to position 2.
        assertEquals(fourth, MainActivityTest.rowTitle(list, 2));
    }

    @Test
    public void playingRowShowsTheFractionPlayed() {
        click(row(0));
        ProgressBar bar = row(0).findViewById(R.id.progress);
        advance(1000);
        // 1000 ms of a 4000 ms track is 0.25, which a 1000-step bar shows as 250.
        assertEquals(250, bar.getProgress());
        advance(3000);
        assertEquals(1000, bar.getProgress());
    }
}
