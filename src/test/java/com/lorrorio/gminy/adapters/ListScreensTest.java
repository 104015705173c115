/*
 * Opens each list screen under Robolectric with a module_id extra, counts or reads its rows, and
 * taps a row by item id. It then starts the screen the fired intent names and checks that the
 * details title contains the row title. Data comes from BackendStandIn, and some tests edit its
 * JSON before starting a list to get a missing description or a one-item list. Beyond plain lists
 * it covers company sub-lists, file links, poll filling and results, RSS links and favourites. The
 * helpers at the end read rows through the list adapter, and loaded waits for the favourites
 * screen, whose rows arrive from a background thread.
 */
package com.lorrorio.gminy.adapters;

import static com.lorrorio.gminy.testing.Screens.assertToast;
import static com.lorrorio.gminy.testing.Screens.dialogMessage;
import static com.lorrorio.gminy.testing.Screens.extras;
import static com.lorrorio.gminy.testing.Screens.next;
import static com.lorrorio.gminy.testing.Screens.row;
import static com.lorrorio.gminy.testing.Screens.signIn;
import static com.lorrorio.gminy.testing.Screens.start;
import static com.lorrorio.gminy.testing.Screens.tap;
import static com.lorrorio.gminy.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityFavouritesList;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.activities.details.ActivityPlaceDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.details.ActivityRssNewsDetails;
import com.lorrorio.gminy.activities.lists.ActivityBudgetProjectsList;
import com.lorrorio.gminy.activities.lists.ActivityBudgetsList;
import com.lorrorio.gminy.activities.lists.ActivityCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCompaniesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyFilesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.activities.lists.ActivityEventsList;
import com.lorrorio.gminy.activities.lists.ActivityFilesList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.activities.lists.ActivityPeopleList;
import com.lorrorio.gminy.activities.lists.ActivityPlacesList;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.lists.ActivityRssNewsList;
import com.lorrorio.gminy.activities.polls.ActivityPollFill;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendStandIn;

/** The list screens against the stand-in: rows shown, a tap opens the details. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private BackendStandIn backend;
    private Context ctx;
    private DBAdapter db;

    @Before
    public void setUp() {
        // A new handle is taken for each test; several tests edit backend.data() before starting a
        // list, and one reads backend.requests() afterwards.
        backend = Host.backend();
        ctx = RuntimeEnvironment.getApplication();
        db = DBAdapter.getInstance(ctx);
    }

    @Test
    public void categoryOpensTheScreenOfItsContents() {
        // Module 1 shows two categories; tapping 101 opens a news list titled with the category
        // name and holding two items.
        ActivityCategoriesList categories = start(ActivityCategoriesList.class, extras("module_id", 1));
        assertEquals(2, count(categories));
        ActivityNewsList sport = start(ActivityNewsList.class, tap(categories, 101));
        assertEquals("Sport", text(sport, R.id.toolbar_TV_title));
        assertEquals(2, count(sport));
    }

    @Test
    public void socialListsOpenTheTappedItem() {
        ActivityNewsList news = start(ActivityNewsList.class, extras("module_id", 2));
        // The like count on the list row is formatted with the same resource the details screen
        // uses.
        assertEquals(ctx.getString(R.string.bs_like_count, 3), rowText(news, 201, R.id.list_item_TV_likes));
        checkDetails(news, 201, ActivityNewsDetails.class, R.id.activity_details_news_TV_title);
        checkDetails(start(ActivityEventsList.class, extras("module_id", 3)), 302, ActivityEventDetails.class,
                R.id.activity_details_event_TV_title);
        // The details of place 401 also fill the social media and documents containers with at
        // least one child each.
        ActivityPlaceDetails place = checkDetails(start(ActivityPlacesList.class, extras("module_id", 4)), 401,
                ActivityPlaceDetails.class, R.id.activity_details_place_TV_name);
        assertTrue(((ViewGroup) place.findViewById(R.id.social_media_LL)).getChildCount() > 0);
        assertTrue(((ViewGroup) place.findViewById(R.id.documents_LL)).getChildCount() > 0);
        // Person 501 comes without a description.
        backend.data().getAsJsonObject("items").getAsJsonArray("people").get(0).getAsJsonObject().remove("descr");
        // The list is started after the edit. 502 is opened first, then 501, whose details must
        // still show a name.
        ActivityPeopleList people = start(ActivityPeopleList.class, extras("module_id", 5));
        checkDetails(people, 502, ActivityPersonDetails.class, R.id.activity_details_person_TV_name);
        checkDetails(people, 501, ActivityPersonDetails.class, R.id.activity_details_person_TV_name);
    }

    @Test
    public void singleItemOpensItsDetailsDirectly() {
        JsonArray news = backend.data().getAsJsonObject("items").getAsJsonArray("news");
        news.remove(1); // news 202: module 2 keeps only 201
        // With one row left, the list fires the details intent for 201 and finishes, so next
        // returns that intent without a tap.
        ActivityNewsList list = start(ActivityNewsList.class, extras("module_id", 2));
        Intent details = next(list);
        assertEquals(ActivityNewsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(201, details.getLongExtra("news_id", 0));
        assertTrue(list.isFinishing());
    }

    @Test
    public void companyLeadsToItsOffersCouponsAndFiles() {
        ActivityCompaniesList companies = start(ActivityCompaniesList.class, extras("module_id", 6));
        ActivityCompanyDetails company = checkDetails(companies, 601, ActivityCompanyDetails.class,
                R.id.activity_details_company_TV_name);
        // Each company button fires an intent, and start builds the sub-list from it: two offers
        // and two coupons for company 601.
        company.findViewById(R.id.activity_details_company_BT_offer).performClick();
        assertEquals(2, count(start(ActivityCompanyOffersList.class, next(company))));
        company.findViewById(R.id.activity_details_company_BT_coupons).performClick();
        assertEquals(2, count(start(ActivityCouponsList.class, next(company))));
        company.findViewById(R.id.activity_details_company_BT_files).performClick();
        ActivityCompanyFilesList files = start(ActivityCompanyFilesList.class, next(company));
        // Row 1 of the files list is a bare TextView titled Menu; performItemClick with position 1
        // and id 1 opens its URL.
        ListView lv = files.findViewById(R.id.listView);
        assertEquals("Menu", ((TextView) lv.getAdapter().getView(1, null, lv)).getText().toString());
        lv.performItemClick(null, 1, 1);
        assertEquals("http://localhost:8642/media/menu.pdf", next(files).getDataString());
    }

    @Test
    public void offersModuleOpensOfferDetails() {
        // Module 7 is opened through ActivityCompanyOffersList, the same screen the company's
        // offer button leads to.
        ActivityCompanyOffersList offers = start(ActivityCompanyOffersList.class, extras("module_id", 7));
        checkDetails(offers, 702, ActivityOfferDetails.class, R.id.activity_details_offer_TV_title);
        boolean viewReported = false;
        // The |= folds over all requests, so the flag is true if any send_view_offer request
        // carried id 702, whatever came after it.
        for (BackendStandIn.Request r : backend.requests()) {
            viewReported |= r.path.endsWith("send_view_offer") && "702".equals(r.params.get("id"));
        }
        assertTrue(viewReported);
    }

    @Test
    public void couponCategoryLeadsToCouponDetails() {
        ActivityCouponsCategoriesList categories = start(ActivityCouponsCategoriesList.class, extras("module_id", 8));
        assertEquals(2, count(categories));
        // Two coupon categories are listed; category 821 leads to a coupon list containing 802.
        ActivityCouponsList coupons = start(ActivityCouponsList.class, tap(categories, 821));
        checkDetails(coupons, 802, ActivityCouponDetails.class, R.id.activity_details_coupon_TV_title);
    }

    @Test
    public void fileRowOpensTheDocument() {
        // A file row opens no screen of the app: tap returns an ACTION_VIEW intent holding the
        // file URL.
        Intent view = tap(start(ActivityFilesList.class, extras("module_id", 9)), 901);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8642/media/uchwala.pdf", view.getDataString());
    }

    @Test
    public void openPollIsFilledAndSentClosedOneShowsResults() {
        // The user is signed in with a non-empty third argument before the list opens, so tapping
        // open poll 1201 reaches the fill screen.
        signIn("ewa-token", 2, "90010112345");
        ActivityPollsList polls = start(ActivityPollsList.class, extras("module_id", 12));
        ActivityPollFill fill = start(ActivityPollFill.class, tap(polls, 1201));
        ListView questions = fill.findViewById(R.id.listView);
        // Question 0 takes its second answer and question 1 its first. With terms ticked, the send
        // goes through background work, marks 1201 filled and finishes the screen.
        answer(questions, 0, 1);
        answer(questions, 1, 0);
        ((CheckBox) fill.findViewById(R.id.activity_poll_fill_CB_terms_accept)).setChecked(true);
        fill.findViewById(R.id.activity_poll_fill_BTN_send).performClick();
        Host.runBackgroundWork();
        assertTrue(db.getPollWithId(1201, false).filled);
        assertTrue(fill.isFinishing());

        // Results missing locally are downloaded.
        ActivityPollResults results = start(ActivityPollResults.class, tap(polls, 1202));
        // Closed poll 1202 shows a single result row whose subtitle lists the answers, Zielony
        // among them.
        ListView lv = results.findViewById(R.id.listView);
        assertEquals(1, lv.getCount());
        String lines = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.list_item_TV_subtitle)).getText().toString();
        assertTrue(lines.contains("Zielony"));
    }

    @Test
    public void pollTapChecksClosedThenSignInThenFilled() {
        // 1203 is marked filled before the list opens so the filled check can be reached after
        // sign-in.
        db.markPollsAsFilled(1203);
        ActivityPollsList polls = start(ActivityPollsList.class, extras("module_id", 12));
        // A closed poll opens its results even with nobody signed in.
        assertEquals(ActivityPollResults.class.getName(), tap(polls, 1202).getComponent().getClassName());
        // Open poll 1201 without sign-in starts nothing, so tap returns null and a dialog asks for
        // sign-in. The order is closed first, then signed in, then filled.
        assertNull(tap(polls, 1201));
        assertEquals(ctx.getString(R.string.bs_sign_in_required), dialogMessage());

        signIn("ewa-token", 2, "90010112345");
        // After sign-in, filled poll 1203 gives a toast instead of opening the fill screen.
        assertNull(tap(polls, 1203));
        assertToast(R.string.poll_filled_already);
        // The filled poll's row leads to its results instead.
        row(polls.findViewById(R.id.listView), 1203).findViewById(R.id.list_item_TV_subtitle).performClick();
        // poll_id is read as a long, and 0 is the default if the extra is missing.
        assertEquals(1203, next(polls).getLongExtra("poll_id", 0));

        // A poll that is not stored sends nothing.
        ActivityPollFill unknown = start(ActivityPollFill.class, extras("poll_id", 9999));
        // Sending with no answers given stops at the answer-all-questions toast.
        unknown.findViewById(R.id.activity_poll_fill_BTN_send).performClick();
        assertToast(R.string.poll_fill_answer_all_questions);
    }

    @Test
    public void budgetLeadsToProjectDetails() {
        // Budget 1301 lists two projects, and 1312 opens its details.
        ActivityBudgetsList budgets = start(ActivityBudgetsList.class, extras("module_id", 13));
        ActivityBudgetProjectsList projects = start(ActivityBudgetProjectsList.class, tap(budgets, 1301));
        assertEquals(2, count(projects));
        checkDetails(projects, 1312, ActivityBudgetProjectDetails.class, R.id.activity_details_budget_project_TV_name);

        // A closed budget's project shows whether it won.
        ActivityBudgetProjectsList closed = start(ActivityBudgetProjectsList.class, tap(budgets, 1302));
        ActivityBudgetProjectDetails winner = checkDetails(closed, 1321, ActivityBudgetProjectDetails.class,
                R.id.activity_details_budget_project_TV_name);
        assertEquals(View.VISIBLE, winner.findViewById(R.id.activity_details_budget_project_LL_winner).getVisibility());
    }

    @Test
    public void reportOpensWithItsAnswer() {
        ActivityReportDetails report = checkDetails(start(ActivityReportsList.class, extras("module_id", 14)), 1401,
                ActivityReportDetails.class, R.id.activity_details_report_TV_name);
        // The report details include the reply text held in the admin comment view.
        assertTrue(text(report, R.id.activity_details_report_TV_admin_comment).contains("Naprawa zaplanowana"));
    }

    @Test
    public void rssItemOpensDetailsAndItsLink() {
        // get(1) is index 1 of the rssnews array; its descr is removed before the list starts.
        backend.data().getAsJsonArray("rssnews").get(1).getAsJsonObject().remove("descr"); // 1502
        // extras takes key and value pairs; the RSS list is given parent_cat_id as well as
        // module_id.
        ActivityRssNewsList rss = start(ActivityRssNewsList.class, extras("module_id", 15, "parent_cat_id", 0));
        ActivityRssNewsDetails details = checkDetails(rss, 1501, ActivityRssNewsDetails.class,
                R.id.activity_details_rss_news_TV_title);
        // The more button opens the item's link as an intent carrying that URL.
        details.findViewById(R.id.activity_details_rss_news_BT_more).performClick();
        assertEquals("http://localhost:8642/media/rss1501.html", next(details).getDataString());

        // An item without a description opens; an unknown item's "more" opens nothing.
        checkDetails(rss, 1502, ActivityRssNewsDetails.class, R.id.activity_details_rss_news_TV_title);
        // With no stored item 9999 the screen still starts, but its more button fires nothing, so
        // next returns null.
        ActivityRssNewsDetails unknown = start(ActivityRssNewsDetails.class, extras("news_id", 9999));
        unknown.findViewById(R.id.activity_details_rss_news_BT_more).performClick();
        assertNull(next(unknown));
    }

    @Test
    public void favouritesOpenDetailsOrTheFile() {
        // Hearts tapped on the list rows.
        ActivityNewsList news = start(ActivityNewsList.class, extras("module_id", 2));
        // row finds the row by item id; tapping its heart stores the favourite without opening
        // details.
        row(news.findViewById(R.id.listView), 201).findViewById(R.id.list_item_IMG_favourite).performClick();
        ActivityFilesList files = start(ActivityFilesList.class, extras("module_id", 9));
        row(files.findViewById(R.id.listView), 902).findViewById(R.id.list_item_IMG_favourite).performClick();

        ActivityFavouritesList favourites = start(ActivityFavouritesList.class, extras());
        ListView lv = favourites.findViewById(R.id.listView);
        // Rows come from a background loader, so loaded waits for two. News 201 ends up as row 0
        // and file 902 as row 1.
        assertEquals(2, loaded(lv, 2));
        // Rows are built through getView and clicked directly: the news favourite opens its
        // details with news_id 201, and the file favourite opens its URL.
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent details = next(favourites);
        assertEquals(ActivityNewsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(201, details.getLongExtra("news_id", 0));
        lv.getAdapter().getView(1, null, lv).performClick();
        assertEquals("http://localhost:8642/media/odpady.pdf", next(favourites).getDataString());

        // Unfavouriting from this list takes row 0 out, and loaded then waits for the list to
        // shrink to one row.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.list_item_IMG_favourite).performClick();
        assertEquals(1, loaded(lv, 1));
    }

    // ---- helpers

    /** Taps the row and checks that the details screen shows the row's title. */
    private static <T extends Activity> T checkDetails(Activity list, long itemId, Class<T> screen, int titleId) {
        String title = rowText(list, itemId, R.id.list_item_TV_title);
        // The row title must be non-empty, otherwise the contains check below would pass for any
        // details text.
        assertFalse(title.isEmpty());
        // tap returns the intent the row fired and start builds the expected screen from it;
        // containment lets the details title hold more than the row does.
        T details = start(screen, tap(list, itemId));
        assertTrue(text(details, titleId).contains(title));
        return details;
    }

    private static String rowText(Activity list, long itemId, int id) {
        // Reads a TextView inside the row for the given item id; if the row lacks that id,
        // findViewById returns null and getText throws.
        return ((TextView) row(list.findViewById(R.id.listView), itemId).findViewById(id)).getText().toString();
    }

    private static int count(Activity list) {
        // Counts the adapter rows of the listView on the given screen.
        return ((ListView) list.findViewById(R.id.listView)).getCount();
    }

    private static void answer(ListView questions, int question, int answer) {
        // Builds a new row for the question with convertView null and clicks the radio button at
        // index answer. An index past the last child gives null and a NullPointerException.
        View row = questions.getAdapter().getView(question, null, questions);
        ((RadioGroup) row.findViewById(R.id.list_item_RG_answers)).getChildAt(answer).performClick();
    }

    /** The row count once the favourites loader (a background thread) has delivered the expected rows. */
    private static int loaded(ListView lv, int expected) {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds in all. Each round idles the
        // main looper so results posted by the loader reach the adapter.
        for (int i = 0; i < 500 && (lv.getAdapter() == null || lv.getCount() != expected); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception, so the tests need no
                // throws clause.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout it returns the current count, or 0 with no adapter, so the caller's
        // assertEquals reports the mismatch.
        return lv.getAdapter() == null ? 0 : lv.getCount();
    }
}
