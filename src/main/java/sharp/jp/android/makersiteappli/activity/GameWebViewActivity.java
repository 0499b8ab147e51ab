package sharp.jp.android.makersiteappli.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WebAppInterface;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.BottomLinearLayout;

/**
 * ゲームWEBViewActivity
 */
public class GameWebViewActivity extends BaseActivity {
    private static final String TAG = GameWebViewActivity.class.getSimpleName();
    private WebView mWebView;
    private TextView mTvTitle;
    private WebAppInterface mWebAppInterface;

    private void initWebView(String url) {
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setFocusable(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView reports 0 to 100 while Activity.setProgress expects 0 to 10000, so
                // the value is scaled by 100; for example, 45 percent becomes 4500.
                setProgress(newProgress * 100);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Null or empty titles are ignored, so the header keeps the last real title
                // instead of going blank.
                if (title != null && title.length() > 0) {
                    // set page title text
                    if (mTvTitle != null) {
                        mTvTitle.setText(title);
                    }
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String message = "サイトのセキュリティ証明書の信頼性が低いため、接続を終了しました";
                Toast.makeText(GameWebViewActivity.this, message, Toast.LENGTH_SHORT).show();
                // Cancelling the handler stops the load rather than proceeding past the
                // certificate problem; the toast is the only feedback the user gets.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every page start, redirects included, so JavaScript is switched on or
                // off per URL by the rule in WebViewUtils before the page's scripts run.
                toggleJavascriptEnabled(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Custom scheme links are checked first and always consumed; returning false from
                // both checks lets the WebView load the URL itself.
                if (launchSchemaIfNeeded(url)) {
                    return true;
                }
                return loadMarketUrlIfNeeded(view, url);
            }

            // Every resource request, not only page navigations, is passed to
            // WebAppInterface.setURL, so the last value recorded is the last resource fetched.
            @Override
            public void onLoadResource(WebView view, String url) {
                //分析用
                WebAppInterface.setURL(url);
            }
        });
        mWebAppInterface = new WebAppInterface(this, mWebView);
        // The bridge is registered under "ShShow" before the first load so scripts on the initial
        // page can reach it.
        mWebView.addJavascriptInterface(mWebAppInterface, "ShShow");
        // onPageStarted only fires after loading begins, so the JavaScript setting for the first
        // URL is applied here before loadUrl.
        toggleJavascriptEnabled(url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 戻るボタン押下バリデーション
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // mWebView is null when onCreate returned early because the EULA was not accepted,
                // or after onDestroy; in those cases back simply finishes.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        // The back callback is registered above this check, so back still closes the screen when
        // setup stops here.
        if (!isEULA_OK()) {
            return;
        }

        // ActionBar非表示
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // The toolbar is collapsed by setting its height to 0 rather than by changing its
        // visibility.
        params.height = 0;
        toolbar.setLayoutParams(params);

        if (!DeviceInfo.getDeviceInfo(this).isFP()) {
            // tabMenuLayout非表示
            BottomLinearLayout tabMenuLayout = findViewById(R.id.tabmenu);
            ViewGroup.LayoutParams layoutParams = tabMenuLayout.getLayoutParams();
            layoutParams.height = 0;
            tabMenuLayout.setLayoutParams(layoutParams);
        }

        try {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_main);
            frameLayout.removeAllViews();
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
            // Margins are zeroed so the inflated web layout fills the whole content frame.
            mlp.setMargins(0, 0, 0, 0);
            getLayoutInflater().inflate(R.layout.webview_activity, frameLayout);
        } catch (OutOfMemoryError e) {
            LogUtils.logOufOffMemoryError();
            finish();
        }

        Intent intent = getIntent();
        // A null or empty URL skips initWebView, leaving the WebView blank with no clients or
        // JavaScript bridge attached.
        String url = intent.getStringExtra("EX_WEBVIEW_URL");

        mTvTitle = (TextView) findViewById(R.id.webview_acitivity_tv_title);
        mWebView = (WebView) findViewById(R.id.webview_activity_wv_content);
        if (!TextUtils.isEmpty(url)) {
            initWebView(url);
        }

        final ImageView webViewButton = findViewById(R.id.hide_popup_button);
        webViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Analytics
        String str = getIntent().getStringExtra("Content id");
        // Analytics uses the separate "EX_WEBVIEW_URL_ONLY_FROM_SERVER" and "Content id" extras,
        // not the URL actually loaded; either may be null.
        String url_string = getIntent().getStringExtra("EX_WEBVIEW_URL_ONLY_FROM_SERVER");
        GoogleAnalytics2.getInstance(this).trackGameWebtoEvent(url_string, str);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, not only on first launch.
        CommonUtils.resetPreviousContentId();
    }

    @Override
    protected void onDestroy() {
        if (mTvTitle != null) {
            mTvTitle = null;
        }
        // Loading is stopped before the stores are cleared, and the field is nulled so the back
        // handler then just finishes.
        if (mWebView != null) {
            /** WebViewの破棄*/
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearSslPreferences();
            mWebView.clearFormData();
            mWebView.clearAnimation();
            mWebView = null;
        }
        super.onDestroy();
    }

    private void toggleJavascriptEnabled(String url) {
        WebViewUtils.toggleJavascriptEnabled(mWebView, url);
    }

    /**
     * マーケットを呼び出す。
     * @return true - マーケットが呼び出された場合<br>
     *         false - マーケットが呼び出されなかった場合
     */
    private boolean loadMarketUrlIfNeeded(WebView view, String url) {
        if (url.contains("market://details?")) {
            final String webUrl = "https://market.android.com/details?" + url.replace("market://details?", "");
            view.loadUrl(webUrl);
            return true;
        }
        return false;
    }

    /**
     * Custom Schemaが設定されている場合にそれで呼び出す。
     *
     * @return true - Custom Schemaが設定された場合<br>
     *         false- schema 以外が設定された場合
     */
    private boolean launchSchemaIfNeeded(String url) {
        if (url.startsWith("smsawis://")) {
            Uri uri = getJumpUri(url);
            // cctabスキームかつAndroid L以上の場合
            if (url.startsWith("smsawis://cctab/") && CommonUtils.isLorHigher()) {
                // Chrome Custom Tabs利用
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // The share action is turned off in the Custom Tab toolbar.
                    builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(this, uri);
                } catch (Exception e) {
                    // Chrome Custom Tabs利用できない場合、通常のブラウザを呼び出し
                    try {
                        Intent toBrowser = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(toBrowser);
                    } catch (Exception ex) {
                        mDialogManager.showAppNotFoundDialog();
                    }
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        } else {
            return false;
        }
    }

    private Uri getJumpUri(String url) {
        if (url.startsWith("smsawis://browser/")) {
            url = url.substring("smsawis://browser/".length());
            return Uri.parse(url);
        } else if (url.startsWith("smsawis://cctab/")) {
            url = url.substring("smsawis://cctab/".length());
            return Uri.parse(url);
        }
        return Uri.parse(url);
    }

    /**
     * Left empty, so this screen runs no update check.
     */
    @Override
    protected void performUpdateCheck() {
    }
}
