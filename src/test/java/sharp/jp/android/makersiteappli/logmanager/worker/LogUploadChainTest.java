/*
 * Runs the log manager's workers by building each one from its enqueued WorkInfo and calling
 * doWork on the test thread. This skips WorkManager's scheduling and constraints entirely. Every
 * test starts with a sticky battery intent (on battery, 80 of 100), StartedApp.agree and the
 * licence broadcast, then waits for a device id. runChain runs the periodic worker, then the one
 * TOMORROW-tagged request it enqueues. The tests then check the requests StandInServer recorded,
 * the log database's not-uploaded dates and whether LogUploadWorkerRetry exists.
 */
package sharp.jp.android.makersiteappli.logmanager.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.WorkForegroundUpdater;
import androidx.work.impl.utils.WorkProgressUpdater;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.Inflater;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import sharp.jp.android.makersiteappli.logmanager.AddLogReciever;
import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.receiver.BootCompleteReceiver;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import standin.StandInServer;

/** The log manager's workers (daily upload chain, charge log, boot), each run as WorkManager runs it, against the stand-in log server. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadChainTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // A sticky broadcast stays registered, so the workers later read this battery state from a
        // null-receiver registration.
        mContext = ApplicationProvider.getApplicationContext();
        // the device's battery state, always there on a phone (on battery, 80%)
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // the user agrees to the consent, then another app grants the licence
        StartedApp.agree();
        mContext.sendBroadcast(new Intent(AddLogReciever.ACTION_CHANGE_LICENSE)
                .setClassName(mContext, AddLogReciever.CLASS_NAME).putExtra(AddLogReciever.EXTRA_LICENCE, true));
        // The device id is created once the licence broadcast is handled, so every test starts
        // with it already set.
        await(() -> !LogPreferenceUtil.getDeviceId(mContext).isEmpty());
    }

    /**
     * Adapts a Callable to the BooleanSupplier StartedApp.await takes, rethrowing checked
     * exceptions unchecked. It waits up to 20 seconds and fails the test on timeout.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        assertTrue(StartedApp.await(() -> {
            try {
                return done.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000));
    }

    private List<WorkInfo> byTag(String tag) throws Exception {
        return WorkManager.getInstance(mContext).getWorkInfosByTag(tag).get();
    }

    /** Runs one enqueued request: its worker built from the WorkerParameters WorkManager builds for it. */
    private ListenableWorker.Result run(WorkInfo info) {
        // WorkManager tags each request with its worker's class name. The last tag starting with
        // "sharp." is taken as that name; when none matches, className stays null.
        WorkManagerImpl wm = WorkManagerImpl.getInstance(mContext);
        String className = null;
        for (String tag : info.getTags()) {
            className = tag.startsWith("sharp.") ? tag : className;
        }
        // The input data is always Data.EMPTY, so a request's own input is not passed. The run
        // attempt count and generation are copied from the WorkInfo.
        WorkerParameters params = new WorkerParameters(info.getId(), Data.EMPTY, info.getTags(),
                new WorkerParameters.RuntimeExtras(), info.getRunAttemptCount(), info.getGeneration(),
                wm.getConfiguration().getExecutor(), wm.getWorkTaskExecutor(), wm.getConfiguration().getWorkerFactory(),
                new WorkProgressUpdater(wm.getWorkDatabase(), wm.getWorkTaskExecutor()),
                new WorkForegroundUpdater(wm.getWorkDatabase(), wm.getProcessor(), wm.getWorkTaskExecutor()));
        // The factory falls back to reflection when no custom factory creates the class. The cast
        // limits run() to synchronous Worker subclasses.
        Worker worker = (Worker) wm.getConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(mContext, className, params);
        // doWork runs on the calling thread, so its result is the worker's own outcome; anything
        // it enqueues or posts happens afterwards.
        return worker.doWork();
    }

    /** The periodic worker enqueues the day's upload, which collects, checks support and sends to Firehose. */
    private void runChain() throws Exception {
        WorkInfo periodic = WorkManager.getInstance(mContext)
                .getWorkInfosForUniqueWork(LogUploadWorker.UNIQUE_WORK_NAME).get().get(0);
        assertEquals(ListenableWorker.Result.success(), run(periodic));
        // The periodic run must enqueue exactly one request tagged for the next day.
        List<WorkInfo> daily = byTag(LogUploadWorker2nd.getWorkerTag(LogUploadWorker2nd.FireDay.TOMORROW));
        assertEquals(1, daily.size());
        assertEquals(ListenableWorker.Result.success(), run(daily.get(0)));
    }

    @Test
    public void dailyUploadDeliversYesterdaysLog() throws Exception {
        StandInServer server = StandInServer.start();
        int checks = server.received("eps-access-check").size();
        // Counts are taken before the chain, so the checks below compare against what the server
        // already held.
        int records = server.received("firehose-" + Config.AWS_STORE).size();

        runChain();

        await(() -> server.received("firehose-" + Config.AWS_STORE).size() > records);
        // Exactly one support check accompanies the upload.
        assertEquals(checks + 1, server.received("eps-access-check").size());
        List<String> stored = server.received("firehose-" + Config.AWS_STORE);
        // The newest record is Base64 text of zlib-deflated JSON. The loop inflates 4096-byte
        // chunks until the stream reports it has finished.
        byte[] deflated = Base64.decode(stored.get(stored.size() - 1), Base64.DEFAULT);
        Inflater inflater = new Inflater();
        inflater.setInput(deflated);
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            json.write(buf, 0, inflater.inflate(buf));
        }
        JSONObject log = new JSONObject(json.toString("UTF-8"));
        assertEquals(LogPreferenceUtil.getDeviceId(mContext), log.getString("device_id"));
        assertTrue(log.getJSONObject("app_data").length() > 0);
        // The dates are marked as uploaded only after the send completes, so this is polled.
        await(() -> LogDbOpenHelper.getInstance(mContext).getNotUploadedDates(false).length == 0);
        assertFalse(LogUploadWorkerRetry.isExist(mContext));
    }

    @Test
    public void aModelTheLogServerDoesNotSupportUploadsNothing() throws Exception {
        // The model is set before the chain, so the support check sends it.
        ShadowBuild.setModel("SH-00X");
        StandInServer server = StandInServer.start();
        int checks = server.received("eps-access-check").size();
        int records = server.received("firehose-" + Config.AWS_STORE).size();

        runChain();

        await(() -> server.received("eps-access-check").size() > checks);
        // The first request after the earlier count must carry the model with "_NewAccept1"
        // appended as device_model.
        assertEquals("SH-00X_NewAccept1", new JSONObject(server.received("eps-access-check").get(checks))
                .getString("device_model"));
        // time for the answer's callback on the main thread: the day stays to be sent, with no retry
        StartedApp.await(() -> false, 2000);
        assertEquals(records, server.received("firehose-" + Config.AWS_STORE).size());
        // The one day collected stays marked as not uploaded, ready for a later run.
        assertEquals(1, LogDbOpenHelper.getInstance(mContext).getNotUploadedDates(false).length);
        assertFalse(LogUploadWorkerRetry.isExist(mContext));
    }

    @Test
    public void failedUploadOfAFullerUserEnqueuesTheRetry() throws Exception {
        // the emopar app reports the user's profile, and usage access is granted: a Fuller user
        mContext.sendBroadcast(new Intent(AddLogReciever.ACTION_PREFERENCE)
                .setClassName(mContext, AddLogReciever.CLASS_NAME)
                .putExtra(AddLogReciever.EXTRA_PACKAGE_NAME, "jp.co.welrirel.android.emopar")
                .putExtra(AddLogReciever.EXTRA_APP_VERSION, "1.0")
                .putExtra(AddLogReciever.EXTRA_TIMESTAMP, System.currentTimeMillis())
                .putExtra(AddLogReciever.EXTRA_PREF_KEYS_ARRAY, new String[] {"gender"})
                .putExtra(AddLogReciever.EXTRA_PREF_VALUES_ARRAY, new String[] {"1"})
                .putExtra(AddLogReciever.EXTRA_GENDER, "1").putExtra(AddLogReciever.EXTRA_BYMD, "1990/05/01"));
        // Allowing usage-stats access for this app's uid, together with the profile broadcast
        // above, is what hasAttributeForFuller waits on.
        shadowOf(mContext.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), mContext.getPackageName(), AppOpsManager.MODE_ALLOWED);
        await(() -> LogPreferenceUtil.hasAttributeForFuller(mContext));
        // the Firehose intake cannot be reached
        String endpoint = System.clearProperty("aws.firehose.endpoint");
        try {
            runChain();
            await(() -> LogUploadWorkerRetry.isExist(mContext));
        } finally {
            // Restores the endpoint cleared before the try, even when the chain fails, so later
            // tests reach the server again.
            System.setProperty("aws.firehose.endpoint", endpoint);
        }
        // The failed day is kept unsent, so the retry has it to send.
        assertEquals(1, LogDbOpenHelper.getInstance(mContext).getNotUploadedDates(false).length);
    }

    /**
     * Counts usage_status rows with the given usage_key under any package or value.
     */
    private int usageRows(String usageKey) {
        return (int) DatabaseUtils.queryNumEntries(LogDbOpenHelper.getInstance(mContext).getReadableDatabase(),
                "usage_status", "usage_key = ?", new String[] {usageKey});
    }

    @Test
    public void chargeSessionIsLogged() throws Exception {
        // The periodic worker's run enqueues the charge-connect request; its own result is not
        // checked here.
        WorkInfo periodic = WorkManager.getInstance(mContext)
                .getWorkInfosForUniqueWork(LogUploadWorker.UNIQUE_WORK_NAME).get().get(0);
        run(periodic);
        List<WorkInfo> charge = byTag(ChargeLogWorker.WORKER_TAG_NAME_CONNECT);
        assertEquals(1, charge.size());
        // the charger is connected (the request's constraint), then pulled
        assertEquals(ListenableWorker.Result.success(), run(charge.get(0)));
        await(() -> usageRows("connected") == 1);
        // Unplugging is seen as a broadcast, not as a worker, and it adds a separate disconnected
        // row.
        mContext.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        await(() -> usageRows("disconnected") == 1);
    }

    @Test
    public void bootIsLoggedAndTheBootWorkerWaitsForTheDeviceSetup() throws Exception {
        // The boot broadcast is explicit to BootCompleteReceiver, which both logs the boot and
        // enqueues BootCompletedWorker.
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(mContext, BootCompleteReceiver.class));
        await(() -> usageRows("boot_completed") == 1);
        List<WorkInfo> boot = byTag(BootCompletedWorker.class.getName());
        assertEquals(1, boot.size());

        // With DEVICE_PROVISIONED set to 0, running the boot worker enqueues another request under
        // the same tag instead of finishing, which brings the count to 2.
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        run(boot.get(0));
        await(() -> byTag(BootCompletedWorker.class.getName()).size() == 2);
        // The original WorkInfo is run again once the device counts as provisioned, so this time
        // the worker goes on to the start-time step.
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        run(boot.get(0));
        // MyAQUOS is not preinstalled here: the start time is marked as never to be recorded
        await(() -> LogPreferenceUtil.getNoBackupPreferences(mContext)
                .getLong(LogPreferenceUtil.KEY_DEVICE_START_TIME, 0) == LogPreferenceUtil.NEVER_SET);
    }
}
