/*
 * Common base for every screen: it opens the shared database and the default preferences in
 * onCreate, so subclasses may use mDb and mPrefs only after calling super.onCreate. It also offers
 * toast and dialog messages, a single tracked progress dialog, an optional in-layout progress bar,
 * and network and sign-in checks. send() pairs the blocking progress wheel with a
 * ConnectionService request. The screen that receives the reply must call hideProgressWheel,
 * because nothing here removes the wheel on its own.
 */
package com.lorrorio.gminy.activities.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * Base of every screen: the database, the default preferences, the toolbar, messages, progress
 * indicators and the online and signed-in checks.
 */
public class ActivityBase extends AppCompatActivity {

    /**
     * Shared database helper, obtained with the application context; it is null until onCreate has
     * run.
     */
    protected DBAdapter mDb;
    /**
     * Holds the sign-in state: "access_token" for isSignedIn and "user_id" for comment ownership.
     */
    protected SharedPreferences mPrefs;
    /**
     * At most one progress dialog is tracked; a new one replaces the old.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDb = DBAdapter.getInstance(getApplicationContext());
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /** The layout includes @layout/toolbar; its title is shown in toolbar_TV_title. */
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden; screens write their title into toolbar_TV_title. Call
        // this after setContentView, since the toolbar is looked up in the layout.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void setTranslucentStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** The server's message, or the generic sending error when it sent none. */
    public void showSendingError(String message) {
        // Covers both null and "", so a failure without a server message still shows something.
        if (TextUtils.isEmpty(message)) {
            showMessage(R.string.error_sending_data);
        } else {
            showMessage(message);
        }
    }

    public void messageDialog(int resId) {
        // A null listener means OK just dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(resId).setPositiveButton(R.string.ok, null).show();
    }

    /** Shows the message; OK closes the screen with RESULT_OK. */
    public void messageDialogQuitResultOK(int resId) {
        // Not cancelable, so Back cannot close the dialog; only OK does, and it always sets
        // RESULT_OK before finishing.
        new AlertDialog.Builder(this).setMessage(resId).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // Any earlier dialog is dismissed first, so it is never left showing without a reference.
        hideProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /** A blocking wheel while data is sent. */
    public void showProgressWheel() {
        // Not cancelable, so the user cannot dismiss the wheel; only hideProgressWheel removes it.
        showProgressDialog(null, false);
    }

    public void hideProgressWheel() {
        hideProgressDialog();
    }

    /** Hands the intent to ConnectionService behind the progress wheel. */
    protected void send(Intent intent) {
        // The wheel stays up until the screen's receiver handles the reply and calls
        // hideProgressWheel, as ActivityCondolencesList does after a success or a failure.
        showProgressWheel();
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /** Shown in layouts that hold a ProgressBar with id progressBar (the lists, the comments). */
    public void showProgressBar() {
        setProgressBarShown(View.VISIBLE);
    }

    public void hideProgressBar() {
        setProgressBarShown(View.GONE);
    }

    private void setProgressBarShown(int visibility) {
        // Layouts without a view of this id are skipped quietly instead of failing.
        View progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isSignedIn() {
        // Only whether a token is stored counts; the token is not checked against the server.
        return mPrefs.getString("access_token", null) != null;
    }

    /** Tells that signing in is needed and offers the sign-in screen. */
    public void showSignInMessage() {
        new AlertDialog.Builder(this).setMessage(R.string.bs_sign_in_required)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opened as a plain start, so this screen learns of a sign-in only by
                        // checking isSignedIn again later.
                        startActivity(new Intent(ActivityBase.this, ActivitySignIn.class));
                    }
                }).show();
    }
}
