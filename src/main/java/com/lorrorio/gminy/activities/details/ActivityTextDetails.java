/*
 * A details screen for one stored text. onCreate only sets up the layout and toolbar; the base
 * class then calls initializeContent, which reloads the text from the database on creation, on
 * restart and after like changes. It fills the title, the HTML description, the gallery and the
 * social bar. The text is also returned for sharing and favourites under the type "TEXT".
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.data.models.Text;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Shows one text, looked up by the id passed in EXTRA_TEXT_ID: title, HTML description, gallery
 * and the social bar.
 */
public class ActivityTextDetails extends ActivitySocialDetails {

    public static final String EXTRA_TEXT_ID = "text_id";

    private Text mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_details);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.texts);
    }

    @Override
    protected long getObjectId() {
        // Read from the intent on each call; 0 when the extra is missing.
        return getIntent().getLongExtra(EXTRA_TEXT_ID, 0);
    }

    @Override
    protected void initializeContent() {
        // Read again from the database on each call, so updated like and comment counts show up.
        mText = mDb.getTextWithId(getObjectId());
        // For an unknown id nothing is bound, and the layout's defaults remain.
        if (mText != null) {
            ((TextView) findViewById(R.id.activity_text_details_TV_title)).setText(mText.title);
            TextView tvDescr = (TextView) findViewById(R.id.activity_text_details_TV_descr);
            tvDescr.setText(Html.fromHtml(mText.descr, null, new HtmlTagsHandler()));
            tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());
            initializeGallery(mText.imgs);
            initializeSocialContent(mText);
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // Null until initializeContent has found the text, or when the id matches no text.
        return mText;
    }

    @Override
    protected String getObjectType() {
        // The type key under which favourites, likes and comments of texts are stored and sent.
        return "TEXT";
    }
}
