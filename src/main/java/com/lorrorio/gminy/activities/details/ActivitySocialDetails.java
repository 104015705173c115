/*
 * Shared details logic for one social item: subclasses set their layout in onCreate, and
 * initializeContent then fills it in onPostCreate. It runs again on onRestart and whenever the
 * stored like totals change, so every init helper here clears or resets its views before filling
 * them. The first non-empty phone and mail seen by initPhoneTextView and initMailTextView are kept
 * in fields and drive the social bar's call and mail buttons, so those helpers must run before
 * initializeSocialContent. Taps on text views and buttons are turned into ACTION_VIEW uris (tel:,
 * mailto:, geo:, web), with a message when no app can open them.
 */
package com.lorrorio.gminy.activities.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.SocialContent;

/**
 * Base of the details screens of social content. Once onCreate has set the layout,
 * initializeContent fills it; the subclass then calls initializeGallery, the init*TextView methods
 * and initializeSocialContent, which binds the social bar (@layout/social_bar).
 */
public abstract class ActivitySocialDetails extends ActivityAbstractSocial {

    /**
     * Set by the first non-empty value passed to initPhoneTextView or initMailTextView; cleared by
     * hidePhoneButton and hideMailButton.
     */
    private String mPhone;
    private String mMail;

    protected abstract long getObjectId();

    protected abstract String getObjectType();

    protected abstract SocialContent getGminyShareContent();

    protected abstract void initializeContent();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate, so the layout and its views exist when
        // content is bound.
        initializeContent();
    }

    /** Back from another screen (e.g. the comments), the counts are read again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        initializeContent();
    }

    /** The images go into @layout/gallery; without images the gallery is hidden. */
    protected void initializeGallery(String[] imgs) {
        View gallery = findViewById(R.id.gallery);
        LinearLayout container = (LinearLayout) findViewById(R.id.gallery_LL);
        // Cleared first, because this runs again whenever the content is re-initialised and would
        // otherwise add duplicate images.
        container.removeAllViews();
        if (imgs == null || imgs.length == 0) {
            gallery.setVisibility(View.GONE);
            return;
        }
        gallery.setVisibility(View.VISIBLE);
        for (String img : imgs) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            // Images are laid out side by side, each as tall as the gallery, with width following
            // the image.
            container.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mImageLoader.displayImage(img, imageView);
        }
    }

    protected void initializeSocialContent(SocialContent content) {
        // The bar is shown only once content is bound; screens whose item is not found keep the
        // layout's default.
        findViewById(R.id.social_bar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.social_BT_like)).setText(getString(R.string.bs_like_count, content.likes));
        ((TextView) findViewById(R.id.social_BT_dislike)).setText(getString(R.string.bs_dislike_count, content.dislikes));
        ((TextView) findViewById(R.id.social_BT_comments)).setText(getString(R.string.bs_comments_count, content.comments));
        // These read mPhone and mMail, so they reflect only the init*TextView calls made before
        // this one.
        findViewById(R.id.social_BT_phone).setVisibility(TextUtils.isEmpty(mPhone) ? View.GONE : View.VISIBLE);
        findViewById(R.id.social_BT_mail).setVisibility(TextUtils.isEmpty(mMail) ? View.GONE : View.VISIBLE);
        // The favourite state comes from the local database, not from the content object.
        changeFavouritesIcon(isFavourite(content.id, getObjectType()));
    }

    protected void hidePhoneButton() {
        // Clearing the field also stops initializeSocialContent from showing the button again.
        mPhone = null;
        findViewById(R.id.social_BT_phone).setVisibility(View.GONE);
    }

    protected void hideMailButton() {
        mMail = null;
        findViewById(R.id.social_BT_mail).setVisibility(View.GONE);
    }

    @Override
    protected void changeFavouritesIcon(boolean isFav) {
        ((ImageView) findViewById(R.id.social_IMG_favourite)).setImageResource(isFav ? R.drawable.love_full : R.drawable.love);
    }

    /** The stored totals changed: the content is read and bound again. */
    @Override
    protected void onLikesChanged() {
        initializeContent();
    }

    public void onLikeClicked(View v) {
        likeContent(getObjectId(), getObjectType(), true);
    }

    public void onDislikeClicked(View v) {
        likeContent(getObjectId(), getObjectType(), false);
    }

    public void onFavouriteClicked(View v) {
        // A toggle: reads the current stored state and writes its opposite.
        setFavourite(getGminyShareContent(), getObjectType(), !isFavourite(getObjectId(), getObjectType()));
    }

    public void onShareClicked(View v) {
        shareContent(getGminyShareContent());
    }

    public void onCommentsClicked(View v) {
        showComments(getObjectId(), getObjectType());
    }

    public void onPhoneClicked(View v) {
        openUri("tel:" + mPhone);
    }

    public void onMailClicked(View v) {
        openUri("mailto:" + mMail);
    }

    protected void initMailTextView(int id, String value) {
        // Only the first non-empty value is kept: with "111" and then "222" passed, mPhone stays
        // "111". The same holds across repeated initializeContent calls.
        if (!TextUtils.isEmpty(value) && mMail == null) {
            mMail = value;
        }
        // The uri is built even for an empty value; initTextView then hides the view and never
        // uses it.
        initTextView(id, value, "mailto:" + value);
    }

    protected void initPhoneTextView(int id, String value) {
        if (!TextUtils.isEmpty(value) && mPhone == null) {
            mPhone = value;
        }
        initTextView(id, value, "tel:" + value);
    }

    protected void initAddressTextView(int id, String value) {
        // Opens a map search for the text, encoded; for example "Main St 1" becomes
        // "geo:0,0?q=Main%20St%201".
        initTextView(id, value, "geo:0,0?q=" + Uri.encode(value));
    }

    protected void initWebTextView(int id, String value) {
        initTextView(id, value, value != null && value.contains("://") ? value : "http://" + value);
    }

    protected void initContactTextView(int id, String value) {
        // No uri, so the text is shown but does nothing on a tap.
        initTextView(id, value, null);
    }

    /** An empty value hides the view; a set one is shown and, with a uri, opens it on a tap. */
    private void initTextView(int id, String value, final String uri) {
        TextView tv = (TextView) findViewById(id);
        if (TextUtils.isEmpty(value)) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setVisibility(View.VISIBLE);
        tv.setText(value);
        // A listener is attached only when there is a uri.
        if (uri != null) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUri(uri);
                }
            });
        }
    }

    protected void openUri(String uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.no_app_to_handle_intent);
        }
    }
}
