/*
 * Collects a report's name, description and address, lets the user pick an image through
 * ACTION_GET_CONTENT, and sends all of it to ConnectionService as ACTION_CREATE_REPORT. The picked
 * image is first copied into the cache directory, and only that copy's path travels in the intent.
 * A photo must be picked before sending, because onSendClicked refuses to send while mPhotoPath is
 * null. The outcome comes back as a broadcast to mReceiver, which is registered only between
 * onResume and onPause. Success closes the screen with RESULT_OK, and failure shows the service's
 * message.
 */
package com.lorrorio.gminy.activities.reports;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Form for a new report in the module "module_id": name, description, address and a photo chosen
 * from the device. The photo is copied to a private file, whose path ConnectionService uploads.
 */
public class ActivityCreateReport extends ActivityBase {

    /**
     * Extra the caller sets to the target module's id. onSendClicked reads it as a long, so a
     * missing extra yields 0.
     */
    public static final String EXTRA_MODULE_ID = "module_id";
    /**
     * Request code that lets onActivityResult tell the picker's result apart from any other
     * result.
     */
    private static final int REQUEST_PHOTO = 1;

    private EditText mETName;
    private EditText mETDescr;
    private EditText mETAddress;
    /**
     * Path of the cached copy of the picked photo. It stays null until a copy succeeds, and while
     * it is null sending is blocked.
     */
    private String mPhotoPath;

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onReportCreated(long id) {
            super.onReportCreated(id);
            hideProgressWheel();
            messageDialogQuitResultOK(R.string.report_sent);
        }

        @Override
        protected boolean onOperationFailed(String action, long id, String code, String msg) {
            // The progress wheel is hidden before the error is shown, and the base handler's
            // return value is passed on unchanged.
            hideProgressWheel();
            showSendingError(msg);
            return super.onOperationFailed(action, id, code, msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_report);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.new_report);
        mETName = (EditText) findViewById(R.id.activity_create_report_ET_name);
        mETDescr = (EditText) findViewById(R.id.activity_create_report_ET_descr);
        mETAddress = (EditText) findViewById(R.id.activity_create_report_ET_address);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the screen is in front, so a result that arrives while it is
        // paused is not shown here.
        registerReceiver(mReceiver, mReceiver.getCreateReportIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        unregisterReceiver(mReceiver);
    }

    public void onPhotoClicked(View v) {
        // Any app that can return image content may answer. If none exists, a message is shown
        // instead of the activity failing to start.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.no_app_to_handle_intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results of other requests, a cancelled picker and a result without a content
        // URI.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The copy always goes to the same cache file, so a new pick overwrites the previous one.
        File file = new File(getCacheDir(), "report_photo.jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks. read returns -1 at the end of the stream, which ends the
            // loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Set only after the whole copy has finished without an exception.
            mPhotoPath = file.getPath();
            ((TextView) findViewById(R.id.activity_create_report_TV_photo)).setText(R.string.photo_chosen);
        } catch (IOException e) {
            showMessage(R.string.error_loading_data);
        }
    }

    public void onSendClicked(View v) {
        String name = mETName.getText().toString().trim();
        String descr = mETDescr.getText().toString().trim();
        String address = mETAddress.getText().toString().trim();
        // The checks run in order and only the first that fails shows its message: sign-in first,
        // then the three trimmed fields, then the photo.
        if (!isSignedIn()) {
            showSignInMessage();
        } else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(descr) || TextUtils.isEmpty(address)) {
            showMessage(R.string.report_fill_all_fields);
        } else if (mPhotoPath == null) {
            showMessage(R.string.report_photo_missing);
        } else {
            // The service gets the module id, the trimmed texts and the path of the cached copy,
            // not the content URI.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction(ConnectionService.ACTION_CREATE_REPORT);
            intent.putExtra(ConnectionService.PARAM_MODULE_ID, getIntent().getLongExtra(EXTRA_MODULE_ID, 0));
            intent.putExtra(ConnectionService.PARAM_NAME, name);
            intent.putExtra(ConnectionService.PARAM_DESCR, descr);
            intent.putExtra(ConnectionService.PARAM_ADDRESS, address);
            intent.putExtra(ConnectionService.PARAM_FILE_PATH, mPhotoPath);
            send(intent);
        }
    }
}
