/*
 * Shows one radio station looked up by the id in the launching intent, on the social details base
 * class. initializeContent fills the gallery, the HTML abstract and the description, hides the
 * phone and mail buttons, then hands the stream URL and station id to setRadioStation.
 * generateSongInfo decides how artist and title are shown. getObjectType supplies the type label
 * "RADIO".
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityRadioDetails extends ActivitySocialDetails {

    /**
     * Key of the long extra with the radio id; it reads as 0 when absent.
     */
    public static final String EXTRA_RADIO_ID = "radio_id";

    private Radio mRadio;

    protected static final String TAG = "gminylogRadioD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_radio);
        initToolbar();
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_RADIO_ID, 0);
    }

    @Override
    protected void initializeContent() {

        mRadio = mDb.getRadioWithId(getObjectId());

        if (mRadio != null) {

            initializeGallery(mRadio.imgs);

            TextView tv = (TextView) findViewById(R.id.activity_details_radio_TV_name);
            tv.setText(mRadio.name);

            tv = (TextView) findViewById(R.id.activity_details_radio_TV_abstr);
            // Unlike the place screen, the abstract is also parsed as HTML, so links in it can be
            // tapped too.
            tv.setText(Html.fromHtml(mRadio.abstr,null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());

            tv = (TextView) findViewById(R.id.activity_details_radio_TV_descr);
            tv.setText(Html.fromHtml(mRadio.descr,null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());

            initializeSocialContent(mRadio);

            // The radio screen shows neither a phone nor a mail button.
            hidePhoneButton();
            hideMailButton();

            // The station is set last, after all the text and social content are in place.
            setRadioStation(mRadio.url, mRadio.stationId);
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mRadio;
    }

    /**
     * Puts the artist and title on separate lines: "A" and "T" give "A\nT", only "T" gives "T",
     * only "A" gives "A\n", and neither gives "".
     */
    @Override
    protected String generateSongInfo(String artist, String title) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(artist)) {
            builder.append(artist);
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(title))
            builder.append(title);
        return builder.toString();
    }

    @Override
    protected String getObjectType() {
        return "RADIO";
    }
}
