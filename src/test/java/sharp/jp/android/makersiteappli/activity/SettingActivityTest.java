package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.logmanager.AddLogReciever;
import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.receiver.NewContentsAlarmReceiver;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import standin.StandInServer;

/** The settings list and the screens and pages it leads to, opened as the drawer's settings entry opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mApp = ApplicationProvider.getApplicationContext();
    }

    /**
     * Lets this test's server calls finish here and forgets its member, which the app keeps in a static
     * (Robolectric keeps one process for the next test).
     */
    @After
    public void tearDown() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        StartedApp.await(() -> tasks.getActiveCount() == 0, 10000);
        GalapagosApplication.setHasLoginInfo(false);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(StartedApp.await(condition, 20000));
    }

    /** The settings screen as the drawer's "91" entry starts it. */
    private SettingActivity openSettings() {
        Intent drawer = new Intent(mApp, SettingActivity.class).putExtra("EX_LIST_CONTENT_GENRE_ID", "901")
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(SettingActivity.class, drawer).setup().get();
    }

    /** Taps the list row labelled with the string; fails when the row is not shown. */
    private static void tap(BaseActivity activity, int listId, int labelId) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (activity.getString(labelId).equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + activity.getString(labelId));
    }

    /** Ticks or clears the dialog's checkbox and taps OK. */
    private static void answer(boolean checked) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(checked);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void widgetRefreshChoiceIsSaved() {
        CommonUtils.saveConfigToRefreshWidget(mApp, true);
        SettingActivity settings = openSettings();
        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_03);
        answer(false);
        assertFalse(CommonUtils.isConfigWidgetOn(mApp));
        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_03);
        answer(true);
        assertTrue(CommonUtils.isConfigWidgetOn(mApp));
    }

    @Test
    public void newContentsNotificationOffCancelsItsAlarmAndOnSetsIt() {
        // The entry is offered below Android 13 only (from 13 the notification permission rules).
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
            SettingActivity settings = openSettings();
            tap(settings, R.id.setting_list_lv, R.string.SETTING_INFOMATION_NOTIFIER);
            answer(true);
            assertTrue(PreferenceUtils.getCheckNewContentsConfig(mApp));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertNotNull(alarm);
            assertEquals(NewContentsAlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

            tap(settings, R.id.setting_list_lv, R.string.SETTING_INFOMATION_NOTIFIER);
            answer(false);
            assertFalse(PreferenceUtils.getCheckNewContentsConfig(mApp));
            assertNull(alarms.peekNextScheduledAlarm());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void autoLoginAsksForLoginFirstThenIsSaved() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_04);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Result[] login = new Result[1];
        GalapagosApplication.mGalapagosService.login("taro", "pass1234", false, false, r -> login[0] = r);
        await(() -> login[0] != null);
        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_04);
        answer(true);
        assertTrue(PreferenceUtils.getAutoLogin(mApp));
    }

    @Test
    public void versionDialogShowsTheVersionName() throws Exception {
        String name = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName;
        assertNotNull(name);
        SettingActivity settings = openSettings();
        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_05);
        TextView version = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.setting_tv_version);
        assertEquals("Ver. " + name, version.getText().toString());
    }

    @Test
    public void termsAndPrivacyOpenInTheAppAndMemberPagesInTheBrowser() {
        SettingActivity settings = openSettings();
        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_06);
        Setting02Activity terms = Robolectric.buildActivity(Setting02Activity.class, nextStarted()).setup().get();
        tap(terms, R.id.setting02_list_lv, R.string.UI_SETTING_11);
        WebView page = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.setting0708_webview);
        assertEquals(terms.getString(R.string.URL_SETTING_04), shadowOf(page).getLastLoadedUrl());

        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_08);
        Setting03Activity member = Robolectric.buildActivity(Setting03Activity.class, nextStarted()).setup().get();
        tap(member, R.id.setting02_list_lv, R.string.UI_SETTING_13);
        assertEquals(member.getString(R.string.URL_SETTING_06), nextStarted().getDataString());

        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_09);
        assertEquals(settings.getString(R.string.URL_SETTING_02), nextStarted().getDataString());
        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_22);
        assertEquals(settings.getString(R.string.URL_SETTING_08), nextStarted().getDataString());
        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_23);
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + mApp.getPackageName(), details.getDataString());
    }

    @Test
    public void optoutReachesTheLogDatabaseAndTheDeviceIdIsCopied() throws Exception {
        // The user agrees, the licence arrives and the log server issues the device id.
        StartedApp.agree();
        mApp.sendBroadcast(new Intent(AddLogReciever.ACTION_CHANGE_LICENSE)
                .setClassName(mApp, AddLogReciever.CLASS_NAME).putExtra(AddLogReciever.EXTRA_LICENCE, true));
        await(() -> !LogPreferenceUtil.getDeviceId(mApp).isEmpty());
        String deviceId = LogPreferenceUtil.getDeviceId(mApp);
        SettingActivity settings = openSettings();
        tap(settings, R.id.setting_list_lv, R.string.UI_SETTING_STORING);
        SettingStoringActivity storing = Robolectric.buildActivity(SettingStoringActivity.class, nextStarted())
                .setup().get();

        // Cancel puts the switch back; OK stores the opt-out.
        storing.findViewById(R.id.switch_optout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((Switch) storing.findViewById(R.id.switch_optout)).isChecked());
        storing.findViewById(R.id.switch_optout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The day's first log (here the header's search tap) writes the day's record with the opt-out;
        // a record written before the switch keeps its day's value, so the day starts afresh. Robolectric
        // keeps one process, where an earlier test's late log thread may have reopened the database with
        // its own context: open it as this process would.
        ReflectionHelpers.setStaticField(LogDbOpenHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LogDbOpenHelper.class, "sDatabase", null);
        LogDbOpenHelper db = LogDbOpenHelper.getInstance(mApp);
        db.deleteAll();
        storing.findViewById(R.id.action_bar_btn_search).performClick();
        await(() -> db.selectFirstLevel(0) != null);
        assertEquals(1, (int) db.selectFirstLevel(0).getAsInteger("device_optout"));

        TextView id = storing.findViewById(R.id.text_myaquos_id);
        assertEquals(deviceId, id.getText().toString());
        id.performClick();
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(deviceId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
