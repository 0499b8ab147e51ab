/*
 * Each test starts the app at TopActivity with AppStart, opens the member page through its tab and
 * follows the Intents the app starts, building each next screen by hand with Robolectric. Requests
 * the app sends are read back from StandInServer by name ("login", "point"), and counts taken
 * before an action show whether that action sent anything. Login state, points and member data are
 * read through PreferenceUtils, dialogs and toasts through Robolectric shadows. WebGameVideoTest
 * supplies the shared helpers, and its closeScreens runs after every test.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.dao.ScoringHistoryDao;
import sharp.jp.android.makersiteappli.testsupport.AppStart;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.views.TopBannerListView;
import standin.StandInServer;

/** Login, the member page and points, from the top screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginMembersPointsTest {
    private TopActivity mTop;
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mTop = AppStart.startToTop();
        mServer = StandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        WebGameVideoTest.closeScreens();
    }

    /** The member page as its tab (the first after the top's) opens it. */
    private ActivityController<MembersInfoActivity> openMembersPage() throws InterruptedException {
        View tab = mTop.findViewById(R.id.tab1);
        // The tab gets its click listener only once the top screen has loaded, so a click before
        // that would start nothing.
        assertTrue(AppStart.await(tab::hasOnClickListeners, 10000));
        tab.performClick();
        // The member page is built from the Intent the top screen actually started, so it gets the
        // same extras the app gave it.
        return Robolectric.buildActivity(MembersInfoActivity.class, started(MembersInfoActivity.class)).setup();
    }

    private Intent started(Class<? extends Activity> type) throws InterruptedException {
        // Matches on the component's class name only; intents without a component, such as a
        // browser view, are passed over.
        return WebGameVideoTest.started(mTop, intent -> intent.getComponent() != null
                && type.getName().equals(intent.getComponent().getClassName()));
    }

    private static void signIn(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.login_edit_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        login.findViewById(R.id.login_btn_signin).performClick();
    }

    private static String latestMessage() {
        // Gives null while no alert dialog has been shown, so a comparison with an expected
        // message fails instead of throwing.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static int points(Context context) {
        return PreferenceUtils.getLoginInfo(context).getPoint();
    }

    /** The content ids of a banner list, in order. */
    private static List<String> bannerIds(ViewGroup banners) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < banners.getChildCount(); i++) {
            View image = banners.getChildAt(i).findViewById(R.id.image);
            // Each banner image carries a TopBannerViewHolder as its tag, and its mId is the
            // content id; a child without that tag would make this throw.
            ids.add(((TopBannerListView.TopBannerViewHolder) image.getTag()).mId);
        }
        return ids;
    }

    @Test
    public void loginShowsTheMembersNicknameAndPoints() throws Exception {
        ActivityController<MembersInfoActivity> members = openMembersPage();
        members.get().findViewById(R.id.btn_signup).performClick();
        // The login Intent is kept so its result can later be delivered to the member page as the
        // answer to that same start.
        Intent started = started(LoginActivity.class);
        // Pausing and stopping the member page puts it in the state it would be in while the login
        // screen covers it.
        members.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        // A one-element array, so the anonymous receiver can count the events it is sent.
        int[] events = {0};
        LocalBroadcastManager.getInstance(login).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events[0]++;
            }
        }, new IntentFilter("LOGIN_SUCCESS_EVENT"));

        // Auto-login is ticked before signing in so that the stored login info records it.
        login.findViewById(R.id.login_chk_auto_login).performClick();
        signIn(login, "taro", "pass1234");
        assertTrue(AppStart.await(login::isFinishing, 10000));
        assertEquals(1, events[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(PreferenceUtils.getLoginInfo(login).isAutoLogin());

        // The login's RESULT_OK is handed to the member page before it comes back to the front, in
        // the order Android would do it.
        shadowOf(members.get()).receiveResult(started, Activity.RESULT_OK, null);
        members.restart().start().resume();
        TextView nickname = members.get().findViewById(R.id.members_nickname);
        // The nickname appears with the R.string.mr suffix appended.
        assertTrue(AppStart.await(() -> ("Taro" + login.getString(R.string.mr)).contentEquals(nickname.getText()), 10000));
        // The points shown must be the balance stored in the login info.
        assertEquals(String.valueOf(points(login)),
                ((TextView) members.get().findViewById(R.id.members_points)).getText().toString());
        assertEquals(View.GONE, members.get().findViewById(R.id.have_not_logged_in).getVisibility());
    }

    @Test
    public void wrongPasswordAndEmptyIdAreRefusedWithTheirMessages() throws Exception {
        MembersInfoActivity members = openMembersPage().get();
        members.findViewById(R.id.btn_signup).performClick();
        LoginActivity login = WebGameVideoTest.open(members, LoginActivity.class);
        // Signing in first stores the member's data, so the checks after the wrong password show
        // the failed login clears it.
        WebGameVideoTest.logIn("taro", "pass1234"); // the member signed in before
        assertEquals("19900101", PreferenceUtils.getBYMD(login));

        signIn(login, "taro", "wrong");
        assertTrue(AppStart.await(() -> login.getString(R.string.passwordIsWrong).equals(latestMessage()), 10000));
        assertFalse(PreferenceUtils.getLoginInfo(login).hasLoggedin());
        // The joined string is empty only if both the birth date and the zip code are empty.
        assertEquals("", PreferenceUtils.getBYMD(login) + PreferenceUtils.getZipCode(login)); // none of the last member's data

        int sent = mServer.received("login").size();
        // An id of spaces only.
        signIn(login, "  ", "pass1234");
        // Waits on a condition that is never true, which is a plain 200 ms pause giving any
        // request time to go out.
        AppStart.await(() -> false, 200);
        assertEquals(login.getString(R.string.MSG_009), latestMessage());
        // An unchanged count means the blank id was refused before any login request was sent.
        assertEquals(sent, mServer.received("login").size());
        assertFalse(login.isFinishing());
    }

    @Test
    public void memberPageListsTheStandInBannersAndNotices() throws Exception {
        MembersInfoActivity members = openMembersPage().get();
        ViewGroup club = members.findViewById(R.id.i_club_announcement_banner);
        assertTrue(AppStart.await(() -> club.getChildCount() == 2, 10000));
        // The ids must match in order as well as in number.
        assertEquals(Arrays.asList("2002", "9502"), bannerIds(club));
        // the campaign's other banner is of a kind the list leaves out
        assertEquals(Arrays.asList("2003"), bannerIds(members.findViewById(R.id.campaign_banner)));
        ViewGroup notices = members.findViewById(R.id.infos);
        assertTrue(AppStart.await(() -> notices.getChildCount() == 2, 10000));
        assertEquals("Points for members this month.", ((TextView) notices.getChildAt(0)
                .findViewById(R.id.card_content_information_description)).getText().toString());
    }

    @Test
    public void memberPortalLinkCarriesATemporaryToken() throws Exception {
        WebGameVideoTest.logIn("taro", "pass1234");
        MembersInfoActivity members = openMembersPage().get();
        ViewGroup club = members.findViewById(R.id.i_club_announcement_banner);
        assertTrue(AppStart.await(() -> club.getChildCount() == 2, 10000));

        // The second club banner, 9502, is the one that opens the browser.
        club.getChildAt(1).findViewById(R.id.image).performClick();
        Intent browser = WebGameVideoTest.started(members, intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        String link = "https://member-portal.example/sic-front/points?from=app&tempAccToken=";
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link must go past the prefix, so the token after tempAccToken= is not empty.
        assertTrue(browser.getDataString().startsWith(link) && browser.getDataString().length() > link.length());
    }

    @Test
    public void noticeForMembersAsksForLoginThenOpensWithItsPointsAndSendsItsScoring() throws Exception {
        MembersInfoActivity members = openMembersPage().get();
        ViewGroup notices = members.findViewById(R.id.infos);
        assertTrue(AppStart.await(() -> notices.getChildCount() == 2, 10000));

        // Tapping the notice while logged out stores one scoring entry and opens the login screen.
        notices.getChildAt(0).performClick();
        assertEquals(1, new ScoringHistoryDao(members).getAllData().size());
        LoginActivity login = WebGameVideoTest.open(members, LoginActivity.class);
        signIn(login, "taro", "pass1234");
        assertTrue(AppStart.await(login::isFinishing, 10000));
        List<String> logins = mServer.received("login");
        // The login request carries the stored tracking data for content 9501, and the history is
        // empty afterwards, so each entry is sent once and then removed.
        assertTrue(logins.get(logins.size() - 1).contains("\"tracking_data\":[{\"content_id\":\"9501\""));
        assertTrue(new ScoringHistoryDao(members).getAllData().isEmpty());

        WebViewActivity page = WebGameVideoTest.open(login, WebViewActivity.class);
        assertEquals("https://apl.vendor.example/pages/campaign.html",
                shadowOf((WebView) page.findViewById(R.id.webview_activity_wv_content)).getLastLoadedUrl());
        // The points toast comes only after the app's point request is answered, hence the wait.
        assertTrue(AppStart.await(() -> "5ポイント加算しました".equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<String> points = mServer.received("point");
        assertTrue(points.get(points.size() - 1).contains("\"cid\":\"9501\""));
    }

    @Test
    public void welcomePointRaisesTheBalanceOnceOnly() throws Exception {
        WebGameVideoTest.logIn("taro", "pass1234");
        int before = points(mTop);
        // Returns true once the welcome point request is under way.
        assertTrue(GiftUtil.requestWelcomePointCidGet(mTop));
        assertTrue(AppStart.await(() -> points(mTop) == before + 100, 10000));
        AppStart.await(() -> ShadowToast.getLatestToast() != null, 2000);
        assertEquals("起動ポイントプレゼント中！100ポイント加算しました", ShadowToast.getTextOfLatestToast());

        // The second call must send no further point request and leave the balance at before +
        // 100, which is what once only means here.
        int sent = mServer.received("point").size();
        GiftUtil.requestWelcomePointCidGet(mTop);
        // A plain 500 ms pause so that any request from the second call would have been recorded.
        AppStart.await(() -> false, 500);
        assertEquals(sent, mServer.received("point").size());
        assertEquals(before + 100, points(mTop));
    }
}
