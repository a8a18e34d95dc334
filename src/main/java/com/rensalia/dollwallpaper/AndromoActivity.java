/*
 * Declares the hooks each screen fills in (style, layout, title, type, class list) and a fixed
 * setup order that runs them, plus a helper that turns a style name into a theme resource. A
 * subclass calls setupActivity from onCreate after super.onCreate. The style goes first so the
 * theme is set before the content layout is inflated, since views that are already inflated do not
 * pick up a later theme.
 */
package com.rensalia.dollwallpaper;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the app's screens: applies the style, sets the content layout and the title.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isContentActivity();

    protected abstract boolean applyStyle();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract String getActivityType();

    protected abstract void setContentLayout();

    public void refreshAds() {
    }

    /**
     * The boolean from applyStyle is dropped, so a style that is not found simply leaves the
     * current theme in force.
     */
    protected void setupActivity() {
        applyStyle();
        setContentLayout();
        setTitle(getActivityTitle());
    }

    /**
     * Applies a named style of the app as the activity's theme.
     */
    public static class StyleHelper {

        /**
         * Sets the theme from the app's style with the given name. Returns false, leaving the
         * theme as it is, when the app has no such style (as for "none").
         */
        public boolean apply(Activity activity, String style) {
            int themeId = activity.getResources().getIdentifier(style, "style", activity.getPackageName());
            if (themeId == 0)
                return false;
            activity.setTheme(themeId);
            return true;
        }
    }
}
