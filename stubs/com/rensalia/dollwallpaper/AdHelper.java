/*
 * Stand-in for the app's ad service, which these machines lack: it loads and shows no ad.
 */
package com.rensalia.dollwallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    public static void loadAds(Activity activity, LinearLayout adLayout) {
    }
}
