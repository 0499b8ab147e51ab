package sharp.jp.android.makersiteappli.activity;

import androidx.work.impl.WorkManagerImpl;

/**
 * Robolectric starts this instead of GalapagosApplication (its "Test" name rule). Robolectric keeps one
 * process for many tests, while the app initialises WorkManager once per process: forget the last test's
 * instance so that each test starts as a fresh process would.
 */
public class TestGalapagosApplication extends GalapagosApplication {
    @Override
    public void onCreate() {
        WorkManagerImpl.setDelegate(null);
        super.onCreate();
    }
}
