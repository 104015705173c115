/*
 * Shows a poll's stored results as a list with the parent's social controls, asking a background
 * service for results when none are stored. initializeContent overrides the parent's hook and is
 * called again by the receiver once the download broadcast arrives, re-reading the poll then. The
 * poll also serves as the shared content, and its intent id as the object id, for the parent's
 * social features.
 */
package com.lorrorio.gminy.activities.polls;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivitySocialDetails;
import com.lorrorio.gminy.adapters.PollResultsListAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityPollResults extends ActivitySocialDetails {
    public static final String EXTRA_POLL_ID = "poll_id";
    private ListView mListView;
    private PollResultsListAdapter mAdapter;
    private Poll mPoll;
    /**
     * Live only between onResume and onPause; a finished download re-runs initializeContent, and
     * only failures of the results request show an error before the parent handler runs.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onPollResultsDownloaded(long id) {
            super.onPollResultsDownloaded(id);
            hideProgressWheel();
            initializeContent();
        }

        @Override
        protected boolean onOperationFailed(String type, long id, String resultCode, String message) {
            if (type.equals(ConnectionService.RESULT_GET_POLL_RESULTS)) {
                dataDownloadError(message);
            }
            return super.onOperationFailed(type, id, resultCode, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_poll_results);
        initToolbar();

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(R.string.poll_results);

        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a wheel that may have stayed up when a result broadcast arrived while paused.
        hideProgressWheel();
        registerReceiver(mReceiver, mReceiver.getDownloadPollResultsIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected long getObjectId() {
        // Returns 0 when the extra is missing.
        return getIntent().getLongExtra(EXTRA_POLL_ID,0);
    }

    @Override
    protected void initializeContent() {
        // Re-reads the poll on every call, so the pass after a download sees what the database now
        // holds.
        mPoll = mDb.getPollWithId(getObjectId(), true);
        if (mPoll != null) {
            ((TextView)findViewById(R.id.activity_poll_results_TV_name)).setText(mPoll.name);

            // Null or empty results start a download; a poll that, for example, already holds
            // three result entries fills the list directly. If results are still empty after a
            // download, another one is started.
            if (mPoll.results == null || mPoll.results.length == 0) {
                downloadResults();
            } else {
                populateListView(mPoll);
            }
            // Social controls are set up on every pass, whether or not results exist yet.
            initializeSocialContent(mPoll);
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // Null before initializeContent has loaded a poll, or when no poll has this id.
        return mPoll;
    }

    @Override
    protected void changeFavouritesIcon(boolean isFav) {
        ImageView ivFav = (ImageView)findViewById(R.id.social_IMG_favourite);
        // Swaps between the filled and outline heart images.
        if (isFav) {
            ivFav.setImageResource(R.drawable.love_full);
        } else {
            ivFav.setImageResource(R.drawable.love);
        }
    }

    private void populateListView(Poll poll) {
        // The adapter is built once with the poll of that pass; later passes keep it, still
        // holding that earlier Poll object.
        if (mAdapter == null) {
            mAdapter = new PollResultsListAdapter(this, poll);
            mListView.setAdapter(mAdapter);
        }
    }

    private void downloadResults() {
        // The wheel stays up until the receiver reports the download or its failure.
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_GET_POLL_RESULTS);
        intent.putExtra(ConnectionService.PARAM_POLL_ID, getIntent().getLongExtra(EXTRA_POLL_ID,0));
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    private void dataDownloadError(String message) {
        hideProgressWheel();
        if (message != null && message.length() > 0) {
            showMessage(message);
        } else {
            showMessage(R.string.error_loading_data);
        }
    }

    @Override
    protected String getObjectType() {
        // Fixed type string given to the parent's social features along with getObjectId.
        return "POLL";
    }
}
