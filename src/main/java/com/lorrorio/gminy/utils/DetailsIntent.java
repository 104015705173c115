/*
 * Maps an object type string to the details activity that shows it and to that activity's own id
 * extra key, then builds an explicit Intent carrying the id. The intent is only built, not
 * started, so the caller decides how to launch it and has to check for null first. Matching is
 * exact and case-sensitive, and a null type makes the String switch throw NullPointerException.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;
import android.content.Intent;

import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityObitDetails;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.activities.details.ActivityPlaceDetails;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.details.ActivityRssNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;

/**
 * The details screen of an object type (NEWS, EVENT, ...), with the object's id in the extra that
 * screen reads. Unknown types, and FILE, which opens a document, give null.
 */
public class DetailsIntent {

    /**
     * Example: create(ctx, "EVENT", 42) picks ActivityEventDetails and EXTRA_EVENT_ID and returns
     * an intent whose extra holds 42L, while "event" in lower case matches no case and returns
     * null.
     */
    public static Intent create(Context context, String type, long id) {
        Class<?> screen;
        String extra;
        switch (type) {
            case "NEWS":
                screen = ActivityNewsDetails.class;
                extra = ActivityNewsDetails.EXTRA_NEWS_ID;
                break;
            case "EVENT":
                screen = ActivityEventDetails.class;
                extra = ActivityEventDetails.EXTRA_EVENT_ID;
                break;
            case "PLACE":
                screen = ActivityPlaceDetails.class;
                extra = ActivityPlaceDetails.EXTRA_PLACE_ID;
                break;
            case "PERSON":
                screen = ActivityPersonDetails.class;
                extra = ActivityPersonDetails.EXTRA_PERSON_ID;
                break;
            case "COMPANY":
                screen = ActivityCompanyDetails.class;
                extra = ActivityCompanyDetails.EXTRA_ID;
                break;
            case "OBIT":
                screen = ActivityObitDetails.class;
                extra = ActivityObitDetails.EXTRA_OBIT_ID;
                break;
            // POLL leads to the poll results screen rather than to a voting screen.
            case "POLL":
                screen = ActivityPollResults.class;
                extra = ActivityPollResults.EXTRA_POLL_ID;
                break;
            case "BUDGETPROJECT":
                screen = ActivityBudgetProjectDetails.class;
                extra = ActivityBudgetProjectDetails.EXTRA_BUDGET_PROJECT_ID;
                break;
            case "REPORT":
                screen = ActivityReportDetails.class;
                extra = ActivityReportDetails.EXTRA_REPORT_ID;
                break;
            case "RADIO":
                screen = ActivityRadioDetails.class;
                extra = ActivityRadioDetails.EXTRA_RADIO_ID;
                break;
            case "TEXT":
                screen = ActivityTextDetails.class;
                extra = ActivityTextDetails.EXTRA_TEXT_ID;
                break;
            case "OFFER":
                screen = ActivityOfferDetails.class;
                extra = ActivityOfferDetails.EXTRA_OFFER_ID;
                break;
            case "COUPON":
                screen = ActivityCouponDetails.class;
                extra = ActivityCouponDetails.EXTRA_COUPON_ID;
                break;
            // The key comes from ActivityRssNewsDetails, not ActivityNewsDetails; each target
            // screen reads the constant declared in its own class.
            case "RSS":
                screen = ActivityRssNewsDetails.class;
                extra = ActivityRssNewsDetails.EXTRA_NEWS_ID;
                break;
            default:
                return null;
        }
        // Every case sets both screen and extra, and the default case returns before this point,
        // so neither is read unassigned.
        Intent intent = new Intent(context, screen);
        // putExtra with a long stores a long extra, so the target screen has to read it with
        // getLongExtra; reading it as an int gives that call's default instead.
        intent.putExtra(extra, id);
        return intent;
    }
}
