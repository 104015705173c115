/*
 * Collects a lead for a company offer: the user's name, surname, email and phone, plus two
 * required consents. The form is pre-filled from user data stored as JSON in preferences. On send,
 * the input is validated and handed to ConnectionService as background work, and the result comes
 * back through a ConnectionBroadcastReceiver. That receiver is registered only between onResume
 * and onPause, so results are handled only while the screen is in the foreground. Success ends
 * with a thank-you dialog, failure shows the server's message or a generic error, and leaving a
 * form that has data asks for confirmation first.
 */
package com.lorrorio.gminy.activities.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityOfferCtaForm extends ActivityBase {

    public static final String EXTRA_OFFER_ID = "offer_id";
    public static final String EXTRA_COMPANY_ID = "company_id";

    /**
     * Must be non-zero. It is sent with the lead and passed to both terms screens.
     */
    private long mOfferId;
    private EditText mETEmail;
    private EditText mETPhoneNo;
    private EditText mETName;
    private EditText mETSurname;
    private CheckBox mCBPersonalDataProcessingAcceptance;
    private CheckBox mCBRulesAcceptance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_company_offer_cta_form);

        initToolbar();

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(getString(R.string.offer_form));

        mOfferId = getIntent().getLongExtra(EXTRA_OFFER_ID, 0);
        long companyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);

        // A value of 0 means the extra was missing. The activity finishes before any field is
        // bound, so the EditText and CheckBox fields stay null on this path.
        if (mOfferId == 0 || companyId == 0) {
            Log.e("gminylog", "ActivityOfferCtaForm param missing");
            finish();
            return;
        }

        TextView tvInfo = (TextView) findViewById(R.id.activity_details_cta_TV_info);

        // If the company name is null or empty, the info text keeps its layout default.
        String companyName = mDb.getCompanyName(companyId);

        if (companyName != null && companyName.length() > 0) {
            // The text is built as cta_info_1, a space, the company name, a space, then
            // cta_info_2.
            tvInfo.setText(
                    getString(R.string.cta_info_1) + " " +
                            companyName + " " +
                            getString(R.string.cta_info_2));
        }

        mETName = (EditText) findViewById(R.id.activity_details_cta_ET_name);
        mETSurname = (EditText) findViewById(R.id.activity_details_cta_ET_surname);
        mETEmail = (EditText) findViewById(R.id.activity_details_cta_ET_email);
        mETPhoneNo = (EditText) findViewById(R.id.activity_details_cta_ET_phone);

        // Stored user data is read from "user_data_full" and parsed with Gson. Each non-empty
        // field fills its EditText, and empty or null fields leave that input untouched.
        String userDataStr = mPrefs.getString("user_data_full", null);

        if (!TextUtils.isEmpty(userDataStr)) {
            ResponseUserData userData = new Gson().fromJson(userDataStr, ResponseUserData.class);

            if(userData != null){

                if(userData.name != null && userData.name.length() > 0){
                    mETName.setText(userData.name);
                }

                if(userData.surname != null && userData.surname.length() > 0){
                    mETSurname.setText(userData.surname);
                }

                if(userData.email != null && userData.email.length() > 0){
                    mETEmail.setText(userData.email);
                }

                if(userData.phone != null && userData.phone.length() > 0){
                    mETPhoneNo.setText(userData.phone);
                }
            }
        }

        mCBPersonalDataProcessingAcceptance = (CheckBox) findViewById(R.id.activity_details_cta_CB_pers_data_process_agreement);
        mCBRulesAcceptance = (CheckBox) findViewById(R.id.activity_details_cta_CB_terms_accept);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here must stay paired with unregistering in onPause, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(mReceiver, mReceiver.getSendLeadIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Leaves at once only when all four inputs are empty; otherwise it asks for confirmation.
     * Pre-filled user data counts as entered data, so a pre-filled form always asks.
     */
    @Override
    public void onBackPressed() {

        String phone = mETPhoneNo.getText().toString();
        String email = mETEmail.getText().toString();
        String name = mETName.getText().toString();
        String surname = mETSurname.getText().toString();

        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(name) && TextUtils.isEmpty(surname)) {
            super.onBackPressed();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.are_you_sure_exit_data_exist)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the parent implementation directly so that this override, and
                            // its dialog, is not run again.
                            ActivityOfferCtaForm.super.onBackPressed();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Opens ActivityOfferTerms for this offer with EXTRA_TYPE 1. onRulesClicked differs only by
     * passing 2.
     */
    public void onTermsClicked(View v) {

        Intent intent = new Intent(this, ActivityOfferTerms.class);
        intent.putExtra(ActivityOfferTerms.EXTRA_OFFER_ID, mOfferId);
        intent.putExtra(ActivityOfferTerms.EXTRA_TYPE, 1);

        startActivity(intent);
    }

    public void onRulesClicked(View v) {

        Intent intent = new Intent(this, ActivityOfferTerms.class);
        intent.putExtra(ActivityOfferTerms.EXTRA_OFFER_ID, mOfferId);
        intent.putExtra(ActivityOfferTerms.EXTRA_TYPE, 2);

        startActivity(intent);
    }

    public void onSendClicked(View v) {
        String name = mETName.getText().toString();
        String surname = mETSurname.getText().toString();
        String email = mETEmail.getText().toString();
        String phone = mETPhoneNo.getText().toString();

        // The name and surname are required, plus at least one of email or phone. For example, a
        // name, a surname and a phone with no email pass this check. The consent checks run only
        // after the fields pass, so a field error is reported first.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(surname) || (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone))) {
            showMessage(R.string.enter_name_surname_email_or_phone);
        } else if(!mCBRulesAcceptance.isChecked() || !mCBPersonalDataProcessingAcceptance.isChecked()) {
            showMessage(R.string.terms_and_data_process_accept_error);
        } else {
            sendLead(name, surname, email, phone);
        }
    }

    /**
     * Shows the progress wheel and enqueues ACTION_SEND_LEAD with the four fields and the offer
     * id. The wheel is hidden again only in leadSent or leadSendingError, which run from the
     * receiver.
     */
    private void sendLead(String name, String surname, String email, String phone){
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_SEND_LEAD);
        intent.putExtra(ConnectionService.PARAM_NAME, name);
        intent.putExtra(ConnectionService.PARAM_SURNAME, surname);
        intent.putExtra(ConnectionService.PARAM_EMAIL, email);
        intent.putExtra(ConnectionService.PARAM_PHONE, phone);
        intent.putExtra(ConnectionService.PARAM_OFFER_ID, mOfferId);
        ConnectionService.enqueueWork(this.getApplicationContext(), intent);
    }

    /**
     * Routes broadcast results to this screen. A successful lead triggers leadSent.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onLeadSent(long offerId) {
            super.onLeadSent(offerId);
            leadSent();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String code, String msg) {

            // Only failures whose action is RESULT_SEND_LEAD reach the lead error handling, so
            // other failed operations leave the wheel and form alone. Every failure is still
            // passed to the parent receiver, and its return value is kept.
            if(action.equals(ConnectionService.RESULT_SEND_LEAD)){
                leadSendingError(msg);
            }

            return super.onOperationFailed(action, actionId, code, msg);
        }
    };


    private void leadSent(){
        hideProgressWheel();
        // The wheel is hidden before the thank-you dialog is shown through the inherited helper.
        messageDialogQuitResultOK(R.string.data_sent_thank_you);
    }

    private void leadSendingError(String msg){
        hideProgressWheel();
        // Shows the message from the failure when there is one, and falls back to
        // error_sending_data when it is null or empty.
        if(msg!=null && msg.length() > 0){
            showMessage(msg);
        } else {
            showMessage(R.string.error_sending_data);
        }
    }

    /**
     * Inflates dialog_terms, sets the title, and renders the server-provided HTML with clickable
     * links. The cancelable dialog is dismissed by its OK button.
     */
    private void showTermsDialog(String title, String cntFromServ) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_terms, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_terms_TV_title);
        tvTitle.setText(title);

        TextView tvMsg = (TextView) view.findViewById(R.id.dialog_terms_TV_text);
        tvMsg.setText(Html.fromHtml(cntFromServ, null, new HtmlTagsHandler()));
        tvMsg.setMovementMethod(SafeLinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();
    }

}
