/*
 * Shows one offer read from mDb using the id passed in the launching intent, and closes at once if
 * that id is missing or no offer is stored for it. Once the offer is loaded, onCreate fills the
 * views and queues a view report for ConnectionService. mReceiver gets the result of that report
 * only while the activity sits between onResume and onPause. mOfferId and mCompanyId are set in
 * onCreate and read later by onInterestedClicked, which opens the call-to-action form. Tapping the
 * photo opens it full screen in a zoomable PhotoView dialog.
 */
package com.lorrorio.gminy.activities.details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityOfferDetails extends ActivityBase {

    /**
     * Key of the long extra that holds the offer id; if it is absent or 0, the activity finishes
     * without showing anything.
     */
    public static final String EXTRA_OFFER_ID = "offer_id";

    private ImageLoader mImageLoader;
    /**
     * Set once in onCreate; sendViewOffer and onInterestedClicked both read it, so those calls
     * only make sense after onCreate got past the id check.
     */
    private long mOfferId;
    /**
     * Copied from the loaded offer so that onInterestedClicked can pass the company to the form
     * without reading the database again.
     */
    private long mCompanyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_company_offer);

        initToolbar();
        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(getApplicationContext());

        // The default of 0 marks a missing extra, so an offer whose real id is 0 can never be
        // shown.
        mOfferId = getIntent().getLongExtra(EXTRA_OFFER_ID, 0);

        if (mOfferId == 0) {
            Log.e("gminylog", "ActivityOfferDetails param missing");
            // finish() does not stop this method, so the return after it is needed, or the code
            // would go on to load an offer with no id.
            finish();
            return;
        }

        final Offer offer = mDb.getOffer(mOfferId);

        if (offer == null) {
            Toast.makeText(this, R.string.data_missing, Toast.LENGTH_SHORT).show();
            // As above, the return keeps the code below from dereferencing the null offer.
            finish();
            return;
        }

        mCompanyId = offer.companyId;

        // Runs after the offer was found, so views are reported only for offers that exist, and it
        // runs again each time onCreate runs.
        sendViewOffer();

        // The logo goes through Universal Image Loader and only when its URL is non-empty;
        // otherwise the view keeps what the layout gives it.
        if (offer.companyLogo != null && offer.companyLogo.length() > 0) {
            ImageView imageView = (ImageView) findViewById(R.id.activity_details_offer_CIV_company_logo);
            mImageLoader.displayImage(offer.companyLogo, imageView);
        }

        final ImageView imageView = (ImageView) findViewById(R.id.activity_details_offer_IMG);
        // The tap listener is attached only when there is a photo, so tapping an empty image does
        // nothing.
        if (offer.photo != null && offer.photo.length() > 0) {
            Picasso.with(this)
                    .load(offer.photo)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds a full-screen themed dialog around a PhotoView, which supports pinch
                    // zoom, and loads the same photo URL into it again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOfferDetails.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                    PhotoView img = (PhotoView) dialogLayout.findViewById(R.id.photoView);
                    Picasso
                            .with(ActivityOfferDetails.this)
                            .load(offer.photo)
                            .into(img);
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display d = wm.getDefaultDisplay();
                    Point point = new Point();
                    d.getRealSize(point);
                    // Fullscreen dialog sized in portrait orientation
                    int measuredWidth;
                    int measuredHeight;
                    // Example: a real size of 1080x1920 gives width 1080 and height 1920; a
                    // landscape size of 1920x1080 is swapped to the same 1080x1920.
                    if(point.y>point.x){
                        measuredWidth = point.x;
                        measuredHeight = point.y;
                    }else{
                        measuredWidth = point.y;
                        measuredHeight = point.x;
                    }
                    dialogLayout.setMinimumHeight(measuredHeight);
                    builder.setView(dialogLayout);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The size is set after show(), once the dialog's window is laid out, so these
                    // dimensions are the ones that take effect.
                    alertDialog.getWindow().setLayout(measuredWidth, measuredHeight);
                }

            });
        }

        TextView tv = (TextView) findViewById(R.id.activity_details_offer_TV_title);
        // An empty title or abstract is removed with GONE, so it leaves no gap in the layout.
        if (offer.title != null && offer.title.length() > 0)
            tv.setText(offer.title);
        else
            tv.setVisibility(View.GONE);

        tv = (TextView) findViewById(R.id.activity_details_offer_TV_abstr);
        if (offer.abstr != null && offer.abstr.length() > 0)
            tv.setText(offer.abstr);
        else
            tv.setVisibility(View.GONE);

        tv = (TextView) findViewById(R.id.activity_details_offer_TV_descr);
        if (offer.descr != null && offer.descr.length() > 0) {
            // The description is parsed as HTML with the app's tag handler, and the movement
            // method makes its links respond to taps.
            tv.setText(Html.fromHtml(offer.descr, null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());
        } else
            tv.setVisibility(View.GONE);

        tv = (TextView) findViewById(R.id.activity_details_offer_TV_www);
        // The web row is filled only when the layout provides this view.
        if (tv != null) {
            // A URL of "0", even with spaces around it such as " 0 ", counts as no URL and hides
            // the row.
            if (!TextUtils.isEmpty(offer.url) && !offer.url.trim().equals("0")){
                tv.setText(offer.url);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(offer.url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            showMessage(R.string.no_app_to_handle_intent);
                        }
                    }
                });
            } else {
                tv.setVisibility(View.GONE);
            }
        }

        Button button = (Button) findViewById(R.id.activity_details_offer_BT_interested);
        // A non-empty cta replaces the button label; otherwise the label from the layout stays.
        if (offer.cta != null && !offer.cta.isEmpty()){
            button.setText(offer.cta);
        }

        // When leadGenerate is false the button is hidden, so the form cannot be reached from this
        // screen.
        if(!offer.leadGenerate){
            findViewById(R.id.activity_details_offer_BT_interested).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each registration here is matched by the unregister in onPause; unregisterReceiver
        // throws if the receiver is not registered.
        registerReceiver(mReceiver, mReceiver.getSendViewOfferIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mReceiver);
    }

    /**
     * Takes a View parameter, the signature Android requires for a click handler declared in XML,
     * and passes both ids to the form.
     */
    public void onInterestedClicked(View view) {
        Intent intent = new Intent(this, ActivityOfferCtaForm.class);
        intent.putExtra(ActivityOfferCtaForm.EXTRA_OFFER_ID, mOfferId);
        intent.putExtra(ActivityOfferCtaForm.EXTRA_COMPANY_ID, mCompanyId);
        startActivity(intent);
    }

    private void sendViewOffer() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        // ConnectionService receives this action. The failure check in mReceiver compares against
        // the separate RESULT_SEND_VIEW_OFFER action.
        intent.setAction(ConnectionService.ACTION_SEND_VIEW_OFFER);
        intent.putExtra(ConnectionService.PARAM_OFFER_ID, mOfferId);

        // Hands the intent to ConnectionService's work queue rather than starting the service
        // directly.
        ConnectionService.enqueueWork(getApplicationContext(), intent);

    }


    /**
     * Sends successful view reports to viewOfferSent and passes on failures only when their action
     * is RESULT_SEND_VIEW_OFFER.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onViewOfferSent(long offerId) {
            super.onViewOfferSent(offerId);
            viewOfferSent();
        }

        @Override
        protected boolean onOperationFailed(String intentAction, long requestId, String resultCode, String message) {
            if (intentAction.equals(ConnectionService.RESULT_SEND_VIEW_OFFER)) {
                viewOfferSendingError(message);
            }

            // super is called for every failure, whatever its action, so the base handling still
            // runs, and its return value is passed back unchanged.
            return super.onOperationFailed(intentAction, requestId, resultCode, message);
        }
    };

    private void viewOfferSent() {
    }

    private void viewOfferSendingError(String message) {
    }
}
