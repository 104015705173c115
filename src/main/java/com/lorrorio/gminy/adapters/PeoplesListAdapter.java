/*
 * Lists persons with the full name as title, function as subtitle and img as picture; the social
 * activity and the kind "PERSON", the kind DBAdapter stores persons under, go to the base adapter.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.data.models.Person;

public class PeoplesListAdapter extends ContentListAdapter<Person> {

    public PeoplesListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityAbstractSocial social) {
        super(context, layout, c, autoRequery, Person.class, social, "PERSON");
    }

    @Override
    protected void bind(View row, Person item) {
        show(row, item.name + " " + item.surname, item.function, item.img);
    }
}
