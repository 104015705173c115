/*
 * Lists polls with a state line chosen from whether the poll is open and whether it was filled.
 * Only an open, filled poll's line gets a click handler, and that handler asks the activity to
 * show the poll's results.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.utils.DateHelper;

/**
 * Polls with their state: open till a date, filled (its line opens the results) or closed.
 */
public class PollsListAdapter extends ContentListAdapter<Poll> {
    private final ActivityPollsList mActivity;

    public PollsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityPollsList activity) {
        super(context, layout, c, autoRequery, Poll.class, activity, "POLL");
        mActivity = activity;
    }

    @Override
    protected void bind(View row, final Poll item) {
        Context context = row.getContext();
        // The same rule as ActivityPollsList.showDetails: open up to and including activeTill.
        boolean open = item.active && item.activeTill * 1000L >= System.currentTimeMillis();
        String state;
        // Closed is tested first, so a filled poll past its date shows as closed and gets no
        // results link.
        if (!open) {
            state = context.getString(R.string.poll_closed);
        } else if (item.filled) {
            state = context.getString(R.string.poll_filled_show_results);
        } else {
            state = context.getString(R.string.poll_active_till, DateHelper.tsToDate(item.activeTill));
        }
        show(row, item.name, state, null);

        TextView tvState = (TextView) row.findViewById(R.id.list_item_TV_subtitle);
        if (open && item.filled) {
            tvState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showPollResults(item.id);
                }
            });
        } else {
            // Rows are recycled, so the listener and clickable flag left by an earlier filled
            // poll's row must be cleared here.
            tvState.setOnClickListener(null);
            tvState.setClickable(false);
        }
    }
}
