/*
 * Shows a company read from the local database: logo with a full-screen zoom view, name, texts,
 * contact details, social media and the social forum. Buttons on the screen lead to the company's
 * offers, coupons and files. onCreate reads the company id once into mCompanyId, and getObjectId
 * and the three click handlers reuse it. initializeContent loads the company and hides each
 * section or button that has nothing to show. The handlers are public and take a View, the
 * signature Android's XML onClick attribute requires.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityCompanyFilesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityCompanyDetails extends ActivitySocialMediaDetails {

	/**
	 * Intent extra key for the company id; a missing extra yields 0.
	 */
	public static final String EXTRA_ID = "id";

	/**
	 * Set only in onCreate; every later use reads this field rather than the intent.
	 */
	private long mCompanyId;
	private Company mCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_details_company);
		initToolbar();

		Intent intent = getIntent();
		mCompanyId = intent.getLongExtra(EXTRA_ID, 0L);
	}

	/**
	 * Opens the offers list for this company; initializeContent hides the button when the database
	 * reports no offers.
	 */
	public void onOfferClicked(View v) {
		Intent intent = new Intent(this, ActivityCompanyOffersList.class);
		intent.putExtra(ActivityCompanyOffersList.EXTRA_COMPANY_ID, mCompanyId);
		startActivity(intent);
	}

	public void onCouponsClicked(View v) {
		Intent intent = new Intent(this, ActivityCouponsList.class);
		intent.putExtra(ActivityCouponsList.EXTRA_COMPANY_ID, mCompanyId);
		startActivity(intent);
	}

	public void onFilesClicked(View v) {
		Intent intent = new Intent(this, ActivityCompanyFilesList.class);
		intent.putExtra(ActivityCompanyFilesList.EXTRA_COMPANY_ID, mCompanyId);
		startActivity(intent);
	}

	@Override
	protected long getObjectId() {
		return mCompanyId;
	}

	@Override
	protected void initializeContent() {
		// With no company for the id, no view is filled.
		mCompany = mDb.getCompanyWithId(mCompanyId);

		if (mCompany != null) {
			// photo
			ImageView photoIV = (ImageView) findViewById(R.id.activity_details_company_IMG_logo);
			// Only a non-empty logo gets loaded, made tappable and drawn under a translucent
			// status bar. Without one, the toolbar gets a solid primary color instead.
			if (mCompany.logo != null && mCompany.logo.length() > 0) {
				Picasso.with(this).load(mCompany.logo).into(photoIV);
				photoIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The full-screen theme makes the zoom dialog cover the whole display.
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCompanyDetails.this,
								android.R.style.Theme_Black_NoTitleBar_Fullscreen);
						LayoutInflater inflater = getLayoutInflater();
						View dialogLayout = inflater
								.inflate(R.layout.dialog_custom_layout, null);

						PhotoView photoView = (PhotoView) dialogLayout.findViewById(R.id.photoView);
						// The placeholder drawable shows until Picasso finishes loading the logo.
						Picasso.with(ActivityCompanyDetails.this).load(mCompany.logo)
								.placeholder(R.drawable.progress_animation).into(photoView);

						WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						Point realSize = new Point();
						// getRealSize includes system bar areas. For 1080x1920 the dialog gets
						// width 1080 and height 1920, and for 1920x1080 it gets the same
						// 1080x1920, so the size is always portrait.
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
						// The size is applied after show(), so it replaces the one the dialog
						// takes when shown.
						alertDialog.getWindow().setLayout(width, height);
					}
				});
				setTranslucentStatusBar(getWindow());
			} else {
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
				toolbar.setBackgroundColor(ContextCompat.getColor(
						getApplicationContext(), R.color.colorPrimary));
			}

			// name
			((TextView) findViewById(R.id.activity_details_company_TV_name))
					.setText(mCompany.name);

			// abstr
			((TextView) findViewById(R.id.activity_details_company_TV_abstr))
					.setText(mCompany.abstr);

			// descr
			TextView descrTV = (TextView) findViewById(R.id.activity_details_company_TV_descr);
			// The description is parsed as HTML with tappable links, while the abstract above is
			// set as plain text.
			descrTV.setText(Html.fromHtml(mCompany.descr, null,
					new HtmlTagsHandler()));
			descrTV.setMovementMethod(SafeLinkMovementMethod.getInstance());

			// address
			initAddressTextView(
					R.id.activity_details_company_TV_location, mCompany.addr);

			// phone
			initPhoneTextView(R.id.activity_details_company_TV_phone,
					mCompany.phone);

			// mail
			initMailTextView(R.id.activity_details_company_TV_email,
					mCompany.email);

			// www
			initWebTextView(R.id.activity_details_company_TV_www, mCompany.web);

			// The contact block is hidden only when address, phone, email and web are all null or
			// empty.
			if (TextUtils.isEmpty(mCompany.addr)
					&& TextUtils.isEmpty(mCompany.phone)
					&& TextUtils.isEmpty(mCompany.email)
					&& TextUtils.isEmpty(mCompany.web)) {
				findViewById(R.id.activity_details_company_LL_contact).setVisibility(
						View.GONE);
			}

			// social media
			initializeSocialMedia(mCompany.socialMedia);

			// social forum
			initializeSocialContent(mCompany);

			// Offers and coupons are checked through database queries, while files depend on the
			// docs array, hidden when it is null or has length 0.
			if (!mDb.hasCompanyOffers(mCompanyId)) {
				findViewById(R.id.activity_details_company_BT_offer)
						.setVisibility(View.GONE);
			}

			if (!mDb.hasCompanyCoupons(mCompanyId)) {
				findViewById(R.id.activity_details_company_BT_coupons)
						.setVisibility(View.GONE);
			}

			if (mCompany.docs == null || mCompany.docs.length == 0) {
				findViewById(R.id.activity_details_company_BT_files)
						.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected SocialContent getGminyShareContent() {
		return mCompany;
	}

	@Override
	protected String getObjectType() {
		return "COMPANY";
	}
}
