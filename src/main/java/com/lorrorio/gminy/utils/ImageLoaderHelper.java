/*
 * Returns Universal Image Loader's process-wide ImageLoader, initialising it the first time with
 * display defaults that cache images in memory and on disk.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's one ImageLoader, configured on first use with memory and disk caching.
 */
public class ImageLoaderHelper {

    /**
     * Synchronized so two threads cannot both find it uninitialised and call init twice; later
     * calls ignore the context.
     */
    public static synchronized ImageLoader getImageLoaderInstance(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // The application context keeps the loader from holding on to the calling activity.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
        return imageLoader;
    }
}
