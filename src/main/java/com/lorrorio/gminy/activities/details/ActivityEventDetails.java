/*
 * Shows one event from the local database, found by the id in the launching intent, and fills the
 * event layout with its author, dates, title, location, HTML texts and organizer contacts. The
 * class overrides the ActivitySocialDetails hooks to supply the id, the loaded Event, the share
 * content and the type string "EVENT". initializeContent looks up views in the layout that
 * onCreate sets, so it can only work after setContentView has run.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityEventDetails extends ActivitySocialDetails {

    public static final String EXTRA_EVENT_ID = "event_id";
    private Event mEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_event);
        initToolbar();
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        // Falls back to 0 when the intent has no EXTRA_EVENT_ID, so the database lookup then runs
        // with id 0.
        return getIntent().getLongExtra(EXTRA_EVENT_ID, 0);
    }

    @Override
    protected void initializeContent() {
        // The event is kept in a field because getGminyShareContent returns this same object
        // later.
        mEvent = mDb.getEventWithId(getObjectId());

        // When no event matches, every view keeps its layout default and mEvent stays null, so
        // getGminyShareContent also returns null.
        if (mEvent != null) {
            initializeGallery(mEvent.imgs);

            TextView tvAuthor = (TextView) findViewById(R.id.activity_details_event_TV_author);

            // The author and editorial are joined with ", " only when both are non-empty. For
            // example, author "A" and editorial "B" give "A, B", and an empty author with
            // editorial "B" gives just "B".
            StringBuilder authorSB = new StringBuilder();
            authorSB.append(mEvent.author);
            if(!TextUtils.isEmpty(mEvent.editorial)){
                if(authorSB.length() > 0){
                    authorSB.append(", ");
                }
                authorSB.append(mEvent.editorial);
            }

            tvAuthor.setText(authorSB.toString());

            TextView tvPublDate = (TextView) findViewById(R.id.activity_details_event_TV_publ_date);
            tvPublDate.setText(DateHelper.tsToDateTime(mEvent.publTs));

            TextView tvTitle = (TextView) findViewById(R.id.activity_details_event_TV_title);
            tvTitle.setText(mEvent.title);

            TextView tvEventDate = (TextView) findViewById(R.id.activity_details_event_TV_event_date);
            tvEventDate.setText(DateHelper.tsToDateTime(mEvent.eventTs));

            initAddressTextView(R.id.activity_details_event_TV_location, mEvent.addr);

            TextView tvHeadline = (TextView) findViewById(R.id.activity_details_event_TV_headline);
            // The abstract is parsed as HTML with the custom tag handler, and
            // SafeLinkMovementMethod makes its links clickable. The description below uses the
            // same setup.
            tvHeadline.setText(Html.fromHtml(mEvent.abstr, null, new HtmlTagsHandler()));
            tvHeadline.setMovementMethod(SafeLinkMovementMethod.getInstance());

            TextView tvDescr = (TextView) findViewById(R.id.activity_details_event_TV_descr);
            tvDescr.setText(Html.fromHtml(mEvent.descr, null, new HtmlTagsHandler()));
            tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());

            initContactTextView(R.id.activity_details_event_TV_organizer, mEvent.organizer);
            initPhoneTextView(R.id.activity_details_event_TV_phone, mEvent.phone);
            initMailTextView(R.id.activity_details_event_TV_email, mEvent.email);

            // The whole organizer block is hidden only when the organizer, phone and email are all
            // empty. If any one of them is set, the block stays visible.
            if (TextUtils.isEmpty(mEvent.organizer) && TextUtils.isEmpty(mEvent.phone) && TextUtils.isEmpty(mEvent.email)) {
                findViewById(R.id.activity_details_event_LL_organizer).setVisibility(View.GONE);
            }

            initializeSocialContent(mEvent);
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // Returns the loaded Event, which must be a SocialContent for this return to compile.
        return mEvent;
    }

    @Override
    protected String getObjectType() {
        return "EVENT";
    }
}
