/*
 * Shows one obituary from the local database, found by the id in the launching intent, with its
 * photo, full name, date and age line, and HTML description. A condolences button opens
 * ActivityCondolencesList for this obituary. When the obituary has no photo, the image is hidden
 * and the app bar is collapsed to fit its content.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityCondolencesList;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityObitDetails extends ActivitySocialDetails {

    public static final String EXTRA_OBIT_ID = "obit_id";
    private Obit mObit;
    /**
     * Kept as a field because the condolences click handler reads the name that is currently
     * displayed.
     */
    TextView mTextViewName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_obit);
        initToolbar();
        setTranslucentStatusBar(getWindow());
        mTextViewName = (TextView)findViewById(R.id.activity_details_obit_TV_name);
        View btCondolences = findViewById(R.id.activity_details_obits_BT_condolences);
        btCondolences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityObitDetails.this, ActivityCondolencesList.class);
                // Passes the obituary id, the type "OBIT" and the displayed name. If the button is
                // tapped before the content has loaded, the name is whatever the TextView holds at
                // that moment.
                intent.putExtra(ActivityCondolencesList.EXTRA_OBJECT_ID, getObjectId());
                intent.putExtra(ActivityCondolencesList.EXTRA_OBJECT_TYPE, getObjectType());
                intent.putExtra(ActivityCondolencesList.EXTRA_DECEASED_NAME, mTextViewName.getText());
                startActivity(intent);
            }
        });
    }

    @Override
    protected long getObjectId() {
        // Returns 0 when the intent has no EXTRA_OBIT_ID.
        return getIntent().getLongExtra(EXTRA_OBIT_ID, 0);
    }

    /**
     * Sets the app bar height to WRAP_CONTENT so no space is kept for a missing photo. The null
     * check skips layouts that have no app_bar_layout view.
     */
    private void collapseToolbar(){
        View appBar = findViewById(R.id.app_bar_layout);
        if(appBar!=null){
            ViewGroup.LayoutParams lp = appBar.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            appBar.setLayoutParams(lp);
        }
    }

    @Override
    protected void initializeContent() {
        mObit = mDb.getObitWithId(getObjectId());

        if(mObit!=null){
            ImageView imageView = (ImageView) findViewById(R.id.activity_details_obit_IMG_photo);
            if (!TextUtils.isEmpty(mObit.photo)) {
                ImageLoaderHelper.getImageLoaderInstance(this.getApplicationContext()).displayImage(mObit.photo, imageView);
            } else {
                collapseToolbar();
                imageView.setVisibility(View.GONE);
            }

            // The name and surname are joined with a space only when the builder already holds
            // text. For example, name "A" with a null surname gives "A", and an empty name with
            // surname "B" gives "B".
            StringBuilder sb = new StringBuilder();
            if(mObit.name!=null){
                sb.append(mObit.name);
            }
            if(mObit.surname!=null){
                if(sb.length()>0){
                    sb.append(" ");
                }
                sb.append(mObit.surname);
            }
            mTextViewName.setText(sb.toString());

            TextView textView = (TextView) findViewById(R.id.activity_details_obit_TV_date);
            // Fills the obit_died_at_in_age format string with the formatted date and the age.
            textView.setText(getString(R.string.obit_died_at_in_age, DateHelper.tsToDate(mObit.date), mObit.age));

            TextView tvDescr = (TextView) findViewById(R.id.activity_details_obit_TV_descr);
            tvDescr.setText(Html.fromHtml(mObit.descr, null, new HtmlTagsHandler()));
            tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mObit;
    }

    @Override
    protected String getObjectType() {
        return "OBIT";
    }


}
