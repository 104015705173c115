package com.lorrorio.gminy.activities.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.RssNews;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Plain RSS item screen without social features. Content is loaded directly in onCreate.
 */
public class ActivityRssNewsDetails extends ActivityBase {

    public static final String EXTRA_NEWS_ID = "news_id";

    private RssNews mNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_rss_news);

        initToolbar();

        initializeContent();
    }

    protected void initializeContent() {

        // The intent must carry extras. getLong returns 0 when the key is missing, and then no
        // news is found.
        mNews = mDb.getRssNewsWithId(getIntent().getExtras().getLong(EXTRA_NEWS_ID));

        if (mNews != null){
            TextView tv;

            tv = (TextView) findViewById(R.id.activity_details_rss_news_TV_author);
            // A null editorial, publication date or description is shown as empty text instead of
            // being passed as null.
            tv.setText(mNews.editorial != null ? mNews.editorial : "");

            tv = (TextView) findViewById(R.id.activity_details_rss_news_TV_publ_date);
            tv.setText(mNews.publTsString != null ? mNews.publTsString : "");

            tv = (TextView) findViewById(R.id.activity_details_rss_news_TV_title);
            tv.setText(mNews.title);

            tv = (TextView) findViewById(R.id.activity_details_rss_news_TV_descr);
            tv.setText(Html.fromHtml(mNews.descr != null ? mNews.descr : "", null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());
        }
    }

    public void onMoreClicked(View v) {
        // Does nothing when no news was found or its url is null or empty. If no app can handle
        // the URI, the user sees a message instead of a crash.
        if (mNews != null && mNews.url != null && mNews.url.length() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mNews.url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showMessage(R.string.no_app_to_handle_intent);
            }
        }
    }

}
