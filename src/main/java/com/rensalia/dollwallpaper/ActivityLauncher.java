/*
 * Passes the intent straight to startActivity, adding no flags and catching nothing.
 */
package com.rensalia.dollwallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
