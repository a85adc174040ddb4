/*
 * Only keeps the context it is given; with no methods, creating one starts no work and loads
 * nothing.
 */
package com.tutk.P2PCam264.utils;

import android.content.Context;

/**
 * Thumbnail loader of the gallery's video tab. The tab's thumbnails are made by the gallery's own
 * worker (the snapshot taken when recording started), so the adapter only creates the loader.
 */
public class AsyncVideoImageLoader {
    private final Context context;

    public AsyncVideoImageLoader(Context context) {
        this.context = context;
    }
}
