/*
 * The cache is the only state shared between the calling thread and the workers, and every access
 * to it holds its lock. A miss returns null and hands the work to a new thread, while a hit never
 * reaches the callback. Callers must therefore handle both the direct return and a later callback
 * that carries the same path.
 */
package com.tutk.P2PCam264.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads grid thumbnails of image files off the UI thread. loadDrawable returns the drawable at
 * once when it is cached; otherwise it returns null, decodes the file on a worker thread and hands
 * the result to the callback on the UI thread.
 */
public class AsyncImageLoader {
    /** Longest side, in pixels, that a thumbnail is decoded to at least. */
    private static final int THUMB_SIZE = 160;

    private final Context context;
    /**
     * Soft references let the system reclaim thumbnails under memory pressure; a cleared entry
     * counts as a miss and the file is decoded again.
     */
    private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    /**
     * Main looper, so callbacks reach the UI thread whichever thread called loadDrawable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncImageLoader(Context context) {
        this.context = context;
    }

    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
        synchronized (imageCache) {
            SoftReference<Drawable> ref = imageCache.get(imageUrl);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        // Requests in progress are not tracked, so a path asked for twice before its decode ends
        // is decoded on two threads.
        new Thread() {
            @Override
            public void run() {
                final Drawable drawable = loadImageFromFile(imageUrl);
                if (drawable == null) {
                    // A file that cannot be decoded is neither cached nor reported, so a later
                    // call tries it again.
                    return;
                }
                synchronized (imageCache) {
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(drawable, imageUrl);
                    }
                });
            }
        }.start();
        return null;
    }

    /**
     * Reads the bounds first and samples the picture down by a power of two, so a 1280x720
     * snapshot is decoded at 320x180.
     */
    private Drawable loadImageFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For an unreadable file BitmapFactory leaves the bounds at -1, so the loop does not run
        // and the second decode gives null.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        // Fresh options, so the second pass decodes pixels rather than bounds only.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
