/*
 * Keeps one process-wide LRU map of decoded thumbnails, with sizes counted in kilobytes.
 * loadBitmap answers from the map, or on a miss starts the given load task, which fills the map
 * itself from its background thread.
 */
package com.rensalia.dollwallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * A memory cache of decoded thumbnails, keyed by asset path.
 */
public final class ImageCache {
    private static ImageCache instance;

    final LruCache<String, BitmapDrawable> bitmaps;

    private ImageCache() {
        // Cache up to an eighth of the memory the VM allows, counted in kilobytes.
        bitmaps = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // This must count in kilobytes to match the capacity. Integer division makes a
                // bitmap under 1 KB count as 0.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * The context is not used. synchronized keeps two threads from creating two instances.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the path, or starts the task that loads it and returns null.
     */
    public BitmapDrawable loadBitmap(String path, ImageLoadTask task) {
        BitmapDrawable cached = bitmaps.get(path);
        if (cached == null) {
            // An AsyncTask can run only once, so each call needs a new task. Two misses for the
            // same path decode it twice.
            task.execute(this);
        }
        return cached;
    }
}
