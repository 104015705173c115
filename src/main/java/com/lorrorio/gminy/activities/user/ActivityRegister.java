/*
 * Validates the shared user form, sends it to ConnectionService as ACTION_REGISTER and turns the
 * stored outcome into a success dialog or an error message. Both the receiver callbacks and
 * onResume call showRegistrationStatus, which reads "registration_status" once and removes it, so
 * each stored outcome is shown a single time. The parallel FORM_FIELDS and FORM_PARAMS arrays,
 * with fieldText and formIntent, are package-level helpers that ActivityProfile also uses for its
 * edit form.
 */
package com.lorrorio.gminy.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * Registration form. ConnectionService stores the outcome as a RegistrationStatus in
 * "registration_status"; the screen shows it when the result arrives or, if it arrived while the
 * screen was away, on the next resume.
 */
public class ActivityRegister extends ActivityBase {

    /** The outcome of the last registration, kept as JSON in the preferences. */
    public static class RegistrationStatus {
        /**
         * True for a completed registration. When false, message holds the text shown as the
         * sending error.
         */
        public boolean success;
        public String message;

        public RegistrationStatus(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /** The text fields of @layout/form_user and the ConnectionService params they fill. */
    static final int[] FORM_FIELDS = {R.id.form_user_ET_email, R.id.form_user_ET_password,
            R.id.form_user_ET_name, R.id.form_user_ET_surname, R.id.form_user_ET_nick,
            R.id.form_user_ET_birth, R.id.form_user_ET_city, R.id.form_user_ET_district,
            R.id.form_user_ET_phone, R.id.form_user_ET_sex};
    /**
     * Parallel to FORM_FIELDS: both arrays hold ten entries, and entry i here names the extra for
     * field i there, e.g. index 2 sends form_user_ET_name as PARAM_NAME. Reordering one array
     * without the other mixes up the fields, both here and in ActivityProfile.showUserData.
     */
    static final String[] FORM_PARAMS = {ConnectionService.PARAM_EMAIL, ConnectionService.PARAM_PASSWORD,
            ConnectionService.PARAM_NAME, ConnectionService.PARAM_SURNAME, ConnectionService.PARAM_NICK,
            ConnectionService.PARAM_BIRTH, ConnectionService.PARAM_CITY, ConnectionService.PARAM_DISTRICT,
            ConnectionService.PARAM_PHONE, ConnectionService.PARAM_SEX};

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onRegistered() {
            super.onRegistered();
            showRegistrationStatus();
        }

        @Override
        protected boolean onOperationFailed(String action, long id, String code, String msg) {
            // A failure shows only what is stored. With no status in the preferences nothing
            // happens, and hideProgressWheel is not called.
            showRegistrationStatus();
            return super.onOperationFailed(action, id, code, msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.register);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(mReceiver, mReceiver.getRegisterIntentFilter());
        // Picks up an outcome that was stored while the receiver was unregistered.
        showRegistrationStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    public void onRegisterClicked(View v) {
        // Both the email and the password are required, checked after trimming.
        if (TextUtils.isEmpty(fieldText(this, R.id.form_user_ET_email)) || TextUtils.isEmpty(fieldText(this, R.id.form_user_ET_password))) {
            showMessage(R.string.enter_email_and_password);
            return;
        }
        send(formIntent(this, ConnectionService.ACTION_REGISTER));
    }

    /** Shows the stored status once, then forgets it. */
    private void showRegistrationStatus() {
        String json = mPrefs.getString("registration_status", null);
        if (json == null) {
            return;
        }
        // Removed before it is shown, so a later resume or broadcast cannot show the same outcome
        // again.
        mPrefs.edit().remove("registration_status").apply();
        hideProgressWheel();
        RegistrationStatus status = new Gson().fromJson(json, RegistrationStatus.class);
        if (status.success) {
            messageDialogQuitResultOK(R.string.registration_success);
        } else {
            showSendingError(status.message);
        }
    }

    /**
     * Returns the trimmed text of the EditText with this id. Password fields also pass through
     * here, so their leading and trailing spaces are dropped.
     */
    static String fieldText(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString().trim();
    }

    /** A ConnectionService intent carrying every field of @layout/form_user. */
    static Intent formIntent(Activity activity, String action) {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), ConnectionService.class);
        intent.setAction(action);
        for (int i = 0; i < FORM_FIELDS.length; i++) {
            // Copies each field into the extra at the same index.
            intent.putExtra(FORM_PARAMS[i], fieldText(activity, FORM_FIELDS[i]));
        }
        // The checkbox is sent as a boolean extra.
        intent.putExtra(ConnectionService.PARAM_ALLOW_COMMUNICATIONS,
                ((CheckBox) activity.findViewById(R.id.form_user_CB_allow_communication)).isChecked());
        return intent;
    }
}
