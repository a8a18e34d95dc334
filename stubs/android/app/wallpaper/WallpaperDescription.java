/*
 * Stand-in for the host: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in
 * a method signature, and android-all for SDK 35 lacks it, so WallpaperManager fails to load in
 * Robolectric without it. The app never uses it.
 */
package android.app.wallpaper;

/**
 * Has no members, unlike the platform class of this name.
 */
public final class WallpaperDescription {
}
