/*
 * Lists categories by name and image as plain rows with no social part. The coupon categories
 * adapter reuses this one.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.data.models.Category;

public class CategoriesListAdapter extends ContentListAdapter<Category> {

    public CategoriesListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery, Category.class);
    }

    @Override
    protected void bind(View row, Category item) {
        // There is no subtitle, so the second line is hidden.
        show(row, item.name, null, item.img);
    }
}
