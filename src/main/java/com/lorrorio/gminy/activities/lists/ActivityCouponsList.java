/*
 * Shows the coupons of one company or of one coupon category in a list, and opens a coupon's
 * detail screen when a row is tapped. onCreate reads the intent extras and finishes early if both
 * ids are missing. onResume then calls populateListView, which queries the database and builds or
 * refreshes the adapter. onDestroy closes whatever cursor is current.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.adapters.CouponsListAdapter;

public class ActivityCouponsList extends ActivityBase {
	public static final String EXTRA_COUPON_CATEGORY_ID = "category_id";
	public static final String EXTRA_COMPANY_ID = "company_id";

	/**
	 * Cursor currently shown by mAdapter; it is replaced on every reload and closed in onDestroy.
	 */
	private Cursor mCursor;
	private ListView mListView;
	private CouponsListAdapter mAdapter;
	private long mCompanyId;
	private long mCategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initToolbar();
		TextView tv_title = (TextView)findViewById(R.id.toolbar_TV_title);
		tv_title.setText(getString(R.string.coupons));

		// The company id wins: the category extra is read only when no company id came in, so a
		// caller passing both gets the company's coupons.
		mCompanyId = getIntent().getLongExtra(EXTRA_COMPANY_ID,0);
		if (mCompanyId==0) {
			mCategoryId = getIntent().getLongExtra(EXTRA_COUPON_CATEGORY_ID,0);
			if (mCategoryId==0) {
				// With neither id there is nothing to query, so the user is told that data is
				// missing and the screen closes before the list is wired up.
				Toast.makeText(getApplicationContext(),R.string.data_missing,Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// l is the item id the adapter reports for the tapped row, passed on as the coupon
				// id.
				goToCoupon(l);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-querying on every resume, not just once in onCreate, lets the list pick up changes
		// made while another screen was in front.
		populateListView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor!=null && !mCursor.isClosed())
			mCursor.close();
	}

	private void populateListView() {
		boolean firstLoad;
		// A null cursor means no adapter exists yet; otherwise the old cursor is closed before a
		// new one replaces it.
		if (mCursor==null) {
			firstLoad = true;
		} else {
			mCursor.close();
			firstLoad = false;
		}

		if (mCompanyId>0) {
			mCursor = mDb.getCouponsOfCompany(mCompanyId);
		}
		else if (mCategoryId>0) {
			mCursor = mDb.getCouponsByCategory(mCategoryId);
		}

		if (firstLoad) {
			// On the first load the adapter is created and attached; later loads only swap its
			// cursor, so the ListView keeps the same adapter.
			mAdapter = new CouponsListAdapter(this,R.layout.list_item_coupon,mCursor,false);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.changeCursor(mCursor);
		}
	}

	private void goToCoupon(long couponId) {
		Intent i = new Intent(this, ActivityCouponDetails.class);
		i.putExtra(ActivityCouponDetails.EXTRA_COUPON_ID,couponId);
		startActivity(i);
	}


}
