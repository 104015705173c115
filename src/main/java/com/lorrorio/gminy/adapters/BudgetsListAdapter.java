/*
 * Lists budgets by name and image. Without a social screen the rows get no likes, comments or
 * favourite mark.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.data.models.Budget;

public class BudgetsListAdapter extends ContentListAdapter<Budget> {

    public BudgetsListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery, Budget.class);
    }

    @Override
    protected void bind(View row, Budget item) {
        // A null subtitle hides the second line.
        show(row, item.name, null, item.img);
    }
}
