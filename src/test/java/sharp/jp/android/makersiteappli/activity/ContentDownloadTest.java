/*
 * Tests content detail, download and sound setting against StandInServer. setUp mounts
 * DeviceStorage, passes the first-launch consent through StartedApp.agree, and clears the
 * wallpaper WallpaperManagerShadow recorded. The helpers open a detail screen, tap dialog buttons
 * and answer the folder prompt, and the tests then compare the app's stored files with the bytes
 * the server serves. The tests also check the share text, the point charge, the ringtone setting
 * and the toast for an unknown id.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.downloader.DownloaderApplication;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.testsupport.DeviceStorage;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.testsupport.WallpaperManagerShadow;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.views.SelectTypesOfSoundDialogFragment;
import sharp.jp.android.makersiteappli.views.SoundDownloadCompleteDialogFragment;
import standin.StandInServer;

/**
 * Content detail, download and sounds against the stand-in server, on a device whose Download folder the
 * user picks when the app asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {
    private StandInServer mServer;
    private Context mContext;
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start();
        mContext = ApplicationProvider.getApplicationContext();
        DeviceStorage.mount();
        mLauncher = StartedApp.agree();
        // lastWallpaper is static and survives between tests. Clearing it stops an earlier
        // wallpaper from satisfying the later assertNotNull.
        WallpaperManagerShadow.lastWallpaper = null;
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // Returns the outcome rather than asserting it, so each caller wraps it in assertTrue; the
        // limit is 10 seconds.
        return StartedApp.await(done, 10000);
    }

    /** Opens the detail of a content as a list or banner does: CommonUtils.transitScreen, type 3. */
    private DetailContentActivity openDetail(String contentId) {
        // The content id fills the first and third fields of the TransitionObject, with type 3.
        // transitScreen starts the screen from mLauncher, and StartedApp.open hands the test that
        // DetailContentActivity.
        CommonUtils.transitScreen(mLauncher, new TransitionObject(contentId, "", contentId, "", 3, 0, -1, 0), true);
        return StartedApp.open(DetailContentActivity.class);
    }

    /**
     * The framework AlertDialog and the AppCompat one share no type with getButton, so each dialog
     * is cast to its own class. Idling afterwards runs what the click posted.
     */
    private static void tap(Dialog dialog, int button) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the app's storage prompt with OK and picks the Download folder in the folder picker. */
    private static void pickDownloadFolder(Activity activity) {
        // The positive tap answers the storage prompt. Its picker must be
        // ACTION_OPEN_DOCUMENT_TREE, and returning DeviceStorage's Download tree URI gives the app
        // that folder.
        tap(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DeviceStorage.downloadTree()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] served(String file) throws Exception {
        // Reads the bytes served for the file, so the test can compare them byte for byte with
        // what the app stored.
        try (InputStream in = new URL("https://dl.vendor.example/contents/" + file).openStream()) {
            return in.readAllBytes();
        }
    }

    private static View tagged(View view, String contentId) {
        // A depth-first search for the first view whose tag is a TransitionObject with this
        // content id, returning null if none matches.
        if (view.getTag() instanceof TransitionObject
                && contentId.equals(((TransitionObject) view.getTag()).getContentId())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((ViewGroup) view).getChildAt(i), contentId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void detailShowsTheContent() throws Exception {
        DetailContentActivity detail = openDetail("2001");
        TextView title = detail.findViewById(R.id.detail_content_tv_title);
        Gallery screenshots = detail.findViewById(R.id.detail_content_gl_screenshots);
        // getText returns a CharSequence, hence contentEquals. The wait also covers the single
        // gallery child and its loaded image.
        assertTrue(await(() -> "Blue sky".contentEquals(title.getText()) && screenshots.getChildCount() == 1
                && ((ImageView) screenshots.getChildAt(0)).getDrawable() != null));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_content_main_ln).getVisibility());
        assertTrue(((ImageView) detail.findViewById(R.id.detail_content_iv_thumb)).getDrawable() instanceof BitmapDrawable);
        assertEquals("A clear blue sky.", ((TextView) detail.findViewById(R.id.detail_content_tv_descripton)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_content_ll_baners).getVisibility());

        detail.findViewById(R.id.shared_button).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the send intent. Its text is
        // the page URL and the title, joined by the platform line separator.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://apl.vendor.example/pages/news.html" + System.getProperty("line.separator") + "Blue sky",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A sound's detail, whose answer names no save folder, shows the content. */
    @Test
    public void soundDetailShowsTheContent() throws Exception {
        // 4001 is a sound whose detail answer names no save folder; the screen must still fill.
        DetailContentActivity detail = openDetail("4001");
        TextView title = detail.findViewById(R.id.detail_content_tv_title);
        assertTrue(await(() -> "Morning bell".contentEquals(title.getText())));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_content_main_ln).getVisibility());
    }

    @Test
    public void wallpaperDownloadStoresTheFileAndSetsTheWallpaper() throws Exception {
        // The count before the download lets the end check that exactly one more notification
        // arrived.
        int notified = mServer.received("download_notify").size();
        DetailContentActivity detail = openDetail("2001");
        TextView title = detail.findViewById(R.id.detail_content_tv_title);
        assertTrue(await(() -> "Blue sky".contentEquals(title.getText())));

        detail.findViewById(R.id.detail_content_bt_download).performClick();
        pickDownloadFolder(detail);
        tap(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE); // download "Blue sky"?
        // The dialog with the wallpaper image view appears once the download is done, so it is
        // awaited before its neutral button is tapped.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ui_detail_06_wall_paper_iv) != null));
        tap(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL); // set it automatically

        assertNotNull(WallpaperManagerShadow.lastWallpaper);
        assertEquals(160, WallpaperManagerShadow.lastWallpaper.getWidth());
        // The save document's URI gives a document id such as primary:Download/… ; DeviceStorage
        // maps it back to a file, which must lie under the Download folder picked earlier.
        File stored = DeviceStorage.file(DocumentsContract.getDocumentId(
                DownloaderApplication.getInstance().getSaveDocFile().getUri()));
        assertTrue(stored.getPath().startsWith(DeviceStorage.file("primary:Download").getPath()));
        assertArrayEquals(served("wall_blue.png"), Files.readAllBytes(stored.toPath()));
        assertEquals(notified + 1, mServer.received("download_notify").size());
        // the scan of the stored file records the scoring content
        assertTrue(CommonUtils.getScoringHistories(mContext).stream().anyMatch(h -> "2001".equals(h.getContentId())));
    }

    @Test
    public void pointContentCostsItsPointsAtTheServer() throws Exception {
        boolean[] loggedIn = new boolean[1];
        // Logs in with the test account and waits for the callback, so the stored login info holds
        // the balance before it is read.
        GalapagosApplication.mGalapagosService.login("taro", "pass1234", false, true, result -> loggedIn[0] = true);
        assertTrue(await(() -> loggedIn[0]));
        // The balance before buying. 2002 costs 100, so a balance of 500 must drop to 400.
        int points = PreferenceUtils.getLoginInfo(mContext).getPoint();
        DetailContentActivity detail = openDetail("2002");
        TextView title = detail.findViewById(R.id.detail_content_tv_title);
        assertTrue(await(() -> "Night town".contentEquals(title.getText())));

        detail.findViewById(R.id.detail_content_bt_download).performClick();
        pickDownloadFolder(detail);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog)); // after the balance check
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // startsWith lets the confirmation hold more text after the consume-points sentence
        // formatted with 100.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith(
                String.format(mContext.getString(R.string.content_detail_consume_point_message), 100)));
        tap(confirm, AlertDialog.BUTTON_POSITIVE);
        assertTrue(await(() -> PreferenceUtils.getLoginInfo(mContext).getPoint() == points - 100));
        // The last point request is matched as text, so cid and 2002 must appear exactly in this
        // form, with no spaces.
        assertTrue(mServer.received("point").get(mServer.received("point").size() - 1).contains("\"cid\":\"2002\""));
    }

    @Test
    public void soundIsSetAsRingtone() throws Exception {
        // the vendor-apps list, as the drawer or tab 85 opens it; its sounds row holds "Evening chime"
        Intent intent = new Intent(mContext, BinaryContentListActivity.class)
                .putExtra("EX_LIST_CONTENT_GENRE_ID", "901").putExtra("EX_POSITION", 0);
        // Genre 901 at position 0 opens the list that holds the 4002 row.
        BinaryContentListActivity list = Robolectric.buildActivity(BinaryContentListActivity.class, intent).setup().get();
        View[] chime = new View[1];
        // The list fills only after the server answers, so each poll searches the view tree again
        // until the view tagged 4002 exists.
        assertTrue(await(() -> (chime[0] = tagged(list.getWindow().getDecorView(), "4002")) != null));
        chime[0].performClick();
        // Every dialog in this flow is shown under the tag Dialog, so each lookup below gets
        // whichever one is showing at that moment.
        assertTrue(await(() -> list.getSupportFragmentManager().findFragmentByTag("Dialog") != null));

        // Robolectric's MediaPlayer needs media info for a data source. Here every source reports
        // 1000 ms, so the preview can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the preview plays
        AlertDialog sounds = (AlertDialog) ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog();
        shadowOf(sounds).clickOnItem(0); // "Chime"
        tap(sounds, AlertDialog.BUTTON_POSITIVE);
        // Choosing the sound leads to the same storage prompt and folder pick as the wallpaper
        // download.
        pickDownloadFolder(list);
        assertTrue(await(() -> list.getSupportFragmentManager().findFragmentByTag("Dialog") instanceof SoundDownloadCompleteDialogFragment));
        // OK on the completion dialog replaces it, under the same tag, with the sound-type choice
        // checked next.
        tap(((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog(), AlertDialog.BUTTON_POSITIVE);
        DialogFragment types = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertTrue(types instanceof SelectTypesOfSoundDialogFragment);
        tap(types.getDialog(), AlertDialog.BUTTON_POSITIVE); // the first type, ringtone, is checked

        assertEquals(list.getString(R.string.info_msg_sound_setting_complete), ShadowToast.getTextOfLatestToast());
        String ringtone = Settings.System.getString(mContext.getContentResolver(), Settings.System.RINGTONE);
        // The ringtone setting must hold the media-store audio URI with id 1.
        assertEquals("content://media/external/audio/media/1", ringtone);
        // The sound is stored as Ringtones/Chime.mp3, and its bytes must equal chime.mp3 as
        // served.
        assertArrayEquals(served("chime.mp3"), Files.readAllBytes(DeviceStorage.file("Ringtones/Chime.mp3").toPath()));
    }

    @Test
    public void unknownContentDoesNotExist() throws Exception {
        DetailContentActivity detail = openDetail("9999");
        // An id the server does not know makes the detail screen finish itself, with the
        // contents-not-exist toast.
        assertTrue(await(detail::isFinishing));
        assertEquals(detail.getString(R.string.contents_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
