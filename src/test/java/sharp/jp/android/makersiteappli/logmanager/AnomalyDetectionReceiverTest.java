/*
 * Reproduces a crash report coming from statsd. A crash entry is placed in DropBoxManager, the
 * build type is set to user and read-logs consent is saved. Then a broadcast carrying a subscriber
 * cookie and a dimensions tuple is sent to AnomalyDetectionReceiver. The test passes once a
 * usage_status row for the crashed package exists and the server's error-upload channel has
 * received one more request.
 */
package sharp.jp.android.makersiteappli.logmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.StatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.DropBoxManager;
import android.os.Looper;
import android.os.StatsDimensionsValue;
import android.os.StatsDimensionsValueParcel;

import androidx.test.core.app.ApplicationProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import standin.StandInServer;

/** Crash capture: statsd's broadcast for a crash of a watched app stores the crash and uploads its log. */
@RunWith(RobolectricTestRunner.class)
public class AnomalyDetectionReceiverTest {

    /**
     * Polls up to 500 times, 20 ms apart, for about 10 seconds in all, idling the main looper each
     * round so main-thread callbacks run. The final assert makes a timeout fail the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Builds one dimension value; fields that the given type does not use keep the values passed
     * in, such as null or 0.
     */
    private static StatsDimensionsValueParcel value(int type, String string, int number) {
        StatsDimensionsValueParcel value = new StatsDimensionsValueParcel();
        value.valueType = type;
        value.stringValue = string;
        value.intValue = number;
        return value;
    }

    @Test
    public void appCrashIsStoredAndUploaded() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        StandInServer server = StandInServer.start();
        // Uploads are counted before the crash, so the last check looks for exactly one new
        // upload, whatever the server already holds.
        int uploads = server.received("firehose-error_upload_prod").size();
        ShadowBuild.setType("user");
        PreferenceUtils.saveReadLogsConsentState(context, true);
        // The DropBox text names the crashed process on its "Process:" line and puts the exception
        // line after a blank line, followed by one stack frame; it is stamped with the current
        // time.
        shadowOf(context.getSystemService(DropBoxManager.class)).addData("system_app_crash", System.currentTimeMillis(),
                ("Process: jp.co.welrirel.android.camera\nFlags: 0x0\n\njava.lang.IllegalStateException: boom\n"
                        + "\tat jp.co.welrirel.android.camera.Main.onCreate(Main.java:1)\n").getBytes(StandardCharsets.UTF_8));

        // The tuple holds, in order, the string "crash", the crashed package name and the int 2.
        StatsDimensionsValueParcel tuple = value(StatsDimensionsValue.TUPLE_VALUE_TYPE, null, 0);
        tuple.tupleValue = new StatsDimensionsValueParcel[] {
                value(StatsDimensionsValue.STRING_VALUE_TYPE, "crash", 0),
                value(StatsDimensionsValue.STRING_VALUE_TYPE, "jp.co.welrirel.android.camera", 0),
                value(StatsDimensionsValue.INT_VALUE_TYPE, null, 2)};
        // The intent is explicit, and it carries the cookie "anomaly=2" and the tuple as statsd's
        // dimensions value.
        context.sendBroadcast(new Intent(context, AnomalyDetectionReceiver.class)
                .putStringArrayListExtra(StatsManager.EXTRA_STATS_BROADCAST_SUBSCRIBER_COOKIES,
                        new ArrayList<>(Collections.singletonList("anomaly=2")))
                .putExtra(StatsManager.EXTRA_STATS_DIMENSIONS_VALUE, new StatsDimensionsValue(tuple)));

        // The expected row uses the crash key as package_name, the crashed package as usage_key
        // and the exception line from the DropBox text as usage_value.
        await(() -> DatabaseUtils.queryNumEntries(LogDbOpenHelper.getInstance(context).getReadableDatabase(),
                "usage_status", "package_name = ? AND usage_key = ? AND usage_value = ?",
                new String[] {"jp.co.welrirel.android.app_crash", "jp.co.welrirel.android.camera",
                        "java.lang.IllegalStateException: boom"}) == 1);
        await(() -> server.received("firehose-error_upload_prod").size() == uploads + 1);
    }
}
