package sharp.jp.android.makersiteappli.activity;

import android.os.Environment;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;

/**
 * Robolectric starts this instead of GalapagosApplication (its "Test" name rule). Robolectric keeps one
 * process for many tests, while the app initialises WorkManager and opens its log database once per
 * process: forget the last test's instances so that each test starts as a fresh process would. Its
 * external storage is mounted, as on a phone (Robolectric's default is "removed", which the app treats as
 * a missing SD card).
 */
public class TestGalapagosApplication extends GalapagosApplication {
    @Override
    public void onCreate() {
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(LogDbOpenHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LogDbOpenHelper.class, "sDatabase", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
