package sharp.jp.android.makersiteappli.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import standin.StandInServer;

/** The alarms, their receivers and notifications, each sent the intent Android would send. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application mApp;
    private AlarmManager mAlarms;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mApp = ApplicationProvider.getApplicationContext();
        mAlarms = mApp.getSystemService(AlarmManager.class);
        mNotifications = shadowOf(mApp.getSystemService(NotificationManager.class));
        // the phone is on its home network (Robolectric's default network lacks NOT_ROAMING)
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
    }

    /** What the consent's agree button stores. */
    private void agree() {
        PreferenceUtils.widgetEulaKey(mApp, true);
        PreferenceUtils.storeEulaKey(mApp, true);
        PreferenceUtils.storeEulaMyAQUOSKey(mApp, true);
        PreferenceUtils.saveCheckNewContentsConfig(mApp, true);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean alarmFor(Class<?> receiver, String type) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mAlarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName()) && type.equals(intent.getType())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootRestoresTheAlarmsTheSettingsImply() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(mApp, BootCompleteReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarmFor(ShshowInfoAlarmReceiver.class, "id_shshow_info"));
        assertFalse(alarmFor(NewContentsAlarmReceiver.class, "id_new_contents"));

        agree();
        PreferenceUtils.saveNextCheckTimeForShAppsUpdate(mApp, System.currentTimeMillis() + 3600000L);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(mApp, BootCompleteReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarmFor(NewContentsAlarmReceiver.class, "id_new_contents"));
        assertTrue(alarmFor(ShAppsUpdateAlarmReceiver.class, "id_app_update"));
    }

    @Test
    public void newContentsAlarmPostsTheServersNotificationOnceAndNoMoreRemovesIt() throws Exception {
        agree();
        Intent alarm = new Intent(mApp, NewContentsAlarmReceiver.class).setType("id_new_contents");
        mApp.sendBroadcast(alarm);
        await(() -> mNotifications.getNotification(R.id.icon) != null);
        Notification notification = mNotifications.getNotification(R.id.icon);
        assertNotNull(notification);
        assertEquals("New wallpapers", notification.extras.getString(Notification.EXTRA_TITLE));
        View big = notification.bigContentView.apply(mApp, new FrameLayout(mApp));
        ImageView image = big.findViewById(R.id.notification_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mNotifications.getNotification(R.id.icon));

        // the server's date is the one already shown: nothing new
        mApp.sendBroadcast(alarm);
        await(() -> false);
        assertNull(mNotifications.getNotification(R.id.icon));
    }

    @Test
    public void updateCheckNotifiesAnInstalledVendorAppOlderThanTheList() throws Exception {
        PackageInfo memo = new PackageInfo();
        memo.packageName = "jp.example.memopad";
        memo.setLongVersionCode(1);
        shadowOf(mApp.getPackageManager()).installPackage(memo);
        mApp.sendBroadcast(new Intent(mApp, ShAppsUpdateAlarmReceiver.class).setType("id_app_update"));
        await(() -> mNotifications.getNotification("My AQUOS", R.drawable.stat_notify_app_update) != null);
        assertNotNull(mNotifications.getNotification("My AQUOS", R.drawable.stat_notify_app_update));
    }
}
