/*
 * Shows HTML text with a title in the toolbar. onCreate shows the text from EXTRA_TERMS, and
 * subclasses call showTerms again with their own title and text.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Shows the HTML terms passed in EXTRA_TERMS.
 */
public class ActivityTerms extends ActivityBase {

    public static final String EXTRA_TERMS = "terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initToolbar();
        // When the extra is missing, the html is null and only the title is set.
        showTerms(R.string.terms, getIntent().getStringExtra(EXTRA_TERMS));
    }

    protected void showTerms(int titleResId, String html) {
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(titleResId);
        // A null text leaves the text view untouched, so a previous call's text stays.
        if (html != null) {
            TextView tv = (TextView) findViewById(R.id.activity_terms_TV_text);
            // HtmlTagsHandler is given the tags the stock parser does not handle, and the movement
            // method makes the links tappable.
            tv.setText(Html.fromHtml(html, null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());
        }
    }
}
