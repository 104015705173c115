/*
 * Shows one place looked up by the id in the launching intent, using the social-media detail base
 * class. initializeContent fills the gallery, text, contact rows, social media, documents and
 * sharing from the place record. The overrides give the base class the id, the record to share and
 * the type label "PLACE".
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityPlaceDetails extends ActivitySocialMediaDetails {

    /**
     * Key of the long extra with the place id; it reads as 0 when absent.
     */
    public static final String EXTRA_PLACE_ID = "place_id";

    /**
     * Null until initializeContent finds a record, and also what getGminyShareContent returns.
     */
    private Place mPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_place);
        initToolbar();
        // Lays the content under a translucent status bar, as the radio and report screens also
        // do.
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_PLACE_ID, 0);
    }

    @Override
    protected void initializeContent() {

        mPlace = mDb.getPlaceWithId(getObjectId());

        if (mPlace != null) {
            initializeGallery(mPlace.imgs);

            TextView tv = (TextView) findViewById(R.id.activity_details_place_TV_name);
            tv.setText(mPlace.name);

            tv = (TextView) findViewById(R.id.activity_details_place_TV_abstr);
            tv.setText(mPlace.abstr);

            tv = (TextView) findViewById(R.id.activity_details_place_TV_descr);
            // The description is parsed as HTML with the app's tag handler, and its links respond
            // to taps.
            tv.setText(Html.fromHtml(mPlace.descr, null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());

            initAddressTextView(R.id.activity_details_place_TV_location, mPlace.addr);
            initPhoneTextView(R.id.activity_details_place_TV_phone, mPlace.phone);
            initMailTextView(R.id.activity_details_place_TV_email, mPlace.email);
            initWebTextView(R.id.activity_details_place_TV_www, mPlace.web);

            // The contact block is hidden only when the address, phone, email and web fields are
            // all empty.
            if (TextUtils.isEmpty(mPlace.addr) && TextUtils.isEmpty(mPlace.phone) && TextUtils.isEmpty(mPlace.email) && TextUtils.isEmpty(mPlace.web))
                findViewById(R.id.activity_details_place_LL_contact).setVisibility(View.GONE);

            initializeSocialMedia(mPlace.socialMedia);
            initializeDocuments(mPlace.docs);
            initializeSocialContent(mPlace);
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mPlace;
    }

    @Override
    protected String getObjectType() {
        return "PLACE";
    }
}
