/*
 * Lists and edits the comments attached to one object, named by the id and type in the intent
 * extras. onCreate starts a download through ConnectionService; every change (add, remove, like,
 * dislike, report) is sent with the blocking wheel. Results come back to mReceiver, which is
 * registered only while resumed; each success closes the wheel and rebuilds the list from the
 * database, and any failure closes both indicators and shows the error. Each row's buttons carry
 * that row's Comment as their tag, which the click handlers read. Actions other than viewing need
 * a signed-in user.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Comment;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * The comments of one object (condolences of an obituary): downloaded and shown from the database.
 * Signed-in users add comments, remove their own, like or dislike and report them.
 */
public class ActivityCondolencesList extends ActivityBase {

    /**
     * With EXTRA_OBJECT_TYPE this names the object whose comments are shown and sent.
     */
    public static final String EXTRA_OBJECT_ID = "object_id";
    public static final String EXTRA_OBJECT_TYPE = "object_type";
    /**
     * Optional; when it is missing or empty the title falls back to the generic comments text.
     */
    public static final String EXTRA_DECEASED_NAME = "deceased_name";

    private long mObjectId;
    private String mObjectType;
    private ListView mListView;
    private CommentsAdapter mAdapter;
    private EditText mETAuthor;
    private EditText mETComment;

    /**
     * One receiver serves every comment action; the download also hides the list's progress bar.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onCommentsDownloaded(long id) {
            super.onCommentsDownloaded(id);
            hideProgressBar();
            populateList();
        }

        @Override
        protected void onCommentCreated(long id) {
            super.onCommentCreated(id);
            // The input is cleared only once the server has confirmed the comment, so the text
            // survives a failed send.
            mETComment.setText("");
            actionDone();
        }

        @Override
        protected void onCommentRemoved(long id) {
            super.onCommentRemoved(id);
            actionDone();
        }

        @Override
        protected void onCommentLiked(long id) {
            super.onCommentLiked(id);
            actionDone();
        }

        @Override
        protected void onCommentReported(long id) {
            super.onCommentReported(id);
            showMessage(R.string.comment_reported);
            actionDone();
        }

        @Override
        protected boolean onOperationFailed(String action, long id, String code, String msg) {
            // Both indicators are hidden because the failure may belong to the download or to a
            // sent action.
            hideProgressBar();
            hideProgressWheel();
            showSendingError(msg);
            return super.onOperationFailed(action, id, code, msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condolences_list);
        initToolbar();

        // Defaults to 0 when the extra is missing.
        mObjectId = getIntent().getLongExtra(EXTRA_OBJECT_ID, 0);
        mObjectType = getIntent().getStringExtra(EXTRA_OBJECT_TYPE);
        CharSequence name = getIntent().getCharSequenceExtra(EXTRA_DECEASED_NAME);
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(
                TextUtils.isEmpty(name) ? getString(R.string.comments) : getString(R.string.condolences_for, name));

        mListView = (ListView) findViewById(R.id.activity_condolences_LV_comments);
        mETAuthor = (EditText) findViewById(R.id.activity_condolences_ET_author);
        mETComment = (EditText) findViewById(R.id.activity_condolences_ET_comment);

        // The download runs once per creation, not on every resume; the bar stays until the
        // receiver sees its result.
        showProgressBar();
        ConnectionService.enqueueWork(getApplicationContext(), serviceIntent(ConnectionService.ACTION_GET_COMMENTS));
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(mReceiver, mReceiver.getCommentsIntentFilter());
        // The stored comments appear at once, before any download finishes.
        populateList();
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

    private void populateList() {
        // A new cursor per call; changeCursor below closes the one it replaces.
        Cursor cursor = mDb.getComments(mObjectId, mObjectType);
        if (mAdapter == null) {
            mAdapter = new CommentsAdapter(this, cursor);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(cursor);
        }
    }

    private void actionDone() {
        // Shared end of every successful action: the wheel goes away and the list is reread so new
        // counts and rows appear.
        hideProgressWheel();
        populateList();
    }

    /** Every request carries the object; ACTION_ID echoes its id. */
    private Intent serviceIntent(String action) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(action);
        intent.putExtra(ConnectionService.PARAM_OBJECT_ID, mObjectId);
        intent.putExtra(ConnectionService.PARAM_OBJECT_TYPE, mObjectType);
        intent.putExtra(ConnectionService.ACTION_ID, mObjectId);
        return intent;
    }

    public void onAddClicked(View v) {
        // The text is trimmed, so input made only of spaces counts as empty.
        String comment = mETComment.getText().toString().trim();
        // The sign-in check comes first, so a signed-out user sees the sign-in dialog even with an
        // empty comment.
        if (!isSignedIn()) {
            showSignInMessage();
        } else if (TextUtils.isEmpty(comment)) {
            showMessage(R.string.comment_empty);
        } else {
            Intent intent = serviceIntent(ConnectionService.ACTION_CREATE_COMMENT);
            intent.putExtra(ConnectionService.PARAM_COMMENT, comment);
            // The author is trimmed and sent even when empty.
            intent.putExtra(ConnectionService.PARAM_COMMENT_AUTHOR, mETAuthor.getText().toString().trim());
            send(intent);
        }
    }

    public void onLikeClicked(View v) {
        // Like and dislike use the same action and differ only in the PARAM_LIKE flag, true here.
        sendCommentAction(ConnectionService.ACTION_LIKE_DISLIKE_COMMENT, v, true);
    }

    public void onDislikeClicked(View v) {
        sendCommentAction(ConnectionService.ACTION_LIKE_DISLIKE_COMMENT, v, false);
    }

    public void onReportClicked(View v) {
        // Report and remove share the helper, so they also send PARAM_LIKE, set to false.
        sendCommentAction(ConnectionService.ACTION_REPORT_COMMENT, v, false);
    }

    public void onRemoveClicked(View v) {
        sendCommentAction(ConnectionService.ACTION_REMOVE_COMMENT, v, false);
    }

    /** The row's buttons carry their comment as the tag. */
    private void sendCommentAction(String action, View v, boolean like) {
        if (!isSignedIn()) {
            showSignInMessage();
            return;
        }
        Intent intent = serviceIntent(action);
        // The tag is the Comment that bindView attached to this row's button, so the id is that of
        // the tapped row.
        intent.putExtra(ConnectionService.PARAM_COMMENT_ID, ((Comment) v.getTag()).id);
        intent.putExtra(ConnectionService.PARAM_LIKE, like);
        send(intent);
    }

    private class CommentsAdapter extends ResourceCursorAdapter {

        CommentsAdapter(Context context, Cursor cursor) {
            // The false flag turns off automatic requery; fresh data comes only through
            // changeCursor.
            super(context, R.layout.list_item_comment, cursor, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Maps the cursor's current row, which the adapter has already moved to this view's
            // position.
            Comment comment = DBAdapter.fromCursor(cursor, Comment.class);
            ((TextView) view.findViewById(R.id.list_item_comment_TV_author)).setText(comment.author);
            ((TextView) view.findViewById(R.id.list_item_comment_TV_comment)).setText(comment.comment);
            Button like = (Button) view.findViewById(R.id.list_item_comment_BT_like);
            // The counts are shown through format strings, e.g. 3 likes filled into comment_likes.
            like.setText(getString(R.string.comment_likes, comment.likes));
            like.setTag(comment);
            Button dislike = (Button) view.findViewById(R.id.list_item_comment_BT_dislike);
            dislike.setText(getString(R.string.comment_dislikes, comment.dislikes));
            dislike.setTag(comment);
            view.findViewById(R.id.list_item_comment_BT_report).setTag(comment);
            View remove = view.findViewById(R.id.list_item_comment_BT_remove);
            remove.setTag(comment);
            // Only the signed-in author may remove a comment.
            boolean own = isSignedIn() && comment.userId == mPrefs.getLong("user_id", 0);
            remove.setVisibility(own ? View.VISIBLE : View.GONE);
        }
    }
}
