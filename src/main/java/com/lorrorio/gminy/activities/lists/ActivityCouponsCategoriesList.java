/*
 * Shows the coupon categories stored in the local database under the module's name, and opens the
 * coupons list of a tapped category. Each resume asks ConnectionService to download the module's
 * contents while the cached categories are displayed. A broadcast receiver registered in onResume
 * and removed in onPause re-queries the list when the download succeeds and shows an error when it
 * fails.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CouponCategoriesListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCouponsCategoriesList extends ActivityBase {

    public static final String EXTRA_MODULE_ID = "module_id";

    protected ListView mListView;
    protected CouponCategoriesListAdapter mAdapter;
    protected Cursor mCursor;
    protected long mModuleId;

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long categoryId) {
            super.onModuleOrCategoryContentsDownloaded(categoryId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String operation, long actionId, String resultCode, String errorMessage) {
            // Only the contents-download failure is surfaced here; every failure is still passed
            // to the base receiver and its result returned.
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

        // Defaults to 0 when the extra is missing; that value is still sent with the download
        // request.
        mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        // The name is looked up before the toolbar is built; a null result leads to the fixed
        // fallback title below.
        String moduleName = mDb.getModuleName(mModuleId);

        initToolbar();

        TextView title = (TextView)findViewById(R.id.toolbar_TV_title);
        if(moduleName != null)
            title.setText(moduleName);
        else
            title.setText("Sample Commune");

        mListView = (ListView)findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                categoryClicked(l);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        downloadCategories();
        // The download is started before the cached rows are shown so the progress bar covers the
        // refresh, and the receiver is registered last, once the list exists.
        populateListView();
        registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was not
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
     * Closes the old cursor before re-querying and builds the adapter only once; later calls hand
     * the new cursor to the same adapter.
     */
    private void populateListView() {

        boolean firstTime;

        if(mCursor == null)
            firstTime = true;
        else {
            mCursor.close();
            firstTime = false;
        }

        // Unlike the download request, this query is not given the module id.
        mCursor = mDb.getCouponCategories();
        if (firstTime) {
            mAdapter = new CouponCategoriesListAdapter(this, R.layout.list_item_category, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    /**
     * Passes the tapped row id as the coupon category for the coupons list.
     */
    private void categoryClicked(long categoryId)
    {
        Intent intent = new Intent(this, ActivityCouponsList.class);
        intent.putExtra(ActivityCouponsList.EXTRA_COUPON_CATEGORY_ID, categoryId);
        startActivity(intent);
    }

    private void downloadCategories()
    {
        showProgressBar();

        Intent msgIntent = new Intent();
        msgIntent.setClass(getApplicationContext(), ConnectionService.class);
        msgIntent.setAction(ConnectionService.ACTION_GET_MODULE_OR_CATEGORY_CONTENTS);
        //only module is passed
        msgIntent.putExtra(ConnectionService.PARAM_MODULE_ID, mModuleId);

        ConnectionService.enqueueWork(getApplicationContext(), msgIntent);
    }

    private void dataDownloaded()
    {
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String errorMessage)
    {
        hideProgressBar();
        // An error text from the service is shown when present; otherwise the generic loading
        // error string is used.
        if(errorMessage != null && errorMessage.length() > 0)
            showMessage(errorMessage);
        else
            showMessage(R.string.error_loading_data);
    }
}
