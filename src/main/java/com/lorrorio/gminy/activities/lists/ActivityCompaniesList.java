/*
 * Lists companies for the module and parent category held by the shared social list base, giving
 * that base the company query, the company row adapter and the details screen that a tap opens.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.adapters.CompaniesListAdapter;

public class ActivityCompaniesList extends ActivitySocialList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = (TextView)findViewById(R.id.toolbar_TV_title);
        // Titles the screen with the parent category's name when one is set, otherwise with the
        // generic companies title.
        if(mParentCategoryId > 0)
            title.setText(mDb.getCategoryName(mParentCategoryId));
        else
            title.setText(R.string.companies);
    }

    @Override
    @NonNull
    Cursor loadCursorData(long moduleId, long parentCategoryId)
    {
        return mDb.getCompanies(moduleId, parentCategoryId);
    }

    @Override
    @NonNull
    ResourceCursorAdapter createAdapter(Cursor cursor)
    {
        return new CompaniesListAdapter(this, R.layout.list_item_company, cursor, false, this);
    }

    /**
     * Only the tapped row id is forwarded; the module and category ids are not passed on.
     */
    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long id)
    {
        Intent intent = new Intent(this, ActivityCompanyDetails.class);
        intent.putExtra(ActivityCompanyDetails.EXTRA_ID, id);
        startActivity(intent);
    }

}
