/*
 * Holds the JSON key strings that the parsers look up in server responses, plus two int values
 * that are not keys. ListContentParser passes these constants to has, getString and getInt on each
 * response object and on each content item. Several constants share one key string: CONTENT_ID and
 * CONTENTS_ID are both "content_id", and LAST_UPDATE, HEADER_MENU_LAST_UPDATE and
 * SEARCH_KIND_LAST_UPDATE are all "last_update". Changing one of these values leaves the others
 * untouched. The class cannot be instantiated, so every member is read statically.
 */
package sharp.jp.android.makersiteappli.jsonparser;

/**
 * Json解析/生成で使用する定数を定義するクラス
 *
 */
public class JsonConstants {

	/** 取得結果 */
    public static final String ACCESS_RESULT = "access_result";
    
    /** 認証結果コードタグ名 */
    public static final String ACCESS_STATE = "access_state";

    /** アクセストークン */
    public static final String ACCESS_TOKEN = "access_token";
    
    /**
     * 広告アイテム
     */
    public static final String AD = "ad";

    /**
     * 広告アイテム
     */
    public static final String ADS = "ads";
    
    /**
     * 広告ポイント<br>
     */
    public static final String GIFT_POINT = "ad_point";
    
	/**
	 * Image keys come in triples of id, last update and path for each image kind (ad, focus, icon,
	 * pressed, large, small, normal, badge). ListContentParser reads the image_id and
	 * badge_image_id triples this way: the id alone decides whether an ItemImage is built, and the
	 * path and last update are filled in only when present.
	 */
	public static final String AD_IMAGE_ID = "ad_image_id";
	public static final String AD_IMAGE_LAST_UPDATE = "ad_image_last_update";
	public static final String AD_IMAGE_PATH = "ad_image_path";
    
    /**
     * The key is "appli_terms_last_update", which is spelled differently from the constant's name,
     * so lookups must go through the constant rather than a key guessed from the name.
     */
    public static final String APP_TERMS_LAST_UPDATE = "appli_terms_last_update";
    public static final String ARCHIVE_TYPE = "archive_type";
    /**
     * These map to "background_..." keys, not "back_...".
     */
    public static final String BACK_IMAGE_ID = "background_image_id";
    public static final String BACK_LAST_UPDATE = "background_last_update";
    
    /** 見出し表示画像ID */
    public static final String BADGE_IMAGE_ID = "badge_image_id";
    
    /** 見出し表示画像更新日 */
    public static final String BADGE_IMAGE_LAST_UPDATE = "badge_image_last_update";
    
    /** 見出し表示画像ファイルのパス */
    public static final String BADGE_IMAGE_PATH = "badge_image_path";
    
    public static final String BANNERS = "banners";
    
    /** エラーコード */
    public static final String ERROR_CODE = "error_code";
    
    /** ファイルのURL */
    public static final String LOCATION_URL = "location_url";
    
    public static final String MEMBER_ID = "member_id";
    
    /**
     * "need_authorize" is a separate key from NEED_AUTH ("need_auth"), which is the one read per
     * content item in ListContentParser.
     */
    public static final String NEED_AUTHORIZE = "need_authorize";
    
    /** バイナリデータ(cdata) */
    public static final String BINARY_DATA = "binary_data";
    
    /** cdataタグの中身 */
    public static final String EXT_BINARY_DATA = "ext_binary_data";

    /**
     * The key is plural ("accessories_path") although the constant name is singular.
     */
    public static final String ACCESSORY_PATH = "accessories_path";

    /** カテゴリアイテム */
    public static final String CATEGORIES = "categories";
    
    /** カテゴリ識別子 */
    public static final String CATEGORY_ID = "category_id";
    
    /**
     * The string has an underscore ("wall_papers"), unlike the constant name.
     */
    public static final String CATEGORY_WALLPAPERS = "wall_papers";
    
    /** サウンドカテゴリ名 */
    public static final String CATEGORY_SOUNDS = "sounds";
    
    /** 3Dアニメカテゴリ名 */
    public static final String CATEGORY_3D = "3d";
    
    /** フォントカテゴリ名 */
    public static final String CATEGORY_FONT = "dlfont";
    
    public static final String CATEGORY_APPS = "apps";
    
    /** 辞書カテゴリ名 */
    public static final String CATEGORY_DICTIONARY = "dldic";

    public static final String CATEGORY_MIXPICKUP = "mixpickup";
    
    /** サポートカテゴリ名1 */
    public static final String CATEGORY_SUPPORT1 = "support1";
	
    /** サポートカテゴリ名2 */
    public static final String CATEGORY_SUPPORT2 = "support2";
	
    /** サポートカテゴリ名3 */
    public static final String CATEGORY_SUPPORT3 = "support3";
	
    /** サポートカテゴリ名4 */
    public static final String CATEGORY_SUPPORT4 = "support4";
	
    /** サポートカテゴリ名5 */
    public static final String CATEGORY_SUPPORT5 = "support5";
    
    /** もっと見るカテゴリ名（その他） */
    public static final String CATEGORY_OTHERS = "others";
    
  	/** メール素材カテゴリ名 */
	public static final String CATEGORY_MAILMATERIALS = "mail_materials";
	
	/** ノウハウカテゴリ名 */
	public static final String CATEGORY_KNOWHOW = "knowhow";
	
    /**
     * Unlike the CATEGORY_* values above it, which name categories, this one is a key string for a
     * category's name field.
     */
    public static final String CATEGORY_NAME = "category_name";
    
    public static final String CATEGORY_PROD_LINEUP = "prod_lineup";
    
    public static final String CLOSEUPS = "closeups";
    
    /**
     * 広告表示コントロールフラグ<br>
     */
    public static final String ADVERTISING = "advertising";
    
    /**
     * サーチ広告表示コントロールフラグ<br>
     */
    public static final String CPV = "cpv";
    
    /**
     * 広告コード<br>
     */
    public static final String AID = "aid";

    /**
     * 広告コード<br>
     */
	public static final String ZIP = "zip";

	public static final String CONTAIN_AD = "contain_ad";
	public static final String CONTAIN_PR = "contain_pr";
	
    /** コンテンツ */
    public static final String CONTENTS = "contents";

    /** コンテンツID */
    public static final String CONTENTS_ID = "content_id";
    
    /**
     * ListContentParser copies this item field as a string into Content.setComplement when it is
     * present.
     */
    public static final String CONTENT_COMPLEMENT = "content_complement";
    
    /**
     * Holds the same string as CONTENT_COPYRIGHT, so either constant matches the same field.
     */
    public static final String COPYRIGHT_NAME = "content_copyright";
    
    public static final String CONTENT_DESCRIPTION = "content_description";

    /**
     * The key is "file_size". It is distinct from SIZE ("size"), which is the key
     * ListContentParser reads for an item's size.
     */
    public static final String CONTENT_FILESIZE = "file_size";
    
    /**
     * ListContentParser reads this key with getInt. A non-numeric value throws JSONException,
     * which aborts the whole list parse rather than skipping the field.
     */
    public static final String CONTENT_HEIGHT = "content_height";
    
    /** コンテンツ識別子 */
    public static final String CONTENT_ID = "content_id";
    
    /**
     * ListContentParser reads this as a string and parses it with Integer.parseInt. A bad number
     * is logged and the kind is left unset. The parsed value 11 takes part in that parser's list
     * filtering.
     */
    public static final String CONTENT_KIND = "content_kind";
   
    public static final String CONTENT_LAST_UPDATE = "content_last_update";
    
    /**
     * Same string as MIDDLE_CATEGORY, so the two constants are interchangeable for lookups.
     */
    public static final String CONTENT_MIDDLE_CATEGORY = "middle_category";
    
    public static final String CONTENT_PRICE = "price";
    
    public static final String CONTENT_TITLE = "content_title";
    
    /**
     * The key is "title_image_id", without the "content_" prefix the constant name suggests.
     */
    public static final String CONTENT_TITLE_IMAGE_ID = "title_image_id";
	
    /**
     * ListContentParser reads this key with getInt. Content type 16, combined with kind 11,
     * decides which items are dropped from a list.
     */
    public static final String CONTENT_TYPE = "content_type";
    
    public static final String CONTENT_VERSION = "content_version";
    
    /**
     * Matches "deriv_date_time_end". This is a different string from WIDGET_DELIV_DATE_TIME_END's
     * "deliv_date_time_end", so each constant matches only its own spelling. ListContentParser
     * stores this value with setDerivDatetimeEnd.
     */
    public static final String DERIV_DATE_TIME_END = "deriv_date_time_end";
    
    public static final String DEV = "dev";
    
    public static final String DEVICE_ID = "device_id";
    
    public static final String DEVICE_INFO = "device_info";
    
    public static final String ENC_DEVICE_ID = "enc_device_id";
    
    /** いちおし-動画プレビュー画像 */
    public static final String EXAMPLES = "examples";
    
    /** いちおし-動画プレビュータイトル */
    public static final String EXAMPLE_TITLE = "example_title";

    /** いちおし-動画プレビューID */
    public static final String EXAMPLE_ID = "example_id";
    
    /** いちおし-キーワード */
    public static final String EXAMPLE_KEYWORDS = "example_keywords";
    
    public static final String EXPIRE_DATE = "expire_date";
    
    public static final String FEATURES = "features";
    
	public static final String FEELUX_STATUS = "feelux_status";
	
	public static final String FOCUS_IMAGE_ID = "focus_image_id";
	public static final String FOCUS_IMAGE_LAST_UPDATE = "focus_image_last_update";
	public static final String FOCUS_IMAGE_PATH = "focus_image_path";

    public static final String FULL_TILES = "full_tiles";

    public static final String GENRE = "genre";
    
    /** ジャンルID */
    public static final String GENRE_ID = "genre_id";
    
    public static final String GENRE_NAME = "genre_name";
    
    public static final String GROUP_ID = "group_id";
    
    /** ヘッダーメニュー */
    public static final String HEADER_MENU = "header_menu";
    
    /**
     * Equals LAST_UPDATE ("last_update"). The separate name only marks the header-menu context.
     */
    public static final String HEADER_MENU_LAST_UPDATE = "last_update";
    
    public static final String ICON_IMAGE_ID = "icon_image_id";
	public static final String ICON_IMAGE_LAST_UPDATE = "icon_image_last_update";
	public static final String ICON_IMAGE_PATH = "icon_image_path";
	
	/**
	 * "images_id" and IMAGE_ID's "image_id" are different keys.
	 */
	public static final String IMAGES_ID = "images_id";
	/**
	 * In ListContentParser, the presence of this key on an item is what creates the thumbnail
	 * image. IMAGE_PATH and IMAGE_LAST_UPDATE alone do not.
	 */
	public static final String IMAGE_ID = "image_id";
	public static final String IMAGE_LAST_UPDATE = "image_last_update";
	public static final String IMAGE_PATH = "image_path";
    public static final String IMAGE_TYPE = "image_type";
	
	public static final String KEYWORD_ID = "keyword_id";
	public static final String KEYWORD_TEXT = "keyword_text";

	public static final String KIND = "kind";
	
	public static final String LARGE_CATEGORY = "large_category";
	public static final String LARGE_IMAGE_ID = "large_image_id";
	public static final String LARGE_IMAGE_PATH = "large_image_path";
	public static final String LARGE_LAST_UPDATE = "large_image_last_update";
	
	/**
	 * Shared by content items, the header menu, search kinds and widgets. All of those constants
	 * resolve to this same string.
	 */
	public static final String LAST_UPDATE = "last_update";
	
	public static final String LENGTH = "length";
	
	public static final String LINK_TITLE = "link_title";
	
	public static final String LIST_TYPE = "list_type";
	
	public static final String LOGIN_FLAG = "login_flag";

	public static final String MAIN_TITLE = "main_title";

	public static final String MEMBER_TYPE = "member_type";
	
	/**
	 * ListContentParser parses this value from a string. A non-numeric value is logged and
	 * skipped, without aborting the parse.
	 */
	public static final String MEMBERS_FLAG = "members_flag";
	
	public static final String MIDDLE_CATEGORY = "middle_category";
	
	public static final String MAIL_MAGAZINE = "mail_magazine";
	
    public static final String NEED_AUTH = "need_auth";
    
    /**
     * The key is "nickname", with no underscore.
     */
    public static final String NICK_NAME = "nickname";
    
    public static final String NEW_FLAG = "new_flag";
    
    /** TILE-通常画像ID */
	public static final String NORMAL_IMAGE_ID = "normal_image_id";
	
	/** TILE-通常画像更新日 */
	public static final String NORMAL_IMAGE_LAST_UPDATE = "normal_image_last_update";
	
	/** TILE-通常画像ファイルのパス */
	public static final String NORMAL_IMAGE_PATH = "normal_image_path";
	
    public static final String OPEN_PROCESS = "open_process";
    
    public static final String OPEN_URL = "open_url";
    
    public static final String OSV = "osv";
    
    public static final String PASSWORD = "password";
    
    public static final String PLAY_TIME = "play_time";
    
    public static final String POSITION = "position";

	public static final String PRODUCT_IMAGE = "product_image";
	public static final String PRODUCT_LOGO = "product_logo";
	
	/**
	 * These map to "pressed_..." keys.
	 */
	public static final String PRESS_IMAGE_ID = "pressed_image_id";
	public static final String PRESS_IMAGE_LAST_UPDATE = "pressed_image_last_update";
	public static final String PRESS_IMAGE_PATH = "pressed_image_path";
		
    /** HTMLプレビューファイル名 */
    public static final String PREVIEW = "preview";
    
    /** プレビューファイル(URLのみ) */
    public static final String PREVIEWS = "previews";
    
    public static final String PRODUCT_INFO_PATH = "product_info_path";
    
    /**
     * ListContentParser reads this as a string and converts it with Integer.parseInt. A
     * NumberFormatException is only logged.
     */
    public static final String RANK = "rank";
    
    public static final String ROTATES = "rotates";
    
    public static final String SAVE_PATH = "save_path";
    
    /**
     * The key is "scoring_flag". ListContentParser reads it with getInt, so a non-numeric value
     * aborts the list parse.
     */
    public static final String SCORING_TARGET_FLAG = "scoring_flag";

    /** かんたん検索-サーチID */
    public static final String SEARCH_ID = "search_id";
    
    /** かんたん検索-サーチIDのタイトル */
    public static final String SEARCH_KIND_TITLE = "search_kind_title";
    
    /** かんたん検索-検索ワード */
    public static final String SEARCH_WORD = "search_word";
    
    /** かんたん検索-サーチキーワード一覧 */
    public static final String SEARCH_KINDS = "search_kinds";
    
    /** かんたん検索-キーワードID */
    public static final String SEARCH_KIND_ID = "search_kind_id";
    
    /**
     * Same string as LAST_UPDATE.
     */
    public static final String SEARCH_KIND_LAST_UPDATE = "last_update";

    public static final String SEX = "sex";
    
    /** 共有テキスト */
    public static final String SHARE_TEXT = "share_text";
    
    public static final String SHARE_URL = "share_url";
    
    /**
     * ListContentParser parses this key's value with Integer.parseInt, so a value beyond int range
     * is treated like any other bad number: it is logged and left unset.
     */
    public static final String SIZE = "size";
    
	public static final String SMALL_CATEGORY = "small_category";
	public static final String SMALL_IMAGE_ID = "small_image_id";
	public static final String SMALL_IMAGE_PATH = "small_image_path";
	public static final String SMALL_LAST_UPDATE = "small_image_last_update";
	
    public static final String SOCIAL_HEIGHT = "social_height";
    
    public static final String SOCIAL_PANEL = "social_panel";
    
    /** ソーシャルパネル2 */
    public static final String SOCIAL_PANEL2 = "social_panel2";
    
    public static final String SOCIAL_PATH = "social_path";
    
    public static final String SOCIAL_TYPE = "social_type";
	
    public static final String START_POSITION = "start_position";
    
    public static final String SUB_DATA = "sub_data";
    
    public static final String SUB_TITLE = "sub_title";
    
    public static final String SUPPORT_PATH = "support_path";
    
    public static final String TERM_DETAIL = "terms_detail";
    
    public static final String TILES = "tiles";
    
    public static final String TITLE_COLOR = "title_color";
    
    public static final String TRACKING_DATA = "tracking_data";
    
    /**
     * Reuses "content_id", the same string as CONTENT_ID.
     */
    public static final String TRACKING_DATA_CONTENT_ID = "content_id";
    
    /**
     * The key is "event_date", although the constant name ends in DATA.
     */
    public static final String TRACKING_DATA_EVENT_DATA = "event_date";
    
    public static final String TRANSITIONAL_STRING = "transitional_string";
    
    public static final String UPDOWN_FLAG = "updown_flag";
    
    public static final String VERSION_UP_MESSAGE = "version_up_message";
    /** バージョンアップ機種パス */
    public static final String VERSION_UP_PATH = "version_up_path";
    
    public static final String USE_FLAG = "use_flag";
    
    public static final String VIEW_TYPE = "view_type";
    
    public static final String WEBVIEW_URL = "webview_url";
    
    public static final String PULL_PARAMETER = "pull_parameter";
    
	public static final String BYMD = "bymd";

	/** 共有先 */
	public static final String SHARE_KIND = "share_kind";
	public static final String SHARE_DATA = "share_data";

	/** セッションID */
	public static final String SESSION_ID = "session_id";
    
    /**
     * The WIDGET_* constants repeat strings that are also defined by the general constants; for
     * example, WIDGET_CONTENT_ID equals CONTENT_ID and WIDGET_SEX equals SEX. Each is a separate
     * constant, so editing one does not change its twin.
     */
    public static final String WIDGET_CONTENT_ID = "content_id";	
    public static final String WIDGET_CONTENT_TITLE = "content_title";	
    public static final String WIDGET_CONTENT_TYPE = "content_type";
    public static final String WIDGET_CONTENT_KIND = "content_kind";
    public static final String WIDGET_ARCHIVE_TYPE = "archive_type";
    public static final String WIDGET_BINARY_DATA = "binary_data";
    public static final String WIDGET_NEED_AUTH = "need_auth";
    public static final String WIDGET_LAST_UPDATE = "last_update";
    /**
     * There is no general constant for "deliv_date_time_bgn" in this class; only the widget set
     * has it.
     */
    public static final String WIDGET_DELIV_DATE_TIME_BGN = "deliv_date_time_bgn";
    public static final String WIDGET_DELIV_DATE_TIME_END = "deliv_date_time_end";
    public static final String WIDGET_SUB_DATA = "sub_data";
    public static final String WIDGET_CONTENT_COMPLEMENT = "content_complement";
    public static final String WIDGET_CONTENT_DESCRIPTION = "content_description";
    public static final String WIDGET_MEMBERS_FLAG = "members_flag";
    public static final String WIDGET_USE_FLAG = "use_flag";
    public static final String WIDGET_SAVE_PATH = "save_path";
    /** 年齢制限 */
    public static final String WIDGET_SEX = "sex";
    public static final String WIDGET_GENRE_ID = "genre_id";
    public static final String WIDGET_GROUP_ID = "group_id";
    
    public static final String WIDGET_IMAGE_ID = "image_id";
    public static final String WIDGET_IMAGE_PATH = "image_path";
    public static final String WIDGET_IMAGE_LAST_UPDATE = "image_last_update";
    
    /**
     * Same "ad_point" key as GIFT_POINT.
     */
    public static final String WIDGET_GIFT_POINT = "ad_point";

	/** 更新スプラッシュ */
	public static final String SPLASH = "splash";
	

    public static final String TEMP_ACCESS_TOKEN = "temp_access_token";
	
	public static final String FOREHEAD_MENU = "forehead_menu";
	
	public static final String INFO_LAST_UPDATE = "info_last_update";

    /**
     * Equals IMAGE_PATH ("image_path"). Only the context in which it is read differs.
     */
    public static final String INFORMATION_IMAGE_PATH = "image_path";
    
    public static final String INFORMATION_MSG = "msg_text";
    
    public static final String INFORMATION_TICKER = "ticker";
    
    public static final String INFORMATION_TITLE = "title";
    
    public static final String INFORMATION_URL = "url";
    
    public static final String INFORMATION_URL_WEB = "url_web";

	/**
	 * Equal to MAIN_TITLE and SUB_TITLE respectively.
	 */
	public static final String TOP_MAIN_TITLE = "main_title";
	public static final String TOP_SUB_TITLE = "sub_title";

	/**
	 * "cid" is also the value of POINT_CONTENT_ID, so notification and point lookups use the same
	 * key.
	 */
	public static final String NOTIFICATION_CONTENT_ID = "cid";
	public static final String NOTIFICATION_GENRE_ID = "gid";
	public static final String NOTIFICATION_FILE_NAME = "name";
	
	public static final String NEED_VERSION_UP = "need_version_up";

	/** エラーコード:利用規約に同意していない場合のフラグ */
	public static final String NEED_CHECK_TERMS = "need_check_terms";
	
	/** キャンペーンメッセージ */
	public static final String CAMPAIGN_MSG = "campaign_msg";
	/**
	 * A separate key from CAMPAIGN_MSG.
	 */
	public static final String CAMPAIGN_MSG_AUTHED = "campaign_msg_authed";
	
	/** 前回ポイントを取得した際の端末のcid */	
	public static final String WELCOME_POINT_CID = "welcome_point_cid";
	/**
	 * Same string as NOTIFICATION_CONTENT_ID.
	 */
	public static final String POINT_CONTENT_ID = "cid";
	public static final String NOTIFICATION_ALLOW_POINT_CID = "notification_allow_point_cid";
	
	/** 変動ポイント */
	public static final String POINT = "point";
	public static final String POINT_DIFF = "point_diff";
	
	public static final String CONTENT_COPYRIGHT = "content_copyright";
	
	/**
	 * ListContentParser reads these three keys from the top-level response, not from content
	 * items, and stores each one only if it is present.
	 */
	public static final String APP_INDEXING_TITLE = "appindexing_title";
	public static final String APP_INDEXING_APP_URL = "appindexing_appurl";
	public static final String APP_INDEXING_WEB_URL = "appindexing_weburl";
	
	/**
	 * Throwing here, rather than only making the constructor private, also makes reflective
	 * instantiation fail.
	 */
	private JsonConstants() {
		throw new IllegalAccessError();
	}
	
	/**
	 * These are int values, not JSON key strings, kept alongside the keys.
	 */
	public static final int DEFAULT_VALUE_ZERO = 0;
	public static final int INVALID_VALUE = -1;

	
}
