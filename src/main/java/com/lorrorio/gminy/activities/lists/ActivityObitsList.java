/*
 * Lists obituaries using the inherited list screen, supplying the obituary query, its row adapter
 * and the step that opens ActivityObitDetails for a tapped row.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityObitDetails;
import com.lorrorio.gminy.adapters.ObitsListAdapter;

public class ActivityObitsList extends ActivitySocialList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_title = (TextView)findViewById(R.id.toolbar_TV_title);
		// Unlike most lists here, the title is always the fixed obits string, whatever
		// mParentCategoryId holds.
		tv_title.setText(R.string.obits);
	}

	@NonNull
	@Override
	Cursor loadCursorData(long moduleId, long parentCategoryId) {
		return mDb.getObits(moduleId,parentCategoryId);
	}

	@NonNull
	@Override
	ResourceCursorAdapter createAdapter(Cursor cursor) {
		// This adapter gets no activity reference as a final argument, unlike the event, news or
		// people adapters.
		return new ObitsListAdapter(this, R.layout.list_item_obit, cursor, false);
	}

	@Override
	protected void showDetails(long moduleId,long parentCategoryId, long obitId) {
		Intent i = new Intent(this, ActivityObitDetails.class);
		i.putExtra(ActivityObitDetails.EXTRA_OBIT_ID,obitId);
		startActivity(i);
	}

}
