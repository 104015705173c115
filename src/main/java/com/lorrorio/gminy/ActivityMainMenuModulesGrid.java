/*
 * Shows the locally stored modules in a grid and keeps them in step with the backend. Each
 * onResume draws the grid from the database at once, registers mReceiver and then asks
 * ConnectionService for the module list; when the download broadcast arrives, the same
 * populateGrid call reads the database again and swaps the cursor. The receiver is registered only
 * between onResume and onPause. While the screen is paused the grid is refreshed on the next
 * resume rather than by the broadcast. The adapter is created once and keeps the current cursor
 * until onDestroy releases it.
 */
package com.lorrorio.gminy;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.common.ActivityFavouritesList;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ModuleOpen;

/**
 * The start screen: the stored modules in a grid, refreshed from the backend on every resume. A tap
 * opens the module; the buttons lead to favourites and to sign-in or, when signed in, the profile.
 */
public class ActivityMainMenuModulesGrid extends ActivityBase {

    private GridView mGridView;
    private SimpleCursorAdapter mAdapter;

    /**
     * Runs the parent's handling first and only then rebinds the grid, so it reads whatever the
     * download has stored.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModulesDownloaded() {
            super.onModulesDownloaded();
            populateGrid();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu_modules_grid);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.app_name);

        mGridView = (GridView) findViewById(R.id.activity_main_menu_GV_modules);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at a position is the adapter's cursor moved to that row; fromCursor
                // maps the row onto a Module before its name, type and id are handed to
                // ModuleOpen.
                Module module = DBAdapter.fromCursor((Cursor) parent.getItemAtPosition(position), Module.class);
                ModuleOpen.open(ActivityMainMenuModulesGrid.this, module.name, module.type, 0, module.id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the request below is enqueued lets a quick reply from the service
        // reach this screen.
        registerReceiver(mReceiver, mReceiver.getModulesIntentFilter());
        ((Button) findViewById(R.id.activity_main_menu_BT_account)).setText(isSignedIn() ? R.string.profile : R.string.sign_in);
        // The stored modules are shown right away, so the grid is filled even when offline or
        // before the download ends.
        populateGrid();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_GET_MODULES);
        // The result comes back only as a broadcast to mReceiver; nothing is returned here.
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Passing null makes the adapter close its last cursor.
            mAdapter.changeCursor(null);
        }
    }

    private void populateGrid() {
        // Each call opens a new cursor on the module table.
        Cursor cursor = mDb.getModules();
        if (mAdapter == null) {
            // Only the "name" column is shown, in text1 of a one-line item; as a CursorAdapter it
            // needs an "_id" column in the cursor.
            mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                    new String[]{"name"}, new int[]{android.R.id.text1}, 0);
            mGridView.setAdapter(mAdapter);
        } else {
            // changeCursor closes the previous cursor.
            mAdapter.changeCursor(cursor);
        }
    }

    public void onFavouritesClicked(View v) {
        startActivity(new Intent(this, ActivityFavouritesList.class));
    }

    public void onAccountClicked(View v) {
        // The same signed-in check as the button label in onResume, so the label and the target
        // screen agree.
        startActivity(new Intent(this, isSignedIn() ? ActivityProfile.class : ActivitySignIn.class));
    }
}
