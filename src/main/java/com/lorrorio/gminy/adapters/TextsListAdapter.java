/*
 * Lists texts with the title, a null subtitle and first(imgs) as picture, passing the social
 * activity and the kind "TEXT", the kind DBAdapter stores texts under, to the base class.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.Text;

public class TextsListAdapter extends ContentListAdapter<Text> {

    public TextsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityAbstractSocial social) {
        super(context, layout, c, autoRequery, Text.class, social, "TEXT");
    }

    @Override
    protected void bind(View row, Text item) {
        show(row, item.title, null, first(item.imgs));
    }
}
