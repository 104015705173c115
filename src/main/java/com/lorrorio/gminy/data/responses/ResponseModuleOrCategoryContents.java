package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.BudgetProject;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.Text;

/**
 * The contents of one module or category changed since the ts that was sent: every kind it can
 * hold, each in its own array (absent when there is none), and the new ts.
 */
public class ResponseModuleOrCategoryContents extends ResponseBase {
    public long ts;
    public Category[] categories;
    public News[] news;
    public Event[] events;
    public Place[] places;
    public Person[] people;
    public Company[] companies;
    public Offer[] offers;
    public Category[] couponCategories;
    public Coupon[] coupons;
    public Document[] files;
    public Text[] texts;
    public Obit[] obits;
    public Poll[] polls;
    public Budget[] budgets;
    public BudgetProject[] budgetProjects;
    public Report[] reports;
    public Radio[] radio;

    /**
     * Stores every content under the module and the category it was asked for, and the ts for that
     * category when categoryId is positive, else for the module.
     */
    public void storeResponse(DBAdapter db, long categoryId, long moduleId) {
        db.storeContents("CATEGORY", categories, moduleId, categoryId);
        db.storeContents("NEWS", news, moduleId, categoryId);
        db.storeContents("EVENT", events, moduleId, categoryId);
        db.storeContents("PLACE", places, moduleId, categoryId);
        db.storeContents("PERSON", people, moduleId, categoryId);
        db.storeContents("COMPANY", companies, moduleId, categoryId);
        db.storeContents("OFFER", offers, moduleId, categoryId);
        db.storeContents("COUPONCATEGORY", couponCategories, moduleId, categoryId);
        db.storeContents("COUPON", coupons, moduleId, categoryId);
        db.storeContents("FILE", files, moduleId, categoryId);
        db.storeContents("TEXT", texts, moduleId, categoryId);
        db.storeContents("OBIT", obits, moduleId, categoryId);
        db.storeContents("POLL", polls, moduleId, categoryId);
        db.storeContents("BUDGET", budgets, moduleId, categoryId);
        db.storeContents("BUDGETPROJECT", budgetProjects, moduleId, categoryId);
        db.storeContents("REPORT", reports, moduleId, categoryId);
        db.storeContents("RADIO", radio, moduleId, categoryId);
        if (categoryId > 0) {
            db.storeCategoryLastContentsDownloadTime(categoryId, ts);
        } else {
            db.storeModuleLastContentsDownloadTime(moduleId, ts);
        }
    }
}
