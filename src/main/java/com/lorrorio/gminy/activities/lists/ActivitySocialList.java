/*
 * Shows a list of one module's or category's items from a cursor while asking a background service
 * to refresh that content, and reloads the list when the service broadcasts that the download
 * finished. Subclasses supply the cursor query, the row adapter and what opening a row does, while
 * this class owns the cursor and adapter. Each resume starts a download, shows the current rows at
 * once and listens for the result until pause. A list holding exactly one row can skip itself and
 * open that row's details instead.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public abstract class ActivitySocialList extends ActivityAbstractSocial {
    /**
     * Intent extra keys for the ids; a missing extra is read as 0.
     */
    public static final String EXTRA_MODULE_ID = "module_id";
    public static final String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";
    protected long mModuleId;
    protected long mParentCategoryId;
    /**
     * Registered in onResume and unregistered in onPause, so results broadcast while paused are
     * not seen. Only failures of the module-or-category content request hide the progress bar and
     * show an error; every failure still goes to the parent handler, whose return value is passed
     * back.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long id) {
            super.onModuleOrCategoryContentsDownloaded(id);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String type, long id, String resultCode, String message) {
            if (type.equals(ConnectionService.RESULT_GET_MODULE_OR_CATEGORY_CONTENTS)) {
                dataDownloadError(message);
            }
            return super.onOperationFailed(type, id, resultCode, message);
        }
    };
    private ListView mListView;
    private ResourceCursorAdapter mAdapter;
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_list);
        initToolbar();

        // Both ids are passed unchanged to the cursor query, the download request and showDetails.
        mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        mParentCategoryId = getIntent().getLongExtra(EXTRA_PARENT_CATEGORY_ID, 0);

        mListView = (ListView) findViewById(R.id.listView);
        // The id given to the listener is the row id the cursor adapter reports, which showDetails
        // receives as the item id.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                showDetails(mModuleId, mParentCategoryId, id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh starts before the read, so the progress bar shows while the stored rows
        // appear at once; the list is read again when the download broadcast arrives.
        downloadCategoryContent();
        populateListView();
        registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is null if no load ever ran, and it is closed only here, when the screen is
        // destroyed.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    @Override
    protected void changeFavouritesIcon(boolean isFav) {

        // A list has no single favourite icon, so a favourite change only redraws the rows; before
        // the first load there is no adapter and nothing happens.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called once, on the first load; later cursors are swapped into the returned adapter with
     * changeCursor.
     */
    abstract @NonNull
    ResourceCursorAdapter createAdapter(Cursor cursor);

    /**
     * Must not return null, because populateListView reads its row count straight away.
     */
    abstract @NonNull
    Cursor loadCursorData(long moduleId, long parentCategoryId);

    private void populateListView() {
        // The adapter is created on the first load only; later loads swap its cursor
        boolean create = mCursor == null;
        // Closes the previous cursor before querying again, so a reload never leaves the old one
        // open.
        if (mCursor != null) {
            mCursor.close();
        }

        mCursor = loadCursorData(mModuleId, mParentCategoryId);
        // For example, a category holding a single item skips the list entirely; if
        // autoMoveToDetails returns false, that one row is listed normally.
        if (mCursor.getCount() == 1 && autoMoveToDetails()) {
            return;
        }

        if (create) {
            mAdapter = createAdapter(mCursor);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    /**
     * Called for row taps and for the single-row shortcut, in both cases with the row's _id.
     */
    protected abstract void showDetails(long moduleId, long parentCategory, long id);

    @Override
    protected void onLikesChanged() {
        populateListView();
    }

    // Opens the only item directly and closes the list
    protected boolean autoMoveToDetails() {
        // Returns false for an empty cursor or one with no _id column, leaving the list to display
        // it.
        if (mCursor.moveToFirst()) {
            int idIndex = mCursor.getColumnIndex("_id");
            if (idIndex >= 0) {
                showDetails(mModuleId, mParentCategoryId, mCursor.getLong(idIndex));
                // The list is finished after the details open, so going back skips it.
                finish();
                return true;
            }
        }

        return false;
    }

    private void downloadCategoryContent() {
        // This progress bar is hidden by dataDownloaded or dataDownloadError; the service gets the
        // same two ids the cursor query uses.
        showProgressBar();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_GET_MODULE_OR_CATEGORY_CONTENTS);
        intent.putExtra(ConnectionService.PARAM_MODULE_ID, mModuleId);
        intent.putExtra(ConnectionService.PARAM_PARENT_CATEGORY_ID, mParentCategoryId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    private void dataDownloaded() {
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String message) {
        hideProgressBar();
        // A null or empty message falls back to the generic loading error string.
        if (message != null && message.length() > 0) {
            showMessage(message);
        } else {
            showMessage(R.string.error_loading_data);
        }
    }
}
