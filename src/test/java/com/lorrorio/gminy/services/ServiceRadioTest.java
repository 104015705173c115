/*
 * Plays station 1601 of radio module 16 through ServiceRadio the way a user would: the list screen
 * is tapped to build the details intent, and then the play and pause buttons are clicked. setUp
 * creates one ServiceRadio and makes every bindService for it return that instance's binder. The
 * service intent started by the play button is then handed to the same instance by hand, so the
 * screen and the assertions see one service. Before each test, ShadowMediaPlayer is told how the
 * stream URL behaves: it prepares, runs for an hour, or fails. Idling the main looper lets the
 * player callbacks and the UI updates run. Host.runBackgroundWork performs the song-info request.
 * tearDown destroys the screen before the service.
 */
package com.lorrorio.gminy.services;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.testing.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import standin.backend.BackendStandIn;

import static com.lorrorio.gminy.testing.Screens.extras;
import static com.lorrorio.gminy.testing.Screens.start;
import static com.lorrorio.gminy.testing.Screens.tap;
import static com.lorrorio.gminy.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A station from the seed's radio module (16) played and paused from its details screen
 * through ServiceRadio, left and returned to, played across a dropout, and a stream that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRadioTest {
    /**
     * The URL the service is expected to play for station 1601. ShadowMediaPlayer recognises only
     * media registered under this exact data source.
     */
    private static final String URL = "http://localhost:8642/stream/1";

    private Application app;
    private BackendStandIn backend;
    private ServiceController<ServiceRadio> service;
    private ActivityController<ActivityRadioDetails> details;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        // What the system would do: the service exists and binding hands over its binder.
        service = Robolectric.buildService(ServiceRadio.class).create();
        // Robolectric does not bind services by itself. Mapping the component to this instance's
        // onBind result makes the screen's bindService reach the same ServiceRadio that the tests
        // start and inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceRadio.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // details stays null when a test never opened the screen. The screen is taken through
        // pause, stop and destroy before the service is destroyed.
        if (details != null) {
            details.pause().stop().destroy();
        }
        service.destroy();
    }

    /** Opens the radio list and taps station 1601: its details screen. */
    private ActivityRadioDetails open() {
        // The list screen reads module_id, which Screens.extras puts as a long. tap fails if 1601
        // is not a row, and returns the intent the tap started.
        Intent open = tap(start(ActivityRadioList.class, extras("module_id", 16)), 1601);
        assertEquals(1601, open.getLongExtra(ActivityRadioDetails.EXTRA_RADIO_ID, 0));
        details = Robolectric.buildActivity(ActivityRadioDetails.class, open).setup();
        return details.get();
    }

    /** Opens station 1601's details screen and presses play. */
    private ActivityRadioDetails openAndPlay() {
        ActivityRadioDetails screen = open();
        screen.findViewById(R.id.radio_IMG_play).performClick();
        // Clicking play only records a startService call. The recorded intent is then delivered to
        // the service instance with startCommand, as the system would deliver it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceRadio.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        // The service must go to the foreground as soon as it handles the play command.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        return screen;
    }

    private static int image(ActivityRadioDetails screen, int id) {
        // Returns the drawable resource an image button was set from. The buttons switch between
        // on and off images to show which action is available.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsSongInfoAndPauses() {
        // Registers an hour-long stream with no preparation delay, so preparing completes on the
        // next idle of the main looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ActivityRadioDetails screen = openAndPlay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, service.get().getUrlPlayed());
        assertTrue(service.get().isPlaying());
        assertEquals(R.drawable.play_off, image(screen, R.id.radio_IMG_play));
        assertEquals(R.drawable.pause_on, image(screen, R.id.radio_IMG_pause));

        // Buffering end asked for the song info; the stand-in answers it from its playlist.
        Host.runBackgroundWork();
        BackendStandIn.Request asked = backend.requests().get(backend.requests().size() - 1);
        assertEquals("/api/song_info", asked.path);
        assertEquals("1", asked.params.get("radio"));
        String song = text(screen, R.id.radio_TV_song);
        // The shown text is compared with every playlist entry rather than one. The server picks
        // the entry from wall-clock time by looping the playlist from the epoch, so which song
        // plays depends on when the test runs. The expected text is artist, a newline, then title.
        boolean listed = false;
        for (JsonElement e : backend.data().getAsJsonObject("playlists").getAsJsonArray("1")) {
            JsonObject entry = e.getAsJsonObject();
            listed |= song.equals(entry.get("artist").getAsString() + "\n" + entry.get("title").getAsString());
        }
        assertTrue(song, listed);

        screen.findViewById(R.id.radio_IMG_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.get().isPlaying());
        // After pause, play is shown enabled and pause disabled, the reverse of the playing state.
        assertEquals(R.drawable.play_on, image(screen, R.id.radio_IMG_play));
        assertEquals(R.drawable.pause_off, image(screen, R.id.radio_IMG_pause));
    }

    @Test
    public void pausedStreamStaysPausedOnReturnAndPlayingOneResumes() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ActivityRadioDetails screen = openAndPlay();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the screen (pause, stop) and coming back (restart, resume) must not stop a
        // stream that is playing.
        details.pause().stop();
        details.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().isPlaying());

        screen.findViewById(R.id.radio_IMG_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the user has paused the stream, the same leave-and-return cycle must not start it
        // again.
        details.pause().stop();
        details.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.get().isPlaying());
    }

    @Test
    public void playPressedOfflineStartsWhenTheConnectionReturns() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ActivityRadioDetails screen = open();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so it can be restored later. Going offline is announced
        // with the same CONNECTIVITY_ACTION broadcast the system sends.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.radio_IMG_play).performClick();
        // Play pressed while offline must not start the service yet.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Restoring the network and broadcasting again must start playback without another tap.
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals(URL, service.get().getUrlPlayed());
        assertTrue(service.get().isPlaying());
    }

    @Test
    public void songInfoIsAskedAgainAfterAFailure() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ActivityRadioDetails screen = openAndPlay();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the server makes the pending song_info request fail. Calling backend()
        // afterwards starts a fresh server reset to its seed, so the retry can succeed.
        Host.stopBackend();
        Host.runBackgroundWork();
        backend = Host.backend();
        // The next request is due 5 s after the failure.
        for (int i = 0; i < 100 && text(screen, R.id.radio_TV_song).isEmpty(); i++) {
            LockSupport.parkNanos(100_000_000L);
            Host.runBackgroundWork();
        }
        assertFalse(text(screen, R.id.radio_TV_song).isEmpty());
    }

    @Test
    public void failedStreamShowsPaused() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        // Makes the player report an I/O error 1 ms into playback, after a successful prepare.
        info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        ActivityRadioDetails screen = openAndPlay();
        // Advancing the main looper by one second runs past the error's offset and its callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(service.get().isPlaying());
        // After the stream error, the service no longer reports a URL, and the buttons show the
        // paused state: play enabled, pause disabled.
        assertNull(service.get().getUrlPlayed());
        assertEquals(R.drawable.play_on, image(screen, R.id.radio_IMG_play));
        assertEquals(R.drawable.pause_off, image(screen, R.id.radio_IMG_pause));
    }
}
