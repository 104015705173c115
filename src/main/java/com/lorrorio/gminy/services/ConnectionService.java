/*
 * Runs the app's backend requests in the background. A caller enqueues an Intent whose action
 * names one request; onHandleWork passes it to the matching process method, and that method
 * returns a result Intent that is broadcast with the caller's ACTION_ID copied in. Each process
 * method builds a URL from string resources and reads the access token kept in the default
 * SharedPreferences under "access_token". It sends the request through Downloader, parses the JSON
 * reply with Gson, and writes what it got into DBAdapter or SharedPreferences before setting a
 * RESULT_CODE. Sign-in stores the token that later requests read, then refills the completed-polls
 * and voted-budget-projects lists through two helpers. Module, contents and comment downloads send
 * the last stored timestamp as ts.
 */
package com.lorrorio.gminy.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivityRegister;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Comment;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.RadioSongInfo;
import com.lorrorio.gminy.data.responses.ResponseBase;
import com.lorrorio.gminy.data.responses.ResponseComment;
import com.lorrorio.gminy.data.responses.ResponseComments;
import com.lorrorio.gminy.data.responses.ResponseCompletedIds;
import com.lorrorio.gminy.data.responses.ResponseModuleOrCategoryContents;
import com.lorrorio.gminy.data.responses.ResponseModules;
import com.lorrorio.gminy.data.responses.ResponseNewsroomContents;
import com.lorrorio.gminy.data.responses.ResponsePollResults;
import com.lorrorio.gminy.data.responses.ResponseSignIn;
import com.lorrorio.gminy.data.responses.ResponseSocialData;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.io.Downloader;
import com.lorrorio.gminy.utils.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Service responsible for performing communication with the backend.
 * Performing each action requires sending an intent to {@link #onHandleWork(Intent)}:
 * <ul>
 * <li>Sign in: {@link #ACTION_SIGN_IN}</li>
 * </ul>
 */
public class ConnectionService extends JobIntentService {
    /**
     * Log tag used by the methods that split failures into network, JSON and other errors; the
     * methods that catch only Exception print the stack trace instead and never use it.
     */
    private static final String TAG = "gminylogConnServ";
    /**
     * Every call to enqueueWork below passes this id, and JobIntentService expects one class to be
     * enqueued under the same id each time, so it must stay fixed.
     */
    static final int JOB_ID = 100011;

    /**
     * Each request has an ACTION_ string, which callers set on the Intent they enqueue, and a
     * RESULT_ string, which becomes the action of the Intent broadcast back; a receiver must
     * filter on the RESULT_ value, not the ACTION_ one.
     */
    public static final String ACTION_GET_MODULES = "com.lorrorio.gminy.get_modules_action";
    public static final String RESULT_GET_MODULES = "com.lorrorio.gminy.get_modules_result";

    public static final String ACTION_GET_MODULE_OR_CATEGORY_CONTENTS = "com.lorrorio.gminy.get_category_contents_action";
    public static final String RESULT_GET_MODULE_OR_CATEGORY_CONTENTS = "com.lorrorio.gminy.get_category_contents_result";
    /**
     * PARAM_ keys are read as Intent extras, and many are also reused as field names in the server
     * request. PARAM_EMAIL, for example, is both the extra key and the "email" field in sign-in,
     * register, update-profile, reset-password and send-lead, so renaming a constant also changes
     * what the server receives.
     */
    public static final String PARAM_MODULE_ID = "module_id";
    public static final String PARAM_PARENT_CATEGORY_ID = "category_id";

    public static final String ACTION_GET_SONG_INFO = "com.lorrorio.gminy.get_song_info_action";
    public static final String RESULT_GET_SONG_INFO = "com.lorrorio.gminy.get_song_info_result";
    /**
     * Read with getIntExtra, while the other ids in this class are read as longs; an extra put as
     * a long is not returned by getIntExtra, reads as 0, and so skips the request.
     */
    public static final String PARAM_RADIO_STATION_ID = "radio_station_id";

    public static final String ACTION_GET_COMMENTS = "com.lorrorio.gminy.get_comments_action";
    public static final String RESULT_GET_COMMENTS = "com.lorrorio.gminy.get_comments_result";
    /**
     * Comment requests key local comment data by the pair of object id and object type; when an
     * extra is missing they read 0 and null.
     */
    public static final String PARAM_OBJECT_ID = "param_object_id";
    public static final String PARAM_OBJECT_TYPE = "param_object_type";

    public static final String ACTION_CREATE_COMMENT = "com.lorrorio.gminy.create_comment_action";
    public static final String RESULT_CREATE_COMMENT = "com.lorrorio.gminy.create_comment_result";
    public static final String PARAM_COMMENT = "param_comment";
    public static final String PARAM_COMMENT_AUTHOR = "param_author";

    public static final String ACTION_REMOVE_COMMENT = "com.lorrorio.gminy.remove_comment_action";
    public static final String RESULT_REMOVE_COMMENT = "com.lorrorio.gminy.remove_comment_result";
    public static final String PARAM_COMMENT_ID = "param_comment_id";

    public static final String ACTION_LIKE_DISLIKE_COMMENT = "com.lorrorio.gminy.like_dislike_comment_action";
    public static final String RESULT_LIKE_DISLIKE_COMMENT = "com.lorrorio.gminy.like_dislike_comment_result";
    /**
     * Read with a default of true, so a like/dislike Intent without this extra is sent to the
     * server as a like.
     */
    public static final String PARAM_LIKE = "param_like";

    public static final String ACTION_LIKE_DISLIKE_CONTENT = "com.lorrorio.gminy.like_dislike_content_action";
    public static final String RESULT_LIKE_DISLIKE_CONTENT = "com.lorrorio.gminy.like_dislike_content_result";

    public static final String ACTION_REPORT_COMMENT = "com.lorrorio.gminy.report_comment_action";
    public static final String RESULT_REPORT_COMMENT = "com.lorrorio.gminy.report_comment_result";

    /**
     * Every result Intent carries one of these values under RESULT_CODE. Each process method
     * starts from RESULT_CODE_ERROR and moves to OK, network error or JSON error only on the paths
     * that set them, so any case not handled reports the generic error.
     */
    public static final String RESULT_CODE = "result_code";
    public static final String RESULT_CODE_OK = "result_ok";
    public static final String RESULT_CODE_NETWORK_ERROR = "network_error";
    public static final String RESULT_CODE_ERROR = "error";
    public static final String RESULT_CODE_JSON_ERROR = "json_error";
    public static final String RESULT_CODE_LOGIN_ERROR = "login_error";

    public static final String ACTION_SEND_VIEW_OFFER = "com.lorrorio.gminy.view_offer_action";
    public static final String RESULT_SEND_VIEW_OFFER = "com.lorrorio.gminy.view_offer_result";
    public static final String PARAM_OFFER_ID = "offer_id";

    public static final String ACTION_SEND_COUPON = "com.lorrorio.gminy.send_coupon_action";
    public static final String RESULT_SEND_COUPON = "com.lorrorio.gminy.send_coupon_result";
    public static final String PARAM_COUPON_ID = "coupon_id";

    public static final String ACTION_SEND_LEAD = "com.lorrorio.gminy.send_lead_action";
    public static final String RESULT_SEND_LEAD = "com.lorrorio.gminy.send_lead_result";

    public static final String ACTION_GET_POLL_RESULTS = "com.lorrorio.gminy.get_poll_results_action";
    public static final String RESULT_GET_POLL_RESULTS = "com.lorrorio.gminy.get_poll_results_result";
    public static final String PARAM_POLL_ID = "poll_id";

    public static final String ACTION_SEND_POLL_ANSWERS = "com.lorrorio.gminy.send_poll_answers_action";
    public static final String RESULT_SEND_POLL_ANSWERS = "com.lorrorio.gminy.send_poll_answers_result";
    /**
     * The answers extra is passed to the server as one string, unchanged, so the caller must
     * already have encoded the chosen answers into that string.
     */
    public static final String PARAM_POLL_ANSWERS = "answers";

    public static final String ACTION_SEND_BUDGET_VOTE = "com.lorrorio.gminy.send_budget_vote_action";
    public static final String RESULT_SEND_BUDGET_VOTE = "com.lorrorio.gminy.send_budget_vote_result";
    public static final String PARAM_BUDGET_ID = "budget_id";
    public static final String PARAM_BUDGET_PROJECT_ID = "project_id";

    public static final String ACTION_CREATE_REPORT = "com.lorrorio.gminy.create_report_action";
    public static final String RESULT_CREATE_REPORT = "com.lorrorio.gminy.create_report_result";
    /**
     * The file at this path is uploaded by processCreateReport under a generated name ending in
     * ".jpg", whatever the file's own name is.
     */
    public static final String PARAM_FILE_PATH = "file_path";
    public static final String PARAM_DESCR = "descr";

    public static final String ACTION_GET_RSS = "com.lorrorio.gminy.get_rss_action";
    public static final String RESULT_GET_RSS = "com.lorrorio.gminy.get_rss_result";

    public static final String ACTION_REGISTER = "com.lorrorio.gminy.register_action";
    public static final String RESULT_REGISTER = "com.lorrorio.gminy.register_result";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_SURNAME = "surname";
    public static final String PARAM_NICK = "nick";
    public static final String PARAM_BIRTH = "birth";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_DISTRICT = "district";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_SEX = "sex";
    /**
     * The profile fields from PARAM_NAME to PARAM_SEX are read as strings and sent unchanged, so a
     * missing extra is passed to Downloader as a null value.
     */
    public static final String PARAM_ALLOW_COMMUNICATIONS = "allow_communication";

    public static final String ACTION_SIGN_IN = "com.lorrorio.gminy.sign_in_action";
    public static final String RESULT_SIGN_IN = "com.lorrorio.gminy.sign_in_result";
    /**
     * PARAM_TOKEN is the server field name for the token read from SharedPreferences; no method
     * reads it from the incoming Intent.
     */
    public static final String PARAM_TOKEN = "token";

    public static final String ACTION_GET_PROFILE = "com.lorrorio.gminy.get_profile_action";
    public static final String RESULT_GET_PROFILE = "com.lorrorio.gminy.get_profile_result";

    public static final String ACTION_UPDATE_PROFILE = "com.lorrorio.gminy.update_profile_action";
    public static final String RESULT_UPDATE_PROFILE = "com.lorrorio.gminy.update_profile_result";
    public static final String PARAM_ADDRESS = "address";
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_LON = "lon";
    /**
     * The PIN goes only into the coupon request, and PESEL only into the update-profile request;
     * registration does not send PESEL.
     */
    public static final String PARAM_PIN = "pin";
    public static final String PARAM_PESEL = "pesel";

    public static final String ACTION_DELETE_PROFILE = "com.lorrorio.gminy.delete_profile_action";
    public static final String RESULT_DELETE_PROFILE = "com.lorrorio.gminy.delete_profile_result";

    public static final String ACTION_RESET_PASSWORD = "com.lorrorio.gminy.reset_password_action";
    public static final String RESULT_RESET_PASSWORD = "com.lorrorio.gminy.reset_password_result";

    public static final String ACTION_REGISTER_PUSH = "com.lorrorio.gminy.register_push_action";
    public static final String RESULT_REGISTER_PUSH = "com.lorrorio.gminy.register_push_result";
    /**
     * The push id arrives in the Intent under this key but reaches the server as "fcm_id", next to
     * the stored token.
     */
    public static final String PARAM_PUSH_ID = "param_push_id";

    /**
     * Set only when a parsed server reply has its error flag set and a non-empty msg. Network,
     * JSON and other failures never carry it, so a receiver must handle an error code that comes
     * with no message.
     */
    public static final String RET_ERROR_MSG = "ret_error_msg";
    /**
     * A caller-chosen long copied from the request Intent to the broadcast result, so a receiver
     * can match a reply to its own request; when the request had none, the result carries -1.
     */
    public static final String ACTION_ID = "com.lorrorio.gminy.action_id";

    /**
     * Song-info extras, filled only on the OK path of processGetSongInfo, straight from the parsed
     * fields; a field absent from the JSON is put with whatever value Gson left in it.
     */
    public static final String RET_ARTIST = "radio_artist";
    public static final String RET_SONG_TITLE = "radio_song_title";
    public static final String RET_COVER_IMAGE_URL = "radio_cover_image";
    public static final String RET_END_AT = "radio_end_at";

    /**
     * Static entry point for callers: it hands the Intent to JobIntentService under the fixed
     * JOB_ID, and the work runs later on a background thread in onHandleWork, not on the caller's
     * thread.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, ConnectionService.class, JOB_ID, intent);
    }

    /**
     * JobIntentService calls this on its worker thread, one Intent at a time, so the process
     * methods may block on network and database calls. Each listed action maps to one process
     * method, and each of those methods returns a non-null Intent, so every recognised request
     * produces exactly one broadcast.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Intent result = null;
        if (intent != null) {
            final String action = intent.getAction();
            // A null Intent, or one without an action, is dropped with no broadcast, so a caller
            // waiting for a result never hears back.
            if (action == null) {
                return;
            }
            // Read before dispatch so it can be copied onto whichever result Intent comes back; -1
            // stands for no id given.
            long actionId = intent.getLongExtra(ACTION_ID, -1);

            // An action not listed here leaves result null, so nothing is broadcast.
            switch (action) {
                case ACTION_GET_MODULES:
                    result = processGetModules(intent);
                    break;
                case ACTION_SIGN_IN:
                    result = processSignIn(intent);
                    break;
                case ACTION_GET_MODULE_OR_CATEGORY_CONTENTS:
                    result = processGetCategoryContents(intent);
                    break;
                case ACTION_GET_COMMENTS:
                    result = processGetComments(intent);
                    break;
                case ACTION_CREATE_COMMENT:
                    result = processCreateComment(intent);
                    break;
                case ACTION_REMOVE_COMMENT:
                    result = processRemoveComment(intent);
                    break;
                case ACTION_LIKE_DISLIKE_COMMENT:
                    result = processLikeComment(intent);
                    break;
                case ACTION_LIKE_DISLIKE_CONTENT:
                    result = processLikeContent(intent);
                    break;
                case ACTION_REPORT_COMMENT:
                    result = processReportComment(intent);
                    break;
                case ACTION_SEND_VIEW_OFFER:
                    result = processSendViewOffer(intent);
                    break;
                case ACTION_SEND_COUPON:
                    result = processSendCoupon(intent);
                    break;
                case ACTION_SEND_LEAD:
                    result = processSendLead(intent);
                    break;
                case ACTION_GET_POLL_RESULTS:
                    result = processGetPollResults(intent);
                    break;
                case ACTION_SEND_POLL_ANSWERS:
                    result = processSendPollAnswers(intent);
                    break;
                case ACTION_SEND_BUDGET_VOTE:
                    result = processSendBudgetVote(intent);
                    break;
                case ACTION_CREATE_REPORT:
                    result = processCreateReport(intent);
                    break;
                case ACTION_GET_SONG_INFO:
                    result = processGetSongInfo(intent);
                    break;
                case ACTION_GET_RSS:
                    result = processGetRss(intent);
                    break;
                case ACTION_REGISTER:
                    result = processRegister(intent);
                    break;
                case ACTION_GET_PROFILE:
                    result = processGetProfile(intent);
                    break;
                case ACTION_UPDATE_PROFILE:
                    result = processUpdateProfile(intent);
                    break;
                case ACTION_DELETE_PROFILE:
                    result = processDeleteProfile(intent);
                    break;
                case ACTION_RESET_PASSWORD:
                    result = processResetPassword(intent);
                    break;
                case ACTION_REGISTER_PUSH:
                    result = processRegisterPush(intent);
                    break;
            }
            // sendBroadcast delivers the result to every receiver registered for that RESULT_
            // action. Several screens listening for the same result each see every reply and must
            // compare ACTION_ID to pick out their own.
            if (result != null) {
                result.putExtra(ACTION_ID, actionId);
                sendBroadcast(result);
            }
        }

    }

    /**
     * Send request to the server to sign in the user with specified email and password.
     *
     * @param intent Intent that was received by the Service.
     */
    private Intent processSignIn(Intent intent) {
        // Starts from the generic error. Only a parsed reply with error false and a non-null token
        // moves it to OK; only IOException or JsonParseException move it to the network or JSON
        // codes.
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_SIGN_IN);

        try {
            DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            String email = intent.getStringExtra(PARAM_EMAIL);
            String password = intent.getStringExtra(PARAM_PASSWORD);
            String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_user_sign_in);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair(PARAM_EMAIL, email));
            params.add(new NameValuePair(PARAM_PASSWORD, password));
            // The unit_id is a fixed number sent with every sign-in; processGetModules puts the
            // same value into its query string.
            params.add(new NameValuePair("unit_id", String.valueOf(13)));
            // An IOException here, such as a failed connection, jumps to the network-error code
            // before any preference or database write.
            String response = Downloader.downloadString(urlString, params);
            // Gson returns null for an empty reply, which falls through with the generic error and
            // no message.
            ResponseSignIn responseSignIn = gson.fromJson(response, ResponseSignIn.class);
            if (responseSignIn != null) {
                // A reply with error false but no token counts as a failure; the else branch then
                // copies the server message if there is one.
                if (!responseSignIn.error && responseSignIn.token != null) {
                    // The token must be stored before the two helper calls below, because
                    // getCompletedPolls and getVotedBudgetProjects read it back from the same
                    // preferences. apply updates the in-memory values at once, so they see the new
                    // token even though the disk write is asynchronous. user_data_full holds the
                    // whole sign-in reply as JSON; get-profile and update-profile later overwrite
                    // it with a ResponseUserData.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("access_token", responseSignIn.token);
                    editor.putLong("user_id", responseSignIn.userId);
                    editor.putString("user_data_full", gson.toJson(responseSignIn));
                    editor.apply();

                    // Each local list is cleared before it is refilled from the server, so marks
                    // stored for a previous account do not survive. Both helpers swallow their own
                    // failures, so sign-in still reports OK when a refill fails, and that list is
                    // then left empty.
                    dbAdapter.clearFilledPolls();
                    getCompletedPolls();
                    dbAdapter.clearVotedBudgetProjects();
                    getVotedBudgetProjects();
                    retCode = RESULT_CODE_OK;
                } else if (responseSignIn.msg != null && responseSignIn.msg.length() > 0) {
                    ret.putExtra(RET_ERROR_MSG, responseSignIn.msg);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            retCode = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processGetProfile(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_GET_PROFILE);

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            // No stored token means nobody is signed in. The method returns at once with the
            // generic error, and because that return skips the shared putExtra at the end, it puts
            // the code itself.
            String token = sharedPreferences.getString("access_token", null);
            if (token != null) {
                String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_user_get);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new NameValuePair(PARAM_TOKEN, token));
                String response = Downloader.downloadString(urlString, params);
                ResponseUserData responseUserData = gson.fromJson(response, ResponseUserData.class);
                if (responseUserData != null) {
                    if (!responseUserData.error) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // On success the stored user_data_full is replaced by the fresh profile
                        // reply; the token and user_id keys are left as they were.
                        editor.putString("user_data_full", gson.toJson(responseUserData));
                        editor.apply();
                        retCode = RESULT_CODE_OK;
                    } else if (responseUserData.msg != null && responseUserData.msg.length() > 0) {
                        ret.putExtra(RET_ERROR_MSG, responseUserData.msg);
                    }
                }
            } else {
                retCode = RESULT_CODE_ERROR;
                ret.putExtra(RESULT_CODE, retCode);
                return ret;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            retCode = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processRegister(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        // Stays null unless a reply was parsed with error false, or with error true and a message;
        // every other path gets a failed status with no message below.
        ActivityRegister.RegistrationStatus registrationStatus = null;
        Intent ret = new Intent(RESULT_REGISTER);
        // Obtained outside the try because the registration status is written after the catch
        // clauses, on every path, network and JSON failures included.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        try {
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_user_register);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair(PARAM_EMAIL, intent.getStringExtra(PARAM_EMAIL)));
            params.add(new NameValuePair(PARAM_PASSWORD, intent.getStringExtra(PARAM_PASSWORD)));
            params.add(new NameValuePair(PARAM_NAME, intent.getStringExtra(PARAM_NAME)));
            params.add(new NameValuePair(PARAM_SURNAME, intent.getStringExtra(PARAM_SURNAME)));
            params.add(new NameValuePair(PARAM_NICK, intent.getStringExtra(PARAM_NICK)));
            params.add(new NameValuePair(PARAM_BIRTH, intent.getStringExtra(PARAM_BIRTH)));
            params.add(new NameValuePair(PARAM_CITY, intent.getStringExtra(PARAM_CITY)));
            params.add(new NameValuePair(PARAM_DISTRICT, intent.getStringExtra(PARAM_DISTRICT)));
            params.add(new NameValuePair(PARAM_PHONE, intent.getStringExtra(PARAM_PHONE)));
            params.add(new NameValuePair(PARAM_SEX, intent.getStringExtra(PARAM_SEX)));
            // The boolean is appended to an empty string, giving the text "true" or "false"; a
            // missing extra sends "false".
            params.add(new NameValuePair(PARAM_ALLOW_COMMUNICATIONS, intent.getBooleanExtra(PARAM_ALLOW_COMMUNICATIONS, false) + ""));
            String response = Downloader.downloadString(urlString, params);
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null) {
                if (!responseBase.error) {
                    retCode = RESULT_CODE_OK;
                    // Besides the broadcast, the outcome is kept as JSON under
                    // "registration_status" in preferences, where it can still be read after the
                    // broadcast has passed.
                    registrationStatus = new ActivityRegister.RegistrationStatus(true, null);
                } else if (responseBase.msg != null && responseBase.msg.length() > 0) {
                    ret.putExtra(RET_ERROR_MSG, responseBase.msg);
                    registrationStatus = new ActivityRegister.RegistrationStatus(false, responseBase.msg);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            retCode = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        ret.putExtra(RESULT_CODE, retCode);

        // Network, JSON and other failures, and an error reply without a message, all end here as
        // a failed status with no message, so the stored status is never null.
        if (registrationStatus == null) {
            registrationStatus = new ActivityRegister.RegistrationStatus(false, null);
        }
        // Written after RESULT_CODE is set but before the Intent is returned and broadcast. apply
        // updates the in-memory preferences at once, so a receiver reading "registration_status"
        // when the broadcast arrives already sees this value.
        sharedPreferences.edit().putString("registration_status", new Gson().toJson(registrationStatus)).apply();
        return ret;
    }

    private Intent processUpdateProfile(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_UPDATE_PROFILE);

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            // The password is read up front but sent only when TextUtils.isEmpty finds it neither
            // null nor empty; every other field is always sent, as null when its extra is missing.
            String password = intent.getStringExtra(PARAM_PASSWORD);
            String token = sharedPreferences.getString("access_token", null);
            if (token != null) {
                String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_user_profile_update);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new NameValuePair(PARAM_TOKEN, token));
                if (!TextUtils.isEmpty(password)) {
                    params.add(new NameValuePair(PARAM_PASSWORD, password));
                }
                params.add(new NameValuePair(PARAM_EMAIL, intent.getStringExtra(PARAM_EMAIL)));
                params.add(new NameValuePair(PARAM_NAME, intent.getStringExtra(PARAM_NAME)));
                params.add(new NameValuePair(PARAM_SURNAME, intent.getStringExtra(PARAM_SURNAME)));
                params.add(new NameValuePair(PARAM_NICK, intent.getStringExtra(PARAM_NICK)));
                params.add(new NameValuePair(PARAM_BIRTH, intent.getStringExtra(PARAM_BIRTH)));
                params.add(new NameValuePair(PARAM_CITY, intent.getStringExtra(PARAM_CITY)));
                params.add(new NameValuePair(PARAM_DISTRICT, intent.getStringExtra(PARAM_DISTRICT)));
                params.add(new NameValuePair(PARAM_PHONE, intent.getStringExtra(PARAM_PHONE)));
                params.add(new NameValuePair(PARAM_PESEL, intent.getStringExtra(PARAM_PESEL)));
                params.add(new NameValuePair(PARAM_SEX, intent.getStringExtra(PARAM_SEX)));
                params.add(new NameValuePair(PARAM_ALLOW_COMMUNICATIONS, intent.getBooleanExtra(PARAM_ALLOW_COMMUNICATIONS, false) + ""));
                String response = Downloader.downloadString(urlString, params);
                ResponseUserData responseUserData = gson.fromJson(response, ResponseUserData.class);
                if (responseUserData != null) {
                    // The reply becomes the new user_data_full, the same key that sign-in and
                    // get-profile write.
                    if (!responseUserData.error) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("user_data_full", gson.toJson(responseUserData));
                        editor.apply();
                        retCode = RESULT_CODE_OK;
                    } else if (responseUserData.msg != null && responseUserData.msg.length() > 0) {
                        retCode = RESULT_CODE_ERROR;
                        ret.putExtra(RET_ERROR_MSG, responseUserData.msg);
                    }
                }
            } else {
                // Without a token no request is sent and the code stays the generic error; unlike
                // get-profile, this path reaches the shared putExtra at the end instead of
                // returning early.
                retCode = RESULT_CODE_ERROR;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            retCode = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            retCode = RESULT_CODE_ERROR;
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processDeleteProfile(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_DELETE_PROFILE);

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            String token = sharedPreferences.getString("access_token", null);
            if (token != null) {
                String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_user_profile_delete);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new NameValuePair(PARAM_TOKEN, token));
                String response = Downloader.downloadString(urlString, params);
                ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
                if (responseBase != null) {
                    if (!responseBase.error) {
                        // clear removes every key in the default preferences, not only the account
                        // ones. The access token, user_id, user_data_full, modules_downl_ts,
                        // fcm_reg_id_sent and registration_status all go, so the next get-modules
                        // request starts again from ts=0. The local database is not touched here.
                        sharedPreferences.edit().clear().apply();
                        retCode = RESULT_CODE_OK;
                    } else if (responseBase.msg != null && responseBase.msg.length() > 0) {
                        ret.putExtra(RET_ERROR_MSG, responseBase.msg);
                    }
                }
            } else {
                retCode = RESULT_CODE_ERROR;
                ret.putExtra(RESULT_CODE, retCode);
                return ret;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            retCode = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processResetPassword(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_RESET_PASSWORD);

        try {
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            // Needs no stored token: only the email extra is sent, and no local state changes on
            // any path.
            String email = intent.getStringExtra(PARAM_EMAIL);
            String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_user_password_reset);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair(PARAM_EMAIL, email));
            String response = Downloader.downloadString(urlString, params);
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null) {
                if (!responseBase.error) {
                    retCode = RESULT_CODE_OK;
                } else if (responseBase.msg != null && responseBase.msg.length() > 0) {
                    ret.putExtra(RET_ERROR_MSG, responseBase.msg);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            retCode = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processRegisterPush(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_REGISTER_PUSH);

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            // Without a stored token the method returns early with the generic error and sends
            // nothing, so a push id received before sign-in is not sent by this call.
            String pushId = intent.getStringExtra(PARAM_PUSH_ID);
            String token = sharedPreferences.getString("access_token", null);
            if (token != null) {
                String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_fcm_register);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new NameValuePair(PARAM_TOKEN, token));
                params.add(new NameValuePair("fcm_id", pushId));
                // The platform field is always the literal "android".
                params.add(new NameValuePair("system", "android"));
                String response = Downloader.downloadString(urlString, params);
                ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
                if (responseBase != null) {
                    if (!responseBase.error) {
                        // fcm_reg_id_sent is set only after the server accepts the id; a failure
                        // leaves the flag as it was.
                        sharedPreferences.edit().putBoolean("fcm_reg_id_sent", true).apply();
                        retCode = RESULT_CODE_OK;
                    } else if (responseBase.msg != null && responseBase.msg.length() > 0) {
                        ret.putExtra(RET_ERROR_MSG, responseBase.msg);
                    }
                }
            } else {
                retCode = RESULT_CODE_ERROR;
                ret.putExtra(RESULT_CODE, retCode);
                return ret;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processGetModules(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_GET_MODULES);
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        // The last stored server ts: 0 before the first download that returned modules, and again
        // after delete-profile clears the preferences.
        long lastDownloadTs = sharedPreferences.getLong("modules_downl_ts", 0);
        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_get_modules);

        // Built as a GET query string, while the account requests pass a parameter list; the
        // unit_id is the same fixed number that sign-in sends.
        urlString += "?unit_id=13&ts=" + lastDownloadTs;

        String token = sharedPreferences.getString("access_token", null);
        // TextUtils.isEmpty skips both a missing and an empty token, so a user who is not signed
        // in still gets the modules; when present, the token goes into the URL itself.
        if (!TextUtils.isEmpty(token)) {
            urlString += "&token=" + token;
        }

        // One Exception clause covers everything inside, so network and JSON failures both report
        // the generic error and only print a stack trace.
        try {
            String response = Downloader.downloadString(urlString);
            ResponseModules responseModules = gson.fromJson(response, ResponseModules.class);
            // A reply with error false reports OK even when its module list is empty or missing.
            if (responseModules != null && !responseModules.error) {
                if (responseModules.modules != null && responseModules.modules.length > 0) {
                    dbAdapter.storeModules(responseModules.modules);

                    // The ts is saved only when the response carries at least one module, once it
                    // is stored. An empty reply keeps the old ts, so the next request asks again
                    // from the same point. For example, with a stored ts of 0 the query is
                    // "?unit_id=13&ts=0", followed by "&token=..." only when a token is stored.
                    sharedPreferences.edit().putLong("modules_downl_ts", responseModules.ts).apply();

                    // When no radio is stored yet, the contents of each module whose type equals
                    // "radio" are downloaded at once by calling processGetCategoryContents
                    // directly on this thread. The Intent built for it carries only the module id,
                    // so its category id reads as 0 and the module branch is taken. The Intent
                    // that call returns is dropped, so no contents broadcast goes out and its
                    // failures do not change this method's code.
                    if (dbAdapter.getAnyRadio() == null) {
                        if (responseModules.modules != null && responseModules.modules.length > 0) {
                            for (Module mod : responseModules.modules) {
                                if ("radio".equals(mod.type)) {
                                    Intent contentsIntent = new Intent();
                                    contentsIntent.putExtra(PARAM_MODULE_ID, mod.id);
                                    processGetCategoryContents(contentsIntent);
                                }
                            }
                        }
                    }

                }
                retCode = RESULT_CODE_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processGetCategoryContents(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_GET_MODULE_OR_CATEGORY_CONTENTS);
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        // Both ids default to 0 when absent. A positive category id wins, and only otherwise is
        // the module id used, so a caller asking for a module must leave the category extra out or
        // set it to 0.
        long moduleId = intent.getLongExtra(PARAM_MODULE_ID, 0);
        long parentCategoryId = intent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);

        String urlString;

        // Example: category 7 with a stored time of 1500 gives "?cat_id=7&ts=1500", while category
        // 0 with module 4 and a stored time of 0 gives "?module_id=4&ts=0". The times come from
        // DBAdapter, per category or per module, not from preferences.
        if (parentCategoryId > 0) {
            long lastDownloadTs = dbAdapter.getCategoryLastContentsDownloadTime(parentCategoryId);
            urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_get_module_or_category_contents);
            urlString += "?cat_id=" + parentCategoryId + "&ts=" + lastDownloadTs;
        } else {
            long lastDownloadTs = dbAdapter.getModuleLastContentsDownloadTime(moduleId);
            urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_get_module_or_category_contents);
            urlString += "?module_id=" + moduleId + "&ts=" + lastDownloadTs;
        }

        String token = sharedPreferences.getString("access_token", null);
        // The token is appended to the URL the same way as in processGetModules, and left out when
        // missing or empty.
        if (!TextUtils.isEmpty(token)) {
            urlString += "&token=" + token;
        }

        // As in processGetModules, one Exception clause covers network and parse failures alike,
        // leaving the generic error.
        try {
            String response = Downloader.downloadString(urlString);

            ResponseModuleOrCategoryContents responseModuleOrCategoryContents = gson.fromJson(response, ResponseModuleOrCategoryContents.class);
            if (responseModuleOrCategoryContents != null && !responseModuleOrCategoryContents.error) {
                // storeResponse receives both ids, including the one not used in the URL, and does
                // the database writing itself; this method only checks the error flag.
                responseModuleOrCategoryContents.storeResponse(dbAdapter, parentCategoryId, moduleId);
                retCode = RESULT_CODE_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processGetComments(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_GET_COMMENTS);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);
        // The last download time is looked up per pair of object id and type. Example: id 12 with
        // a stored time of 300 gives "?id=12&type=" followed by the type and "&ts=300"; a missing
        // type extra is concatenated as the text "null".
        long lastDownloadTs = dbAdapter.getCommentsLastDownloadTime(objectId, objectType);

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_get_comments);
        urlString += "?id=" + objectId + "&type=" + objectType + "&ts=" + lastDownloadTs;

        try {
            String response = Downloader.downloadString(urlString);

            ResponseComments responseComments = gson.fromJson(response, ResponseComments.class);
            // No token is read or sent for downloading comments. storeComments, which receives the
            // reply's ts, is called only when at least one comment came back, but an empty list
            // still reports OK.
            if (responseComments != null && !responseComments.error) {
                if (responseComments.comments != null && responseComments.comments.length > 0) {
                    dbAdapter.storeComments(responseComments.comments, objectId, objectType, responseComments.ts);
                }
                retCode = RESULT_CODE_OK;
            } else if (responseComments != null && responseComments.msg != null && responseComments.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responseComments.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processCreateComment(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_CREATE_COMMENT);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        // Posting needs a stored token; without one the method returns the generic error before
        // reading any extra or building the request.
        if (token == null) {
            ret.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return ret;
        }

        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);
        String comment = intent.getStringExtra(PARAM_COMMENT);
        String author = intent.getStringExtra(PARAM_COMMENT_AUTHOR);

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_add_comment);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("id", String.valueOf(objectId)));
        params.add(new NameValuePair("type", objectType));
        params.add(new NameValuePair("comment", comment));
        // author is added only when non-empty, so an empty string and a missing extra both leave
        // the field out.
        if(!TextUtils.isEmpty(author)) {
            params.add(new NameValuePair("author", author));
        }

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponseComment responseComment = gson.fromJson(response, ResponseComment.class);
            if (responseComment != null && !responseComment.error) {
                // The single comment in the reply goes through the same storeComments call as a
                // download, with the reply's ts, and updateCommentsCount runs only after that
                // store. The object id and type come from the request, not the reply.
                dbAdapter.storeComments(new Comment[]{responseComment.getComment()}, objectId, objectType, responseComment.ts);

                dbAdapter.updateCommentsCount(objectId, objectType);
                retCode = RESULT_CODE_OK;
            } else if (responseComment != null && responseComment.msg != null && responseComment.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responseComment.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processLikeComment(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_LIKE_DISLIKE_COMMENT);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        if (token == null) {
            ret.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return ret;
        }

        long commentId = intent.getLongExtra(PARAM_COMMENT_ID, 0);
        // The comment id defaults to 0 when missing; no object id or type is read, because the
        // local update below works from the returned comment alone.
        boolean like = intent.getBooleanExtra(PARAM_LIKE, true);

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_like_comment);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("id", String.valueOf(commentId)));
        params.add(new NameValuePair("like", like ? "true" : "false"));

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponseComment responseComment = gson.fromJson(response, ResponseComment.class);
            if (responseComment != null && !responseComment.error) {
                // Local like and dislike counts are taken from the comment the server returns, not
                // worked out from the flag that was sent, so the stored counts match what the
                // server reports.
                dbAdapter.updateCommentLikesDislikes(responseComment.getComment());

                retCode = RESULT_CODE_OK;
            } else if (responseComment != null && responseComment.msg != null && responseComment.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responseComment.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processReportComment(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_REPORT_COMMENT);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        if (token == null) {
            ret.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return ret;
        }

        // The object id and type are not sent to the server; they are used only after success, to
        // update the local comments count of the object the comment belongs to. Only the comment
        // id goes out.
        long commentId = intent.getLongExtra(PARAM_COMMENT_ID, 0);
        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_report_comment);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("id", String.valueOf(commentId)));

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null && !responseBase.error) {
                // The local comment is removed only when the reply's reported field equals the
                // string "3"; otherwise it stays. The count is updated either way.
                if (responseBase.reported.equals("3")) {
                    dbAdapter.removeComment(commentId);
                }
                dbAdapter.updateCommentsCount(objectId, objectType);
                retCode = RESULT_CODE_OK;
            } else if (responseBase != null && responseBase.msg != null && responseBase.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responseBase.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processRemoveComment(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_REMOVE_COMMENT);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        if (token == null) {
            ret.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return ret;
        }

        long commentId = intent.getLongExtra(PARAM_COMMENT_ID, 0);
        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_remove_comment);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("id", String.valueOf(commentId)));

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null && !responseBase.error) {
                // Unlike reporting, a reply with error false always deletes the local comment, and
                // the count of the owning object is updated after that.
                dbAdapter.removeComment(commentId);
                dbAdapter.updateCommentsCount(objectId, objectType);
                retCode = RESULT_CODE_OK;
            } else if (responseBase != null && responseBase.msg != null && responseBase.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responseBase.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processLikeContent(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_LIKE_DISLIKE_CONTENT);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        if (token == null) {
            ret.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return ret;
        }

        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);
        boolean like = intent.getBooleanExtra(PARAM_LIKE, true);

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_like_content);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair("type", objectType));
        params.add(new NameValuePair("id", String.valueOf(objectId)));
        params.add(new NameValuePair("like", like ? "true" : "false"));

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponseSocialData responseSocialData = gson.fromJson(response, ResponseSocialData.class);
            if (responseSocialData != null && !responseSocialData.error) {
                // The object's local counts are overwritten with the likes and dislikes numbers
                // from the reply.
                dbAdapter.updateContentLikesDislikes(objectId, objectType, responseSocialData.likes, responseSocialData.dislikes);

                retCode = RESULT_CODE_OK;
            } else if (responseSocialData != null && responseSocialData.msg != null && responseSocialData.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responseSocialData.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processGetPollResults(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_GET_POLL_RESULTS);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        // No token is read or sent; only the poll id, 0 when missing, goes to the server under
        // "poll_id".
        long pollId = intent.getLongExtra(PARAM_POLL_ID, 0);

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_get_poll_results);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_POLL_ID, String.valueOf(pollId)));

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponsePollResults responsePollResults = gson.fromJson(response, ResponsePollResults.class);
            if (responsePollResults != null && !responsePollResults.error) {
                // The answers array is handed to storePollResults as Gson parsed it, together with
                // the poll id taken from the request.
                dbAdapter.storePollResults(responsePollResults.answers, pollId);
                retCode = RESULT_CODE_OK;
            } else if (responsePollResults != null && responsePollResults.msg != null && responsePollResults.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responsePollResults.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processSendPollAnswers(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_SEND_POLL_ANSWERS);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        if (token == null) {
            ret.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return ret;
        }

        long pollId = intent.getLongExtra(PARAM_POLL_ID, 0);

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_send_poll_answers);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        params.add(new NameValuePair(PARAM_POLL_ID, String.valueOf(pollId)));
        params.add(new NameValuePair(PARAM_POLL_ANSWERS, intent.getStringExtra(PARAM_POLL_ANSWERS)));

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null && !responseBase.error) {
                // Only this poll is marked filled locally, with its single id; getCompletedPolls
                // passes the server's whole list to the same method name at sign-in.
                dbAdapter.markPollsAsFilled(pollId);
                retCode = RESULT_CODE_OK;
            } else if (responseBase != null && responseBase.msg != null && responseBase.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responseBase.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    /**
     * Called only from processSignIn, right after the filled-polls data was cleared; it fetches
     * the ids of polls the signed-in user completed and marks them filled. It returns nothing and
     * swallows every failure, so the caller cannot tell an empty list from a failed request.
     */
    private void getCompletedPolls() {
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        // Reads the token that sign-in has just written; with none it returns without sending
        // anything.
        if (token == null) {
            return;
        }

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_get_completed_polls);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponseCompletedIds responseCompletedIds = gson.fromJson(response, ResponseCompletedIds.class);
            if (responseCompletedIds != null && !responseCompletedIds.error) {
                dbAdapter.markPollsAsFilled(responseCompletedIds.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent processSendCoupon(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_SEND_COUPON);

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            String token = sharedPreferences.getString("access_token", null);
            // This early return sits inside the try and puts the code itself, because it skips the
            // putExtra after the catch clauses.
            if (token == null) {
                ret.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return ret;
            }
            String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_send_coupon);
            long couponId = intent.getLongExtra(PARAM_COUPON_ID, 0);
            String pin = intent.getStringExtra(PARAM_PIN);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair(PARAM_TOKEN, token));
            // The coupon id becomes text by concatenation with an empty string; a missing extra
            // sends "0".
            params.add(new NameValuePair("id", "" + couponId));
            params.add(new NameValuePair(PARAM_PIN, pin));
            String response = Downloader.downloadString(urlString, params);
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null) {
                if (!responseBase.error) {
                    retCode = RESULT_CODE_OK;
                } else if (responseBase.msg != null && responseBase.msg.length() > 0) {
                    ret.putExtra(RET_ERROR_MSG, responseBase.msg);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            retCode = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processSendLead(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_SEND_LEAD);

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            // The token is optional here: it is added only when present and non-empty, so a lead
            // can be sent by a user who is not signed in. When present it is the first field.
            String token = sharedPreferences.getString("access_token", null);
            String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_send_lead);
            long offerId = intent.getLongExtra(PARAM_OFFER_ID, 0);
            String name = intent.getStringExtra(PARAM_NAME);
            String surname = intent.getStringExtra(PARAM_SURNAME);
            String email = intent.getStringExtra(PARAM_EMAIL);
            String phone = intent.getStringExtra(PARAM_PHONE);
            List<NameValuePair> params = new ArrayList<>();
            if (token != null && token.length() > 0) {
                params.add(new NameValuePair(PARAM_TOKEN, token));
            }
            // The offer id defaults to 0, and the contact fields are sent as given, as null when
            // their extra is missing.
            params.add(new NameValuePair("id", "" + offerId));
            params.add(new NameValuePair(PARAM_NAME, name));
            params.add(new NameValuePair(PARAM_SURNAME, surname));
            params.add(new NameValuePair(PARAM_EMAIL, email));
            params.add(new NameValuePair(PARAM_PHONE, phone));
            String response = Downloader.downloadString(urlString, params);
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null) {
                if (!responseBase.error) {
                    retCode = RESULT_CODE_OK;
                } else if (responseBase.msg != null && responseBase.msg.length() > 0) {
                    ret.putExtra(RET_ERROR_MSG, responseBase.msg);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            retCode = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processSendViewOffer(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_SEND_VIEW_OFFER);

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            Gson gson = new Gson();

            String token = sharedPreferences.getString("access_token", null);
            String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_send_view_offer);
            long offerId = intent.getLongExtra(PARAM_OFFER_ID, 0);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("id", "" + offerId));
            // Unlike send-lead, only a null token is left out, so an empty stored token would
            // still be sent; the token, if any, follows the id.
            if (token != null) {
                params.add(new NameValuePair(PARAM_TOKEN, token));
            }
            String response = Downloader.downloadString(urlString, params);
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null) {
                if (!responseBase.error) {
                    retCode = RESULT_CODE_OK;
                } else if (responseBase.msg != null && responseBase.msg.length() > 0) {
                    ret.putExtra(RET_ERROR_MSG, responseBase.msg);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            retCode = RESULT_CODE_NETWORK_ERROR;
        } catch (JsonParseException e) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            retCode = RESULT_CODE_JSON_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processSendBudgetVote(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_SEND_BUDGET_VOTE);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        if (token == null) {
            ret.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return ret;
        }

        // The project is what gets marked as voted. The PARAM_BUDGET_ID value is only sent to the
        // server.
        long budgetProjectId = intent.getLongExtra(PARAM_BUDGET_PROJECT_ID, 0);

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_send_budget_vote);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        // The budget id is read straight into the request and defaults to 0, like the project id.
        params.add(new NameValuePair(PARAM_BUDGET_ID, String.valueOf(intent.getLongExtra(PARAM_BUDGET_ID, 0))));
        params.add(new NameValuePair(PARAM_BUDGET_PROJECT_ID, String.valueOf(budgetProjectId)));

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null && !responseBase.error) {
                // Only the project voted for is marked locally; getVotedBudgetProjects does the
                // same for the server's full list at sign-in.
                dbAdapter.markBudgetProjectsAsVoted(budgetProjectId);
                retCode = RESULT_CODE_OK;
            } else if (responseBase != null && responseBase.msg != null && responseBase.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responseBase.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    /**
     * Mirrors getCompletedPolls for budget votes. It is called only from processSignIn after the
     * voted list was cleared, reads the same ResponseCompletedIds reply shape, and marks each
     * returned id as voted; failures are printed and ignored.
     */
    private void getVotedBudgetProjects() {
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        if (token == null) {
            return;
        }

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_get_veted_budget_projects);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));

        try {
            String response = Downloader.downloadString(urlString, params);
            ResponseCompletedIds responseCompletedIds = gson.fromJson(response, ResponseCompletedIds.class);
            if (responseCompletedIds != null && !responseCompletedIds.error) {
                dbAdapter.markBudgetProjectsAsVoted(responseCompletedIds.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent processCreateReport(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_CREATE_REPORT);
        Gson gson = new Gson();
        Resources res = getApplicationContext().getResources();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sharedPreferences.getString("access_token", null);
        if (token == null) {
            ret.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return ret;
        }

        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_create_report);

        // The path extra is wrapped in a File and uploaded together with the text fields below.
        String filePath = intent.getStringExtra(PARAM_FILE_PATH);
        File file = new File(filePath);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair(PARAM_TOKEN, token));
        // The module id is sent as text under "module_id", "0" when the extra is missing; name,
        // description and address are sent as given.
        params.add(new NameValuePair(PARAM_MODULE_ID, String.valueOf(intent.getLongExtra(PARAM_MODULE_ID, 0))));
        params.add(new NameValuePair(PARAM_NAME, intent.getStringExtra(PARAM_NAME)));
        params.add(new NameValuePair(PARAM_DESCR, intent.getStringExtra(PARAM_DESCR)));
        params.add(new NameValuePair(PARAM_ADDRESS, intent.getStringExtra(PARAM_ADDRESS)));

        // The upload name is the current time in milliseconds plus ".jpg", so 123456 becomes
        // "123456.jpg"; it does not depend on the local file name.
        String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";

        try {
            // sendFileToServer returns the reply as text, which is parsed like the other replies;
            // no local data changes on success.
            String response = Downloader.sendFileToServer(urlString, fileName, params, file);

            ResponseBase responseBase = gson.fromJson(response, ResponseBase.class);
            if (responseBase != null && !responseBase.error) {
                retCode = RESULT_CODE_OK;
            } else if (responseBase != null && responseBase.msg != null && responseBase.msg.length() > 0) {
                ret.putExtra(RET_ERROR_MSG, responseBase.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processGetSongInfo(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_GET_SONG_INFO);
        Gson gson = new Gson();
        Resources res = getApplicationContext().getResources();

        int stationId = intent.getIntExtra(PARAM_RADIO_STATION_ID, 0);

        // A station id of 0, which is also what a missing extra reads as, skips the request and
        // returns the generic error.
        if (stationId != 0) {
            // The URL comes from its own resource, not url_base, and the station is added with
            // "&", so the resource must already hold a query string; station 5 gives the resource
            // text followed by "&radio=5".
            String urlString = res.getString(R.string.radio_king_song_info_url) + "&radio=" + stationId;

            try {
                String response = Downloader.downloadString(urlString);

                RadioSongInfo songInfo = gson.fromJson(response, RadioSongInfo.class);
                // Success depends only on Gson returning an object, since no error flag is
                // checked; its fields are copied into the result as they are. No token is sent and
                // nothing is stored locally.
                if (songInfo != null) {
                    ret.putExtra(RET_ARTIST, songInfo.artist);
                    ret.putExtra(RET_SONG_TITLE, songInfo.title);
                    ret.putExtra(RET_COVER_IMAGE_URL, songInfo.cover);
                    ret.putExtra(RET_END_AT, songInfo.end_at);
                    retCode = RESULT_CODE_OK;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }

    private Intent processGetRss(Intent intent) {
        String retCode = RESULT_CODE_ERROR;
        Intent ret = new Intent(RESULT_GET_RSS);
        Gson gson = new Gson();
        DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
        Resources res = getApplicationContext().getResources();

        long parentCategoryId = intent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);
        long moduleId = intent.getLongExtra(PARAM_MODULE_ID, 0);
        String urlString = res.getString(R.string.url_base) + getString(R.string.url_suffix_get_rss);
        // Only the category id goes into the query, with no ts and no token, so the request does
        // not depend on any stored time; the module id is used only when storing. Example:
        // category 9 gives "?cat_id=9".
        urlString += "?cat_id=" + parentCategoryId;

        try {
            String response = Downloader.downloadString(urlString);

            ResponseNewsroomContents responseNewsroomContents = gson.fromJson(response, ResponseNewsroomContents.class);
            if (responseNewsroomContents != null && !responseNewsroomContents.error) {
                // News items are stored under both the module and category ids only when the list
                // is non-empty; an empty or missing list still reports OK and leaves stored items
                // as they are.
                if (responseNewsroomContents.rssnews != null && responseNewsroomContents.rssnews.length > 0) {
                    dbAdapter.storeRssNews(responseNewsroomContents.rssnews, moduleId, parentCategoryId);
                }
                retCode = RESULT_CODE_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ret.putExtra(RESULT_CODE, retCode);
        return ret;
    }
}
