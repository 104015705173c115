/*
 * Binds favourites straight from the cursor's item_id, category and title columns rather than from
 * a model, drawing them with ContentListAdapter.show without a subtitle or photo. Every row shows
 * a filled heart, since every row is a favourite. A tap on the row asks the screen for the item's
 * details, and a tap on the heart asks it to drop the favourite, with the category serving as the
 * object type.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityFavouritesList;
import com.lorrorio.gminy.data.models.SocialContent;

/**
 * Favourites of every kind (DBAdapter.getFavourites): a tap opens the item's details, the heart
 * removes it from the favourites.
 */
public class FavouritesListAdapter extends ResourceCursorAdapter {
    /**
     * Receives both the details callback and the favourite callback.
     */
    private final ActivityFavouritesList mActivity;

    public FavouritesListAdapter(Context context, Cursor c, boolean autoRequery, ActivityFavouritesList activity) {
        // Always uses the list_item_row layout, whatever layout the caller might want.
        super(context, R.layout.list_item_row, c, autoRequery);
        mActivity = activity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndexOrThrow fails at once if the cursor lacks one of these columns.
        final long itemId = cursor.getLong(cursor.getColumnIndexOrThrow("item_id"));
        final String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        ContentListAdapter.show(view, title, null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showDetails(category, itemId);
            }
        });

        ImageView ivFav = (ImageView) view.findViewById(R.id.list_item_IMG_favourite);
        ivFav.setVisibility(View.VISIBLE);
        ivFav.setImageResource(R.drawable.love_full);
        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping a favourite needs only the item's id and type.
                SocialContent content = new SocialContent() {
                    @Override
                    public String getTitle() {
                        return title;
                    }
                };
                // Only the id is set, and getTitle returns the row's title.
                content.id = itemId;
                // false asks for removal, and the category string is passed as the object type.
                mActivity.setFavourite(content, category, false);
            }
        });
    }
}
