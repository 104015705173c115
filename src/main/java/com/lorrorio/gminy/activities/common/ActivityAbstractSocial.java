/*
 * Shared base for screens that show social content such as likes, favourites, sharing and
 * comments. A like or dislike is sent to ConnectionService only when the user is signed in;
 * otherwise the sign-in dialog appears and nothing is sent. The reply comes back through
 * mLikeReceiver, which is registered only while the screen is resumed: a success calls the
 * subclass's onLikesChanged, and a failed like or dislike shows the server's message. Favourites
 * are read and written directly in the local database, then mirrored in the icon through
 * changeFavouritesIcon.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Intent;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * Base of the screens that show social content: likes and dislikes go to the backend, favourites
 * stay in the local database. Lists and details refresh through onLikesChanged and
 * changeFavouritesIcon.
 */
public abstract class ActivityAbstractSocial extends ActivityBaseRadio {

    /**
     * Failures of other actions are not shown here, but they are still passed to the parent's
     * handler, and its return value is kept.
     */
    private ConnectionBroadcastReceiver mLikeReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onContentLiked(long objectId) {
            super.onContentLiked(objectId);
            onLikesChanged();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            if (action.equals(ConnectionService.RESULT_LIKE_DISLIKE_CONTENT)) {
                showSendingError(message);
            }
            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mLikeReceiver, mLikeReceiver.getLikeContentIntentFilter());
    }

    @Override
    protected void onPause() {
        // Unregistered before the parent pauses, the reverse of the order used in onResume.
        unregisterReceiver(mLikeReceiver);
        super.onPause();
    }

    /** Called when the backend's like and dislike totals have been stored. */
    protected abstract void onLikesChanged();

    /**
     * Subclasses redraw the favourite marker; setFavourite calls it right after the database
     * write.
     */
    protected abstract void changeFavouritesIcon(boolean isFav);

    public void likeContent(long objectId, String objectType, boolean like) {
        if (!isSignedIn()) {
            showSignInMessage();
            return;
        }
        // objectId is sent twice: once as the object to like and once as ACTION_ID, which
        // identifies the request.
        Intent intent = new Intent(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_LIKE_DISLIKE_CONTENT);
        intent.putExtra(ConnectionService.PARAM_OBJECT_ID, objectId);
        intent.putExtra(ConnectionService.PARAM_OBJECT_TYPE, objectType);
        intent.putExtra(ConnectionService.PARAM_LIKE, like);
        intent.putExtra(ConnectionService.ACTION_ID, objectId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    public boolean isFavourite(long objectId, String objectType) {
        return mDb.isFavourite(objectId, objectType);
    }

    public void setFavourite(SocialContent content, String objectType, boolean fav) {
        // Only the local database changes; no request goes to the backend, so favourites are per
        // device.
        mDb.setFavourite(content, objectType, fav);
        changeFavouritesIcon(fav);
    }

    public void shareContent(SocialContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        // The title is used as both subject and body; nothing else of the content is shared.
        intent.putExtra(Intent.EXTRA_TEXT, content.getTitle());
        startActivity(Intent.createChooser(intent, getString(R.string.bs_share)));
    }

    public void showComments(long objectId, String objectType) {
        // No deceased name is passed, so the comments screen falls back to its generic title.
        Intent intent = new Intent(this, ActivityCondolencesList.class);
        intent.putExtra(ActivityCondolencesList.EXTRA_OBJECT_ID, objectId);
        intent.putExtra(ActivityCondolencesList.EXTRA_OBJECT_TYPE, objectType);
        startActivity(intent);
    }
}
