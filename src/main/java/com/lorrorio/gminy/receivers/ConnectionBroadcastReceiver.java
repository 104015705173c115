/*
 * Turns result intents into callbacks: onReceive reads the action, the ACTION_ID extra and the
 * result code, then calls exactly one hook, which does nothing unless a subclass overrides it. The
 * getters build IntentFilters naming just the result actions of one feature, so a receiver
 * registered with getCommentsIntentFilter receives the five comment results and no others. An
 * action that no case names is ignored, even when a filter let it through. Only onOperationFailed
 * returns a value, and onReceive does not use it.
 */
package com.lorrorio.gminy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorrorio.gminy.services.ConnectionService;

/**
 * Receives ConnectionService's result broadcasts. A result with RESULT_CODE_OK goes to its action's
 * callback, with the echoed ACTION_ID; any other result goes to onOperationFailed. Screens register
 * it with the getter for the results they wait for and override the callbacks they need.
 */
public class ConnectionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A result without ACTION_ID gets -1, so every hook taking an id must accept -1.
        long id = intent.getLongExtra(ConnectionService.ACTION_ID, -1);
        String code = intent.getStringExtra(ConnectionService.RESULT_CODE);
        // An intent with no action matches no hook, not even the failure one, and is dropped
        // before the code is read.
        if (action == null) {
            return;
        }
        // Any code other than RESULT_CODE_OK, including a missing one, goes to onOperationFailed;
        // equals is called on the constant, so a null code is handled without a
        // NullPointerException.
        if (!ConnectionService.RESULT_CODE_OK.equals(code)) {
            onOperationFailed(action, id, code, intent.getStringExtra(ConnectionService.RET_ERROR_MSG));
            return;
        }
        // A String switch compares with equals; there is no default branch, so an unlisted action
        // does nothing here.
        switch (action) {
            case ConnectionService.RESULT_GET_MODULES:
                onModulesDownloaded();
                break;
            case ConnectionService.RESULT_GET_MODULE_OR_CATEGORY_CONTENTS:
                onModuleOrCategoryContentsDownloaded(id);
                break;
            case ConnectionService.RESULT_GET_SONG_INFO:
                // Song info is the only result whose data comes in extras; each getStringExtra
                // returns null when that extra is absent, so every string argument may be null.
                onSongInfoDownloaded(id, intent.getStringExtra(ConnectionService.RET_ARTIST),
                        intent.getStringExtra(ConnectionService.RET_SONG_TITLE),
                        intent.getStringExtra(ConnectionService.RET_COVER_IMAGE_URL),
                        intent.getStringExtra(ConnectionService.RET_END_AT));
                break;
            case ConnectionService.RESULT_GET_COMMENTS:
                onCommentsDownloaded(id);
                break;
            case ConnectionService.RESULT_CREATE_COMMENT:
                onCommentCreated(id);
                break;
            case ConnectionService.RESULT_REMOVE_COMMENT:
                onCommentRemoved(id);
                break;
            case ConnectionService.RESULT_LIKE_DISLIKE_COMMENT:
                onCommentLiked(id);
                break;
            case ConnectionService.RESULT_REPORT_COMMENT:
                onCommentReported(id);
                break;
            case ConnectionService.RESULT_LIKE_DISLIKE_CONTENT:
                onContentLiked(id);
                break;
            case ConnectionService.RESULT_SEND_VIEW_OFFER:
                onViewOfferSent(id);
                break;
            case ConnectionService.RESULT_SEND_COUPON:
                onCouponSent(id);
                break;
            case ConnectionService.RESULT_SEND_LEAD:
                onLeadSent(id);
                break;
            case ConnectionService.RESULT_GET_POLL_RESULTS:
                onPollResultsDownloaded(id);
                break;
            case ConnectionService.RESULT_SEND_POLL_ANSWERS:
                onPollAnswersSend(id);
                break;
            case ConnectionService.RESULT_SEND_BUDGET_VOTE:
                onBudgetProjectVoteSend(id);
                break;
            case ConnectionService.RESULT_CREATE_REPORT:
                onReportCreated(id);
                break;
            case ConnectionService.RESULT_GET_RSS:
                onNewsroomDownloaded(id);
                break;
            // The account results pass no id; their hooks take no arguments.
            case ConnectionService.RESULT_REGISTER:
                onRegistered();
                break;
            case ConnectionService.RESULT_SIGN_IN:
                onSignedIn();
                break;
            case ConnectionService.RESULT_GET_PROFILE:
                onProfileDownloaded();
                break;
            case ConnectionService.RESULT_UPDATE_PROFILE:
                onProfileUpdated();
                break;
            case ConnectionService.RESULT_DELETE_PROFILE:
                onProfileDeleted();
                break;
            case ConnectionService.RESULT_RESET_PASSWORD:
                onPasswordReset();
                break;
        }
    }

    /**
     * A result without RESULT_CODE_OK. resultCode is one of ConnectionService.RESULT_CODE_*, message
     * the server's msg or null. Returns whether the failure was handled; the base handles none.
     */
    protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
        // A subclass returns true when it dealt with the failure, e.g. by showing a message;
        // onReceive discards the returned value, so it only matters to callers within the
        // subclass.
        return false;
    }

    protected void onModulesDownloaded() {
    }

    protected void onModuleOrCategoryContentsDownloaded(long id) {
    }

    /**
     * radioStationId is the echoed ACTION_ID; nextReloadAt is the RET_END_AT extra exactly as
     * sent, not parsed.
     */
    protected void onSongInfoDownloaded(long radioStationId, String artistName, String songTitle, String imgUrl, String nextReloadAt) {
    }

    /**
     * objectId is the echoed ACTION_ID of the comments request, -1 when it was not sent.
     */
    protected void onCommentsDownloaded(long objectId) {
    }

    protected void onCommentCreated(long id) {
    }

    protected void onCommentRemoved(long id) {
    }

    protected void onCommentLiked(long id) {
    }

    protected void onCommentReported(long id) {
    }

    protected void onContentLiked(long id) {
    }

    protected void onViewOfferSent(long offerId) {
    }

    protected void onCouponSent(long couponId) {
    }

    protected void onLeadSent(long offerId) {
    }

    protected void onPollResultsDownloaded(long pollId) {
    }

    /**
     * Called only after a RESULT_CODE_OK, so overriding code can treat the answers as accepted;
     * failures arrive in onOperationFailed instead.
     */
    protected void onPollAnswersSend(long pollId) {
    }

    /**
     * budgetProjectId is the echoed ACTION_ID; a failed vote arrives in onOperationFailed with the
     * same id.
     */
    protected void onBudgetProjectVoteSend(long budgetProjectId) {
    }

    protected void onReportCreated(long id) {
    }

    protected void onNewsroomDownloaded(long id) {
    }

    protected void onRegistered() {
    }

    protected void onSignedIn() {
    }

    protected void onProfileDownloaded() {
    }

    protected void onProfileUpdated() {
    }

    protected void onProfileDeleted() {
    }

    protected void onPasswordReset() {
    }

    /**
     * Builds a filter matching exactly the given actions; with no arguments it would match
     * nothing.
     */
    private static IntentFilter filter(String... actions) {
        IntentFilter f = new IntentFilter();
        for (String a : actions) {
            f.addAction(a);
        }
        return f;
    }

    /**
     * Each getter creates a new IntentFilter, so filters used in separate registrations never
     * share state.
     */
    public IntentFilter getModulesIntentFilter() {
        return filter(ConnectionService.RESULT_GET_MODULES);
    }

    public IntentFilter getDownloadModuleOrCategoryContentIntentFilter() {
        return filter(ConnectionService.RESULT_GET_MODULE_OR_CATEGORY_CONTENTS);
    }

    public IntentFilter getSongInfoFilter() {
        return filter(ConnectionService.RESULT_GET_SONG_INFO);
    }

    /** Comments read, created, removed, liked and reported. */
    public IntentFilter getCommentsIntentFilter() {
        // One registration covers all five comment results, and onReceive sends each to its own
        // hook, so a screen can override just the hooks it needs.
        return filter(ConnectionService.RESULT_GET_COMMENTS, ConnectionService.RESULT_CREATE_COMMENT,
                ConnectionService.RESULT_REMOVE_COMMENT, ConnectionService.RESULT_LIKE_DISLIKE_COMMENT,
                ConnectionService.RESULT_REPORT_COMMENT);
    }

    public IntentFilter getLikeContentIntentFilter() {
        return filter(ConnectionService.RESULT_LIKE_DISLIKE_CONTENT);
    }

    public IntentFilter getSendViewOfferIntentFilter() {
        return filter(ConnectionService.RESULT_SEND_VIEW_OFFER);
    }

    public IntentFilter getSendCouponIntentFilter() {
        return filter(ConnectionService.RESULT_SEND_COUPON);
    }

    public IntentFilter getSendLeadIntentFilter() {
        return filter(ConnectionService.RESULT_SEND_LEAD);
    }

    public IntentFilter getDownloadPollResultsIntentFilter() {
        return filter(ConnectionService.RESULT_GET_POLL_RESULTS);
    }

    public IntentFilter getSendPollAnswersIntentFilter() {
        return filter(ConnectionService.RESULT_SEND_POLL_ANSWERS);
    }

    public IntentFilter getSendBudgetVoteIntentFilter() {
        return filter(ConnectionService.RESULT_SEND_BUDGET_VOTE);
    }

    public IntentFilter getCreateReportIntentFilter() {
        return filter(ConnectionService.RESULT_CREATE_REPORT);
    }

    public IntentFilter getNewsroomDownloadIntentFilter() {
        return filter(ConnectionService.RESULT_GET_RSS);
    }

    public IntentFilter getRegisterIntentFilter() {
        return filter(ConnectionService.RESULT_REGISTER);
    }

    public IntentFilter getSignInIntentFilter() {
        return filter(ConnectionService.RESULT_SIGN_IN);
    }

    /** Profile read, updated and deleted. */
    public IntentFilter getProfileIntentFilter() {
        // Covers the three profile results together; a subclass overriding only onProfileUpdated
        // still receives the other two, which land in their empty hooks.
        return filter(ConnectionService.RESULT_GET_PROFILE, ConnectionService.RESULT_UPDATE_PROFILE,
                ConnectionService.RESULT_DELETE_PROFILE);
    }

    public IntentFilter getResetPasswordIntentFilter() {
        return filter(ConnectionService.RESULT_RESET_PASSWORD);
    }
}
