/*
 * Drives AppStart on behalf of the tests. agree launches the app, waits for the consent dialog and
 * taps agree. open then takes the activity intents the app has queued and builds the screen for
 * the newest one of a class. Reading the queue empties it, so each open sees only the intents
 * started since the previous read, and every intent for another class is thrown away.
 */
package sharp.jp.android.makersiteappli.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.Launcher;

/**
 * The app started as a user starts it ({@link AppStart}): the launcher intent against the stand-in
 * server, the permission prompts allowed and the consent tapped; then each screen built from the intent
 * the app itself started for it.
 */
public final class StartedApp {
    private StartedApp() {
    }

    /** As {@link AppStart#await}. */
    public static boolean await(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        return AppStart.await(done, timeoutMillis);
    }

    /** Launches the app, allows its permission prompts and taps "agree" on the consent; returns the launcher. */
    public static Launcher agree() throws Exception {
        Launcher launcher = AppStart.launch().get();
        // Polls until AppStart.consent gives an object that has built its dialog, giving up after
        // 10000 ms; the null check comes first because the consent may not exist yet.
        if (!AppStart.await(() -> AppStart.consent(launcher) != null
                && AppStart.consent(launcher).getDialog() != null, 10000)) {
            throw new AssertionError("no consent dialog");
        }
        AppStart.consent(launcher).getDialog().findViewById(R.id.btn_agree).performClick();
        // Runs the work the click posted to the main looper, so the launcher has acted on the
        // consent before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** Builds and shows the screen of the latest intent the app started for the given activity class. */
    public static <T extends Activity> T open(Class<T> type) {
        Intent found = null;
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop drains the whole
        // queue and keeps the last match; if the app started Settings twice, the second intent is
        // used.
        while ((next = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext())
                .getNextStartedActivity()) != null) {
            // Intents with no component are skipped, because only explicit intents can match a
            // class name.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        if (found == null) {
            throw new AssertionError("the app started no " + type.getSimpleName());
        }
        // setup runs create, start, postCreate, resume and visible, so the screen is laid out and
        // shown before the test touches it.
        return Robolectric.buildActivity(type, found).setup().get();
    }
}
