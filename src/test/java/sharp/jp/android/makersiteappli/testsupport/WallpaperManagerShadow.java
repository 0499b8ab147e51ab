/*
 * Lets the app's wallpaper calls run under Robolectric. Both setters keep the image in
 * lastWallpaper for tests to read, and the capability checks always answer yes.
 */
package sharp.jp.android.makersiteappli.testsupport;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names an API 36 class, which the SDK 35 jar lacks, so
 * it breaks as soon as WallpaperManager loads. This one replaces it (robolectric.properties) with the
 * members the app reaches, and remembers the last wallpaper set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    /**
     * Static and never cleared in this class, so a test that reads it should set or reset it
     * first; it stays null until a setter runs.
     */
    public static Bitmap lastWallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        lastWallpaper = fullImage;
        // A fixed 1 instead of a real wallpaper id.
        return 1;
    }

    @Implementation
    protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which) {
        // Decodes the stream so that stream callers leave a Bitmap, just as setBitmap callers do.
        lastWallpaper = BitmapFactory.decodeStream(bitmapData);
        return 1;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        // No live wallpaper is ever reported.
        return null;
    }

    @Implementation
    protected boolean isWallpaperSupported() {
        return true;
    }

    @Implementation
    protected boolean isSetWallpaperAllowed() {
        return true;
    }
}
