/*
 * Sends app analytics to Firebase Analytics through one shared instance that also holds custom
 * variables, numbered 1–9, set with setCustomVar. Before every event, setUserProperty copies
 * variables 1, 2, 3, 7 and 9 into Firebase user properties, so setCustomVar must be called before
 * tracking for those values to appear. trackPageView is the involved path: putScreenName shortens
 * the screen name to MAX_LEN_PARAMETER characters, sometimes through putShapingPlace, and fills a
 * second bundle of dimensions that putPulusDemension and putReferrerInfo extend. The public track
 * methods catch and print every exception, so an analytics failure never reaches the caller.
 */
package sharp.jp.android.makersiteappli.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.appwidget.InfoWidgetProvider;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

public class FirebaseAnalyticsWrapper {
	private static final String LOG_TAG = "FirebaseAnalyticsWrapper";
	private final boolean DBG_FLG = false;

	/**
	 * Length limit for screen names and dimension values; the shortening code uses
	 * STR_OVER_PARAMETER ("…") to mark where text was cut.
	 */
	private static final int MAX_LEN_PARAMETER = 95;

	// firebase analytics app parameter
	private static final String EVENT_SEARCH = "search";
	private static final String PARAMETER_CATEGORY = "category";
	private static final String PARAMETER_ACTION = "action";
	private static final String PARAMETER_LABEL = "search_term";
	private static final String PARAMETER_QUERY_FUNC = "query_func";

	private static final String EVENT_SCREEN = "view_item";
	private static final String PARAMETER_SCREEN_NAME = "item_name";
	private static final String PARAMETER_PLACE = "place";
	private static final String PARAMETER_TRANSITION_URL = "transition_url";

	private static final String EVENT_SESSION_PROPERTY = "session_property";
	private static final String PROPERTY_DEVICE = "device";
	private static final String PROPERTY_CARRIER = "carrier";
	private static final String PROPERTY_SEX = "sex";
	private static final String PROPERTY_DEVICE_TYPE = "device_type";
	private static final String PROPERTY_USER_STATE = "user_state";

	private static final String PARAMETER_SELECTED_ITEM = "selecteditem";
	private static final String PARAMETER_SCREEEN_KIND = "screenkind";
	private static final String PARAMETER_REFERRER = "referrer";

	private static final String EVENT_CUSTOM_EXCEPTION = "custom_exception";
	private static final String PARAMETER_DESCRIPTION = "description";
	private static final String PARAMETER_FATAL = "fatal";

	private static final String STR_OVER_PARAMETER = "…";

	// パース対象URL
	private static final String STR_PARSE_URL =
			"(http://|https://|market://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+";

	/**
	 * Eagerly created singleton; every caller of getInstance shares it, and with it one
	 * mCustomItem map.
	 */
	private static FirebaseAnalyticsWrapper instance = new FirebaseAnalyticsWrapper();
	private SparseArray<String> mCustomItem; /** カスタム変数　保持用変数 */
	/**
	 * Static and replaced on each getInstance call, so FirebaseAnalytics.getInstance always uses
	 * the context passed most recently.
	 */
	private static Context mContext;

	public FirebaseAnalyticsWrapper() {
    		mCustomItem = new SparseArray<String>();
    }

	/**
	 * インスタンス取得
	 * @return
	 */
	public static FirebaseAnalyticsWrapper getInstance(Context context) {
		mContext = context;
		return instance;
	}

    /**
     * セッションプロパティーを送信する
     */
	public void trackSessionProperty() {
		try {
			// Works only after getInstance has stored a context.
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mContext);
			// User properties are refreshed before each event, so the event carries the latest
			// custom variables.
			setUserProperty(analytics);

			Bundle bundle = new Bundle();
			// Unset variables are written as null values because getCustomVar returns null for
			// missing keys.
			bundle.putString(PROPERTY_DEVICE, getCustomVar(1));
			bundle.putString(PROPERTY_CARRIER, getCustomVar(2));
			bundle.putString(PROPERTY_SEX, getCustomVar(3));
			bundle.putString(PROPERTY_DEVICE_TYPE, getCustomVar(7));
			bundle.putString(PROPERTY_USER_STATE, getCustomVar(9));
			analytics.logEvent(EVENT_SESSION_PROPERTY, bundle);
			CommonUtils.logDebug(LOG_TAG, "trackSessionProperty (bundle=[" +  bundle.toString() + "])");
		} catch (Exception e) {
			// Failures are only printed; the session event is simply lost.
			e.printStackTrace();
		}
	}

	/**
	 * search event経由のデータ送信
	 * @param category
	 * @param action
	 * @param label
	 */
	public void trackEvent(String category, String action, String label){
		// Any null argument drops the event silently, before Firebase is touched.
		if (category == null
				|| action == null
				|| label == null) {
			return;
		}

		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mContext);
			setUserProperty(analytics);
			Bundle bundle = new Bundle();
			bundle.putString(PARAMETER_CATEGORY, category);
			bundle.putString(PARAMETER_ACTION, action);
			bundle.putString(PARAMETER_LABEL, label);
			// Custom variable 8 goes only into search events, never into user properties.
			bundle.putString(PARAMETER_QUERY_FUNC, getCustomVar(8));
			analytics.logEvent(EVENT_SEARCH, bundle);
			CommonUtils.logDebug(LOG_TAG, "trackEvent (bundle=[" + bundle.toString() + "])");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************************************************************
	 * [概要]	データ送信
	 * [メソッド名][trackPageView]
	 * [引数]	区切り
	 * 			送信されるURL
	 * 			場所(領域)
	 * 			遷移先URL
	 ****************************************************************/
	public void trackPageView(GoogleAnalytics2.TrackingAction val_param,
	                          String val_url,
	                          String val_place,
	                          String transitionUrl) {
		// transitionUrl may be null or empty; putScreenName then shortens by place instead.
		if (val_param == null
				|| val_url == null
				|| val_place == null) {
			return;
		}

		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mContext);
			setUserProperty(analytics);

			Bundle bundle_screen = new Bundle();
			Bundle bundle_demension = new Bundle();

			// Fills bundle_screen with item_name and may add place_ or transition_url_ entries to
			// bundle_demension.
			putScreenName(val_param, val_url, val_place, transitionUrl, bundle_screen, bundle_demension);

			CommonUtils.logDebug(LOG_TAG, "trackPageView event:["+ EVENT_SCREEN + "_" + val_param + "]" +
					"(bundle_screen=[" + bundle_screen.toString() + "])\n");
			// The event name carries the action, e.g. "view_item_" followed by val_param's string
			// form, so each action is a separate Firebase event.
			analytics.logEvent(EVENT_SCREEN + "_" + val_param, bundle_screen);

			int[] historyInfo = GalapagosApplication.getHistoryInfo();
			if (historyInfo != null) {
				// Adds selecteditem and screenkind from the navigation history the application
				// holds.
				putPulusDemension(bundle_demension, historyInfo);
			}
			putReferrerInfo(bundle_demension);

			// The plain view_item event is sent only if at least one dimension was set, so page
			// views with no place, history or referrer produce one event, not two.
			if (bundle_demension.size() > 0) {
				CommonUtils.logDebug(LOG_TAG, "trackPageView (bundle=[" + bundle_demension.toString() + "])\n");
				analytics.logEvent(EVENT_SCREEN, bundle_demension);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param description	エラー概要
	 * @param fatal			致命的か否か
	 */
	public void sendErrorTracking(String description, boolean fatal) {
		if (description == null) {
			return;
		}

		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mContext);
			setUserProperty(analytics);

			Bundle bundle = new Bundle();
			bundle.putString(PARAMETER_DESCRIPTION, description);
			bundle.putBoolean(PARAMETER_FATAL, fatal);
			analytics.logEvent(EVENT_CUSTOM_EXCEPTION, bundle);
			CommonUtils.logDebug(LOG_TAG, "sendErrorTracking (bundle=[" + bundle.toString() + "])");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  TrackingInfo.BLYカスタム変数を設定
	 *
	 * @param key -  カスタム変数番号
	 * @param value - value
	 */
	public void setCustomVar(int key, String value) {
		// Keys outside 1–9 and null values are ignored, so an earlier value for that key is kept.
		if (1 <= key && key <= 9 && value != null) {
			mCustomItem.put(key, value);
		}
	}

	/**
	 * カスタム変数を取得
	 * @param key - カスタム変数番号
	 * @return   カスタム変数
	 */
	private String getCustomVar(int key) {
		return mCustomItem.get(key);
	}

	/**
	 * Dimension情報をセット
	 * @param bundle Demension情報の保存先
	 */
	private void putPulusDemension(Bundle bundle, int[] historyInfo) {
		if (bundle == null || historyInfo == null) {
			return;
		}

		// Example: historyInfo {a, g, 0} gives activity name of a, "-", genre name of g, "_1".
		String customerDimension = InfoWidgetProvider.getActivityName(historyInfo[0])
				.concat("-")
				.concat(InfoWidgetProvider.getGenleName(historyInfo[1]))
				.concat("_")
				.concat(getPositionString(historyInfo[2]));

		bundle.putString(PARAMETER_SELECTED_ITEM, customerDimension);
		bundle.putString(PARAMETER_SCREEEN_KIND, InfoWidgetProvider.getActivityName(historyInfo[0]));
	}

	private String getPositionString(int listIndex) {
		// Index 100 is reported as "more"; any other index is shown 1-based, so 0 becomes "1".
		if (listIndex == 100) {
			return "more";
		}
		return String.valueOf(listIndex + 1);
	}

	/**
	 * Demensionにリファラー情報をセット
	 * @param bundle	Demension情報の保存先
	 */
	private void putReferrerInfo(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		String referrerInfo = GalapagosApplication.getReferrerInfo();
		if (referrerInfo != null && referrerInfo.length() != 0) {
			bundle.putString(PARAMETER_REFERRER, referrerInfo);
			// The referrer is also recorded locally as usage status "boot_from" each time a page
			// view is tracked.
			StoringLogUtils.storingUsageStatus(mContext, "boot_from", referrerInfo);
		}
	}

	/**
	 * 画面名の設定
	 *
	 * @param val_param 		区切り
	 * @param val_url : 送信されるURL
	 * @param val_place : 場所(領域)
	 * @param transitionUrl		画面名のURLが長い場合、URLを短く表示し、Demensionに遷移先URLを送信する
	 */

	private void putScreenName(GoogleAnalytics2.TrackingAction val_param,
							   String val_url,
							   String val_place,
							   String transitionUrl,
							   Bundle bundle_screen,
							   Bundle bundle_demension) {
		if (val_param == null
				|| val_url == null
				|| val_place == null
				|| bundle_screen == null
				|| bundle_demension == null) {
			return;
		}

		int parameterLen = val_url.length();
		if (parameterLen <= MAX_LEN_PARAMETER) {
			// MAX_LEN_PARAMETER文字以内に収まっているなら、何も処理しない
			bundle_screen.putString(PARAMETER_SCREEN_NAME, val_url);
			return;
		} else {
			CommonUtils.logDebug(LOG_TAG, "trackPageView screenName len = " + parameterLen );
		}

		// Number of characters that must be removed; positive here because the URL exceeded the
		// limit.
		int limit = parameterLen - MAX_LEN_PARAMETER;

		// Finds an http, https or market URL anywhere in the screen name; without one, shortening
		// falls to putShapingPlace.
		Pattern pattern = Pattern.compile(STR_PARSE_URL, Pattern.CASE_INSENSITIVE);
		Matcher m = pattern.matcher(val_url);

		// URLの指定があるのかのチェック
		if (m != null && m.find()) {
			// URLがある場合は、URLを短縮する
			if (transitionUrl == null || transitionUrl.isEmpty()) {
				// 遷移先URLが未設定の場合は、遷移先URLを「領域」の値で保持する
				putShapingPlace(val_param, val_url, val_place, bundle_screen, bundle_demension);
			} else {
				// 遷移先URLが設定されている時は、URLを置換する
				int substr_index = transitionUrl.length() - limit - 1;
				// Example: val_url of 120 chars gives limit 25; a 60-char transitionUrl keeps
				// 60-25-1 = 34 chars plus "…", 35 in all, so the 60-char run shrinks by 25 and
				// val_url becomes 95. The clamp covers transitionUrls shorter than limit+1.
				if (substr_index < 0) {
					substr_index = 0;
				}

				String tmpScreenName = transitionUrl.substring(0, substr_index);
				String transitionUrlShort = tmpScreenName + STR_OVER_PARAMETER;
				// String.replace changes every occurrence; if transitionUrl does not occur in
				// val_url, nothing changes and the length test below sends it to putShapingPlace.
				val_url =  val_url.replace(transitionUrl, transitionUrlShort);

				if (val_url.length() <= MAX_LEN_PARAMETER) {
					bundle_screen.putString(PARAMETER_SCREEN_NAME, val_url);
				} else {
					// Receives the already partly shortened val_url.
					putShapingPlace(val_param, val_url, val_place, bundle_screen, bundle_demension);
				}

				// The key carries the action, e.g. "transition_url_" plus val_param.
				String demensionKey = PARAMETER_TRANSITION_URL + "_" + val_param;
				if (transitionUrl.length() <= MAX_LEN_PARAMETER) {
					bundle_demension.putString(demensionKey, transitionUrl);
				} else {
					// 94 chars plus "…" keeps the value at exactly 95 characters.
					String shortStr = transitionUrl.substring(0,MAX_LEN_PARAMETER - 1);
					shortStr = shortStr + STR_OVER_PARAMETER;
					bundle_demension.putString(demensionKey, shortStr);
				}
			}
		} else {
			putShapingPlace(val_param, val_url, val_place, bundle_screen, bundle_demension);
		}
	}

	/**
	 * screen name を MAX_LEN_PARAMETER文字以内に収まるように整形
	 */
	private static void putShapingPlace(GoogleAnalytics2.TrackingAction val_param,
	                                    String val_url,
	                                    String val_place,
										Bundle bundle_screen,
										Bundle bundle_demension) {
		if (val_param == null
				|| val_url == null
				|| val_place == null
				|| bundle_screen == null
				|| bundle_demension == null) {
			return;
		}

		// Example: a 120-char val_url with a 4-char val_param gives limit 25+4+1+1+1 = 32, so the
		// last 88 chars follow "/", val_param, "/…", making 1+4+1+1+88 = 95.
		int parameterLen = val_url.length();

		int limit = parameterLen - MAX_LEN_PARAMETER;

		// 先頭に付ける "/" + val_param + "/…" の長さ分を削る
		limit += val_param.toString().length() + "/".length() + "/".length() + "…".length();
		String screenName = "/" + val_param + "/" + "…" + val_url.substring(limit, parameterLen);

		bundle_screen.putString(PARAMETER_SCREEN_NAME, screenName);

		// An empty place adds nothing to bundle_demension, so trackPageView may skip its second
		// event.
		if (!val_place.isEmpty()) {	// 領域の指定があるなら、領域はカスタムディメンジョンに記録
			String demensionKey = PARAMETER_PLACE + "_" + val_param;
			int shortStrMax = MAX_LEN_PARAMETER - 1;
			// 94 chars plus the leading "/" fits in 95.
			if (val_place.length() <= shortStrMax) {
				String demensionValue = "/" + val_place;
				bundle_demension.putString(demensionKey, demensionValue);
			} else {
				int strLen = val_place.length();
				// Example: a 100-char place gives sliceIndex 100-95+2 = 7, keeping the last 93
				// chars after "/…", 95 in all.
				int sliceIndex = strLen - MAX_LEN_PARAMETER + "/…".length();
				String demensionValue = "/…" + val_place.substring(sliceIndex, strLen);
				bundle_demension.putString(demensionKey, demensionValue);
			}
		}
	}

	/**
	 * ユーザープロパティーを設定する
     */
	private void setUserProperty(FirebaseAnalytics analytics) {
		if (analytics == null) {
			return;
		}

		// Same variables as the session event, minus 8; unset ones are passed as null.
		analytics.setUserProperty(PROPERTY_DEVICE, getCustomVar(1));
		analytics.setUserProperty(PROPERTY_CARRIER, getCustomVar(2));
		analytics.setUserProperty(PROPERTY_SEX, getCustomVar(3));
		analytics.setUserProperty(PROPERTY_DEVICE_TYPE, getCustomVar(7));
		analytics.setUserProperty(PROPERTY_USER_STATE, getCustomVar(9));

		CommonUtils.logDebug(LOG_TAG, "UserProperty (device=[" +  getCustomVar(1) + "],"
				+ "carrier=[" + getCustomVar(2) + "],"
				+ "sex=[" + getCustomVar(3) + "],"
				+ "device_type=[" + getCustomVar(7) + "])"
				+ "user_state=[" + getCustomVar(9) + "])"
		);
	}
}
