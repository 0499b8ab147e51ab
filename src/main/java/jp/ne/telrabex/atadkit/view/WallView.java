/*
 * Shows a wall ad as an AdWebView itself, passing the wall endpoint, the code 2 and a null parent
 * view to the base class. The two constructors differ only in where the base parameters and the
 * listener come from.
 */
package jp.ne.telrabex.atadkit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ウォール拡張ビュー
 */
public final class WallView extends AdWebView implements AdView {

	/**
	 * コンストラクタ（処理効率優先）
	 * 
	 * @param context アプリケーションのコンテクスト
	 * @param frameNo フレーム番号
	 * @param autoStart 開始広告の有無
	 * @param listener ステート変更リスナ
	 */
	public WallView(Context context, int frameNo, boolean autoStart, AdViewStateChangeListener listener) {

		super(
				context,
				new AdWebView.BaseParameters(frameNo, 0, autoStart),
				"http://labs.accesstrade.net/atad-app/wall.php",
				2,
				null,
				listener);

	}

	/**
	 * コンストラクタ（通常）
	 * 
	 * @param context アプリケーションのコンテクスト
	 * @param attrs xmlにて設定された属性値
	 */
	public WallView(Context context, AttributeSet attrs) {

		super(
				context,
				attrs, false,
				"http://labs.accesstrade.net/atad-app/wall.php",
				2,
				null,
				null);

	}

	@Override
	protected void onAutoStart() {
		// As in the popup, auto-start loading depends on AdSettings.openingAd, while refreshAd
		// always loads.
		if (AdSettings.openingAd) {
			loadAd();
		}
	}

	@Override
	public void refreshAd() {
		loadAd();
	}

	@Override
	public void stopAd() {
	}

}
