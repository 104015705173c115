/*
 * Lists obituaries with name and surname as the title and a line of death date and age as the
 * subtitle; the date is also the sort_key DBAdapter orders obit lists by, newest first.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.utils.DateHelper;

public class ObitsListAdapter extends ContentListAdapter<Obit> {

    public ObitsListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery, Obit.class);
    }

    @Override
    protected void bind(View row, Obit item) {
        // The date and then the age fill the resource's placeholders, in that order.
        String died = row.getContext().getString(R.string.obit_died_at_in_age, DateHelper.tsToDate(item.date), item.age);
        show(row, item.name + " " + item.surname, died, item.photo);
    }
}
