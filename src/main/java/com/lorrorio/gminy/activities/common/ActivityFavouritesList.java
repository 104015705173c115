/*
 * Lists the user's favourites from the database through a CursorLoader that runs again on each
 * resume and whenever likes or favourite state change. onLoadFinished builds the adapter on the
 * first result and later swaps in each new cursor, closing the previous one. Selecting an item
 * goes through showDetails, which opens files as documents and sends other categories to a details
 * screen.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.FavouritesListAdapter;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.utils.DetailsIntent;
import com.lorrorio.gminy.utils.DocumentOpen;

public class ActivityFavouritesList extends ActivityAbstractSocial implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_FAVOURITES = 1;

    private ListView mListView;
    private Cursor mCursor;
    private FavouritesListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.favourites);
        mListView = findViewById(R.id.listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader instead of initLoader so that every return to this screen queries again
        // and shows changes made elsewhere.
        getSupportLoaderManager().restartLoader(LOADER_FAVOURITES, null, this);
    }

    @Override
    protected void onLikesChanged() {
        // Both change callbacks show the progress bar and reload; onLoadFinished hides it again.
        showProgressBar();
        getSupportLoaderManager().restartLoader(LOADER_FAVOURITES, null, this);
    }

    @Override
    protected void changeFavouritesIcon(boolean fav) {
        showProgressBar();
        getSupportLoaderManager().restartLoader(LOADER_FAVOURITES, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * "FILE" items are opened directly; other categories get a details intent, and when that
     * intent is null nothing is started.
     */
    public void showDetails(String category, long itemId) {
        Intent i = null;
        switch (category) {
            case "FILE":
                openFile(itemId);
                break;
            default:
                i = DetailsIntent.create(this, category, itemId);
                break;
        }
        if (i != null) {
            startActivity(i);
        }
    }

    private void openFile(long fileId) {
        // A null result from the database leaves the tap with no effect; otherwise second and
        // first are passed to DocumentOpen.open in that order.
        Pair<String, String> pair = mDb.getFileUrlAndType(fileId);
        if (pair != null) {
            DocumentOpen.open(this, pair.second, pair.first);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new FavouritesLoader(this);
    }

    private static final class FavouritesLoader extends CursorLoader {
        private final DBAdapter dbAdapter;

        FavouritesLoader(@NonNull ActivityFavouritesList context) {
            super(context);
            // Only the DBAdapter is kept, so the static loader holds no reference to the activity
            // itself.
            dbAdapter = context.mDb;
        }

        @Override
        public Cursor loadInBackground() {
           return dbAdapter.getFavourites();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter is built on the first result only; later results close the old cursor and
        // hand the new one to the existing adapter.
        boolean mustCreate = false;
        if (mCursor == null) {
            mustCreate = true;
        } else {
            mCursor.close();
        }
        mCursor = data;
        if (mustCreate) {
            mAdapter = new FavouritesListAdapter(this, mCursor, false, this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }

        hideProgressBar();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
