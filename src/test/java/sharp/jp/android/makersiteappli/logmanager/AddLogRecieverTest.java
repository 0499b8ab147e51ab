package sharp.jp.android.makersiteappli.logmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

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
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

/** The public log intake: change_license turns the upload on, then a log broadcast becomes a row. */
@RunWith(RobolectricTestRunner.class)
public class AddLogRecieverTest {

    @Test
    public void licenceThenUsageStatusIsStored() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent licence = new Intent(AddLogReciever.ACTION_CHANGE_LICENSE)
                .setClassName(context, AddLogReciever.CLASS_NAME).putExtra(AddLogReciever.EXTRA_LICENCE, true);
        context.sendBroadcast(licence);
        for (int i = 0; i < 500 && LogPreferenceUtil.getDeviceId(context).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(LogPreferenceUtil.getLicence(context));
        assertEquals(16, LogPreferenceUtil.getDeviceId(context).length());
        List<WorkInfo> work = WorkManager.getInstance(context)
                .getWorkInfosForUniqueWork(LogUploadWorker.UNIQUE_WORK_NAME).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        StoringLogUtils.storingUsageStatus(context, "download_wallpaper", "wall_blue.png");
        LogDbOpenHelper db = LogDbOpenHelper.getInstance(context);
        int rows = 0;
        for (int i = 0; i < 500 && rows == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor c = db.getReadableDatabase().query("usage_status", null,
                    "package_name = ? AND usage_key = ? AND usage_value = ?",
                    new String[] {"sh_show", "download_wallpaper", "wall_blue.png"}, null, null, null)) {
                rows = c.getCount();
            }
        }
        assertEquals(1, rows);
    }
}
