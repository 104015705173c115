/*
 * Shows one coupon and lets a signed-in user redeem it with a PIN. All loading and view setup
 * happens in onCreate, which finishes the activity at once when the id or the coupon is missing. A
 * redemption passes through onRealizeClicked, showEnterPinDialog and sendPin, which queues the
 * request to ConnectionService. mReceiver, registered only between onResume and onPause, gets the
 * outcome. Success deletes the coupon locally and ends the screen, while a coupon-send failure
 * hides the wheel and shows a message.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityCouponDetails extends ActivityBase {

	public static final String EXTRA_COUPON_ID = "coupon_id";

	/**
	 * Looked up at the end of onCreate and read by onRealizeClicked to require acceptance of the
	 * rules.
	 */
	private CheckBox mCBRulesAcceptance;

	private ImageLoader mImageLoader;

	private long mCouponId;
	private Coupon mCoupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_details_company_coupon);
		initToolbar();
		TextView title = (TextView) findViewById(R.id.toolbar_TV_title);
		title.setText(getString(R.string.coupon));

		mImageLoader = ImageLoaderHelper.getImageLoaderInstance(getApplicationContext());

		// The default of 0 doubles as the "missing" marker checked next.
		mCouponId = getIntent().getLongExtra(
				EXTRA_COUPON_ID, 0);

		// After finish() in onCreate, Android skips onStart, onResume and onPause, so the receiver
		// is never registered. The return stops the code below from dereferencing a coupon that
		// was never loaded.
		if (mCouponId == 0) {
			Log.e("gminylog", "ActivityCouponDetails param missing");
			finish();
			return;
		}

		// A null coupon means no local record for the id; the user sees a toast and the screen
		// closes.
		mCoupon = mDb.getCoupon(mCouponId);

		if (mCoupon == null) {
			Toast.makeText(this, R.string.data_missing, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		ImageView couponIV = (ImageView) findViewById(R.id.activity_details_coupon_IMG);
		// The image is optional; without a photo the view gets neither a picture nor a click
		// listener.
		if (mCoupon.photo != null && mCoupon.photo.length() > 0) {
			Picasso.with(this).load(mCoupon.photo).into(couponIV);
			couponIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCouponDetails.this,
							android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					LayoutInflater inflater = getLayoutInflater();
					View dialogLayout = inflater
							.inflate(R.layout.dialog_custom_layout, null);
					PhotoView photoView = (PhotoView) dialogLayout.findViewById(R.id.photoView);
					// No placeholder is set here, so the zoom view stays empty until the photo
					// loads.
					Picasso.with(ActivityCouponDetails.this).load(mCoupon.photo).into(photoView);

					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					Point realSize = new Point();
					// As in the other details screens: a 1080x1920 or 1920x1080 display both give
					// width 1080 and height 1920.
					display.getRealSize(realSize);
					int width;
					int height;
					// the longer screen side is used as the height
					if (realSize.y > realSize.x){
						height = realSize.y;
						width = realSize.x;
					} else {
						width = realSize.y;
						height = realSize.x;
					}
					dialogLayout.setMinimumHeight(height);

					builder.setView(dialogLayout);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					alertDialog.getWindow().setLayout(width,height);
				}
			});
		}

		TextView titleTV = (TextView) findViewById(R.id.activity_details_coupon_TV_title);
		if (mCoupon.title != null && mCoupon.title.length() > 0) {
			titleTV.setText(mCoupon.title);
		} else {
			titleTV.setVisibility(View.GONE);
		}

		TextView companyAddressTV = (TextView) findViewById(R.id.activity_details_coupon_TV_company_address);
		// The address is appended only when it is non-empty: name "A" with address "B" shows "A,
		// B", and with no address just "A". Without a name the whole line is hidden, even if an
		// address exists.
		if (mCoupon.companyName != null && mCoupon.companyName.length() > 0) {
			companyAddressTV.setText(mCoupon.companyName
					+ (mCoupon.companyAddr != null
					&& mCoupon.companyAddr.length() > 0 ? ", "
					+ mCoupon.companyAddr : ""));
		} else {
			companyAddressTV.setVisibility(View.GONE);
		}

		TextView validityDateTV = (TextView) findViewById(R.id.activity_details_coupon_TV_validity_date);
		// A validTill of 0 or below hides the line; any positive value is formatted by DateHelper
		// and shown after the label.
		if (mCoupon.validTill > 0) {
			String date = DateHelper.convertTimeStampToFullDate(mCoupon.validTill);
			validityDateTV.setText(getString(R.string.validity_date) + " "
					+ date);
		} else {
			validityDateTV.setVisibility(View.GONE);
		}

		TextView descrTV = (TextView) findViewById(R.id.activity_details_coupon_TV_descr);
		// A null or empty description hides the view; otherwise the text shown is the HTML-parsed
		// version with tappable links.
		if (mCoupon.descr != null && mCoupon.descr.length() > 0) {
			descrTV.setText(mCoupon.descr);

			descrTV.setText(Html.fromHtml(mCoupon.descr, null,
					new HtmlTagsHandler()));
			descrTV.setMovementMethod(SafeLinkMovementMethod.getInstance());
		} else {
			descrTV.setVisibility(View.GONE);
		}

		mCBRulesAcceptance = (CheckBox) findViewById(R.id.activity_details_coupon_CB_terms_accept);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with the unregisterReceiver call in onPause, so results arriving
		// while the screen is paused are not handled here.
		registerReceiver(mReceiver, mReceiver.getSendCouponIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	public void onTermsClicked(View v) {
		// With empty rules the tap does nothing.
		if (mCoupon.rules != null && mCoupon.rules.length() > 0) {
			goToTerms(mCoupon.rules);
		}
	}

	public void onRealizeClicked(View v) {
		// An unsigned user is sent to the sign-in screen instead of seeing a message.
		if (!isSignedIn()) {
			goToSignIn();
			return;
		}

		if (!mCBRulesAcceptance.isChecked()) {
			showMessage(R.string.terms_accept_error);
			return;
		}

		// The PIN dialog opens only after both checks pass.
		showEnterPinDialog();
	};

	private void showEnterPinDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_coupon_pin, null);

		final EditText pinET = (EditText) promptsView
				.findViewById(R.id.dialog_coupon_ET_pin);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setView(promptsView)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String pinStr = pinET.getText().toString();

								// An empty PIN shows a prompt and sends nothing; any non-empty
								// text is sent exactly as typed.
								if (pinStr == null || pinStr.length() <= 0) {
									showMessage(R.string.enter_pin);
								} else {
									sendPin(pinStr);
									dialog.dismiss();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();
	}

	private void goToTerms(String terms) {
		Intent intent = new Intent(this, ActivityTerms.class);
		intent.putExtra(ActivityTerms.EXTRA_TERMS, terms);
		startActivity(intent);
	}

	private void goToSignIn() {
		Intent intent = new Intent(this, ActivitySignIn.class);
		startActivity(intent);
	}

	/**
	 * The wheel stays up until mReceiver reports success or a coupon-send failure.
	 */
	private void sendPin(String pin) {
		showProgressWheel();

		Intent serviceIntent = new Intent();
		serviceIntent.setClass(getApplicationContext(),
				ConnectionService.class);
		serviceIntent
				.setAction(ConnectionService.ACTION_SEND_COUPON);

		serviceIntent.putExtra(ConnectionService.PARAM_COUPON_ID, mCouponId);
		serviceIntent.putExtra(ConnectionService.PARAM_PIN, pin);

		ConnectionService.enqueueWork(getApplicationContext(),
				serviceIntent);
	}

	protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
		protected void onCouponSent(long couponId) {
			super.onCouponSent(couponId);
			couponSent();
		};

		@Override
		protected boolean onOperationFailed(String intentAction,
				long actionId, String errorCode, String errorMsg) {

			// Only failures of the coupon-send action are handled here, and other failures go
			// straight to the base handler with the wheel untouched. The base result is passed
			// back either way.
			if (intentAction.equals(ConnectionService.RESULT_SEND_COUPON)) {
				couponSendingError(errorMsg);
			}

			return super.onOperationFailed(intentAction, actionId, errorCode,
					errorMsg);
		}
	};

	private void couponSent() {
		hideProgressWheel();
		// The local copy is deleted only after the server confirms, and messageDialogQuitResultOK
		// then shows the success text.
		mDb.deleteCoupon(mCouponId);
		messageDialogQuitResultOK(R.string.coupon_realized);
	}

	/**
	 * A null or empty error message falls back to the generic send-error string.
	 */
	private void couponSendingError(String message) {
		hideProgressWheel();
		if (message != null && message.length() > 0) {
			showMessage(message);
		} else {
			showMessage(R.string.error_sending_data);
		}
	}
}
