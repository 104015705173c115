/*
 * Handles Firebase Cloud Messaging token refreshes and data messages. A new token is saved to
 * preferences with its sent flag set to false and handed to ConnectionService for registration.
 * Data messages are routed by their "type" field. Report answers and new-element notices each
 * re-download module or category contents into DBAdapter, then build an Intent for the matching
 * screen and post a notification. That notification goes on the channel whose id equals the push
 * type. On Android O and later, onCreate creates those channels so they exist before any
 * notification uses them.
 */
package com.lorrorio.gminy.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.responses.ResponseModuleOrCategoryContents;
import com.lorrorio.gminy.io.Downloader;
import com.lorrorio.gminy.utils.DetailsIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "gminylogPUSH";
    /**
     * Every notification uses this id, so a new push replaces the one currently shown.
     */
    private static final int NOTIF_ID = 1;

    /**
     * The push type strings double as notification channel ids.
     */
    private static final String PUSH_TYPE_REPORT_ANSWER = "REPORT_ANSWER";
    private static final String PUSH_TYPE_NEW_ELEMENT = "NEW_ELEMENT";

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later, a notification posted to a channel that does not exist is not
        // shown, so the channels are created when the service starts.
        createNotificationChannels();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A false sent flag marks the token as not yet confirmed by the server;
        // FirebaseDeleteTokenService removes both of these keys.
        sp.edit().putBoolean("fcm_reg_id_sent", false).putString("fcm_reg_id", token).apply();

        Intent intent = new Intent(getApplicationContext(), ConnectionService.class);
        intent.putExtra(ConnectionService.ACTION_ID, 0L);
        intent.setAction(ConnectionService.ACTION_REGISTER_PUSH);
        intent.putExtra(ConnectionService.PARAM_PUSH_ID, token);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        Log.d("firebase", data.toString());

        // Messages without a "type" key, or with a type other than the two constants, are dropped
        // without a notification.
        if (data != null && data.size() > 0 && data.containsKey("type")) {
            String type = data.get("type");
            switch (type) {
                case PUSH_TYPE_REPORT_ANSWER:
                    processReportResponsePush(data);
                    break;
                case PUSH_TYPE_NEW_ELEMENT:
                    processNewElementPush(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Missing or non-numeric reportId, moduleId or unitId makes Long.valueOf throw, and the outer
     * catch then only logs, so no notification appears.
     */
    private void processReportResponsePush(@NonNull Map<String, String> data) {
        try {
            long reportId = Long.valueOf(data.get("reportId"));
            long moduleId = Long.valueOf(data.get("moduleId"));
            @SuppressWarnings("unused") long unitId = Long.valueOf(data.get("unitId"));
            String answer = data.get("answer");

            Gson gson = new Gson();
            DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
            // For moduleId 7 this gives base + suffix + "?module_id=7&ts=0".
            String url = getString(R.string.url_base)
                    + getString(R.string.url_suffix_get_module_or_category_contents)
                    + "?" + "module_id" + "=" + moduleId
                    + "&" + "ts" + "=0";

            // A network or JSON failure here is only logged, so the notification is still posted
            // using whatever the database already holds.
            try {
                String response = Downloader.downloadString(url);
                ResponseModuleOrCategoryContents responseObject = gson.fromJson(response, ResponseModuleOrCategoryContents.class);
                if (responseObject != null && !responseObject.error) {
                    // The server's ts is recorded as this module's last contents download time,
                    // even when the response contains no reports.
                    dbAdapter.storeModuleLastContentsDownloadTime(moduleId, responseObject.ts);
                    if (responseObject.reports != null && responseObject.reports.length > 0) {
                        dbAdapter.storeReports(responseObject.reports, moduleId, 13L);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent;
            // The lookup runs after the refresh, so a report that arrived in this download already
            // opens its details screen.
            if (dbAdapter.getReportWithId(reportId) != null) {
                intent = new Intent(this, ActivityReportDetails.class);
                intent.putExtra(ActivityReportDetails.EXTRA_REPORT_ID, reportId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(this, ActivityMainMenuModulesGrid.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // The answer goes through Html.fromHtml, so its markup is converted to styled text
            // before being placed into the message format string.
            sendNotification(intent, getString(R.string.app_name),
                    getString(R.string.notification_report_response_message, Html.fromHtml(answer)), PUSH_TYPE_REPORT_ANSWER);
        } catch (Exception e) {
            Log.e(TAG, e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void processNewElementPush(@NonNull Map<String, String> data) {
        try {
            String text = data.get("text");
            String subject = data.get("subject");

            // catId and moduleId are optional in the payload; an absent key leaves the value at 0.
            long catId = 0;
            long moduleId = 0;

            if (data.containsKey("catId")) {
                catId = Long.valueOf(data.get("catId"));
            }
            if (data.containsKey("moduleId")) {
                moduleId = Long.valueOf(data.get("moduleId"));
            }

            Gson gson = new Gson();
            DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());

            String url;

            // catId wins when positive: catId 5 with moduleId 3 requests "?cat_id=5&ts=0", while
            // neither key gives "?module_id=0&ts=0".
            if (catId > 0) {
                url = getString(R.string.url_base)
                        + getString(R.string.url_suffix_get_module_or_category_contents)
                        + "?" + "cat_id" + "=" + catId
                        + "&" + "ts" + "=0";
            } else {
                url = getString(R.string.url_base)
                        + getString(R.string.url_suffix_get_module_or_category_contents)
                        + "?" + "module_id" + "=" + moduleId
                        + "&" + "ts" + "=0";
            }

            try {
                String response = Downloader.downloadString(url);
                ResponseModuleOrCategoryContents responseObject = gson.fromJson(response, ResponseModuleOrCategoryContents.class);
                if (responseObject != null && !responseObject.error) {
                    // Both ids are passed on, and a download or parse failure is only logged
                    // before the notification is still sent.
                    responseObject.storeResponse(dbAdapter, catId, moduleId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = null;
            // A details intent is built only when both keys are present, and a non-numeric
            // elementId throws into the outer catch.
            if (data.containsKey("elementType")
                    && data.containsKey("elementId")) {
                String elementType = data.get("elementType");
                long elementId = Long.valueOf(data.get("elementId"));
                intent = DetailsIntent.create(this, elementType, elementId);
            }
            // DetailsIntent.create may return null, so an empty Intent is used to keep
            // sendNotification's argument non-null.
            if (intent == null) {
                intent = new Intent();
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Subject and text come straight from the payload and are null when those keys are
            // absent.
            sendNotification(intent, subject, text, PUSH_TYPE_NEW_ELEMENT);
        } catch (Exception e) {
            Log.e(TAG, e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * type is used as the channel id, so it must match an id created in getChannelsList.
     */
    private void sendNotification(Intent intent, String title, String body, String type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Every push uses request code 0: the newest push's extras replace an untapped one's.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id given to the builder is ignored below Android O.
            Notification notification = new NotificationCompat.Builder(this, type)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .build();

            notificationManager.notify(NOTIF_ID , notification);
        }
    }

    private void createNotificationChannels() {
        // Notification channels exist only from Android O (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                List<NotificationChannel> channelsList = getChannelsList();
                for (NotificationChannel channel : channelsList) {
                    // createNotificationChannel does not change the vibration or light settings of
                    // a channel that already exists, so these settings take effect only on first
                    // creation.
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * Called only inside the API level check in createNotificationChannels.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private List<NotificationChannel> getChannelsList() {
        List<NotificationChannel> channels = new ArrayList<>();
        // Both channels use high importance, and their ids are the push type constants that
        // sendNotification passes as the channel id.
        channels.add(new NotificationChannel(PUSH_TYPE_REPORT_ANSWER, getString(R.string.notification_channel_report_response), NotificationManager.IMPORTANCE_HIGH));
        channels.add(new NotificationChannel(PUSH_TYPE_NEW_ELEMENT, getString(R.string.notification_channel_new_element), NotificationManager.IMPORTANCE_HIGH));
        return channels;
    }
}
