/*
 * Lists companies with their name, address and logo, plus the social controls under the type
 * "COMPANY".
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.Company;

public class CompaniesListAdapter extends ContentListAdapter<Company> {

    public CompaniesListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityAbstractSocial social) {
        super(context, layout, c, autoRequery, Company.class, social, "COMPANY");
    }

    @Override
    protected void bind(View row, Company item) {
        // The address fills the second line and is hidden when empty. The logo is used as the
        // photo.
        show(row, item.name, item.addr, item.logo);
    }
}
