/*
 * Shows the profile cached as JSON under "user_data_full" and asks ConnectionService for a fresh
 * copy as soon as the screen is created. Updates and deletion go to ConnectionService through
 * send, and their results come back to mReceiver, which is registered only while the screen is
 * resumed. The form fields are shared with the registration screen, whose FORM_FIELDS and
 * formIntent fill and read them. Signing out removes the token, the user id and the cached profile
 * from the preferences, then hands the old token to FirebaseDeleteTokenService before the screen
 * closes.
 */
package com.lorrorio.gminy.activities.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.FirebaseDeleteTokenService;

/**
 * The signed-in user's profile ("user_data_full", refreshed from the backend on open): update it,
 * pesel included, delete the account, or sign out.
 */
public class ActivityProfile extends ActivityBase {

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onProfileDownloaded() {
            super.onProfileDownloaded();
            // Redraws the form from "user_data_full", which is the only source showUserData reads.
            // Unlike the other handlers, this one does not hide the progress wheel.
            showUserData();
        }

        @Override
        protected void onProfileUpdated() {
            super.onProfileUpdated();
            hideProgressWheel();
            showUserData();
            showMessage(R.string.profile_updated);
        }

        @Override
        protected void onProfileDeleted() {
            super.onProfileDeleted();
            hideProgressWheel();
            messageDialogQuitResultOK(R.string.profile_deleted);
        }

        @Override
        protected boolean onOperationFailed(String action, long id, String code, String msg) {
            hideProgressWheel();
            showSendingError(msg);
            return super.onOperationFailed(action, id, code, msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.profile);
        showUserData();
        // The download is queued directly with enqueueWork rather than through send. Until its
        // result arrives, the cached data shown just above fills the form.
        ConnectionService.enqueueWork(getApplicationContext(), serviceIntent(ConnectionService.ACTION_GET_PROFILE));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed. A download that finishes while the screen is paused does
        // not redraw the form, because onResume does not call showUserData.
        registerReceiver(mReceiver, mReceiver.getProfileIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void showUserData() {
        // Gson returns null for a null string, so a missing preference leaves the form untouched.
        ResponseUserData user = new Gson().fromJson(mPrefs.getString("user_data_full", null), ResponseUserData.class);
        if (user == null) {
            return;
        }
        // Each entry goes into the FORM_FIELDS view at the same index, e.g. values[3], the
        // surname, goes into form_user_ET_surname. The null at index 1 is the password slot, so
        // that field is cleared.
        String[] values = {user.email, null, user.name, user.surname, user.nick, user.birth, user.city,
                user.district, user.phone, user.sex};
        for (int i = 0; i < values.length; i++) {
            ((EditText) findViewById(ActivityRegister.FORM_FIELDS[i])).setText(values[i]);
        }
        ((CheckBox) findViewById(R.id.form_user_CB_allow_communication)).setChecked(user.allowCommunication);
        ((EditText) findViewById(R.id.activity_profile_ET_pesel)).setText(user.pesel);
    }

    private Intent serviceIntent(String action) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(action);
        return intent;
    }

    public void onSaveClicked(View v) {
        // Only the email is required here, and the password field may stay empty.
        if (TextUtils.isEmpty(ActivityRegister.fieldText(this, R.id.form_user_ET_email))) {
            showMessage(R.string.enter_email);
            return;
        }
        // Reuses the registration form's intent, so every FORM_FIELDS value, the password
        // included, and the allow-communication box are sent. The pesel is added on top.
        Intent intent = ActivityRegister.formIntent(this, ConnectionService.ACTION_UPDATE_PROFILE);
        intent.putExtra(ConnectionService.PARAM_PESEL, ActivityRegister.fieldText(this, R.id.activity_profile_ET_pesel));
        send(intent);
    }

    public void onDeleteClicked(View v) {
        // Deletion runs only after the user confirms. The cancel button just closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.profile_delete_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(serviceIntent(ConnectionService.ACTION_DELETE_PROFILE));
                    }
                }).show();
    }

    /**
     * Forgets the account locally and has FirebaseDeleteTokenService drop the push registration
     * that the old token holds.
     */
    public void onSignOutClicked(View v) {
        // The token is read into the intent before the preferences are cleared, because removing
        // "access_token" first would leave nothing to pass on.
        Intent intent = new Intent(this, FirebaseDeleteTokenService.class);
        intent.putExtra(FirebaseDeleteTokenService.PARAM_ACCESS_TOKEN, mPrefs.getString("access_token", null));
        mPrefs.edit().remove("access_token").remove("user_id").remove("user_data_full").apply();
        FirebaseDeleteTokenService.enqueueWork(getApplicationContext(), intent);
        finish();
    }
}
