/*
 * Shows RSS news for one parent category from the local database while fetching fresh items in the
 * background. Each onResume queues a download on ConnectionService, shows the stored rows at once
 * and registers mReceiver. A successful download re-queries the list; a failed RSS download shows
 * an error. onPause unregisters the receiver, so results that arrive while the screen is hidden
 * are not delivered here.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityRssNewsDetails;
import com.lorrorio.gminy.adapters.RssNewsListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityRssNewsList extends ActivityBase {
	public static final String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";

	private Cursor mCursor;
	private ListView mListView;
	private ResourceCursorAdapter mAdapter;
	protected long mParentCategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initToolbar();

		// Zero when the extra is absent; it then still goes to the query and the download, and
		// only the title changes.
		mParentCategoryId = getIntent().getLongExtra(EXTRA_PARENT_CATEGORY_ID,0);

		TextView tv_title = (TextView)findViewById(R.id.toolbar_TV_title);
		if (mParentCategoryId>0)
			tv_title.setText(mDb.getCategoryName(mParentCategoryId));
		else
			tv_title.setText(R.string.news);

		mListView = (ListView) findViewById(R.id.listView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ActivityRssNewsList.this.showDetails(l);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The download is queued before the cached rows are shown, so the user sees stored items
		// while the progress bar runs.
		downloadCategoryContent();
		populateListView();
		// Registration happens on every resume and is undone in onPause. The two must stay paired,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(mReceiver,mReceiver.getNewsroomDownloadIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor!=null && !mCursor.isClosed())
			mCursor.close();
	}

	private void populateListView() {
		boolean firstLoad;
		// A null cursor means the adapter has not been created; otherwise the previous cursor is
		// closed before being replaced.
		if (mCursor==null) {
			firstLoad = true;
		} else {
			mCursor.close();
			firstLoad = false;
		}

		mCursor = mDb.getRssNews(mParentCategoryId);
		// The first load attaches a new adapter; later loads, such as after a finished download,
		// swap the cursor on the same adapter.
		if (firstLoad) {
			mAdapter = new RssNewsListAdapter(this,R.layout.list_item_news, mCursor, false);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.changeCursor(mCursor);
		}
	}

	private void showDetails(long newsId) {
		Intent i = new Intent(this, ActivityRssNewsDetails.class);
		i.putExtra(ActivityRssNewsDetails.EXTRA_NEWS_ID,newsId);
		startActivity(i);
	}

	private void downloadCategoryContent() {
		showProgressBar();

		// An explicit intent naming the service class and the RSS action, with the category id as
		// the only parameter.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConnectionService.class);
		intent.setAction(ConnectionService.ACTION_GET_RSS);
		intent.putExtra(ConnectionService.PARAM_PARENT_CATEGORY_ID,mParentCategoryId);
		ConnectionService.enqueueWork(getApplicationContext(), intent);
	}

	private void dataDownloaded() {
		// Hides the progress bar shown in downloadCategoryContent, then re-queries so newly stored
		// items appear.
		hideProgressBar();
		populateListView();
	}

	private void dataDownloadError(String message) {
		hideProgressBar();
		// A null or empty message falls back to the generic loading error string.
		if (message!=null && message.length()>0) {
			showMessage(message);
		} else {
			showMessage(R.string.error_loading_data);
		}
	}

	/**
	 * Built when the activity object is constructed, so it exists before onResume registers it.
	 */
	protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

		@Override
		protected void onNewsroomDownloaded(long moduleId) {
			super.onNewsroomDownloaded(moduleId);
			// The module id is not checked, so any newsroom download event refreshes this list.
			ActivityRssNewsList.this.dataDownloaded();
		}

		@Override
		protected boolean onOperationFailed(String action, long requestId, String code, String message) {
			// Only failures of the RSS request are reported here; other failed actions go straight
			// to the inherited handling, whose return value is passed back unchanged.
			if (action.equals(ConnectionService.RESULT_GET_RSS)) {
				ActivityRssNewsList.this.dataDownloadError(message);
			}
			return super.onOperationFailed(action,requestId,code,message);
		}
	};

}
