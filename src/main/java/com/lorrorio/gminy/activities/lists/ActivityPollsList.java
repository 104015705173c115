/*
 * Lists polls using the inherited list screen and decides per tap whether to show results or open
 * the fill-in form. The choice depends on whether the poll is still open, whether the user is
 * signed in and whether the poll was already filled.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.polls.ActivityPollFill;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.adapters.PollsListAdapter;
import com.lorrorio.gminy.data.models.Poll;

import java.util.Calendar;

public class ActivityPollsList extends ActivitySocialList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_title = (TextView)findViewById(R.id.toolbar_TV_title);
		// The title is always the fixed polls string, whatever category is set.
		tv_title.setText(R.string.polls);
	}

	@NonNull
	@Override
	Cursor loadCursorData(long moduleId, long parentCategoryId) {
		return mDb.getPolls(moduleId,parentCategoryId);
	}

	@NonNull
	@Override
	ResourceCursorAdapter createAdapter(Cursor cursor) {
		return new PollsListAdapter(this, R.layout.list_item_poll, cursor, false, this);
	}

	@Override
	protected boolean autoMoveToDetails() {
		return false;
	}

	@Override
	protected void showDetails(long moduleId, long parentCategoryId, long pollId) {
		Poll poll = mDb.getPollWithId(pollId, false);

		boolean show_results = true;
		// activeTill is multiplied by 1000 before it is compared with the current time in
		// milliseconds, so it is held in seconds. For example, activeTill 1,700,000,000 becomes
		// 1,700,000,000,000 ms. Only an active poll whose end is now or later counts as open.
		if (poll.active && poll.activeTill * 1000L >= Calendar.getInstance().getTimeInMillis()) {
			show_results = false;
		}

		if (show_results) {
			// Closed or expired polls go straight to results, with no sign-in needed.
			showPollResults(pollId);
			return;
		}

		// An open poll needs a signed-in user; the sign-in check comes before the filled check.
		if (!isSignedIn()) {
			showSignInMessage();
			return;
		}

		if (poll.filled) {
			showMessage(R.string.poll_filled_already);
			return;
		}

		Intent i = new Intent(this, ActivityPollFill.class);
		i.putExtra(ActivityPollFill.EXTRA_POLL_ID,pollId);
		startActivity(i);
	}

	/**
	 * Public, so code holding this activity, such as the adapter it is passed to, can open results
	 * directly.
	 */
	public void showPollResults(long pollId) {
		Intent i = new Intent(this, ActivityPollResults.class);
		i.putExtra(ActivityPollResults.EXTRA_POLL_ID,pollId);
		startActivity(i);
	}

}
