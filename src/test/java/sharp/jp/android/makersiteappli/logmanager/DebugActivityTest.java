/*
 * Drives DebugActivity on a userdebug build. Its licence button must set the licence and a device
 * id, and its update button must dump the day's stored log, including the device id. A debug
 * broadcast must then change the static Config.WORK_CYCLE_MINUTE and re-enqueue the upload worker
 * under a new id. Because that static field outlives the test, it is put back in a finally block.
 */
package sharp.jp.android.makersiteappli.logmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.worker.LogUploadWorker;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

/** The log manager's debug console on a development build: its licence button, the day's log dump, a debug broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * Polls up to 500 times, 20 ms apart, idling the main looper between tries, and asserts at the
     * end, so a timeout fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Returns the first WorkInfo under the upload worker's unique name; its id changes whenever
     * the work is cancelled and enqueued again.
     */
    private static WorkInfo uploadWorker(Context context) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(LogUploadWorker.UNIQUE_WORK_NAME).get().get(0);
    }

    @Test
    public void dumpsTheDaysLogAndChangesTheWorkerCycle() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The debug console is opened on a userdebug build type.
        ShadowBuild.setType("userdebug");
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        activity.findViewById(R.id.licenceon).performClick();
        // Both conditions are awaited, because the licence flag and the device id are written
        // separately.
        await(() -> LogPreferenceUtil.getLicence(context) && !LogPreferenceUtil.getDeviceId(context).isEmpty());

        StoringLogUtils.storingUsageStatus(context, "download_wallpaper", "wall_blue.png");
        // Waits until the stored usage status shows up under at least one date, so the dump below
        // has something to print.
        await(() -> LogDbOpenHelper.getInstance(context).getFirstLevelDates(true).length > 0);
        activity.findViewById(R.id.update).performClick();
        // The text is read right after the click, so the update button must fill the text view on
        // the main thread before performClick returns.
        String dump = ((TextView) activity.findViewById(R.id.textview)).getText().toString();
        assertTrue(dump, dump.contains("wall_blue.png"));
        assertTrue(dump, dump.contains(LogPreferenceUtil.getDeviceId(context)));

        // The id is captured first, so re-enqueuing can be detected by an id change rather than by
        // state alone.
        UUID before = uploadWorker(context).getId();
        try {
            context.sendBroadcast(new Intent(DebugActivity.ACTION_DEBUG_CHANGE_WORKER_CYCLE)
                    .putExtra(DebugActivity.EXTRA_PERIOD, 30));
            shadowOf(Looper.getMainLooper()).idle();
            // The broadcast is handled on the main looper, which has just been idled, so the
            // static cycle is already 30 minutes here.
            assertEquals(30, Config.WORK_CYCLE_MINUTE);
            // the licence goes off (the worker is cancelled), and a second later on again
            await(() -> !LogPreferenceUtil.getLicence(context));
            // Advancing the main looper's clock by one second runs the delayed re-enable without
            // waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(() -> !uploadWorker(context).getId().equals(before)
                    && uploadWorker(context).getState() == WorkInfo.State.ENQUEUED);
        } finally {
            // Both statics are reset to 23 * 60 = 1380 minutes even when an assertion fails, so
            // later tests in the same JVM see the normal cycle.
            Config.WORK_CYCLE_MINUTE = Config.WORK_DELAY_MINUTE = 23 * 60;
        }
        assertNotEquals(before, uploadWorker(context).getId());
    }
}
