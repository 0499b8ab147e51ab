package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.CareStep1Fragment;
import sharp.jp.android.makersiteappli.fragment.CareStep2Fragment;
import sharp.jp.android.makersiteappli.fragment.CareStep3Fragment;
import sharp.jp.android.makersiteappli.fragment.CareStepQuestionFragment;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import standin.StandInServer;

/** The care-plan flow from its ansin:// link: permissions, video, photo, upload, questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class CareStepActivityTest {
    /**
     * Granting all of these up front keeps CareStepActivity from handing over to
     * PermissionCheckActivity; only the first test leaves them ungranted to see that hand-over.
     */
    private static final String[] CARE_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO};
    /**
     * Started anew in setUp; tests read what it received per endpoint name, such as "ansin-upload"
     * or "ansin-questionnaire".
     */
    private StandInServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start();
        mApp = ApplicationProvider.getApplicationContext();
    }

    /** Lets this test's server calls finish here (Robolectric keeps one process for the next test). */
    @After
    public void tearDown() throws InterruptedException {
        // The cast relies on AsyncTask.THREAD_POOL_EXECUTOR being a ThreadPoolExecutor, which is
        // what exposes getActiveCount.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The result is not asserted, so teardown goes on after 10000 ms even if a task is still
        // running.
        StartedApp.await(() -> tasks.getActiveCount() == 0, 10000);
    }

    /**
     * Fails the test when the condition is not true within the 10000 ms passed to
     * StartedApp.await.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(StartedApp.await(condition, 10000));
    }

    /** Opens the link as the browser would and returns the intent MaskActivity starts after the skip check. */
    private Intent openLink(String token) throws InterruptedException {
        // An intent's categories must all appear in a filter for it to match, so adding
        // CATEGORY_BROWSABLE checks that MaskActivity's filter accepts links opened from a
        // browser.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ansin://care/?ansintoken=" + token))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Confirms the manifest routes the link to MaskActivity before the test builds that
        // activity directly with the same intent.
        assertEquals(MaskActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(MaskActivity.class, link).setup();
        // A one-element array lets the lambda keep the intent it polls for; getNextStartedActivity
        // removes what it returns, so the non-null result must be stored when seen.
        Intent[] next = new Intent[1];
        // Polled instead of read once, because MaskActivity starts the next screen only after its
        // skip check, which can finish after setup returns.
        await(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Fragment shown(CareStepActivity activity) {
        // The last fragment in the manager's list is taken as the step on screen; an empty list
        // makes get(-1) throw.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private void installCamera() {
        // No real package provides this component; it exists only so implicit capture intents
        // resolve to something.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(camera);
        for (String action : new String[] {MediaStore.ACTION_VIDEO_CAPTURE, MediaStore.ACTION_IMAGE_CAPTURE}) {
            IntentFilter filter = new IntentFilter(action);
            // Implicit startActivity resolution requires CATEGORY_DEFAULT in the filter, so
            // without it neither capture action would find this activity.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(camera, filter);
        }
    }

    /** Records a video of the given length as the camera app would and returns it to the activity. */
    private void recordVideo(CareStepActivity activity, int durationMs) {
        activity.findViewById(R.id.btn_start_movie).performClick();
        // The started capture intent is kept so the result can be delivered back against the same
        // request.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(10485760L, capture.intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0L)); // read as a long
        Uri video = Uri.parse("content://media/external/video/media/7");
        // A MediaPlayer opened on this URI then reports durationMs; 9999 ms is refused and 12000
        // ms accepted by step 1, as the two callers show.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, video),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // 3000 bytes become the video's content; the upload test later expects exactly that count
        // under "file".
        shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(video,
                () -> new ByteArrayInputStream(new byte[3000]));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(video));
        // Runs the main-looper work the result posts, so the caller sees the new fragment or
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkOpensStep1AfterThePermissionScreenRelaunchesIt() throws Exception {
        Intent care = openLink("T123");
        assertEquals(CareStepActivity.class.getName(), care.getComponent().getClassName());

        // Without the camera and phone permissions the activity hands over to the permission screen.
        Robolectric.buildActivity(CareStepActivity.class, care).setup();
        // With no permissions granted in this test, setup starts the permission screen instead of
        // showing a step.
        Intent check = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());
        PermissionCheckActivity permission = Robolectric.buildActivity(PermissionCheckActivity.class, check)
                .setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        shadowOf(mApp).grantPermissions(request.requestedPermissions);
        // A zero-filled array reads as PERMISSION_GRANTED for every entry, since that constant is
        // 0.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertTrue(permission.isFinishing());

        // The relaunch must carry the token from the link (T123) in EXTRA_TOKEN, or the step would
        // lose it.
        Intent relaunch = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CareStepActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("T123", relaunch.getStringExtra(CareStepActivity.EXTRA_TOKEN));
        CareStepActivity activity = Robolectric.buildActivity(CareStepActivity.class, relaunch).setup().get();
        assertTrue(shown(activity) instanceof CareStep1Fragment);
    }

    /** Opens the link with the token and takes the video and the photo: step 3, the upload, shows; the camera intents are taken. */
    private CareStepActivity recordBoth(String token) throws InterruptedException {
        shadowOf(mApp).grantPermissions(CARE_PERMISSIONS);
        installCamera();
        CareStepActivity activity = Robolectric.buildActivity(CareStepActivity.class, openLink(token)).setup().get();

        // 12000 ms is above the 10 s minimum, so the flow moves on to step 2.
        recordVideo(activity, 12000);
        assertTrue(shown(activity) instanceof CareStep2Fragment);

        activity.findViewById(R.id.btn_start_image).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The activity names the photo's destination in EXTRA_OUTPUT; the test puts 500 bytes at
        // that URI as the camera would.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(new byte[500]));
        // Null result data: with EXTRA_OUTPUT the photo is at the given URI, not in the returned
        // intent.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof CareStep3Fragment);
        // Drains every intent started so far, so later getNextStartedActivity checks see only what
        // the upload or questionnaire starts.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // the camera intents so far
        }
        return activity;
    }

    @Test
    public void recordedVideoAndPhotoAreUploadedAndTheQuestionnaireSent() throws Exception {
        CareStepActivity activity = recordBoth("T123");
        // Counted before the click so the new upload is received.get(uploads), whatever the
        // endpoint already held.
        int uploads = mServer.received("ansin-upload").size();
        activity.findViewById(R.id.btn_upload_imei).performClick();
        await(() -> shown(activity) instanceof CareStepQuestionFragment);
        List<String> received = mServer.received("ansin-upload");
        // Exactly one upload for one click.
        assertEquals(uploads + 1, received.size());
        JSONObject upload = new JSONObject(received.get(uploads));
        assertEquals("T123", upload.getString("token"));
        // 3000 and 500 match the byte arrays registered for the video and the photo.
        assertEquals(3000, upload.getJSONObject("file").getInt("bytes"));
        assertEquals(500, upload.getJSONObject("image").getInt("bytes"));

        int answers = mServer.received("ansin-questionnaire").size();
        // Tapping q1 then q11 must reach the server as ids "1,11".
        activity.findViewById(R.id.q1).performClick();
        activity.findViewById(R.id.q11).performClick();
        activity.findViewById(R.id.send_question).performClick();
        Intent[] complete = new Intent[1];
        await(() -> (complete[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals("1,11", new JSONObject(mServer.received("ansin-questionnaire").get(answers)).getString("ids"));
        assertEquals(CareCompleteActivity.class.getName(), complete[0].getComponent().getClassName());
        // Only the presence of the extra is checked, not its value.
        assertNotNull(complete[0].getStringExtra("dbg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aQuestionnaireAnswerAfterTheScreenIsLeftIsDropped() throws Exception {
        CareStepActivity activity = recordBoth("T123");
        activity.findViewById(R.id.btn_upload_imei).performClick();
        await(() -> shown(activity) instanceof CareStepQuestionFragment);

        int answers = mServer.received("ansin-questionnaire").size();
        activity.findViewById(R.id.q1).performClick();
        activity.findViewById(R.id.send_question).performClick();
        // the user leaves before the answer comes back: the screen is closed
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, destroy in lifecycle order, while the questionnaire request is still
        // running.
        screen.callActivityOnPause(activity);
        screen.callActivityOnStop(activity);
        screen.callActivityOnDestroy(activity);

        // the answer arrives on the main looper: no crash, and no completion screen opens
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Once the pool is idle the reply has been posted; idling the main looper then runs it
        // against the destroyed activity.
        await(() -> tasks.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The answer still reached the server; only its effect on the closed screen is dropped.
        assertEquals(answers + 1, mServer.received("ansin-questionnaire").size());
        // Null means no activity, the completion screen included, was started.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void anUploadWithAnUnknownTokenShowsTheSendErrorAndStays() throws Exception {
        // T999 is a token the server does not accept, so the upload fails.
        CareStepActivity activity = recordBoth("T999");
        activity.findViewById(R.id.btn_upload_imei).performClick();
        String error = activity.getString(R.string.CARE_STEP3_MOVIE_UPLOAD_FAILED);
        // String.valueOf turns a missing message into "null", which never equals the expected
        // text, so the wait continues instead of throwing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(shown(activity) instanceof CareStep3Fragment);
        // On failure the activity stays on step 3 and starts nothing.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void cameraFailuresShowTheirDialogs() throws Exception {
        shadowOf(mApp).grantPermissions(CARE_PERMISSIONS);
        // installCamera is not called yet, so no activity answers the video capture action.
        CareStepActivity activity = Robolectric.buildActivity(CareStepActivity.class, openLink("T123")).setup().get();

        // No camera app: the recorder cannot start.
        activity.findViewById(R.id.btn_start_movie).performClick();
        // Lets the failed start post its dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.CARE_STEP1_DIALOG_CAMERA_START_FAILED),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A video shorter than 10 s is refused and step 1 stays.
        installCamera();
        // 9999 ms is 1 ms short of 10 s, the shortest length refused.
        recordVideo(activity, 9999);
        assertEquals(activity.getString(R.string.CARE_STEP1_MOVIE_DATA_FAILED),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shown(activity) instanceof CareStep1Fragment);
    }
}
