/*
 * Lists offers with the offer title over the company name and the offer photo; no social activity
 * or kind is passed to the base adapter.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.data.models.Offer;

public class OffersListAdapter extends ContentListAdapter<Offer> {

    public OffersListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery, Offer.class);
    }

    @Override
    protected void bind(View row, Offer item) {
        show(row, item.title, item.companyName, item.photo);
    }
}
