/*
 * Lists news with the title, the publication date and the first image, plus the social controls
 * under "NEWS".
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.utils.DateHelper;

public class NewsListAdapter extends ContentListAdapter<News> {

    public NewsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityAbstractSocial social) {
        super(context, layout, c, autoRequery, News.class, social, "NEWS");
    }

    @Override
    protected void bind(View row, News item) {
        // Only the date part of publTs is shown, and an item with no images hides the photo.
        show(row, item.title, DateHelper.tsToDate(item.publTs), first(item.imgs));
    }
}
