/*
 * Starts the app, agrees to the terms and walks the queue of started screens to the usage-access
 * screen, then to the read-logs consent screen it opens. Usage access is set through the
 * AppOpsManager shadow, and the consent is read back from PreferenceUtils. ShadowStatsManager
 * holds what the agree registers, so it is reset before each test because the process is shared.
 * One test agrees with access already allowed; the other first goes to the usage-access settings
 * and comes back allowed, then cancels.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Process;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import java.io.InputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatsManager;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/** The usage-access and read-logs consent screens that follow the terms' agree on the first start. */
@RunWith(RobolectricTestRunner.class)
public class ReadLogsActivityTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = ApplicationProvider.getApplicationContext();
        // The stats shadow keeps its configs across tests, so it is reset here.
        ShadowStatsManager.reset();
    }

    /** Lets this test's server calls finish here (Robolectric keeps one process for the next test). */
    @After
    public void tearDown() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        StartedApp.await(() -> tasks.getActiveCount() == 0, 10000);
    }

    /** Starts the app, agrees to the terms and returns the usage-access screen the agree opens. */
    private ActivityController<UsageStatsActivity> startAndAgree() throws Exception {
        Launcher launcher = StartedApp.agree();
        ShadowActivity.IntentForResult usage;
        // Skips the permission prompts and any intent without a component until the usage-access
        // screen is found; it throws if the queue runs out first.
        do {
            usage = shadowOf(launcher).getNextStartedActivityForResult(); // after the permission prompts
        } while (usage.intent.getComponent() == null
                || !usage.intent.getComponent().getClassName().equals(UsageStatsActivity.class.getName()));
        // The usage-access screen is started for a result with request code 1002.
        assertEquals(1002, usage.requestCode);
        return Robolectric.buildActivity(UsageStatsActivity.class, usage.intent).setup();
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats op for this app's uid and package, which is what the screens check.
        shadowOf((AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), mApp.getPackageName(), mode);
    }

    private ReadLogsActivity nextReadLogs() {
        // The next started screen must be the read-logs one; any other fails here.
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ReadLogsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ReadLogsActivity.class, next).setup().get();
    }

    @Test
    public void agreeStoresTheConsentAndRegistersTheStatsdConfig() throws Exception {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // With access allowed and both permissions granted, agree can register the stats config.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_LOGS, Manifest.permission.DUMP);
        UsageStatsActivity usage = startAndAgree().get();
        usage.findViewById(R.id.btn_close).performClick();
        assertTrue(usage.isFinishing());

        ReadLogsActivity readLogs = nextReadLogs();
        readLogs.findViewById(R.id.btn_readlogs_agree).performClick();
        assertTrue(PreferenceUtils.getReadLogsConsentState(mApp));
        assertTrue(readLogs.isFinishing());
        try (InputStream config = mApp.getResources().openRawResource(R.raw.statsd_config)) {
            // The config registered under key 1 must be byte for byte the raw statsd_config
            // resource.
            assertArrayEquals(config.readAllBytes(), ShadowStatsManager.getConfigData(1L));
        }
        // Agree also registers exactly one broadcast subscriber.
        assertEquals(1, ShadowStatsManager.getBroadcastSubscriberMap().size());
    }

    @Test
    public void cancelStoresTheRefusalAfterUsageAccessIsAskedFor() throws Exception {
        // Consent is stored as true first, so cancel's effect shows as a change to false.
        PreferenceUtils.saveReadLogsConsentState(mApp, true);
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<UsageStatsActivity> usage = startAndAgree();
        usage.get().findViewById(R.id.btn_usage_stats).performClick();
        Intent settings = shadowOf(usage.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // The settings screen answers at once (new task) and then covers this one; the user allows and comes back.
        usage.pause().resume().pause();
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // Resuming with access now allowed is what moves on to the read-logs screen.
        usage.resume();

        ReadLogsActivity readLogs = nextReadLogs();
        readLogs.findViewById(R.id.btn_readlogs_cancel).performClick();
        assertFalse(PreferenceUtils.getReadLogsConsentState(mApp));
        assertTrue(readLogs.isFinishing());
        // Empty config data under key 1 means cancel registered nothing.
        assertEquals(0, ShadowStatsManager.getConfigData(1L).length);
    }
}
