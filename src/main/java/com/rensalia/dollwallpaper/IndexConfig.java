/*
 * Always returns 0 and ignores the context.
 */
package com.rensalia.dollwallpaper;

import android.content.Context;

/**
 * Which gallery the photo index shows.
 */
public final class IndexConfig {

    // The app holds one gallery, assets/Gallery212180/gallery_0.
    public static int getIndex(Context context) {
        return 0;
    }
}
