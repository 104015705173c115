/*
 * Lists places with the name as title, addr as subtitle and first(imgs) as picture; the social
 * activity and the kind "PLACE", as DBAdapter files places, go to the base adapter.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.Place;

public class PlacesListAdapter extends ContentListAdapter<Place> {

    public PlacesListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityAbstractSocial social) {
        super(context, layout, c, autoRequery, Place.class, social, "PLACE");
    }

    @Override
    protected void bind(View row, Place item) {
        show(row, item.name, item.addr, first(item.imgs));
    }
}
