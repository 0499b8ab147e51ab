/*
 * Sends screen views, events and exceptions to Google Analytics through one shared Tracker that is
 * created lazily. Custom variables stored by setCustomVar are copied into every hit as custom
 * dimensions, because each builder helper adds them when isNeedCustomDimension returns true, and
 * it always does. Page views also carry navigation history as dimensions 4 and 5 and the referrer
 * as dimension 6. getInstance must run before the first tracking call so that getTracker has a
 * context.
 */
package sharp.jp.android.makersiteappli.analytics;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.appwidget.InfoWidgetProvider;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

public class UniversalAnalytics {
	private static final String LOG_TAG = "GA_UNI";
	private final boolean DBG_FLG = false;

	private static Context context;
	private static UniversalAnalytics instance = new UniversalAnalytics();

	/**
	 * Chosen once, at class load, from the release state: one ID for production and another for
	 * every other state.
	 */
	private static final String TRACKING_ID = (ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION))
																	? "UA-00000000-2":"UA-00000000-1";

	/**
	 * Created on first use by getTracker and reused for every hit after that.
	 */
	private Tracker mTracker;	/** トラッカー */

	private SparseArray<String> mCustomItem; /** カスタム変数　保持用変数 */
	
	/**
	 * Set true on the first stored variable or when a key gets a different value; only the
	 * constructor sets it false.
	 */
	private boolean isNewOrUpdatedCustomDimension;

	public UniversalAnalytics() {
		mCustomItem = new SparseArray<String>();

		isNewOrUpdatedCustomDimension = false;
	}

	/**
	 * インスタンス取得
	 * @return
	 */
	public static UniversalAnalytics getInstance(Context con) {
		// Static, so the context passed last wins; getTracker uses it only when it first creates
		// the tracker.
		context = con;

		return instance;
	}

	public void trackEvent(String category, String action, String label){
		/* Universal Analytics パターン */
		Tracker tracker = getTracker();
		tracker.send(getEventBuilder().setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build());
		// A second builder is made only to log its output; only the hit built above is sent.
		CommonUtils.logDebug(LOG_TAG, "trackEvent (Build=["
				+ getEventBuilder().setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build().toString()
				+ "])");
	}

	public void trackPageView(String screenName){
		/* Universal Analytics パターン */
		Tracker tracker = getTracker();
		// The screen name stays on the Tracker, so later event and exception hits from this
		// instance are also tagged with it.
		tracker.setScreenName(screenName);	/* スクリーンネームを設定 */
		CommonUtils.logDebug(LOG_TAG, "trackPageView (screenName=["
				+ screenName.toString()
				+ "])");
			// The stored custom variables go in first; history and referrer dimensions are then
			// set on the same builder.
			HitBuilders.ScreenViewBuilder builder = getScreenViewBuilder();
			int[] historyInfo = GalapagosApplication.getHistoryInfo();
			if (historyInfo != null) {
				putPulusDemension(builder, historyInfo);
			}
			putReferrerInfo(builder);
			tracker.send(builder.build());
			CommonUtils.logDebug(LOG_TAG, "trackPageView (builder=["
					+ builder.build().toString()
					+ "])");

	}

	/**
	 * Demension情報をセット
	 * @param builder Demension情報の保存先
	 */
	private void putPulusDemension(HitBuilders.ScreenViewBuilder builder, int[] historyInfo) {
		String customerDimension = InfoWidgetProvider.getActivityName(historyInfo[0])
				.concat("-")
				.concat(InfoWidgetProvider.getGenleName(historyInfo[1]))
				.concat("_")
				.concat(getPositionString(historyInfo[2]));

		SparseArray<String> setArray = new SparseArray<>();
		// Dimension 4 holds activity-genre_position and dimension 5 the activity name alone, built
		// as in getPositionString.
		setArray.append(4, customerDimension);
		setArray.append(5, InfoWidgetProvider.getActivityName(historyInfo[0]));

		for (int i = 0; i < setArray.size(); i++) {
			putDemension(builder, setArray.keyAt(i), setArray.valueAt(i));
		}
	}

	/**
	 * Demensionにリファラー情報をセット
	 * @param builder	Demension情報の保存先
	 */
	private void putReferrerInfo(HitBuilders.ScreenViewBuilder builder) {
		String referrerInfo = GalapagosApplication.getReferrerInfo();
		// An empty referrer adds no dimension 6.
		if (referrerInfo.length() != 0) {
			putDemension(builder, 6, referrerInfo);
		}
	}

	private String getPositionString(int listIndex) {
		if (listIndex == 100) {
			return "more";
		}
		return String.valueOf(listIndex + 1);
	}

	private void putDemension(HitBuilders.ScreenViewBuilder builder, int index, String value) {
		builder.setCustomDimension(index, value);
	}

	/**
	 * TrackingInfo.BLYカスタム変数を設定
	 * @param key -  カスタム変数番号(インデックス）
	 * @param value - value
	 */
	public void setCustomVar(int key, String value) {
		// 新規または値が変化したカスタム変数があるかを記録
		if(mCustomItem.size() == 0 || !value.equals(mCustomItem.get(key)) ){
			// An empty map counts as new, so the first call always sets the flag, whatever the
			// key.
			isNewOrUpdatedCustomDimension = true;
		}

		mCustomItem.put(key, value);
	}

	public void sendErrorTracking(String val_message, boolean val_fatal){
		Tracker tracker = getTracker();

		/* Universal Analytics パターン */
		tracker.send(getExceptionBuilder().setDescription(val_message)
				.setFatal(val_fatal)
				.build());
		CommonUtils.logDebug(LOG_TAG, "sendErrorTracking (builder=["
				+ getExceptionBuilder().setDescription(val_message)
				.setFatal(val_fatal)
				.build().toString()
				+ "])");
	}

	/**
	 * 「サンプル頻度の割合」を設定します。
     * (サンプル頻度とは、最終的にサーバーへ送信するヒット数のうち、どれくらいの割合のヒットを収集対象とするかを決めること)
	 * @param rate 各ヒットは、このサンプル頻度の割合に置いて無作為に収集されます。
	 */
	public void setSampleRate(int rate) {
		// Creates the tracker if needed; the rate is the share of hits, in percent, that Google
		// Analytics keeps.
		getTracker().setSampleRate(rate);
	}

	/**
	 * トラッカーを取得
	 * @return
	 */
	synchronized private Tracker getTracker() {
		// Synchronized so that concurrent first calls create only one Tracker.
		if (this.mTracker != null) {
			return this.mTracker;
		}

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		this.mTracker = analytics.newTracker(TRACKING_ID);
		return this.mTracker;
	}

	private HitBuilders.ExceptionBuilder getExceptionBuilder() {
		HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
		// Every stored variable becomes a custom dimension with the same index as its key.
		if (isNeedCustomDimension()) {
			for (int i = 0; i < mCustomItem.size(); i++) {
				int index = mCustomItem.keyAt(i);
				// get the object by the key.
				String value = mCustomItem.get(index);
				builder.setCustomDimension(index, value);
			}
		}

		return builder;
	}

	private HitBuilders.EventBuilder getEventBuilder() {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		if (isNeedCustomDimension()) {
			for (int i = 0; i < mCustomItem.size(); i++) {
				int index = mCustomItem.keyAt(i);
				// get the object by the key.
				String value = mCustomItem.get(index);
				builder.setCustomDimension(index, value);
			}
		}

		return builder;
	}

	private HitBuilders.ScreenViewBuilder getScreenViewBuilder() {
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

		if (isNeedCustomDimension()) {
			for (int i = 0; i < mCustomItem.size(); i++) {
				int index = mCustomItem.keyAt(i);
				// get the object by the key.
				String value = mCustomItem.get(index);
				builder.setCustomDimension(index, value);
			}
		}

		return builder;
	}

	// 結果にかかわらず、CustomDimension情報を取得する場合はtrueに
	private boolean isNeedCustomDimension() {
		// Constant true, so all three builder helpers always attach the custom variables.
		return true;
	}
}
