/*
 * Drives the app's alarm, boot, update, job and media-eject receivers under Robolectric by
 * broadcasting the intents the system would send. It then checks what they leave behind: alarms in
 * the shadow AlarmManager, notifications in the shadow NotificationManager, broadcasts sent and
 * activities started. setUp starts StandInServer and the home network before every test, so
 * receivers that fetch over the network get answers. Receivers that answer from a background
 * thread are polled for with await, with a 10 s limit; the others only need the main looper idled
 * once. Alarms are told apart by receiver class plus the MIME type of their intent, such as
 * "id_new_contents".
 */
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
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.DialogActivity;
import sharp.jp.android.makersiteappli.appwidget.InfoWidgetProvider;
import sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider;
import sharp.jp.android.makersiteappli.service.GalapagosJobService;
import sharp.jp.android.makersiteappli.service.MountBroadcastReceiver;
import sharp.jp.android.makersiteappli.testsupport.AppStart;
import sharp.jp.android.makersiteappli.testsupport.Background;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import standin.StandInServer;

/** The alarms, their receivers and notifications, and the job service, each sent the intent Android would send. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * The application context through which every broadcast is sent and from which every system
     * service is taken.
     */
    private Application mApp;
    /**
     * Shadow of the app's NotificationManager; a lookup by id, or by tag and id, gives null once
     * the notification is cancelled, which is how the tests see a removal.
     */
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        // Started before any broadcast, so receivers that contact the server during a test get an
        // answer.
        StandInServer.start();
        // Puts the network and battery in the state a phone at home has before any receiver runs.
        Background.homeNetwork();
        mApp = ApplicationProvider.getApplicationContext();
        mNotifications = shadowOf(mApp.getSystemService(NotificationManager.class));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The boolean result is dropped, so a timeout after 10 s does not fail here and only shows
        // in the assertions that follow.
        StartedApp.await(done, 10000);
    }

    /** Waits until the stand-in has answered one more request of the kind, then lets the answer arrive. */
    private static void awaitAnswer(String kind, int before) throws Exception {
        // Compares with a count taken before the broadcast, so a request of the same kind from
        // earlier in the test cannot satisfy the wait.
        await(() -> received(kind) > before);
        // The condition never holds, so this waits out its whole 500 ms, giving the receiver time
        // to act on the answer after the server logged the request.
        StartedApp.await(() -> false, 500);
    }

    private static int received(String kind) {
        try {
            // Counts the requests of one kind the server has logged; the checked exception is
            // rethrown unchecked so the method can be used inside a BooleanSupplier lambda.
            return StandInServer.start().received(kind).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True if any scheduled alarm's PendingIntent targets the receiver class with the given type.
     * For example, after a boot without consent, (ShshowInfoAlarmReceiver, "id_shshow_info")
     * matches and (NewContentsAlarmReceiver, "id_new_contents") does not.
     */
    private boolean alarmFor(Class<?> receiver, String type) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class))
                .getScheduledAlarms()) {
            // The saved intent is the one the PendingIntent was created from, which carries the
            // component and type the app set.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName()) && type.equals(intent.getType())) {
                return true;
            }
        }
        return false;
    }

    /** A restart (or an update of the app): the alarms are gone, then the system sends its broadcast. */
    private void restart(String action, Class<?> receiver) {
        // Every alarm is cancelled first so that only those the receiver sets again remain, as
        // after a real reboot; without this, an alarm from an earlier step would pass the next
        // check.
        AlarmManager alarms = mApp.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        // setClass makes the broadcast explicit, so it goes straight to the receiver under test.
        mApp.sendBroadcast(new Intent(action).setClass(mApp, receiver));
        // One idle runs onReceive and whatever it posts to the main looper before the alarms are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootAndUpdateRestoreTheAlarmsTheSettingsImply() throws Exception {
        // Before consent, boot sets only the info-reminder alarm.
        restart(Intent.ACTION_BOOT_COMPLETED, BootCompleteReceiver.class);
        assertTrue(alarmFor(ShshowInfoAlarmReceiver.class, "id_shshow_info"));
        assertFalse(alarmFor(NewContentsAlarmReceiver.class, "id_new_contents"));
        assertFalse(alarmFor(ShAppsUpdateAlarmReceiver.class, "id_app_update"));

        // After agreeing, with the next update check one hour (3600000 ms) ahead, boot sets the
        // new-contents and update-check alarms and drops the info reminder.
        StartedApp.agree();
        PreferenceUtils.saveNextCheckTimeForShAppsUpdate(mApp, System.currentTimeMillis() + 3600000L);
        restart(Intent.ACTION_BOOT_COMPLETED, BootCompleteReceiver.class);
        assertTrue(alarmFor(NewContentsAlarmReceiver.class, "id_new_contents"));
        assertTrue(alarmFor(ShAppsUpdateAlarmReceiver.class, "id_app_update"));
        assertFalse(alarmFor(ShshowInfoAlarmReceiver.class, "id_shshow_info"));

        // An app update must rebuild the same alarms as a boot.
        restart(Intent.ACTION_MY_PACKAGE_REPLACED, UpdateReceiver.class);
        assertTrue(alarmFor(NewContentsAlarmReceiver.class, "id_new_contents"));
        assertTrue(alarmFor(ShAppsUpdateAlarmReceiver.class, "id_app_update"));
    }

    @Test
    public void newContentsAlarmPostsTheServersNotificationOnceAndNoMoreRemovesIt() throws Exception {
        StartedApp.agree();
        // The type marks the intent as the new-contents alarm; the same intent is sent again later
        // to check that nothing repeats.
        Intent alarm = new Intent(mApp, NewContentsAlarmReceiver.class).setType("id_new_contents");
        mApp.sendBroadcast(alarm);
        // The receiver fetches from the server off the main thread, so the test polls until the
        // notification with id R.id.icon appears.
        await(() -> mNotifications.getNotification(R.id.icon) != null);
        Notification notification = mNotifications.getNotification(R.id.icon);
        assertEquals("New wallpapers", notification.extras.getString(Notification.EXTRA_TITLE));
        // The expanded RemoteViews are inflated into a throwaway FrameLayout to check that the
        // image from the server was loaded and shown.
        ImageView image = notification.bigContentView.apply(mApp, new FrameLayout(mApp))
                .findViewById(R.id.notification_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        // Sending the first action's PendingIntent and idling runs the "no more" action, which
        // must cancel the notification.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mNotifications.getNotification(R.id.icon));

        // the server's date is the one already shown: nothing new
        int asked = received("notification");
        // The count taken just before this broadcast makes awaitAnswer wait for this alarm's own
        // request, not the first one's.
        mApp.sendBroadcast(alarm);
        awaitAnswer("notification", asked);
        assertNull(mNotifications.getNotification(R.id.icon));
    }

    @Test
    public void infoReminderWithoutConsentPostsItsNoticeAndNoMoreHidesIt() throws Exception {
        // Without StartedApp.agree(), the alarm posts the notice under tag "SHSHOW_INFO" and id 1,
        // and keeps its alarm scheduled.
        mApp.sendBroadcast(new Intent(mApp, ShshowInfoAlarmReceiver.class).setType("id_shshow_info"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notice = mNotifications.getNotification("SHSHOW_INFO", 1);
        assertNotNull(notice);
        assertTrue(alarmFor(ShshowInfoAlarmReceiver.class, "id_shshow_info"));

        // Tapping the notice's first action turns the reminder off: a later alarm posts nothing
        // and leaves no alarm of its kind scheduled.
        notice.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mNotifications.getNotification("SHSHOW_INFO", 1));
        mApp.sendBroadcast(new Intent(mApp, ShshowInfoAlarmReceiver.class).setType("id_shshow_info"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mNotifications.getNotification("SHSHOW_INFO", 1));
        assertFalse(alarmFor(ShshowInfoAlarmReceiver.class, "id_shshow_info"));
    }

    @Test
    public void updateCheckNotifiesAnInstalledVendorAppOlderThanTheList() throws Exception {
        // An installed package with version code 1, which the test expects to be older than the
        // server's list, so the check has an update to report.
        PackageInfo memo = new PackageInfo();
        memo.packageName = "jp.example.memopad";
        memo.setLongVersionCode(1);
        shadowOf(mApp.getPackageManager()).installPackage(memo);
        mApp.sendBroadcast(new Intent(mApp, ShAppsUpdateAlarmReceiver.class).setType("id_app_update"));
        // The update check runs over the network off the main thread, so the notification is
        // polled for by the tag and icon id the receiver uses.
        await(() -> mNotifications.getNotification("My AQUOS", R.drawable.stat_notify_app_update) != null);
        assertNotNull(mNotifications.getNotification("My AQUOS", R.drawable.stat_notify_app_update));
    }

    @Test
    public void eachJobOfTheJobServiceReachesItsReceiver() throws Exception {
        // Each row holds the job id, the receiver class its broadcast must resolve to, and the
        // action or MIME type it must carry; note that 10005 expects InfoWidgetProvider but
        // NewWidgetProvider's refresh action.
        String[][] jobs = {
                {"10001", NewWidgetProvider.class.getName(),
                        "sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_START_MY_ALARM"},
                {"10002", ShAppsUpdateAlarmReceiver.class.getName(), "id_app_update"},
                {"10003", NewContentsAlarmReceiver.class.getName(), "id_new_contents"},
                {"10004", NewWidgetProvider.class.getName(),
                        "sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_REFRESH"},
                {"10005", InfoWidgetProvider.class.getName(),
                        "sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_REFRESH"}};
        GalapagosJobService service = Robolectric.buildService(GalapagosJobService.class).create().get();
        for (String[] job : jobs) {
            // Cleared for each job so that get(0) is the broadcast this job sent.
            shadowOf(mApp).clearBroadcastIntents();
            // Only the job id selects the work; the extras are empty.
            service.onStartJob(Background.jobParameters(Integer.parseInt(job[0]), new PersistableBundle()));
            Intent sent = shadowOf(mApp).getBroadcastIntents().get(0);
            // Resolving through the package manager checks that the manifest routes the intent to
            // the receiver, not only that an intent was sent.
            List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(sent, 0);
            // The job id is the assertion message, so a failure names the job.
            assertEquals(job[0], job[1], receivers.get(0).activityInfo.name);
            // Either field may carry the identifier: alarm receivers are keyed by type, widget
            // providers by action.
            assertTrue(job[0], job[2].equals(sent.getAction()) || job[2].equals(sent.getType()));
        }
        // Runs what the jobs posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sdCardEjectedWhileTheTopScreenIsInFrontShowsItsDialog() throws Exception {
        AppStart.startToTop();
        // Drains every activity the start opened, so the next one taken is the one the eject
        // causes.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        // An explicit ACTION_MEDIA_EJECT whose data is the primary volume's file path.
        mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/emulated/0"))
                .setClass(mApp, MountBroadcastReceiver.class));
        // peek leaves the started intent queued for getNextStartedActivity below; the 5 s poll
        // covers a start from another thread.
        StartedApp.await(() -> shadowOf(mApp).peekNextStartedActivity() != null, 5000);
        assertEquals(DialogActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }
}
