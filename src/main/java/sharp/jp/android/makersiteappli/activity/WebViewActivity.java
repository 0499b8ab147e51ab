/*
 * Shows the web page whose URL arrives in the launching intent, either in an embedded WebView or,
 * for certain widget launches, by handing it to an external browser or Custom Tabs and finishing.
 * onCreate reads intent extras to size the toolbar and tab menu, hide the title, attach a search
 * fragment, and pick the launch path, then setSetting configures the WebView and loads the URL.
 * The back callback walks WebView history before finishing. On FP devices two key codes are
 * re-sent to the WebView as page up and page down. onDestroy wipes WebView state and referrer
 * info.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.SearchFragment;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.ShShowWebViewClient;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.BottomLinearLayout;

/**
 * 指定されたURLのWebページをWebViewで表示するActivity
 */
public class WebViewActivity extends BaseActivity implements SearchFragment.OnFragmentInteractionListener {
    private final static String TAG = "WebViewActivity";
    /**
     * Filled from the "Content id" extra in onCreate; it can be null when the extra is absent, and
     * is passed as-is to trackWebtoEvent.
     */
    private String mContentId = "";
    /**
     * Starts as NONE and is replaced in onCreate by whatever TrackingAction.fromString returns for
     * the "Tracking Action" extra.
     */
    private GoogleAnalytics2.TrackingAction mTrackingAction = GoogleAnalytics2.TrackingAction.NONE;
    /**
     * Even with zero delay, finish() is posted to the handler queue rather than called inside the
     * current callback.
     */
    private static final int DELAY_TIME_TO_FINISH = 0;
    /**
     * Set to null in onDestroy; the back callback checks for null so it falls through to
     * finishing.
     */
    private WebView mWebView;
    private TextView mTvTitle;
    /**
     * Created only on FP devices near the end of onCreate; dispatchKeyEvent treats a non-null
     * value as the signal to remap scroll keys.
     */
    private FpApiWrapper mFpApiWrapper;
    private LinearLayout mTitleArea;

    @Override
    protected void performUpdateCheck() {
        // アップデートバーの表示は行わない
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ・Activityの戻る制御処理
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first steps through the WebView history; only when there is nothing to go
                // back to is finish() posted.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, DELAY_TIME_TO_FINISH);
                }
            }
        });


        // The extra defaults to 0, so only an explicit value of 18 skips the EULA check; otherwise
        // a failed check returns before any layout is built.
        int enterSocketViewFrom = getIntent().getIntExtra("ext_boot_from", 0);
        if (enterSocketViewFrom != 18) {
            // 特定の起動元以外の場合はEULA同意を確認
            if (!isEULA_OK()) {
                return;
            }
        }

        // ・検索バーの表示切替処理
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is collapsed to zero height unless Content-Type is 11, so only that content
        // type keeps a visible toolbar.
        ViewGroup.LayoutParams lptoolBar = toolbar.getLayoutParams();
        int contentType = getIntent().getIntExtra("Content-Type", 0);
        if (contentType != 11) {
            lptoolBar.height = 0;
        }
        toolbar.setLayoutParams(lptoolBar);

        // ・FP機種以外
        // ・WebView表示以外
        if (!DeviceInfo.getDeviceInfo(this).isFP() && contentType != 11) {
            // The tab menu is collapsed only when both conditions hold: a non-FP device and a
            // Content-Type other than 11.
            BottomLinearLayout tabmenulayout = (BottomLinearLayout) findViewById(R.id.tabmenu);
            ViewGroup.LayoutParams lpTabMenulayout = tabmenulayout.getLayoutParams();
            lpTabMenulayout.height = 0;
            tabmenulayout.setLayoutParams(lpTabMenulayout);
        }

        try {
            // content_main is emptied before webview_activity is inflated into it. The margin
            // reset assumes its layout params are MarginLayoutParams.
            FrameLayout mainLayout = (FrameLayout) findViewById(R.id.content_main);
            mainLayout.removeAllViews();
            ViewGroup.MarginLayoutParams lptoolbar = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
            if (contentType != 11) {
                lptoolbar.setMargins(0, 0, 0, 0);
            }
            getLayoutInflater().inflate(R.layout.webview_activity, mainLayout);
        } catch (OutOfMemoryError e) {
            LogUtils.logOufOffMemoryError();
            finish();
        }
        // The page URL; it may be null, in which case setSetting is skipped below.
        String theme = getIntent().getStringExtra("EX_WEBVIEW_URL");
        mContentId = getIntent().getStringExtra("Content id");
        mTrackingAction = GoogleAnalytics2.TrackingAction.fromString(
                getIntent().getStringExtra("Tracking Action"));
        // Both launch-origin extras default to 0, so none of the three widget branches below match
        // unless the extras are set.
        int bootFrom = getIntent().getIntExtra("ext_tna_boot_from", 0);
        int widgetFrom = getIntent().getIntExtra("ext_boot_from_widget_lancher", 0);


        //ウィジェット-ブラウザへリンク/webリンクの遷移時にGAを送信
        if (bootFrom == 7 && widgetFrom != 15 && widgetFrom != 25){
            // With bootFrom 7, widgetFrom selects the path. 15 goes to the external browser, 25 to
            // Custom Tabs, and any other value only sends this GA event before the in-app WebView
            // is set up.
            GoogleAnalytics2.getInstance(this).setPlace1(GoogleAnalytics2.Place1.WIDGET);
            GoogleAnalytics2.getInstance(this).trackWebtoEvent(theme, mContentId);
        }


        //外部ブラウザへの遷移
        if (bootFrom == 7 && widgetFrom == 15) {

            GoogleAnalytics2.getInstance(this).setPlace1(GoogleAnalytics2.Place1.WIDGET);
            GoogleAnalytics2.getInstance(this).trackWebtoEvent(theme, mContentId);

            // The second setFlags call replaces the first, so the intent carries only
            // FLAG_ACTIVITY_NEW_TASK.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(theme));
            startActivity(intent);
            // finish() only marks the activity for closing; the rest of onCreate below still runs.
            finish();
        }

        //Custom Tabsでの表示
        if (bootFrom == 7 && widgetFrom == 25) {


            GoogleAnalytics2.getInstance(this).setPlace1(GoogleAnalytics2.Place1.WIDGET);
            GoogleAnalytics2.getInstance(this).trackWebtoEvent(theme, mContentId);


            // On L or higher, Custom Tabs is tried first, then ACTION_VIEW. If both throw, the
            // app-not-found dialog is shown. The pre-L branch starts ACTION_VIEW without a catch.
            if (CommonUtils.isLorHigher()) {
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // Turning the share state off removes the default share action from the Custom
                    // Tab.
                    builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(this,Uri.parse(theme));
                } catch (Exception ex) {
                    try {
                        //外部ブラウザへの遷移
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(theme));
                        startActivity(intent);
                    } catch (Exception e) {
                        //起動できるアプリが無い場合
                        mDialogManager.showAppNotFoundDialog();
                    }
                }
            } else {

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(theme));
                startActivity(intent);
            }

            finish();


        }


        // These lookups rely on webview_activity having been inflated into content_main above.
        mTvTitle = (TextView) findViewById(R.id.webview_acitivity_tv_title);
        mWebView = (WebView) findViewById(R.id.webview_activity_wv_content);
        mTitleArea = (LinearLayout) findViewById(R.id.title_area);

        // 以下の場合にはタイトルを表示させない
        // ・WebView表示
        // ・検索画面表示
        if ((getIntent().getIntExtra("Content-Type", 0) == 11)
                || (getIntent().getIntExtra("EX_WEBVIEW_TYPE", -1) == 0)) {
            // Title hidden when Content-Type is 11 or EX_WEBVIEW_TYPE is 0; EX_WEBVIEW_TYPE
            // defaults to -1, so a missing extra never matches.
            mTitleArea.setVisibility(View.GONE);
            initActionBar(true, true, true, true, false, true);
        }

        // 以下の場合に検索バーを表示させる
        if (getIntent().getIntExtra("EX_WEBVIEW_TYPE", -1) == 0) {
            // 下部のタブを非表示にする
            setTabMenuVisibility(View.GONE);

            // After recreation the FragmentManager restores the existing SearchFragment, so
            // replacing it again only on a fresh start avoids a second instance.
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // 検索バーに関するフラグメントをアタッチ
                transaction.replace(R.id.search_screen_fragment,
                        SearchFragment.newInstance(getIntent().getStringExtra("TEXT_SEARCH"),
                                getIntent().getStringExtra("ID_SEARCH")));
                transaction.commit();
            }

            // 上部余白と背景色を設定する
            LinearLayout llWebView = (LinearLayout)findViewById(R.id.webview_ll);
            // Top padding comes from binary_title_paddingTB and the background from
            // search_area_background; these apply only in search mode.
            llWebView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.binary_title_paddingTB), 0, 0);
            llWebView.setBackgroundColor(getResources().getColor(R.color.search_area_background));

            // ・ShowCutoutModeをディスプレイの領域外まで使うモードにした場合の設定
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // SHORT_EDGES lets the window extend into the display cutout on P and later.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);

                // WindowInsetsをルートView上で受け取れるようにするリスナーを登録
                llWebView.setOnApplyWindowInsetsListener(new WindowInsetsListener());
            }

        }



        if(DeviceInfo.getDeviceInfo(this).isFP()) {
            mWebView.setNextFocusUpId(0);
        }

        // 指定したURLが存在する場合のみ設定を行う
        if (!TextUtils.isEmpty(theme)) {
           // setSetting also sets the clients and calls loadUrl, so nothing is loaded when the URL
           // is null or empty.
           setSetting(theme);
        }

        final ImageView hideButton = (ImageView) findViewById(R.id.hide_popup_button);
        // The click first makes the button unclickable, so repeated taps cannot post several
        // finish() calls.
        hideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 画面を閉じる
                hideButton.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, DELAY_TIME_TO_FINISH);
            }
        });

        // FP向けのレイアウト設定
        if (DeviceInfo.getDeviceInfo(this).isFP()) {
            // initLayoutFp focuses the WebView and hides the close button. The FpApiWrapper
            // created after it is what enables key remapping in dispatchKeyEvent.
            initLayoutFp();

            // ページスクロールボタンのガイドを表示
            mFpApiWrapper = new FpApiWrapper();
            mFpApiWrapper.showSoftkeyGuidePageScrollButton(getWindow());
        }
    }

    /**
     * Settings and both clients are installed before loadUrl, so progress, title and page-finished
     * events from the first load are all received.
     */
    private void setSetting(String theme) {

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setFocusable(true);
        // Create our WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            // WebView reports 0–100, while Activity progress runs to 10000; for example 50 becomes
            // 5000, and 100 becomes 10000.
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%
                setProgress(progress * 100);
            }

            public void onReceivedTitle(WebView view, String title) {
                // A null or empty title is ignored, leaving the previously shown text in place.
                boolean validString = title != null;
                validString = validString && title.length() > 0;
                if (validString) {
                    mTvTitle.setText(title);
                }
            }
        });

        // Whether JavaScript is enabled is decided by WebViewUtils from the URL being loaded.
        WebViewUtils.toggleJavascriptEnabled(mWebView, theme);


        ShShowWebViewClient webViewClient = new ShShowWebViewClient(this, mWebView, new ShShowWebViewClient.onPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Before KitKat the title is not refreshed here. When the activity is finishing,
                // the title view is left untouched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (isFinishing()) {
                        return;
                    }
                    mTvTitle.setText(view.getTitle());
                }
            }
        });
        mWebView.setWebViewClient(webViewClient);
        mWebView.loadUrl(theme);
    }

    @Override
    protected void onRestart() {
        // The previously focused tab is restored from the value stored one step earlier.
        super.onRestart();
        // 前回フォーカスしていたタブを復元
        GalapagosApplication.setPrevFocusedTab(GalapagosApplication.getPrevPrevFocusedTab());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 起動元の情報をGAに設定
        GoogleAnalytics2.getInstance(this).setMetaViewActionFrom(getIntent());

        // 前回のContentIdをリセット
        CommonUtils.resetPreviousContentId();

        // For Content-Type 11, a TopDragItem carrying the same URL is built so BaseActivity can
        // focus the matching tab item.
        if (getIntent().getIntExtra("Content-Type", 0) == 11) {
            TopDragItem favoritesItem = new TopDragItem();
            favoritesItem.setContentType(11);
            favoritesItem.setBinaryData(getIntent().getStringExtra("EX_WEBVIEW_URL"));
            super.RequestFocusTabItem(favoritesItem);
        }
    }

    @Override
    protected void onDestroy() {

        if (mWebView != null) {
            // Loading stops first, then the cache (including disk files, via true), history, SSL
            // choices and form data are cleared. Nulling the field afterwards makes later null
            // checks fail.
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearSslPreferences();
            mWebView.clearFormData();
            mWebView.clearAnimation();
            mWebView = null;
        }

        // 参照元情報をクリア
        GalapagosApplication.clearReferrerInfo();
        super.onDestroy();
    }

    // FP向けのレイアウト設定
    private void initLayoutFp() {

        // Gives the WebView key focus so FP hardware keys reach the page.
        mWebView.requestFocus();
        // 閉じるボタンを非表示
        ImageView hideBtn = (ImageView) findViewById(R.id.hide_popup_button);
        hideBtn.setVisibility(View.GONE);
    }

    /**
     * FPの場合　スクロールボタンをwebviewのページ送りとして送る
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Remapping happens only on FP devices once mFpApiWrapper exists; before then, and on
        // other devices, every key goes to the default dispatch.
        if (DeviceInfo.getDeviceInfo(this).isFP()) {
            if (mFpApiWrapper != null) {
                switch (keyCode) {
                    // ページアップとして送る
                    case 133:
                        // A new KeyEvent keeps the original action, so both the down and up halves
                        // reach the WebView; returning true stops default handling of key 133.
                        mWebView.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_PAGE_UP));
                        return true;
                    // ページダウンとして送る
                    case 134:
                        // Key 134 is re-sent as PAGE_DOWN with the same action and consumed,
                        // mirroring the 133 case.
                        mWebView.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_PAGE_DOWN));
                        return true;
                    default:
                        return super.dispatchKeyEvent(event);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Required by SearchFragment.OnFragmentInteractionListener; interactions from the fragment are
     * ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

}
