/*
 * Drives both widget providers under Robolectric the way the system would, then reads back the
 * views the shadow AppWidgetManager holds for a widget id. place() binds an id and sends the
 * enable and update broadcasts. scheduled() and fireAlarm() find and fire the providers' own
 * alarms. Background.runJob runs the widget fetch job, and click() presses a view of the drawn
 * widget. Every helper shares mApp and mWidgets, which setUp fills after calling
 * DeviceStorage.mount, StartedApp.agree and Background.homeNetwork, so each test starts from that
 * state.
 */
package sharp.jp.android.makersiteappli.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.DetailContentActivity;
import sharp.jp.android.makersiteappli.service.GalapagosJobService;
import sharp.jp.android.makersiteappli.testsupport.AppStart;
import sharp.jp.android.makersiteappli.testsupport.Background;
import sharp.jp.android.makersiteappli.testsupport.DeviceStorage;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/** Both home-screen widgets, driven as the launcher, the alarm manager and the job scheduler would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application mApp;
    private AppWidgetManager mWidgets;

    @Before
    public void setUp() throws Exception {
        DeviceStorage.mount();
        StartedApp.agree();
        Background.homeNetwork();
        mApp = ApplicationProvider.getApplicationContext();
        mWidgets = AppWidgetManager.getInstance(mApp);
    }

    /**
     * The boolean that StartedApp.await returns is dropped, so a timeout here does not fail the
     * test; callers that need the condition assert it themselves after waiting.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        StartedApp.await(done, 10000);
    }

    /** Places a widget of the provider as the launcher does: bind, then the system's broadcasts. */
    private int place(Class<?> provider, int id) {
        // The broadcasts go out in the order the launcher causes: ENABLED, then UPDATE naming only
        // this id. Calling place() again with an already bound id just repeats both broadcasts,
        // which is how the test imitates the system's later updates.
        ComponentName component = new ComponentName(mApp, provider);
        shadowOf(mWidgets).bindAppWidgetId(id, component);
        mApp.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component));
        mApp.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Broadcast receivers run on the main looper, so idling it makes the provider finish
        // drawing before the id is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** The scheduled alarms that would broadcast the action. */
    private List<ShadowAlarmManager.ScheduledAlarm> scheduled(String action) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        // Every scheduled alarm is checked whatever its trigger time; only the action of the
        // intent its PendingIntent wraps decides a match.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class))
                .getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** Fires the alarm due within the time that would broadcast the action, as the alarm manager does. */
    private boolean fireAlarm(String action, long within) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled(action)) {
            // Only the first matching alarm due before now plus the window is fired. With a window
            // of 5000 ms, an alarm one second ahead fires but one 30 seconds ahead does not. When
            // nothing is due the method returns false, so await can call it repeatedly until the
            // fetch has set the alarm.
            if (alarm.triggerAtTime < System.currentTimeMillis() + within) {
                shadowOf(mApp.getSystemService(AlarmManager.class)).fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    private void click(int id, int viewId) {
        // This clicks the view the shadow inflated for the id, then idles the main looper so
        // whatever the click sends is handled before the caller reads the views again.
        shadowOf(mWidgets).getViewFor(id).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> titles(int id) {
        List<String> titles = new ArrayList<>();
        collect(shadowOf(mWidgets).getViewFor(id), titles);
        return titles;
    }

    /**
     * A depth-first walk that visits a parent before its children, so the titles come out in
     * layout order; only TextViews with the widgetListTitle id are collected.
     */
    private static void collect(View view, List<String> titles) {
        if (view instanceof TextView && view.getId() == R.id.widgetListTitle) {
            titles.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once
        // without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), titles);
        }
    }

    @Test
    public void infoWidgetDrawsTheServersItemsPagesAndOpensTheTappedContent() throws Exception {
        int id = place(InfoWidgetProvider.class, 41);
        // Before any fetch has run, the widget already draws two titled rows.
        assertEquals(Arrays.asList("アプリのご案内", "壁紙"), titles(id));
        // the system's later update broadcasts add no second screen-on receiver (one serves the process)
        place(InfoWidgetProvider.class, id);
        // The check uses at most one rather than exactly one, so it also holds when no screen-on
        // receiver is registered at all.
        assertTrue(shadowOf(mApp).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)).count() <= 1);

        // This runs the 4x1 widget's fetch job by its job id, as the job scheduler would.
        Background.runJob(GalapagosJobService.ID_WIDGET_4x1_PROC);
        // the fetch done, its redraw alarm is due in a second (the 30-second one it replaces is not)
        await(() -> fireAlarm(InfoWidgetProvider.APPWIDGET_STOP, 5000));
        // which sets the page-turning alarm a few seconds ahead
        long now = System.currentTimeMillis();
        // The time is read after the redraw alarm fires, so the page-turn alarm must fall within
        // the next three seconds, for example between 10:00:00.000 and 10:00:03.000.
        assertTrue(scheduled(InfoWidgetProvider.APPWIDGET_RIGHT).stream()
                .anyMatch(alarm -> alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 3000));
        // After the fetch the list opens with the server's item, and the row shown first before
        // the fetch moves to second place.
        assertEquals(Arrays.asList("Morning bell", "アプリのご案内"), titles(id));

        // One press of the right button shows the next page, which here is the same page the
        // widget drew before the fetch.
        click(id, R.id.widget_btn_right);
        assertEquals(Arrays.asList("アプリのご案内", "壁紙"), titles(id));
        for (int i = 0; i < 3; i++) {
            click(id, R.id.widget_btn_left);
        }
        assertEquals(Arrays.asList("Blue sky", "Morning bell"), titles(id));
        // findViewById returns the first icon in the layout, so this checks the top row's bitmap
        // width.
        ImageView icon = shadowOf(mWidgets).getViewFor(id).findViewById(R.id.widgetListImageIcon);
        assertEquals(160, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        click(id, R.id.widgetListContainer);
        // Tapping the row container starts DetailContentActivity, and the content id travels in
        // the "Content id" string extra.
        Intent tapped = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DetailContentActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("2001", tapped.getStringExtra("Content id"));
        // The detail screen is built from the very intent the tap started, so it loads the content
        // that intent names; the await is followed by its own assert because await does not fail
        // on timeout.
        View detail = Robolectric.buildActivity(DetailContentActivity.class, tapped).setup().get().getWindow()
                .getDecorView();
        await(() -> AppStart.texts(detail).contains("Blue sky"));
        assertTrue(AppStart.texts(detail).contains("Blue sky"));
    }

    @Test
    public void newWidgetMarksNewOnlyWhenTheServersDateIsNewerThanTheStoredOne() throws Exception {
        int id = place(NewWidgetProvider.class, 11);
        // This is the action of the provider's daily alarm; scheduled() matches it against the
        // PendingIntent's saved intent.
        String alarm = "sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_START_MY_ALARM";
        // day 1: the first answer only sets the stored date; day 2: the same date again
        for (int day = 1; day <= 2; day++) {
            // Deleting the file lets the wait below treat its reappearance as the sign that this
            // round's request has finished.
            mApp.deleteFile("SendRequestTodayTimes.properties");
            // A seven-day window makes sure the pending alarm fires whenever it is scheduled
            // within the next week.
            assertTrue(fireAlarm(alarm, AlarmManager.INTERVAL_DAY * 7));
            Background.runJob(GalapagosJobService.ID_WIDGET_1x1_PROC);
            await(() -> mApp.getFileStreamPath("SendRequestTodayTimes.properties").exists());
            // Idling the looper lets the redraw that the finished request posts to the main thread
            // run before the view is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.INVISIBLE, shadowOf(mWidgets).getViewFor(id).findViewById(R.id.infonew).getVisibility());
        }
        // day 3: the stored date is older than the server's
        mApp.deleteFile("SendRequestTodayTimes.properties");
        // Storing "0" as the last update date makes any date the server sends newer than the
        // stored one.
        CommonUtils.saveConfigWidget(mApp, "LastUpdateWidget.properties", "0");
        assertTrue(fireAlarm(alarm, AlarmManager.INTERVAL_DAY * 7));
        Background.runJob(GalapagosJobService.ID_WIDGET_1x1_PROC);
        // The widget redraws after the request returns, so the test polls until the new mark turns
        // visible.
        await(() -> shadowOf(mWidgets).getViewFor(id).findViewById(R.id.infonew).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shadowOf(mWidgets).getViewFor(id).findViewById(R.id.infonew).getVisibility());
    }
}
