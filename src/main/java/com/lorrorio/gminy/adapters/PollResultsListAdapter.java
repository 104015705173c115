/*
 * Shows each result question as a row with the question text as its title. The subtitle has one
 * line per answer, giving its votes and its rounded percent of the question's total. The total is
 * summed in a first pass because every percent needs it.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.PollAnswer;
import com.lorrorio.gminy.data.models.PollQuestion;

/** A poll's results: each question with its answers' votes and their share of the question's votes. */
public class PollResultsListAdapter extends BaseAdapter {
    private final Context mContext;
    private final PollQuestion[] mResults;

    public PollResultsListAdapter(Context context, Poll poll) {
        mContext = context;
        mResults = poll.results;
    }

    @Override
    public int getCount() {
        return mResults.length;
    }

    @Override
    public Object getItem(int position) {
        return mResults[position];
    }

    @Override
    public long getItemId(int position) {
        return mResults[position].id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_item_row, parent, false);
        PollQuestion question = mResults[position];
        int total = 0;
        for (PollAnswer answer : question.answers) {
            total += answer.votes;
        }
        StringBuilder lines = new StringBuilder();
        for (PollAnswer answer : question.answers) {
            if (lines.length() > 0) {
                lines.append('\n');
            }
            // Percents are rounded: votes of 1 and 2 out of 3 give 33 and 67, while three answers
            // of 1 vote each give 33 apiece, 99 together. A question with no votes shows 0 for
            // every answer instead of dividing by zero.
            int percent = total > 0 ? Math.round(answer.votes * 100f / total) : 0;
            lines.append(mContext.getString(R.string.poll_result_line, answer.answer, answer.votes, percent));
        }
        ContentListAdapter.show(row, question.question, lines, null);
        return row;
    }
}
