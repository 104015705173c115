package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;

/** Coupon categories are categories, shown the same way. */
public class CouponCategoriesListAdapter extends CategoriesListAdapter {

    public CouponCategoriesListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }
}
