/*
 * Lists the projects of a single budget from the local database, with the budget's name as the
 * toolbar title, and opens a project's detail screen when a row is tapped. The budget id arrives
 * as an intent extra. Each onResume and each likes change re-query the database through
 * populateListView, which builds the adapter once and afterwards swaps in a fresh cursor.
 * onDestroy closes whichever cursor is current.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.adapters.BudgetProjectsListAdapter;
import com.lorrorio.gminy.data.models.Budget;

public class ActivityBudgetProjectsList extends ActivityAbstractSocial {

    public static final String EXTRA_BUDGET_ID = "budget_id";

    private ListView mListView;
    private ResourceCursorAdapter mAdapter;
    private Cursor mCursor;
    private long mBudgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar();

        mListView = (ListView)findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showDetails(l);
            }
        });

        // Falls back to 0 when the extra is absent, and that id is then used both for the title
        // lookup and for every project query.
        mBudgetId = getIntent().getLongExtra(EXTRA_BUDGET_ID, 0);
        Budget budget = mDb.getBudgetWithId(mBudgetId);

        TextView title = (TextView)findViewById(R.id.toolbar_TV_title);
        title.setText(budget.name);
    }

    @Override
    public void onResume() {
        super.onResume();
        populateListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCursor != null && !mCursor.isClosed())
            mCursor.close();
    }

    /**
     * Re-queries the database so the rows are rebuilt from fresh data, whereas a favourites-icon
     * change below only redraws the existing rows.
     */
    @Override
    protected void onLikesChanged() {
        populateListView();
    }

    @Override
    protected void changeFavouritesIcon(boolean fillIcon) {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * On the first call mCursor is null, so the adapter is created and attached. On later calls
     * the previous cursor is closed before the new query and the new one is handed to the existing
     * adapter, so only the latest cursor is left for onDestroy to close.
     */
    private void populateListView() {

        boolean firstTime;

        if(mCursor == null)
            firstTime = true;
        else {
            mCursor.close();
            firstTime = false;
        }

        mCursor = mDb.getBudgetProjects(mBudgetId);
        if(firstTime) {
            mAdapter = new BudgetProjectsListAdapter(this, R.layout.list_item_budget_project, mCursor, false, this);
            mListView.setAdapter(mAdapter);
        }
        else {
            mAdapter.changeCursor(mCursor);
        }
    }

    protected void showDetails(long projectId) {
        Intent intent = new Intent(this, ActivityBudgetProjectDetails.class);
        intent.putExtra(ActivityBudgetProjectDetails.EXTRA_BUDGET_PROJECT_ID, projectId);
        startActivity(intent);
    }
}
