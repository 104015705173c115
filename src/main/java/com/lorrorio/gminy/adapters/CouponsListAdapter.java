/*
 * Lists coupons with their title and photo. The second line holds the company name and validity
 * date, and there is no social part.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.utils.DateHelper;

public class CouponsListAdapter extends ContentListAdapter<Coupon> {

    public CouponsListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery, Coupon.class);
    }

    @Override
    protected void bind(View row, Coupon item) {
        // Built as the validity_date text, a space, then the date DateHelper makes from validTill.
        String validity = row.getContext().getString(R.string.validity_date) + " " + DateHelper.tsToDate(item.validTill);
        // The subtitle is the company name, a comma, then the validity text.
        show(row, item.title, item.companyName + ", " + validity, item.photo);
    }
}
