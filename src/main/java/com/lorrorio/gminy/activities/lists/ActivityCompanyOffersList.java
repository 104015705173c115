/*
 * Lists offers from the local database either for one company or, when no company is given, for a
 * module whose contents are first downloaded. In company mode the list is filled from cached data
 * only. In module mode each resume asks ConnectionService to fetch the module's contents. A
 * broadcast receiver, live between onResume and onPause, re-queries the list on success or shows
 * an error when that download fails. Tapping an offer opens its details screen.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.adapters.OffersListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCompanyOffersList extends ActivityBase {

    public static final String EXTRA_COMPANY_ID = "company_id";
    public static final String EXTRA_MODULE_ID = "module_id";

    private ListView mListView;
    private OffersListAdapter mAdapter;
    private Cursor mCursor;
    private long mCompanyId;
    private long mModuleId;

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

            // Failures of other operations are left to the base receiver, whose result is returned
            // as is.
            return super.onOperationFailed(operation, actionId, resultCode, errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar();

        TextView title = (TextView)findViewById(R.id.toolbar_TV_title);
        title.setText(getString(R.string.offers));

        mCompanyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);
        // The company id wins: the module id is read only when no company was given, so for
        // company 5 and module 3, mModuleId stays 0 and nothing is downloaded.
        if (mCompanyId == 0)
            mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);

        // Without either id there is nothing to show, so the screen logs and closes.
        if(mCompanyId == 0 && mModuleId == 0)
        {
            Log.e("gminylog", "ActivityCompanyOffersList params missing");
            finish();
            return;
        }

        mListView = (ListView)findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                goToOffer(l);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies in module mode only; the list is still populated right away from whatever the
        // database already holds.
        if (mCompanyId == 0 && mModuleId > 0)
            downloadAllOffers();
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
        if(mCursor != null && !mCursor.isClosed())
            mCursor.close();
    }

    /**
     * Closes the previous cursor before the new query so only one stays open, and creates the
     * adapter only on the first call.
     */
    private void populateListView() {

        boolean firstTime;

        if(mCursor == null)
            firstTime = true;
        else {
            mCursor.close();
            firstTime = false;
        }

        // The query always uses the company id, so in module mode it runs with 0.
        mCursor = mDb.getOffers(mCompanyId);
        if (firstTime) {
            mAdapter = new OffersListAdapter(this, R.layout.list_item_offer, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    private void goToOffer(long offerId) {
        Intent intent = new Intent(this, ActivityOfferDetails.class);
        intent.putExtra(ActivityOfferDetails.EXTRA_OFFER_ID, offerId);
        startActivity(intent);
    }

    private void downloadAllOffers()
    {
        showProgressBar();

        Intent msgIntent = new Intent();
        msgIntent.setClass(getApplicationContext(), ConnectionService.class);
        msgIntent.setAction(ConnectionService.ACTION_GET_MODULE_OR_CATEGORY_CONTENTS);
        //only the module is passed
        msgIntent.putExtra(ConnectionService.PARAM_MODULE_ID, mModuleId);

        ConnectionService.enqueueWork(getApplicationContext(), msgIntent);
    }

    /**
     * Runs on a successful download broadcast: stops the progress indicator and swaps in a fresh
     * cursor.
     */
    private void dataDownloaded()
    {
        hideProgressBar();
        populateListView();
    }

    private void dataDownloadError(String errorMessage)
    {
        hideProgressBar();
        // A null or empty message falls back to the generic loading error text.
        if(errorMessage != null && errorMessage.length() > 0)
            showMessage(errorMessage);
        else
            showMessage(R.string.error_loading_data);
    }
}
