package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's wallpaper shadow names but the
 * Android 15 jar lacks; without it WallpaperManager can't load in the tests. Nothing uses it.
 */
public final class WallpaperDescription {
}
