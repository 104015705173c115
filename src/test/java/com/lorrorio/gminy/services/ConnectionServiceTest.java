/*
 * Runs ConnectionService end to end against the BackendStandIn HTTP server and checks what lands
 * in the DBAdapter singleton. Each helper builds an action intent, enqueues it and drains the work
 * queue at once through Host, so the request and the database writes are finished when it returns.
 * setUp calls Host.backend(), which resets the server to its seed data, empties its request log
 * and drops queued work, so each test starts from the seed. The tests check three things: the
 * server's ts is stored per module, per category or per comment thread; it is sent back as ts on
 * the next request; and failures reach a registered receiver.
 */
package com.lorrorio.gminy.services;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules DBAdapter and ConnectionService rest on, each through the real service against the
 * backend stand-in: download times kept and sent back, and failures broadcast with their code and
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {
    private Application app;
    private BackendStandIn backend;
    private DBAdapter db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This must run before any request, because it starts the server or resets it and clears
        // work left by an earlier test.
        backend = Host.backend();
        db = DBAdapter.getInstance(app);
    }

    private void run(Intent intent) {
        // enqueueWork only records the job with JobScheduler, and runBackgroundWork then runs it
        // on a fresh ConnectionService. The helpers depend on that second call to finish the
        // request before any assertion reads the results.
        ConnectionService.enqueueWork(app, intent.setClass(app, ConnectionService.class));
        Host.runBackgroundWork();
    }

    private void downloadContents(long moduleId, long categoryId) {
        run(new Intent(ConnectionService.ACTION_GET_MODULE_OR_CATEGORY_CONTENTS)
                .putExtra(ConnectionService.PARAM_MODULE_ID, moduleId)
                .putExtra(ConnectionService.PARAM_PARENT_CATEGORY_ID, categoryId));
    }

    private void getComments(long objectId, String objectType) {
        run(new Intent(ConnectionService.ACTION_GET_COMMENTS)
                .putExtra(ConnectionService.PARAM_OBJECT_ID, objectId)
                .putExtra(ConnectionService.PARAM_OBJECT_TYPE, objectType));
    }

    /** The parameters of the last request the stand-in got on the path. */
    private Map<String, String> lastRequest(String path) {
        // found is overwritten on every match, so the last matching request wins. It stays null
        // when no request path ends with the given suffix. Matching on the suffix lets callers
        // pass the bare action name without the /api/ prefix.
        Map<String, String> found = null;
        for (BackendStandIn.Request r : backend.requests()) {
            if (r.path.endsWith(path)) {
                found = r.params;
            }
        }
        return found;
    }

    private static int count(Cursor c) {
        // The cursor is closed right after counting, so the assertions that call this do not leave
        // cursors open.
        int n = c.getCount();
        c.close();
        return n;
    }

    private void signIn(String email, String password) {
        run(new Intent(ConnectionService.ACTION_SIGN_IN)
                .putExtra(ConnectionService.PARAM_EMAIL, email)
                .putExtra(ConnectionService.PARAM_PASSWORD, password));
    }

    @Test
    public void contentsTsIsKeptPerModuleAndCategoryAndSentBack() {
        // The seed's ts. The server's clock starts at this value after a reset and moves only when
        // data changes, so a plain download answers with exactly this ts.
        long serverTs = backend.data().get("ts").getAsLong();

        downloadContents(2, 0);
        assertEquals(serverTs, db.getModuleLastContentsDownloadTime(2));
        assertEquals(2, count(db.getNews(2, 0)));
        // The first download of a module sends ts 0. The server then returns every item of the
        // module, because each item's ts is at least 1.
        assertEquals("0", lastRequest("get_module_or_category_contents").get("ts"));

        downloadContents(2, 0);
        assertEquals("2", lastRequest("get_module_or_category_contents").get("module_id"));
        // The second download must send the ts stored by the first, so the server answers only
        // with items changed since then.
        assertEquals(String.valueOf(serverTs), lastRequest("get_module_or_category_contents").get("ts"));

        // A category of module 1 has its own ts; the module's stays unset.
        downloadContents(1, 101);
        Map<String, String> asked = lastRequest("get_module_or_category_contents");
        assertEquals("101", asked.get("cat_id"));
        // The category request carries ts 0 even though module 2 already has a stored ts. This
        // shows that category times are kept apart from module times.
        assertEquals("0", asked.get("ts"));
        assertEquals(serverTs, db.getCategoryLastContentsDownloadTime(101));
        assertEquals(0, db.getModuleLastContentsDownloadTime(1));
        assertEquals(2, count(db.getNews(1, 101)));
        // Module 2's news are still there after the category download. Storing one scope's items
        // does not remove another scope's items.
        assertEquals(2, count(db.getNews(2, 0)));
    }

    @Test
    public void commentsTsIsKeptPerThread() {
        long serverTs = backend.data().get("ts").getAsLong();

        getComments(201, "NEWS");
        assertEquals(serverTs, db.getCommentsLastDownloadTime(201, "NEWS"));
        // The comment time is keyed by the pair of object id and type, so the same id under EVENT
        // still reads 0.
        assertEquals(0, db.getCommentsLastDownloadTime(201, "EVENT"));
        assertEquals(2, count(db.getComments(201, "NEWS")));
        getComments(201, "NEWS");
        assertEquals(String.valueOf(serverTs), lastRequest("get_comments").get("ts"));
    }

    @Test
    public void failuresReachOnOperationFailedWithCodeAndMessage() {
        final List<String> failures = new ArrayList<>();
        ConnectionBroadcastReceiver receiver = new ConnectionBroadcastReceiver() {
            @Override
            protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
                // The override records each failure as "action code message" so that its order and
                // its exact text can be asserted later.
                failures.add(action + " " + resultCode + " " + message);
                return false;
            }
        };
        // The receiver is registered with the sign-in filter, so it gets the RESULT_SIGN_IN
        // failure that the service broadcasts.
        app.registerReceiver(receiver, receiver.getSignInIntentFilter());

        signIn("jan@example.com", "wrong");
        // The server answers a wrong password with error true and a msg. The service must pass
        // this on as code "error" with the server's text unchanged.
        assertEquals(ConnectionService.RESULT_SIGN_IN + " error Wrong email or password", failures.get(0));
        // A failed sign-in stores no access token.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("access_token", null));

        // Once the server is stopped, the next request cannot connect, and the failure comes with
        // code network_error and a null message. stopBackend also forgets the server, so the next
        // test's backend() starts a new one.
        Host.stopBackend();
        signIn("jan@example.com", "secret1");
        assertEquals(ConnectionService.RESULT_SIGN_IN + " network_error null", failures.get(1));
        // Exactly two failures: each sign-in must broadcast no more than one.
        assertEquals(2, failures.size());
    }
}
