/*
 * Robolectric tests of the app's start through Launcher, covering consent, a forced update, the
 * terms, quitting, a screen opened before consent, and devices without a touch screen. Most tests
 * hand the whole start to AppStart.startToTop or AppStart.launch and inspect the resulting
 * TopActivity or Launcher. They follow each tap by asking AppStart.next for the activity it
 * started. Tests that change global state, a system property or a package-manager feature, set it
 * before launching. The property is cleared in a finally block so later tests start without it.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.TopScreenFragmentFP;
import sharp.jp.android.makersiteappli.testsupport.AppStart;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.views.TopBannerListView;
import standin.StandInServer;

/** The app's start from its launcher intent: consent, version check and the top screen from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void firstLaunchWithConsentReachesTheFilledTopScreen() throws Exception {
        TopActivity top = AppStart.startToTop();

        // Reaching the top screen means the consent was stored.
        assertTrue(PreferenceUtils.getEulaKey(top));
        // Exactly three notification channels exist once the top screen is up.
        assertEquals(3, top.getSystemService(NotificationManager.class).getNotificationChannels().size());
        // the promotion pop-up shows the stand-in's splash content
        DialogFragment promotion = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("test alert dialog");
        // The promotion is looked up as a fragment with the tag "test alert dialog", and its
        // dialog's window is searched for the text.
        assertTrue(AppStart.texts(promotion.getDialog().getWindow().getDecorView()).contains("Night town"));
        // carousel, member area, category rows, product info, member benefits: the stand-in's top data
        List<String> shown = AppStart.texts(top.getWindow().getDecorView());
        // The list of shown texts is the failure message, so a missing item can be seen at once.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Blue sky", "Log in to get points", "Know-how",
                "Battery tips", "Wallpapers", "Night town", "Word art", "Dictionaries", "Place names", "Your phone",
                "Member benefits")));
        // the tab bar: TOP and the five forehead tabs
        assertTrue(top.findViewById(R.id.tab5).isShown());
        // tab5 shown and tab6 hidden pins the count to exactly five tabs after TOP.
        assertFalse(top.findViewById(R.id.tab6).isShown());
        // the top banner with two items ("Pick up": Morning bell, Evening chime) moves on to the second
        assertTrue(AppStart.await(() -> "4002".equals(bannerShown(top.findViewById(R.id.main_banner_list))), 20000));
    }

    /** The content id of the first top banner's shown item. */
    private static String bannerShown(View view) {
        // Depth-first search that returns the mId of the first view tagged with a
        // TopBannerViewHolder; leaves without such a tag give null, and children are tried in
        // order.
        if (view.getTag() instanceof TopBannerListView.TopBannerViewHolder) {
            return ((TopBannerListView.TopBannerViewHolder) view.getTag()).mId;
        }
        String id = null;
        // The loop stops at the first child that yields an id, so only the first banner's shown
        // item counts.
        for (int i = 0; id == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            id = bannerShown(((ViewGroup) view).getChildAt(i));
        }
        return id;
    }

    @Test
    public void theHeaderDrawerBottomMenuAndTabBarLeadOn() throws Exception {
        TopActivity top = AppStart.startToTop();

        // The search button opens SearchScreenActivity; only the type of the started activity is
        // checked.
        top.findViewById(R.id.action_bar_btn_search).performClick();
        AppStart.next(top, SearchScreenActivity.class);

        // Same drawer scan as fromDrawer in GenreTopActivityTest, written out here for the
        // Wallpapers row.
        top.findViewById(R.id.action_bar_btn_menu).performClick();
        AppStart.runFrames(top, 1000);
        ExpandableListView drawer = top.findViewById(R.id.nav_drawer);
        // its rows come from the stand-in's tiles
        assertTrue(AppStart.await(() -> AppStart.texts(drawer).contains("Wallpapers"), 20000));
        int row = 0;
        while (!AppStart.texts(drawer.getChildAt(row)).contains("Wallpapers")) {
            row++;
        }
        drawer.performItemClick(drawer.getChildAt(row), row, drawer.getItemIdAtPosition(row));
        AppStart.next(top, ContentGenreTopActivity.class);

        // the bottom icon menu: a button a tile, each with its image; a tap opens the tile's genre
        ViewGroup menu = top.findViewById(R.id.bottom_layout);
        // The bottom menu has four buttons, and each must already have a drawable loaded.
        assertEquals(4, menu.getChildCount());
        for (int i = 0; i < menu.getChildCount(); i++) {
            assertNotNull(((ImageView) menu.getChildAt(i)).getDrawable());
        }
        // The second button is tapped and must open genre "4".
        menu.getChildAt(1).performClick();
        assertEquals("4", AppStart.next(top, ContentGenreTopActivity.class).intent
                .getStringExtra("EX_LIST_CONTENT_GENRE_ID"));

        // the second tab is the stand-in's "Settings" (genre 91)
        top.findViewById(R.id.tab2).performClick();
        AppStart.next(top, SettingActivity.class);
    }

    @Test
    public void aForcedVersionUpShowsTheUpdateDialog() throws Exception {
        // The property is set before launch so the version check demands an update; finally clears
        // it even when an assertion fails.
        System.setProperty("standin.need_version_up", "1");
        try {
            Launcher launcher = AppStart.launch().get();
            // The update dialog appears after start-up work, so the test waits until the latest
            // dialog exists and is showing.
            assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing(), 20000));
            Dialog update = ShadowDialog.getLatestDialog();
            // The dialog must show the app's COMMON_11 string.
            assertTrue(AppStart.texts(update.getWindow().getDecorView()).contains(launcher.getString(R.string.COMMON_11)));
            // While the update dialog is up, no consent has been shown.
            assertNull(AppStart.consent(launcher));

            // The positive button must start a market intent for the app's own package.
            update.findViewById(android.R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=sharp.jp.android.makersiteappli",
                    shadowOf(launcher).getNextStartedActivity().getDataString());
        } finally {
            System.clearProperty("standin.need_version_up");
        }
    }

    @Test
    public void readingTheTermsAndDecliningTheConsentLeavesTheApp() throws Exception {
        Launcher launcher = AppStart.launch().get();
        // The consent dialog fragment is awaited before its views are touched.
        assertTrue(AppStart.await(() -> AppStart.consent(launcher) != null, 20000));

        // the terms first: their screen loads the terms page and closes back to the consent
        AppStart.consent(launcher).getDialog().findViewById(R.id.link_eula).performClick();
        // The terms link starts EulaActivity, whose dialog holds the WebView.
        EulaActivity terms = Robolectric.buildActivity(EulaActivity.class,
                AppStart.next(launcher, EulaActivity.class).intent).setup().get();
        Dialog termsDialog = ShadowDialog.getLatestDialog();
        // The regex accepts the terms page under both data7 and data7stg.
        assertTrue(shadowOf((WebView) termsDialog.findViewById(R.id.setting0708_webview)).getLastLoadedUrl()
                .matches("https://apl.vendor.example/data7(stg)?/eula/eula.html"));
        // OK on the terms dialog must finish the terms activity.
        termsDialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(terms.isFinishing());

        // Cancel on the consent raises a quit question before anything closes.
        AppStart.consent(launcher).getDialog().findViewById(R.id.btn_cancel).performClick();
        // "quit the app?" - OK
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The wait's result is ignored; the assertion below reports the failure.
        AppStart.await(() -> launcher.isFinishing(), 5000);

        assertTrue(launcher.isFinishing());
        // Declining leaves the consent unstored.
        assertFalse(PreferenceUtils.getEulaKey(launcher));
        Intent started;
        // Every intent the launcher started is drained, and none may name TopActivity; an intent
        // without a component counts as null and passes.
        while ((started = shadowOf(launcher).getNextStartedActivity()) != null) {
            assertFalse(started.toString(), TopActivity.class.getName().equals(
                    started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }

    /** A screen opened before the consent, as the widget opens a genre, is the one the app goes on to after it. */
    @Test
    public void aScreenOpenedBeforeTheConsentFollowsIt() throws Exception {
        // StandInServer is started here, before any activity is built.
        StandInServer.start();
        Intent genre = new Intent(ApplicationProvider.getApplicationContext(), ContentGenreTopActivity.class)
                .putExtra("EX_LIST_CONTENT_GENRE_ID", "2");
        // A genre screen built before consent sends the user to Launcher instead of showing
        // itself.
        ContentGenreTopActivity first = Robolectric.buildActivity(ContentGenreTopActivity.class, genre).setup().get();
        Launcher launcher = Robolectric.buildActivity(Launcher.class, AppStart.next(first, Launcher.class).intent)
                .setup().get();
        // After permissions and agreement, Launcher forwards to the genre screen, and genre "2"
        // survives the trip.
        AppStart.allowPermissions(launcher);
        AppStart.agree(launcher);
        assertEquals("2", AppStart.next(launcher, ContentGenreTopActivity.class).intent
                .getStringExtra("EX_LIST_CONTENT_GENRE_ID"));
    }

    /** A device without a touch screen is an FP device: Wi-Fi check, terms by soft key, its own top screen. */
    @Test
    public void anFpDeviceReachesItsTopScreen() throws Exception {
        // Switching off the touchscreen feature makes this device an FP device for the whole
        // launch.
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        Launcher launcher = AppStart.launch().get();
        // The first dialog is the Wi-Fi check; ticking its no-more box then OK lets the start go
        // on.
        AlertDialog wifi = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) wifi.findViewById(R.id.SettingWifiDialogCheckboxNoMoreFp)).setChecked(true);
        wifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.allowPermissions(launcher);
        // The terms dialog replaces the Wi-Fi one, so the test waits until the latest dialog is a
        // different one.
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog() != wifi, 20000));
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView page = terms.findViewById(R.id.setting0708_webview);
        // The WebView never loads here, so onPageFinished is called by hand for the last requested
        // URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // the soft key under "agree"
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));

        // the top screen asks for the welcome consent as well, through the Launcher
        TopActivity first = Robolectric.buildActivity(TopActivity.class,
                AppStart.next(launcher, TopActivity.class).intent).setup().get();
        // The first TopActivity sends the user back to Launcher for the welcome consent.
        Launcher again = Robolectric.buildActivity(Launcher.class, AppStart.next(first, Launcher.class).intent)
                .setup().get();
        AppStart.allowPermissions(again);
        // agreeToTop returns the TopActivity that the second consent leads to.
        TopActivity top = AppStart.agreeToTop(again);

        // The FP device gets TopScreenFragmentFP as its top screen fragment.
        assertTrue(top.getSupportFragmentManager().findFragmentById(R.id.top_screen_fragment)
                instanceof TopScreenFragmentFP);
        // the first, left top screen also reports "filled": wait for this one's own items
        List<String> expected = Arrays.asList("Blue sky", "Members", "Vendor apps", "Search");
        // The failure message lists the texts shown at the moment of the check.
        assertTrue(AppStart.texts(top.getWindow().getDecorView()).toString(), AppStart.await(
                () -> AppStart.texts(top.getWindow().getDecorView()).containsAll(expected), 20000));
    }
}
