/*
 * Background job that unregisters this device from push messages. It deletes the Firebase instance
 * ID, removes the stored registration id and its sent flag from default shared preferences, and
 * then calls the server's register endpoint with the caller's access token and an empty fcm_id.
 * Work is queued through enqueueWork under one fixed job ID. If deleteInstanceId throws
 * IOException, the preferences are left as they are and the server call is skipped.
 */
package com.lorrorio.gminy.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.io.Downloader;
import com.lorrorio.gminy.utils.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Background service used for deleting Firebase iid & removing client info
 */
public class FirebaseDeleteTokenService extends JobIntentService {

    private static final String SERVICE_NAME = "FirebaseDeleteTokenService";
    public static final String TAG = "gminylog";
    public static final String PARAM_ACCESS_TOKEN = "token";
    /**
     * JobIntentService needs the same job ID on every enqueue for this service class.
     */
    static final int JOB_ID = 100012;

    @SuppressWarnings("SameParameterValue")
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, FirebaseDeleteTokenService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        try {
            // This is a blocking network call, which is allowed here because onHandleWork runs on
            // a worker thread.
            FirebaseInstanceId.getInstance().deleteInstanceId();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // These are the keys MyFirebaseMessagingService.onNewToken writes, so clearing them
            // forgets both the token and whether it was sent.
            sp.edit().remove("fcm_reg_id").remove("fcm_reg_id_sent").apply();
            clearTokenInAPI(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void clearTokenInAPI(Intent intent) {
        try {
            String token = intent.getStringExtra(PARAM_ACCESS_TOKEN);
            String url = getString(R.string.url_base) + getString(R.string.url_suffix_fcm_register);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair(PARAM_ACCESS_TOKEN, token));
            // An empty fcm_id goes to the same register endpoint in place of a real token.
            params.add(new NameValuePair("fcm_id", ""));
            params.add(new NameValuePair("system", "android"));
            Downloader.downloadString(url, params);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
