/*
 * Shows one news item from the local database, found by the id in the launching intent, with its
 * category name, author line, publication date, title, HTML texts and editorial contacts.
 * initializeAuthorPhoto picks which of two author-photo views is shown, based on whether the item
 * has gallery images. As with the other detail screens, the ActivitySocialDetails overrides supply
 * the id, the News object and the type string "NEWS".
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityNewsDetails extends ActivitySocialDetails {

    public static final String EXTRA_NEWS_ID = "news_id";
    private News mNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_news);
        initToolbar();
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        // Returns 0 when the intent has no EXTRA_NEWS_ID.
        return getIntent().getLongExtra(EXTRA_NEWS_ID, 0);
    }

    @Override
    protected void initializeContent() {
        mNews = mDb.getNewsWithId(getObjectId());

        if (mNews != null) {
            // The gallery is set up before the author photo because initializeAuthorPhoto checks
            // the same imgs array to choose where the photo goes.
            initializeGallery(mNews.imgs);
            initializeAuthorPhoto(mNews);

            // The category name is resolved separately through categoryId, because News only holds
            // the id.
            String categoryName = mDb.getCategoryName(mNews.categoryId);

            TextView tvCategory = (TextView) findViewById(R.id.activity_details_news_TV_category);
            tvCategory.setText(categoryName);

            TextView tvAuthor = (TextView) findViewById(R.id.activity_details_news_TV_author);

            // Joins the author and editorial the same way as the event screen: ", " is inserted
            // only when both are non-empty.
            StringBuilder authorSB = new StringBuilder();
            authorSB.append(mNews.author);
            if (!TextUtils.isEmpty(mNews.editorial)) {
                if (authorSB.length() > 0) {
                    authorSB.append(", ");
                }
                authorSB.append(mNews.editorial);
            }

            tvAuthor.setText(authorSB.toString());

            TextView tvPublDate = (TextView) findViewById(R.id.activity_details_news_TV_publ_date);
            tvPublDate.setText(DateHelper.tsToDateTime(mNews.publTs));

            TextView tvTitle = (TextView) findViewById(R.id.activity_details_news_TV_title);
            tvTitle.setText(mNews.title);

            TextView tvHeadline = (TextView) findViewById(R.id.activity_details_news_TV_headline);
            tvHeadline.setText(Html.fromHtml(mNews.abstr, null, new HtmlTagsHandler()));
            tvHeadline.setMovementMethod(SafeLinkMovementMethod.getInstance());

            TextView tvDescr = (TextView) findViewById(R.id.activity_details_news_TV_descr);
            tvDescr.setText(Html.fromHtml(mNews.descr, null, new HtmlTagsHandler()));
            tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());

            initMailTextView(R.id.activity_details_news_TV_email, mNews.email);
            initPhoneTextView(R.id.activity_details_news_TV_phone, mNews.phone);

            // The editorial contact block is hidden only when both the email and the phone are
            // empty.
            if (TextUtils.isEmpty(mNews.email) && TextUtils.isEmpty(mNews.phone)) {
                findViewById(R.id.activity_details_news_LL_editorial).setVisibility(View.GONE);
            }

            initializeSocialContent(mNews);
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mNews;
    }

    /**
     * Chooses between the static photo view and the one placed over the gallery, then loads the
     * author photo into the chosen view. The separator line imgLine is shown with the gallery
     * variant and hidden with the static one.
     */
    private void initializeAuthorPhoto(News news){

        CircleImageView civAuthorPhotoStatic = (CircleImageView) findViewById(R.id.activity_details_news_CIV_author_photo_static);
        CircleImageView civAuthorPhotoGalleries = (CircleImageView) findViewById(R.id.activity_details_news_CIV_author_photo);
        View imgLine = findViewById(R.id.activity_details_news_IMG_line);

        // Starts from the static view, so the else branch needs no reassignment.
        CircleImageView civAuthorPhotoDynamic = civAuthorPhotoStatic;

        // with a gallery the photo sits over the gallery, otherwise the static one is used
        if(news.imgs != null && news.imgs.length > 0){
            civAuthorPhotoDynamic = civAuthorPhotoGalleries;
            civAuthorPhotoDynamic.setVisibility(View.VISIBLE);
            imgLine.setVisibility(View.VISIBLE);
            civAuthorPhotoStatic.setVisibility(View.GONE);
        } else {
            civAuthorPhotoGalleries.setVisibility(View.GONE);
            imgLine.setVisibility(View.GONE);
            civAuthorPhotoStatic.setVisibility(View.VISIBLE);
        }

        // Worked cases. With images and a photo, the gallery view shows the photo and the line is
        // visible. With images but no photo, the gallery view is hidden and the line stays
        // visible. With no images and no photo, the static view is hidden and the line is switched
        // back on.
        if(!TextUtils.isEmpty(news.authorPhoto)){
            ImageLoaderHelper.getImageLoaderInstance(this.getApplicationContext()).displayImage(news.authorPhoto, civAuthorPhotoDynamic);
        } else {
            civAuthorPhotoDynamic.setVisibility(View.GONE);
            // This makes the line visible whenever there is no photo, overriding the GONE set in
            // the no-gallery branch above.
            imgLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getObjectType() {
        return "NEWS";
    }
}
