/*
 * Walks the account screens under Robolectric: registration, sign-in, password reset, profile
 * update, profile deletion and sign-out, each entered through the launcher's account button.
 * Results are checked in the default SharedPreferences (access_token, user_id, user_data_full,
 * registration_status) and in the users array inside BackendStandIn's data. For sign-in they are
 * also checked in the DBAdapter's poll and budget flags. After each form is submitted,
 * Host.runBackgroundWork runs so the backend exchange completes before the assertions.
 */
package com.lorrorio.gminy.activities.user;

import static com.lorrorio.gminy.testing.Screens.assertToast;
import static com.lorrorio.gminy.testing.Screens.dialogMessage;
import static com.lorrorio.gminy.testing.Screens.download;
import static com.lorrorio.gminy.testing.Screens.extras;
import static com.lorrorio.gminy.testing.Screens.next;
import static com.lorrorio.gminy.testing.Screens.signIn;
import static com.lorrorio.gminy.testing.Screens.start;
import static com.lorrorio.gminy.testing.Screens.text;
import static com.lorrorio.gminy.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendStandIn;

/** Register, sign in, reset the password, update and delete the profile, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private BackendStandIn backend;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        backend = Host.backend();
        // The tests read the session values the screens save from the application's default
        // preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The launcher's account button, then the screen it opens. */
    private <T extends Activity> T fromLauncher(Class<T> screen) {
        // The caller's screen class must match where the account button leads: with nobody signed
        // in the tests expect ActivitySignIn, and after signIn they expect ActivityProfile. start
        // builds that class from the fired intent.
        ActivityMainMenuModulesGrid grid = start(ActivityMainMenuModulesGrid.class, extras());
        grid.findViewById(R.id.activity_main_menu_BT_account).performClick();
        return start(screen, next(grid));
    }

    /**
     * signIn for user 1 with an empty third argument must come before the launcher opens, so the
     * account button leads to the profile.
     */
    private ActivityProfile signedInProfile() {
        signIn("jan-token", 1, "");
        return fromLauncher(ActivityProfile.class);
    }

    private JsonObject user(String email) {
        // Scans the users array afresh on each call and returns null when no email matches, which
        // profileIsDeleted relies on. An entry without an email field would throw.
        for (JsonElement e : backend.data().getAsJsonArray("users")) {
            if (email.equals(e.getAsJsonObject().get("email").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void registrationStatusDecidesWhatIsShown() {
        ActivitySignIn signIn = fromLauncher(ActivitySignIn.class);
        signIn.findViewById(R.id.activity_sign_in_BT_register).performClick();
        ActivityRegister register = start(ActivityRegister.class, next(signIn));

        type(register, R.id.form_user_ET_email, "jan@example.com");
        type(register, R.id.form_user_ET_password, "haslo1");
        register.findViewById(R.id.activity_register_BT_register).performClick();
        Host.runBackgroundWork();
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());

        // The same form is reused: only the email changes and a name is added, and the password
        // typed before stays.
        type(register, R.id.form_user_ET_email, "ola@example.com");
        type(register, R.id.form_user_ET_name, "Ola");
        register.findViewById(R.id.activity_register_BT_register).performClick();
        Host.runBackgroundWork();
        assertEquals(register.getString(R.string.registration_success), dialogMessage());
        // The new account lands in the backend users with the name taken from the form.
        assertEquals("Ola", user("ola@example.com").get("name").getAsString());
        // Shown once: the stored status is used up.
        assertNull(prefs.getString("registration_status", null));
    }

    @Test
    public void signInStoresTokenAndFetchesCompletedPollsAndVotes() {
        DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        // Both modules are downloaded so polls 1201 and 1203 and projects 1311 and 1322 can be
        // checked after sign-in.
        download(12);
        download(13);
        // Marks left by an earlier account are cleared and refilled with this account's.
        db.markPollsAsFilled(1201);
        db.markBudgetProjectsAsVoted(1311);

        ActivitySignIn signIn = fromLauncher(ActivitySignIn.class);
        type(signIn, R.id.activity_sign_in_ET_email, "jan@example.com");
        type(signIn, R.id.activity_sign_in_ET_password, "secret1");
        signIn.findViewById(R.id.activity_sign_in_BT_sign_in).performClick();
        Host.runBackgroundWork();

        // A successful sign-in finishes the screen and stores the token and user_id 1 as a long;
        // the getLong default of 0 would fail the check if it were missing.
        assertTrue(signIn.isFinishing());
        assertNotNull(prefs.getString("access_token", null));
        assertEquals(1, prefs.getLong("user_id", 0));
        // 1201 and 1311, marked locally above, end up unmarked, and 1203 and 1322 end up marked.
        // 1322 is checked both through isBudgetProjectVoted and through the voted field of the
        // loaded project.
        assertFalse(db.getPollWithId(1201, false).filled);
        assertTrue(db.getPollWithId(1203, false).filled);
        assertFalse(db.isBudgetProjectVoted(1311));
        assertTrue(db.isBudgetProjectVoted(1322));
        assertTrue(db.getBudgetProjectWithId(1322).voted);
    }

    @Test
    public void passwordResetIsRequested() {
        ActivitySignIn signIn = fromLauncher(ActivitySignIn.class);
        type(signIn, R.id.activity_sign_in_ET_email, "jan@example.com");
        // Only the email is typed before a reset is requested.
        signIn.findViewById(R.id.activity_sign_in_BT_reset_password).performClick();
        Host.runBackgroundWork();

        assertToast(R.string.password_reset_sent);
        // The backend counts reset requests per user in _resets, so one click makes it 1.
        assertEquals(1, user("jan@example.com").get("_resets").getAsInt());
    }

    @Test
    public void profileIsShownAndUpdatedWithPesel() {
        ActivityProfile profile = signedInProfile();
        // The form is filled from the signed-in user's data, with surname Kowalski for user 1.
        assertEquals("Kowalski", text(profile, R.id.form_user_ET_surname));

        type(profile, R.id.activity_profile_ET_pesel, "80040212345");
        profile.findViewById(R.id.activity_profile_BT_save).performClick();
        Host.runBackgroundWork();

        assertToast(R.string.profile_updated);
        // The saved value reaches both the backend user and the user_data_full preference string.
        assertEquals("80040212345", user("jan@example.com").get("pesel").getAsString());
        assertTrue(prefs.getString("user_data_full", "").contains("80040212345"));
    }

    @Test
    public void profileIsDeleted() {
        ActivityProfile profile = signedInProfile();
        profile.findViewById(R.id.activity_profile_BT_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runBackgroundWork();

        assertEquals(profile.getString(R.string.profile_deleted), dialogMessage());
        assertNull(prefs.getString("access_token", null));
        assertNull(user("jan@example.com"));
    }

    @Test
    public void signOutClearsTokenAndPushRegistration() {
        ActivityProfile profile = signedInProfile();
        // Sign-out acts at once: the screen finishes and both preference entries are cleared
        // before any background work runs.
        profile.findViewById(R.id.activity_profile_BT_sign_out).performClick();
        assertTrue(profile.isFinishing());
        assertNull(prefs.getString("access_token", null));
        assertNull(prefs.getString("user_data_full", null));

        // Background work runs only after those checks. The loop keeps the last fcm_register
        // request, and if none was recorded fcm stays null and the test fails with a
        // NullPointerException.
        Host.runBackgroundWork();
        BackendStandIn.Request fcm = null;
        for (BackendStandIn.Request r : backend.requests()) {
            if (r.path.endsWith("fcm_register")) {
                fcm = r;
            }
        }
        // The request still carries the old token, with an empty fcm_id.
        assertEquals("jan-token", fcm.params.get("token"));
        assertEquals("", fcm.params.get("fcm_id"));
    }
}
