/*
 * Sends the public licence broadcast straight to AddLogReciever and waits until a device id
 * exists, taking that as the sign the broadcast was handled. It then checks that the licence flag
 * is on and the unique upload work is enqueued. Finally it stores one usage status and polls the
 * log database until exactly one matching usage_status row appears.
 */
package sharp.jp.android.makersiteappli.logmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.worker.LogUploadWorker;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

/** The public log intake: change_license turns the upload on, then a log broadcast becomes a row. */
@RunWith(RobolectricTestRunner.class)
public class AddLogRecieverTest {

    @Test
    public void licenceThenUsageStatusIsStored() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // setClassName makes the broadcast explicit, so only this receiver class gets it.
        Intent licence = new Intent(AddLogReciever.ACTION_CHANGE_LICENSE)
                .setClassName(context, AddLogReciever.CLASS_NAME).putExtra(AddLogReciever.EXTRA_LICENCE, true);
        context.sendBroadcast(licence);
        assertTrue(StartedApp.await(() -> !LogPreferenceUtil.getDeviceId(context).isEmpty(), 10000));
        assertTrue(LogPreferenceUtil.getLicence(context));
        List<WorkInfo> work = WorkManager.getInstance(context)
                .getWorkInfosForUniqueWork(LogUploadWorker.UNIQUE_WORK_NAME).get();
        // Only the first WorkInfo under the unique name is checked; it must be waiting to run
        // rather than cancelled or finished.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        StoringLogUtils.storingUsageStatus(context, "download_wallpaper", "wall_blue.png");
        // The row is written off the calling thread, so the count is polled. Its package_name is
        // "sh_show", not the test app's package, and requiring exactly 1 also rules out a
        // duplicate row.
        assertTrue(StartedApp.await(() -> DatabaseUtils.queryNumEntries(
                LogDbOpenHelper.getInstance(context).getReadableDatabase(), "usage_status",
                "package_name = ? AND usage_key = ? AND usage_value = ?",
                new String[] {"sh_show", "download_wallpaper", "wall_blue.png"}) == 1, 10000));
    }
}
