package com.lorrorio.gminy.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.services.ConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Driving the screens the way a user does: start, tap, type, read; shared by the screen tests. */
public final class Screens {

    private Screens() {
    }

    /** An intent carrying these key/value extras: strings as they are, numbers as longs. */
    public static Intent extras(Object... keysAndValues) {
        Intent intent = new Intent();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else {
                intent.putExtra(key, ((Number) value).longValue());
            }
        }
        return intent;
    }

    /** Starts the screen (checking that the intent, if it names one, names it) and lets its work run. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (intent.getComponent() != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.runBackgroundWork();
        return activity;
    }

    /** The intent the screen started last, or null. */
    public static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Taps the row of the item with this id in the screen's list; the intent the tap started, or null. */
    public static Intent tap(Activity list, long itemId) {
        ListView lv = list.findViewById(R.id.listView);
        lv.performItemClick(null, position(lv, itemId), itemId);
        return next(list);
    }

    /** The row view of the item with this id. */
    public static View row(ListView lv, long itemId) {
        return lv.getAdapter().getView(position(lv, itemId), null, lv);
    }

    private static int position(ListView lv, long itemId) {
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemIdAtPosition(i) == itemId) {
                return i;
            }
        }
        throw new AssertionError("no row " + itemId);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void assertToast(int stringId) {
        assertEquals(RuntimeEnvironment.getApplication().getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    /** Downloads the module's contents into the local database. */
    public static void download(long moduleId) {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectionService.enqueueWork(ctx, new Intent(ctx, ConnectionService.class)
                .setAction(ConnectionService.ACTION_GET_MODULE_OR_CATEGORY_CONTENTS)
                .putExtra(ConnectionService.PARAM_MODULE_ID, moduleId));
        Host.runBackgroundWork();
    }

    /** Stores what signing in stores: the seed user's token and id, and his profile's pesel. */
    public static void signIn(String token, long userId, String pesel) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("access_token", token).putLong("user_id", userId)
                .putString("user_data_full", "{\"pesel\":\"" + pesel + "\"}").commit();
    }
}
