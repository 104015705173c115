/*
 * Shows one report looked up by the id in the launching intent, on the social details base class.
 * initializeContent fills the photo header, author, creation time and HTML description. It fills
 * the administration response section only when status is non-zero and hides that section
 * otherwise. The mail and phone buttons are hidden, and getObjectType supplies the type label
 * "REPORT".
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityReportDetails extends ActivitySocialDetails {

    /**
     * Key of the long extra with the report id; it reads as 0 when absent.
     */
    public static final String EXTRA_REPORT_ID = "report_id";

    private Report mReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_report);
        initToolbar();
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_REPORT_ID, 0);
    }

    /**
     * Shrinks the app bar to wrap its content, so a report without a photo leaves no empty header;
     * it does nothing if the layout lacks the view.
     */
    private void collapseToolbar() {
        View v = findViewById(R.id.app_bar_layout);
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            v.setLayoutParams(lp);
        }
    }

    @Override
    protected void initializeContent() {
        mReport = mDb.getReportWithId(getObjectId());

        if (mReport != null) {
            final ImageView imageView = (ImageView) findViewById(R.id.activity_details_report_IMG_photo);
            // The photo is loaded through Universal Image Loader; without one, the header
            // collapses and the image view is hidden.
            if (!TextUtils.isEmpty(mReport.photo)) {
                ImageLoaderHelper.getImageLoaderInstance(getApplicationContext()).displayImage(mReport.photo, imageView);
            } else {
                collapseToolbar();
                imageView.setVisibility(View.GONE);
            }

            TextView tv = (TextView) findViewById(R.id.activity_details_report_TV_name);
            tv.setText(mReport.name);

            tv = (TextView) findViewById(R.id.activity_details_report_TV_author);
            tv.setText(mReport.author);

            tv = (TextView) findViewById(R.id.activity_details_report_TV_created_at);
            // The creation timestamp is turned into readable text with DateHelper, as the answer
            // time is below.
            tv.setText(DateHelper.tsToDateTime(mReport.createdAt));

            tv = (TextView) findViewById(R.id.activity_details_report_TV_descr);
            tv.setText(Html.fromHtml(mReport.descr,null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());

            // A status of 0 hides the response section; any other value fills the admin comment,
            // answer time, admin and editorial fields.
            if (mReport.status == 0) {
                findViewById(R.id.activity_details_news_RL_response).setVisibility(View.GONE);
            } else {
                tv = (TextView) findViewById(R.id.activity_details_report_TV_admin_comment);
                tv.setText(Html.fromHtml(mReport.adminComment,null, new HtmlTagsHandler()));

                tv = (TextView) findViewById(R.id.activity_details_report_TV_answered_at);
                tv.setText(DateHelper.tsToDateTime(mReport.answeredAt));

                tv = (TextView) findViewById(R.id.activity_details_report_TV_admin);
                tv.setText(mReport.admin);

                tv = (TextView) findViewById(R.id.activity_details_report_TV_editorial);
                tv.setText(mReport.editorial);
            }

            // The report screen shows neither a mail nor a phone button.
            hideMailButton();
            hidePhoneButton();

            initializeSocialContent(mReport);
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mReport;
    }

    @Override
    protected String getObjectType() {
        return "REPORT";
    }
}
