/*
 * Decides from a URL whether a WebView may run JavaScript, binds a content card's WebView and
 * reports screen and view bounds as Rects. bindContentWebView is the main path: it finds the
 * WebView inside the card, sets JavaScript from the content URL through isShContents, sizes the
 * card, and routes every link to an external app. The optional page load runs last. isShContents
 * reads the shared static mSbOwnerSiteList, so whatever is put in that list changes the outcome
 * for every later call.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.Content;

/**
 * WebViewのハンドリングに関わるUtilクラス JavaScriptを許可しているWebページの制御 WebViewのブロックエレメントの作成
 */

public class WebViewUtils {
	private static final String LOG_TAG = "WebViewUtils";

	/**
	 * Built-in allow list, used only while mSbOwnerSiteList is null or empty; each host is listed
	 * once per scheme.
	 */
	private final static String[] JAVASCRIPT_ALLOWED_URLS = { "http://app.vendor-one.example", "http://vendor-two.example",
			"http://www.maker.example", "http://mobile.maker.example", "http://mail.partner.example", "https://app.vendor-one.example",
			"https://vendor-two.example", "https://www.maker.example", "https://mobile.maker.example", "https://mail.partner.example",
			"http://campaign.maker.example", "https://campaign.maker.example", "http://accessories.vendor-two.example",
			"https://accessories.vendor-two.example", "http://www.maker-jp.example", "https://www.maker-jp.example", "http://mobile.maker-jp.example",
			"https://mobile.maker-jp.example", "http://campaign.maker-jp.example", "https://campaign.maker-jp.example",
			"http://corporate.maker-jp.example", "https://corporate.maker-jp.example", "http://support.helpdesk.example",
			"https://support.helpdesk.example" };

	/**
	 * Shared, mutable allow list; when it holds any entry it replaces JAVASCRIPT_ALLOWED_URLS
	 * entirely rather than adding to it.
	 */
	public static ArrayList<String> mSbOwnerSiteList = new ArrayList<String>();

	/**
	 * URLがJavaScriptを許可するサイトかを判定
	 * 
	 * @param url
	 * @return
	 */
	private static boolean isShContents(String url) {
		// url must be non-null, since both branches call equals and startsWith on it.
		if (mSbOwnerSiteList != null && mSbOwnerSiteList.size() > 0) {
			for (int i = 0; i < mSbOwnerSiteList.size(); i++) {
				if (url.equals(mSbOwnerSiteList.get(i)) || url.startsWith(mSbOwnerSiteList.get(i) + "/")) {
					return true;
				}
			}
		} else {
			for (String allowedUrl : JAVASCRIPT_ALLOWED_URLS) {
				// JavaScriptを許可しているコンテンツの場合、JavaScriptを許可する(許可するコンテンツかのURLの比較はかなりアバウトにやっています)
				if (url.equals(allowedUrl) || url.startsWith(allowedUrl + "/")) {
					return true;
				}
			}
		}
		// Also reached when the custom list is non-empty but has no match; the built-in list is
		// then not consulted.
		return false;
	}

	/**
	 * WebViewのJavaScriptの機能をON/OFFします
	 * 
	 * @param webView
	 * @param url
	 */
	public static void toggleJavascriptEnabled(WebView webView, String url) {
		if (webView == null) {
			return;
		}
		// Turns JavaScript off as well as on, so a reused WebView loses JavaScript when bound to a
		// URL that isn't listed.
		webView.getSettings().setJavaScriptEnabled(isShContents(url));
	}

	public static WebView bindContentWebView(final Context context, FrameLayout frameLayout, Content content) {
		// Same binding, always followed by loading the content.
		return bindContentWebView(context, frameLayout, content, true);
	}

	public static WebView bindContentWebView(final Context context, FrameLayout frameLayout, Content content,
			boolean realoadFlg) {

		// The frame must contain a view with id webview; without it nothing is configured and null
		// is returned.
		WebView webView = (WebView) frameLayout.findViewById(R.id.webview);

		if (webView == null) {
			return null;
		}

		toggleJavascriptEnabled(webView, content.getBinaryData());

		ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
		// サイズ情報が無い場合はデフォルトの大きさに設定
		if (content.getHeight() > 0) {
			// Content height is in dp, so it is scaled by screen density: 200 at density 2.0 gives
			// 400 px.
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, content.getHeight(), context
					.getResources().getDisplayMetrics());
		} else {
			lp.height = (int) context.getResources().getDimension(R.dimen.card_content_normal_hight);
		}

		frameLayout.setLayoutParams(lp);

		// Every navigation the page starts is sent to an external app, so the WebView itself only
		// shows the page loaded below.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

				CommonUtils.logDebug(LOG_TAG, "新しいURLが指定された New : url=[ " + request.getUrl().toString() + "]");

				// リンク先は外部アプリで開く
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
				// Needed because context may not be an Activity, and starting an activity from
				// another context requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					// 起動できない場合は何もしない
				}

				// Returning true stops the WebView from loading the link itself.
				return true;
			}

			// Older platforms call this String overload; newer ones call the WebResourceRequest
			// overload, so both do the same thing.
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtils.logDebug(LOG_TAG, "新しいURLが指定された Old : url=[ " + url + "]");

				// リンク先は外部アプリで開く
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					// 起動できない場合は何もしない
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				CommonUtils.logDebug(LOG_TAG, "ページ読み込み開始 : url=[ " + url + "]");

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CommonUtils.logDebug(LOG_TAG, "ページ読み込み完了 : url=[ " + url + "]");

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				CommonUtils.logDebug(LOG_TAG, "ページ読み込みエラー : url=[ " + failingUrl + "]");

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		WebSettings webSettings = webView.getSettings();

		webSettings.setBuiltInZoomControls(false);

		DeviceInfo info = DeviceInfo.getDeviceInfo(context);
		if (info.isFP()) {
			webView.setVerticalScrollBarEnabled(false);
		}

		// With false, the WebView is configured but keeps whatever page it already shows.
		if (realoadFlg) {
			CommonUtils
				.loadUrl(context, webView, content.getBinaryData(), content.getContentType());
		}
		return webView;
	}

	public static Rect getScreenRect(Activity activity) {
		Rect ret = new Rect();
		DisplayMetrics metrics = new DisplayMetrics();

		if (activity != null) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		// With a null activity the metrics keep their default zero fields, giving an empty 0,0,0,0
		// Rect.
		ret.set(0, 0, metrics.widthPixels, metrics.heightPixels);
		return ret;
	}

	public static Rect getViewRect(View view) {
		Rect ret = new Rect();

		if (view != null) {
			int[] xy = new int[2];
			view.getLocationOnScreen(xy);

			// Screen coordinates: a view at (10, 50) sized 100 by 40 gives (10, 50, 110, 90); a
			// null view leaves the empty Rect.
			ret.set(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
		}

		return ret;
	}
}
