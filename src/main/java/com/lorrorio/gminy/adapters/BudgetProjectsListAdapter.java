/*
 * Lists budget projects with their name, author and first image, plus the social controls bound
 * under the type "BUDGETPROJECT".
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.BudgetProject;

public class BudgetProjectsListAdapter extends ContentListAdapter<BudgetProject> {

    public BudgetProjectsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityAbstractSocial social) {
        // The type string tells the social callbacks which kind of content a tap refers to.
        super(context, layout, c, autoRequery, BudgetProject.class, social, "BUDGETPROJECT");
    }

    @Override
    protected void bind(View row, BudgetProject item) {
        // first() yields null when there are no images, and a null URL hides the photo.
        show(row, item.name, item.author, first(item.imgs));
    }
}
