/*
 * Walks one set of screens through each failing check, first signed out and then signed in as Jan,
 * reusing the same report and condolences screens across both states. Each check is asserted by
 * its toast or dialog, and at the end the backend's request log is scanned to show that no sending
 * endpoint was called.
 */
package com.lorrorio.gminy.activities;

import static com.lorrorio.gminy.testing.Screens.assertToast;
import static com.lorrorio.gminy.testing.Screens.dialogMessage;
import static com.lorrorio.gminy.testing.Screens.extras;
import static com.lorrorio.gminy.testing.Screens.signIn;
import static com.lorrorio.gminy.testing.Screens.start;
import static com.lorrorio.gminy.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityCondolencesList;
import com.lorrorio.gminy.activities.reports.ActivityCreateReport;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.activities.user.ActivityRegister;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendStandIn;

/** Each check a form makes before it sends: the user is told, and nothing reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class FormChecksTest {

    /**
     * Clicks the view and asserts that the toast shown has the given string resource.
     */
    private static void click(Activity a, int id, int expectedToast) {
        a.findViewById(id).performClick();
        assertToast(expectedToast);
    }

    private static void assertSignInAsked() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bs_sign_in_required), dialogMessage());
    }

    @Test
    public void formsCheckTheirFieldsBeforeSending() {
        BackendStandIn backend = Host.backend();
        // The same extras open the condolences screen for obit 1101.
        Intent comments = extras("object_id", 1101, "object_type", "OBIT");

        // Signed out: a report and a comment ask for signing in first.
        ActivityCreateReport report = start(ActivityCreateReport.class, extras("module_id", 14));
        // With no fields filled, sign-in is asked for before any field check.
        report.findViewById(R.id.activity_create_report_BT_send).performClick();
        assertSignInAsked();
        // Clears the recorded dialogs so the next assertSignInAsked sees the comment screen's
        // dialog, not the report's.
        ShadowDialog.reset();
        ActivityCondolencesList condolences = start(ActivityCondolencesList.class, comments);
        type(condolences, R.id.activity_condolences_ET_comment, "Tekst");
        condolences.findViewById(R.id.activity_condolences_BT_add).performClick();
        assertSignInAsked();

        ActivitySignIn signIn = start(ActivitySignIn.class, extras());
        type(signIn, R.id.activity_sign_in_ET_email, "jan@example.com");
        // Email without a password gives enter_email_and_password.
        click(signIn, R.id.activity_sign_in_BT_sign_in, R.string.enter_email_and_password);
        type(signIn, R.id.activity_sign_in_ET_email, "");
        // The reset button needs only an email, so clearing it gives enter_email.
        click(signIn, R.id.activity_sign_in_BT_reset_password, R.string.enter_email);

        ActivityRegister register = start(ActivityRegister.class, extras());
        type(register, R.id.form_user_ET_password, "haslo1");
        click(register, R.id.activity_register_BT_register, R.string.enter_email_and_password);

        // Signing in after the screens have started changes what their next click checks: the
        // report now fails on its fields instead of asking for sign-in.
        signIn("jan-token", 1, "");
        ActivityProfile profile = start(ActivityProfile.class, extras());
        type(profile, R.id.form_user_ET_email, "");
        click(profile, R.id.activity_profile_BT_save, R.string.enter_email);

        type(report, R.id.activity_create_report_ET_name, "Nazwa");
        type(report, R.id.activity_create_report_ET_descr, "Opis");
        // With only a name and a description, the missing address gives report_fill_all_fields.
        click(report, R.id.activity_create_report_BT_send, R.string.report_fill_all_fields);
        type(report, R.id.activity_create_report_ET_address, "Adres");
        // With all three texts filled, the photo is the remaining check.
        click(report, R.id.activity_create_report_BT_send, R.string.report_photo_missing);

        type(condolences, R.id.activity_condolences_ET_comment, " ");
        // A single space counts as empty, so whitespace-only text is rejected too.
        click(condolences, R.id.activity_condolences_BT_add, R.string.comment_empty);

        // Lets any queued work run, so a request queued by any click reaches the log before it is
        // scanned.
        Host.runBackgroundWork();
        for (BackendStandIn.Request r : backend.requests()) {
            for (String send : new String[]{"user_sign_in", "user_password_reset", "user_register",
                    "user_profile_update", "create_report", "add_comment"}) {
                // The request path is the failure message; a path ending in any of these names
                // means a form sent something despite failing its check.
                assertFalse(r.path, r.path.endsWith(send));
            }
        }
    }
}
