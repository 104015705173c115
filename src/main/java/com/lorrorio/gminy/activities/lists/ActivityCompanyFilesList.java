/*
 * Lists the documents of one company, read once from the local database in onCreate, and opens the
 * tapped document through DocumentOpen using its type and URL. The list is built from the
 * documents' names, so row positions line up with array indexes.
 */
package com.lorrorio.gminy.activities.lists;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CompanyDocumentsArrayAdapter;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.utils.DocumentOpen;

public class ActivityCompanyFilesList extends ActivityBase {

    public static final String EXTRA_COMPANY_ID = "company_id";
    private ListView mListView;
    private CompanyDocumentsArrayAdapter mAdapter;
    private long mCompanyId;
    private Document[] mCompanyDocs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar();
        TextView title = (TextView)findViewById(R.id.toolbar_TV_title);
        title.setText(getString(R.string.files));

        mCompanyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);
        mCompanyDocs = mDb.getCompanyDocs(mCompanyId);
        // With no documents the screen shows a notice and finishes. Returning here skips the list
        // setup, and Android then goes straight to onDestroy without calling onResume.
        if(mCompanyDocs == null || mCompanyDocs.length == 0) {
            Toast.makeText(this, R.string.data_missing, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mListView = (ListView)findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToFile(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        populateListView();
    }

    private void populateListView()
    {
        // Names are copied in array order, so row i shows mCompanyDocs[i], which goToFile relies
        // on when it maps a tap position back to a document.
        String [] data = new String[mCompanyDocs.length];
        for(int i = 0; i < mCompanyDocs.length; i++)
        {
            data[i] = mCompanyDocs[i].name;
        }

        mAdapter = new CompanyDocumentsArrayAdapter(this, R.layout.list_item_company_file, data);
        mListView.setAdapter(mAdapter);
    }

    private void goToFile(int position)
    {
        // Guards against a position beyond the array, in which case the tap does nothing.
        if(position < mCompanyDocs.length)
            DocumentOpen.open(this, mCompanyDocs[position].type, mCompanyDocs[position].url);
    }
}
