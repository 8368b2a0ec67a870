package android.app.wallpaper;

/**
 * Test class path only: Robolectric's WallpaperManager shadow names this API 36 class in a method
 * signature, and the SDK 35 android-all jar the tests run on lacks it, so WallpaperManager could
 * not load. Nothing constructs it.
 */
public final class WallpaperDescription {
}
