/*
 * Drives four details screens under Robolectric and checks the order in which each one refuses an
 * action before carrying it out. The actions are voting for a budget project, sending the offer
 * lead form with its terms and rules pages, redeeming a coupon with a PIN, and the like, dislike,
 * favourite and share controls of a news item. Each test loads a module with download, starts the
 * screen with start and extras, and acts on its views. It then reads the outcome from toasts,
 * dialogs, the DBAdapter singleton and the requests recorded by BackendStandIn. Where a step is
 * followed by Host.runBackgroundWork, its effects are asserted only after that call.
 */
package com.lorrorio.gminy.activities.details;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendStandIn;

import static com.lorrorio.gminy.testing.Screens.assertToast;
import static com.lorrorio.gminy.testing.Screens.dialogMessage;
import static com.lorrorio.gminy.testing.Screens.download;
import static com.lorrorio.gminy.testing.Screens.extras;
import static com.lorrorio.gminy.testing.Screens.next;
import static com.lorrorio.gminy.testing.Screens.signIn;
import static com.lorrorio.gminy.testing.Screens.start;
import static com.lorrorio.gminy.testing.Screens.text;
import static com.lorrorio.gminy.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the details screens rest on, the offer terms and the social bar, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailsScreensTest {

    private Context ctx;
    private DBAdapter db;
    private BackendStandIn backend;

    @Before
    public void setUp() {
        // A new handle is taken in each setUp; in this class only the lead-form test reads its
        // recorded requests.
        backend = Host.backend();
        ctx = RuntimeEnvironment.getApplication();
        // The tests query the adapter directly to see what the screens stored, next to what they
        // show.
        db = DBAdapter.getInstance(ctx);
    }

    @Test
    public void budgetVoteIsCheckedThenMarksTheProjectVoted() {
        // download comes before start, the same order the tests below use for modules 7, 6 and 2.
        download(13);
        ActivityBudgetProjectDetails a = start(ActivityBudgetProjectDetails.class, extras("budget_project_id", 1311));
        TextView vote = a.findViewById(R.id.activity_details_budget_project_BT_vote);

        // With nobody signed in, the first click stops at the sign-in dialog. The checks then fall
        // in the order sign-in, terms, privacy, PESEL, and each click below clears one of them.
        vote.performClick();
        assertEquals(ctx.getString(R.string.bs_sign_in_required), dialogMessage());

        // The third argument is empty for this user, and that is what brings up the PESEL dialog
        // once both boxes are ticked.
        signIn("jan-token", 1, "");
        vote.performClick();
        assertToast(R.string.terms_accept_error);
        ((CheckBox) a.findViewById(R.id.activity_details_budget_project_CB_terms_accept)).setChecked(true);
        vote.performClick();
        assertToast(R.string.privacy_accept_error);
        ((CheckBox) a.findViewById(R.id.activity_details_budget_project_CB_privacy_accept)).setChecked(true);
        vote.performClick();
        assertEquals(ctx.getString(R.string.budget_project_pesel_required), dialogMessage());

        // Switching to a user whose third argument is non-empty lets the vote through. The
        // activity is not restarted, so the boxes ticked above stay ticked.
        signIn("ewa-token", 2, "90010112345");
        vote.performClick();
        // The thanks toast and the stored voted flag for 1311 are only there after background work
        // runs.
        Host.runBackgroundWork();
        assertToast(R.string.budget_project_voted_thanks);
        assertTrue(db.isBudgetProjectVoted(1311));

        // A second click after the stored vote gets the already-voted toast instead of voting
        // again.
        vote.performClick();
        assertToast(R.string.budget_project_already_voted);
    }

    @Test
    public void leadFormIsCheckedThenSent() {
        download(7);
        ActivityOfferDetails offer = start(ActivityOfferDetails.class, extras("offer_id", 701));
        // The interested button fires an intent, next reads it off the offer screen, and start
        // builds the form from it; the terms and rules pages below open the same way.
        offer.findViewById(R.id.activity_details_offer_BT_interested).performClick();
        ActivityOfferCtaForm a = start(ActivityOfferCtaForm.class, next(offer));
        a.findViewById(R.id.activity_details_cta_TV_terms).performClick();
        ActivityOfferTerms terms = start(ActivityOfferTerms.class, next(a));
        // Both links open ActivityOfferTerms, and which link was tapped decides the text and the
        // toolbar title.
        assertEquals("Warunki oferty: przedpłata 30%.", text(terms, R.id.activity_terms_TV_text).trim());
        a.findViewById(R.id.activity_details_cta_TV_rules).performClick();
        ActivityOfferTerms rules = start(ActivityOfferTerms.class, next(a));
        assertEquals("Zasady: odbiór osobisty.", text(rules, R.id.activity_terms_TV_text).trim());
        assertEquals(a.getString(R.string.rules), text(rules, R.id.toolbar_TV_title));

        // On an empty form the name and contact check comes before the consent check.
        a.findViewById(R.id.activity_details_cta_BT_send).performClick();
        assertToast(R.string.enter_name_surname_email_or_phone);

        // A phone given without an email satisfies the contact check, so the next refusal is about
        // consent.
        type(a, R.id.activity_details_cta_ET_name, "Ola");
        type(a, R.id.activity_details_cta_ET_surname, "Lis");
        type(a, R.id.activity_details_cta_ET_phone, "500600700");
        a.findViewById(R.id.activity_details_cta_BT_send).performClick();
        assertToast(R.string.terms_and_data_process_accept_error);

        ((CheckBox) a.findViewById(R.id.activity_details_cta_CB_terms_accept)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.activity_details_cta_CB_pers_data_process_agreement)).setChecked(true);
        a.findViewById(R.id.activity_details_cta_BT_send).performClick();
        Host.runBackgroundWork();
        assertEquals(ctx.getString(R.string.data_sent_thank_you), dialogMessage());
        // Confirming the thank-you dialog finishes the form with RESULT_OK. The main looper is
        // idled so the handling posted by the button runs before isFinishing is read.
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Requests are matched by their string form, so any recorded request whose text contains
        // name=Ola passes.
        assertTrue(backend.requests().toString().contains("name=Ola"));
    }

    @Test
    public void couponNeedsSignInRulesAndTheRightPin() {
        download(6);
        ActivityCouponDetails a = start(ActivityCouponDetails.class, extras("coupon_id", 801));

        // Unlike the budget vote, realize with nobody signed in fires an intent for ActivitySignIn
        // rather than showing a dialog.
        a.findViewById(R.id.activity_details_coupon_BT_realize).performClick();
        assertEquals(ActivitySignIn.class.getName(), next(a).getComponent().getClassName());

        signIn("ewa-token", 2, "90010112345");
        a.findViewById(R.id.activity_details_coupon_BT_realize).performClick();
        assertToast(R.string.terms_accept_error);

        ((CheckBox) a.findViewById(R.id.activity_details_coupon_CB_terms_accept)).setChecked(true);
        // Each enterPin call reopens the PIN dialog; an empty PIN is refused with the enter_pin
        // resource toast.
        enterPin(a, "");
        assertToast(R.string.enter_pin);
        enterPin(a, "9999");
        // A wrong PIN shows a literal message, compared as text rather than by resource, and
        // leaves coupon 801 stored.
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertNotNull(db.getCoupon(801));

        // The correct PIN removes the coupon from the local database and shows the realized
        // dialog.
        enterPin(a, "1234");
        assertNull(db.getCoupon(801));
        assertEquals(ctx.getString(R.string.coupon_realized), dialogMessage());
    }

    @Test
    public void socialBarLikesFavouritesAndShares() {
        download(2);
        // Here sign-in comes before the screen starts, unlike the budget test.
        signIn("jan-token", 1, "");
        ActivityNewsDetails a = start(ActivityNewsDetails.class, extras("news_id", 201));
        TextView like = a.findViewById(R.id.social_BT_like);
        // bs_like_count is a format string; the button shows it filled with the stored count, 3
        // before the click and 4 after.
        assertEquals(ctx.getString(R.string.bs_like_count, 3), like.getText().toString());

        like.performClick();
        Host.runBackgroundWork();
        assertEquals(4, db.getNewsWithId(201).likes);
        assertEquals(ctx.getString(R.string.bs_like_count, 4), like.getText().toString());

        // Disliking an item already liked drops likes from 4 back to 3, while dislikes reads 2.
        a.findViewById(R.id.social_BT_dislike).performClick();
        Host.runBackgroundWork();
        assertEquals(3, db.getNewsWithId(201).likes);
        assertEquals(2, db.getNewsWithId(201).dislikes);

        // The heart toggles: one tap stores item 201 under type NEWS and a second tap removes it.
        a.findViewById(R.id.social_IMG_favourite).performClick();
        assertTrue(db.isFavourite(201, "NEWS"));
        a.findViewById(R.id.social_IMG_favourite).performClick();
        assertFalse(db.isFavourite(201, "NEWS"));

        // Share fires a chooser. The ACTION_SEND intent sits in its EXTRA_INTENT and carries the
        // stored title as text.
        a.findViewById(R.id.social_BT_share).performClick();
        Intent chooser = next(a);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(db.getNewsWithId(201).title, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Clicks realize, fills the PIN field of the newest dialog and confirms, then runs background
     * work. It assumes the click opened a dialog, since lastDialog returns whichever dialog was
     * shown last.
     */
    private void enterPin(ActivityCouponDetails a, String pin) {
        a.findViewById(R.id.activity_details_coupon_BT_realize).performClick();
        AlertDialog dialog = lastDialog();
        ((EditText) dialog.findViewById(R.id.dialog_coupon_ET_pin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runBackgroundWork();
    }

    /**
     * Casts Robolectric's latest dialog to the support AlertDialog; a dialog of another class
     * there throws ClassCastException.
     */
    private static AlertDialog lastDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
