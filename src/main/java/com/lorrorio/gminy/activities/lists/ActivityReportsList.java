/*
 * Lists reports using the inherited list screen and adds a floating button for creating a new
 * report. The setContentView override swaps in the layout that has this button, so the
 * findViewById call in onCreate finds it. Taps on rows open ActivityReportDetails.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.reports.ActivityCreateReport;
import com.lorrorio.gminy.adapters.ReportsListAdapter;

public class ActivityReportsList extends ActivitySocialList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_title = (TextView)findViewById(R.id.toolbar_TV_title);
		if (mParentCategoryId>0)
			tv_title.setText(mDb.getCategoryName(mParentCategoryId));
		else
			tv_title.setText(R.string.reports);

		// The button is looked up after super.onCreate, by which point the layout with
		// list_fab_add must be set, since setContentView always installs activity_list_fab.
		findViewById(R.id.list_fab_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Creating a report requires sign-in; the module id is passed on, so the new
				// report belongs to the module being listed.
				if (isSignedIn()) {
					Intent i = new Intent(ActivityReportsList.this, ActivityCreateReport.class);
					i.putExtra(ActivityCreateReport.EXTRA_MODULE_ID,mModuleId);
					startActivity(i);
				} else {
					showSignInMessage();
				}
			}
		});
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(R.layout.activity_list_fab);
	}

	@NonNull
	@Override
	Cursor loadCursorData(long moduleId, long parentCategoryId) {
		return mDb.getReports(moduleId,parentCategoryId);
	}

	@NonNull
	@Override
	ResourceCursorAdapter createAdapter(Cursor cursor) {
		return new ReportsListAdapter(this, R.layout.list_item_report, cursor, false, this);
	}

	@Override
	protected void showDetails(long moduleId,long parentCategoryId, long reportId) {
		Intent i = new Intent(this, ActivityReportDetails.class);
		i.putExtra(ActivityReportDetails.EXTRA_REPORT_ID,reportId);
		startActivity(i);
	}

	@Override
	protected boolean autoMoveToDetails() {
		return false;
	}

}
