/*
 * Lists texts for a module or category, titling the toolbar with the category's stored name or a
 * generic texts label, and opens a tapped text by its id in the text details screen.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.adapters.TextsListAdapter;

public class ActivityTextsList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_TV_title);
        // A positive parent id names a category, so its name becomes the title; 0, the value when
        // the extra is missing, shows the generic label.
        if (mParentCategoryId > 0) {
            String catName = mDb.getCategoryName(mParentCategoryId);
            tvTitle.setText(catName);
        } else {
            tvTitle.setText(R.string.texts);
        }
    }

    @Override
    @NonNull
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getTexts(moduleId, parentCategoryId);
    }

    @Override
    @NonNull
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new TextsListAdapter(this, R.layout.list_item_text, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long id) {
        Intent intent = new Intent(this, ActivityTextDetails.class);
        intent.putExtra(ActivityTextDetails.EXTRA_TEXT_ID, id);
        startActivity(intent);
    }
}
