/*
 * Base activity for radio screens that starts and binds ServiceRadio, tracks its play state in two
 * flags and the play/pause images, and polls the current song's info through ConnectionService.
 * onStart restores the persisted "radio_played_on_exit" flag and, when online, starts and binds
 * the service. onServiceConnected then either prepares the station stream or adopts the service's
 * playing state. Receivers registered in onResume and removed in onPause react to buffering codes,
 * song info results and connectivity changes; each song info result schedules the next request on
 * a Timer. Subclasses must inflate their layout through setContentView and pick a stream with
 * setRadioStation before play does anything.
 */
package com.lorrorio.gminy.activities.common;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ServiceRadio;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityBaseRadio extends ActivityBase {
    private static final String EXTRA_RADIO_IS_PLAYING = "radio_playing";
    protected static final String TAG = "gminylogRadio";

    private static final long IMAGES_RELOAD_FREQUENCY_MS = 7000;

    protected ImageView mIMGPlay;
    protected ImageView mIMGPause;
    protected ImageView mIMGCover;
    protected ConnectivityBroadcastReceiver mConnectivityBroadcastReceiver;
    /**
     * Last connectivity state seen by onStart or the connectivity receiver, so the receiver can
     * act only on an offline-to-online change.
     */
    private boolean mIsOnline;
    protected String mStationUrl;
    /**
     * Holds at most one pending song info refresh; setTimer replaces it and onDestroy cancels it.
     */
    protected Timer mTimer;
    protected TextView mTVSongName;
    protected int mRadioStationId;
    protected Intent mServiceIntent;
    protected ServiceRadio mService;
    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects; together with
     * mService it decides whether play/pause talks to the service directly.
     */
    protected boolean mBound;
    protected ImageLoader mImageLoader;

    /**
     * Indicate if radio should be playing, it's 'true' from the moment users presses 'play'
     * and non-logical 'stop' is pressed (data disabled etc.)
     */
    protected boolean mRadioShouldBePlaying;

    /**
     * Indicate if radio is actually playing, it's 'true' only if actually there is no reason to stop
     * playing.
     */
    protected boolean mRadioIsPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServiceIntent = new Intent(this, ServiceRadio.class);
        mConnectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();
        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(this.getApplicationContext());
    }

    /**
     * View lookups happen right after inflation; views absent from a subclass layout stay null,
     * which the image and song info methods check before use.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mIMGPlay = findViewById(R.id.radio_IMG_play);
        mIMGPause = findViewById(R.id.radio_IMG_pause);
        mTVSongName = findViewById(R.id.radio_TV_song);
        mIMGCover = findViewById(R.id.radio_IMG_cover);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Defaults to false, so without a flag saved by onPause nothing starts automatically.
        mRadioShouldBePlaying = mPrefs.getBoolean("radio_played_on_exit", false);

        mIsOnline = isOnline();
        // Offline: the service is neither started nor bound here; the connectivity receiver starts
        // it later if mRadioShouldBePlaying is set.
        if (!mIsOnline) {
            messageDialog(R.string.connection_necessary_msg);
            setImagesToPause();
            mRadioIsPlaying = false;
        } else {
            //if online try to reconnect
            if (mRadioShouldBePlaying) {
                prepareStartService();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the binding is released; a service that was also started keeps running until it
        // stops itself, as onDestroy can request.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onPause() {
        // Each unregister pairs with a registerReceiver in onResume, so the receivers are active
        // only while the activity is resumed.
        unregisterReceiver(mBufferingBroadcastReceiver);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mConnectivityBroadcastReceiver);
        // This flag is set to true only here. A pause clears it, and so does onDestroy when it
        // stops an idle service.
        if (mService != null && mRadioIsPlaying) {
            mPrefs.edit().putBoolean("radio_played_on_exit", true).apply();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerReceiver(mBufferingBroadcastReceiver, new IntentFilter("com.radioyarsan.broadcastbuffer"));
        registerReceiver(mReceiver, mReceiver.getSongInfoFilter());
        registerReceiver(mConnectivityBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only an idle service is stopped; a playing one outlives the activity, and the flag
        // written in onPause stays true so the next onStart reconnects.
        if (mService != null && !mRadioIsPlaying) {
            mService.stopSelf();
            mPrefs.edit().putBoolean("radio_played_on_exit", false).apply();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

        super.onDestroy();
    }

    public void onPlayClicked(View v) {
        mRadioShouldBePlaying = true;
        String lastRadioUrl = mPrefs.getString("last_played_radio_url", "");
        // Example: station A is playing and this screen shows station B; the first toggle pauses A
        // and the second prepares B through setUrlPreparePlayer.
        boolean wasDifferentRadioPlayed = mRadioIsPlaying && !lastRadioUrl.equals(mStationUrl);
        onPlayPauseClicked(v);
        if (wasDifferentRadioPlayed) {
            onPlayPauseClicked(v); //play again
        }
    }

    public void onPauseClicked(View v) {
        setImagesToPause();
        onPlayPauseClicked(v);
    }

    /**
     * Toggle with two paths: with a bound service it pauses or plays at once; otherwise it only
     * starts and binds, and onServiceConnected does the actual work according to
     * mRadioShouldBePlaying.
     */
    public void onPlayPauseClicked(View v) {
        if (mStationUrl == null || mStationUrl.length() <= 0) {
            //no radio selected
            return;
        }
        if (mBound && mService != null) {
            if (mRadioIsPlaying) {
                mService.pausePlayback();
                setImagesToPause();
                mRadioIsPlaying = false;
            } else {
                //if player is playing different stream
                if (!mStationUrl.equals(mService.getUrlPlayed())) {
                    // A new URL makes the service prepare a fresh stream, after which buffering
                    // broadcasts (codes 1 and 2) report progress.
                    mService.setUrlPreparePlayer(mStationUrl);
                }
                //same stream, just resume playback
                else {
                    mService.playPlayback();
                }

                // Images and flag are set before the stream is confirmed; buffering code 5 turns
                // them back to paused if the stream cannot play.
                setImagesToPlay();
                mRadioIsPlaying = true;
                // The saved URL is what setRadioStation and onServiceConnected compare with
                // mStationUrl to tell whether this screen's station is the one playing.
                mPrefs.edit().putString("last_played_radio_url", mStationUrl)
                        .putInt("last_played_radio_id", mRadioStationId)
                        .putBoolean("should_show_radio_player", true)
                        .apply();
                downloadPlayedSongInfo();
            }
        } else {
            //ensure connection is up
            if (isOnline()) {
                startRadioService();
                bindService(mServiceIntent, mConnection, Context.BIND_ABOVE_CLIENT);
            } else {
                messageDialog(R.string.connection_necessary_msg);
            }
        }
    }

    /**
     * Shows "playing" only when the radio plays and the saved last URL equals the new station, so
     * a screen for B stays paused while A plays.
     */
    protected void setRadioStation(String urlPlayed, int radioStationId) {
        mStationUrl = urlPlayed;
        mRadioStationId = radioStationId;
        if (mRadioIsPlaying && mPrefs.getString("last_played_radio_url", "").equals(mStationUrl)) {
            setImagesToPlay();
        } else {
            setImagesToPause();
        }
    }

    protected void setImagesToPlay() {
        if (mIMGPlay == null || mIMGPause == null) {
            return;
        }

        mIMGPlay.setImageResource(R.drawable.play_off);
        mIMGPause.setImageResource(R.drawable.pause_on);

    }

    protected void setImagesToPause() {
        if (mIMGPlay == null || mIMGPause == null) {
            return;
        }

        mIMGPlay.setImageResource(R.drawable.play_on);
        mIMGPause.setImageResource(R.drawable.pause_off);
    }

    private void prepareStartService() {
        // Starting and binding are each skipped when already done, so onStart and the connectivity
        // receiver can both call this without a second bind.
        if (mService == null) {
            startRadioService();
        }
        if (!mBound) {
            bindService(mServiceIntent, mConnection, Context.BIND_ABOVE_CLIENT);
        }
    }

    private void startRadioService() {
        // From Android O onward the foreground variant is used, and the platform then expects the
        // service to call startForeground shortly after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mServiceIntent);
        } else {
            startService(mServiceIntent);
        }
    }

    private BroadcastReceiver mBufferingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent bufferingIntent) {
            // Codes 1 to 5 come from the service; the default 0, used when the extra is missing,
            // matches no branch and the intent is ignored.
            int bufferingSituation = bufferingIntent.getIntExtra("buff_situat", 0);
            // Received intent is of buffering start
            if (bufferingSituation == 1) {
                showProgressDialog(getString(R.string.buffering), true);
            }
            // Received intent is of buffering end
            else if (bufferingSituation == 2) {
                hideProgressDialog();
                setImagesToPlay();
                downloadPlayedSongInfo();
                mRadioIsPlaying = true;
            }
            // Received intent is of pause
            else if (bufferingSituation == 3) {
                setImagesToPause();
                mRadioIsPlaying = false;
                // A pause reported by the service also clears the persisted flag, so the next
                // onStart will not restart playback.
                mPrefs.edit().putBoolean("radio_played_on_exit", false).apply();
            }
            // Received intent is of play
            else if (bufferingSituation == 4) {
                setImagesToPlay();
                mRadioIsPlaying = true;
            }
            //can not play
            else if (bufferingSituation == 5) {
                hideProgressDialog();
                setImagesToPause();
                mRadioIsPlaying = false;
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the local binder of ServiceRadio running in this process.
            ServiceRadio.LocalBinder binder = (ServiceRadio.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // If play was requested but the service is idle, the stream is prepared now; otherwise
            // the activity takes over the service's current state.
            if (mRadioShouldBePlaying) {
                if (!mService.isPlaying()) {
                    mService.setUrlPreparePlayer(mStationUrl);
                } else {
                    mRadioIsPlaying = true;
                }
            } else {
                mRadioIsPlaying = mService.isPlaying();
            }

            // The images show play only for the station this screen shows, compared by the saved
            // last URL.
            if (mRadioIsPlaying && mPrefs.getString("last_played_radio_url", "").equals(mStationUrl)) {
                setImagesToPlay();
                downloadPlayedSongInfo();
            } else {
                setImagesToPause();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mService keeps its old reference, but with mBound false the next toggle goes through
            // the start-and-bind path again.
            mBound = false;
            mRadioIsPlaying = false;
            setImagesToPause();
        }
    };

    /**
     * The result arrives through mReceiver. songInfoDownloaded, or a failure, then schedules the next
     * request, so polling repeats for as long as the activity lives.
     */
    protected void downloadPlayedSongInfo() {
        Intent songInfoIntent = new Intent();
        songInfoIntent.setClass(getApplicationContext(), ConnectionService.class);
        songInfoIntent.setAction(ConnectionService.ACTION_GET_SONG_INFO);
        songInfoIntent.putExtra(ConnectionService.PARAM_RADIO_STATION_ID, mRadioStationId);
        ConnectionService.enqueueWork(getApplicationContext(), songInfoIntent);
    }

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        @Override
        protected void onSongInfoDownloaded(long radioStationId, String artistName, String songTitle,
                                            String imgUrl, String nextReloadAt) {
            super.onSongInfoDownloaded(radioStationId, artistName, songTitle, imgUrl, nextReloadAt);
            songInfoDownloaded(artistName, songTitle, imgUrl, nextReloadAt);
        }


        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            // Only song info failures are forwarded, and the next fetch comes 5 s from now. Every
            // failure still reaches the base handler.
            if (action.equals(ConnectionService.RESULT_GET_SONG_INFO)) {
                songInfoDownloadError(message);
                setTimer(new Date(System.currentTimeMillis() + 5000));
            }
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };

    /**
     * Example: when nextReloadAt lies 30 s ahead the next request runs in 35 s; when it is empty,
     * unparseable or already past, the request runs 5 s from now.
     */
    protected void songInfoDownloaded(String artistName, String songTitle, String imgUrl, String nextReloadAt) {
        if (mTVSongName != null) {
            mTVSongName.setText(generateSongInfo(artistName, songTitle));
        }
        if (mIMGCover != null && imgUrl != null && imgUrl.length() > 0) {
            mImageLoader.displayImage(imgUrl, mIMGCover);
        }
        //nextreload time
        Date reloadTime = null;
        Date currentTime = new Date();
        if (!TextUtils.isEmpty(nextReloadAt)) {
            try {
                // The text is read as UTC with no zone field; parse reads from the start of the
                // string and ignores trailing characters.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                reloadTime = sdf.parse(nextReloadAt);
                if (reloadTime.before(currentTime)) reloadTime = null;//in the past - ignore
            } catch (Exception e) {
                e.printStackTrace();
                reloadTime = null;
            }
        }

        if (reloadTime == null) {
            reloadTime = currentTime;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(reloadTime);
        calendar.add(Calendar.SECOND, 5);
        reloadTime = calendar.getTime();

        setTimer(reloadTime);
    }

    /**
     * Empty hook that subclasses override to show the failure message.
     */
    protected void songInfoDownloadError(String message) {
    }

    /**
     * Examples: "Artist: Title"; only a title gives "Title"; only an artist gives "Artist: "; both
     * empty give "".
     */
    protected String generateSongInfo(String artistName, String songTitle) {
        StringBuilder sbSong = new StringBuilder();
        if (!TextUtils.isEmpty(artistName)) {
            sbSong.append(artistName);
            sbSong.append(": ");
        }
        if (!TextUtils.isEmpty(songTitle)) {
            sbSong.append(songTitle);
        }
        return sbSong.toString();
    }

    /**
     * Cancelling first keeps a single pending refresh; Timer runs a task right away when its time
     * is already past.
     */
    private void setTimer(Date time) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        mTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				// The TimerTask runs on the Timer's own thread, so the request is sent from the UI
				// thread.
				ActivityBaseRadio.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						downloadPlayedSongInfo();
					}
				});
			}
		}, time);
    }

    /**
     * Run when connectivity changed or during start up of this activity.
     * Detect when user app resume to work or enter to radio activity and when radio should be
     * running but is not. This does not apply when user select different station stream while another
     * is already playing, since this does not generate CONNECTIVITY_CHANGE and onStart() simultaneously
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a change from offline to online while playback is wanted; later online
            // broadcasts find mIsOnline already true and do nothing.
            if (isOnline() && mRadioShouldBePlaying && !mIsOnline) {
                prepareStartService();
                mIsOnline = true;
            } else if (!isOnline()) {
                mIsOnline = false;
            }
        }
    }
}
