/*
 * Resets process-wide state before the app starts, and after each test waits for background tasks.
 * onCreate starts the server, clears the static singletons of the log database, WorkManager and
 * LocalBroadcastManager, replaces the held login with an empty one, mounts external storage, and
 * only then runs the app's own onCreate, which builds them anew. afterTest gives the AsyncTask
 * pool at most 3 s to drain; beforeTest and prepareTest do nothing.
 */
package sharp.jp.android.makersiteappli.activity;

import android.os.AsyncTask;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import standin.StandInServer;

/**
 * Robolectric starts this instead of GalapagosApplication (its "Test" name rule). Robolectric keeps one
 * process for many tests, while the app initialises WorkManager and opens its log database once per
 * process: forget the last test's instances (WorkManager keeps its first one as a default besides the
 * delegate), the local broadcast receivers of its screens and the login it holds in memory, so that each
 * test starts as a fresh process would. The stand-in server is started first, so
 * that its settings (client certificate, Firehose stream) are there before any class reads them once. Its
 * external storage is mounted, as on a phone (Robolectric's default is "removed", which the app treats as
 * a missing SD card).
 */
public class TestGalapagosApplication extends GalapagosApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        try {
            StandInServer.start();
            // Clearing these statics makes the next getInstance call open the database again with
            // this application's context.
            forget(LogDbOpenHelper.class, "sInstance", "sDatabase");
            forget(WorkManagerImpl.class, "sDelegatedInstance", "sDefaultInstance");
            forget(LocalBroadcastManager.class, "mInstance");
            // the member logged in by an earlier test
            Field login = GalapagosApplication.class.getDeclaredField("mLoginInfo");
            login.setAccessible(true);
            // The field is static, so set() takes a null target; an empty LoginInfo together with
            // mHasLoginInfo false means no one is logged in.
            login.set(null, new LoginInfo());
            mHasLoginInfo = false;
        } catch (Exception e) {
            // A renamed or missing field stops the application from being created, rather than
            // letting it start with the last test's state.
            throw new IllegalStateException(e);
        }
        // Set before super.onCreate, so the app's own start already sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }

    /**
     * A test's background tasks end within it, as they would before its process ended: what they post
     * afterwards is dropped with the test's main looper instead of reaching the next test's screens.
     */
    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 20 ms until the pool has no active task or 3 s pass; tasks still running
        // after that are left as they are, and an interrupt ends the wait at once.
        long end = System.currentTimeMillis() + 3000;
        while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Only static fields can be cleared this way; a name the class does not declare throws
     * NoSuchFieldException.
     */
    private static void forget(Class<?> owner, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
