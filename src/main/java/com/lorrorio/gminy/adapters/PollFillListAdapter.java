/*
 * Shows a poll's questions as rows, each with a RadioGroup of its answers, and records the clicked
 * answer in an array indexed like the questions. That array outlives recycled row views, so
 * getView rebuilds each group from it. buildAnswers then reads the same array to produce the JSON,
 * or "" while any question is still open.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.PollAnswer;
import com.lorrorio.gminy.data.models.PollQuestion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The questions of a poll, one answer chosen for each. buildAnswers() gives what
 * send_poll_answers takes.
 */
public class PollFillListAdapter extends BaseAdapter {
    private final Context mContext;
    private final PollQuestion[] mQuestions;
    /** The chosen answer's id per question; 0 while unanswered. */
    private final long[] mChosen;

    public PollFillListAdapter(Context context, PollQuestion[] questions) {
        mContext = context;
        mQuestions = questions;
        // Java zeroes the new array, so every question starts unanswered; answer ids are taken to
        // be nonzero.
        mChosen = new long[mQuestions.length];
    }

    /**
     * "" until every question is answered; then JSON of question id to answer id, e.g.
     * {"11":112,"12":121}.
     */
    public String buildAnswers() {
        // LinkedHashMap keeps the keys in question order, and Gson writes the Long keys as JSON
        // strings, hence "11" in the example.
        Map<Long, Long> answers = new LinkedHashMap<>();
        for (int i = 0; i < mQuestions.length; i++) {
            if (mChosen[i] == 0) {
                return "";
            }
            answers.put(mQuestions[i].id, mChosen[i]);
        }
        // With zero questions the loop does nothing and this yields "{}".
        return new Gson().toJson(answers);
    }

    @Override
    public int getCount() {
        return mQuestions.length;
    }

    @Override
    public Object getItem(int position) {
        return mQuestions[position];
    }

    @Override
    public long getItemId(int position) {
        return mQuestions[position].id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_item_poll_question, parent, false);
        PollQuestion question = mQuestions[position];
        ((TextView) row.findViewById(R.id.list_item_TV_title)).setText(question.question);

        RadioGroup group = (RadioGroup) row.findViewById(R.id.list_item_RG_answers);
        // A recycled row still holds the previous question's buttons, so they are cleared before
        // this question's answers are added.
        group.removeAllViews();
        for (final PollAnswer answer : question.answers) {
            RadioButton rb = new RadioButton(mContext);
            rb.setText(answer.answer);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final, so each listener writes the slot of the question it was
                    // built for.
                    mChosen[position] = answer.id;
                }
            });
            // Checked once in the group, so the group unchecks the others.
            group.addView(rb);
            rb.setChecked(mChosen[position] == answer.id);
        }
        return row;
    }
}
