package com.lorrorio.gminy;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The app's start, not a test of the suite: the backend stand-in up, the launcher screen launched
 * under Robolectric, its background work run, and what the screen shows printed.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Host.backend();
        ActivityMainMenuModulesGrid activity =
                Robolectric.buildActivity(ActivityMainMenuModulesGrid.class).setup().get();
        Host.runBackgroundWork();

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.toolbar_TV_title)).getText());
        GridView grid = (GridView) activity.findViewById(R.id.activity_main_menu_GV_modules);
        ListAdapter adapter = grid.getAdapter();
        System.out.println("Modules:");
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            System.out.println("  " + ((TextView) cell.findViewById(android.R.id.text1)).getText());
        }
        assertTrue(adapter.getCount() > 0);
    }
}
