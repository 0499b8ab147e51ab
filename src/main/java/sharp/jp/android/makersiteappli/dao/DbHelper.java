/*
 * Holds the app's single SQLite database file "gos.db". It names every table and column for
 * callers, builds the schema on first open, and rebuilds most tables when the stored schema
 * version is older than DATABASE_VERSION. Callers get the shared instance from
 * getInstanceDbHelper, whose first call constructs DbHelper. The constructor stores the context in
 * a static field and asks the nested OpenHelper for a writable database, so SQLiteOpenHelper runs
 * onCreate or onUpgrade as needed and then onOpen, which turns on foreign keys. The opened
 * database is kept in the static mDb and handed out by getDb.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * DBヘルパークラス
 *
 */
public class DbHelper {

	/**
	 * ログ用定数(クラス名)
	 */
	private static final String LOG_TAG = "DbHelper";

	/** データベースファイル名 */
	private static final String DATABASE_FILE = "gos.db";

	/** データベースバージョン */
	private static int DATABASE_VERSION = 25;

	/**
	 * インスタンス
	 */
	private static DbHelper mDbHelper;
	/**
	 * DBオブジェクト
	 */
	static SQLiteDatabase mDb;
	/**
	 * コンテキスト
	 */
	private static Context mContext;
	/**
	 * テーブル名(トップカテゴリ)
	 */
	public static final String TABLE_TOP_CATEGORY = "top_category";
	/**
	 * 履歴テーブル名
	 */
	public final static String TABLE_HISTORY = "history";
	
	// テーブルID
	/**
	 * 仮採番・項目テーブル名
	 */
	public final static String TABLE_ITEM = "item";
	/**
	 * 仮採番・項目画像テーブル名
	 */
	public final static String TABLE_ITEM_IMAGE = "item_image";
	/**
	 * コンテンツテーブル名
	 */
	public final static String TABLE_CONTENT = "content";
	/**
	 * コンテンツキャッシュ
	 */
	public final static String TABLE_CONTENT_CACHE = "content_cache";
	/**
	 * 仮採番・最上位コンテンツテーブル名
	 */
	public final static String TABLE_TOP_CONTENT = "top_content";
	/**
	 * 画像キャッシュ情報テーブル名
	 */
	public final static String TABLE_IMAGE_CACHE_INFO = "image_cach_info";
	/**
	 * 仮採番・付加画像テーブル名
	 */
	public final static String TABLE_BADGE_IMAGE = "badge_image";
	/**
	 * 仮採番・ドラッグ項目
	 */
	public final static String TABLE_DRAG_ITEM = "drag_item";
	/**
	 * 仮採番・バナーテーブル名
	 */
	public final static String TABLE_BANNER = "banner";
	/**
	 * 仮採番・トップ項目
	 */
	public final static String TABLE_TOP_ITEM = "top_item";

	/**
	 * IDカラム
	 */
	public static final String CONTENT_ID = "_id";

	// テーブルカラム
    public static final String TOP_ITEM_ID = "_id";
    /**
     * Columns of top_item. TOP_ITEM_ID has the same value "_id" as CONTENT_ID, which is why the
     * banner foreign key can name its parent columns with CONTENT_ID and TOP_ITEM_TYPE and still
     * match top_item's key.
     */
    public static final String TOP_ITEM_POSITION = "top_item_position";
    /**
     * The stored column name is "top_content_kind", not "top_item_..." like its neighbours, so
     * code must use this constant rather than build the name from the prefix.
     */
    public static final String TOP_ITEM_CONTENT_KIND = "top_content_kind";
    /**
     * top_item declares this column as text, while item and drag_item declare their size columns
     * as integer.
     */
    public static final String TOP_ITEM_SIZE = "top_item_size";
    /**
     * Second half of top_item's composite primary key (_id, top_item_type), so one _id may appear
     * once per type. banner also uses it as part of its key and foreign key.
     */
    public static final String TOP_ITEM_TYPE = "top_item_type";
    public static final String TOP_ITEM_TITLE = "top_item_title";
    public static final String TOP_ITEM_LINK_TITLE = "top_item_link_title";
    public static final String TOP_ITEM_DESCRIPTION = "top_item_description";
    public static final String TOP_ITEM_CONTENT_TYPE = "top_item_content_type";
    /**
     * Stored as text in top_item, like every binary-data column created below.
     */
    public static final String TOP_ITEM_BINARY_DATA = "top_item_binary_data";
    /**
     * Last-update values are text columns in every table here except history, whose
     * HISTORY_LAST_UPDATE column is INTEGER.
     */
    public static final String TOP_ITEM_LAST_UPDATE = "top_item_last_update";

	// テーブルカラム
    // for content table
	public static final String CONTENT_KIND = "content_kind";
	/**
	 * The NEW and UP/DOWN flags are integer columns in content and top_content.
	 */
	public static final String CONTENT_NEW_FLAG = "content_new_flag";
	public static final String CONTENT_UP_DOWN_FLAG = "content_up_down_flag";
	public static final String CONTENT_DESC = "content_desc";
	public static final String CONTENT_COMPLEMENT = "content_complement";
	/**
	 * Its value "content_height" is also the value of FP_PICKUP_CONTENT_HEIGHT and
	 * WIDGET_CONTENT_HEIGHT, so fp_pickup and widget_content use the same column name.
	 */
	public static final String CONTENT_HEIGHT = "content_height";
    public static final String CONTENT_ID_APPS = "apps";
    public static final String CONTENT_ID_FEATURES = "features";
    public static final String CONTENT_ID_DLDIC = "dldic";
    public static final String CONTENT_ID_DLFONT = "dlfont";
    public static final String CONTENT_ID_PROD_LINEUP = "prod_lineup";
    public static final String CONTENT_ID_SOUNDS = "sounds";
    public static final String CONTENT_ID_SPLASH = "splash";
    public static final String CONTENT_ID_WALLPAPERS = "wall_papers";
    public static final String CONTENT_ID_MAIL_MATERIALS = "mail_materials";
    public static final String CONTENT_ID_SUPPORT1 = "support1";
    public static final String CONTENT_ID_SUPPORT2 = "support2";
	public static final String CONTENT_ID_KNOWHOW = "knowhow";

    /**
     * Integer auth flag, present in both content and top_content.
     */
    public static final String CONTENT_NEED_AUTH = "content_need_auth";
    /**
     * Free-form sub data kept as text in content and top_content.
     */
    public static final String CONTENT_SUB_DATA = "content_sub_data";

	/**
	 * Save path and binary data are text columns in content and top_content.
	 */
	public static final String CONTENT_SAVE_PATH = "content_save_path";
	public static final String CONTENT_BINARY_DATA = "content_binary_data";

    /**
     * CONTENT_TYPE's value "content_type" is reused by FP_PICKUP_CONTENT_TYPE and equals
     * WIDGET_CONTENT_TYPE, so three tables share this column name.
     */
    public static final String CONTENT_ARCHIVE_TYPE = "content_archive_type";
    public static final String CONTENT_TYPE = "content_type";
	/**
	 * Integer genre column of content and top_content. content_cache keeps its genre in a
	 * separately named column.
	 */
	public static final String CONTENT_GENRE_ID = "content_genre_id";
	/**
	 * Appears only in top_content, where it forms the primary key together with _id. The same
	 * content id may therefore be stored once per top item.
	 */
	public static final String CONTENT_TOP_ITEM_ID = "content_top_item_id";

	/**
	 * Integer display-order column in content and top_content.
	 */
	public static final String CONTENT_RANK = "content_rank";
	public static final String CONTENT_LAST_UPDATE = "content_last_update";

	/**
	 * Image path, id and last update of a content row, all stored as text.
	 */
	public static final String CONTENT_IMAGE_PATH = "content_image_path";
	public static final String CONTENT_IMAGE_ID = "content_image_id";
	public static final String CONTENT_IMAGE_LAST_UPDATE = "content_image_last_update";
	/**
	 * Unprefixed image column names used by widget_content.
	 */
	public static final String IMAGE_PATH = "image_path";
	public static final String IMAGE_ID = "image_id";
	public static final String IMAGE_LAST_UPDATE = "image_last_update";

	/**
	 * Badge image path, id and last update, stored alongside each content and top_content row.
	 */
	public static final String CONTENT_BADGE_IMAGE_PATH = "content_badge_image_path";
	public static final String CONTENT_BADGE_IMAGE_ID = "content_badge_image_id";
	public static final String CONTENT_BADGE_IMAGE_LAST_UPDATE = "content_badge_image_last_update";

	/**
	 * Value "content_title" is shared with FP_PICKUP_CONTENT_TITLE and WIDGET_CONTENT_TITLE.
	 */
	public static final String CONTENT_TITLE = "content_title";
	/**
	 * Integer flag column in content and top_content.
	 */
	public static final String CONTENT_SCORING_TARGET_FLAG = "content_scoring_target_flag";

	/**
	 * CONTENT_GIFT_POINT, GIFT_POINT and ITEM_GIFT_POINT all hold "ad_point", so whichever
	 * constant is used names the same column in content, top_content and item.
	 */
	public static final String CONTENT_GIFT_POINT = "ad_point";
	public static final String GIFT_POINT = "ad_point";
	/**
	 * Integer size column in content and top_content.
	 */
	public static final String CONTENT_SIZE = "content_size";

	/**
	 * Example id and title columns of search_kind, both text.
	 */
	public static final String EXAMPLE_ID = "example_id";
	public static final String EXAMPLE_TITLE = "example_title";

	/**
	 * Keyword id and text columns of search_kind, both text.
	 */
	public static final String KEYWORD_ID = "keyword_id";
	public static final String KEYWORD_TEXT = "keyword_text";

	// for item table
	public static final String ITEM_ID = "_id";
	/**
	 * Links an item row to a top item by id only. No foreign key is declared, so nothing checks
	 * that the top item exists.
	 */
	public static final String ITEM_TOP_ITEM_ID = "item_top_item_id";
	/**
	 * Declared NOT NULL in item, so an insert or update that leaves it out or sets it to null
	 * fails.
	 */
	public static final String ITEM_ITEM_IMAGE_ID = "item_item_image_id";
	public static final String ITEM_TITLE = "item_title";
	public static final String ITEM_DESC = "item_desc";
	public static final String ITEM_SIZE = "item_size";
	public static final String ITEM_LAST_UPDATE = "item_last_update";
	public static final String ITEM_CONTENT_TYPE = "item_content_type";
	public static final String ITEM_ARCHIVE_TYPE = "item_archive_type";
	public static final String ITEM_BINARY_DATA = "item_binary_data";
	public static final String ITEM_SAVE_PATH = "item_save_path";
	public static final String ITEM_NEED_AUTH = "item_need_auth";
	public static final String ITEM_SUB_DATA = "item_sub_data";
	/**
	 * The stored name is "item_content_height", not "item_height".
	 */
	public static final String ITEM_HEIGHT = "item_content_height";
	public static final String ITEM_SCORING_TARGET_FLAG = "item_scoring_target_flag";
	/**
	 * Same "ad_point" column name as CONTENT_GIFT_POINT.
	 */
	public static final String ITEM_GIFT_POINT = "ad_point";
	public static final String ITEM_TYPE = "item_type";
	/**
	 * Image path and last-update columns of item_image. badge_image is created with these same
	 * columns, so both tables share one layout.
	 */
	public static final String ITEM_IMAGE_PATH = "item_image_image_path";
	public static final String ITEM_IMAGE_LAST_UPDATE = "item_image_last_update";

	/**
	 * "_id" text primary key of item_image, and by the same value of ITEM_ID the key of
	 * badge_image.
	 */
	public static final String ITEM_IMAGE_ID = "_id";

	// for image_cach_info table
	public static final String IMAGE_CACHE_ID = "_id";
	/**
	 * Local file path and last-update text columns of image_cach_info, keyed by IMAGE_CACHE_ID
	 * ("_id").
	 */
	public static final String IMAGE_CACHE_LOCAL_PATH = "local_path";
	public static final String IMAGE_CACHE_LAST_UPDATE = "last_update_date";


	// for banner table
	public static final String BANNER_TYPE = "banner_type";


	// for drag_item table
	public static final String DRAG_ITEM_ID = "_id";
	/**
	 * Text link from a drag item to a top item. As with item, no foreign key is declared.
	 */
	public static final String DRAG_ITEM_TOP_ITEM_ID = "drag_item_top_item_id";
	/**
	 * Integer flag column in drag_item, as are IS_NEW, CONTENT_TYPE, ARCHIVE_TYPE and NEED_AUTH
	 * below.
	 */
	public static final String DRAG_ITEM_SCORING_TARGET_FLAG = "drag_item_scoring_target_flag";
	public static final String DRAG_ITEM_TITLE = "drag_item_title";
	public static final String DRAG_ITEM_DESC = "drag_item_desc";
	/**
	 * Integer size column of drag_item.
	 */
	public static final String DRAG_ITEM_SIZE = "drag_item_size";
	public static final String DRAG_ITEM_LAST_UPDATE = "drag_item_last_update";
	public static final String DRAG_ITEM_NEED_AUTH = "drag_item_need_auth";
	public static final String DRAG_ITEM_SAVE_PATH = "drag_item_save_path";
	public static final String DRAG_ITEM_SUB_DATA = "drag_item_sub_data";
	/**
	 * Integer new-marker column.
	 */
	public static final String DRAG_ITEM_IS_NEW = "drag_item_is_new";
	public static final String DRAG_ITEM_CONTENT_TYPE = "drag_item_content_type";
	/**
	 * Stored as text.
	 */
	public static final String DRAG_ITEM_BINARY_DATA = "drag_item_binary_data";
	public static final String DRAG_ITEM_ARCHIVE_TYPE = "drag_item_archive_type";

	/**
	 * Four image id columns of drag_item, all text, with no foreign key to any image table.
	 */
	public static final String DRAG_ITEM_ITEM_IMAGE_ID = "drag_item_item_image_id";
	public static final String DRAG_ITEM_NORMAL_IMAGE_ID = "drag_item_normal_image_id";
	public static final String DRAG_ITEM_FOCUS_IMAGE_ID = "drag_item_focus_image_id";
	public static final String DRAG_ITEM_PRESS_IMAGE_ID = "drag_item_press_image_id";

	// テーブルカラム
	/**
	 * 履歴　IDカラム
	 */
	public static final String HISTORY_ID = "_id";

	/**
	 * 履歴　アクセス数カラム
	 */
	public static final String HISTORY_COUNTER = "counter";

	/**
	 * 履歴　最終アクセス日時カラム（long）
	 */
	public static final String HISTORY_LAST_UPDATE = "last_update";

	/**
	 * ダウンロード済みSHアプリ情報 テーブル
	 */
	public final static String TABLE_DOWNLOADABLE_SH_APPS = "downloadable_sh_apps";
	/**
	 * ダウンロード済みSHアプリ情報 ID
	 */
	public static final String DL_ID = CONTENT_ID;
	/**
	 * ダウンロード済みSHアプリ情報 パッケージ名
	 */
	public static final String DL_PKG_NAME = "pkg_name";
	/**
	 * ダウンロード済みSHアプリ情報 通知が必要なアプリ更新回数
	 */
	public static final String DL_SHOULD_NOTIFY_COUNT = "should_notify_counter";
	/**
	 * ダウンロード済みSHアプリ情報 通知済みのアプリ更新回数
	 */
	public static final String DL_NOTIFIED_COUNT = "notified_counter";
	/**
	 * ダウンロード済みSHアプリ情報 最新バージョン
	 */
	public static final String DL_NEWEST_VER = "newest_ver";
	/**
	 * ダウンロード済みSHアプリ情報 インストール済みの前バージョン
	 */
	public static final String DL_PRE_IN_VER = "pre_in_ver";

	/**
	 * 注目ApPルIテーブル
	 */
	public static final String TABLE_FP_PICKUP = "fp_pickup";
	
	/**
	 * ウィジェットコンテンツテーブル
	 */
	public static final String TABLE_WIDGET_CONTENT = "widget_content";
	
	/*****************************
	 * 注目ApPルIテーブルフィールド *
	 ******************************/
	/**
	 * id
	 */
	public static final String FP_PICKUP_ID = CONTENT_ID;
	/**
	 * コンテンツ形式
	 */
	public static final String FP_PICKUP_CONTENT_TYPE = CONTENT_TYPE;
	/**
	 * アーカイブ種別
	 */
	public static final String FP_PICKUP_ARCHIVE_TYPE = "archive_type";
	/**
	 * バイナリデータ
	 */
	public static final String FP_PICKUP_BINARY_DATA = "binary_data";
	/**
	 * 保存パス
	 */
	public static final String FP_PICKUP_SAVE_PATH = "save_path";
	/**
	 * 認証要否
	 */
	public static final String FP_PICKUP_NEED_AUTH = "need_auth";
	/**
	 * 最終更新日時
	 */
	public static final String FP_PICKUP_LAST_UPDATE = "last_update";
	/**
	 * 補足データ
	 * JSON形式
	 */
	public static final String FP_PICKUP_SUB_DATA = "sub_data";

	/**
	 * アドエリア画像ID
	 */
	public static final String FP_PICKUP_AD_IMAGE_ID = "ad_image_id";
	/**
	 * アドエリア画像パス
	 */
	public static final String FP_PICKUP_AD_IMAGE_PATH = "ad_image_path";
	/**
	 * アドエリア画像最終更新日時
	 */
	public static final String FP_PICKUP_AD_IMAGE_LAST_UPDATE = "ad_image_last_update";

	/**
	 * アイコン画像ID
	 */
	public static final String FP_PICKUP_ICON_IMAGE_ID = "icon_image_id";
	/**
	 * アイコン画像パス
	 */
	public static final String FP_PICKUP_ICON_IMAGE_PATH = "icon_image_path";
	/**
	 * アイコン画像最終更新日時
	 */
	public static final String FP_PICKUP_ICON_IMAGE_LAST_UPDATE = "icon_image_last_update";
	/**
	 * タイトル
	 */
	public static final String FP_PICKUP_CONTENT_TITLE = CONTENT_TITLE;
	/**
	 * 説明
	 */
	public static final String FP_PICKUP_CONTENT_DESCRIPTION = "content_description";
	/**
	 * 主ベンダ名
	 */
	public static final String FP_PICKUP_CONTENT_COPYRIGHT = "content_copyright";
	/**
	 * 補足
	 */
	public static final String FP_PICKUP_CONTENT_COMPLEMENT = CONTENT_COMPLEMENT;
	/**
	 * コンテンツ高さ
	 */
	public static final String FP_PICKUP_CONTENT_HEIGHT = CONTENT_HEIGHT;
	/**
	 * 集計対象フラグ
	 */
	public static final String FP_PICKUP_CONTENT_SCORING_TARGET_FLAG = CONTENT_SCORING_TARGET_FLAG;
	/**
	 * NEW発行情報フラグ
	 */
	public static final String FP_PICKUP_NEW_FLAG = "new_flag";
	/**
	 * 会員情報フラグ
	 */
	public static final String FP_PICKUP_MEMBERS_FLAG = "members_flag";
	 
	/**
	 * 提供サイトレベル検索種別リストテーブル名
	 */
	public final static String TABLE_SEARCH_KIND = "search_kind";
	/***********************************************************
	 * 提供サイトレベル検索種別リストテーブル/はじめての方へテーブルフィールド */
	/**
	 * 検索種別ID
	 */
	public static final String SEARCH_KIND_ID = "search_kind_id";
	/**
	 * 検索種別タイトル
	 */
	public static final String SEARCH_KIND_TITLE = "search_kind_title";
	/**
	 * 最終更新日時
	 */
	public static final String SEARCH_LAST_UPDATE = "last_update";

	/**
	 * Integer genre column of widget_content.
	 */
	public static final String GENRE_ID = "genre_id";

	/**
	 * アーカイブ種別
	 */
	public static final String ARCHIVE_TYPE = "archive_type";
	/**
	 * バイナリデータ
	 */
	public static final String BINARY_DATA = "binary_data";
	/**
	 * 保存パス
	 */
	public static final String SAVE_PATH = "save_path";
	/**
	 * 認証要否
	 */
	public static final String NEED_AUTH = "need_auth";
	/**
	 * 最終更新日時
	 */
	public static final String LAST_UPDATE = "last_update";
	/**
	 * 補足データ
	 */
	public static final String SUB_DATA = "sub_data";
	/**
	 * 説明
	 */
	public static final String CONTENT_DESCRIPTION = "content_description";
	/**
	 * 見出し
	 */
	public static final String CONTENT_CATEGORY_NAME = "content_category_name";
	/**
	 * 階層番号
	 */
	public static final String HIERARCHY_NO = "hierarchy_no";

	/**
	 * Publish window of widget_content: start and end are text columns and the flag is an integer.
	 */
	public static final String PUBLISH_START = "publish_start";
	public static final String PUBLISH_END = "publish_end";
	public static final String PUBLISH_FLAG = "publish_flag";
	
	/**
	 * widget_content's own id column is "content_id", not "_id". The table declares no primary
	 * key, so duplicate ids are accepted.
	 */
	public static final String WIDGET_CONTENT_ID = "content_id";
	public static final String WIDGET_CONTENT_TYPE = "content_type";
	/**
	 * Integer kind column of widget_content. The name "content_kind" matches CONTENT_KIND.
	 */
	public static final String WIDGET_CONTENT_KIND = "content_kind";
	
	public static final String WIDGET_CONTENT_TITLE = "content_title";
	public static final String WIDGET_CONTENT_COMPLEMENT = "content_complement";
	public static final String WIDGET_CONTENT_HEIGHT = "content_height";
	
	/**
	 * Sex, members flag and use flag are integer columns; group id is text in widget_content but
	 * integer in content_cache.
	 */
	public static final String WIDGET_SEX = "sex";
	public static final String WIDGET_GROUP_ID = "group_id";
	public static final String WIDGET_MEMBERS_FLAG = "members_flag";
	public static final String WIDGET_USE_FLAG = "use_flag";
	
	/**
	 * Table of scoring events, one row per content id and date.
	 */
	public final static String TABLE_SCORING_HISTORY = "scoring_history";
	/**
	 * Same value "content_id" as WIDGET_CONTENT_ID.
	 */
	public static final String SCORING_HISTORY_CONTENT_ID = "content_id";
	/**
	 * Dates are stored as text.
	 */
	public static final String SCORING_HISTORY_DATE = "scoring_date";

	/****************************************
	 * コンテンツキャッシュテーブルフィールド *
	 ****************************************/
	/**
	 * コンテンツID(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_ID = "content_cache_content_id";
	/**
	 * コンテンツ形式(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_TYPE = "content_cache_content_type";
	/**
	 * アーカイブ種別(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_ARCHIVE_TYPE = "content_cache_archive_type";
	/**
	 * バイナリデータ(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_BINARY_DATA = "content_cache_binary_data";
	/**
	 * 保存パス(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_SAVE_PATH = "content_cache_save_path";
	/**
	 * 認証要否(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_NEED_AUTH = "content_cache_need_auth";
	/**
	 * 最終更新日時(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_LAST_UPDATE = "content_cache_last_update";
	/**
	 * 補足データ(J)
	 */
	public static final String CONTENT_CACHE_CONTENT_SUB_DATA = "content_cache_sub_data";
	/**
	 * 表示画像ID(J)
	 */
	public static final String CONTENT_CACHE_CONTENT_IMAGE_ID = "content_cache_image_id";
	/**
	 * 表示画像パス(J)
	 */
	public static final String CONTENT_CACHE_CONTENT_IMAGE_PATH = "content_cache_image_path";
	/**
	 * 表示画像最終更新日時(J)
	 */
	public static final String CONTENT_CACHE_CONTENT_IMAGE_LAST_UPDATE = "content_cache_image_last_update";
	/**
	 * 集計対象フラグ(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_SCORING_TARGET_FLAG = "content_cache_scoring_target_flag";
	/**
	 * 表示順序(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_RANK = "content_cache_rank";
	/**
	 * NEW発行情報フラグ(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_NEW_FLAG = "content_cache_new_flag";
	/**
	 * UP/DOWN発行情報フラグ(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_UPDOWN_FLAG = "content_cache_updown_flag";
	/**
	 * タイトル(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_TITLE = "content_cache_content_title";
	/**
	 * 説明(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_DESC = "content_cache_content_description";
	/**
	 * 補足(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_COMPLEMENT = "content_cache_complement";
	/**
	 * 導出種別(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_KIND = "content_cache_kind";
	/**
	 * コンテンツ高さ(S)
	 */
	public static final String CONTENT_CACHE_CONTENT_HEIGHT = "content_cache_height";
	/**
	 * 性別(n)
	 */
	public static final String CONTENT_CACHE_SEX = "content_cache_sex";
	/**
	 * グループID(S)
	 */
	public static final String CONTENT_CACHE_GROUP_ID = "content_cache_group_id";
	/**
	 * マイショットカットフラグ(n)
	 */
	public static final String CONTENT_CACHE_MYSHORTCUT_FLAG = "content_cache_myshortcut_flag";
	/**
	 * 会員情報フラグ(S)
	 */
	public static final String CONTENT_CACHE_MEMBERS_FLAG = "content_cache_members_flag";
	/**
	 * 導出期間開始(n)
	 */
	public static final String CONTENT_CACHE_DERIV_DATE_TIME_BGN = "content_cache_deriv_date_time_bgn";
	/**
	 * 導出期間終了(n)
	 */
	public static final String CONTENT_CACHE_DERIV_DATE_TIME_END = "content_cache_deriv_date_time_end";
	/**
	 * 使用可否フラグ(S)
	 */
	public static final String CONTENT_CACHE_USE_FLAG = "content_cache_use_flag";
	/**
	 * カテゴリ階層(S)
	 */
	public static final String CONTENT_CACHE_GENRE_ID = "content_cache_genre_id";
	/**
	 * カテゴリID(n)
	 */
	public static final String CONTENT_CACHE_CATEGORY_ID = "content_cache_category_id";
	/**
	 * 公開フラグ(S)
	 */
	public static final String CONTENT_CACHE_PUBLISH_FLAG = "content_cache_publish_flag";
	/**
	 * 公開日時(n)
	 */
	public static final String CONTENT_CACHE_PUBLISH_DATE = "content_cache_publish_date";
		
	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public DbHelper(Context context) {

		// mContext must be set before getWritableDatabase runs, because onUpgrade reads this
		// static field when it saves the first-run preference.
		mContext = context;
		// Creating the helper does not open the file. Opening, and any onCreate or onUpgrade,
		// happens inside getWritableDatabase below.
		OpenHelper openHelper = new OpenHelper(mContext);
		try {

			// Opens or creates gos.db, runs the schema callbacks and then onOpen. The result is
			// stored in the static mDb, so a later constructor call replaces it.
			mDb = openHelper.getWritableDatabase();

		} catch (SQLiteException e) {

			// On failure the exception is only logged, and mDb keeps its previous value, which is
			// null if no earlier open succeeded. Callers see this through getDb.
			CommonUtils.logWarn(LOG_TAG, "Constructor SQLiteException");

		} catch (Exception e) {

			// Any other exception from opening, including one thrown by a schema callback or by
			// the preference write in onUpgrade, is also only logged.
			CommonUtils.logWarn(LOG_TAG, "Constructor Exception");

		}

	}

	/**
	 * 取得したSQLiteDatabaseインスタンスを返す
	 *
	 * @return
	 */
	public SQLiteDatabase getDb() {

		// Returns mDb as is. Both branches yield the same value, so callers must handle null when
		// the first open failed.
		if (mDb != null) {
			return mDb;
		}
		return null;
	}

	/**
	 * Only delegates to Object.finalize. Nothing here closes mDb.
	 */
	@Override
	protected void finalize() throws Throwable {

		// No cleanup of the helper or the database happens on finalization.
		super.finalize();
	}

	/**
	 * DBヘルパークラス
	 *
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		/**
		 * Binds the helper to DATABASE_FILE and DATABASE_VERSION (25). SQLiteOpenHelper compares
		 * that version with the one stored in the file to choose onCreate or onUpgrade.
		 */
		OpenHelper(Context context) {

			// A null cursor factory makes SQLiteOpenHelper use its default cursor.
			super(context, DATABASE_FILE, null, DATABASE_VERSION);
			CommonUtils.logDebug(LOG_TAG, "OpenHelper");
		}

		/**
		 * Called only when the database file has no schema version yet, for example on a new
		 * install.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			CommonUtils.logDebug(LOG_TAG, "OpenHelper:onCreate");
			// Every create statement uses IF NOT EXISTS, so running this on a database that
			// already has some tables leaves those tables and their rows unchanged.
			createDatabaseFromSqlStmt(db);
		}

		/**
		 * Runs whenever the stored version is below 25, whatever oldVersion is. Example: a file at
		 * version 24 loses the twelve tables dropped below, and onCreate rebuilds them empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Twelve tables are dropped. image_cach_info, history, widget_content and
			// downloadable_sh_apps are not, so their rows survive, and their existing columns stay
			// because onCreate skips tables that already exist.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOP_ITEM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_IMAGE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BADGE_IMAGE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOP_CONTENT);

			// content_cache is rebuilt empty on every upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT_CACHE);
			
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRAG_ITEM);
			// banner references top_item, and both are dropped in this pass. onCreate recreates
			// banner last, after top_item.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANNER);

			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FP_PICKUP);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_KIND);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCORING_HISTORY);

			// Recreates the dropped tables with the current definitions.
			onCreate(db);
			// Logged only after the tables are recreated, so an exception from a DROP or CREATE
			// skips this line.
			CommonUtils.logInfo(LOG_TAG, "[onUpgrade] is called. oldVer="+oldVersion+"newVer="+newVersion);
			// Saves a first-run flag of true through PreferenceUtils, using the outer static
			// mContext that the constructor assigned before opening.
			PreferenceUtils.saveFirstTimeRun(mContext, true);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {

			super.onOpen(db);
			db.execSQL("PRAGMA foreign_keys=ON");
		}

		/**
		 * Builds all sixteen tables. Keys differ by table: drag_item, item_image, item,
		 * badge_image, content, image_cach_info, history and fp_pickup use a single text key.
		 * top_item, top_content, content_cache and banner use composite keys, downloadable_sh_apps
		 * keys on package name, and widget_content, search_kind and scoring_history have no key.
		 * In content_cache the genre id part of the key defaults to NULL. SQLite treats NULLs in a
		 * non-integer primary key as distinct, so two rows with the same content id and a NULL
		 * genre id do not conflict.
		 */
		private void createDatabaseFromSqlStmt(SQLiteDatabase db) {

			CommonUtils.logDebug(LOG_TAG, "OpenHelper:createDatabaseFromSqlStmt");
			// for drag_item table
			db.execSQL(
					"create table IF NOT EXISTS "
							+ " drag_item("
							+ DRAG_ITEM_ID + " text primary key , "
							+ DRAG_ITEM_TOP_ITEM_ID + " text , "
							+ DRAG_ITEM_TITLE + " text , "
							+ DRAG_ITEM_DESC + " text , "
							+ DRAG_ITEM_SIZE + " integer , "
							+ DRAG_ITEM_LAST_UPDATE + " text, "
							+ DRAG_ITEM_IS_NEW + " integer, "
							+ DRAG_ITEM_SCORING_TARGET_FLAG + " integer, "
							+ DRAG_ITEM_CONTENT_TYPE + " integer, "
							+ DRAG_ITEM_ARCHIVE_TYPE + " integer, "
							+ DRAG_ITEM_BINARY_DATA + " text, "
							+ DRAG_ITEM_SAVE_PATH + " text, "
							+ DRAG_ITEM_NEED_AUTH + " integer, "
							+ DRAG_ITEM_SUB_DATA + " text, "
							+ DRAG_ITEM_ITEM_IMAGE_ID +  " text, "
							+ DRAG_ITEM_NORMAL_IMAGE_ID + " text, "
							+ DRAG_ITEM_FOCUS_IMAGE_ID + " text, "
							+ DRAG_ITEM_PRESS_IMAGE_ID + " text"
							+ ")"
							);
			// for top_item table
			db.execSQL(
					"create table IF NOT EXISTS "
							+ " top_item("
							+ TOP_ITEM_ID + " text NOT NULL, "
							+ TOP_ITEM_SIZE + " text, "
							+ TOP_ITEM_CONTENT_KIND + " integer, "
							+ TOP_ITEM_POSITION + " integer, "
							+ TOP_ITEM_TYPE + " integer , "
							+ TOP_ITEM_TITLE + " text, "
							+ TOP_ITEM_LINK_TITLE + " text, "
							+ TOP_ITEM_DESCRIPTION + " text, "
							+ TOP_ITEM_CONTENT_TYPE + " integer , "
							+ TOP_ITEM_BINARY_DATA + " text, "
							+ TOP_ITEM_LAST_UPDATE + " text, "
							+ "primary key (" + TOP_ITEM_ID + "," + TOP_ITEM_TYPE + ")"
							+ ")"
							);
			// for item_image table
			db.execSQL(
					"create table IF NOT EXISTS "
							+ " item_image("
							+ ITEM_IMAGE_ID + " text primary key , "
							+ ITEM_IMAGE_LAST_UPDATE + " text, "
							+ ITEM_IMAGE_PATH + " text"
							+ ")"
							);

			// for item table
			db.execSQL(
					"create table IF NOT EXISTS "
							+ " item("
							+ ITEM_ID + " text primary key NOT NULL, "
							+ ITEM_TYPE + " integer , "
							+ ITEM_TOP_ITEM_ID + " text , "
							+ ITEM_ITEM_IMAGE_ID + " text NOT NULL , "
							+ ITEM_TITLE + " text , "
							+ ITEM_DESC + " text , "
							+ ITEM_SIZE + " integer , "
							+ ITEM_LAST_UPDATE + " text, "
							+ ITEM_CONTENT_TYPE + " integer, "
							+ ITEM_ARCHIVE_TYPE + " integer, "
							+ ITEM_BINARY_DATA + " text, "
							+ ITEM_SAVE_PATH + " text, "
							+ ITEM_NEED_AUTH + " integer, "
							+ ITEM_SUB_DATA + " text , "
							+ ITEM_HEIGHT + " integer , "
							+ ITEM_SCORING_TARGET_FLAG + " integer , "
							+ ITEM_GIFT_POINT + " integer"
							+ ")"
							);
			// for badge_image table
			db.execSQL(
					"create table IF NOT EXISTS "
							+ " badge_image("
							+ ITEM_ID + " text primary key , "
							+ ITEM_IMAGE_LAST_UPDATE + " text, "
							+ ITEM_IMAGE_PATH + " text"
							+ ")"
							);
			// for content table
			db.execSQL(
					"create table IF NOT EXISTS "
							+ " content("
							+ CONTENT_ID + " text primary key, "
							+ CONTENT_KIND + " integer  , "
							+ CONTENT_HEIGHT + " integer  , "
							+ CONTENT_TYPE + " integer  , "
							+ CONTENT_GENRE_ID + " integer  , "
							+ CONTENT_ARCHIVE_TYPE + " integer  , "
							+ CONTENT_BINARY_DATA + " text  , "
							+ CONTENT_SUB_DATA + " text  , "
							+ CONTENT_SAVE_PATH + " text  , "
							+ CONTENT_NEED_AUTH + " integer  , "
							+ CONTENT_IMAGE_PATH + " text  , "
							+ CONTENT_IMAGE_LAST_UPDATE + " text  , "
							+ CONTENT_IMAGE_ID + " text  , "
							+ CONTENT_LAST_UPDATE + " text, "
							+ CONTENT_RANK + " integer  , "
							+ CONTENT_NEW_FLAG + " integer , "
							+ CONTENT_UP_DOWN_FLAG + " integer,"
							+ CONTENT_TITLE + " text  , "
							+ CONTENT_DESC + " text  , "
							+ CONTENT_COMPLEMENT + " text  , "
							+ CONTENT_BADGE_IMAGE_PATH + " text  , "
							+ CONTENT_BADGE_IMAGE_LAST_UPDATE + " text  , "
							+ CONTENT_BADGE_IMAGE_ID + " text , "
							+ CONTENT_SCORING_TARGET_FLAG + " integer  , "
							+ CONTENT_GIFT_POINT + " integer  , "
							+ CONTENT_SIZE + " integer "
							+ ")"
							);
			// for top_content table
			db.execSQL(
					"create table IF NOT EXISTS "
							+ " top_content("
							+ CONTENT_ID + " text , "
							+ CONTENT_TOP_ITEM_ID + " text ,"
							+ CONTENT_KIND + " integer  , "
							+ CONTENT_HEIGHT + " integer  , "
							+ CONTENT_TYPE + " integer  , "
							+ CONTENT_ARCHIVE_TYPE + " integer  , "
							+ CONTENT_GENRE_ID + " integer  , "
							+ CONTENT_BINARY_DATA + " text  , "
							+ CONTENT_SUB_DATA + " text  , "
							+ CONTENT_SAVE_PATH + " text  , "
							+ CONTENT_NEED_AUTH + " integer  , "
							+ CONTENT_SIZE + " integer  , "
							+ CONTENT_IMAGE_PATH + " text  , "
							+ CONTENT_IMAGE_LAST_UPDATE + " text  , "
							+ CONTENT_IMAGE_ID + " text  , "
							+ CONTENT_LAST_UPDATE + " text, "
							+ CONTENT_RANK + " integer  , "
							+ CONTENT_NEW_FLAG + " integer , "
							+ CONTENT_UP_DOWN_FLAG + " integer,"
							+ CONTENT_TITLE + " text  , "
							+ CONTENT_DESC + " text  , "
							+ CONTENT_COMPLEMENT + " text  , "
							+ CONTENT_BADGE_IMAGE_PATH + " text  , "
							+ CONTENT_BADGE_IMAGE_LAST_UPDATE + " text  , "
							+ CONTENT_BADGE_IMAGE_ID + " text , "
							+ CONTENT_SCORING_TARGET_FLAG + " integer  , "
							+ CONTENT_GIFT_POINT + " integer , "
							+ "primary key (" + CONTENT_ID + "," + CONTENT_TOP_ITEM_ID + ")"
							+ ")"
							);


			// for image_cache table
			db.execSQL(
					"create table IF NOT EXISTS "
							+ " image_cach_info("
							+ IMAGE_CACHE_ID + " text primary key, "
							+ IMAGE_CACHE_LAST_UPDATE + " text  , "
							+ IMAGE_CACHE_LOCAL_PATH + " text"
							+ ")"
							);

			//テーブル作成
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS "+ DbHelper.TABLE_HISTORY + " ( "
							+ DbHelper.HISTORY_ID + " TEXT  PRIMARY KEY DEFAULT NULL, "
							+ DbHelper.HISTORY_COUNTER + " integer  NOT NULL DEFAULT 0, "
							+ DbHelper.HISTORY_LAST_UPDATE + " INTEGER DEFAULT NULL"
							+ ")"
							);
			
			//テーブル作成
						db.execSQL(
								"CREATE TABLE IF NOT EXISTS "+ DbHelper.TABLE_WIDGET_CONTENT + " ( "
										+ DbHelper.WIDGET_CONTENT_ID + " text , "
										+ DbHelper.GENRE_ID + " integer  , "
										+ DbHelper.WIDGET_CONTENT_TYPE + " integer  , "
										+ DbHelper.ARCHIVE_TYPE + " integer  , "
										+ DbHelper.BINARY_DATA + " text  ,"
										+ DbHelper.SAVE_PATH + " text  ,"
										+ DbHelper.NEED_AUTH + " integer  , "
										+ DbHelper.LAST_UPDATE + " text  ,"
										+ DbHelper.SUB_DATA + " text  ,"
										+ DbHelper.IMAGE_ID + " text  , "
										+ DbHelper.IMAGE_PATH + " text  ,"
										+ DbHelper.IMAGE_LAST_UPDATE + " text  ,"
										+ DbHelper.WIDGET_CONTENT_TITLE + " text  ,"
										+ DbHelper.CONTENT_DESCRIPTION + " text  ,"
										+ DbHelper.WIDGET_CONTENT_COMPLEMENT + " text  ,"
										+ DbHelper.WIDGET_CONTENT_KIND + " integer  ,"
										+ DbHelper.WIDGET_SEX + " integer  ,"
										+ DbHelper.WIDGET_GROUP_ID + " text  ,"
										+ DbHelper.WIDGET_MEMBERS_FLAG + " integer  ,"
										+ DbHelper.WIDGET_USE_FLAG + " integer  ,"
										+ DbHelper.PUBLISH_START + " text "+","
										+ DbHelper.PUBLISH_END + " text "+","
										+ DbHelper.PUBLISH_FLAG + " integer "
										+ ")"
										);

					// Package name is the primary key and _id is UNIQUE NOT NULL. An insert
					// reusing either value for a different row therefore fails with a constraint
					// error unless a conflict strategy is given.
					db.execSQL(
							"CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOADABLE_SH_APPS + " ( "
									+ DL_PKG_NAME + " text primary key NOT NULL, "
									+ DL_ID + " text unique NOT NULL, "
									+ DL_SHOULD_NOTIFY_COUNT + " integer , "
									+ DL_NOTIFIED_COUNT + " integer , "
									+ DL_NEWEST_VER + " integer , "
									+ DL_PRE_IN_VER + " integer "
									+ ")"
							);
					// for fp_pickup table
					db.execSQL(
							"CREATE TABLE IF NOT EXISTS " + TABLE_FP_PICKUP + " ( "
									+ FP_PICKUP_ID + " text primary key NOT NULL, "
									+ FP_PICKUP_CONTENT_TYPE + " integer , "
									+ FP_PICKUP_ARCHIVE_TYPE + " integer , "
									+ FP_PICKUP_BINARY_DATA + " text , "
									+ FP_PICKUP_SAVE_PATH + " text , "
									+ FP_PICKUP_NEED_AUTH + " integer , "
									+ FP_PICKUP_LAST_UPDATE + " text , "
									+ FP_PICKUP_SUB_DATA + " text , "
									+ FP_PICKUP_AD_IMAGE_ID + " text , "
									+ FP_PICKUP_AD_IMAGE_PATH + " text , "
									+ FP_PICKUP_AD_IMAGE_LAST_UPDATE + " text , "
									+ FP_PICKUP_ICON_IMAGE_ID + " text , "
									+ FP_PICKUP_ICON_IMAGE_PATH + " text , "
									+ FP_PICKUP_ICON_IMAGE_LAST_UPDATE + " text , "
									+ FP_PICKUP_CONTENT_TITLE + " text , "
									+ FP_PICKUP_CONTENT_DESCRIPTION + " text , "
									+ FP_PICKUP_CONTENT_COPYRIGHT + " text , "
									+ FP_PICKUP_CONTENT_COMPLEMENT + " text , "
									+ FP_PICKUP_CONTENT_HEIGHT + " integer , "
									+ FP_PICKUP_CONTENT_SCORING_TARGET_FLAG + " integer , "
									+ FP_PICKUP_NEW_FLAG + " integer , "
									+ FP_PICKUP_MEMBERS_FLAG + " integer "
									+ ")"
							);
					// for search_kind table
					db.execSQL(
							"CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_KIND + " ( "
									+ SEARCH_KIND_ID + " text , " 						//検索種別ID
									+ SEARCH_KIND_TITLE + " text , " 					//検索種別タイトル
									+ SEARCH_LAST_UPDATE + " text , "					//最終更新日時
									+ EXAMPLE_ID + " text , " 							//特集ID
									+ EXAMPLE_TITLE + " text , "						//特集タイトル
									+ KEYWORD_ID + " text , " 							//キーワードID
									+ KEYWORD_TEXT + " text , "							//キーワードテキスト
									+ HIERARCHY_NO + " int "							//階層番号
									+")"
									);
					// No key or uniqueness is declared, so the same content id and date can be
					// recorded any number of times.
					db.execSQL(
							"CREATE TABLE IF NOT EXISTS "  + TABLE_SCORING_HISTORY + " ( "
									+ SCORING_HISTORY_CONTENT_ID + " text , "
									+ SCORING_HISTORY_DATE + " text "
									+  ")"
									);
			//コンテンツキャッシュ
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_CONTENT_CACHE + " ("
					+ CONTENT_CACHE_CONTENT_ID + " TEXT  NOT NULL,"
					+ CONTENT_CACHE_CONTENT_TYPE + " INTEGER,"
					+ CONTENT_CACHE_CONTENT_ARCHIVE_TYPE + " integer,"
					+ CONTENT_CACHE_CONTENT_BINARY_DATA + " TEXT,"
					+ CONTENT_CACHE_CONTENT_SAVE_PATH + " TEXT,"
					+ CONTENT_CACHE_CONTENT_NEED_AUTH + " integer,"
					+ CONTENT_CACHE_CONTENT_LAST_UPDATE + " TEXT,"
					+ CONTENT_CACHE_CONTENT_SUB_DATA + " TEXT,"
					+ CONTENT_CACHE_CONTENT_IMAGE_ID + " TEXT DEFAULT NULL,"
					+ CONTENT_CACHE_CONTENT_IMAGE_PATH + " TEXT DEFAULT NULL,"
					+ CONTENT_CACHE_CONTENT_IMAGE_LAST_UPDATE + " TEXT DEFAULT NULL,"
					+ CONTENT_CACHE_CONTENT_SCORING_TARGET_FLAG + " integer,"
					+ CONTENT_CACHE_CONTENT_RANK + " integer,"
					+ CONTENT_CACHE_CONTENT_NEW_FLAG + " integer,"
					+ CONTENT_CACHE_CONTENT_UPDOWN_FLAG + " integer,"
					+ CONTENT_CACHE_CONTENT_TITLE + " TEXT,"
					+ CONTENT_CACHE_CONTENT_DESC + " TEXT,"
					+ CONTENT_CACHE_CONTENT_COMPLEMENT + " TEXT,"
					+ CONTENT_CACHE_CONTENT_KIND + " integer,"
					+ CONTENT_CACHE_CONTENT_HEIGHT + " integer,"
					+ CONTENT_CACHE_SEX + " integer,"
					+ CONTENT_CACHE_GROUP_ID + " integer,"
					+ CONTENT_CACHE_MYSHORTCUT_FLAG + " integer,"
					+ CONTENT_CACHE_MEMBERS_FLAG + " integer,"
					+ CONTENT_CACHE_DERIV_DATE_TIME_BGN + " TEXT,"
					+ CONTENT_CACHE_DERIV_DATE_TIME_END + " TEXT DEFAULT NULL,"
					+ CONTENT_CACHE_USE_FLAG + " integer,"
					+ CONTENT_CACHE_GENRE_ID + " integer  DEFAULT NULL,"
					+ CONTENT_CACHE_CATEGORY_ID + " integer,"
					+ CONTENT_CACHE_PUBLISH_FLAG + " integer,"
					+ CONTENT_CACHE_PUBLISH_DATE + " integer DEFAULT NULL,"
					+ "Primary Key(" + CONTENT_CACHE_CONTENT_ID + "," + CONTENT_CACHE_GENRE_ID + ")" + ");"
				);

			// Created last, after top_item exists, because banner's foreign key names top_item's
			// (_id, top_item_type) pair.
			createBannerTable(db);
		}

		/**
		 * Builds banner, keyed by (_id, top_item_type), with a foreign key to top_item's primary
		 * key of the same two columns.
		 */
		private void createBannerTable(SQLiteDatabase db) {

			// With foreign keys on, deleting a top_item row deletes the banner rows that share its
			// _id and type, and changing either key column in top_item updates them too.
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS " + DbHelper.TABLE_BANNER + " ( "
							+ CONTENT_ID + " text NOT NULL, "
							+ TOP_ITEM_TYPE + " integer, "
							+ BANNER_TYPE + " integer, "
							+ "PRIMARY KEY( " + CONTENT_ID
							+ ", " + TOP_ITEM_TYPE
							+ ")"
							+ ", FOREIGN KEY( " + CONTENT_ID
							+ ", " + TOP_ITEM_TYPE
							+ ") REFERENCES " + TABLE_TOP_ITEM
							+ "( " + CONTENT_ID
							+ ", " + TOP_ITEM_TYPE
							+ ") ON UPDATE CASCADE ON DELETE CASCADE"
							+ ")"
					);
		}
	}

	/**
	 * DbHelperインスタンス生成メソッド
	 *
	 * @param context
	 */
	private static void initDbHelper(Context context) {
		// Called only from getInstanceDbHelper while it holds the DbHelper class lock.
		CommonUtils.logDebug(LOG_TAG, "##########initDbHelper is called ###############");
		// The constructor does not throw when opening fails; it logs the failure. A non-null
		// instance is therefore stored even then, and later calls return it without retrying.
		mDbHelper = new DbHelper(context);
	}

	/**
	 * 他のクラスから呼ばれるインスタンス取得メソッド
	 * @param context
	 * @return
	 */
	public static DbHelper getInstanceDbHelper(Context context) {

		// Logged on every call, outside the lock.
		CommonUtils.logDebug(LOG_TAG, "getInstanceDbHelper");
		// Locking on the class object means concurrent first calls create one instance only.
		synchronized (DbHelper.class) {
			// The context argument matters only on the first call. Later calls return the existing
			// instance and ignore the context they pass.
			if (mDbHelper == null) {
				initDbHelper(context);
			}
			// Returned inside the lock, so callers never see a partly assigned mDbHelper.
			return mDbHelper;
		}

	}

}
