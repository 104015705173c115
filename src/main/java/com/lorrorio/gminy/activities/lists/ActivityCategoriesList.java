/*
 * Shows the categories under a module or parent category from the local database, and on each
 * resume asks ConnectionService to download fresh contents for them while the cached rows are
 * displayed. A broadcast receiver, registered in onResume and unregistered in onPause, reacts to
 * the download result. Success hides the progress bar and re-queries the list, and a failure of
 * that operation shows an error. Tapping a row hands the category and its stored contents type to
 * ModuleOpen to open the next screen.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CategoriesListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ModuleOpen;

public class ActivityCategoriesList extends ActivityBase {

    public static final String EXTRA_MODULE_ID = "module_id";
    public static final String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";

    protected ListView mListView;
    protected ResourceCursorAdapter mAdapter;
    protected Cursor mCursor;
    protected long mModuleId;
    protected long mParentCategoryId;

    /**
     * Failures of other operations are not handled here but still reach the base receiver, whose
     * return value is passed back unchanged.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long categoryId) {
            super.onModuleOrCategoryContentsDownloaded(categoryId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String operation, long actionId, String resultCode, String errorMessage) {
            if(operation.equals(ConnectionService.RESULT_GET_MODULE_OR_CATEGORY_CONTENTS)) {
                dataDownloadError(errorMessage);
            }

            return super.onOperationFailed(operation, actionId, resultCode, errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        // Both ids default to 0 when missing; the title below treats any value not above 0 as
        // absent.
        mParentCategoryId = getIntent().getLongExtra(EXTRA_PARENT_CATEGORY_ID, 0);

        initToolbar();

        TextView title = (TextView)findViewById(R.id.toolbar_TV_title);
        // Title priority is parent category, then module, then a fixed fallback; for example,
        // module id 4 with parent 0 shows the module's name.
        if(mParentCategoryId > 0)
            title.setText(mDb.getCategoryName(mParentCategoryId));
        else if(mModuleId > 0)
            title.setText(mDb.getModuleName(mModuleId));
        else
            title.setText("Sample Commune");

        mListView = (ListView)findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                goToCategoryContents(l);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download starts first so the progress bar is visible while the cached rows appear
        // straight away; the receiver later refreshes them.
        downloadCategories();
        populateListView();
        registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCursor != null && !mCursor.isClosed())
            mCursor.close();
    }

    /**
     * Closes the old cursor before replacing it so only the latest stays open; the adapter is
     * created only on the first call and later receives each new cursor.
     */
    protected void populateListView() {

        boolean firstTime;

        if(mCursor == null)
            firstTime = true;
        else {
            mCursor.close();
            firstTime = false;
        }

        mCursor = mDb.getCategories(mModuleId, mParentCategoryId);
        if (firstTime) {
            mAdapter = new CategoriesListAdapter(this, R.layout.list_item_category, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    protected void downloadCategories()
    {
        showProgressBar();

        Intent msgIntent = new Intent();
        msgIntent.setClass(getApplicationContext(), ConnectionService.class);
        msgIntent.setAction(ConnectionService.ACTION_GET_MODULE_OR_CATEGORY_CONTENTS);
        msgIntent.putExtra(ConnectionService.PARAM_MODULE_ID, mModuleId);
        msgIntent.putExtra(ConnectionService.PARAM_PARENT_CATEGORY_ID, mParentCategoryId);

        ConnectionService.enqueueWork(getApplicationContext(), msgIntent);
    }

    protected void dataDownloaded()
    {
        hideProgressBar();
        populateListView();
    }

    protected void dataDownloadError(String errorMessage)
    {
        hideProgressBar();
        // A null or empty server message falls back to the generic loading error string.
        if(errorMessage != null && errorMessage.length() > 0)
            showMessage(errorMessage);
        else
            showMessage(R.string.error_loading_data);
    }

    protected void goToCategoryContents(long categoryId) {
        ModuleOpen.open(this, null, mDb.getCategoryContentsType(categoryId), categoryId, mModuleId);
    }
}
