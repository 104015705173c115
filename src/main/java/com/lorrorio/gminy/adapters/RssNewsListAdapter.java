/*
 * Lists RSS news with title, formatted publTs and img; publTs is also the sort_key DBAdapter sorts
 * RSS lists on, newest first, and no social activity is passed.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.data.models.RssNews;
import com.lorrorio.gminy.utils.DateHelper;

public class RssNewsListAdapter extends ContentListAdapter<RssNews> {

    public RssNewsListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery, RssNews.class);
    }

    @Override
    protected void bind(View row, RssNews item) {
        show(row, item.title, DateHelper.tsToDate(item.publTs), item.img);
    }
}
