/*
 * Runs a single MediaPlayer over its own copy of a playlist. playAudio releases any earlier
 * player, opens the asset, and sets currentAudio only once the asset is prepared; stop clears
 * currentAudio and mediaPlayer together. The buttons, the notification's broadcast action and
 * track completion all go through playPause or skip, which call back into playAudio. A main-looper
 * Handler drives a time report once a second: each start posts it, and each pause, stop and
 * completion removes it.
 */
package com.dalderex.pub.jcplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalderex.pub.gomez.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player view: the current title with Previous, Play/Pause and Next buttons. It plays the
 * assets of its playlist through a MediaPlayer and reports to its listeners.
 */
public class JcPlayerView extends LinearLayout implements View.OnClickListener {
    /**
     * The action sent by the notification's Play/Pause button; the receiver registered in
     * createNotification listens for it.
     */
    private static final String ACTION_PLAY_PAUSE = "com.dalderex.pub.jcplayer.PLAY_PAUSE";
    private static final String CHANNEL_ID = "jcplayer";
    /**
     * A fixed id, so each new notification replaces the last one and kill can cancel it.
     */
    private static final int NOTIFICATION_ID = 1;

    public interface OnInvalidPathListener {
        void onPathError(JcAudio jcAudio);
    }

    public interface JcPlayerViewStatusListener {
        void onPreparedAudioStatus(JcStatus jcStatus);

        void onCompletedAudioStatus(JcStatus jcStatus);

        void onPausedStatus(JcStatus jcStatus);

        void onContinueAudioStatus(JcStatus jcStatus);

        void onPlayingStatus(JcStatus jcStatus);

        void onTimeChangedStatus(JcStatus jcStatus);
    }

    private final List<JcAudio> myPlaylist = new ArrayList<>();
    private final List<OnInvalidPathListener> invalidPathListeners = new ArrayList<>();
    private final List<JcPlayerViewStatusListener> statusListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView txtCurrentTitle;
    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;
    /**
     * True only between a pause and the next continue; stop resets it, so a new track starts
     * unpaused.
     */
    private boolean paused;
    /**
     * Ensures the receiver is registered only once and is unregistered only when registered.
     */
    private boolean receiverRegistered;

    /**
     * Reports the position about once a second while a track plays.
     */
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            JcStatus status = status();
            for (JcPlayerViewStatusListener listener : statusListeners) {
                listener.onTimeChangedStatus(status);
            }
            // Reposts itself until removed. Every post follows a removal (in stop or on pause),
            // which keeps it to a single chain.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Receives the notification's Play/Pause action.
     */
    private final BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playPause();
        }
    };

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_jcplayer, this);
        txtCurrentTitle = findViewById(R.id.txt_current_title);
        findViewById(R.id.btn_previous).setOnClickListener(this);
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_previous) {
            skip(-1);
        } else if (id == R.id.btn_next) {
            skip(1);
        } else {
            playPause();
        }
    }

    public void initPlaylist(List<JcAudio> playlist) {
        myPlaylist.clear();
        // Copies the entries, so later changes to the caller's list do not reach the player.
        myPlaylist.addAll(playlist);
    }

    /**
     * The player's own list, the same object every time: whoever holds it sees removals.
     */
    public List<JcAudio> getMyPlaylist() {
        return myPlaylist;
    }

    public void registerInvalidPathListener(OnInvalidPathListener listener) {
        invalidPathListeners.add(listener);
    }

    public void registerStatusListener(JcPlayerViewStatusListener listener) {
        statusListeners.add(listener);
    }

    /**
     * Stops what plays and plays jcAudio's asset; a path that can't be opened goes to the
     * invalid-path listeners.
     */
    public void playAudio(JcAudio jcAudio) {
        // Releases any player in use and clears currentAudio, so a failed open leaves nothing
        // playing.
        stop();
        try {
            // openFd throws IOException for a missing or compressed asset, which ends in the catch
            // below.
            AssetFileDescriptor fd = getContext().getAssets().openFd(jcAudio.getPath());
            mediaPlayer = new MediaPlayer();
            // The asset lies inside the APK, so its offset and length pick it out of the shared
            // file descriptor.
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor may be closed once setDataSource has returned.
            fd.close();
            mediaPlayer.prepare();
        } catch (IOException e) {
            // Releases the half-built player. Only the invalid-path listeners hear of the failure;
            // status listeners get nothing.
            stop();
            for (OnInvalidPathListener listener : invalidPathListeners) {
                listener.onPathError(jcAudio);
            }
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // status() is taken here while mediaPlayer still belongs to the finished track,
                // because skip's playAudio will release it. At the last track, skip does nothing
                // and the finished player stays.
                handler.removeCallbacks(timeUpdater);
                JcStatus status = status();
                for (JcPlayerViewStatusListener listener : statusListeners) {
                    listener.onCompletedAudioStatus(status);
                }
                skip(1);
            }
        });
        currentAudio = jcAudio;
        txtCurrentTitle.setText(jcAudio.getTitle());
        // One status serves both reports, so both carry the position from before start.
        JcStatus status = status();
        for (JcPlayerViewStatusListener listener : statusListeners) {
            listener.onPreparedAudioStatus(status);
        }
        mediaPlayer.start();
        handler.postDelayed(timeUpdater, 1000);
        for (JcPlayerViewStatusListener listener : statusListeners) {
            listener.onPlayingStatus(status);
        }
    }

    /**
     * Pauses or continues the current track; with none yet, plays the first one.
     */
    private void playPause() {
        // With no track yet, Play reports prepared and playing, not continue. An empty playlist
        // does nothing.
        if (currentAudio == null) {
            if (!myPlaylist.isEmpty()) {
                playAudio(myPlaylist.get(0));
            }
            return;
        }
        // mediaPlayer is non-null here, since currentAudio is set only after a successful prepare
        // and stop clears both.
        paused = !paused;
        if (paused) {
            mediaPlayer.pause();
            handler.removeCallbacks(timeUpdater);
        } else {
            mediaPlayer.start();
            handler.postDelayed(timeUpdater, 1000);
        }
        JcStatus status = status();
        for (JcPlayerViewStatusListener listener : statusListeners) {
            if (paused) {
                listener.onPausedStatus(status);
            } else {
                listener.onContinueAudioStatus(status);
            }
        }
    }

    /**
     * Plays the track offset places from the current one, if there is one.
     */
    private void skip(int offset) {
        // indexOf gives -1 for a null or absent currentAudio. For example, with the current track
        // at index 3, an offset of -1 plays 2 and +1 plays 4; from index 0, -1 gives -1 and plays
        // nothing.
        int index = myPlaylist.indexOf(currentAudio) + offset;
        if (currentAudio != null && index >= 0 && index < myPlaylist.size()) {
            playAudio(myPlaylist.get(index));
        }
    }

    private JcStatus status() {
        // Needs a live mediaPlayer; each caller runs this only while a track is loaded.
        return new JcStatus(currentAudio, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
    }

    private void stop() {
        // Removed before the release, so the updater cannot call status() on a null player.
        handler.removeCallbacks(timeUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentAudio = null;
        paused = false;
        txtCurrentTitle.setText("");
    }

    /**
     * Takes jcAudio out of the playlist, stopping it first if it is the one in play.
     */
    public void removeAudio(JcAudio jcAudio) {
        // Removing any other track keeps playback going; skip later finds the current track's new
        // index.
        if (jcAudio == currentAudio) {
            stop();
        }
        myPlaylist.remove(jcAudio);
    }

    /**
     * Posts a notification for the current track with a Play/Pause action; none before anything
     * has played.
     */
    public void createNotification() {
        if (currentAudio == null) {
            return;
        }
        Context context = getContext();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O onward; creating the same channel again
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player",
                    NotificationManager.IMPORTANCE_LOW));
        }
        if (!receiverRegistered) {
            context.registerReceiver(playPauseReceiver, new IntentFilter(ACTION_PLAY_PAUSE));
            receiverRegistered = true;
        }
        // setPackage keeps the broadcast inside this app. FLAG_IMMUTABLE is required from Android
        // 12.
        PendingIntent playPause = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_PLAY_PAUSE).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(currentAudio.getTitle())
                .addAction(android.R.drawable.ic_media_pause, "Play/Pause", playPause)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Stops and releases the MediaPlayer, stops the time updates and removes the notification.
     */
    public void kill() {
        stop();
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_ID);
        // Unregistering a receiver that was never registered would throw IllegalArgumentException.
        if (receiverRegistered) {
            getContext().unregisterReceiver(playPauseReceiver);
            receiverRegistered = false;
        }
    }
}
