/*
 * For each cursor row, bindView turns the row into a model of the adapter's type through
 * DBAdapter.fromCursor and hands it to the subclass's bind. When a social screen was given, it
 * also adds the social controls. Subclasses fill rows through the static show, which
 * FavouritesListAdapter uses too, and first picks a list's lead image. Taps on the likes,
 * dislikes, comments and the heart call back into the ActivityAbstractSocial with the item's id
 * and the adapter's object type.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

/**
 * Base of the list adapters: each row is bound from its model (DBAdapter.fromCursor). Rows of a
 * social list also show the likes, dislikes and comments and the favourite mark, and pass taps on
 * them to the screen.
 */
abstract class ContentListAdapter<T> extends ResourceCursorAdapter {
    /**
     * Model class that each cursor row is read into.
     */
    private final Class<T> mType;
    /**
     * Null for plain lists. When set, every item must be a SocialContent.
     */
    private final ActivityAbstractSocial mSocial;
    /**
     * Type string sent with every social callback, e.g. "NEWS". It is null when there is no social
     * screen.
     */
    private final String mObjectType;

    ContentListAdapter(Context context, int layout, Cursor c, boolean autoRequery, Class<T> type) {
        // A plain list, with no social screen and no object type.
        this(context, layout, c, autoRequery, type, null, null);
    }

    ContentListAdapter(Context context, int layout, Cursor c, boolean autoRequery, Class<T> type,
                       ActivityAbstractSocial social, String objectType) {
        super(context, layout, c, autoRequery);
        mType = type;
        mSocial = social;
        mObjectType = objectType;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        T item = DBAdapter.fromCursor(cursor, mType);
        bind(view, item);
        if (mSocial != null) {
            // The cast holds only when T extends SocialContent, so a social adapter must be built
            // with such a type.
            bindSocial(view, (SocialContent) item);
        }
    }

    /** Fills the row from its item, usually through show(). */
    protected abstract void bind(View row, T item);

    /** Title, second line (hidden when empty) and photo (hidden without a URL) of a row. */
    static void show(View row, String title, CharSequence subtitle, String photoUrl) {
        ((TextView) row.findViewById(R.id.list_item_TV_title)).setText(title);
        TextView tvSubtitle = (TextView) row.findViewById(R.id.list_item_TV_subtitle);
        tvSubtitle.setText(subtitle);
        // Rows are recycled, so visibility is set both ways on each bind. An empty or null
        // subtitle hides the line.
        tvSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        ImageView ivPhoto = (ImageView) row.findViewById(R.id.list_item_IMG_photo);
        // The photo works the same way: an empty or null URL hides the view, and otherwise the
        // image loader fills it.
        if (TextUtils.isEmpty(photoUrl)) {
            ivPhoto.setVisibility(View.GONE);
        } else {
            ivPhoto.setVisibility(View.VISIBLE);
            ImageLoaderHelper.getImageLoaderInstance(row.getContext()).displayImage(photoUrl, ivPhoto);
        }
    }

    /** The first of the item's images, or null. */
    static String first(String[] imgs) {
        // Returns null for a null or empty array. For example, {"a.jpg","b.jpg"} gives "a.jpg".
        return imgs != null && imgs.length > 0 ? imgs[0] : null;
    }

    private void bindSocial(View row, final SocialContent item) {
        Context context = row.getContext();
        // Made visible here because only social lists call this method.
        row.findViewById(R.id.list_item_social).setVisibility(View.VISIBLE);

        TextView tvLikes = (TextView) row.findViewById(R.id.list_item_TV_likes);
        tvLikes.setText(context.getString(R.string.bs_like_count, item.likes));
        tvLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks a like, and the dislike counter below passes false.
                mSocial.likeContent(item.id, mObjectType, true);
            }
        });

        TextView tvDislikes = (TextView) row.findViewById(R.id.list_item_TV_dislikes);
        tvDislikes.setText(context.getString(R.string.bs_dislike_count, item.dislikes));
        tvDislikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSocial.likeContent(item.id, mObjectType, false);
            }
        });

        TextView tvComments = (TextView) row.findViewById(R.id.list_item_TV_comments);
        tvComments.setText(context.getString(R.string.bs_comments_count, item.comments));
        tvComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSocial.showComments(item.id, mObjectType);
            }
        });

        // Read once at bind time. The heart's listener asks for the opposite state, so a tap on a
        // filled heart requests removal.
        final boolean fav = mSocial.isFavourite(item.id, mObjectType);
        ImageView ivFav = (ImageView) row.findViewById(R.id.list_item_IMG_favourite);
        ivFav.setVisibility(View.VISIBLE);
        // A filled heart marks a favourite, and an outline marks anything else.
        ivFav.setImageResource(fav ? R.drawable.love_full : R.drawable.love);
        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSocial.setFavourite(item, mObjectType, !fav);
            }
        });
    }
}
