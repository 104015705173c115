/*
 * Chooses a list activity from a module's lower-case contents type and starts it at once, with the
 * module and category ids as long extras. Unlike DetailsIntent, which hands an intent back to the
 * caller, this starts the screen itself and tells the caller nothing when the type is unknown.
 */
package com.lorrorio.gminy.utils;

import android.app.Activity;
import android.content.Intent;

import com.lorrorio.gminy.activities.lists.ActivityBudgetsList;
import com.lorrorio.gminy.activities.lists.ActivityCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCompaniesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityEventsList;
import com.lorrorio.gminy.activities.lists.ActivityFilesList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.activities.lists.ActivityObitsList;
import com.lorrorio.gminy.activities.lists.ActivityPeopleList;
import com.lorrorio.gminy.activities.lists.ActivityPlacesList;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.lists.ActivityRssNewsList;
import com.lorrorio.gminy.activities.lists.ActivityTextsList;

/**
 * Opens the list screen of a module's or category's contents type, passing the module id and the
 * category id (0 for a whole module) as module_id and parent_cat_id. Unknown types open nothing.
 */
public class ModuleOpen {

    public static void open(Activity activity, String name, String type, long categoryId, long moduleId) {
        Class<?> screen;
        // A null type becomes "" so it falls to the default case instead of making the String
        // switch throw NullPointerException.
        switch (type == null ? "" : type) {
            case "categories":
                screen = ActivityCategoriesList.class;
                break;
            case "news":
                screen = ActivityNewsList.class;
                break;
            case "events":
                screen = ActivityEventsList.class;
                break;
            case "places":
                screen = ActivityPlacesList.class;
                break;
            case "people":
                screen = ActivityPeopleList.class;
                break;
            case "companies":
                screen = ActivityCompaniesList.class;
                break;
            case "offers":
                screen = ActivityCompanyOffersList.class;
                break;
            // The coupons type opens ActivityCouponsCategoriesList rather than a list of coupons
            // itself.
            case "coupons":
                screen = ActivityCouponsCategoriesList.class;
                break;
            case "files":
                screen = ActivityFilesList.class;
                break;
            case "texts":
                screen = ActivityTextsList.class;
                break;
            case "obits":
                screen = ActivityObitsList.class;
                break;
            case "polls":
                screen = ActivityPollsList.class;
                break;
            case "budgets":
                screen = ActivityBudgetsList.class;
                break;
            case "reports":
                screen = ActivityReportsList.class;
                break;
            case "rss":
                screen = ActivityRssNewsList.class;
                break;
            case "radio":
                screen = ActivityRadioList.class;
                break;
            default:
                // No intent, toast or log: an unknown or empty type leaves the user on the current
                // screen.
                return;
        }
        Intent intent = new Intent(activity, screen);
        // Keys are plain literals shared with the list screens, and both values are longs, so
        // those screens read them with getLongExtra. Example: open(activity, name, "texts", 0, 10)
        // starts ActivityTextsList with module_id 10 and parent_cat_id 0.
        intent.putExtra("module_id", moduleId);
        intent.putExtra("parent_cat_id", categoryId);
        // Started from the given activity without flags, so the list opens on top of it in the
        // same task.
        activity.startActivity(intent);
    }
}
