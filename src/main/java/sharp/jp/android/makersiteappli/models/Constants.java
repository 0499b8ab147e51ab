/*
 * Gathers the app's shared constants (logging switches, connection settings, layout fractions,
 * intent and broadcast keys, table names and many numeric type codes) and resolves per-purpose
 * cache directories on external storage. Every cache getter passes a subdirectory name, or null,
 * to getCachePath, which builds a path under the external storage root and creates it when
 * missing. If that fails it falls back to Context.getExternalCacheDir(), and as a last step calls
 * recoverOrThrowException to rebuild the chain level by level or throw
 * CacheDirNotAvailableException. Three static fields are not final and so act as shared state: the
 * download folder Uri that setDownloadFolderUri writes, FROM_LIST_CONTENT_ACTIVITY_VALUE and
 * ERROR_CODE_NO_ERROR. The ConsContenType enum turns int codes back into constants through a map
 * filled once at class initialization.
 */
package sharp.jp.android.makersiteappli.models;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.config.DebugConfig;
import sharp.jp.android.makersiteappli.exception.CacheDirNotAvailableException;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;

/**
 * アプリ共通定数ファイル
 */
public class Constants {
    // ログを出力するかどうか
    public static final boolean LOG_ERROR = true;
    /**
     * LOG_ERROR, LOG_WARN and LOG_INFO are literal compile-time constants, so an if guarded by a
     * false flag is dead code the Java compiler may drop, and because constants are inlined into
     * the classes that read them, changing a flag needs those classes rebuilt too.
     */
    public static final boolean LOG_WARN = false;
    public static final boolean LOG_INFO = false;
    /**
     * Unlike the flags above, this one copies DebugConfig.DEBUG; it is inlined into callers only
     * if that field is itself a constant variable, otherwise it is read when Constants is
     * initialized.
     */
    public static final boolean LOG_DEBUG = DebugConfig.DEBUG;

    // プロキシホスト名
    public static final String HTTP_PROXY = null;

    // プロキシポート
    public static final int HTTP_PROXY_PORT = 8080;

    // 通信用：接続プロトコル
    public static final String CONNECT_SCHEME_HTTP = "http";
    /**
     * The scheme strings carry no "://" separator, so a URL built from them needs it added;
     * CONNECT_PORT_80 and CONNECT_PORT_443 are the standard default ports for http and https
     * respectively.
     */
    public static final String CONNECT_SCHEME_HTTPS = "https";

    // 通信用：接続ポート
    public static final int CONNECT_PORT_80 = 80;
    public static final int CONNECT_PORT_443 = 443;

    // 通信用：http通信 接続タイムアウト
    public static final int CONNECT_TIME_OUT = 10000;

    // 通信用：http通信 読み込みタイムアウト
    public static final int READ_TIME_OUT = 10000;

    // 通信用：文字エンコード
    public static final String UTF8 = "UTF-8";

    // 通信用：Httpレスポンス正常
    public static final int HTTP_STATUS_OK = 200;

    // アクセス結果
    public static final int ACCESS_RESULT_OK = 0;
    /**
     * The success code is 0 and the failure code 1, so a result should be compared with
     * ACCESS_RESULT_OK rather than treated as a truth value where nonzero means success.
     */
    public static final int ACCESS_RESULT_NG = 1;

    //actionbar設定 バック画面の高さ
    public static final float ACTION_BAR_HEIGHT_PCT = 0.125f;

    //top画面の下部のマージン
    public static final float TOP_SCR_BOTTOM_PADDING_PCT = 0.005f;

    //top画面に、セクション名バックグラウンドの高さ
    public static final float SECTION_TITLE_HEIGHT_PCT = 0.068f;

    //ContentId_Title_type
    public static final String EX_CONTENT_ID = "Content id";
    public static final String EX_CONTENT_TITLE = "Content title";
    public static final String EX_CONTENT_TYPE = "Content type";

    //top画面から遷移したかどうか
    public static final String EX_START_FROM_TOP_ACTIVITY = "start from top";

    //Tracking用に遷移先Activity名
    public static final String EX_TRACKING_ACTION = "Tracking Action";

    /**
     * These layout values are fractions, not percents, despite the PCT suffix: 0.018 stands for
     * 1.8%.
     */
    public static final float TOP_SCR_MARGIN_TOP_MOST_PCT = 0.018f;

    public static final float TOP_SCR_MARGIN_LEFT_MOST_PCT = 0.014f;

    public static final float TOP_SCR_MARGIN_RIGHT_MOST_PCT = 0.014f;

    public static final float TOP_SCR_MARGIN_BETWEEN_COL_1_2_PCT = 0.005f;

    public static final float TOP_SCR_MARGIN_BETWEEN_COL_2_3_PCT = 0.006f;

    public static final float TOP_SCR_MARGIN_BETWEEN_COL_3_4_PCT = 0.005f;

    public static final float TOP_SCR_MARGIN_BETWEEN_ROW_PCT = 0.007f;

    public static final float TOP_SCR_IMG_HEIGHT_PCT = 0.236f;

    /**
     * Across one row the widths add up exactly: four images at 0.239 give 0.956, and outer margins
     * 0.014 + 0.014 plus gaps 0.005 + 0.006 + 0.005 give 0.044, for a total of 1.000, matching
     * TOP_SCREEN_COLUMN = 4; changing one of these alone breaks that sum.
     */
    public static final float TOP_SCR_IMG_WIDTH_PCT = 0.239f;

    // EULA画面設定
    public static final String KEY_EULA = "key_eula";
    public static final String KEY_EULA_MYAQUOS = "key_eula_myaquos";

    public static final String KEY_OPT = "key_opt";

    // 各コンテンツアイテム画像等に使う状態
    public static final String NORMAL_IMAGE = "normal";
    /**
     * PRESSED_IMAGE is "press", not "pressed", so names built from the state must use these
     * constants rather than the spelled-out word.
     */
    public static final String PRESSED_IMAGE = "press";
    public static final String FOCUS_IMAGE = "focus";

    /**
     * Each of these action strings is identical to its constant's name, which keeps the strings
     * unique as long as the names stay unique.
     */
    public static final String HISTORY_TABLE_CHANGED = "HISTORY_TABLE_CHANGED";
    // フラグメント初期化完了
    public static final String FRAGMENT_INIT_FINISHED = "FRAGMENT_INIT_FINISHED";
    public static final String ADD_SHORTCUT_DIALOGUE_SCREEN_FINISHED = "ADD_SHORTCUT_DIALOGUE_SCREEN_FINISHED";
    public static final String RECOMMENDATION_REFRESH = "RECOMMENDATION_REFRESH";
    // フラグメントのサイズが変わったから レシーブ
    public static final String ON_FRAGMENT_SIZE_CHANGED = "ON_FRAGMENT_SIZE_CHANGED";
    public static final String ON_FRAGMENT_SIZE_CHANGED_VALUE = "ON_FRAGMENT_SIZE_CHANGED_VALUE";

    // フラグメント種別
    public static final int FRAGMENT_KATEGORI = 32;
    /**
     * The fragment kinds 32, 64 and 128 are the single bits 1<<5, 1<<6 and 1<<7, so they never
     * overlap and can be combined with | and tested with & without ambiguity.
     */
    public static final int FRAGMENT_NINKI = 64;
    public static final int FRAGMENT_SINCHAKU = 128;

    //トップ画面の1行あたりの列数
    public static final int TOP_SCREEN_COLUMN = 4;

    //共通パラメータ
    //表す含有するプレフィクス
    public static final String CONTAIN_PR_PREFIX = "contain_pr=";

    /**
     * Each prefix already ends in "=", so a parameter is formed by appending the value directly,
     * e.g. LIST_TYPE_ID_PREFIX + "3" gives "list_type=3"; none of them adds an "&" separator
     * between parameters.
     */
    public static final String LIST_TYPE_ID_PREFIX = "list_type=";

    //search word prefix
    public static final String SEARCH_WORD_PREFIX = "search_word=";
    public static final String SEARCH_WORD_ID = "search_id=";

    //category id prefix
    public static final String CATEGORY_ID_PREFIX = "category_id=";

    //ジャンル id prefix
    public static final String GENRE_ID_PREFIX = "genre_id=";

    //change line comma
    public static final String NEW_LINE_CHARACTER = "\r\n";
    /**
     * TERMINATOR starts with SEPARATED_CHAR, so splitting text on "," alone also splits the ",."
     * terminator, leaving "." as a field of its own.
     */
    public static final String TERMINATOR = ",.";
    public static final String SEPARATED_CHAR = ",";

    // Download folder
    public static final String SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
    /**
     * Both folder strings are computed once, when Constants is first loaded, from
     * Environment.getExternalStorageDirectory(), and do not follow later storage changes; the
     * download folder ends with "/" and this one does not, so a "/" must be added before appending
     * a name here.
     */
    public static final String SDCARD_DEFAULT_FOLDER= Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Not final: starts null and, in the code shown, changes only in setDownloadFolderUri, which
     * writes it only when its checks pass, so any reader must handle null.
     */
    public static Uri SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER_URI = null;

    public static final String DEFAULT_PACKAGE_NAME = "";
    public static final String DEFAULT_CLASS_NAME = "";
    public static final String DEFAULT_PARAMETER = "";
    public static final String DEFAULT_PARAMETER_KEY = "";

    /**
     * The two widget action strings embed a fully qualified provider class name plus a suffix;
     * they are plain text, so renaming that class does not change them.
     */
    public static final String ACTION_START_MY_ALARM = "sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_START_MY_ALARM";
    public static final String WIDGET_STERT = "Widget_Start";
    public static final String WIDGET_ACTION_REFRESH = "sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_REFRESH";

    /**
     * 86400000 is 24 × 60 × 60 × 1000, one day in milliseconds, which fits in an int well below
     * Integer.MAX_VALUE (2147483647).
     */
    public static final int WIDGET_UPDATE_TIMER = 86400000; // 1日
    public static final String WIDGET_4WC_DEFAULT_SHOW = "4wcDefaultShow";
    public static final int WIDGET_4WC_DEFAULT_LIMIT = 5;

    public static final String CONSUME_POINT_DATA_API_NAME = "ポイント消費 API";
    public static final String GET_TRACKING_DATA_API_NAME = "収集データ API";
    public static final String GET_LIST_CONTENT_API_NAME = "一覧 API";
    public static final String GET_CONTENT_API_NAME = "コンテンツデータ API";
    public static final String GET_CONTENT_DETAIL_API_NAME = "コンテンツ詳細 API";
    public static final String GET_CONTENT_GENRE_API_NAME = "ジャンル API";
    public static final String GET_VERSION_UP_API_NAME = "バージョンアップ API";
    public static final String GET_WIDGET_API_NAME = "ウィジェット API";
    public static final String TOP_API_NAME = "トップ API";
    public static final String GET_SEARCH_PROFILE_API_NAME = "検索プロファイル API";
    public static final String NOTIFY_DOWNOADING_API_NAME = "ダウンロード通知 API";
    public static final String GET_FEELUX_STATUS_API_NAME = "FeelUX状態API";
    public static final String LOGIN_API_NAME = "ログイン API";

    public static final String DEFAULT_SEARCH_KIND_ID = "inapps";

    public static final String GALA_ACTION_VIEW = "sharp.jp.android.makersiteappli.GALA_ACTION_VIEW";

    public static final String CCT_PREFIX = "smsawis://cctab/";

    //ジャンルID
    public static final String GENRE_BINARY = "85";
    /**
     * Genre IDs here are Strings that repeat values in the nested Genre class (GENRE_BINARY equals
     * Genre.ID_BINARY, GENRE_SOUND equals Genre.ID_SOUND), while the TOP_ITEM_TYPE_GENRE_* values
     * hold the same numbers as ints; comparing across the two forms needs a conversion such as
     * Integer.parseInt.
     */
    public static final String GENRE_SOUND = "8";
    public static final String GENRE_MEMBERS_PAGE = "90";
    public static final String GENRE_SETTINGS = "91";
    public static final String GENRE_USAGE_STATS = "92";
    /**
     * Holds the same text as BINARY_DATA_OF_ITEM, so the two constants address the same entry
     * wherever either is used as a key; CONTENT_TYPE on the next line is the HTTP header name and
     * is unrelated to the int CONTENT_TYPE_* codes.
     */
    public static final String CONTENT_TYPE_TO_LIST_ACTION = "taptoitemtransitToList";
    public static final String CONTENT_TYPE = "Content-Type";
    //assertのタイトルpatternファイル名
    public static final String TOP_TITLE_IMAGE_ASSET = "titles";

    // アプリのストアリンク
    // （アプリ情報）_のリンク先をMarketURIが形で保有
    public static final String APP_LINK_ON_MARKET = "market://details?id=sharp.jp.android.makersiteappli";
    public static final String APP_LINK_ON_AMAZON_APP_STORE = "http://www.amazon.co.jp/gp/mas/dl/android?asin=B00NXILUTG";

    // Broadcastで利用する定数
    public static final String DOWNLOAD_COMPLETE_ACTION = "downloadcomplete";
    public static final String UPDATE_DOWNLOAD_PROGRESS_ACTION = "updateprogress";
    public static final String DOWNLOAD_PROGRESS_VALUE = "downloadProgress";
    public static final String FAILED_DOWNLOADER_ERROR_CODE = "failedDownloaderErrorCode";
    public static final String FAILED_TOP_SPLASH_ERROR_CODE = "failedTopSplashErrorCode";
    public static final String IS_FULL_SDCARD = "isFullSDcard";

    //startActivityForResultのリクエストコード
    public static final int REQUEST_EULA_CODE = 1;
    /**
     * Request codes 0 (login), 1 (EULA) and REQUEST_LOGIN_UPDATE_MEMBER_INFO 2 are distinct, which
     * is what lets one result handler tell the three requests apart.
     */
    public static final int REQUEST_LOGIN_CODE = 0;

    public static final String LOGIN_JSON_PATH = "jsons/json_loginResponse.json";

    //ダイアログアイコンのサイズ
    public static final int DIALOG_ICON_WIDTH = 70;
    public static final int DIALOG_ICON_HEIGH = 70;

    // top json
    public static final String TOP_JSON_PATH = "jsons/json_topResponse.json";
    /**
     * 500 * 1024 is 512000 bytes and 1024 * 1024 on the next line is 1048576 bytes; the products
     * are computed in int and widened to long, which is exact at these sizes.
     */
    public static final long INTERNAL_BUFFER_SIZE_IN_BYTES = 500 * 1024;
    public static final long EXTERNAL_BUFFER_SIZE_IN_BYTES = 1024 * 1024;
    public static final int BUFFER_SIZE = 1024;

    //top_item
    public static final String TOP_ITEM_ID = "top_item_id";
    public static final String TOP_ITEM_TYPE = "top_item_type";
    public static final String TOP_ITEM_SIZE = "top_item_size";
    public static final String TOP_ITEM_POSITION = "top_item_position";

    //item
    public static final String ITEM_IMAGE_ID = "item_image_id";
    public static final String ITEM_DESC = "item_desc";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_TITLE = "item_title";
    public static final String ITEM_TYPE = "item_type";
    public static final String ITEM_SIZE = "item_size";
    public static final String ITEM_TOP_ITEM_ID = "item_top_item_id";
    public static final String ITEM_ITEM_IMAGE_ID = "item_item_image_id";
    public static final String ITEM_LAST_UPDATE = "item_last_update";
    public static final String ITEM_IMAGE_LAST_UPDATE = "item_image_last_update";

    //contents
    public static final String CONTENT_COMPLEMENT = "content_complement";
    public static final String CONTENT_DESCR = "content_description";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_TITLE = "content_title";
    public static final String CONTENT_KIND = "content_kind";
    public static final String CONTENT_RANK = "content_rank";
    public static final String CONTENT_ITEM_ID = "content_item_id";
    public static final String CONTENT_LAST_UPDATE = "content_last_update";
    public static final String CONTENT_HEIGHT = "content_height";
    public static final String CONTENT_NEW_FLAG = "content_new_flag";
    public static final String CONTENT_UP_DOWN_FLAG = "content_up_down_flag";

    /**
     * INVALID_VALUE and FROM_OTHER share the value -1, so an == test on -1 cannot tell which of
     * the two was meant.
     */
    public static final int INVALID_VALUE = -1;

    // DBテーブル名
    public static final String TABLE_TOP_ITEM = "top_item";
    public static final String TABLE_ITEM = "item";
    public static final String TABLE_ITEM_IMAGE = "item_image";
    public static final String TABLE_CONTENT = "content";
    public static final String TABLE_SH_FOR_YOU_ITEM = "sh_for_you_item";

    public static final String BINARY_DATA_OF_ITEM = "taptoitemtransitToList";
    public static final String TRANSIT_SCREEN_OBJECT = "transitObj";

    public static final int FROM_OTHER = -1;
    public static final int FROM_TOP = 0;
    public static final int FROM_GENRE_TOP = 1;
    public static final int FROM_CONTENT_GENRE_TOP = 2;
    public static final String EXTRA_FROM_ACTIVITY = "EXTRA_FROM_ACTIVITY";
    /**
     * Not final and starts at 0, the same value as FROM_TOP; any code may reassign it, so what a
     * reader sees depends on what ran before.
     */
    public static int FROM_LIST_CONTENT_ACTIVITY_VALUE = 0;

    //Top item drag from new
    public static final int TOP_DRAG_IS_NEW = 1;
    public static final int TOP_DRAG_IS_NOT_NEW = 0;
    /**
     * The top content kinds 0 and 1 equal EX_LIST_CONTENT_KIND_NORMAL and EX_LIST_CONTENT_KIND_PR,
     * while the drag flags above use 1 for new and 0 for not new.
     */
    public static final int EX_TOP_CONTENT_KIND_NORMAL = 0;
    public static final int EX_TOP_CONTENT_KIND_PR = 1;

    public static final String MEMBER_REG_FROM_NAVI_MENU = "1"; //ナビゲーションメニューから遷移する
    public static final String MEMBER_REG_FROM_MEMBERS_INFO = "2"; //会員情報から遷移する
    public static final String MEMBER_REG_FROM_AUTO_LOGIN_SETTING = "3"; //自動ログイン設定画面から遷移する
    public static final String MEMBER_REG_FROM_TOP = "4"; //トップから遷移する

    public static final String EX_EULA = "ex_eula";

    // トップ画面のアイテム種別
    public static final int TOP_ITEM_TYPE_TOP_TITLE = 0;
    public static final int TOP_ITEM_TYPE_TOP_CLOSEUP = 1;
    public static final int TOP_ITEM_TYPE_TOP_BANNER = 2;
    public static final int TOP_ITEM_TYPE_TOP_FEATURE = 3;
    /**
     * Not a top item type despite its place in this list: 19 is also TOP_ITEM_TYPE_TOP_SUPPORT4's
     * value, and it is one less than GENRE_TOP_CONTENT_MAX (20).
     */
    public static final int GENRE_TOP_CONTENT_FEATURE_MAX = 19;
    public static final int TOP_ITEM_TYPE_TOP_CATEGORY = 4;
    public static final int TOP_ITEM_TYPE_TOP_SPLASH = 5;
    public static final int TOP_ITEM_TYPE_TOP_FOREHEAD_MENU = 6;
    public static final int TOP_ITEM_TYPE_TOP_KNOWHOW = 7;
    public static final int TOP_ITEM_TYPE_TOP_APPS = 8;
    public static final int TOP_ITEM_TYPE_TOP_WALL_PAPERS = 9;
    public static final int TOP_ITEM_TYPE_TOP_MAIL_MATERIALS = 10;
    public static final int TOP_ITEM_TYPE_TOP_SOUNDS = 11;
    public static final int TOP_ITEM_TYPE_TOP_DLFONT = 12;
    public static final int TOP_ITEM_TYPE_TOP_DLDIC = 13;
    public static final int TOP_ITEM_TYPE_TOP_SUPPORT1 = 14;
    public static final int TOP_ITEM_TYPE_TOP_SUPPORT2 = 15;
    public static final int TOP_ITEM_TYPE_TOP_PROD_LINEUP = 16;
    public static final int TOP_ITEM_TYPE_TOP_KNOWHOW_CATEGORY = 17;
    public static final int TOP_ITEM_TYPE_TOP_SUPPORT3 = 18;
    public static final int TOP_ITEM_TYPE_TOP_SUPPORT4 = 19;
    public static final int TOP_ITEM_TYPE_TOP_SUPPORT5 = 20;
    /**
     * The TOP_ITEM_TYPE_TOP_* codes run 0 through 21 with no gaps or repeats; the
     * TOP_ITEM_TYPE_GENRE_* codes further down reuse 1–8, so the two sets cannot share one switch.
     */
    public static final int TOP_ITEM_TYPE_TOP_ADVERTISING = 21;


    //コンテンツタイプ
    public static final int CONTENT_TYPE_ADVERTISING = 16;
    public static final int CONTENT_TYPE_CCT = 15;
    public static final int CONTENT_TYPE_WEB_VIEW_AREA = 14;
    public static final int CONTENT_TYPE_YOUTUBE_INDUCTION = 13;
    public static final int CONTENT_TYPE_MENU_GROUP = 12;
    public static final int CONTENT_TYPE_WEB_VIEW_STANDARD = 11;
    public static final int CONTENT_TYPE_YOUTUBE = 10;
    public static final int CONTENT_TYPE_MEMBERS = 9;
    public static final int CONTENT_TYPTE_CONTENT_DATA = 8;
    public static final int CONTENT_TYPE_STREAM_VIDEO = 7;
    public static final int CONTENT_TYPE_ANDROID_MARKET = 6;
    public static final int CONTENT_TYPE_BROWSER = 5;
    /**
     * These int content types (1–16) are a separate code space from ConsContenType below: web view
     * is 4 here but TYPE_WEBVIEW is 14 there, and 14 here is CONTENT_TYPE_WEB_VIEW_AREA, so a code
     * must be read with the table it came from.
     */
    public static final int CONTENT_TYPE_WEB_VIEW = 4;
    public static final int CONTENT_TYPE_CONTENT_DETAIL_SCREEN = 3;
    public static final int CONTENT_TYPE_LIST_SCREEN = 2;
    public static final int CONTENT_TYPE_CONTENT_GENE_SCREEN = 1;

    public static final String CONTENT_GENRE_SCREEN_NAME = "ジャンル screen";
    public static final String LIST_CONTENT_SCREEN_NAME = "一覧 screen";
    public static final String LOGIN_SCREEN_NAME = "ログイン screen";
    public static final String SETTING_02_SCREEN_NAME = "設定02 screen";
    public static final String SETTING_03_SCREEN_NAME = "設定03 screen";
    public static final String DETAIL_SCREEN_NAME = "コンテンツ詳細 screen";
    public static final String SETTING_STORING_SCREEN_NAME = "設定 ログ収集 screen";
    public static final String TOP_SCREEN_NAME = "トップ screen";

    public static final String EX_MAIN_TITLE = "EX_MAIN_TITLE";
    public static final String EX_SHSHOW_VERSION_UP_FORCE_FROM_LAUNCHER = "EX_SHSHOW_VERSION_UP_FORCE_FROM_LAUNCHER";
    public static final String EX_HAS_VERSION_UP_FP = "EX_HAS_VERSION_UP_FP";
    public static final String EX_HAS_NEW_AGREEMENT = "EX_HAS_NEW_AGREEMENT";

    public static final String INTENT_EXT_LANCHER_BOOT_FROM = "ext_boot_from";
    public static final String INTENT_EXT_WIDDGET_LANCHER_BOOT_FROM = "ext_boot_from_widget_lancher";
    public static final String INTENT_EXT_TNA_BOOT_FROM = "ext_tna_boot_from";

    /**
     * The boot-from codes 1–25 are distinct and consecutive, so a new code stays unique by taking
     * the next number, 26.
     */
    public static final int BF_TOP_NEW = 1;
    public static final int BF_TOP_NEW_EULA = 2;
    public static final int BF_NEW_WIDGET_PROVIDER = 3;
    public static final int BF_INFO_WIDGET_INITIALIZE_SERVICE = 4;
    public static final int BF_IWIS2 = 5;
    public static final int BF_INFO_WIDGET_PROVIDER_1 = 6;
    public static final int BF_INFO_WIDGET_PROVIDER_2 = 7;
    public static final int BF_INFO_WIDGET_PROVIDER_3 = 8;
    public static final int BF_IWIS3 = 9;
    public static final int BF_ACTION_BAR = 10;
    public static final int BF_LAUNCHER_1 = 11;
    public static final int BF_LAUNCHER_2 = 12;
    public static final int BF_GALA_RECEIVER = 13;
    public static final int BF_COMMON_UTILS = 14;
    public static final int BF_IWP_LN = 15;
    public static final int BF_TOP_SCREEN = 16;
    public static final int BF_CONTENT_LIST_SCREEN = 17;
    public static final int BF_APP_INDEXING = 18;
    public static final int BF_SPLASH = 19;
    public static final int BF_NOTIFICATION = 20;
    public static final int BF_TOP_SP_SCREEN = 21;
    public static final int BF_TOP_PD_SCREEN = 22;
    public static final int BF_TOP_UF_SCREEN = 23;
    public static final int BF_TOP_EJ_SCREEN = 24;
    public static final int BF_IWP_LN_CCT = 25;


    public static final String EX_POSITION = "EX_POSITION";
    public static final String EX_MAP_SEARCH_KEY = "MAP_SEARCH_KEY";
    public static final String EX_SEARCH_KEY = "SEARCH_KEY";
    public static final String EX_SEARCH_ID_KEY = "ID_SEARCH";
    public static final String EX_SEARCH_TEXT_KEY = "TEXT_SEARCH";
    public static final String EX_GENRE_TITLE = "exgenretitle";
    public static final String EX_LIST_CONTENT_SELECTED_ID = "exlistcontentid";
    public static final String EX_SOUND = "EX_SOUND";
    public static final String EX_START_FROM_LINK = "EX_START_FROM_LINK";

    public static final String EX_TOP_APP = "TOP_APP";
    public static final String EX_UPDATE_APP = "UPDATE_APP";
    public static final String EX_LOGIN_APP = "LOGIN_APP";
    //アプリ終了される
    public static final String EX_FINISH_APP = "FINISH_APP";
    //アプリ終了される
    public static final String EX_EXIT_APP = "EX_EXIT_APP";
    public static final String EX_EXIT_APP_VALUE = "1";

    public static final String EX_LOGIN_ID = "EX_LOGIN_ID";
    public static final String EX_GID_FOR_SEND = "EX_GID_FOR_SEND";

    //webviewActivityに渡すIntent Data
    public static final String EX_SEARCH_KIND_INDEX = "EX_SEARCH_KIND_INDEX";
    public static final String EX_WEBVIEW_URL = "EX_WEBVIEW_URL";
    // EX_WEBVIEW_URLと違って、Static Stringではなくて、Server URL
    public static final String EX_WEBVIEW_URL_ONLY_FROM_SERVER = "EX_WEBVIEW_URL_ONLY_FROM_SERVER";
    // WebViewActivityをどうような目的で渡すかをチェックする
    public static final String EX_WEBVIEW_TYPE = "EX_WEBVIEW_TYPE";
    public static final int EX_WEBVIEW_TYPE_SEARCH = 0;
    //受信側のID
    public static final String EX_RECEIVER_ID = "EX_RECEIVER_ID";

    public static final String FILTER_TYPE = "filter_type";
    public static final String GET = "GET";

    //コンテンツ一覧画面を開く時の類型
    public static final String EX_LIST_CONTENT_TYPE = "EX_LIST_CONTENT_TYPE";

    //コンテンツ一覧画面に渡すIntentのキー
    public static final String EX_LIST_CONTENT_GENRE_CONTENT = "EX_LIST_CONTENT_GENRE_CONTENT";

    public static final String EX_LIST_CONTENT_GENRE_TYPE = "EX_LIST_CONTENT_GENRE_TYPE";

    public static final String EX_LIST_CONTENT_GENRE_ID = "EX_LIST_CONTENT_GENRE_ID";

    public static final String EX_LIST_CONTENT_ID = "EX_LIST_CONTENT_ID";

    public static final String EX_LIST_CONTENT_NAME = "EX_LIST_CONTENT_NAME";

    public static final String EX_LIST_CONTENT_CATEGORY_NAME = "EX_LIST_CONTENT_CATEGORY_NAME";

    public static final String EX_LIST_CONTENT_CATEGORY_ID = "EX_LIST_CONTENT_CATEGORY_ID";

    public static final String EX_LIST_CONTENT_TAB_INDEX = "EX_LIST_CONTENT_TAB_INDEX";

    public static final String EX_LIST_CONTENT_SCROLL_POSITION = "EX_LIST_CONTENT_SCROLL_POSITION";

    public static final String LOCAL_URL = "(local)";

    //コンテンツ一覧画面を開く時の操作種別
    public static final int EX_LIST_CONTENT_NEW_APP = 0;
    /**
     * EX_LIST_CONTENT_NEW_APP and EX_LIST_CONTENT_NORMAL are both 0, and EX_LIST_CONTENT_SEARCH
     * and EX_LIST_CONTENT_NEW_NOTIFY are both 2, so a value of 0 or 2 matches either name of its
     * pair; the list is also out of numeric order, with CATEGORY_GROUP at 10 and DEFAULT at 7.
     */
    public static final int EX_LIST_CONTENT_NORMAL = 0;
    public static final int EX_LIST_CONTENT_SPECIAL_FEATURE_ARTICLE = 1;
    public static final int EX_LIST_CONTENT_SEARCH = 2;
    public static final int EX_LIST_CONTENT_NEW_NOTIFY = 2;
    public static final int EX_LIST_CONTENT_ADS = 3;
    public static final int EX_LIST_CONTENT_GENRE = 4;
    public static final int EX_LIST_CONTENT_CATEGORY = 5;
    public static final int EX_LIST_CONTENT_ORTHER = 6;
    public static final int EX_LIST_CONTENT_CATEGORY_GROUP = 10;
    public static final int EX_LIST_CONTENT_CATEGORY_ALL = 8;
    public static final int EX_LIST_CONTENT_DEFAULT = 7;
    public static final int EX_LIST_CONTENT_LAUNCH = 9;

    //コンテンツ種別
    public static final int EX_LIST_CONTENT_KIND = 1;
    public static final int EX_LIST_CONTENT_KIND_NORMAL = 0;
    public static final int EX_LIST_CONTENT_KIND_PR = 1;
    public static final int EX_LIST_CONTENT_KIND_PC = 2;
    public static final int EX_LIST_CONTENT_KIND_COCORO_MEMBERS = 4;
    public static final int EX_LIST_CONTENT_KIND_CAMPAIGN = 5;
    public static final int EX_LIST_CONTENT_KIND_BANNER = 6;
    public static final int EX_LIST_CONTENT_KIND_PRODUCT_INFO = 7;
    public static final int EX_LIST_CONTENT_KIND_WEBVIEW = 8;
    public static final int EX_LIST_CONTENT_KIND_MEMBER_BENEFITS = 9;
    public static final int EX_LIST_CONTENT_KIND_GENRE_BANNER = 10;
    public static final int EX_LIST_CONTENT_KIND_AD_NATIVE = 11;

    //ランク種別
    public static final int EX_LIST_CONTENT_RANK_NORMAL = 0;
    public static final int EX_LIST_CONTENT_RANK_SPECS = 1;

    //アイテムサイズ
    public static final int ITEM_FULL_SIZE = 0;
    public static final int ITEM_HALF_SIZE = 1;
    public static final int ITEM_BIG_SIZE = 2;
    public static final int CONTENT_NO_NEED_AUTH = 0;
    public static final int CONTENT_NEED_AUTH = 1;

    /**
     * Each border size is its plain size plus 4: full 0→4, half 1→5, big 2→6; the native ad sizes
     * reuse these pairs, small as 0/4 like full and medium as 2/6 like big.
     */
    public static final int ITEM_FULL_SIZE_BORDER = 4;
    public static final int ITEM_HALF_SIZE_BORDER = 5;
    public static final int ITEM_BIG_SIZE_BORDER = 6;

    public static final int ITEM_AD_NATIVE_SMALL_BORDER = 4;
    public static final int ITEM_AD_NATIVE_SMALL = 0;

    public static final int ITEM_AD_NATIVE_MEDIUM_BORDER = 6;
    public static final int ITEM_AD_NATIVE_MEDIUM = 2;

    //1画面に表示する数
    public static final int CLOSEUP_NUM_ON_SCREEN = 4;
    public static final int SIMPLE_VIEW_ITEM_NUM_ON_SCREEN = 4;

    public static final String PARSE_JSON_ERROR_LOG = "Parse json error: ";
    public static final String SESSION_TIMEOUT_INFO_LOG = "Session timeout!";
    public static final String UN_EXPECTED_ERROR_LOG = "Unexpected error happens.";
    public static final String STAR_OUTPUT_LOG = "**************************************************************";

    public static final String ON_BOTTOM_IS_REACHED = "ON_BOTTOM_IS_REACHED";


    public static final int SCORING_TARGET = 1;
    public static final int SCORING_NON_TARGET = 0;

    public static final String NOTIFY_TAG = "SHSHOW_INFO";
    public static final int NOTIFY_ID_SHSHOW_INFO = 1;
    /**
     * A String, so it matches only through equals on the whole text; the two later session timeout
     * values are patterns instead.
     */
    public static final String SESSION_TIMEOUT_ERR = "2300010";

    public static final int CONTENT_NEW_ARRIVAL_FLAG = 1;

    //NEW ICON lIST
    public static final int NEW_ICON_LIST_TYPE = 0;
    //NEW ARRIVAL
    public static final int NEW_ARRIVAL_LIST_TYPE = 0;
    //NEW ARRIVAL
    public static final int GENRE_NEW_ARRIVAL_LIST_TYPE = 2;

    //FAVOURITE
    public static final int FAVOURITE_LIST_TYPE = 1;
    /**
     * Each genre list type is its plain list type plus 2: favourite 1 becomes 3 and new arrival 0
     * becomes 2; NEW_ICON_LIST_TYPE shares 0 with NEW_ARRIVAL_LIST_TYPE.
     */
    public static final int GENRE_FAVOURITE_LIST_TYPE = 3;

    //トリガー種別
    public final static int TRIGGER_TYPE_NOMAL = 1;
    public final static int TRIGGER_TYPE_TAB = 2;

    // 0: 表示しない　1:＋　2:ー　3：＝
    public static final int VOTE_NUMBER_NO_DISPLAY = 0;
    public static final int VOTE_NUMBER_INCREASE = 1;
    public static final int VOTE_NUMBER_DECREASE = 2;
    public static final int VOTE_NUMBER_NO_CHANGE = 3;

    // USE WIDGET
    public static final int WIDGET_MAX_DATA = 10;
    public static final int WIDGET_IMAGE_LENGTH = 10;
    public static final int WIDGET_UPDATE_ANIMETION = 1;
    public static final int WIDGET_NO_PUBLISH = 0;
    public static final int WIDGET_LIMIT_DATA = 2;
    public static final int NUMER_RECORD_GET_EACH_REQUEST = 20;
    public static final int WIDGET_NEXT_SLIDE_TIMER = 8000; //start Image silde show timer 8S
    // ログイン要求
    public static final int REQUEST_LOGIN_UPDATE_MEMBER_INFO = 2;

    //========================================
    //Genre Top 変更の定数
    //========================================

    public static final int GENRE_CATEGORY_LIST_HEIGHT = 41; //カテゴリー表示領域の高さ
    public static final int GENRE_ADS_LIST_HEIGHT = 87; //広告表示領域の高さ
    public static final int GENRE_TOP_VIEW_TYPE = 2;  //GenreTop/ShFor_U viewの種別
    public static final int GENRE_TOP_CONTENT_MAX = 20;  //GenreTopのコンテンツ最大保持要素数
    public static final int GENRE_LIST_CONTENT_MAX_ITEM = 5; //ジャンルTop各UIに表示する最大項目数
    public static final int GENRE_ADS_ICON_HEIGHT = 41; //広告アイコンの高さ

    public static final int CONTENT_LIST_VALUE_ZERO = 0;
    public static final int CONTENT_LIST_VALUE_ONE = 1;

    //====================================================
    //Wallpaper Sound Begin
    //====================================================
    // Wallpaper list type
    public static final int WORD_ART = 8;
    public static final int FEELUX_WALLPAPER = 11;
    public static final int SOUND = 12;

    // 壁紙の種別
    public static final int LIVE_WALL_PAPER = 2;
    public static final int VIDEO = 3;
    public static final int STREAMING_VIDEO = 4;
    public static final int PICTURE = 5;
    public static final int WALL_PAPER = 6;
    public static final int THREE_DIMEN_WALL_PAPER = 7;

    //====================================================
    //Wallpaper Sound End
    //====================================================

    public static final int DOWNLOAD_APK = 13;

    // YouTube
    public static final String EX_YOUTUBE_VIDEO_ID = "Video ID";
    public static final String EX_YOUTUBE_POINT = "youtube_point";

    //free price
    public static final String PRICE_FREE = "0";

    // 辞書・フォントのダウンロード種別
    public static final int DL_DICTIONARY = 9;
    /**
     * DL_DICTIONARY 9 and DL_FONT 10 fill the gap between WORD_ART 8 and FEELUX_WALLPAPER 11; with
     * the wallpaper kinds 2–7, SOUND 12 and DOWNLOAD_APK 13, these codes cover 2 through 13 with
     * no value repeated.
     */
    public static final int DL_FONT = 10;

    public static final int MAX_DELETE_CACHE_FILE = 200;
    public static final int SLIDE_DELAY_TIME = 500;
    public static final int SLIDE_PERIOD_TIME = 2500;

    // Item Type（１：アプリ, ２：壁紙, ３：メール素材, ４：辞書/国語, ５：本, ６：３D, ７：フォント, ８：サウンド/サウンド）
    public static final int TOP_ITEM_TYPE_GENRE_APP = 1;
    /**
     * Each of these ints has the same digits as a Genre.ID_* string (APPS 1, WALLPAPERS 2, MAIL 3,
     * DICTIONARY 4, 3D 6, FONT 7, SOUND 8); BOOK 5 has no Genre counterpart.
     */
    public static final int TOP_ITEM_TYPE_GENRE_WALLPAPERS = 2;
    public static final int TOP_ITEM_TYPE_GENRE_MAIL = 3;
    public static final int TOP_ITEM_TYPE_GENRE_DICTIONARY = 4;
    public static final int TOP_ITEM_TYPE_GENRE_BOOK = 5;
    public static final int TOP_ITEM_TYPE_GENRE_3D = 6;
    public static final int TOP_ITEM_TYPE_GENRE_FONT = 7;
    public static final int TOP_ITEM_TYPE_GENRE_SOUND = 8;


    // ジャンルID
    public static final int TOP_ITEM_TYPE_GENRE_KNOWHOW = 73;
    /**
     * Likewise 70, 73, 75, 76 and 77 have the same digits as Genre.ID_SPECIAL_ARTICLE, ID_KNOWHOW,
     * ID_PRODUCT_LINEUP, ID_SUPPORT1 and ID_SUPPORT2.
     */
    public static final int TOP_ITEM_TYPE_GENRE_PROD_LINEUP = 75;
    public static final int TOP_ITEM_TYPE_GENRE_SUPPORT1 = 76;
    public static final int TOP_ITEM_TYPE_GENRE_SUPPORT2 = 77;
    public static final int TOP_ITEM_TYPE_GENRE_SPECIAL_ARTICLE = 70;

    /**
     * The SH-for-you item types start at 100 and lie above every other item type code here, the
     * top (0–21) and genre (1–8, 70–77) types included.
     */
    public static final int TOP_ITEM_TYPE_SHFORYOU_MYSHORTCUT = 100;
    public static final int TOP_ITEM_TYPE_SHFORYOU_RECOMMENDATION = 101;
    public static final int TOP_ITEM_TYPE_SHFORYOU_ADSBANNER = 102;
    public static final int TOP_ITEM_TYPE_SHFORYOU_HISTORY = 103;
    public static final int TOP_ITEM_TYPE_SHFORYOU_OPTIONAL_BANNER = 104;
    public static final int TOP_ITEM_TYPE_SHFORYOU_SHARP_APPS_LINK = 105;

    //========================================
    //SH for you画面の定数
    //========================================
    //SH for you画面の1行あたりの列数
    public static final int SH_FOR_YOU_SCREEN_COLUMN = 4;

    // ViewPager Custom Height
    public static final int PAGER_HEIGHT = 320;
    public static final int DEFAULT_BASE_LAYOUT_WIDTH = 320;

    public static final int SOCIAL_TYPE_NORNAL = 0;

    public static final String UNEXPECTED_ERROR_CODE = "expectedErrorCode";

    // 通信用：Error
    public static final String NETWORK_CONNECTION_ERROR_CODE = "NetworkConnectionErrorCode";
    public static final String MALFORMED_URL_ERROR_CODE = "MalformedUrlErrorCode";
    public static final String INVALID_XML_ERROR_CODE = "InvalidXmlErrorCode";
    /**
     * Holds the four-letter text "null", not a null reference, so a null code fails equals against
     * it; the field is not final, so an assignment anywhere changes it for every reader.
     */
    public static String ERROR_CODE_NO_ERROR = "null";

    // 通信用：リクエストメソッド
    public static final int POST_TYPE = 1;
    /**
     * POST_TYPE and GET_TYPE are int selectors while POST and GET are the method strings; neither
     * form is derived from the other.
     */
    public static final int GET_TYPE = 2;
    public static final String POST = "POST";

    public static final int APPLICATON = 1;

    public static final String SEX_COMMON = "0";
    public static final String SEX_MALE = "1";
    public static final String SEX_FEMALE = "2";
    public static final String SEX_UNKNOWN = "3";

    public static final String BOOLEAN_VALUE_TRUE = "true";
    public static final String BOOLEAN_VALUE_FALSE = "false";

    /**
     * 14 is the Android API level of Ice Cream Sandwich, comparable with Build.VERSION.SDK_INT.
     */
    public static final int ICE_CREAM_SANWICH_VERSION = 14;

    //ログイン後リトライ可能の時のログイン成功を通知する
    public static final String LOGIN_SUCCESS_EVENT = "LOGIN_SUCCESS_EVENT";
    /**
     * The Java literal yields the characters \d twice; as a regular expression each \d matches one
     * digit, while compared with equals the string matches only the literal backslash text.
     */
    public static final String SESSION_TIMEOUT_ERR2 = "99\\d\\d068";
    public static final String SESSION_TIMEOUT_ERR3 = "99\\d\\d070";

    //タブメニューの更新状態
    public static final int TABMENU_NOT_UPDATE = 0;
    public static final int TABMENU_UPDATE = 1;
    public static final int TABMENU_FUTURE = 2;


    public static final int NEED_VERSION_UP_FORCE = 1;
    public static final int NEED_VERSION_UP_NORMAL = 2;
    public static final String EX_LIST_CONTENT_ACTION = "CONTEN_ACTION";

    /**
     * Maps the int codes used for content types to constants; the codes are not contiguous (1, 2,
     * 11–15, 21–23).
     */
    public static enum ConsContenType {
        TYPE_SINGLE(1),
        TYPE_MORE(2),
        TYPE_GENRE(11),
        TYPE_LIST_SCREEN(12),
        TYPE_CONTENT_MORE(13),
        TYPE_WEBVIEW(14),
        TYPE_BROWSER(15),
        TYPE_ANDROID_MARKET(21),
        TYPE_STREAMING(22),
        TYPE_DATA(23);

        private final int mType;

        /**
         * An enum constructor may not refer to the static map below, which is why registration
         * happens in the static block rather than here.
         */
        ConsContenType(final int type) {
            this.mType = type;
        }

        /**
         * Initialized after all constants exist, in textual order, and before the static block
         * that fills it; that block must stay below this declaration.
         */
        private static final Map<Integer, ConsContenType> typesByValue = new HashMap<Integer, ConsContenType>();

        static {
            // Every code is unique, so each constant gets its own entry; a repeated code would
            // overwrite the earlier constant in the map.
            for (ConsContenType type : ConsContenType.values()) {
                typesByValue.put(type.mType, type);
            }
        }

        /**
         * Returns null for any code not listed, e.g. forValue(21) gives TYPE_ANDROID_MARKET but
         * forValue(3) gives null; the int is boxed to Integer for the lookup.
         */
        public static ConsContenType forValue(int value) {
            return typesByValue.get(value);
        }
    }

    public static enum ScreenType {
        TOP_SCREEN,
        SH_FOR_YOU_SCREEN
    }

    /**
     * Nested constant holder; inside Constants the simple name Intent means this class, so code
     * that also imports android.content.Intent must qualify one of the two.
     */
    public class Intent {
        public static final String ACTION_NO_MORE_NOTIFICATION = "jp.co.welrirel.android.intent.action.NO_MORE_NOTIFICATION";
        public static final String ACTION_NO_MORE_SHSHOW_INFO = "jp.co.welrirel.android.intent.action.NO_MORE_SHSHOW_INFO";
    }

    /**
     * Genre IDs are decimal strings; several repeat ints defined above, and GenreFp reuses "1" and
     * "2", equal to ID_APPS and ID_WALLPAPERS, so a value must be read with the holder it came
     * from.
     */
    public class Genre {
        public static final String ID_TOP = "100";
        public static final String ID_APPS = "1";
        public static final String ID_WALLPAPERS = "2";
        public static final String ID_MAIL = "3";
        public static final String ID_DICTIONARY = "4";
        public static final String ID_FP_PICKUP = "84";
        public static final String ID_BINARY = "85";
        public static final String ID_3D = "6";
        public static final String ID_FONT = "7";
        public static final String ID_SOUND = "8";
        public static final String ID_KNOWHOW = "73";
        public static final String ID_PRODUCT_LINEUP = "75";
        public static final String ID_SUPPORT1 = "76";
        public static final String ID_SUPPORT2 = "77";
        public static final String ID_SPECIAL_ARTICLE = "70";
        public static final String ID_MENU = "901";
        public static final String ID_OSUSUME_LINK = "902";
        public static final String ID_MIXPICKUP = "905";
        public static final String ID_SPLASH = "906";
        public static final String ID_TABMENU = "907";
        public static final String ID_INDUCTION_HEADER = "908";
        public static final String ID_INDUCTION_CONTENT = "909";
        public static final String ID_INDUCTION_FOOTER = "910";
        public static final String ID_MEMBER_BENEFITS = "911";
        public static final String ID_SEARCH = "1001";
        public static final String ID_SLIDE = "900";
        public static final String ID_TOP_PRODUCT_INFO = "102";
        public static final String ID_TOP_SUPPORT = "101";
        public static final String ID_TOP_KNOWHOW = "103";
        public static final String ID_TOP_ENJOY = "104";
        public static final String ID_USAGE_TECHNIQUE_PHONE = "71";
        public static final String ID_USAGE_TECHNIQUE_TABLET = "72";
        public static final String ID_USAGE_TECHNIQUE_FP = "74";

        public static final String ID_PRODUCT_INFO = "904";
    }

    public class GenreFp {
        public static final String ID_VERSIONUP_FP = "1";
        public static final String ID_HOME_APP_FP = "2";
    }

    // ダウンロード状態
    public class Downloader
    {
        /**
         * 未ダウンロード状態
         */
        public static final int NOT_DOWNLOADED_STATUS                  =   1;

        /**
         * ダウンロード成功
         */
        public static final int DOWNLOADED_SUCCESS_STATUS              =   2;

        /**
         * ダウンロード失敗
         */
        public static final int DOWNLOADED_FAIL_STATUS                 =   3;

        /**
         * ダウンロード失敗(ネットワーク的な原因)
         */
        public static final int DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT  =   4;

        /**
         * ダウンロード失敗（要求時間切れ)
         */
        public static final int DOWNLOADED_FAIL_DUETO_REQUEST_TIME_OUT =   5;

        /**
         * 画像削除状態
         */
        public static final int PHOTO_IS_DELETED                       =   6;

        /**
         * 画像保存をスキップ
         */
        public static final int SKIP_PHOTO                             =   7;
    }

    /**
     * Cacheディレクトリ取得
     */
    public static String getSdcardCacheFolder(Context context) {
        // A null path selects the base cache directory itself; each getter below passes a fixed
        // subdirectory name, so they all share that parent.
        return getCachePath(context, null);
    }

    /**
     * e.g. "topitem" resolves to <external storage>/Android/data/<package>/cache/topitem, or, when
     * that cannot be made, to the same name under Context.getExternalCacheDir().
     */
    public static String getSdcardCacheTopItemFolder(Context context) {
        return getCachePath(context, "topitem");
    }

    public static String getSdcardCacheShForYouItemFolder(Context context) {
        return getCachePath(context, "shshowitem");
    }

    public static String getSdcardCacheOthersFolder(Context context) {
        return getCachePath(context, "others");
    }

    public static String getSdcardCacheLargeImageFolder(Context context) {
        return getCachePath(context, "large");
    }

    public static String getSdcardCacheWidget(Context context) {
        return getCachePath(context, "widget");
    }

    public static final float LIMIT_CACHE_SIZE = 1.0f;

    /**
     * Resolves a cache directory in three stages: the fixed path under the external storage root,
     * then the app's external cache dir from Context, then recoverOrThrowException, which returns
     * only when it can build the chain itself and otherwise throws CacheDirNotAvailableException,
     * unchecked since no throws clause names it.
     */
    static String getCachePath(Context context, String path) {
        // ＳＤカードのパス
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dir;
        // With a null path the result is the base cache directory without a trailing "/";
        // otherwise the path is joined after exactly one "/".
        if (path == null) {
            dir = sdcard + "/Android/data/sharp.jp.android.makersiteappli/cache";
        } else {
            dir = sdcard + "/Android/data/sharp.jp.android.makersiteappli/cache/" + path;
        }

        // ＳＤパスに、あるディレクトリが存在するかどうかをチェックする
        File file = new File(dir);
        // A directory that already exists skips all creation and reporting and is returned as
        // built.
        if(!file.exists()){
            // mkdirs はディレクトリが既に存在する場合にも false を返す
            if(!file.mkdirs() && !file.exists()){
                // getExternalCacheDir() gives the app-specific external cache directory, or null
                // when shared storage is unavailable; the subpath is joined as text only, and this
                // method creates no directory for it.
                File temp = context.getExternalCacheDir();
                if (temp != null) {
                    return temp.getAbsolutePath() + (path != null ? "/" + path : "");
                }
                // 外部キャッシュも使えない場合は原因を調べる
                recoverOrThrowException(context, sdcard, dir, file, path);
            }

            // Reached whenever the directory was missing on entry and no fallback path was
            // returned, that is after mkdirs succeeded or after recoverOrThrowException returned
            // normally; an exception from recoverOrThrowException skips it.
            GoogleAnalytics2 ga2 = GoogleAnalytics2.getInstance(context);
            if (ga2 != null) {
                ga2.trackErrorEvent("getExternalCacheDir returned null. But recover to create cache directory.", true);
            }
        }

        // The returned path never ends in "/", so callers add one before a file name.
        return dir;
    }

    /**
     * Walks the chain top-down: storage root, /Android, /Android/data, the package directory, the
     * given file, and file + "/" + path when path is non-null. Each level is checked only while
     * canCreate is true and made with mkdir, which creates a single level, so parents must come
     * first. A level that is missing but made appends e.g. " Because Android data directory not
     * exists but Android data directory can be created." and the walk goes on.
     */
    static void recoverOrThrowException(Context context, String sdcard, String dir, File file, String path){
        // The message begins with the full target path, so the reported and thrown text names
        // which cache directory failed.
        String errMsg = "Can't create cache dir " + dir + " .";
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(errMsg);

        File fileSdcard = new File(sdcard);
        boolean canCreate;

        // A missing storage root sets canCreate to false, after which no later level is checked or
        // created, though the message keeps what was found so far.
        if (!fileSdcard.exists()) {
            messageBuilder.append(" Because Sd directory not exists.");
            canCreate = false;
        } else {
            canCreate = true;
        }

        // canWrite() is consulted only when the root exists; a read-only root ends the walk the
        // same way a missing one does.
        if (canCreate && !fileSdcard.canWrite()) {
            messageBuilder.append(" Because Sd directory is can't writtern.");
            canCreate = false;
        }

        File fileAndroid = new File(sdcard + "/Android");
        if (canCreate && !fileAndroid.exists()) {
            messageBuilder.append(" Because Android directory not exists");
            if (!fileAndroid.mkdir()) {
                messageBuilder.append(" and Android directory can't be created.");
                canCreate = false;
            } else {
                messageBuilder.append(" but Android directory can be created.");
            }
        }

        File fileAndroidaquos = new File(fileAndroid.getAbsolutePath() + "/data");
        if (canCreate && !fileAndroidaquos.exists()) {
            messageBuilder.append(" Because Android data directory not exists");
            if (!fileAndroidaquos.mkdir()) {
                messageBuilder.append(" and Android data directory can't be created.");
                canCreate = false;
            } else {
                messageBuilder.append(" but Android data directory can be created.");
            }
        }

        File fileMakersite = new File(fileAndroidaquos.getAbsolutePath() + "/sharp.jp.android.makersiteappli");
        if (canCreate && !fileMakersite.exists()) {
            messageBuilder.append(" Because package directory not exists");
            if (!fileMakersite.mkdir()) {
                messageBuilder.append(" and package directory can't be created.");
                canCreate = false;
            } else {
                messageBuilder.append(" but package directory can be created.");
            }
        }

        if (canCreate && !file.exists()) {
            messageBuilder.append(" Because cache directory not exists");
            if (!file.mkdir()) {
                messageBuilder.append(" and cache directory can't be created.");
                canCreate = false;
            } else {
                messageBuilder.append(" but cache directory can be created.");
            }
        }

        // The subdirectory step runs only for a non-null path, so the walk for
        // getSdcardCacheFolder stops at the cache level.
        if (path != null) {
            File fileCacheUniq = new File(file.getAbsolutePath() + "/" + path);
            if (canCreate && !fileCacheUniq.exists()) {
                messageBuilder.append(" Because sub cache directory not exists");
                if (!fileCacheUniq.mkdir()) {
                    messageBuilder.append(" and sub cache directory can't be created.");
                    canCreate = false;
                } else {
                    messageBuilder.append(" but sub cache directory can be created.");
                }
            }
        }

        // Locks on the Context object, so threads sharing one context report one at a time; the
        // directory checks above run outside the lock.
        synchronized (context) {
            // When every level exists or was made, the event is sent with true and the method
            // returns, letting getCachePath hand back its original path.
            if (canCreate) {
                GoogleAnalytics2 ga2 = GoogleAnalytics2.getInstance(context);
                if (ga2 != null) {
                    ga2.trackErrorEvent("Cause CacheDirNotAvailableException: " + messageBuilder, true);
                }
                return;
            }
            // Any failed level sends the event with false and throws with the full reason chain as
            // message, so getCachePath's caller receives the exception instead of a path.
            GoogleAnalytics2 ga2 = GoogleAnalytics2.getInstance(context);
            if (ga2 != null) {
                ga2.trackErrorEvent("Cause CacheDirNotAvailableException: " + messageBuilder, false);
            }
            throw new CacheDirNotAvailableException(messageBuilder.toString());
        }
    }

    /**
     * Stores the Uri only when CommonUtils.isQorHigher() is true and
     * GalapagosApplication.getIsSystemApp() is false; otherwise the call does nothing and the
     * field keeps its earlier value, null at first. A null uri that passes the checks clears the
     * field.
     */
    public static void setDownloadFolderUri(Context context, Uri uri) {
        if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER_URI = uri;
        }
    }
}
