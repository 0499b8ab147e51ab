/*
 * Checks BatteryLogServiceSh end to end over a Messenger. The test binds a main-looper Handler to
 * the vendor component name and grants PERMISSION_NAME. It then asks for the last day's log. The
 * Handler builds one BatteryLogSh from the dates it was asked for and replies to the request's
 * Messenger. The test polls until the callback has added a list, then checks the echoed start date
 * and the app's package name.
 */
package jp.co.welrirel.android.antitok.batterylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.testsupport.StartedApp;

/** The battery-drain query: bound by Messenger to the vendor's battery-log service, its answer reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class BatteryLogServiceShTest {

    @Test
    public void queryIsAnsweredByTheBatteryLogService() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // a plain stand-in of the vendor service: one log of the asked period, one app in it
        Handler service = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The request carries the period as serializable Dates under the keys from and to.
                // Echoing them back lets the test compare the log's from with the date it sent.
                Bundle asked = msg.getData();
                ArrayList<BatteryLogSh> logs = new ArrayList<>();
                logs.add(BatteryLogSh.createBatteryLogSh((Date) asked.getSerializable("from"),
                        (Date) asked.getSerializable("to"), 12.5, Collections.singletonList(new BatteryLogSh.AppInfo(
                                "Game", BatteryLogSh.APP_TYPE_NORMAL, 12.5, BatteryLogSh.DRAIN_TYPE_GPS, true, "com.example.game"))));
                // The reply reuses the request's what code. It goes back through replyTo, the
                // Messenger the client attached to its request.
                Message reply = Message.obtain(null, msg.what);
                reply.getData().putParcelableArrayList(BatteryLogSh.BUNDLE_KEY_BATTERY_LOG_LIST, logs);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    // handleMessage cannot throw checked exceptions, so a failed reply is rethrown
                    // unchecked and does not pass silently.
                    throw new IllegalStateException(e);
                }
            }
        };
        // Robolectric hands this binder to any bindService for this component, so the client's
        // bind reaches the Handler above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("jp.co.welrirel.android.antitok",
                "jp.co.welrirel.android.antitok.AnomalyDetectionService"), new Messenger(service).getBinder());
        shadowOf(app).grantPermissions(BatteryLogServiceSh.PERMISSION_NAME);

        // 86400000 ms is 24 hours, so the period asked for is the last day up to now.
        Date from = new Date(System.currentTimeMillis() - 86400000L);
        Date to = new Date();
        List<List<BatteryLogSh>> result = new ArrayList<>();
        new BatteryLogServiceSh(app, "").getBatteryLogInfo(from, to, result::add);
        // The Handler runs on the main looper, so the answer comes later through its queue; the
        // test waits up to 5 seconds for the callback instead of asserting at once.
        assertTrue(StartedApp.await(() -> !result.isEmpty(), 5000));
        BatteryLogSh log = result.get(0).get(0);
        assertEquals(from, log.from);
        assertEquals("com.example.game", log.appInfoList.get(0).packageName);
    }
}
