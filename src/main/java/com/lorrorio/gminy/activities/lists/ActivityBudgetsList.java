/*
 * Lists budgets for the module and parent category held by the shared social list base, supplying
 * that base with the budget query, the budget row adapter and the screen that a tap opens.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.BudgetsListAdapter;

public class ActivityBudgetsList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = (TextView)findViewById(R.id.toolbar_TV_title);
        // A positive parent category names the screen after that category; otherwise the generic
        // budgets title is used.
        if (mParentCategoryId > 0)
            title.setText(mDb.getCategoryName(mParentCategoryId));
        else
            title.setText(R.string.budgets);
    }

    @Override
    @NonNull
    Cursor loadCursorData(long moduleId, long parentCategoryId)
    {
        return mDb.getBudgets(moduleId, parentCategoryId);
    }

    @Override
    @NonNull
    ResourceCursorAdapter createAdapter(Cursor cursor)
    {
        return new BudgetsListAdapter(this, R.layout.list_item_budget, cursor, false);
    }

    /**
     * Ignores the module and category ids and opens the projects list for the tapped budget id.
     */
    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long id)
    {
        Intent intent = new Intent(this, ActivityBudgetProjectsList.class);
        intent.putExtra(ActivityBudgetProjectsList.EXTRA_BUDGET_ID, id);
        startActivity(intent);
    }

    @Override
    protected boolean autoMoveToDetails()
    {
        return false;
    }
}
