/*
 * Lists radio entries using the inherited list screen, supplying the radio query, its row adapter
 * and the step that starts ActivityRadioDetails with the tapped id. Title selection waits for
 * super.onCreate so the inherited fields are ready.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.adapters.RadioListAdapter;

public class ActivityRadioList extends ActivitySocialList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_title = (TextView)findViewById(R.id.toolbar_TV_title);
		// A positive parent category id titles the screen with the category's name; zero uses the
		// generic radio title.
		if (mParentCategoryId>0)
			tv_title.setText(mDb.getCategoryName(mParentCategoryId));
		else
			tv_title.setText(R.string.radio);
	}

	@NonNull
	@Override
	Cursor loadCursorData(long moduleId, long parentCategoryId) {
		return mDb.getRadio(moduleId,parentCategoryId);
	}

	@NonNull
	@Override
	ResourceCursorAdapter createAdapter(Cursor cursor) {
		// The adapter is built without the activity as a final argument, as with the obituary
		// list.
		return new RadioListAdapter(this, R.layout.list_item_radio, cursor, false);
	}

	@Override
	protected void showDetails(long moduleId,long parentCategoryId, long radioId) {
		Intent i = new Intent(this, ActivityRadioDetails.class);
		i.putExtra(ActivityRadioDetails.EXTRA_RADIO_ID,radioId);
		startActivity(i);
	}


}
