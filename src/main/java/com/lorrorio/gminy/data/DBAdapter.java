package com.lorrorio.gminy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.google.gson.Gson;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.BudgetProject;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Comment;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.PollQuestion;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.RssNews;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.data.models.Text;

/**
 * The local database. Every downloaded item is a row of "contents": its kind (the object type,
 * e.g. "NEWS", or "MODULE", "CATEGORY", "COUPONCATEGORY", "BUDGET"), its backend id, the module and
 * category it was downloaded for, the few columns lists filter and sort on, its likes, dislikes
 * and comments count, and the whole model as Gson JSON. Beside it: comments per (object id, object
 * type), favourites, download ts per module, category and comment thread, and the local marks of
 * filled polls and voted budget projects.
 * <p>
 * Every list Cursor has "_id" (the item's id), "json", "likes", "dislikes", "comments" and "marked";
 * {@link #fromCursor(Cursor, Class)} turns a row into its model.
 */
public class DBAdapter extends SQLiteOpenHelper {
    private static final String DB_NAME = "gminy.db";
    private static final int DB_VERSION = 1;
    private static final Gson GSON = new Gson();

    private static final String COLUMNS = "item_id AS _id, json, name, type, likes, dislikes, comments, "
            + "EXISTS(SELECT 1 FROM marks m WHERE m.kind = contents.kind AND m.item_id = contents.item_id) AS marked";
    private static final String BY_DATE = "sort_key DESC";
    private static final String BY_POSITION = "sort_key, name";
    private static final String BY_NAME = "name COLLATE NOCASE";

    private static DBAdapter sInstance;
    private final Context mContext;

    /** One adapter per application context (a test's new application gets a fresh one). */
    public static synchronized DBAdapter getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DBAdapter(app);
        }
        return sInstance;
    }

    private DBAdapter(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contents (kind TEXT NOT NULL, item_id INTEGER NOT NULL, module_id INTEGER, "
                + "category_id INTEGER, owner_id INTEGER, name TEXT, type TEXT, sort_key INTEGER, "
                + "likes INTEGER, dislikes INTEGER, comments INTEGER, json TEXT, PRIMARY KEY (kind, item_id))");
        db.execSQL("CREATE TABLE comments (_id INTEGER PRIMARY KEY, object_id INTEGER, object_type TEXT, "
                + "created_at INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE favourites (_id INTEGER PRIMARY KEY, item_id INTEGER, category TEXT, title TEXT)");
        db.execSQL("CREATE TABLE ts (kind TEXT, item_id INTEGER, type TEXT, ts INTEGER, PRIMARY KEY (kind, item_id, type))");
        db.execSQL("CREATE TABLE marks (kind TEXT, item_id INTEGER, PRIMARY KEY (kind, item_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String t : new String[]{"contents", "comments", "favourites", "ts", "marks"}) {
            db.execSQL("DROP TABLE IF EXISTS " + t);
        }
        onCreate(db);
    }

    /**
     * The row's model from its "json", with the row's likes, dislikes and comments count and, for a
     * poll or budget project, its filled or voted mark, when the cursor has those columns.
     */
    public static <T> T fromCursor(Cursor c, Class<T> type) {
        T t = GSON.fromJson(c.getString(c.getColumnIndexOrThrow("json")), type);
        int likes = c.getColumnIndex("likes");
        if (t instanceof SocialContent && likes >= 0) {
            SocialContent s = (SocialContent) t;
            s.likes = c.getInt(likes);
            s.dislikes = c.getInt(c.getColumnIndexOrThrow("dislikes"));
            s.comments = c.getInt(c.getColumnIndexOrThrow("comments"));
        }
        int marked = c.getColumnIndex("marked");
        if (marked >= 0) {
            if (t instanceof Poll) {
                ((Poll) t).filled = c.getInt(marked) > 0;
            } else if (t instanceof BudgetProject) {
                ((BudgetProject) t).voted = c.getInt(marked) > 0;
            }
        }
        return t;
    }

    // ---- storing contents

    /** Stores (or replaces) each item of the kind, filed under the module and category. */
    public void storeContents(String kind, Object[] items, long moduleId, long categoryId) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object o : items) {
                ContentValues v = new ContentValues();
                v.put("kind", kind);
                v.put("module_id", moduleId);
                v.put("category_id", categoryId);
                v.put("json", GSON.toJson(o));
                describe(o, v);
                db.insertWithOnConflict("contents", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The item's id and the columns its lists filter and sort on. */
    private static void describe(Object o, ContentValues v) {
        if (o instanceof SocialContent) {
            SocialContent s = (SocialContent) o;
            v.put("item_id", s.id);
            v.put("name", s.getTitle());
            v.put("likes", s.likes);
            v.put("dislikes", s.dislikes);
            v.put("comments", s.comments);
        }
        if (o instanceof News) {
            v.put("sort_key", ((News) o).publTs);
        } else if (o instanceof Event) {
            v.put("sort_key", ((Event) o).eventTs);
        } else if (o instanceof Obit) {
            v.put("sort_key", ((Obit) o).date);
        } else if (o instanceof Report) {
            v.put("sort_key", ((Report) o).createdAt);
        } else if (o instanceof BudgetProject) {
            v.put("owner_id", ((BudgetProject) o).budgetId);
        } else if (o instanceof Module) {
            Module m = (Module) o;
            v.put("item_id", m.id);
            v.put("name", m.name);
            v.put("type", m.type);
            v.put("sort_key", m.position);
        } else if (o instanceof Category) {
            Category c = (Category) o;
            v.put("item_id", c.id);
            v.put("name", c.name);
            v.put("type", c.type);
            v.put("sort_key", c.position);
        } else if (o instanceof Offer) {
            Offer offer = (Offer) o;
            v.put("item_id", offer.id);
            v.put("name", offer.title);
            v.put("owner_id", offer.companyId);
        } else if (o instanceof Coupon) {
            Coupon c = (Coupon) o;
            v.put("item_id", c.id);
            v.put("name", c.title);
            v.put("owner_id", c.companyId);
            // Coupons are listed by their own coupon category.
            v.put("category_id", c.categoryId);
        } else if (o instanceof Budget) {
            v.put("item_id", ((Budget) o).id);
            v.put("name", ((Budget) o).name);
        } else if (o instanceof RssNews) {
            RssNews r = (RssNews) o;
            v.put("item_id", r.id);
            v.put("name", r.title);
            v.put("sort_key", r.publTs);
        }
    }

    public void storeModules(Module[] modules) {
        storeContents("MODULE", modules, 0, 0);
    }

    /** unitId is the app's unit, the same for every report, so it is not kept. */
    public void storeReports(Report[] reports, long moduleId, long unitId) {
        storeContents("REPORT", reports, moduleId, 0);
    }

    public void storeRssNews(RssNews[] news, long moduleId, long categoryId) {
        storeContents("RSS", news, moduleId, categoryId);
    }

    /** Puts the downloaded results into the stored poll. */
    public void storePollResults(PollQuestion[] results, long pollId) {
        Poll poll = getItem("POLL", pollId, Poll.class);
        if (poll != null) {
            poll.results = results;
            ContentValues v = new ContentValues();
            v.put("json", GSON.toJson(poll));
            getWritableDatabase().update("contents", v, "kind = 'POLL' AND item_id = ?", args(pollId));
        }
    }

    public void deleteCoupon(long couponId) {
        getWritableDatabase().delete("contents", "kind = 'COUPON' AND item_id = ?", args(couponId));
    }

    /** Replaces the content's likes and dislikes with the server's totals. */
    public void updateContentLikesDislikes(long objectId, String objectType, int likes, int dislikes) {
        ContentValues v = new ContentValues();
        v.put("likes", likes);
        v.put("dislikes", dislikes);
        getWritableDatabase().update("contents", v, "kind = ? AND item_id = ?", new String[]{objectType, String.valueOf(objectId)});
    }

    // ---- download times

    public long getModuleLastContentsDownloadTime(long moduleId) {
        return getTs("MODULE", moduleId, "");
    }

    public void storeModuleLastContentsDownloadTime(long moduleId, long ts) {
        putTs("MODULE", moduleId, "", ts);
    }

    public long getCategoryLastContentsDownloadTime(long categoryId) {
        return getTs("CATEGORY", categoryId, "");
    }

    public void storeCategoryLastContentsDownloadTime(long categoryId, long ts) {
        putTs("CATEGORY", categoryId, "", ts);
    }

    public long getCommentsLastDownloadTime(long objectId, String objectType) {
        return getTs("COMMENTS", objectId, objectType);
    }

    private long getTs(String kind, long id, String type) {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL(MAX(ts), 0) FROM ts WHERE kind = ? AND item_id = ? AND type = ?",
                new String[]{kind, String.valueOf(id), type});
    }

    private void putTs(String kind, long id, String type, long ts) {
        ContentValues v = new ContentValues();
        v.put("kind", kind);
        v.put("item_id", id);
        v.put("type", type);
        v.put("ts", ts);
        getWritableDatabase().insertWithOnConflict("ts", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- comments

    /** Stores the comments of the object and the ts of its comment thread. */
    public void storeComments(Comment[] comments, long objectId, String objectType, long ts) {
        SQLiteDatabase db = getWritableDatabase();
        for (Comment c : comments) {
            ContentValues v = new ContentValues();
            v.put("_id", c.id);
            v.put("object_id", objectId);
            v.put("object_type", objectType);
            v.put("created_at", c.createdAt);
            v.put("json", GSON.toJson(c));
            db.insertWithOnConflict("comments", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
        putTs("COMMENTS", objectId, objectType, ts);
    }

    /** The object's comments count becomes the number of its stored comments. */
    public void updateCommentsCount(long objectId, String objectType) {
        getWritableDatabase().execSQL("UPDATE contents SET comments = "
                        + "(SELECT COUNT(*) FROM comments WHERE object_id = ? AND object_type = ?) WHERE kind = ? AND item_id = ?",
                new Object[]{objectId, objectType, objectType, objectId});
    }

    /** Replaces the stored comment with the server's copy (its likes and dislikes). */
    public void updateCommentLikesDislikes(Comment comment) {
        ContentValues v = new ContentValues();
        v.put("json", GSON.toJson(comment));
        getWritableDatabase().update("comments", v, "_id = ?", args(comment.id));
    }

    public void removeComment(long commentId) {
        getWritableDatabase().delete("comments", "_id = ?", args(commentId));
    }

    /** Columns _id (comment id) and json, newest first. */
    public Cursor getComments(long objectId, String objectType) {
        return getReadableDatabase().rawQuery("SELECT _id, json FROM comments WHERE object_id = ? AND object_type = ? "
                + "ORDER BY created_at DESC", new String[]{String.valueOf(objectId), objectType});
    }

    // ---- filled polls and voted budget projects

    public void markPollsAsFilled(long pollId) {
        mark("POLL", pollId);
    }

    public void markPollsAsFilled(long[] pollIds) {
        if (pollIds != null) {
            for (long id : pollIds) {
                mark("POLL", id);
            }
        }
    }

    public void clearFilledPolls() {
        getWritableDatabase().delete("marks", "kind = 'POLL'", null);
    }

    public void markBudgetProjectsAsVoted(long projectId) {
        mark("BUDGETPROJECT", projectId);
    }

    public void markBudgetProjectsAsVoted(long[] projectIds) {
        if (projectIds != null) {
            for (long id : projectIds) {
                mark("BUDGETPROJECT", id);
            }
        }
    }

    public void clearVotedBudgetProjects() {
        getWritableDatabase().delete("marks", "kind = 'BUDGETPROJECT'", null);
    }

    public boolean isBudgetProjectVoted(long projectId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "marks", "kind = 'BUDGETPROJECT' AND item_id = ?", args(projectId)) > 0;
    }

    private void mark(String kind, long id) {
        ContentValues v = new ContentValues();
        v.put("kind", kind);
        v.put("item_id", id);
        getWritableDatabase().insertWithOnConflict("marks", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // ---- favourites

    public boolean isFavourite(long id, String type) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "favourites", "item_id = ? AND category = ?",
                new String[]{String.valueOf(id), type}) > 0;
    }

    /** Keeps (fav true) or drops the content as a favourite of the given object type. */
    public void setFavourite(SocialContent content, String type, boolean fav) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("favourites", "item_id = ? AND category = ?", new String[]{String.valueOf(content.id), type});
        if (fav) {
            ContentValues v = new ContentValues();
            v.put("item_id", content.id);
            v.put("category", type);
            v.put("title", content.getTitle());
            db.insert("favourites", null, v);
        }
    }

    /** Columns _id (favourite row), item_id, category (object type), title; oldest first. */
    public Cursor getFavourites() {
        return getReadableDatabase().rawQuery("SELECT _id, item_id, category, title FROM favourites ORDER BY _id", null);
    }

    // ---- lists

    /** Items of the kind in the category when categoryId is positive, else those of the module itself. */
    private Cursor list(String kind, long moduleId, long categoryId, String order) {
        if (categoryId > 0) {
            return query(kind, "category_id = ?", args(categoryId), order);
        }
        return query(kind, "module_id = ? AND category_id = 0", args(moduleId), order);
    }

    private Cursor query(String kind, String where, String[] whereArgs, String order) {
        String[] a = new String[whereArgs.length + 1];
        a[0] = kind;
        System.arraycopy(whereArgs, 0, a, 1, whereArgs.length);
        return getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM contents WHERE kind = ?"
                + (where != null ? " AND " + where : "") + " ORDER BY " + order, a);
    }

    /** In grid order. */
    public Cursor getModules() {
        return query("MODULE", null, new String[0], BY_POSITION);
    }

    public Cursor getCategories(long moduleId, long parentCategoryId) {
        return list("CATEGORY", moduleId, parentCategoryId, BY_POSITION);
    }

    public Cursor getNews(long moduleId, long categoryId) {
        return list("NEWS", moduleId, categoryId, BY_DATE);
    }

    public Cursor getEvents(long moduleId, long categoryId) {
        return list("EVENT", moduleId, categoryId, "sort_key");
    }

    public Cursor getPlaces(long moduleId, long categoryId) {
        return list("PLACE", moduleId, categoryId, BY_NAME);
    }

    public Cursor getPeoples(long moduleId, long categoryId) {
        return list("PERSON", moduleId, categoryId, BY_NAME);
    }

    public Cursor getCompanies(long moduleId, long categoryId) {
        return list("COMPANY", moduleId, categoryId, BY_NAME);
    }

    public Cursor getFiles(long moduleId, long categoryId) {
        return list("FILE", moduleId, categoryId, BY_NAME);
    }

    public Cursor getTexts(long moduleId, long categoryId) {
        return list("TEXT", moduleId, categoryId, BY_NAME);
    }

    public Cursor getObits(long moduleId, long categoryId) {
        return list("OBIT", moduleId, categoryId, BY_DATE);
    }

    public Cursor getPolls(long moduleId, long categoryId) {
        return list("POLL", moduleId, categoryId, BY_NAME);
    }

    public Cursor getBudgets(long moduleId, long categoryId) {
        return list("BUDGET", moduleId, categoryId, BY_NAME);
    }

    public Cursor getReports(long moduleId, long categoryId) {
        return list("REPORT", moduleId, categoryId, BY_DATE);
    }

    public Cursor getRadio(long moduleId, long categoryId) {
        return list("RADIO", moduleId, categoryId, BY_NAME);
    }

    public Cursor getRssNews(long categoryId) {
        return query("RSS", "category_id = ?", args(categoryId), BY_DATE);
    }

    public Cursor getBudgetProjects(long budgetId) {
        return query("BUDGETPROJECT", "owner_id = ?", args(budgetId), BY_NAME);
    }

    /** The company's offers; companyId 0 lists every offer (the offers module's screen). */
    public Cursor getOffers(long companyId) {
        if (companyId == 0) {
            return query("OFFER", null, new String[0], BY_NAME);
        }
        return query("OFFER", "owner_id = ?", args(companyId), BY_NAME);
    }

    public Cursor getCouponCategories() {
        return query("COUPONCATEGORY", null, new String[0], BY_POSITION);
    }

    public Cursor getCouponsOfCompany(long companyId) {
        return query("COUPON", "owner_id = ?", args(companyId), BY_NAME);
    }

    public Cursor getCouponsByCategory(long categoryId) {
        return query("COUPON", "category_id = ?", args(categoryId), BY_NAME);
    }

    public boolean hasCompanyOffers(long companyId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "contents", "kind = 'OFFER' AND owner_id = ?", args(companyId)) > 0;
    }

    public boolean hasCompanyCoupons(long companyId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "contents", "kind = 'COUPON' AND owner_id = ?", args(companyId)) > 0;
    }

    // ---- single items

    /** The stored item as its model (with likes, comments count and marks merged), or null. */
    private <T> T getItem(String kind, long id, Class<T> type) {
        return first(query(kind, "item_id = ?", args(id), "item_id"), type);
    }

    /** The cursor's first row as its model, or null; the cursor is closed. */
    private static <T> T first(Cursor c, Class<T> type) {
        try {
            return c.moveToFirst() ? fromCursor(c, type) : null;
        } finally {
            c.close();
        }
    }

    private String getColumn(String column, String kind, long id) {
        Cursor c = query(kind, "item_id = ?", args(id), "item_id");
        try {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        } finally {
            c.close();
        }
    }

    public String getModuleName(long moduleId) {
        return getColumn("name", "MODULE", moduleId);
    }

    public String getCategoryName(long categoryId) {
        return getColumn("name", "CATEGORY", categoryId);
    }

    /** The contents type of the category, e.g. "news". */
    public String getCategoryContentsType(long categoryId) {
        return getColumn("type", "CATEGORY", categoryId);
    }

    public String getCompanyName(long companyId) {
        return getColumn("name", "COMPANY", companyId);
    }

    public News getNewsWithId(long id) {
        return getItem("NEWS", id, News.class);
    }

    public Event getEventWithId(long id) {
        return getItem("EVENT", id, Event.class);
    }

    public Place getPlaceWithId(long id) {
        return getItem("PLACE", id, Place.class);
    }

    public Person getPersonWithId(long id) {
        return getItem("PERSON", id, Person.class);
    }

    public Company getCompanyWithId(long id) {
        return getItem("COMPANY", id, Company.class);
    }

    /** The company's documents, or null when the company is not stored. */
    public Document[] getCompanyDocs(long companyId) {
        Company company = getCompanyWithId(companyId);
        return company != null ? company.docs : null;
    }

    public Offer getOffer(long id) {
        return getItem("OFFER", id, Offer.class);
    }

    public Coupon getCoupon(long id) {
        return getItem("COUPON", id, Coupon.class);
    }

    /** The file's url (first) and type (second), or null. */
    public Pair<String, String> getFileUrlAndType(long fileId) {
        Document d = getItem("FILE", fileId, Document.class);
        return d != null ? new Pair<>(d.url, d.type) : null;
    }

    public Text getTextWithId(long id) {
        return getItem("TEXT", id, Text.class);
    }

    public Obit getObitWithId(long id) {
        return getItem("OBIT", id, Obit.class);
    }

    /**
     * The poll with its filled mark. The stored JSON always holds the questions and the results, so
     * full (asked by the fill and results screens) and the list's lighter read give the same.
     */
    public Poll getPollWithId(long id, boolean full) {
        return getItem("POLL", id, Poll.class);
    }

    public Budget getBudgetWithId(long id) {
        return getItem("BUDGET", id, Budget.class);
    }

    public BudgetProject getBudgetProjectWithId(long id) {
        return getItem("BUDGETPROJECT", id, BudgetProject.class);
    }

    public Report getReportWithId(long id) {
        return getItem("REPORT", id, Report.class);
    }

    public RssNews getRssNewsWithId(long id) {
        return getItem("RSS", id, RssNews.class);
    }

    public Radio getRadioWithId(long id) {
        return getItem("RADIO", id, Radio.class);
    }

    /** Any stored radio station, or null when there is none. */
    public Radio getAnyRadio() {
        return first(query("RADIO", null, new String[0], "item_id"), Radio.class);
    }

    private static String[] args(long id) {
        return new String[]{String.valueOf(id)};
    }
}
