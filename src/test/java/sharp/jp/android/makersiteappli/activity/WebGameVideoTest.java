/*
 * Opens web, game and video screens from TopActivity and checks what each loads and starts. setUp
 * reaches the top screen through AppStart. Each test starts a transition by tapping shown text or
 * calling CommonUtils, picks out the started intent with started, builds the screen with open, and
 * inspects its WebView through Robolectric's shadow. logIn goes through
 * GalapagosApplication.mGalapagosService so the game bridge and the video points see a logged-in
 * user. After each test closeScreens takes every open activity down through its lifecycle and
 * waits for AsyncTask's pool.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.SearchFragment;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.testsupport.AppStart;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.WebAppInterface;

/** Web pages, game pages with their JavaScript bridge, and videos, opened from the top screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebGameVideoTest {
    /**
     * The screen the first transitions start from; open reads the intents it starts.
     */
    private TopActivity mTop;

    @Before
    public void setUp() throws Exception {
        mTop = AppStart.startToTop();
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
    }

    /**
     * Closes the screens a test leaves open, as the system does when the process ends: their image
     * downloads and timers end with them instead of running on into the next tests.
     */
    static void closeScreens() throws InterruptedException {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        // Each stage's list is copied before the loop because every callback moves the activity to
        // another stage.
        for (Activity resumed : new ArrayList<>(monitor.getActivitiesInStage(Stage.RESUMED))) {
            instrumentation.callActivityOnPause(resumed);
        }
        // Pausing first, then stopping PAUSED and STARTED, then destroying STOPPED and CREATED
        // takes each activity through the steps in framework order, whatever stage it was left in.
        for (Stage stage : new Stage[] {Stage.PAUSED, Stage.STARTED}) {
            for (Activity started : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                instrumentation.callActivityOnStop(started);
            }
        }
        for (Stage stage : new Stage[] {Stage.STOPPED, Stage.CREATED}) {
            for (Activity created : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                instrumentation.callActivityOnDestroy(created);
            }
        }
        // what the closed screens still had running delivers here
        AppStart.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 5000);
    }

    /** Waits until the app starts an activity that matches, passing over others, and returns its intent. */
    static Intent started(Activity any, Predicate<Intent> which) throws InterruptedException {
        // Holds the match across polls; a one-element array is what the lambda can assign.
        Intent[] found = {null};
        assertTrue(AppStart.await(() -> {
            ShadowActivity.IntentForResult next;
            // Each call removes an intent from the queue, so intents that fail the predicate are
            // dropped for good and the loop stops at the first match.
            while (found[0] == null && (next = shadowOf(any).getNextStartedActivityForResult()) != null) {
                found[0] = which.test(next.intent) ? next.intent : null;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** Builds the screen of that type the app starts next. */
    static <T extends Activity> T open(Activity any, Class<T> type) throws InterruptedException {
        // Intents with no component, such as ACTION_VIEW ones, fail the null check and are passed
        // over.
        return Robolectric.buildActivity(type, started(any, intent -> intent.getComponent() != null
                && type.getName().equals(intent.getComponent().getClassName()))).setup().get();
    }

    /** Logs in through the service the login screen uses. */
    static void logIn(String id, String password) throws InterruptedException {
        final Result[] result = new Result[1];
        // The callback stores the result; the wait below fails the test if none arrives within
        // 10000 ms.
        GalapagosApplication.mGalapagosService.login(id, password, false, true, r -> result[0] = r);
        assertTrue(AppStart.await(() -> result[0] != null, 10000));
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webview_activity_wv_content);
    }

    /** Taps the text once shown, as a finger would: the nearest clickable view holding it takes the tap. */
    static void tap(View root, String text) throws InterruptedException {
        // Passing the text as the assertion message names what was never shown.
        assertTrue(text, AppStart.await(() -> find(root, text) != null, 10000));
        View view = find(root, text);
        // Climbs from the text view to the nearest clickable ancestor, which is where a real tap
        // would land.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first: a TextView matches only with exactly this text and when shown, and the
        // first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void contentOfTypeFourOpensItsPageWithScriptOnForTheOwnerSite() throws Exception {
        // the top screen's know-how row: a content of type 4
        tap(mTop.getWindow().getDecorView(), "Battery tips");

        WebViewActivity page = open(mTop, WebViewActivity.class);
        // The know-how row's content resolves to this page URL.
        assertEquals("https://apl.vendor.example/pages/battery.html", shadowOf(webView(page)).getLastLoadedUrl());
        // JavaScript is on for the app's own page; the link test shows it going off for another
        // site.
        assertTrue(webView(page).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void pageLinksLeaveThePageAsTheirSchemeSays() throws Exception {
        tap(mTop.getWindow().getDecorView(), "Camera tips");
        WebViewActivity page = open(mTop, WebViewActivity.class);
        WebView web = webView(page);
        // Taken from the shadow so the test can call the client as the WebView would.
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "smsawis://browser/https://apl.vendor.example/pages/news.html"));
        Intent browser = started(page, intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://apl.vendor.example/pages/news.html", browser.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "smsawis://cctab/https://apl.vendor.example/pages/news.html"));
        Intent tab = started(page, intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("https://apl.vendor.example/pages/news.html", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // A market: link is rewritten to the https form and loaded in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=jp.example.memopad"));
        assertEquals("https://market.android.com/details?id=jp.example.memopad", shadowOf(web).getLastLoadedUrl());

        // False lets the WebView load the outside page itself; starting it turns JavaScript off.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.elsewhere.example/"));
        client.onPageStarted(web, "https://www.elsewhere.example/", null);
        assertFalse(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void searchWordWithAPageOfItsOwnOpensItUnderTheSearchHeader() throws Exception {
        // Searching "manual" finds a word that has a page of its own, so the search opens that
        // page.
        CommonUtils.processSearch(mTop, CommonUtils.getScoForSearch(mTop, "manual", null));

        WebViewActivity page = open(mTop, WebViewActivity.class);
        assertEquals("https://apl.vendor.example/pages/manual.html", shadowOf(webView(page)).getLastLoadedUrl());
        // The page sits under the search header fragment, and the title area is gone.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.search_screen_fragment) instanceof SearchFragment);
        assertEquals(View.GONE, page.findViewById(R.id.title_area).getVisibility());
    }

    @Test
    public void gameBridgeAnswersFromTheLogin() throws Exception {
        logIn("hanako", "hana5678");
        String game = "https://games.example/page/standin.html?token=";
        CommonUtils.transitScreen(mTop, new TransitionObject("9401", "Puzzle game", game, "", 4, 0, -1, 0), true);

        GameWebViewActivity page = open(mTop, GameWebViewActivity.class);
        WebView web = webView(page);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The game URL must come back with a non-empty token appended.
        assertTrue(loaded.startsWith(game) && loaded.length() > game.length());
        // the page loads from the game site: the bridge answers
        shadowOf(web).getWebViewClient().onLoadResource(web, loaded);
        WebAppInterface bridge = (WebAppInterface) shadowOf(web).getJavascriptInterface("ShShow");
        assertTrue(bridge.hasLoggedin());
        assertEquals("Hanako", bridge.getNickName());
        assertEquals(30, bridge.getPoints());
        // the ads stand-in has no ad to fill: the page hears of the error
        bridge.loadRewardAd("standin-unit", "onReward");
        AppStart.await(() -> shadowOf(web).getLastEvaluatedJavascript() != null, 5000);
        assertEquals("javascript:onReward(true);", shadowOf(web).getLastEvaluatedJavascript());

        // a resource from elsewhere gets no answers
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://apl.vendor.example/pages/news.html");
        // After a resource from another host the bridge answers with an empty nickname.
        assertEquals("", bridge.getNickName());
    }

    @Test
    public void videoEndGrantsPointsAndOpensTheAfterVideoPage() throws Exception {
        logIn("taro", "pass1234");
        // Points before the video, so the grant can be checked as an exact difference.
        int before = PreferenceUtils.getLoginInfo(mTop).getPoint();
        CommonUtils.transitScreen(mTop, new TransitionObject("9301", "Wallpaper how-to video", "standin-video-1", "",
                13, 0, 20, 0), true);

        FullScreenYouTubeActivity video = open(mTop, FullScreenYouTubeActivity.class);
        // The rise must equal the 20 this TransitionObject carries.
        assertTrue(AppStart.await(() -> PreferenceUtils.getLoginInfo(mTop).getPoint() == before + 20, 10000));
        // The after-video page is started by the video screen, not by the top screen.
        InductionActivity after = open(video, InductionActivity.class);
        TextView related = after.findViewById(R.id.induction_text);
        assertTrue(AppStart.await(() -> "Blue sky".contentEquals(related.getText()), 10000));
        assertEquals(View.VISIBLE, after.findViewById(R.id.induction_content).getVisibility());
        // Exactly one banner is added to the after-video page.
        assertEquals(1, ((ViewGroup) after.findViewById(R.id.induction_baners)).getChildCount());
        assertTrue(video.isFinishing());
    }

    @Test
    public void recreatedAfterVideoPageShowsItsContentAgain() throws Exception {
        CommonUtils.transitScreen(mTop, new TransitionObject("9301", "Wallpaper how-to video", "standin-video-1", "",
                13, 0, 20, 0), true);
        FullScreenYouTubeActivity video = open(mTop, FullScreenYouTubeActivity.class);
        InductionActivity after = open(video, InductionActivity.class);
        assertTrue(AppStart.await(() -> "Blue sky".contentEquals(
                ((TextView) after.findViewById(R.id.induction_text)).getText()), 10000));

        // the phone turns: the page is built again from the same intent and its saved state
        after.recreate();
        // Idling lets the recreation finish before the new instance is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Activity again = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(page -> page instanceof InductionActivity).findFirst().get();
        // A different reference proves the page was rebuilt, not reused.
        assertTrue(again != after);
        TextView related = again.findViewById(R.id.induction_text);
        // The rebuilt page must load its related text again from the same intent and saved state.
        assertTrue(AppStart.await(() -> "Blue sky".contentEquals(related.getText()), 10000));
    }
}
