/*
 * Lists files using the inherited list screen. Tapping a file looks up its URL and type and hands
 * both to DocumentOpen instead of starting a detail activity.
 */
package com.lorrorio.gminy.activities.lists;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.FilesListAdapter;
import com.lorrorio.gminy.utils.DocumentOpen;

public class ActivityFilesList extends ActivitySocialList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_title = (TextView)findViewById(R.id.toolbar_TV_title);
		// A positive parent category id titles the screen with the category's name; otherwise the
		// generic files title is used.
		if (mParentCategoryId>0)
			tv_title.setText(mDb.getCategoryName(mParentCategoryId));
		else
			tv_title.setText(R.string.files);
	}

	@NonNull
	@Override
	Cursor loadCursorData(long moduleId, long parentCategoryId) {
		return mDb.getFiles(moduleId,parentCategoryId);
	}

	@NonNull
	@Override
	ResourceCursorAdapter createAdapter(Cursor cursor) {
		return new FilesListAdapter(this, R.layout.list_item_file, cursor, false, this);
	}

	@Override
	protected boolean autoMoveToDetails() {
		return false;
	}

	@Override
	protected void showDetails(long moduleId,long parentCategoryId, long fileId) {
		Pair<String,String> file = mDb.getFileUrlAndType(fileId);
		// When the database has no pair for this id, the tap does nothing.
		if (file!=null) {
			DocumentOpen.open(this,file.second,file.first);
		}
	}

}
