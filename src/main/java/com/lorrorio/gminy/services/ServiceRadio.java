/*
 * Runs one MediaPlayer behind a media session and a notification. A bound client calls
 * setUrlPreparePlayer, which resets the player and prepares asynchronously; onPrepared then starts
 * playback by itself, and playPlayback only restarts a prepared stream. Every state change goes
 * through setState, which updates the session and decides whether the notification stays
 * foreground, while the session callbacks for media buttons lead back into playPlayback and
 * pausePlayback. mPrepared is cleared on every reset and on error, and mUrlPlayed is cleared on
 * error, so a later play prepares the stream anew.
 */
package com.lorrorio.gminy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.media.MediaStyleHelper;

/**
 * Plays a radio stream with MediaPlayer in the foreground. Its state goes out as the
 * "com.radioyarsan.broadcastbuffer" broadcast with buff_situat: 1 buffering start, 2 buffering
 * end (playing), 3 paused, 4 playing, 5 cannot play.
 */
public class ServiceRadio extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static final String TAG = "gminylogServiceRadio";
    /**
     * Notification channel id; onCreate creates the channel on Android 8.0 and later, and
     * buildNotification always names it.
     */
    private static final String CHANNEL_ID = "RADIO";
    /**
     * One id for startForeground, notify and cancel alike, so each call updates or removes the
     * same notification.
     */
    private static final int NOTIF_ID = 2;

    /**
     * Handed to binding clients; getService returns this very instance, so clients in the same
     * process call its public methods directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mPlayer;
    private MediaSessionCompat mSession;
    /**
     * The URL last given to setUrlPreparePlayer, or null after an error.
     */
    private String mUrlPlayed;
    /**
     * True only between onPrepared and the next reset or error; it guards the start() call in
     * playPlayback.
     */
    private boolean mPrepared;

    public class LocalBinder extends Binder {
        public ServiceRadio getService() {
            return ServiceRadio.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from API 26; low importance makes the notification appear without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.radio), NotificationManager.IMPORTANCE_LOW));
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);

        mSession = new MediaSessionCompat(this, TAG);
        // These callbacks receive media button presses and the notification's action, delivered by
        // MediaButtonReceiver.handleIntent in onStartCommand.
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                playPlayback();
            }

            @Override
            public void onPause() {
                pausePlayback();
            }

            @Override
            public void onStop() {
                pausePlayback();
                NotificationManagerCompat.from(ServiceRadio.this).cancel(NOTIF_ID);
                // Stop pauses, removes the notification and ends the service; onDestroy then
                // releases the player and the session.
                stopSelf();
            }
        });
        mSession.setActive(true);
        // STATE_NONE publishes the allowed actions only; setState leaves the notification alone
        // for NONE.
        setState(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so the notification is shown at once. Media button
        // intents (the notification's action and delete intent) reach the session from here.
        startForeground(NOTIF_ID, buildNotification());
        MediaButtonReceiver.handleIntent(mSession, intent);
        // Not sticky: if the system kills the process, the service is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Neither the player nor the session may be used after release; the notification is
        // cancelled too, since stopForeground(false) may have left it shown.
        mPlayer.release();
        mSession.release();
        NotificationManagerCompat.from(this).cancel(NOTIF_ID);
        super.onDestroy();
    }

    public void setUrlPreparePlayer(String url) {
        mUrlPlayed = url;
        // Cleared first so a play request while buffering does not call start() on an unprepared
        // player.
        mPrepared = false;
        // reset returns the player to the idle state that setDataSource requires, whatever state
        // it was in before.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
            // Buffering is announced only after prepareAsync was accepted; if either call throws,
            // onError sends 5 instead.
            sendBufferBroadcast(1);
            setState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + url + ": " + e);
            // Reuses the error path, so listeners get the same broadcast 5 and STATE_ERROR as for
            // a playback error.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void playPlayback() {
        // Before onPrepared the stream starts by itself; start() here would be an invalid state.
        if (mPrepared) {
            mPlayer.start();
            sendBufferBroadcast(4);
            setState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    public void pausePlayback() {
        // pause is only valid while playing, but broadcast 3 and STATE_PAUSED go out either way,
        // e.g. when paused during buffering.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        sendBufferBroadcast(3);
        setState(PlaybackStateCompat.STATE_PAUSED);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public String getUrlPlayed() {
        return mUrlPlayed;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // The asynchronous prepare ends here, and playback starts without waiting for
        // playPlayback.
        mp.start();
        sendBufferBroadcast(2);
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + " " + extra);
        // The url is forgotten so that the next play prepares the stream again.
        mUrlPlayed = null;
        mPrepared = false;
        // reset puts the player back to idle, so the next setUrlPreparePlayer can set a new data
        // source.
        mp.reset();
        sendBufferBroadcast(5);
        setState(PlaybackStateCompat.STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            sendBufferBroadcast(1);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            sendBufferBroadcast(2);
        }
        // Only the two buffering codes map to broadcasts 1 and 2; returning false leaves the info
        // unhandled, as by default.
        return false;
    }

    private void sendBufferBroadcast(int situation) {
        Intent intent = new Intent("com.radioyarsan.broadcastbuffer");
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("buff_situat", situation);
        sendBroadcast(intent);
    }

    /**
     * Publishes the state to the session (its actions let the media buttons through) and refreshes
     * the notification: foreground while playing or buffering, dismissable otherwise.
     */
    private void setState(int state) {
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
        // Playing and buffering keep the service in the foreground; paused and error leave the
        // notification dismissable, and NONE leaves it untouched.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            startForeground(NOTIF_ID, buildNotification());
        } else if (state != PlaybackStateCompat.STATE_NONE) {
            // false keeps the notification, which notify then refreshes with the play icon.
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIF_ID, buildNotification());
        }
    }

    private Notification buildNotification() {
        // The action follows the player's real state, so while buffering, before playback starts,
        // it shows play.
        boolean playing = mPlayer.isPlaying();
        NotificationCompat.Builder builder = MediaStyleHelper.from(this, mSession);
        // MediaStyleHelper builds the base from the session; the channel, icon, single play/pause
        // action and media style are added here.
        builder.setChannelId(CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .addAction(playing ? R.drawable.pause_on : R.drawable.play_on,
                        getString(playing ? R.string.radio_pause : R.string.radio_play),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE))
                .setStyle(new MediaStyle().setMediaSession(mSession.getSessionToken()).setShowActionsInCompactView(0));
        return builder.build();
    }
}
