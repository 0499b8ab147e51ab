package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import sharp.jp.android.makersiteappli.activity.BaseActivity;

public class ShShowWebViewClient extends WebViewClient {
	static final String TAG = ShShowWebViewClient.class.getSimpleName();
	private Context mContext;
	private WebView mWebView;
    /**
     * May be null, in which case page-finished events are not forwarded.
     */
    private  onPageFinishedListener mListener;

	public ShShowWebViewClient(Context mContext, WebView mWebView, onPageFinishedListener mListener) {
        this.mContext = mContext;
		this.mWebView = mWebView;
        this.mListener = mListener;
	}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isSmsAwisSchema = launchSchemaIfNeeded(url);
        if (isSmsAwisSchema) {
            return true;
        }

        // Returning false lets the WebView load the URL itself; true means the rewritten URL has
        // already been loaded.
        boolean isLaunchMarketIntent = loadMarketUrlIfNeeded(view, url);
        return isLaunchMarketIntent;
    }

    private boolean loadMarketUrlIfNeeded(WebView view, String url) {
        String marketIntentScheme = "market://details?";
        if(url.contains(marketIntentScheme)) {
            url = url.replace(marketIntentScheme,"");
            url = "https://market.android.com/details?" + url;
            view.loadUrl(url);
            return true;
        } else {
            return false;
        }
    }

    private boolean launchSchemaIfNeeded(String url) {
        // Every smsawis URL returns true, even when launching fails, so the WebView never tries to
        // load that scheme itself.
        if (url.startsWith("smsawis://")) {
            final Uri uri = getJumpUri(url);
            // A Custom Tab is used only for cctab links on Android L or later; otherwise a plain
            // ACTION_VIEW intent is sent with the prefix-stripped URI.
            if (url.startsWith("smsawis://cctab/") && CommonUtils.isLorHigher()) {
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // 共有ボタンを表示しない
                    builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                    final CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(mContext, uri);
                } catch (Exception e) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    } catch (Exception innerE) {
                        ((BaseActivity)mContext).mDialogManager.showAppNotFoundDialog();
                    }
                }
            } else {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    ((BaseActivity)mContext).mDialogManager.showAppNotFoundDialog();
                }
            }
            return true;
        }
        return false;

    }

    private Uri getJumpUri( String url ) {
        if (url.startsWith("smsawis://browser/")) {
            int len = "smsawis://browser/".length();
            String trimedUrl = url.substring(len);
            return Uri.parse(trimedUrl);
        } else if (url.startsWith("smsawis://cctab/")) {
            int len = "smsawis://cctab/".length();
            String trimedUrl = url.substring(len);
            return Uri.parse(trimedUrl);
        } else {
            return Uri.parse(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // エラー時は何もしない
    }

    @Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// JavaScript is set from the URL on the constructor's WebView, and the log line then
		// reports the resulting setting.
		toggleJavascriptEnabled( url );
        CommonUtils.logDebug(TAG, "onPageStarted : Javascript Enabled = " + mWebView.getSettings().getJavaScriptEnabled());
		super.onPageStarted(view, url, favicon);
	}

	// URLに応じてJavascriptの有効/無効を切り替える
	private void toggleJavascriptEnabled(String url) {
		WebViewUtils.toggleJavascriptEnabled(mWebView, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The superclass runs first, then the listener is notified with the same view and URL.
		super.onPageFinished(view, url);
        if (mListener != null) {
            mListener.onPageFinished(view, url);
        }
	}

    public interface onPageFinishedListener {
        public void onPageFinished(WebView view, String url);
    }
}
