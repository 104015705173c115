/*
 * Shows one person looked up by the id in the launching intent, on top of the social-media detail
 * screen it extends. onCreate sets the layout and sizes the collapsing toolbar on the assumption
 * that there is a photo; initializeContent then fills the views and shrinks the toolbar again if
 * the person has no image. getObjectId, getGminyShareContent and getObjectType give the base class
 * the id, the record to share and the type label "PERSON". The inherited helpers fill the contact,
 * social media, document and sharing sections.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityPersonDetails extends ActivitySocialMediaDetails {

    /**
     * Key of the long extra with the person id; getObjectId returns 0 when the extra is absent.
     */
    public static final String EXTRA_PERSON_ID = "person_id";

    /**
     * Stays null until initializeContent finds a record, so getGminyShareContent can return null
     * before then or when no person matches.
     */
    private Person mPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_person);
        initToolbar();
        // Sizes the header for a photo up front; initializeContent calls this again with false
        // when the person has no image.
        prepareCollapsingToolbar(true);
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_PERSON_ID, 0);
    }

    /**
     * With a photo, the height is the action bar height plus half the photo size, e.g. 168 px +
     * 241 / 2 = 168 + 120 = 288 px after integer division.
     */
    private void prepareCollapsingToolbar(boolean hasPhoto) {
        CollapsingToolbarLayout cctl = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        // Does nothing when the layout has no collapsing toolbar.
        if (cctl != null) {
            ViewGroup.LayoutParams layoutParams = cctl.getLayoutParams();
            if (hasPhoto) {
                // Action bar height plus half of the profile photo
                final TypedArray styledAttributes = this.getTheme().obtainStyledAttributes(
                        new int[]{android.R.attr.actionBarSize});
                // The theme dimension comes back as float pixels and the cast truncates it; it
                // falls back to 0 if the theme lacks the attribute.
                int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
                // The TypedArray must be recycled after reading so the framework can reuse it.
                styledAttributes.recycle();
                int imgSize = getResources().getDimensionPixelSize(R.dimen.person_profile_photo_size);
                layoutParams.height = actionBarHeight + imgSize /2;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            cctl.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initializeContent() {

        // When no person is found, every view keeps its layout default.
        mPerson = mDb.getPersonWithId(getObjectId());

        if (mPerson != null) {
            TextView tv;

            final CircleImageView imageView = (CircleImageView) findViewById(R.id.activity_details_person_CIV_photo);
            if (!TextUtils.isEmpty(mPerson.img)) {
                Picasso.with(this)
                        .load(mPerson.img)
                        .into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPersonDetails.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                        PhotoView img = (PhotoView) dialogLayout.findViewById(R.id.photoView);
                        // Unlike the header image, the dialog shows a progress animation while the
                        // photo loads.
                        Picasso
                                .with(ActivityPersonDetails.this)
                                .load(mPerson.img)
                                .placeholder(R.drawable.progress_animation)
                                .into(img);
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        Display d = wm.getDefaultDisplay();
                        Point point = new Point();
                        d.getRealSize(point);
                        // Fullscreen dialog sized in portrait orientation
                        int measuredWidth;
                        int measuredHeight;
                        // Same portrait sizing as the header tap: the smaller screen side becomes
                        // the width and the larger one the height.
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
                        alertDialog.getWindow().setLayout(measuredWidth, measuredHeight);
                    }

                });
            } else {
                // Without an image the header shrinks to wrap its content and the photo view is
                // hidden, so it gets no tap listener.
                prepareCollapsingToolbar(false);
                imageView.setVisibility(View.GONE);
            }

            tv = (TextView) findViewById(R.id.activity_details_person_TV_function);
            tv.setText(mPerson.function);

            // Joins the names with a space only when both are present: "X" and "Y" give "X Y", "X"
            // and null give "X", and null and "Y" give "Y".
            StringBuilder sb = new StringBuilder();
            if (mPerson.name != null)
                sb.append(mPerson.name);
            if (mPerson.surname != null) {
                if (sb.length() > 0)
                    sb.append(" ");
                sb.append(mPerson.surname);
            }

            tv = (TextView) findViewById(R.id.activity_details_person_TV_name);
            tv.setText(sb.toString());

            tv = (TextView) findViewById(R.id.activity_details_person_TV_quote);
            tv.setText(mPerson.quote);

            tv = (TextView) findViewById(R.id.activity_details_person_TV_descr);
            // A null description is parsed as an empty string.
            tv.setText(Html.fromHtml(mPerson.descr != null ? mPerson.descr : "", null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());

            initMailTextView(R.id.activity_details_person_TV_email, mPerson.email);
            initPhoneTextView(R.id.activity_details_person_TV_phone, mPerson.phone);

            // The contact block is hidden only when both email and phone are empty.
            if (TextUtils.isEmpty(mPerson.email) && TextUtils.isEmpty(mPerson.phone))
                findViewById(R.id.activity_details_person_LL_contact).setVisibility(View.GONE);

            initializeSocialMedia(mPerson.socialMedia);
            initializeDocuments(mPerson.docs);
            initializeSocialContent(mPerson);
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mPerson;
    }

    @Override
    protected String getObjectType() {
        return "PERSON";
    }
}
