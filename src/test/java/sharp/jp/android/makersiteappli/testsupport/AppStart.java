/*
 * Walks the app from its launcher intent to a filled top screen under Robolectric, acting as the
 * user on each screen. launch starts StandInServer and the Launcher and answers its permission
 * prompts; agree clicks through the welcome consent, usage-access and log-consent screens and
 * hands the usage screen's result back to the Launcher; agreeToTop then builds TopActivity from
 * the intent the Launcher started and waits for its data and bottom-menu images. The steps must
 * run in that order, because each screen is built from the intent the previous one started.
 * Background work runs on real threads, so await polls a condition between main-looper idles.
 */
package sharp.jp.android.makersiteappli.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.Launcher;
import sharp.jp.android.makersiteappli.activity.ReadLogsActivity;
import sharp.jp.android.makersiteappli.activity.TopActivity;
import sharp.jp.android.makersiteappli.activity.UsageStatsActivity;
import sharp.jp.android.makersiteappli.fragment.WelcomDialogFragment;
import sharp.jp.android.makersiteappli.views.BottomScrollBarView;
import standin.StandInServer;

/**
 * The app's start as a user goes through it under Robolectric: the stand-in server, the launcher
 * intent, the permission prompts, and waiting for background tasks while the main looper idles.
 */
public final class AppStart {
    private AppStart() {
    }

    /** Idles the main looper until done holds (background tasks run on their own threads); false on timeout. */
    public static boolean await(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // The deadline is fixed once, and the condition is always checked after an idle, so a
        // condition that already holds returns true even with a zero timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Idling first delivers what background threads posted to the main looper before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // A short sleep gives background threads time to work between idles.
            Thread.sleep(20);
        }
    }

    /** Lets the activity's animations (e.g. the drawer sliding open) run, drawing a frame every 16 ms as a screen does. */
    public static void runFrames(Activity activity, long millis) {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height. For example, millis = 100 gives 7 frames, at 0, 16, ... 96 ms of looper time,
        // each followed by a draw into the offscreen bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    /** Starts the stand-in server and launches the app from the launcher intent Android sends. */
    public static ActivityController<Launcher> launch() throws Exception {
        StandInServer.start();
        PackageManager pm = ApplicationProvider.getApplicationContext().getPackageManager();
        // The launch intent the package manager builds from the manifest, so the Launcher starts
        // with the action and category a home screen would use.
        Intent intent = pm.getLaunchIntentForPackage(ApplicationProvider.getApplicationContext().getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its permission
        // requests are already made when they are answered below.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, intent).setup();
        allowPermissions(controller.get());
        return controller;
    }

    /**
     * The first launch as a user goes through it: launches the app, allows the permissions, taps "agree"
     * on the welcome consent, leaves the usage-access screen as it is and declines the log consent, and returns
     * the top screen once its data from the stand-in has been shown.
     */
    public static TopActivity startToTop() throws Exception {
        return agreeToTop(launch().get());
    }

    /** From the welcome consent of a launched Launcher on, as {@link #startToTop()}. */
    public static TopActivity agreeToTop(Launcher launcher) throws Exception {
        agree(launcher);
        // the top screen broadcasts this once every section has its data and images
        final boolean[] filled = new boolean[1];
        LocalBroadcastManager.getInstance(launcher).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                filled[0] = true;
            }
        }, new IntentFilter("FRAGMENT_INIT_FINISHED"));
        // Built from the intent the Launcher started after the consent; next() fails the test if
        // there is none.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next(launcher, TopActivity.class).intent)
                .setup().get();
        allowPermissions(top);
        // 30 s covers the top screen's loads from the server.
        if (!await(() -> filled[0], 30000)) {
            throw new AssertionError("the top screen was not filled");
        }
        // the bottom icon menu's images may load on after that, and their end reports "filled" again
        Field downloader = BottomScrollBarView.class.getDeclaredField("mDownloader");
        downloader.setAccessible(true);
        BottomScrollBarView menu = top.findViewById(R.id.navi);
        if (!await(() -> {
            try {
                AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) downloader.get(menu);
                // A null task means no download was started and FINISHED means it has ended;
                // either way the menu's images are settled.
                return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 20000)) {
            throw new AssertionError("the bottom menu's images did not load");
        }
        // Runs what the finished download posted back to the main thread before the screen is
        // handed to the test.
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    /** Agrees to the welcome consent of a launched Launcher, leaves the usage-access screen and declines the log consent. */
    public static void agree(Launcher launcher) throws Exception {
        // The consent dialog is a fragment that appears after background work, so its arrival is
        // polled for up to 20 s.
        if (!await(() -> consent(launcher) != null, 20000)) {
            throw new AssertionError("no consent dialog");
        }
        consent(launcher).getDialog().findViewById(R.id.btn_agree).performClick();
        // Agreeing starts UsageStatsActivity for a result; the request is kept so the result can
        // be returned under it.
        ShadowActivity.IntentForResult usage = next(launcher, UsageStatsActivity.class);
        UsageStatsActivity usageScreen = Robolectric.buildActivity(UsageStatsActivity.class, usage.intent).setup().get();
        // Which button to press depends on whether the granted area is shown: btn_close when it
        // is, btn_cancel otherwise.
        boolean allowed = usageScreen.findViewById(R.id.area_authorized_btn).getVisibility() == View.VISIBLE;
        usageScreen.findViewById(allowed ? R.id.btn_close : R.id.btn_cancel).performClick();
        // Leaving the usage screen starts the log-consent screen, whose cancel button declines it.
        ReadLogsActivity readLogs = Robolectric.buildActivity(ReadLogsActivity.class,
                next(usageScreen, ReadLogsActivity.class).intent).setup().get();
        readLogs.findViewById(R.id.btn_readlogs_cancel).performClick();
        // The usage screen's result code and data are delivered to the Launcher against the
        // original request intent, as the system does when an activity started for a result
        // finishes.
        shadowOf(launcher).receiveResult(usage.intent, shadowOf(usageScreen).getResultCode(),
                shadowOf(usageScreen).getResultIntent());
    }

    /** The welcome consent the Launcher shows, or null. */
    public static WelcomDialogFragment consent(Launcher launcher) {
        // Looked up by the simple class name used as the fragment tag; null until the Launcher has
        // shown it.
        return (WelcomDialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag(WelcomDialogFragment.class.getSimpleName());
    }

    /** Takes the next started activity of the given class, passing over others (e.g. system prompts). */
    public static ShadowActivity.IntentForResult next(Activity from, Class<? extends Activity> type) {
        // Idles first, so activities started by posted work are already in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        // Each call removes the intent from the queue, so skipped activities are gone afterwards;
        // implicit intents without a component, such as system prompts, are skipped too.
        while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && type.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The texts of the shown TextViews (buttons too) under a view, e.g. an activity's or a dialog's decor view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false if the view or any ancestor is hidden or detached, so hidden texts are
        // left out; texts come out in depth-first order.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Recurses into every child; a child of a hidden parent adds nothing because isShown
        // checks its ancestors.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Answers each runtime permission prompt of the activity with "allow", as the user taps it. */
    public static void allowPermissions(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request;
        ShadowActivity.PermissionsRequest answered = null;
        // getLastRequestedPermission keeps returning the same request after it is answered, so the
        // identity check ends the loop unless the answer caused a new request.
        while ((request = shadow.getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            // Grants first, so a permission check from the activity agrees with the answer it
            // receives.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // One PERMISSION_GRANTED per requested name, in the same order.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // the system's answer, as ActivityThread delivers it
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                    request.requestedPermissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
            // The "@android:requestPermissions:" who-string makes the activity treat the result as
            // a permission answer and pass it to onRequestPermissionsResult rather than
            // onActivityResult.
            shadow.internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                    Activity.RESULT_OK, answer);
            // Idles so that a request made in reply to this answer is recorded before the loop
            // checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
