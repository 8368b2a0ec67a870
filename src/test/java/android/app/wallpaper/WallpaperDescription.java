package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Test-only stand-in: Robolectric 4.18's ShadowWallpaperManager names this SDK 36 class, which
 * the SDK 35 android-all jar lacks, so WallpaperManager could not load in tests without it.
 */
public class WallpaperDescription {
	public SparseArray<Rect> getCropHints() {
		return new SparseArray<Rect>();
	}
}
