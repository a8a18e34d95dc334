/*
 * Always answers false, so the wallpaper feature is never reported as disabled.
 */
package com.rensalia.dollwallpaper;

/**
 * Build flags of the app.
 */
public final class FeatureFlags {

    public static boolean isWallpaperDisabled() {
        return false;
    }
}
