/*
 * Builds the Launcher from the package's launch intent and answers the permission requests and
 * dialogs it raises, with the main looper idled after each step so posted work runs. Requests and
 * started activities are read back from Robolectric's shadows, and permissions are granted on the
 * shadow application before the result that should see them is delivered. The other tests start
 * PhonePermissionActivity from a game transition, DialogActivity from removed storage and
 * UpdateDialogActivityFp from a package-replaced broadcast. Because the process is shared between
 * tests, tearDown waits for the AsyncTask pool to go idle.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import standin.StandInServer;

/** The permission prompts and the message screens of the start: PermissionController, PhonePermissionActivity, DialogActivity, UpdateDialogActivityFp. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    /**
     * Granted together when a test needs the start to ask for nothing.
     */
    private static final String[] START_PERMISSIONS = {Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.POST_NOTIFICATIONS};
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mApp = ApplicationProvider.getApplicationContext();
        // Storage is mounted by default; the missing-card test sets it back to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Lets this test's server calls finish here (Robolectric keeps one process for the next test). */
    @After
    public void tearDown() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits up to 10 s for no active AsyncTask, and carries on even if some are still running.
        StartedApp.await(() -> tasks.getActiveCount() == 0, 10000);
    }

    private Launcher start() {
        // The same intent the home screen would use to start the app.
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        Launcher launcher = Robolectric.buildActivity(Launcher.class, launch).setup().get();
        // Idling runs the start's posted work so its permission request is recorded before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        // Reads android.R.id.message, which both the platform and the androidx dialogs use for
        // their text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void refusedPermissionAtTheStartLeadsToTheSettingsAndTheStartGoesOnOnceGranted() {
        Launcher launcher = start();
        ShadowActivity.PermissionsRequest audio = shadowOf(launcher).getLastRequestedPermission();
        // The start asks for the audio permission on its own first.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_AUDIO}, audio.requestedPermissions);
        launcher.onRequestPermissionsResult(audio.requestCode, audio.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();

        // Refused without a rationale to show: the dialog sends the user to the app's settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.permission_msg_audio_second_after_o_SP), message(dialog));
        Button settings = ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(launcher.getString(R.string.permission_btn_to_settings), settings.getText().toString());
        settings.performClick();
        idle();
        ShadowActivity.IntentForResult details = shadowOf(launcher).getNextStartedActivityForResult();
        // The permission prompts' intents are queued ahead of the settings one and are skipped; if
        // settings never starts, details becomes null and this throws.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(details.intent.getAction())) {
            details = shadowOf(launcher).getNextStartedActivityForResult(); // the permission prompts before it
        }
        // The settings screen is started for a result with request code 999.
        assertEquals(999, details.requestCode);

        // The grant must come before the result, since the launcher checks the permission again
        // when the settings screen returns.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        shadowOf(launcher).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
        idle();
        // After audio is granted, video and images are asked together, in that order.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void phonePermissionIsAskedBeforeAnImeiGameWhichOpensOnceGranted() throws Exception {
        // With a rationale to show for both phone permissions, the controller explains before
        // asking.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_PHONE_STATE, true);
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_PHONE_NUMBERS, true);
        BaseActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A game page that is sent the IMEI, tapped in a list.
        TransitionObject game = new TransitionObject("5001", "game", "https://games.example/page_sp/5001", "", 4, 0,
                -1, 0);
        // With the phone permission not granted, the transition opens PhonePermissionActivity
        // instead of the game.
        CommonUtils.transitScreen(host, game, true);
        Intent ask = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PhonePermissionActivity.class.getName(), ask.getComponent().getClassName());

        PhonePermissionActivity phone = Robolectric.buildActivity(PhonePermissionActivity.class, ask).setup().get();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(phone.getString(R.string.permission_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The controller explains once more (the system would show a rationale), then asks.
        androidx.appcompat.app.AlertDialog explain = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(phone.getString(R.string.permission_msg_phone_first_SP), message(explain));
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(phone).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        shadowOf(mApp).grantPermissions(request.requestedPermissions);
        // Drains the queue so the later lookup finds only what the grant leads to.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // the system prompt's intent
        }
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission is
        // reported granted.
        phone.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertTrue(phone.isFinishing());
        Intent[] opened = new Intent[1];
        // Polls up to 500 times 20 ms, about 10 s, idling the looper between polls so background
        // results are handled.
        for (int i = 0; i < 500 && (opened[0] = shadowOf(mApp).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20); // a logged-in member's token is fetched first
            idle();
        }
        assertEquals(GameWebViewActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void missingSdCardShowsItsMessage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Every start permission is granted so the only thing stopping the start is the storage
        // state.
        shadowOf(mApp).grantPermissions(START_PERMISSIONS);
        Launcher launcher = start();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        DialogActivity sd = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
        idle();
        assertEquals(sd.getString(R.string.sdcardIsNotAvailable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The start records that it showed DialogActivity.
        assertTrue(PreferenceUtils.isStartDialogActivity(mApp));
    }

    @Test
    public void fpUpdateMessageAfterAnUpdateRestartsTheApp() throws Exception {
        // Robolectric keeps one process: let earlier tests' server calls land while the device is still a
        // touch device, as their screens were built for one.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        StartedApp.await(() -> tasks.getActiveCount() == 0, 10000);
        // Only after the earlier tasks are done is the device turned into one without a
        // touchscreen.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        int installed = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;
        // A stored version one below the installed one makes the app see that an update has
        // happened.
        PreferenceUtils.setShshowVersionCodeBeforeUpdate(mApp, installed - 1);
        mApp.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(mApp.getPackageName()));
        idle();
        Intent next = shadowOf(mApp).getNextStartedActivity();
        // Skips other started screens; if none is UpdateDialogActivityFp, next ends null and the
        // build below gets no intent.
        while (next != null && !UpdateDialogActivityFp.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(mApp).getNextStartedActivity();
        }
        UpdateDialogActivityFp update = Robolectric.buildActivity(UpdateDialogActivityFp.class, next).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(update.getString(R.string.COMMON_15), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(update.isFinishing());
        // The positive button finishes the message and starts the Launcher again.
        assertEquals(Launcher.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }
}
