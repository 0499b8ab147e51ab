/*
 * Robolectric tests of the support genre's top screen, together with the helpers
 * ContentGenreTopActivityTest imports. Those helpers open a screen from the drawer or through
 * CommonUtils.transitScreen, wait until a built screen is filled, and read a TextView found by a
 * path of view ids. openSupportTop starts the app through AppStart, taps the drawer's row and
 * passes the started intent to filled. The self-check tests first set the Robolectric shadows the
 * status card reads: storage volume, memory info, sensors, build model, installed packages and a
 * bound battery log service. They reopen the screen after changing them to see the new status.
 * PlayServicesShadow applies to every test in the class.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IDeviceIdleController;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.android.antitok.batterylog.BatteryLogSh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.testsupport.AppStart;
import sharp.jp.android.makersiteappli.testsupport.PlayServicesShadow;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/** The support genre's top screen as the top screen's drawer opens it, on a device with Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class GenreTopActivityTest {

    /** From the app's start, the drawer's "Support" row (genre 101) opens the genre top, shown once filled. */
    static GenreTopActivity openSupportTop() throws Exception {
        TopActivity top = AppStart.startToTop();
        return filled(GenreTopActivity.class, fromDrawer(top, "Support", GenreTopActivity.class));
    }

    /** Opens the support genre top again from a shown one, through the app's router as its links do. */
    static GenreTopActivity reopen(GenreTopActivity from) throws Exception {
        // Same genre as the drawer's Support row (genre_id=101), sent through the router from the
        // shown screen, so the new screen is a separate activity built from scratch.
        CommonUtils.transitScreen(from, new TransitionObject("9104", "Support", "genre_id=101", "", 1, 0, -1, 0), true);
        // The router starts the activity from the current screen, so the next intent is taken from
        // that screen and not from the top activity.
        return filled(GenreTopActivity.class, AppStart.next(from, GenreTopActivity.class).intent);
    }

    /** Taps the drawer row with the given text on the top screen; returns the intent it started. */
    static Intent fromDrawer(TopActivity top, String row, Class<? extends Activity> type) throws Exception {
        // Opens the drawer, then runFrames lets its opening run for 1000 before the rows are
        // looked at.
        top.findViewById(R.id.action_bar_btn_menu).performClick();
        AppStart.runFrames(top, 1000);
        ExpandableListView drawer = top.findViewById(R.id.nav_drawer);
        // Drawer rows fill after the drawer opens, so this waits, for up to 20000, until some text
        // in the drawer equals the row.
        assertTrue(AppStart.await(() -> AppStart.texts(drawer).contains(row), 20000));
        // A linear scan over the drawer's laid-out children; it counts on the wait above, which
        // read the same children, having found the row, so the loop ends on a match.
        int position = 0;
        while (!AppStart.texts(drawer.getChildAt(position)).contains(row)) {
            position++;
        }
        // performItemClick is given the row's flat position and the adapter's id at that position,
        // as a real tap would pass them.
        drawer.performItemClick(drawer.getChildAt(position), position, drawer.getItemIdAtPosition(position));
        // The caller decides which screen to build from the returned intent; this only checks that
        // the started activity is of the given type through AppStart.next.
        return AppStart.next(top, type).intent;
    }

    /**
     * Builds the screen of the intent and waits until it shows its title from the stand-in and hides its
     * progress (200 ms after its data is all shown).
     */
    static <T extends Activity> T filled(Class<T> type, Intent intent) throws Exception {
        // setup drives the activity through create, start and resume before the wait begins.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        assertTrue(AppStart.await(() -> {
            // Each poll advances the paused main looper by 50 ms, so delayed posts run, such as
            // the progress being hidden 200 ms after the data is shown; without this the clock
            // would never reach them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Every screen passed here must have main_title and main_progress; if one is missing,
            // the poll throws a NullPointerException rather than timing out.
            return ((TextView) screen.findViewById(R.id.main_title)).length() > 0
                    && screen.findViewById(R.id.main_progress).getVisibility() == View.GONE;
        }, 20000));
        return screen;
    }

    /**
     * Walks the ids in order, each looked up inside the view found before, e.g. card, then
     * support_status_battery, then title; an empty path reads root itself, and the last view must
     * be a TextView or the cast fails.
     */
    static String text(View root, int... path) {
        View view = root;
        for (int id : path) {
            view = view.findViewById(id);
        }
        return ((TextView) view).getText().toString();
    }

    /**
     * Overload for GenreTopActivity that starts the path at home_root; the View overload above
     * takes every other root.
     */
    static String text(GenreTopActivity top, int... path) {
        return text(top.findViewById(R.id.home_root), path);
    }

    @Test
    public void supportGenreShowsItsSectionsAndTheSelfCheckCard() throws Exception {
        GenreTopActivity top = openSupportTop();

        // The flipper holds two pages for this genre.
        assertEquals(2, ((ViewFlipper) top.findViewById(R.id.flipper)).getChildCount());
        assertEquals("Manual", text(top, R.id.support1, R.id.support_title));
        // The button text is the section name followed directly by the app's
        // UI_GENRE_TOP_BTN_ADD_TOP string, with nothing in between.
        assertEquals("Know-how" + top.getString(R.string.UI_GENRE_TOP_BTN_ADD_TOP),
                text(top, R.id.support2, R.id.link_button));
        assertEquals("Camera tips", text(top, R.id.support3_view, R.id.card_content_feature_article_title));
        assertEquals("Line-up", text(top, R.id.lineup_title));
        assertEquals("Battery and camera", text(top, R.id.knowhow_view, R.id.category_title));
        assertEquals("ご利用中の端末", text(top, R.id.support_device_product_title));
        assertEquals("Your phone", text(top, R.id.product_section_title));
        assertEquals(View.VISIBLE, top.findViewById(R.id.genre_banner_view).getVisibility());
        assertEquals("Member benefits", text(top, R.id.member_section_title));
        assertEquals(View.VISIBLE, top.findViewById(R.id.main_banner_list).getVisibility());

        // The status card and its genre_top_support_sharp part must both be VISIBLE with no extra
        // device setup.
        View card = top.findViewById(R.id.support_status);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.genre_top_support_sharp).getVisibility());
        // With no extra device setup, the battery, sensor and apps rows all show 良好.
        assertEquals("電池健康度", text(card, R.id.support_status_battery, R.id.title));
        assertEquals("良好", text(card, R.id.support_status_battery, R.id.status));
        assertEquals("良好", text(card, R.id.support_status_sensor, R.id.status));
        assertEquals("良好", text(card, R.id.support_status_application, R.id.status));
    }

    /** Free storage and used memory are read from the device; a sensor that cannot be read or a failing fingerprint is bad. */
    @Test
    public void selfCheckCardReadsTheDevice() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The volume is rooted at the app's external files dir, marked primary and mounted, with a
        // null fs UUID.
        File storage = context.getExternalFilesDir(null);
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", storage, "Internal storage", UserHandle.CURRENT, Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setFsUuid(null).build()); // Robolectric's default device: 4 GiB free
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4,000,000,000 total and 1,000,000,000 available give (4e9 − 1e9) / 4e9 = 75% in use,
        // which the card shows as 75%使用中.
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        SensorManager sensors = context.getSystemService(SensorManager.class);
        // A light sensor is registered so the sensor check has a sensor to read.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));

        GenreTopActivity top = openSupportTop();
        View card = top.findViewById(R.id.support_status);
        // The storage status is first the bare prefix 残り and gets its size later, so this waits
        // until the text is longer than the prefix.
        assertTrue(AppStart.await(() -> !text(card, R.id.support_status_storage, R.id.status).equals("残り"), 10000));
        // The default 4 GiB is 4,294,967,296 bytes, which the card rounds to 4.29 in decimal GB.
        assertEquals("残り4.29 GB", text(card, R.id.support_status_storage, R.id.status));
        assertEquals("75%使用中", text(card, R.id.support_status_work_memory, R.id.status));
        assertEquals("良好", text(card, R.id.support_status_sensor, R.id.status));

        // With listeners forced to fail, the sensor cannot be read, and the reopened screen shows
        // 不良.
        shadowOf(sensors).setForceListenersToFail(true);
        top = reopen(top);
        assertEquals("不良", text(top, R.id.support_status_sensor, R.id.status));

        // Sensors work again, so only the changed build model differs, and that alone turns the
        // sensor row to 不良.
        shadowOf(sensors).setForceListenersToFail(false);
        ShadowBuild.setModel("SH-51B");
        top = reopen(top);
        assertEquals("不良", text(top, R.id.support_status_sensor, R.id.status));
    }

    /** An app from the store that drained the battery, as the battery log service reports it, makes "apps" bad. */
    @Test
    public void appsDrainingTheBatteryAreBad() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        String drainer = "jp.example.drainer";
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = drainer;
        // The uid and target SDK are set so the package has a complete ApplicationInfo; 10123 is
        // used as is.
        info.uid = 10123;
        info.targetSdkVersion = 30;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = drainer;
        pkg.applicationInfo = info;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(pkg);
        ComponentName launcher = new ComponentName(drainer, drainer + ".Main");
        packages.addActivityIfNotPresent(launcher);
        // The anonymous IntentFilter subclass adds the launcher category, so the package's
        // activity matches a MAIN plus LAUNCHER query.
        packages.addIntentFilterForActivity(launcher, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        // Installer and initiating installer are both set to the store package, marking the app as
        // installed from the store.
        packages.setInstallSourceInfo(drainer, "com.android.vending", "com.android.vending");
        // the device's battery log service answers one log with that app in it
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message request) {
                // Every request gets the same answer, whatever it asks. The reply holds one log
                // running from the epoch to now, with one entry for the drainer package and a
                // wake-lock drain type.
                Message answer = Message.obtain(null, BatteryLogSh.MSG_GET_BATTERY_LOG);
                answer.getData().putParcelableArrayList(BatteryLogSh.BUNDLE_KEY_BATTERY_LOG_LIST, new ArrayList<>(List.of(
                        BatteryLogSh.createBatteryLogSh(new Date(0), new Date(), 10, List.of(new BatteryLogSh.AppInfo(
                                "Drainer", BatteryLogSh.APP_TYPE_NORMAL, 10, BatteryLogSh.DRAIN_TYPE_WAKE_LOCK, true, drainer))))));
                try {
                    // The answer goes back through the request's replyTo; a RemoteException is
                    // rethrown as an AssertionError so the test fails instead of hanging.
                    request.replyTo.send(answer);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Binding an intent that names this component and package returns the messenger's binder,
        // so the app talks to the handler above.
        ComponentName logService = new ComponentName("jp.co.welrirel.android.antitok",
                "jp.co.welrirel.android.antitok.AnomalyDetectionService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(logService)
                .setPackage(logService.getPackageName()), logService, service.getBinder());
        // The battery-log permission is granted so the app is allowed to request the log.
        shadowOf(app).grantPermissions("jp.co.welrirel.android.antitok.permission.GET_BATTERY_LOG");
        // The device-idle service is replaced by one whose full-power whitelist is empty, so no
        // package is reported as whitelisted.
        ShadowServiceManager.addBinderService("deviceidle", IDeviceIdleController.class,
                new IDeviceIdleController.Default() {
                    @Override
                    public String[] getFullPowerWhitelist() {
                        return new String[0];
                    }
                });

        GenreTopActivity top = openSupportTop();
        // The apps row turns to 不良 only after the log reply arrives, so this waits for it rather
        // than reading it once.
        assertTrue(AppStart.await(() -> text(top, R.id.support_status_application, R.id.status).equals("不良"), 10000));
    }
}
