/*
 * Starts the main menu against the seeded backend, finds a module by name in the grid's cursor
 * rows, and checks which screen each tap or button would open through the intent next() returns.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static com.lorrorio.gminy.testing.Screens.extras;
import static com.lorrorio.gminy.testing.Screens.next;
import static com.lorrorio.gminy.testing.Screens.start;
import static com.lorrorio.gminy.testing.Screens.text;

import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;

import com.lorrorio.gminy.activities.common.ActivityFavouritesList;
import com.lorrorio.gminy.activities.lists.ActivityTextsList;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher downloads and shows the modules, opens one, and leads to favourites and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsModulesAndOpensThem() {
        // Set up before the screen starts, so whatever the screen loads on start comes from this
        // backend.
        Host.backend();
        ActivityMainMenuModulesGrid grid = start(ActivityMainMenuModulesGrid.class, extras());

        assertEquals(grid.getString(R.string.app_name), text(grid, R.id.toolbar_TV_title));
        GridView gv = grid.findViewById(R.id.activity_main_menu_GV_modules);
        assertEquals(16, gv.getAdapter().getCount());
        // Stays -1 if no row is named Informacje; with several matches the last one wins.
        int texts = -1;
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) gv.getAdapter().getItem(i);
            if ("Informacje".equals(c.getString(c.getColumnIndex("name")))) {
                texts = i;
            }
        }
        // The click passes the adapter's id for that row, so the listener sees the same position
        // and id as a real tap.
        gv.performItemClick(null, texts, gv.getAdapter().getItemId(texts));
        Intent opened = next(grid);
        assertEquals(ActivityTextsList.class.getName(), opened.getComponent().getClassName());
        // Module 10 is the same module id that ContentScreensTest passes to ActivityTextsList.
        assertEquals(10, opened.getLongExtra("module_id", 0));

        grid.findViewById(R.id.activity_main_menu_BT_favourites).performClick();
        assertEquals(ActivityFavouritesList.class.getName(), next(grid).getComponent().getClassName());
        // The account button is expected to open sign-in, and this test never signs a user in.
        grid.findViewById(R.id.activity_main_menu_BT_account).performClick();
        assertEquals(ActivitySignIn.class.getName(), next(grid).getComponent().getClassName());
    }
}
