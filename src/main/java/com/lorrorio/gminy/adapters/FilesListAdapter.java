/*
 * Lists documents by name alone, with the social controls under the type "FILE".
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.Document;

public class FilesListAdapter extends ContentListAdapter<Document> {

    public FilesListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityAbstractSocial social) {
        super(context, layout, c, autoRequery, Document.class, social, "FILE");
    }

    @Override
    protected void bind(View row, Document item) {
        // There is no subtitle and no photo, so both are hidden.
        show(row, item.name, null, null);
    }
}
