package sharp.jp.android.makersiteappli.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.Launcher;
import standin.StandInServer;

/**
 * The app started as a user starts it: the launcher intent against the stand-in server, the
 * permission prompts allowed and the consent tapped; then each screen built from the intent the
 * app itself started for it.
 */
public final class StartedApp {
    private StartedApp() {
    }

    /** Idles the main looper until done holds (background tasks run on their own threads); false on timeout. */
    public static boolean await(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Launches the app, allows its permission prompts and taps "agree" on the consent; returns the launcher. */
    public static Launcher agree() throws Exception {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageManager pm = ApplicationProvider.getApplicationContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(ApplicationProvider.getApplicationContext().getPackageName());
        Launcher launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
        allowPermissions(launcher);
        DialogFragment[] consent = new DialogFragment[1];
        await(() -> (consent[0] = (DialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag("WelcomDialogFragment")) != null && consent[0].getDialog() != null, 10000);
        consent[0].getDialog().findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** Builds and shows the screen of the latest intent the app started for the given activity class. */
    public static <T extends Activity> T open(Class<T> type) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext())
                .getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        if (found == null) {
            throw new AssertionError("the app started no " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, found).setup().get();
    }

    /** Answers each runtime permission prompt of the activity with "allow", as the user taps it. */
    private static void allowPermissions(Activity activity) {
        AppStart.allowPermissions(activity);
    }
}
