/*
 * Lists events with their title, the date and time of the event, and the first image, plus the
 * social controls under "EVENT".
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.utils.DateHelper;

public class EventsListAdapter extends ContentListAdapter<Event> {

    public EventsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityAbstractSocial social) {
        super(context, layout, c, autoRequery, Event.class, social, "EVENT");
    }

    @Override
    protected void bind(View row, Event item) {
        // The event timestamp is shown with its time, not only its date as news rows show theirs.
        show(row, item.title, DateHelper.tsToDateTime(item.eventTs), first(item.imgs));
    }
}
