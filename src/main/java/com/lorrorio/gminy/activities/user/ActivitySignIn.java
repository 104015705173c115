/*
 * Sends the email and password to ConnectionService as ACTION_SIGN_IN, or the email alone as
 * ACTION_RESET_PASSWORD, and reacts to the results broadcast to mReceiver. On sign-in it first
 * queues the registration of a push id that has not yet been sent, then finishes with RESULT_OK. A
 * failure of either request shows the service's message.
 */
package com.lorrorio.gminy.activities.user;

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

/**
 * Signs the user in with email and password; the screen closes with RESULT_OK once ConnectionService
 * has stored the token. Also asks the backend to reset the password of the entered email.
 */
public class ActivitySignIn extends ActivityBase {

    private EditText mETEmail;
    private EditText mETPassword;

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onSignedIn() {
            super.onSignedIn();
            hideProgressWheel();
            // Runs before finish. The push registration is queued with enqueueWork rather than
            // send, and its result is not awaited here.
            registerPendingPushId();
            ActivitySignIn.this.setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onPasswordReset() {
            super.onPasswordReset();
            hideProgressWheel();
            showMessage(R.string.password_reset_sent);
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
        setContentView(R.layout.activity_sign_in);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.sign_in);
        mETEmail = (EditText) findViewById(R.id.activity_sign_in_ET_email);
        mETPassword = (EditText) findViewById(R.id.activity_sign_in_ET_password);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only this screen's two results reach the receiver, so every failure it gets is ours.
        registerReceiver(mReceiver, mReceiver.getSignInIntentFilter());
        // Adds the reset-password filter to the same receiver. The single unregisterReceiver call
        // in onPause removes both registrations.
        registerReceiver(mReceiver, mReceiver.getResetPasswordIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    public void onSignInClicked(View v) {
        String email = mETEmail.getText().toString().trim();
        // Unlike the email, the password is not trimmed, so leading or trailing spaces count as
        // part of it.
        String password = mETPassword.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showMessage(R.string.enter_email_and_password);
            return;
        }
        Intent intent = serviceIntent(ConnectionService.ACTION_SIGN_IN, email);
        intent.putExtra(ConnectionService.PARAM_PASSWORD, password);
        send(intent);
    }

    /** A push id that arrived while signed out could not be registered; it is sent now. */
    private void registerPendingPushId() {
        String pushId = mPrefs.getString("fcm_reg_id", null);
        // Sent only when an id is stored and "fcm_reg_id_sent" is not true. A missing flag counts
        // as false.
        if (pushId != null && !mPrefs.getBoolean("fcm_reg_id_sent", false)) {
            // This request needs no email, so the email extra is null.
            Intent intent = serviceIntent(ConnectionService.ACTION_REGISTER_PUSH, null);
            intent.putExtra(ConnectionService.PARAM_PUSH_ID, pushId);
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }
    }

    public void onResetPasswordClicked(View v) {
        String email = mETEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showMessage(R.string.enter_email);
            return;
        }
        send(serviceIntent(ConnectionService.ACTION_RESET_PASSWORD, email));
    }

    public void onRegisterClicked(View v) {
        // Started without a request code, so the registration screen's own result does not come
        // back here.
        startActivity(new Intent(this, ActivityRegister.class));
    }

    /**
     * Every request from this screen carries the email extra, which is null when it does not
     * apply.
     */
    private Intent serviceIntent(String action, String email) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(action);
        intent.putExtra(ConnectionService.PARAM_EMAIL, email);
        return intent;
    }
}
