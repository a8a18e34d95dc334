/*
 * Holds static checks and a dialog for making a saved photo the wallpaper. The chooser check
 * always answers yes, while the directions dialog depends on external storage being mounted.
 */
package com.rensalia.dollwallpaper;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

/**
 * What the platform offers for setting a saved photo as wallpaper.
 */
public final class WallpaperHelper {

    /**
     * Whether the platform offers the "set as" chooser (ACTION_ATTACH_DATA through
     * Intent.createChooser), which every API level has.
     */
    public static boolean supportsChooser() {
        // Returns a constant, whatever the API level or the installed apps.
        return true;
    }

    /**
     * Directions point at the copy saved in the public Pictures folder, so they can be shown only
     * while the external storage that holds it is mounted.
     */
    public static boolean canShowDirections() {
        // Every other state answers false, including unmounted, removed, and
        // MEDIA_MOUNTED_READ_ONLY, which is a different string.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Tells where the copy was saved and how to set it as wallpaper from a gallery app.
     */
    public static void showDirections(Activity activity) {
        // This does not check canShowDirections itself. The OK button has no listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.wallpaper_directions)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
