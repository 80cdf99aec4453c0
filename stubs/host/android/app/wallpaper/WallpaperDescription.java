// Test host piece, not app code: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36
// class in its methods, and the SDK 35 jar lacks it, so WallpaperManager would not load without it.
package android.app.wallpaper;

public class WallpaperDescription {
}
