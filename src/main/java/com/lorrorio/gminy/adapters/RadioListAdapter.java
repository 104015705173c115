/*
 * Lists radio stations with only the name and first(imgs) as picture, passing null for the
 * subtitle; no social activity or kind is given.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.data.models.Radio;

public class RadioListAdapter extends ContentListAdapter<Radio> {

    public RadioListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery, Radio.class);
    }

    @Override
    protected void bind(View row, Radio item) {
        show(row, item.name, null, first(item.imgs));
    }
}
