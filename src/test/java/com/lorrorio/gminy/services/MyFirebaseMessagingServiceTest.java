/*
 * Hands MyFirebaseMessagingService data-only push payloads and a new FCM token by calling its
 * callbacks directly, as Firebase would. The tests then check the side effects: the last request
 * in BackendStandIn's log, the rows now in DBAdapter, and the single notification posted with the
 * intent it opens. setUp resets the server to its seed and creates the service through
 * Robolectric.setupService before any callback is called. The push tests read their results
 * straight after onMessageReceived returns. The token test reads its result only after
 * Host.runBackgroundWork has drained the queued work.
 */
package com.lorrorio.gminy.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each push type and a new token, handed to MyFirebaseMessagingService as the push service
 * would, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    private BackendStandIn backend;
    private DBAdapter db;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        db = DBAdapter.getInstance(app);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Alternating arguments become key and value pairs in the data map. An odd count fails with an
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
    }

    /** The one notification posted, checked to be on the channel of its push type. */
    private Notification posted(String channel) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Asserting that the channel exists checks that the service created the channel for this
        // push type before posting to it.
        assertNotNull(nm.getNotificationChannel(channel));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be showing. The report test relies on this to prove that a
        // second push replaces the first notification instead of adding one.
        assertEquals(1, all.size());
        assertEquals(channel, all.get(0).getChannelId());
        return all.get(0);
    }

    private BackendStandIn.Request lastRequest() {
        // The newest entry in the server's request log. This throws when no /api/ request has been
        // made since the reset.
        return backend.requests().get(backend.requests().size() - 1);
    }

    @Test
    public void reportAnswerRefreshesReportsAndOpensTheReport() {
        // Report 1401 is not in the local database before the push. The push alone must bring it
        // in by downloading the contents of module 14.
        assertNull(db.getReportWithId(1401));
        push("type", "REPORT_ANSWER", "reportId", "1401", "moduleId", "14", "unitId", "13", "answer", "<b>Naprawione</b>");

        assertNotNull(db.getReportWithId(1401));
        assertEquals("/api/get_module_or_category_contents", lastRequest().path);
        assertEquals("14", lastRequest().params.get("module_id"));
        Notification n = posted("REPORT_ANSWER");
        // The saved intent of the notification's PendingIntent is the activity intent that a tap
        // on the notification would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityReportDetails.class.getName(), open.getComponent().getClassName());
        assertEquals(1401, open.getLongExtra(ActivityReportDetails.EXTRA_REPORT_ID, 0));

        // A second answer, while the first is untapped: its notification opens its own report.
        push("type", "REPORT_ANSWER", "reportId", "1402", "moduleId", "14", "unitId", "13", "answer", "Wymieniona");
        // The second answer must replace the first notification, so there is still one. Its intent
        // must carry report 1402, not the earlier 1401.
        open = shadowOf(posted("REPORT_ANSWER").contentIntent).getSavedIntent();
        assertEquals(1402, open.getLongExtra(ActivityReportDetails.EXTRA_REPORT_ID, 0));
    }

    @Test
    public void newElementRefreshesContentsAndOpensTheElement() {
        push("type", "NEW_ELEMENT", "moduleId", "2", "elementType", "NEWS", "elementId", "202",
                "subject", "Nowa wiadomość", "text", "Zobacz");

        assertNotNull(db.getNewsWithId(202));
        assertEquals("2", lastRequest().params.get("module_id"));
        Notification n = posted("NEW_ELEMENT");
        // The push's subject becomes the notification title.
        assertEquals("Nowa wiadomość", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityNewsDetails.class.getName(), open.getComponent().getClassName());
        assertEquals(202, open.getLongExtra(ActivityNewsDetails.EXTRA_NEWS_ID, 0));
    }

    @Test
    public void newFileWithoutDetailsScreenStillNotifies() {
        push("type", "NEW_ELEMENT", "moduleId", "9", "elementType", "FILE", "elementId", "901",
                "subject", "Nowy plik", "text", "Zobacz");

        // FILE has no details screen. The notification is still posted, but the intent it opens
        // names no component.
        assertNull(shadowOf(posted("NEW_ELEMENT").contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void newTokenIsRegisteredWithTheBackend() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The registration request carries this stored access token as token. The server uses that
        // token to find the user who owns the FCM id.
        prefs.edit().putString("access_token", "jan-token").apply();

        service.onNewToken("fcm-token-1");
        // The fcm_register request appears in the log only after the queued work has run.
        Host.runBackgroundWork();

        assertEquals("/api/fcm_register", lastRequest().path);
        assertEquals("jan-token", lastRequest().params.get("token"));
        assertEquals("fcm-token-1", lastRequest().params.get("fcm_id"));
        // The flag is set once the server has accepted the id.
        assertTrue(prefs.getBoolean("fcm_reg_id_sent", false));
    }
}
