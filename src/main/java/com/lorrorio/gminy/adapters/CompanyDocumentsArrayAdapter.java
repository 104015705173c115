package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The names of a company's documents; the row layout is a single TextView. */
public class CompanyDocumentsArrayAdapter extends ArrayAdapter<String> {

    public CompanyDocumentsArrayAdapter(Context context, int layout, String[] names) {
        super(context, layout, names);
    }
}
