/*
 * Shows one budget project read from the local database through the id in the launching intent,
 * and lets a signed-in user vote for it. initializeContent fills the views from the project and
 * its budget. It then chooses between the voting panel and the winner panel from the budget's
 * status and end time. A vote passes the checks in processVote and is then queued to
 * ConnectionService. The outcome returns as a broadcast to mReceiver, which is registered only
 * between onResume and onPause; a successful vote rebuilds the screen by calling initializeContent
 * again.
 */
package com.lorrorio.gminy.activities.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivityProfile;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.BudgetProject;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import java.util.Calendar;

public class ActivityBudgetProjectDetails extends ActivitySocialDetails {

	/**
	 * Intent extra key under which callers pass the project id; getObjectId reads it as a long and
	 * falls back to 0 when it is absent.
	 */
	public static final String EXTRA_BUDGET_PROJECT_ID = "budget_project_id";

	/**
	 * Set on every initializeContent call; it stays null when the database has no project for the
	 * id, and getGminyShareContent then returns null.
	 */
	private BudgetProject mBudgetProject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_details_budget_project);
		initToolbar();
		setTranslucentStatusBar(getWindow());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with the unregisterReceiver call in onPause. Vote results
		// broadcast while the screen is paused are not delivered here, and calling
		// unregisterReceiver without a matching register throws IllegalArgumentException.
		registerReceiver(mReceiver, mReceiver.getSendBudgetVoteIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected long getObjectId() {
		Intent intent = getIntent();
		return intent.getLongExtra(EXTRA_BUDGET_PROJECT_ID, 0L);
	}

	@Override
	protected void initializeContent() {
		// The project is re-read from the database on every call, including the call mReceiver
		// makes after a successful vote.
		mBudgetProject = mDb.getBudgetProjectWithId(getObjectId());
		// With no project found, no view is filled and the layout keeps its defaults.
		if (mBudgetProject != null) {

			// gallery
			initializeGallery(mBudgetProject.imgs);

			// name
			((TextView) findViewById(R.id.activity_details_budget_project_TV_name))
					.setText(mBudgetProject.name);

			// abstr
			TextView abstrTV = (TextView) findViewById(R.id.activity_details_budget_project_TV_abstr);
			// The null image getter means img tags load no picture, and HtmlTagsHandler receives
			// the tags Html does not handle itself; the movement method makes links in the parsed
			// text respond to taps.
			abstrTV.setText(Html.fromHtml(mBudgetProject.abstr, null,
					new HtmlTagsHandler()));
			abstrTV.setMovementMethod(SafeLinkMovementMethod.getInstance());

			// descr
			TextView descrTV = (TextView) findViewById(R.id.activity_details_budget_project_TV_descr);
			descrTV.setText(Html.fromHtml(mBudgetProject.descr, null,
					new HtmlTagsHandler()));
			descrTV.setMovementMethod(SafeLinkMovementMethod.getInstance());

			// author,email,phone
			initContactTextView(
					R.id.activity_details_budget_project_TV_author,
					mBudgetProject.author);
			initMailTextView(R.id.activity_details_budget_project_TV_email,
					mBudgetProject.email);
			initPhoneTextView(R.id.activity_details_budget_project_TV_phone,
					mBudgetProject.phone);

			// The editorial block is hidden only when all three fields are empty;
			// TextUtils.isEmpty counts both null and "" as empty.
			if (TextUtils.isEmpty(mBudgetProject.email)
					&& TextUtils.isEmpty(mBudgetProject.phone)
					&& TextUtils.isEmpty(mBudgetProject.author)) {
				findViewById(R.id.activity_details_budget_project_LL_editorial)
						.setVisibility(View.GONE);
			}

			// termin
			final Budget budget = mDb.getBudgetWithId(mBudgetProject.budgetId);

			// When the budget is missing, neither panel's visibility is changed, so both keep
			// their layout defaults.
			if (budget != null) {
				final LinearLayout voteLayout = (LinearLayout) findViewById(R.id.activity_details_budget_project_LL_vote);
				final LinearLayout winnerLayout = (LinearLayout) findViewById(R.id.activity_details_budget_project_LL_winner);

				// Voting is open only while status is 0 and the end time is still ahead.
				// lastsTillTs is in seconds and is scaled to milliseconds before the comparison,
				// e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms. The L suffix keeps the
				// product in long arithmetic.
				if ((budget.status == 0)
						&& ((budget.lastsTillTs * 1000L) > Calendar
								.getInstance().getTimeInMillis())) {
					voteLayout.setVisibility(View.VISIBLE);
					winnerLayout.setVisibility(View.GONE);

					findViewById(R.id.activity_details_budget_project_BT_vote)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									processVote(mBudgetProject);
								}
							});

					findViewById(R.id.activity_details_budget_project_TV_terms)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											ActivityBudgetProjectDetails.this,
											ActivityTerms.class);
									// The "terms" link opens the budget's rules text, while the
									// privacy link below opens budget.terms.
									intent.putExtra(ActivityTerms.EXTRA_TERMS, budget.rules);
									startActivity(intent);
								}
							});

					findViewById(
							R.id.activity_details_budget_project_TV_privacy)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											ActivityBudgetProjectDetails.this,
											ActivityTerms.class);
									intent.putExtra(ActivityTerms.EXTRA_TERMS, budget.terms);
									startActivity(intent);
								}
							});

				} else {
					// Once voting is closed, only a winning project shows a panel, with its vote
					// count formatted into the winner message; any other project hides both
					// panels.
					if (mBudgetProject.winner) {
						winnerLayout.setVisibility(View.VISIBLE);
						voteLayout.setVisibility(View.GONE);
						((TextView) findViewById(R.id.activity_details_budget_project_TV_winner_message))
								.setText(getString(
										R.string.budget_project_winner_message,
										mBudgetProject.votes));
					} else {
						winnerLayout.setVisibility(View.GONE);
						voteLayout.setVisibility(View.GONE);
					}
				}
			}

			// social forum
			initializeSocialContent(mBudgetProject);
		}
	}

	@Override
	protected SocialContent getGminyShareContent() {
		return mBudgetProject;
	}

	/**
	 * The checks run in a fixed order: sign-in, local already-voted record, terms checkbox,
	 * privacy checkbox, PESEL in the cached profile. The first failure shows its message and
	 * returns before the progress wheel appears or anything is sent.
	 */
	private void processVote(BudgetProject budgetProject) {
		if (!isSignedIn()) {
			showSignInMessage();
			return;
		}

		// The already-voted check consults only the local database.
		if (mDb.isBudgetProjectVoted(budgetProject.id)) {
			showMessage(R.string.budget_project_already_voted);
			return;
		}

		CheckBox termsCB = (CheckBox) findViewById(R.id.activity_details_budget_project_CB_terms_accept);
		CheckBox privacyCB = (CheckBox) findViewById(R.id.activity_details_budget_project_CB_privacy_accept);

		if (!termsCB.isChecked()) {
			showMessage(R.string.terms_accept_error);
			return;
		}

		if (!privacyCB.isChecked()) {
			showMessage(R.string.privacy_accept_error);
			return;
		}

		// check if user has entered pesel number in his user profile
		String userDataJson = mPrefs.getString("user_data_full", null);
		if (!TextUtils.isEmpty(userDataJson)) {
			Gson gson = new Gson();

			ResponseUserData userData = gson.fromJson(userDataJson,
					ResponseUserData.class);

			if (userData != null) {
				if (TextUtils.isEmpty(userData.pesel)) {
					// Whichever button is tapped, the vote is not sent. OK opens the profile
					// screen so the number can be entered, and the user must then tap vote again.
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setCancelable(true)
							.setMessage(R.string.budget_project_pesel_required)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											Intent profileIntent = new Intent(
													ActivityBudgetProjectDetails.this,
													ActivityProfile.class);
											startActivity(profileIntent);
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).show();

					return;
				}
			}
		}

		// The wheel stays up until mReceiver reports success or failure, since both paths hide it.
		showProgressWheel();

		Intent sendVoteIntent = new Intent();
		sendVoteIntent.setClass(getApplicationContext(),
				ConnectionService.class);
		sendVoteIntent
				.setAction(ConnectionService.ACTION_SEND_BUDGET_VOTE);

		// The service receives both the budget id and the project id.
		sendVoteIntent.putExtra(ConnectionService.PARAM_BUDGET_ID,
				budgetProject.budgetId);
		sendVoteIntent.putExtra(ConnectionService.PARAM_BUDGET_PROJECT_ID,
				budgetProject.id);

		// The request runs asynchronously; this method returns at once, and the result arrives
		// later as a broadcast.
		ConnectionService.enqueueWork(getApplicationContext(), sendVoteIntent);
	}

	/**
	 * Both callbacks hide the progress wheel that processVote showed.
	 */
	protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
		protected void onBudgetProjectVoteSend(long budgetProjectId) {
			super.onBudgetProjectVoteSend(budgetProjectId);

			hideProgressWheel();

			Toast.makeText(getApplicationContext(),
					R.string.budget_project_voted_thanks, Toast.LENGTH_SHORT)
					.show();

			// The whole screen is refilled from the database after a successful vote.
			initializeContent();
		};

		protected boolean onOperationFailed(String action,
				long actionId, String code, String error) {
			// No action check is made here, so every failure this receiver is told about hides the
			// wheel and shows a message before the base handling runs.
			dataSendError(error);
			return super.onOperationFailed(action, actionId, code,
					error);
		};
	};

	/**
	 * A null or empty server message falls back to the generic send-error string.
	 */
	private void dataSendError(String message) {
		hideProgressWheel();
		if (message != null && message.length() > 0) {
			showMessage(message);
		} else {
			showMessage(R.string.error_sending_data);
		}
	}

	@Override
	protected String getObjectType() {
		// Fixed type key this screen reports for its object to the shared details base class.
		return "BUDGETPROJECT";
	}
}
