/*
 * Lists news items using the inherited list screen, supplying the news query, the news row adapter
 * and a tap handler that opens ActivityNewsDetails with the chosen id. Title selection runs after
 * super.onCreate, so the inherited fields are already filled.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.adapters.NewsListAdapter;

public class ActivityNewsList extends ActivitySocialList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_title = (TextView)findViewById(R.id.toolbar_TV_title);
		// A positive parent category id shows that category's name as the title; zero keeps the
		// plain news title.
		if (mParentCategoryId>0)
			tv_title.setText(mDb.getCategoryName(mParentCategoryId));
		else
			tv_title.setText(R.string.news);
	}

	@NonNull
	@Override
	Cursor loadCursorData(long moduleId, long parentCategoryId) {
		return mDb.getNews(moduleId,parentCategoryId);
	}

	@NonNull
	@Override
	ResourceCursorAdapter createAdapter(Cursor cursor) {
		return new NewsListAdapter(this, R.layout.list_item_news, cursor, false, this);
	}

	@Override
	protected void showDetails(long moduleId,long parentCategoryId, long newsId) {
		Intent i = new Intent(this, ActivityNewsDetails.class);
		i.putExtra(ActivityNewsDetails.EXTRA_NEWS_ID,newsId);
		startActivity(i);
	}

}
