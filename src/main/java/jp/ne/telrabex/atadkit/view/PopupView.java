/*
 * Shows an ad as a modal popup: a translucent dark layer fills this RelativeLayout, and a centered
 * transparent box holds a fixed-size ad web view with a close button at its top-right corner. Both
 * constructors build base parameters and pass them to setupLayout, which creates the inner
 * PopupAd. Every AdView method then delegates to that PopupAd. Tapping the dark layer or the close
 * button hides the whole view and reports state 1 to the listener held by PopupAd. The close
 * button's image is fetched over the network in the background.
 */
package jp.ne.telrabex.atadkit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * ポップアップ拡張ビュー
 */
public final class PopupView extends RelativeLayout implements AdView {

	/**
	 * Created in setupLayout, which both constructors call, so it is set before any public method
	 * or click handler can use it.
	 */
	PopupAd popupAd = null;

	/**
	 * コンストラクタ（処理効率優先）
	 * 
	 * @param context アプリケーションのコンテクスト
	 * @param frameNo フレーム番号
	 * @param autoStart 開始広告の有無
	 * @param listener ステート変更リスナ
	 */
	public PopupView(Context context, int frameNo, boolean autoStart, AdViewStateChangeListener listener) {
		super(context);

		// Builds the parameters directly from the arguments instead of parsing XML attributes; the
		// listener is handed on to PopupAd.
		final AdWebView.BaseParameters baseParams = new AdWebView.BaseParameters(frameNo, 0, autoStart);

		setupLayout(context, baseParams, listener);
	}

	/**
	 * コンストラクタ（通常）
	 * 
	 * @param context アプリケーションのコンテクスト
	 * @param attrs xmlにて設定された属性値
	 */
	public PopupView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// No listener is known on the XML path, so one can only be attached later through
		// setStateChangeListener.
		final AdWebView.BaseParameters baseParams = AdWebView.parseBaseParameters(context, attrs, false);

		setupLayout(context, baseParams, null);
	}

	/**
	 * レイアウト設定
	 * 
	 * @param context アプリケーションのコンテクスト
	 * @param params AdWebViewに渡すためのベースとなるパラメータ
	 * @param listener ステート変更リスナ
	 */
	private void setupLayout(Context context, AdWebView.BaseParameters params, AdViewStateChangeListener listener) {

		final PopupView popupView = this;

		// dp→px変換
		float oneDpWidth = getContext().getResources().getDisplayMetrics().density;
		// Sizes are given in dp and rounded to the nearest pixel: at density 2.0 the web view is
		// 280*2+0.5 = 560.5, truncated to 560 px, and the button is 44*2+0.5 = 88.5, so 88 px.
		int webViewWidth = (int)(280 * oneDpWidth + 0.5f);
		int webViewHeight = (int)(280 * oneDpWidth + 0.5f);
		int btnWidth = (int)(44 * oneDpWidth + 0.5f);
		int btnHeight = (int)(44 * oneDpWidth + 0.5f);

		// 黒透過(背景)
		setBackgroundColor(Color.parseColor("#88000000"));
		// A tap on the dark area outside the box hides the popup, and GONE also frees its layout
		// space. The listener is read from popupAd at click time, so a later
		// setStateChangeListener call takes effect.
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				popupView.setVisibility(View.GONE);
				if (popupAd.getStateChangeListener() != null) {
					popupAd.getStateChangeListener().onStateChange(1, popupAd.getAdView());
				}
			}
		});
		
		// WebViewとボタンを配置するレイアウト
		RelativeLayout subLayout = new RelativeLayout(context);
		subLayout.setBackgroundColor(Color.parseColor("#00000000"));
		// The box is one button larger than the web view in each direction, e.g. 560+88 = 648 px
		// square at density 2.0. That leaves 44 px around the centered web view, so the 88 px
		// corner button only half overlaps it.
		RelativeLayout.LayoutParams subLayoutParams = new RelativeLayout.LayoutParams(webViewWidth + btnWidth, webViewHeight + btnHeight); 
		// -1 is RelativeLayout.TRUE, which switches the rule on.
		subLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		addView(subLayout, subLayoutParams);

		// ポップアップWebView
		popupAd = new PopupAd(context, params, this, listener);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		subLayout.addView(popupAd, rlp);

		// バツボタン（右上角）
		ImageView closeButton = new ImageButton(context);
		// Held as an ImageView. Its background is made transparent below, so only the fetched
		// bitmap shows, and it stays clickable even if no bitmap ever arrives.
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

		loadCloseButton(closeButton);

		closeButton.setBackgroundColor(Color.parseColor("#00000000"));
		// Has the same effect as tapping the dark area; the button consumes its own click, so the
		// background listener does not also run.
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupView.setVisibility(View.GONE);
				if (popupAd.getStateChangeListener() != null) {
					popupAd.getStateChangeListener().onStateChange(1, popupAd.getAdView());
				}
			}
		});
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		subLayout.addView(closeButton, rp);
	}
	
	/**
	 * ネットワークから画像データを取得する。
	 * また、画像データ取得に成功した場合はその画像データをセットする。
	 * 
	 * @param closeButton 閉じるボタン
	 */
	private void loadCloseButton(final ImageView closeButton) {
		
		// 取得成功時のコールバックを定義
		new AsyncTask<Void, Void, Bitmap>() {
			
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Runs on a worker thread. onPostExecute then passes the result to showCloseButton
				// on the UI thread, which is why the image is set there and not here.
				return loadBitmap(params);
			}
			
			protected void onPostExecute(Bitmap b) {
				showCloseButton(b);
			}
			
			protected Bitmap loadBitmap(Void... p) {
				final String hostUrl = "http://labs.accesstrade.net/atad-app/img/atadkit_pop_close.png";
				Bitmap dTmp = null;
				
				// インターネットから画像ファイルを取得して、bitmapに変換
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParams = httpClient.getParams();
					// Connect and read timeouts are both 20000 ms, so a stalled server leaves the
					// button without an image after about 20 seconds instead of holding the worker
					// thread indefinitely.
					HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
					HttpConnectionParams.setSoTimeout(httpParams, 20000);
					HttpGet httpGet = new HttpGet(hostUrl);
					HttpResponse res = httpClient.execute(httpGet);
					// Any status other than 200 becomes an exception, so it takes the same
					// null-return path as network and decode failures.
					if (res.getStatusLine().getStatusCode() != 200) {
						throw new Exception();
					}
					BufferedInputStream bis = new BufferedInputStream(res.getEntity().getContent());
					// decodeStream returns null for data it cannot decode, which likewise leaves
					// the button without an image.
					dTmp = BitmapFactory.decodeStream(bis);
					bis.close();
				} catch (Exception e) {
					return null;
				}
				
				return dTmp;
			}
			protected void showCloseButton(Bitmap b) {
				super.onPostExecute(b);
				// A null bitmap from any failure leaves the button with no image, but it can still
				// be clicked.
				if (b != null) {
					closeButton.setImageBitmap(b);
				}
			}
		}.execute(new Void[0]);
	}
	
	/**
	 * ポップアップWebViewに実装
	 */
	private class PopupAd extends AdWebView {

		/**
		 * Passes the popup endpoint, the code 3 and this PopupView to AdWebView; getAdView later
		 * casts the inherited parentView back to AdView.
		 */
		public PopupAd(
				Context context,
				BaseParameters params,
				PopupView popupView,
				AdViewStateChangeListener listener) {

			super(context,
					params,
					"http://labs.accesstrade.net/atad-app/popup.php", 
					3,
					popupView,
					listener);
		}

		@Override
		void onAutoStart() {
			// Auto-start loads an ad only when the global AdSettings.openingAd flag is on;
			// otherwise nothing loads until refreshAd is called.
			if (AdSettings.openingAd) {
				loadAd();
			}
		}

		public void refreshAd() {
			loadAd();
		}

		public AdView getAdView() {
			return (AdView) parentView;
		}

	}

	@Override
	public void refreshAd() {
		// AdView calls are forwarded to the inner web view, which owns the listener and the ad
		// loading.
		popupAd.refreshAd();
	}

	@Override
	public void stopAd() {
	}

	@Override
	public AdViewStateChangeListener getStateChangeListener() {
		return popupAd.getStateChangeListener();
	}

	@Override
	public void setStateChangeListener(AdViewStateChangeListener listener) {
		popupAd.setStateChangeListener(listener);
	}

}
