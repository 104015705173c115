/*
 * Shows a stored poll's questions to answer, requires every question answered and the terms
 * accepted, then hands the answers to a background service. A broadcast receiver, live between
 * onResume and onPause, reacts to the send result: success thanks the user and closes the screen,
 * failure hides the progress wheel and shows an error. The poll is read once, in onCreate, by the
 * id from the launching intent.
 */
package com.lorrorio.gminy.activities.polls;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityTerms;
import com.lorrorio.gminy.adapters.PollFillListAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DateHelper;

public class ActivityPollFill extends ActivityBase{
    /**
     * Intent extra key for the poll id; a missing extra is read as 0.
     */
    public final static String EXTRA_POLL_ID = "poll_id";
    private ListView mListView;
    private PollFillListAdapter mAdapter;
    private CheckBox mCheckBoxTerms;
    /**
     * Only failures of the send-answers request hide the wheel and show an error here; every
     * failure still goes to the parent handler.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onPollAnswersSend(long id) {
            super.onPollAnswersSend(id);
            hideProgressWheel();
            Toast.makeText(getApplicationContext(), R.string.poll_filled_thanks, Toast.LENGTH_SHORT).show();
            // The form closes once the answers were accepted.
            finish();
        }

        @Override
        protected boolean onOperationFailed(String type, long id, String resultCode, String message) {
            if (type.equals(ConnectionService.RESULT_SEND_POLL_ANSWERS)) {
                dataSendError(message);
            }
            return super.onOperationFailed(type, id, resultCode, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_poll_fill);
        initToolbar();

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(R.string.poll);

        mListView = (ListView)findViewById(R.id.listView);
        mCheckBoxTerms = (CheckBox) findViewById(R.id.activity_poll_fill_CB_terms_accept);

        findViewById(R.id.activity_poll_fill_BTN_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResults();
            }
        });

        // Runs after the views are looked up, since it writes into them.
        initializeContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A result broadcast sent while paused is not received, so the wheel is hidden on each
        // resume or it could stay up.
        hideProgressWheel();
        registerReceiver(mReceiver, mReceiver.getSendPollAnswersIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void initializeContent() {
        long id = getIntent().getLongExtra(EXTRA_POLL_ID,0);
        // A missing poll leaves empty labels, no adapter and no terms link, and sendResults then
        // finds no answers to send.
        final Poll poll = mDb.getPollWithId(id, true);

        if (poll != null) {
            ((TextView)findViewById(R.id.activity_poll_fill_TV_name)).setText(poll.name);
            ((TextView)findViewById(R.id.activity_poll_fill_TV_date)).setText(getString(R.string.poll_active_till, DateHelper.tsToDate(poll.activeTill)));

            // The adapter is built only once for the poll's question list.
            if (mAdapter == null) {
                mAdapter = new PollFillListAdapter(this, poll.questions);
                mListView.setAdapter(mAdapter);
            }

            // The terms label becomes clickable only when the poll has terms text; otherwise
            // tapping it does nothing.
            if (!TextUtils.isEmpty(poll.terms)) {
                findViewById(R.id.activity_poll_fill_TV_terms).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToTerms(poll.terms);
                    }
                });
            }
        }
    }

    private void goToTerms(String terms) {
        Intent intent = new Intent(this, ActivityTerms.class);
        intent.putExtra(ActivityTerms.EXTRA_TERMS, terms);
        startActivity(intent);
    }

    private void sendResults() {
        // Without a poll there is no adapter and no answers. An empty answers string makes the
        // screen ask the user to answer every question. Terms acceptance is checked only after
        // that, and nothing is sent unless both checks pass.
        String answers = mAdapter != null ? mAdapter.buildAnswers() : null;
        if (TextUtils.isEmpty(answers)) {
            showMessage(R.string.poll_fill_answer_all_questions);
            return;
        }

        if (!mCheckBoxTerms.isChecked()) {
            showMessage(R.string.terms_accept_error);
            return;
        }

        // The wheel stays up until the receiver reports success or failure.
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_SEND_POLL_ANSWERS);
        // The poll id is read from the intent again, so it matches the poll loaded in
        // initializeContent.
        intent.putExtra(ConnectionService.PARAM_POLL_ID, getIntent().getLongExtra(EXTRA_POLL_ID,0));
        intent.putExtra(ConnectionService.PARAM_POLL_ANSWERS, answers);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    private void dataSendError(String message) {
        hideProgressWheel();
        // A null or empty message falls back to the generic sending error string.
        if (message != null && message.length() > 0) {
            showMessage(message);
        } else {
            showMessage(R.string.error_sending_data);
        }
    }
}
