/*
 * Lists reports with name as title, creation date as subtitle and photo as picture, under kind
 * "REPORT"; createdAt is also the sort_key DBAdapter orders report lists by, newest first.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.utils.DateHelper;

public class ReportsListAdapter extends ContentListAdapter<Report> {

    public ReportsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityAbstractSocial social) {
        super(context, layout, c, autoRequery, Report.class, social, "REPORT");
    }

    @Override
    protected void bind(View row, Report item) {
        show(row, item.name, DateHelper.tsToDate(item.createdAt), item.photo);
    }
}
