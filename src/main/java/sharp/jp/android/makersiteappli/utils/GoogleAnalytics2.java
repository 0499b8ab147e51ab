/*
 * Builds slash-separated screen paths from the current navigation state and sends them as page
 * views and events to the Firebase wrapper, to a Universal Analytics object when one is set, and
 * to the legacy tracker only below Android P. Callers first record where the user is with
 * setPlace1, setPlace2, setGenre, setCategory, setContent and the detail and navi-menu flags, and
 * then call a track method. The track method reads that shared state through the getPlace*
 * builders, and trackPVCore or trackAndDispatch sends the resulting string to each back end. A
 * static last-place string suppresses repeated page views, and a one-shot meta action lets a
 * widget launch label only the next page view.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.analytics.FirebaseAnalyticsWrapper;
import sharp.jp.android.makersiteappli.analytics.UniversalAnalytics;
import sharp.jp.android.makersiteappli.config.DebugConfig;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.so.ContentListRequest;

/**
 * One shared instance from getInstance holds the navigation state. It also receives sex updates
 * from login through LoginInfo.SetSexListener and pushes them to the custom dimensions.
 */
public class GoogleAnalytics2 implements LoginInfo.SetSexListener {

	/**
	 * Custom dimension slots passed to setCustomVar. Index 6 (referrer) is declared after 7, so
	 * the numbers, not the declaration order, define the slots.
	 */
	public static final int DEMENSION_INDEX_DEVICE = 1;			// 宛先端末
	public static final int DEMENSION_INDEX_CARRIER = 2;		    // 宛先キャリア
	public static final int DEMENSION_INDEX_SEX = 3;				// 宛先性別
	public static final int DEMENSION_INDEX_SELECTEDITEM = 4;		// 利用した推奨アイテム
	public static final int DEMENSION_INDEX_SCREENKIND = 5;		    // 遷移画面種別

	/**
	 * Slot 7 receives getDeviceType(), which is either "nfp" or "smart".
	 */
	public static final int  DEMENSION_INDEX_DEVICETYPE = 7;        // デバイスタイプ
	public static final int  DEMENSION_INDEX_REFERRER = 6;			// referrer

	public static final int  DEMENSION_INDEX_QUERYFUNC = 8;			// 利用機能

    // ユーザー状態（初回起動【first】 / それ以外【other】）
    public static final int  DEMENSION_INDEX_USER_STATE = 9;

	public static final String DEMENSION_ITEM_LAUNCHER = "launcher";
	public static final String DEMENTION_ITEM_NOTIFICATION = "notification";
    public static final String DEMENSION_ITEM_BINARY= "binarylist";

	public static final String DEMENSION_ITEM_HISTOY_KEYWORDS = "histoy_keywords";
	public static final String DEMENSION_ITEM_EXAMPLE_KEYWORDS = "example_keywords";
	public static final String DEMENSION_ITEM_FREE_KEYWORDS= "free_keywords";

	private static final String TRACKING_ID = ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION) ?
			"UA-00000000-1" : "UA-00000000-2";

	/**
	 * Passed to universalAnalytics.setSampleRate in initTracker. It is 10 when RELEASE_STATE is
	 * PRODUCTION and 100 in every other state.
	 */
	private static final int SAMPLING_RATE = ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION) ?
			10 : 100;

	private static final String LOG_TAG = "GA2";
	/**
	 * シングルトン
	 */
	private static GoogleAnalytics2 mSingleton = null;

	public static final String DEMENSION_ITEM_SPLASH_1 = "splash_1";

	/**
	 * 特殊ポジション -- more
	 */
	public static final int SPECIAL_POSITION_MORE = 100;
	/**
	 * ポジションタグ - more
	 */
	public static final String POSITION_TAG_MORE = "more";
	/**
	 * These two labels are stored as referrer info by setMetaViewAction when a widget action is
	 * chosen.
	 */
	public static final String DEMENSION_ITEM_WIDGET1x = "widget1x";
	public static final String DEMENSION_ITEM_WIDGET4x = "widget4x";
	public static final String DEMENSION_ITEM_APPINDEXING = "appindexing";
	public static final String DEMENSION_ITEM_SHORTCUT = "shortcut";
	public static final String DEMENSION_ITEM_SCHEMA = "schema_";
	/**
	 * Built from the "schema_" prefix, giving "schema_np".
	 */
	public static final String DEMENSION_ITEM_SCHEMA_NP = DEMENSION_ITEM_SCHEMA + "np";
	public static final String DEMENSION_ITEM_APPINDEXING_KIYAKU = "appindexing_kiyaku";
	/**
	 * エラー種別：fatal
	 */
	private static final int TRACKER_ERROR_FAILED = 0;
	/**
	 * エラー種別：recovery
	 */
	private static final int TRACKER_ERROR_RECOVERY = 1;

	/**
	 * Minimum versionCode of the com.google.android.gms package for Firebase collection to be
	 * enabled in initTracker.
	 */
	private static final int VALID_GSM_VERSION = 15000000;

	/**
	 * GoogleAnalyticsトラッカー
	 */
	private GoogleAnalyticsTracker mTracker;
	private UniversalAnalytics universalAnalytics;
	private FirebaseAnalyticsWrapper firebaseAnalytics;
	private Context mContext;
	// スコープ定義
	private final int TRACKER_SCOPE_VISITOR = 1;
	private final int TRACKER_SCOPE_SESSION = 2;
	private final int TRACKER_SCOPE_PAGE = 3;
	
	private static final String EVENT_CATEGORY_LOG = "log";
	private static final String EVENT_ACTION_ERROR= "error";
	private static final String EVENT_CATEGORY_QUERY = "query";
	private static final String EVENT_ACTION_SEARCH = "search";

	/**
	 * 直接ＵＲＬアクセス
	 */
	public static final String DIRECT = "direct";

	/**
	 * First-level screen. toString() returns the label used as the head of paths built by
	 * getPlaceMain, apart from the special cases handled there.
	 */
	public static enum Place1 {

		/**
		 * ニューリリース
		 */
		NEW("new"),

		/**
		 * 検索
		 */
		SEARCH("search"),

		/**
		 * トップ
		 */
		TOP("top"),

        /**
         * トップ: ユーザープロフィール
         */
        TOP_SP("top_sp"),

        TOP_PD("top_pd"),

        TOP_UF("top_uf"),

        TOP_EJ("top_ej"),

		/**
		 * シャープ4ユーザー
		 */
		SH4U("sh4u"),

		/**
		 * ジャンル
		 */
		GENRE("genre"),

		/**
		 * マイページ
		 */
		MEMBER("member"),

		/**
		 * ログイン
		 */
		LOGIN("login"),

		/**
		 * 設定
		 */
		SETTING("setting"),

		/**
		 * 設定（通知）
		 */
		SETTING2("setting2"),

		/**
		 * 設定（その他）
		 */
		SETTING3("setting3"),

        /**
		 * スク/動・マイ保存
		 */
		STORING("storing"),

		/**
		 * ウィジェット
		 */
		WIDGET("w_top"),

		/**
		 * 音フォルダ
		 */
		SOUND("sound"),

        /**
         * スプラッシュ画面
         */
        SPLASH("splash"),

        /**
         * 壁紙一括画面
         */
        BINARY("binary"),

		/**
		 * Youtube動画
		 */
		YOUTUBE("youtube"),

		/**
		 * 初回利用ガイド
		 */
		INDUCTION("induction"),

		/**
		 * Initial value of mPlace1, which getPlaceMain renders as "none".
		 */
		NONE("none");

		private String mLabel;
		Place1(String label) {
			mLabel = label;
		}

		@Override
		public String toString() {
			return mLabel;
		}
	}

	/**
	 * Second-level position inside a genre or top screen. CATEGORY_TAB shares the label "category"
	 * with CATEGORY, but getPlaceMain and appendCategory compare by identity, so only CATEGORY
	 * appends the category id and title.
	 */
	public static enum Place2 {

		/**
		 * 新着
		 */
		NEW("new"),

		/**
		 * 人気
		 */
		POPULAR("popular"),

		/**
		 * カテゴリー
		 */
		CATEGORY("category"),

		/**
		 * 新着タブ
		 */
		NEW_TAB("new_tab"),

		/**
		 * 人気タブ
		 */
		POPULAR_TAB("popular_tab"),

		/**
		 * カテゴリータブ
		 */
		CATEGORY_TAB("category"),

		/** ナシ */
		NONE("none");

		private String mLabel;
		Place2(String label) {
			mLabel = label;
		}

		@Override
		public String toString() {
			return mLabel;
		}
	}

	/**
	 * 画面遷移情報を保持するクラス
	 */
	public class IdTitle {
		public String id = "";
		public String title = "";
	}


	/**
	 * Fixed numeric code for each screen, read through value().
	 */
	public static enum BootFrom {
		TOP(1),
		GENRE(2),
		LIST(3),
		DETAIL(4),
		MEMBER(5),
		LOGIN(6),
		SETTING(7),
		SETTING2(8),
		SETTING3(9),
		SEARCH(10),
		SPLASH(11),
		BINARYLIST(12),
		YOUTUBE(13),
		INDUCTION(14),
        TOP_SP(15),
        TOP_PD(16),
        TOP_UF(17),
        TOP_EJ(18);
		private final int mScreen;

		BootFrom(int screen) {
			mScreen = screen;
		}
		public int value(){
			return mScreen;
		}
	}

	/**
	 * Sex values whose labels fill custom dimension 3.
	 */
	public enum Sex {
		MALE("male"),
		FEMALE("female"),
		UNKNOWN("unknown");

		private String label = "";

		Sex(String label) {
			this.label = label;
		}

		/**
		 * 性別文字列からSex要素を取得する
		 *
		 * @param sex
		 * @return
		 */
		public static Sex fromWebAPIValue(String sex) {
			// Maps the web API codes "1" to MALE and "2" to FEMALE, and any other string to
			// UNKNOWN. The argument must be non-null because equals is called on it.
			if (sex.equals("1"))
				return MALE;
			if (sex.equals("2"))
				return FEMALE;
			return UNKNOWN;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Action that heads every page-view path, for example "/download/...".
	 */
	public static enum TrackingAction {

        VIEW("view"),

        DOWNLOAD("download"),

        STREAMING("streaming"),

        PLAY("play"),

        /**
         * 見えるものアクティベート・発行
         */
        ACTIVATE("activate"),

        WEBTO("webto"),

        GAME_WEBTO("game_webto"),

        WIDGET1X("widget1x"),

        WIDGET4X("widget4x"),

        LOGIN("login"),

        SENDAD("sendad"),

        NONE("none");

		private String stringExp;

		TrackingAction(String stringExp) {
			this.stringExp  = stringExp;
		}

		public static TrackingAction fromString(String value) {
            // A null value and any string matching no label both give NONE. Matching is
            // case-sensitive, so "View" gives NONE.
            if (value == null)
                return NONE;

            if (value.equals(VIEW.toString())) {
                return VIEW;
            } else if (value.equals(DOWNLOAD.toString())) {
                return DOWNLOAD;
            } else if (value.equals(STREAMING.toString())) {
                return STREAMING;
            } else if (value.equals(PLAY.toString())) {
                return PLAY;
            } else if (value.equals(ACTIVATE.toString())) {
                return ACTIVATE;
            } else if (value.equals(WEBTO.toString())) {
                return WEBTO;
            } else if (value.equals(GAME_WEBTO.toString())) {
                return GAME_WEBTO;
            } else if (value.equals(WIDGET1X.toString())) {
                return WIDGET1X;
            } else if (value.equals(WIDGET4X.toString())) {
                return WIDGET4X;
            } else if (value.equals(LOGIN.toString())) {
                return LOGIN;
			} else if (value.equals(SENDAD.toString())) {
				return SENDAD;
            } else {
                return NONE;
            }
		}
		@Override
		public String toString() {
			return stringExp;
		}
	}

	/**
	 * 現在位置
	 */
	private Place1 mPlace1 = Place1.NONE;

	/**
	 * 現在位置2
	 */
	private Place2 mPlace2 = Place2.NONE;

    /**
	 * ジャンル情報
	 */
	private IdTitle mGenreInfo;
	
	/**
	 * カテゴリ情報
	 */
	private IdTitle mCategoryInfo;
	
	/**
	 * コンテンツ情報
	 */
	private IdTitle mContentInfo;

	/**
	 * 詳細画面遷移中
	 **/
	private boolean mIsDetail = false;


    /**
	 * ナビメニューフラグ
	 */
	private boolean mIsNaviMenu = false;

    /**
	 * MetaViewAction値
	 */
	private TrackingAction mMetaViewAction = TrackingAction.VIEW;

    /**
	 * 遷移先位置保存用
	 */
	 private static String mLastPlace = null;

    /**
	 * コンストラクタ
	 */
	private GoogleAnalytics2(Context context){

		// All three holders are created once here and then only mutated, so the getters and the
		// append helpers can read them without null checks.
		mGenreInfo = new IdTitle();
		mCategoryInfo = new IdTitle();
		mContentInfo = new IdTitle();

        // This context is used later for preferences, the package manager and device info, so it
        // should outlive the singleton.
        mContext = context;
        universalAnalytics = null;
		// Firebaseインスタンス取得
		firebaseAnalytics = FirebaseAnalyticsWrapper.getInstance(mContext);

	}

    //
	//---------- SingleToneインスタンスを取得する ----------
	//
	public static final GoogleAnalytics2 getInstance(Context context) {
		// The instance is created only on the first call with a non-null context. Later contexts
		// are ignored, and until the first creation this returns null.
		if (mSingleton == null && context != null) {
			mSingleton = new GoogleAnalytics2(context);
		}
		return mSingleton;
	}

    /**
	 * 生成済みのインスタンスを取得する
	 */
	public static final GoogleAnalytics2 getInstance() {
		// Returns null if no earlier call supplied a context.
		return getInstance(null);
	}


	// 現在の場所を定義
	public void setPlace1(Place1 place) {
		if (place != null) {
			mPlace1 = place;
			// A new first-level place clears the detail flag and Place2. Callers that need a
			// Place2 must therefore set it after this call, as trackPageViewGenre does.
			setDetail(false); // 詳細遷移リセット
			setPlace2(Place2.NONE); // 場所2リセット
		}
	}

	public Place1 getPlace1(){
		return mPlace1;
	}


	// 現在の場所2を定義
	public void setPlace2(Place2 place) {
		// A null place is ignored rather than resetting to NONE.
		if (place != null) {
			mPlace2 = place;
		}
	}
	// Detail
	public void setDetail(boolean detail) {
		mIsDetail = detail;
	}

	public boolean isDetail() {
		return this.mIsDetail;
	}

	//
	// NaviMenu
	//
	public void setNaviMenu(boolean naviMenu) {
		mIsNaviMenu = naviMenu;
		// Clearing mLastPlace makes the next trackPageView send even when the path is unchanged.
		mLastPlace = null;
	}

	public void clearNaviMenuFlg() {
		mIsNaviMenu = false;
	}

	public boolean isNaviMenu() {
		return this.mIsNaviMenu;
	}

    /**
	 * ジャンル情報を保持
	 *
	 * @param genreId
	 *            ジャンルID
	 * @param genreTitle
	 *            ジャンルタイトル
	 */
	public void setGenre(String genreId, String genreTitle) {
		mGenreInfo.id = genreId;
		// A null title becomes "", so getPlaceMain omits the "/title" segment. The id is stored as
		// given and may be null.
		mGenreInfo.title = genreTitle == null ? "" : genreTitle;
	}

	IdTitle getGenre() {
		return mGenreInfo;
	}
	
	/**
	 * カテゴリ情報を保持
	 *
	 * @param categoryId
	 *            カテゴリID
	 * @param categoryTitle
	 *            カテゴリタイトル
	 */
	public void setCategory(String categoryId, String categoryTitle) {
		mCategoryInfo.id = categoryId;
		mCategoryInfo.title = categoryTitle == null ? "" : categoryTitle;
	}

	IdTitle getCategory() {
		return mCategoryInfo;
	}

	/**
	 * コンテンツ情報を保持
	 *
	 * @param contentId
	 *            コンテンツID
	 * @param contentTitle
	 *            コンテンツタイトル
	 */
	public void setContent(String contentId, String contentTitle) {
		// Both values are normalized to "", so appendContent skips them instead of appending
		// "null".
		mContentInfo.id = contentId == null ? "" : contentId;
		mContentInfo.title = contentTitle == null ? "" : contentTitle ;
	}

	IdTitle getContent() {
		return mContentInfo;
	}

	//
	//---------- ＭｅｔａＶｉｅｗのアクションを設定する ----------
	//
	/**
	 * メタ画面遷移情報を設定する
	 * - VIEW / WIDGET1X / WIDGET4X 以外は無視する
	 * @param metaAction
	 */
	public void setMetaViewAction(TrackingAction metaAction) {
		// Only VIEW, WIDGET1X and WIDGET4X are stored, and any other action leaves the current
		// value unchanged. metaAction must be non-null for the switch.
		switch(metaAction){
			case VIEW:
				mMetaViewAction = metaAction;
				break;
			case WIDGET1X:
				// The widget label is also recorded as referrer info in GalapagosApplication
				// before the action is stored.
				GalapagosApplication.setReferrerInfo(DEMENSION_ITEM_WIDGET1x);
				mMetaViewAction = metaAction;
				break;
			case WIDGET4X:
				GalapagosApplication.setReferrerInfo(DEMENSION_ITEM_WIDGET4x);
				mMetaViewAction = metaAction;
				break;
			default:
				break;
		}
	}

	/**
	 * メタ画面遷移情報を設定する(ext_tna_boot_from)
	 */
	public void setMetaViewActionFrom(Intent intent){
		// The extra defaults to 0 when absent. Only the value 7 selects WIDGET4X, and any other
		// value leaves the action unchanged.
		int callFrom = intent.getIntExtra("ext_tna_boot_from", 0);
		if(callFrom == 7) {
            setMetaViewAction( TrackingAction.WIDGET4X);
        }
	}

	/**
	 * メタ画面遷移情報を保持
	 *
	 * @return TrackingAction
	 */
	public TrackingAction getMetaViewAction(){
		return mMetaViewAction;
	}


	/**
	 * Computes the previous place that is passed to Firebase. With the navi menu open it is the
	 * full place without the navi suffix, plus "/<contentId>" when in detail. Otherwise, in detail
	 * it is the main place alone, and on a plain screen it is "".
	 */
	private String getPrePlace() {
		String pre = "";
		if(!getPlaceNaviMenu().equals("")){
			pre = isDetail() && mContentInfo != null ?
					getPlaceMain() + getPlaceDetail() + "/" + mContentInfo.id : getPlaceMain() + getPlaceDetail();
		} else if (!getPlaceDetail().equals("")) {
            // Example: on top with detail title "Song", the current place is "top/detail/Song" and
            // this returns "top".
            pre = getPlaceMain();
		}
		return pre;
	}

	/**
	 * 現在いるページの情報を取得
	 *
	 * @return
	 */
	public String getPlaceFull() {
		// Example: genre place "genre/12/Music", with the detail title "Song" and the navi flag
		// set, gives "genre/12/Music/detail/Song/ナビメニュー".
		return getPlaceMain() + getPlaceDetail() + getPlaceNaviMenu();
	}

	/**
	 * Same as getPlaceFull except that, in detail, "/<contentId>" follows the detail title.
	 * trackPageView uses this form, so two detail screens with the same title but different ids
	 * are not deduplicated.
	 */
	public String getPlaceFullEx() {
		return isDetail() && mContentInfo != null ?
				getPlaceMain() + getPlaceDetail() + "/" + mContentInfo.id + getPlaceNaviMenu() : getPlaceMain() + getPlaceDetail() + getPlaceNaviMenu();
	}

	/**
	 * 現在いるページの情報を取得
	 *
	 * @return
	 */
	public String getPlaceMain() {
		// The path has no leading slash. The callers add "/" before it.
		StringBuffer place = new StringBuffer();

		// Genre form: "genre/<id>[/<title>][/<place2>[/<categoryId>/<categoryTitle>]]". Example:
		// id "12", title "Music" and POPULAR give "genre/12/Music/popular".
		if (mPlace1 == Place1.GENRE) {
			place.append("genre/");
			place.append(mGenreInfo.id);
			if (mGenreInfo.title != null && !mGenreInfo.title.equals("")) {
				place.append("/");
				place.append(mGenreInfo.title);
			}
			// In this branch the category id and title are appended without the empty check used
			// for the genre title.
			if (mPlace2 != Place2.NONE) {
				place.append("/");
				place.append(mPlace2.toString());
				if (mPlace2 == Place2.CATEGORY) {
					place.append("/");
					place.append(mCategoryInfo.id);
					place.append("/");
					place.append(mCategoryInfo.title);
				}
			}
		} else if (mPlace1 == Place1.TOP || mPlace1 == Place1.TOP_SP || mPlace1 == Place1.TOP_PD || mPlace1 == Place1.TOP_UF || mPlace1 == Place1.TOP_EJ || mPlace1 == Place1.SH4U) {
			// Each top variant and SH4U writes its own fixed label. Only CATEGORY adds anything
			// after it, and other Place2 values are dropped here.
			if (mPlace1 == Place1.TOP) {
				place.append("top");
			} else if (mPlace1 == Place1.TOP_SP) {
				place.append("top_sp");
			} else if (mPlace1 == Place1.TOP_PD) {
				place.append("top_pd");
			} else if (mPlace1 == Place1.TOP_UF) {
				place.append("top_uf");
			} else if (mPlace1 == Place1.TOP_EJ) {
				place.append("top_ej");
			} else if (mPlace1 == Place1.SH4U) {
				place.append("sh4u");
			}

			if (mPlace2 != Place2.NONE) {
				if (mPlace2 == Place2.CATEGORY) {
					place.append("/category");

					ContentListRequest contentListRequest = new ContentListRequest();

					if(!TextUtils.isEmpty(mCategoryInfo.id)) {
						String categoryId = mCategoryInfo.id;
						// The stored id is treated as a comma-separated list, and only its second
						// element is used. If there are fewer than two elements, nothing follows
						// "/category".
						String[] tmpArr = categoryId.split(",");
						if (tmpArr.length >= 2 && tmpArr[1] != null) {
							categoryId = tmpArr[1];
							// Every '0' character is removed before conversion. For example,
							// "a,1020" leaves "12".
							categoryId = categoryId.replaceAll("0","");

							// The cleaned string goes through
							// CommonUtils.getCategoryFromBinaryData, and the value read back from
							// the request object is what appears in the path.
							contentListRequest.setCategoryId(CommonUtils.getCategoryFromBinaryData(categoryId));
							place.append("/");
							place.append(contentListRequest.getCategoryId());
							if (!TextUtils.isEmpty(mCategoryInfo.title)) {
								place.append("/");
								place.append(mCategoryInfo.title);
							}
						}
					}
				}
			}
		} else if(mPlace1 == Place1.SPLASH) {
            // The splash screen always renders as "splash/1".
            place.append(mPlace1.toString());
            place.append("/");
            place.append("1");
        } else {
			// Any other screen is just its label, for example "setting2". Genre, category and
			// content details are not included.
			place.append(mPlace1.toString());
		}

		return place.toString();
	}

	/**
	 * 詳細画面までの位置を取得
	 * 
	 * @return
	 */
	public String getPlaceDetail() {
		String detail = "";
		if (isDetail())
		{
			// The content title is appended as it is. setContent guarantees that it is at least
			// "".
			detail = new StringBuffer().append("/detail/").append(mContentInfo.title) .toString();
		}
		return detail;
	}

	/**
	 * ナビメニューまでの位置を取得
	 * 
	 * @return
	 */
	public String getPlaceNaviMenu() {
		String naviMenu = "";
		if (isNaviMenu())
		{
			// The suffix is appended only while the flag set through setNaviMenu stays true.
			naviMenu = "/ナビメニュー";
		}
		return naviMenu;
	}

	/**
	 * Google Analytics の Tracker を開始する
	 */
	public void start() {
		start(null);
	}

	/**
	 * Google Analytics の Tracker を開始する
	 * 
	 * @param sex
	 *            性別
	 */
	public void start(Sex sex) {
		
		// The dimensions are initialized first, and setSex then overrides the sex dimension only
		// when a sex is given.
		initTracker();
        setSex(sex);
	}

	/**
	 * Tracker初期化
	 */
	private void initTracker() {

		// 旧 Google Analytics Tracker は使用しない
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			mTracker = null;
		}

		// Universal AnalyticsにCustom Dimensionを設定
		if (universalAnalytics != null) {
			// Defaults for Universal Analytics. Sex starts as UNKNOWN until setSex or onSetSex
			// supplies a value.
			universalAnalytics.setCustomVar(DEMENSION_INDEX_DEVICE, Build.MODEL);
			universalAnalytics.setCustomVar(DEMENSION_INDEX_CARRIER, Build.BRAND);
			universalAnalytics.setCustomVar(DEMENSION_INDEX_SEX, Sex.UNKNOWN.toString());
			universalAnalytics.setCustomVar(DEMENSION_INDEX_DEVICETYPE, getDeviceType());
			universalAnalytics.setSampleRate(SAMPLING_RATE);
		}

        // Firebase Analytics SessionProperty
        if (isAvailableFirebase() && !GalapagosApplication.sendedSessionProperty) {
			// Debug builds only: logs the Play services status, translated into a readable
			// message.
			if (DebugConfig.DEBUG) {
				GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
						.getInstance();
				int callGooglePlayServicesErr = googleApiAvailability
						.isGooglePlayServicesAvailable(mContext);
				String msg;
				switch (callGooglePlayServicesErr) {
					case ConnectionResult.SUCCESS:
						msg = "接続に成功しました。";
						break;
					case ConnectionResult.SERVICE_MISSING:
						msg = "このデバイスにはGoogle Playサービスがありません。";
						break;
					case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
						msg = "インストールされているGoogle Play開発者サービスのバージョンは古くなっています。";
						break;
					case ConnectionResult.SERVICE_DISABLED:
						msg = "Google Play開発者サービスのインストールされたバージョンは、このデバイスで無効にされています。";
						break;
					case ConnectionResult.SERVICE_INVALID:
						msg = "このデバイスにインストールされているGoogle Play開発者サービスは不正です。";
						break;
					case ConnectionResult.SERVICE_UPDATING:
						msg = "現在、このデバイスでGoogle Playサービスが更新されています。";
						break;
					default:
						msg = "Unknown.";
						break;
				}
				CommonUtils.logDebug(LOG_TAG, "GOOGLE-SERVICE : " + msg);
			}

			// Stays 0 if the package lookup fails, which disables Firebase collection below.
			int versionCode = 0;

			// Googleサービスのバージョンを取得
			if (!DeviceInfo.getDeviceInfo(mContext).isFP()) {
				// The versionCode of the Play services package is read here. Feature phones skip
				// the lookup.
				try {
					versionCode = mContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				CommonUtils.logDebug(LOG_TAG, "GOOGLE-SERVICE Ver : " + versionCode);
			} else {
				// Feature phones use exactly the threshold value, so collection is always enabled
				// for them.
				versionCode = 15000000;	// フィーチャーフォンは有効なバージョンとして扱う
			}

			// Collection is enabled only at or above VALID_GSM_VERSION. For example, 14999999
			// disables it.
			FirebaseAnalytics.getInstance(mContext).setAnalyticsCollectionEnabled(versionCode >= VALID_GSM_VERSION);

			// Unlike the Universal defaults, the sex dimension here comes from the stored
			// preference through getSex, and the user state comes from the first-run flag.
			firebaseAnalytics.setCustomVar(DEMENSION_INDEX_DEVICE, Build.MODEL);			// 宛先端末
			firebaseAnalytics.setCustomVar(DEMENSION_INDEX_CARRIER, Build.BRAND);           // 宛先キャリア
			firebaseAnalytics.setCustomVar(DEMENSION_INDEX_SEX, getSex());
            firebaseAnalytics.setCustomVar(DEMENSION_INDEX_DEVICETYPE, getDeviceType());
			firebaseAnalytics.setCustomVar(DEMENSION_INDEX_USER_STATE, getUserState());
            // The dimensions must be set before this call so that they go out in the session
            // property.
            firebaseAnalytics.trackSessionProperty();

			// The application-level flag makes this block run at most once until the flag is
			// cleared, even if start is called again.
			GalapagosApplication.sendedSessionProperty = true;

        }
        // End of Firebase Analytics SessionProperty

	}

	/**
	 * 性別情報を設定する
	 */
	public void setSex(Sex sex) {
		getTracker();	// Tracker取得
		if (mTracker != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			if (sex != null) {
				mTracker.setCustomVar(GoogleAnalytics2.DEMENSION_INDEX_SEX, "sex", sex.toString(), 1);
			}
			mTracker.dispatch();
		} else {
			CommonUtils.logWarn(LOG_TAG, "mTracker is null");
		}
		
		// A null sex leaves the existing sex dimension unchanged in every back end.
		if (universalAnalytics != null && sex != null) {
			universalAnalytics.setCustomVar(GoogleAnalytics2.DEMENSION_INDEX_SEX, sex.toString());
		}

        // Firebase Analytics
        if (isAvailableFirebase()) {
            if (sex != null) {
				firebaseAnalytics.setCustomVar(DEMENSION_INDEX_SEX, sex.toString());
            }
        }

    }

    /**
     * デバイスタイプを取得する
     *
     * @return deviceType
     * nfp フィーチャーフォン、smart スマートフォン端末
     */
    public String getDeviceType() {
        String deviceType = "";
        // "nfp" for devices that DeviceInfo reports as FP, and "smart" for all others.
        if (DeviceInfo.getDeviceInfo(mContext).isFP()) {

            deviceType = "nfp";

        } else {
            deviceType = "smart";
        }
        return deviceType;
    }

	/**
	 * ユーザー状態を取得する（初回起動【first】 / それ以外【other】）
	 * @return
	 */
	public String getUserState() {
		String userState;
		// Reads the first-run flag from preferences and returns "first" or "other" for dimension
		// 9.
		if (PreferenceUtils.getFirstTimeRun(mContext)) {
			userState = "first";
		} else {
			userState = "other";
		}
        return userState;
    }


	/**
	 * 設定から性別を取得する
	 *
	 * @return
	 */
	public String getSex() {
		// Same code mapping as Sex.fromWebAPIValue, but read from the stored preference.
		String sex = PreferenceUtils.getSex(mContext);
		switch (sex) {
			case "1":
				return Sex.MALE.toString();
			case "2":
				return Sex.FEMALE.toString();
			default:
				return Sex.UNKNOWN.toString();
		}
	}
	
	/**
	 * Google Analytics の Tracker を終了する
	 */
	public void destroy() {

		// Stops the legacy session only below Android P, matching the guard used elsewhere.
		if (mTracker != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			mTracker.stopSession();
			mTracker = null;
		}

	}

    // 新着画面
    public void trackPageViewCommonNew() {
        // Sends through trackPageView, so it is skipped if the resulting path equals the last one
        // sent.
        setPlace1(GoogleAnalytics2.Place1.NEW);
        trackPageView();
    }

    // 検索画面
    public void trackPageViewCommonSearch() {
        setPlace1(GoogleAnalytics2.Place1.SEARCH);
        trackPageView();
    }

	/**
	 * 設定画面
	 *
	 */
	public void trackPageViewSetting() {
		setPlace1(GoogleAnalytics2.Place1.SETTING);
		trackPageView();
	}

	/**
	 * 設定画面(通知)
	 *
	 */
	public void trackPageViewSetting2() {
		setPlace1(GoogleAnalytics2.Place1.SETTING2);
		trackPageView();
	}

	/**
	 * 設定画面(その他)
	 */
	public void trackPageViewSetting3() {
		setPlace1(GoogleAnalytics2.Place1.SETTING3);
		trackPageView();
	}


	/**
	 * 保存画面
	 *
	 */
	public void trackPageViewSettingStoring() {
        setPlace1(GoogleAnalytics2.Place1.STORING);
		trackPageView();
	}

	/**
	 * ジャンル画面
	 *
	 */
	public void trackPageViewGenre(String genreId, String genreTitle, Place2 position) {
		// Genre must be set before setPlace1 and Place2 after it, because setPlace1 resets Place2.
		setGenre(genreId, genreTitle);
		setPlace1(GoogleAnalytics2.Place1.GENRE);
		setPlace2(position);
		trackPageView();
	}


    /**
     * 壁紙一括画面
     */
    public void trackPageViewBinaryContentList() {
        setPlace1(GoogleAnalytics2.Place1.BINARY);
        // These screens go straight to trackPVCore and bypass the last-place check, so a repeated
        // call sends again.
        trackPVCore(TrackingAction.VIEW, Build.BRAND, Build.MODEL, getPlaceFull(), null);
    }

	/**
	 * マイメニュー
	 */
	public void trackPageViewMember() {
		setPlace1(GoogleAnalytics2.Place1.MEMBER);
		trackPVCore(TrackingAction.VIEW, Build.BRAND, Build.MODEL, getPlaceFull(), null);
    }

	/**
	 * ログイン画面
	 */
	public void trackPageViewLogin(String from) {
		// The value "4" sends a VIEW tagged "induce", and any other value sends a LOGIN action.
		// from must be non-null.
		if (from.equals("4")) {
			setPlace1(GoogleAnalytics2.Place1.LOGIN);
			trackPVCore(TrackingAction.VIEW, Build.BRAND, Build.MODEL, getPlaceFull(), "induce");
		} else {
			setPlace1(GoogleAnalytics2.Place1.LOGIN);
			trackPVCore(TrackingAction.LOGIN, Build.BRAND, Build.MODEL, getPlaceFull(), null);
		}
    }

	/**
	 * ダウンロードイベント
	 */
	public void trackDownloadEvent(String cid, String title) {
		setContent(cid, title);
		// The content id and title are appended as options even when the current place already
		// contains the title.
		trackEventAsPV(TrackingAction.DOWNLOAD, getPlaceFull(), cid + "/" + title);
    }

	/**
	 * 詳細のダウンロードイベント
	 */
	public void trackDetailDownloadEvent(String id, String title) {
		setContent(id, title);
		// Only the id is added, because in detail the place already contains "/detail/<title>".
		trackEventAsPV(TrackingAction.DOWNLOAD, getPlaceFull(), id);
	}

	/**
	 * 自由保存イベント
	 */
	public void trackActivateEvent(String cid, String title) {
		if (cid != null && title != null) {
			setContent(cid, title);
			String p = "";
			// Outside detail, the title is not in the place, so "cid/title" is sent. In detail,
			// only cid is sent.
			if (!isDetail()) {
				p = cid + "/" + title;
			} else {
				p = cid;
			}
			trackEventAsPV(TrackingAction.ACTIVATE, getPlaceFull(), p);
		} else {
			CommonUtils.logDebug(LOG_TAG,
					"{コンテンツID==null OR コンテンツ名==null} なので、トラッキングしません。");
		}
	}

	/**
	 * 音声自由保存イベント
	 */
	public void trackDetailActivateEvent(String id, String title) {
		if (id != null && title != null) {
			setContent(id, title);
			trackEventAsPV(TrackingAction.ACTIVATE, getPlaceFull(), id);
		}
	}

	/**
	 * 再生イベント
	 */
	public void trackPlayEvent(String cid, String title) {

		setContent(cid, title);
		trackEventAsPV(TrackingAction.PLAY, getPlaceFull(), cid);
	}

	/**
	 * アプリゲームオープンイベント
	 */
	public void trackGameWebtoEvent(String title, String cid) {

		setContent(cid, title);
		StringBuffer sb = new StringBuffer();
		sb.append(cid == null ? "" : cid);
		// Same detail rule as trackActivateEvent. The raw title is also passed as the extra
		// Firebase option.
		if (!isDetail()) {
			sb.append("/");
			sb.append(title);
		}
		trackEventAsPV(TrackingAction.GAME_WEBTO, getPlaceFull(), sb.toString(), title);
	}

	/**
	 * 外部オープンイベント
	 */
	public void trackWebtoEvent(String title, String cid) {

		setContent(cid, title);
		StringBuffer sb = new StringBuffer();
		sb.append(cid == null ? "" : cid);
		if (!isDetail()) {
			sb.append("/");
			sb.append(title);
		}
		trackEventAsPV(TrackingAction.WEBTO, getPlaceFull(), sb.toString(), title);
	}

	/**
	 * スプラッシュ起動イベント
	 */
	public void trackSplashEvent(String title, String cid) {
        setPlace1(GoogleAnalytics2.Place1.SPLASH);
		setContent(cid, title);
		StringBuffer sb = new StringBuffer();
		sb.append(cid == null ? "" : cid);
		// title must be non-null here, because the local argument is used and not the normalized
		// content.
		if (!title.isEmpty()) {
			sb.append("/");
			sb.append(title);
		}
		trackEventAsPV(TrackingAction.VIEW, getPlaceFull(), sb.toString());
	}
	
	/**
	 * アプリマーケットオープンイベント
	 */
	public void trackWebtoAndroidMarketEvent(String title, String cid) {
		
		StringBuffer sb = new StringBuffer();
		sb.append(cid == null ? "" : cid);
		sb.append("/");
		sb.append(title);
		
		// The "/detail" segment is always added here, whether or not the detail flag is set. This
		// event also leaves the stored content unchanged.
		String categoryPath = getPlaceMain() + "/detail";

		trackEventAsPV(TrackingAction.WEBTO, categoryPath, sb.toString(), title);
	}
	
    public void trackLoginEvent() {
        setPlace1(GoogleAnalytics2.Place1.LOGIN);
        // A null option adds no trailing segment to the path.
        trackEventAsPV(TrackingAction.LOGIN, getPlaceFull(), null);
    }

	/**
	 * 友達に伝えるイベント
	 */
	public void trackSendAdEvent(String cid) {
		StringBuffer sb = new StringBuffer();
		sb.append(cid == null ? "" : cid);
		trackEventAsPV(TrackingAction.SENDAD, getPlaceFull(), sb.toString());
	}

	/**
	 * SDK広告クリックイベント
	 */
	public void trackTelrabexSdk() {
		// Fixed option string, which is appended after the current place.
		trackEventAsPV(TrackingAction.WEBTO, getPlaceFull(), "telrabex_sdk");
	}

	/**
	 * 検索イベントを送る
	 *
	 * @param keyword
	 *            キーワード
	 * @param type
	 *            フリー、ウエルカム、履歴
	 */
	public void trackSearchEvent(String keyword, String type) {

		if (mTracker != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			// The action is "search_" plus the type, so the type "x" gives "search_x". The keyword
			// goes in the event label.
			mTracker.trackEvent(EVENT_CATEGORY_QUERY, EVENT_ACTION_SEARCH + "_" + type, keyword, 1);
			mTracker.dispatch();
		}

		if (universalAnalytics != null) {
			universalAnalytics.trackEvent(EVENT_CATEGORY_QUERY, EVENT_ACTION_SEARCH + "_" + type, keyword);
		}

		// Firebase Analytics
		if (isAvailableFirebase()) {
			firebaseAnalytics.trackEvent(EVENT_CATEGORY_QUERY, EVENT_ACTION_SEARCH + "_" + type, keyword);
		}

    }

	/**
	 * Adds "/" and then the label for top variants, SH4U or splash. Any other place, GENRE for
	 * example, leaves only the "/".
	 */
	private void appendPlace1(StringBuffer sb) {
		sb.append("/");
		if (mPlace1 == Place1.TOP) {
			sb.append("top");
		} else if (mPlace1 == Place1.TOP_SP) {
			sb.append("top_sp");
		} else if (mPlace1 == Place1.TOP_PD) {
			sb.append("top_pd");
		} else if (mPlace1 == Place1.TOP_UF) {
			sb.append("top_uf");
    	} else if (mPlace1 == Place1.TOP_EJ) {
			sb.append("top_ej");
		} else if (mPlace1 == Place1.SPLASH) {
            // For splash this is getPlaceMain(), so "/splash/1" is appended.
            sb.append(getPlaceMain());
		} else if (mPlace1 == Place1.SH4U) {
			sb.append("sh4u");
		}
	}

    private void appendDevice(StringBuffer sb) {
        String carrier = Build.BRAND;
        String deviceName = Build.MODEL;

		// キャリア名 softbank_jp は「SBM」とする
        if ("softbank_jp".equals(carrier)){
            // Only the exact brand "softbank_jp" is rewritten.
            carrier = "SBM";
        }
        sb.append("/");
        sb.append(carrier);
        sb.append("/");
        sb.append(deviceName);
    }

	private void appendContent(StringBuffer sb) {
		String contentId = mContentInfo.id;
		String contentTitle = mContentInfo.title;
		// Empty or null id and title are skipped, so no empty "//" segments appear.
		if(!TextUtils.isEmpty(contentId)) {
			sb.append("/");
			sb.append(contentId);
		}
		if(!TextUtils.isEmpty(contentTitle)) {
			sb.append("/");
			sb.append(contentTitle);
		}
	}

	private void appendCategory(StringBuffer sb) {
		String categoryId = mCategoryInfo.id;
		String categoryTitle = mCategoryInfo.title;

		// カテゴリの場合はidあり
		if (mPlace2 == Place2.CATEGORY) {
			// Same id decoding as the category branch of getPlaceMain, but used for the separately
			// built category page view.
			sb.append("/category");

			ContentListRequest contentListRequest = new ContentListRequest();

			if(!TextUtils.isEmpty(mCategoryInfo.id)) {
				// categoryId holds the same value as mCategoryInfo.id, which was checked just
				// above.
				String[] tmpArr = categoryId.split(",");
				if (tmpArr.length >= 2 && tmpArr[1] != null) {
					categoryId = tmpArr[1];
					categoryId = categoryId.replaceAll("0","");

					contentListRequest.setCategoryId(CommonUtils.getCategoryFromBinaryData(categoryId));
					sb.append("/");
					sb.append(contentListRequest.getCategoryId());
					if (!TextUtils.isEmpty(categoryTitle)) {
						sb.append("/");
						sb.append(categoryTitle);
					}
				}
			}
		}
	}

	/**
	 * Unlike appendCategory, "/category" is always added and the raw stored id is used without
	 * decoding.
	 */
	private void appendCategoryFromContentList(StringBuffer sb) {
		// カテゴリの場合はidあり
		sb.append("/category");
			if(!TextUtils.isEmpty(mCategoryInfo.id)) {
				sb.append("/");
				sb.append(mCategoryInfo.id);
			}
	}

	private void appendTrackingAction(StringBuffer sb, TrackingAction action) {
		// A null buffer or action adds nothing.
		if(sb != null && action != null) {
			sb.append("/");
			sb.append(action.toString());
		}
	}

	private void appendDlDialog(StringBuffer sb) {
		if(sb != null) {
			sb.append("/");
			sb.append("dldialog");
		}
	}

	/**
	 * 現在位置の PV を送る（直前と同じ位置なら送らない）
	 */
	private void trackPageView() {
		String placeEx = getPlaceFullEx();
		// The page view is skipped only when the new path exactly equals the last one sent.
		if (mLastPlace != null && placeEx != null && mLastPlace.equals(placeEx)) {
			// Do Nothing
		} else {
			// The meta action is used here, so a pending widget action labels this view.
			trackPVCore(getMetaViewAction(), Build.BRAND, Build.MODEL, placeEx, null);
            // The last place is recorded only after a successful send attempt, for the next
            // comparison.
            mLastPlace = placeEx;
        }
    }

	/**
	 * GA接続用パス文字列を生成して送る
	 * 
	 * @param deviceManufacturer
	 * @param deviceModelName
	 */
	private void trackPVCore(TrackingAction action, String deviceManufacturer, String deviceModelName,
							  String place, String option) {
		trackPVCore(action, deviceManufacturer, deviceModelName, place, option, null);
	}
	private void trackPVCore(TrackingAction action, String deviceManufacturer, String deviceModelName,
							 String place, String option, String gtmOption) {
        StringBuffer sb = new StringBuffer();

        // Legacy path form: "/<action>/<carrier>/<model>/<place>[/<option>]".
        sb.append("/");
        sb.append(action.toString());
        String carrier = deviceManufacturer;
        String deviceName = deviceModelName;

        // キャリア名
        if (carrier.equals("softbank_jp"))
            carrier = "SBM";

        // deviceManufacturer is dereferenced above, so it must be non-null.
        sb.append("/");
        sb.append(carrier);
        sb.append("/");
        sb.append(deviceName);
        sb.append("/");
        sb.append(place);
        // Null and empty options both add no segment.
        if (option != null && option.length() > 0) {
            sb.append("/");
            sb.append(option);
        }

		getTracker();
		if (mTracker != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			CommonUtils.logDebug(LOG_TAG, "trackCore(path=["
					+ sb.toString() + "])");
			mTracker.trackPageView(sb.toString());
			mTracker.dispatch();
		} else {
			CommonUtils.logWarn(LOG_TAG, "mTracker is null");
		}

		// The Universal and Firebase path omits the device: "/<action>/<place>[/1][/<option>]".
		// For example, VIEW, place "login" and option "induce" give "/view/login/induce".
		StringBuffer sbUniversal = new StringBuffer();

		sbUniversal.append("/");
		sbUniversal.append(action.toString());
		sbUniversal.append("/");
		sbUniversal.append(place);
		// "/1" is added only when place is exactly "splash". A place already built by getPlaceMain
		// for splash is "splash/1" and does not match.
		if(place.equals(Place1.SPLASH.toString())) {
			sbUniversal.append("/");
			sbUniversal.append("1");
		}

		if (option != null && option.length() > 0) {
			sbUniversal.append("/");
			sbUniversal.append(option);
		}


		// Universal Analytics
		if (universalAnalytics != null) {
			universalAnalytics.trackPageView(sbUniversal.toString());
		}

        // Firebase Analytics
		if (isAvailableFirebase()) {
			// A null gtmOption and a given one reach the same call, and only the last argument
			// differs.
			if(gtmOption == null) {
				firebaseAnalytics.trackPageView(action, sbUniversal.toString(), getPrePlace(), null);
			} else {
				firebaseAnalytics.trackPageView(action, sbUniversal.toString(), getPrePlace(), gtmOption);
			}
        }

		// History info is cleared after every send from this method.
		GalapagosApplication.clearHistoryInfo();

		// A widget action labels only one page view and then falls back to VIEW.
		if(((mMetaViewAction == TrackingAction.WIDGET4X) || (mMetaViewAction == TrackingAction.WIDGET1X))) {
				// 一度発動した場合はVIEWに戻す
				mMetaViewAction = TrackingAction.VIEW;
		}
	}
	
	// 旧 Google Analytics Tracker は使用しない
	private GoogleAnalyticsTracker getTracker() {
		return null;
	}

	/**
	 * イベントを PV として送る
	 * 
	 * @param action
	 * @param category
	 * @param option
	 */
	protected void trackEventAsPV(TrackingAction action, String category, String option) {
		// Events are sent as page views with the current device values. The category string takes
		// the place slot.
		trackPVCore(action, Build.BRAND, Build.MODEL, category, option);
	}

	protected void trackEventAsPV(TrackingAction action, String category, String option, String gtmOption) {
		trackPVCore(action, Build.BRAND, Build.MODEL, category, option, gtmOption);
	}


	@Override
	public void onSetSex(String value) {
		// Translates the login code through Sex.fromWebAPIValue. Any unknown code sets UNKNOWN.
		setSex(Sex.fromWebAPIValue(value));
	}

	/**
	 * Public entry to trackPageView, so the same last-place suppression applies.
	 */
	public void trackPV() {
		trackPageView();
	}

	/**
	 * Same as appendContent but without the leading slash, because trackPVCore adds one before the
	 * option.
	 */
	private void appendContentYoutube(StringBuffer sb) {
		String contentId = mContentInfo.id;
		String contentTitle = mContentInfo.title;
		if(!TextUtils.isEmpty(contentId)) {
			sb.append(contentId);
		}
		if(!TextUtils.isEmpty(contentTitle)) {
			sb.append("/");
			sb.append(contentTitle);
		}
	}

	/**
	 * YouTube 再生画面からの PV を送る
	 */
	public void trackPVFromYoutube() {
		// getPlaceFull is used here, not the Ex form, and that value becomes the last place below.
		String path = getPlaceFull();
		StringBuffer sb = new StringBuffer();

		// コンテンツ
		appendContentYoutube(sb);

		trackPVCore(getMetaViewAction(), Build.BRAND, Build.MODEL,
				path, sb.toString());
		// Because the stored last place lacks the content id, a later trackPageView in detail
		// builds a different string and is not suppressed by this call.
		mLastPlace = path;
	}

	/**
	 * コンテンツ一覧画面カテゴリ対応
	 */
	public void trackCategoryFromTop() {

		// The legacy path has device and place segments. The Universal and Firebase paths below
		// are built the same way but without the device. This method does not update the last
		// place or reset a widget action.
		StringBuffer sb = new StringBuffer();

		sb.append("/");
		sb.append(getMetaViewAction().toString());

		// デバイス
		appendDevice(sb);

		// 場所
		appendPlace1(sb);

		// コンテンツ
		appendContent(sb);

		// カテゴリ
		appendCategory(sb);

		getTracker();

		if (mTracker != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			CommonUtils.logDebug(LOG_TAG, "trackCore(path=["
					+ sb.toString() + "])");
			mTracker.trackPageView(sb.toString());
			mTracker.dispatch();
		} else {
			CommonUtils.logWarn(LOG_TAG, "mTracker is null");
		}


		if (universalAnalytics != null) {

			StringBuffer sbUniversal = new StringBuffer();
			sbUniversal.append("/");
			sbUniversal.append(getMetaViewAction().toString());
			// Each back end gets its own buffer because appendPlace1, appendContent and
			// appendCategory write into the buffer they are given.
			appendPlace1(sbUniversal);
			appendContent(sbUniversal);
			appendCategory(sbUniversal);
			universalAnalytics.trackPageView(sbUniversal.toString());
		}

		// Firebase Analytics
		if (isAvailableFirebase()) {
			StringBuffer sbFireBase = new StringBuffer();
			sbFireBase.append("/");
			sbFireBase.append(getMetaViewAction().toString());
			appendPlace1(sbFireBase);
			appendContent(sbFireBase);
			appendCategory(sbFireBase);
			// Firebase receives the meta action as an enum alongside the path and the previous
			// place.
			firebaseAnalytics.trackPageView(getMetaViewAction(), sbFireBase.toString(), getPrePlace(), null);
		}

		// Cleared here as well, so every track path that reaches a back end ends with cleared
		// history.
		GalapagosApplication.clearHistoryInfo();
	}
	
	public void trackSoundDialogView(String id, String title) {
		setContent(id, title);
		// setContent must run first, because both strings read the stored content.
		trackAndDispatch(createSoundDialogViewString(true), createSoundDialogViewString(false), TrackingAction.VIEW);
	}

	/**
	 * Form: "/view[/<carrier>/<model>]/<placeMain>/dldialog[/<id>][/<title>]". The device segment
	 * appears only in the first string built for the legacy tracker.
	 */
	private String createSoundDialogViewString(boolean isIncludeDevice) {
		StringBuffer sb = new StringBuffer();

		appendTrackingAction(sb, TrackingAction.VIEW);	// アクション

		if(isIncludeDevice) {
			appendDevice(sb);						    // デバイス
		}
		// The main place is used, so the detail and navi suffixes never appear in this path.
		sb.append("/");
		sb.append(getPlaceMain());				    // 場所

		appendDlDialog(sb);
		appendContent(sb);							//コンテンツ
		
		return sb.toString();
	}

	public void trackSoundStreamingEvent() {
		trackAndDispatch(createSoundStreamingEvent(true), createSoundStreamingEvent(false), TrackingAction.STREAMING);
	}

	private String createSoundStreamingEvent(boolean isIncludeDevice) {
		StringBuffer sb = new StringBuffer();

		appendTrackingAction(sb, TrackingAction.STREAMING);                 // アクション
		if (isIncludeDevice) {
			appendDevice(sb); 							// デバイス
		}
		sb.append("/");
		sb.append(getPlaceMain());					// 場所
		appendDlDialog(sb);
		appendContent(sb);							//コンテンツ

		return sb.toString();
	}
	
	/**
	 * Takes ready-built paths: trackerPath includes the device and analyticsPath does not.
	 * promoAction is passed to Firebase as the action.
	 */
	private void trackAndDispatch(String trackerPath, String analyticsPath, TrackingAction promoAction) {

		// Tracker
		if (mTracker == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			GoogleAnalyticsTracker tracker = getTracker();

			if (tracker != null) {
				CommonUtils.logDebug(LOG_TAG, "trackCore(path=["
						+ trackerPath + "])");
				tracker.trackPageView(trackerPath);
				tracker.dispatch();
			}
		}

		// UniversalAnalytics
		if (universalAnalytics != null) {
			// Both Universal and Firebase receive the same path without the device.
			universalAnalytics.trackPageView(analyticsPath);
		}

        // FirebaseAnalytics
        if (isAvailableFirebase()) {
			firebaseAnalytics.trackPageView(promoAction, analyticsPath, getPrePlace(), null);
        }

		GalapagosApplication.clearHistoryInfo();
	}

    /**
	 * 画面復帰時の PV コール
	 * 
	 * @param pv
	 * @param spi
	 * @param page
	 */
	public void trackResumePV(String pv, String spi, String page) {
		// The two strings are joined with no separator, and page becomes the option segment.
		// Example: "top" and "_sp" give "top_sp".
		String loc = pv + spi;
		trackPVCore(getMetaViewAction(), Build.BRAND, Build.MODEL,
				loc, page);
	}

	/**
	 * コンテンツ一覧画面カテゴリ対応
	 */
	public void trackCategoryFromContentList() {
		// Like trackCategoryFromTop, but the place is getPlaceFull and the category id is appended
		// raw by appendCategoryFromContentList.
		StringBuffer sb = new StringBuffer();

		sb.append("/");
		sb.append(getMetaViewAction().toString());

		// デバイス
		appendDevice(sb);

		// 場所
		sb.append("/");
		// The detail and navi suffixes are included here, before the content and category
		// segments.
		sb.append(getPlaceFull());

		// コンテンツ
		appendContent(sb);

		// カテゴリ
		appendCategoryFromContentList(sb);

		getTracker();

		if (mTracker != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			CommonUtils.logDebug(LOG_TAG, "trackCore(path=["
					+ sb.toString() + "])");
			mTracker.trackPageView(sb.toString());
			mTracker.dispatch();
		} else {
			CommonUtils.logWarn(LOG_TAG, "mTracker is null");
		}

		// Universal Analytics
		if (universalAnalytics != null) {

			// Built without the device segment, and in the same order as the legacy path.
			StringBuffer sbUniversal = new StringBuffer();
			sbUniversal.append("/");
			sbUniversal.append(getMetaViewAction().toString());
			sbUniversal.append("/");
			sbUniversal.append(getPlaceFull());
			appendContent(sbUniversal);
			appendCategoryFromContentList(sbUniversal);
			universalAnalytics.trackPageView(sbUniversal.toString());

		}

		// Firebase Analytics
		if (isAvailableFirebase()) {
			StringBuffer sbFireBase = new StringBuffer();
			sbFireBase.append("/");
			sbFireBase.append(getMetaViewAction().toString());
			sbFireBase.append("/");
			sbFireBase.append(getPlaceFull());
			appendContent(sbFireBase);
			appendCategoryFromContentList(sbFireBase);
			firebaseAnalytics.trackPageView(getMetaViewAction(), sbFireBase.toString(), getPrePlace(), null);
		}

		GalapagosApplication.clearHistoryInfo();
	}
	
	public void trackErrorEvent(String errorLabel, boolean isRecovery) {
		// Tracker
		if (mTracker != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			// The legacy value is 1 for recovery and 0 for fatal.
			mTracker.trackEvent(EVENT_CATEGORY_LOG, EVENT_ACTION_ERROR, errorLabel, isRecovery ? TRACKER_ERROR_RECOVERY : TRACKER_ERROR_FAILED);
			mTracker.dispatch();
		}

		if (universalAnalytics != null) {
			// Universal and Firebase take a fatal flag, which is the inverse of isRecovery.
			universalAnalytics.sendErrorTracking(errorLabel, !isRecovery);
		}

		if(isAvailableFirebase()) {
			firebaseAnalytics.sendErrorTracking(errorLabel, !isRecovery);
		}
	}

    /**
     * YOUTUBEイベント
     */
        public void trackYoutubeEvent(String cid, String title) {
            // Option form: "<cid>/youtube/<title>". A null cid or title appears as "null".
            StringBuffer sb = new StringBuffer();
            sb.append(cid);
            sb.append("/");
            sb.append("youtube");
            sb.append("/");
            sb.append(title);
        trackEventAsPV(TrackingAction.VIEW, getPlaceFull(), sb.toString());
            // Setting the last place to "youtube" makes a following trackPageView on the YOUTUBE
            // screen with no detail or navi suffix build the same string, so it is skipped.
            mLastPlace = Place1.YOUTUBE.toString();
        }

	/**
	 * 「利用機能」を設定する
	 */
	public void setQueryFunc(String queryFunc) {
		// The query function goes into dimension 8 for each back end that is present.
		if (universalAnalytics != null) {
			// Universal
			universalAnalytics.setCustomVar(DEMENSION_INDEX_QUERYFUNC, queryFunc);
		}

		// Firebase
		if (isAvailableFirebase()) {
			firebaseAnalytics.setCustomVar(DEMENSION_INDEX_QUERYFUNC, queryFunc);
		}
	}

	/**
	 * Firebase is used only when the wrapper exists and the device runs Android 4.1 (API 16) or
	 * later.
	 */
	private boolean isAvailableFirebase(){
		return (firebaseAnalytics != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? true : false;
	}
}
