/*
 * Reads one integer flag from the host app's manifest meta-data through the package manager. It
 * returns 0 when the meta-data bundle is absent or the package lookup fails.
 */
package jp.ne.telrabex.atadkit.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Settings the host app gives the SDK as manifest meta-data, next to IS_ATAD_ID.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The IS_ATAD_DELAY_TRACK_FLAG meta-data. Zero, also when it is missing, means installs are
     * tracked at once, which needs the package-added receiver.
     */
    public static int getDelayTrackFlag(Context context) {
        try {
            // GET_META_DATA is required: without it metaData is not filled in, and the method
            // would always fall back to the default.
            ApplicationInfo appData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appData.metaData != null) {
                return appData.metaData.getInt("IS_ATAD_DELAY_TRACK_FLAG", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("AppConfig", "getDelayTrackFlag: " + e);
        }
        // Reached when the app has no meta-data bundle at all or the lookup threw; both count as
        // immediate tracking.
        return 0;
    }
}
