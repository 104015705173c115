/*
 * Drives list, details, comment and report screens against the seeded backend from Host.backend(),
 * with user Jan signed in before each test. Each flow starts screens from the intents earlier
 * screens produced, runs the queued background work, then checks three places: the views, the
 * local DBAdapter counts and the backend's JSON data.
 */
package com.lorrorio.gminy.activities;

import static com.lorrorio.gminy.testing.Screens.dialogMessage;
import static com.lorrorio.gminy.testing.Screens.download;
import static com.lorrorio.gminy.testing.Screens.extras;
import static com.lorrorio.gminy.testing.Screens.next;
import static com.lorrorio.gminy.testing.Screens.row;
import static com.lorrorio.gminy.testing.Screens.signIn;
import static com.lorrorio.gminy.testing.Screens.start;
import static com.lorrorio.gminy.testing.Screens.tap;
import static com.lorrorio.gminy.testing.Screens.text;
import static com.lorrorio.gminy.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityCondolencesList;
import com.lorrorio.gminy.activities.details.ActivityObitDetails;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.activities.lists.ActivityObitsList;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.lists.ActivityTextsList;
import com.lorrorio.gminy.activities.reports.ActivityCreateReport;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import standin.backend.BackendStandIn;

/** Texts, condolences, report creation and the comment actions, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * The backend each test starts with, kept to read back what the screens sent to it.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = Host.backend();
        // The seed user Jan (id 1), signed in with his seed token.
        signIn("jan-token", 1, "");
    }

    @Test
    public void textsListOpensTextDetails() {
        ActivityTextsList list = start(ActivityTextsList.class, extras("module_id", 10));
        // tap returns the intent that tapping the row with item id 1001 would start, and start
        // opens the details screen from it.
        ActivityTextDetails details = start(ActivityTextDetails.class, tap(list, 1001));
        assertEquals("Godziny pracy urzędu", text(details, R.id.activity_text_details_TV_title));
        assertTrue(text(details, R.id.activity_text_details_TV_descr).length() > 0);
    }

    @Test
    public void obitCondolencesAreReadAndAdded() {
        ActivityObitsList list = start(ActivityObitsList.class, extras("module_id", 11));
        ActivityObitDetails obit = start(ActivityObitDetails.class, tap(list, 1101));
        obit.findViewById(R.id.activity_details_obits_BT_condolences).performClick();
        ActivityCondolencesList condolences = start(ActivityCondolencesList.class, next(obit));

        // The condolences title includes the name the obit screen shows, so the obit travels in
        // the intent that next(obit) returned.
        assertTrue(text(condolences, R.id.toolbar_TV_title).contains(text(obit, R.id.activity_details_obit_TV_name)));
        ListView lv = condolences.findViewById(R.id.activity_condolences_LV_comments);
        // The seed holds two condolences for obit 1101.
        assertEquals(2, lv.getCount());

        type(condolences, R.id.activity_condolences_ET_author, "Jan z rodziną");
        type(condolences, R.id.activity_condolences_ET_comment, "Łączymy się w bólu.");
        condolences.findViewById(R.id.activity_condolences_BT_add).performClick();
        // Sending runs in the background; without this the list and counts below would still hold
        // the old values.
        Host.runBackgroundWork();

        assertEquals(3, lv.getCount());
        // The obit's comment count in the local database rises along with the list, from 2 to 3.
        assertEquals(3, DBAdapter.getInstance(condolences).getObitWithId(1101).comments);
        boolean stored = false;
        for (JsonElement e : backend.data().getAsJsonArray("comments")) {
            // |= keeps the flag true once any entry matches both the author and object id 1101.
            stored |= e.getAsJsonObject().get("author").getAsString().equals("Jan z rodziną")
                    && e.getAsJsonObject().get("_obj").getAsLong() == 1101;
        }
        assertTrue(stored);
    }

    @Test
    public void createdReportIsUploaded() throws Exception {
        ActivityReportsList list = start(ActivityReportsList.class, extras("module_id", 14));
        list.findViewById(R.id.list_fab_add).performClick();
        ActivityCreateReport form = start(ActivityCreateReport.class, next(list));

        type(form, R.id.activity_create_report_ET_name, "Powalone drzewo");
        type(form, R.id.activity_create_report_ET_descr, "Drzewo leży na chodniku.");
        type(form, R.id.activity_create_report_ET_address, "ul. Leśna 3");
        // A four-byte temp file serves as the chosen photo.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        form.findViewById(R.id.activity_create_report_TV_photo).performClick();
        // Tapping the photo field starts a picker for a result; the test answers it itself with
        // the temp file's URI.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        form.findViewById(R.id.activity_create_report_BT_send).performClick();
        // Runs the upload before the backend data is searched.
        Host.runBackgroundWork();

        JsonObject report = null;
        for (JsonElement e : backend.data().getAsJsonObject("items").getAsJsonArray("reports")) {
            if (e.getAsJsonObject().get("name").getAsString().equals("Powalone drzewo")) {
                report = e.getAsJsonObject();
            }
        }
        assertNotNull(report);
        // The address and module id are stored under _addr and _module in the backend's report
        // entry.
        assertEquals("ul. Leśna 3", report.get("_addr").getAsString());
        assertEquals(14, report.get("_module").getAsLong());
        // After the upload the form shows the report_sent message in a dialog.
        assertEquals(form.getString(R.string.report_sent), dialogMessage());
    }

    @Test
    public void commentsAreRemovedLikedAndReported() {
        // Fills the local database so news 201 and its comment count can be read below.
        download(2);
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(2, db.getNewsWithId(201).comments);
        // The social bar's comments button opens the list with the object's id and type.
        ActivityCondolencesList comments = start(ActivityCondolencesList.class,
                extras("object_id", 201, "object_type", "NEWS"));
        ListView lv = comments.findViewById(R.id.activity_condolences_LV_comments);
        assertEquals(2, lv.getCount());
        // Comment 3 is Ewa's, 4 is Jan's own: only his own one can be removed.
        assertEquals(View.GONE, row(lv, 3).findViewById(R.id.list_item_comment_BT_remove).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 4).findViewById(R.id.list_item_comment_BT_remove).getVisibility());

        row(lv, 3).findViewById(R.id.list_item_comment_BT_like).performClick();
        Host.runBackgroundWork();
        // After the background request the like button itself shows "+1".
        assertEquals("+1", ((TextView) row(lv, 3).findViewById(R.id.list_item_comment_BT_like)).getText().toString());

        row(lv, 4).findViewById(R.id.list_item_comment_BT_remove).performClick();
        Host.runBackgroundWork();
        // Removing Jan's own comment shrinks both the list and the news item's stored count, from
        // 2 to 1.
        assertEquals(1, lv.getCount());
        assertEquals(1, db.getNewsWithId(201).comments);

        // Two users reported comment 3 before; the third report hides it.
        row(lv, 3).findViewById(R.id.list_item_comment_BT_report).performClick();
        Host.runBackgroundWork();
        // After the third report comment 3 leaves the list as well, leaving it empty.
        assertEquals(0, lv.getCount());
        // Checks that the backend's whole comments array, across all objects, holds 2 entries
        // after the removal and the report.
        assertEquals(2, backend.data().getAsJsonArray("comments").size());
    }
}
