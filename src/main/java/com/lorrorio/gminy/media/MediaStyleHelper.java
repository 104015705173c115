/*
 * Builds a notification builder filled in from a media session's current state, returned before
 * build() is called. It reads the session controller's metadata. When a description exists, its
 * title, subtitle, description and icon fill the notification; otherwise the app name and launcher
 * icon are used. Tapping the notification opens the session's activity, and dismissing it sends a
 * stop media-button intent.
 */
package com.lorrorio.gminy.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.lorrorio.gminy.R;

public class MediaStyleHelper {
    /**
     * Builder to help with the Media Style notification
     * @param context Context
     * @param mediaSession Session instance
     * @return notification builder
     */
    public static NotificationCompat.Builder from(@NonNull Context context, @NonNull MediaSessionCompat mediaSession) {
        final MediaControllerCompat controller = mediaSession.getController();
        final MediaMetadataCompat mediaMetadata = controller.getMetadata();
        // Metadata is null when none has been set on the session, so the description is read only
        // when metadata is present.
        final MediaDescriptionCompat description = (mediaMetadata != null) ? mediaMetadata.getDescription() : null;

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (description != null) {
            builder.setContentTitle(description.getTitle());
            builder.setContentText(description.getSubtitle());
            builder.setSubText(description.getDescription());
            builder.setLargeIcon(description.getIconBitmap());
        } else {
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            // decodeResource returns null when the resource cannot be decoded into a bitmap, so
            // the large icon is set only on success.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            if (icon != null) {
                builder.setLargeIcon(icon);
            }
        }

        builder.setContentIntent(controller.getSessionActivity());

        // Swiping the notification away fires an ACTION_STOP media-button broadcast, which
        // MediaButtonReceiver routes to the session.
        builder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP));

        // Public visibility shows the full title and text on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder;
    }
}
