/*
 * Records app log events by sending explicit broadcasts to the AddLogReciever component named by
 * STORING_PACKAGE_NAME and STORING_CLASS_NAME, with the intent action telling the kind: license
 * change, license agreement, preference values or usage status. Preference and usage broadcasts
 * also carry a fixed package tag, the app version from PreferenceUtils and a millisecond
 * timestamp. The public constants are the keys and labels callers pass in.
 * storingUserOperationArea joins one operation record into a semicolon-separated string and sends
 * it through storingUsageStatus under USAGE_KEY_USER_OPERATION_AREA. convertFromScreen and
 * convertScreenName turn boot-from values into screen names through a fixed lookup table.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;

/**
 *
 * Utility class of LogManager.
 *
 */
public class StoringLogUtils {

    /**
     * Tag for the debug log written by storingUserOperationArea.
     */
    private static final String LOG_TAG = "StoringLogUtils";

    /**
     * Package and class form an explicit component, so each broadcast is delivered only to that
     * receiver.
     */
    private static final String STORING_PACKAGE_NAME = "sharp.jp.android.makersiteappli";
    private static final String STORING_CLASS_NAME = STORING_PACKAGE_NAME + ".logmanager.AddLogReciever";
    /**
     * Each storing method sets exactly one action, which is what separates the record kinds.
     */
    private static final String ACTION_PREFERENCE
            = "sharp.jp.android.makersiteappli.addlog.preference";
    private static final String ACTION_USAGE_STATUS
            = "sharp.jp.android.makersiteappli.addlog.usage_status";
    private static final String ACTION_CHANGE_LICENSE
            = "sharp.jp.android.makersiteappli.addlog.change_license";
    /**
     * Extra names are plain strings; the receiving side must read the same names.
     */
    private static final String EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME";
    private static final String EXTRA_APP_VERSION = "EXTRA_APP_VERSION";
    private static final String EXTRA_TIMESTAMP = "EXTRA_TIMESTAMP";
    private static final String EXTRA_PREF_KEYS_ARRAY = "EXTRA_PREF_KEYS_ARRAY";
    private static final String EXTRA_PREF_VALUES_ARRAY = "EXTRA_PREF_VALUES_ARRAY";
    private static final String EXTRA_USAGE_KEY = "EXTRA_USAGE_KEY";
    private static final String EXTRA_USAGE_VALUE = "EXTRA_USAGE_VALUE";
    private static final String EXTRA_WORKER_POLICY_REPLACE = "EXTRA_WORKER_POLICY_REPLACE";
    /**
     * The key is spelled "LICENCE" as it stands; renaming it would break the match with the
     * receiver.
     */
    private static final String EXTRA_LICENCE ="EXTRA_LICENCE";

    /**
     * Tag sent in EXTRA_PACKAGE_NAME; it is not the Android package name used for the component.
     */
    private static final String PACKAGE_NAME = "sh_show";

    /**
     * Keys for storingPreference; each is paired by index with a value in the values array.
     */
    public static final String PREF_KEY_SETTING_WALLPAPER= "setting_wallpaper";
    public static final String PREF_KEY_GENDER = "gender";
    public static final String PREF_KEY_BYMD = "bymd";
    public static final String PREF_KEY_ZIPCODE = "zipcode";

    /**
     * Keys for storingUsageStatus; user_operation_area values are built by
     * storingUserOperationArea.
     */
    public static final String USAGE_KEY_USER_OPERATION_AREA= "user_operation_area";
    public static final String USAGE_KEY_BOOT_FROM= "boot_from";
    public static final String USAGE_KEY_DOWNLOAD_WALLPAPER = "download_wallpaper";
    public static final String USAGE_KEY_NOTIFICATION_ISSUE_DATE= "notification_issue_date";

    /**
     * Usage values stating whether new items exist.
     */
    public static final String DATA_NEW_EXIST= "New有り";
    public static final String DATA_NEW_NONE= "New無し";

    /**
     * Operation labels written into user operation records.
     */
    public static final String USER_OPERATION_TAP= "タップ";
    public static final String USER_OPERATION_EXIT= "終了";
    public static final String USER_OPERATION_UPDATE= "更新";
    public static final String USER_OPERATION_DETAIL = "詳細情報";
    public static final String USER_OPERATION_SEE_ALL = "一覧をすべて見る";
    public static final String USER_OPERATION_GROUP = "グループ";
    public static final String USER_OPERATION_CATEGORY = "カテゴリー";
    public static final String USER_OPERATION_CONTENT = "コンテンツ";
    public static final String USER_OPERATION_MEMBER_INFO = "会員情報";
    public static final String USER_OPERATION_LOGIN = "会員特典・ログイン";
    public static final String USER_OPERATION_ACCESSORY = "アクセサリを見る";
    public static final String USER_OPERATION_PRODUCT_INFO_ICON = "製品情報";
    public static final String USER_OPERATION_ACCESSORY_ICON = "アクセサリー";
    public static final String USER_OPERATION_MENU_ICON = "メニュー";
    public static final String USER_OPERATION_TOP_ICON = "トップ";
    /**
     * Same text as USER_OPERATION_TOP_ICON, so the two cannot be told apart in stored records.
     */
    public static final String USER_OPERATION_TOP = "トップ";
    public static final String USER_OPERATION_SEARCH_ICON = "検索";
    public static final String USER_OPERATION_SEARCH_TEXT = "検索開始";
    public static final String USER_OPERATION_SEARCH_WORD = "検索ワード";
    public static final String USER_OPERATION_SEARCH_HISTORY = "検索履歴";
    /**
     * The concatenation happens at compile time and gives the same string as AREA_NAME_VERSION_UP.
     */
    public static final String USER_OPERATION_VERSION_UP = "バージョンアップ" + "の" + "お知らせ";

    /**
     * Screen names; the two genre names end with "-" because convertScreenName appends the genre
     * ID directly.
     */
    public static final String SCREEN_NAME_HEADER = "ヘッダー";
    public static final String SCREEN_NAME_NAVI_MENU = "ナビメニュー";
    public static final String SCREEN_NAME_BOTTOM_MENU = "ボトムメニュー";
    public static final String SCREEN_NAME_TOP = "総合TOP";
    public static final String SCREEN_NAME_GENRE_TOP = "ジャンルTOP-";
    public static final String SCREEN_NAME_GENRE = "ジャンル-";
    public static final String SCREEN_NAME_CONTENT_LIST = "コンテンツ一覧";
    public static final String SCREEN_NAME_BINARY_LIST = "バイナリコンテンツ一覧";
    public static final String SCREEN_NAME_CATEGORY_LIST = "カテゴリー一覧";
    public static final String SCREEN_NAME_MEMBER = "会員ページ";
    public static final String SCREEN_NAME_SEARCH = "検索";

    /**
     * Area names for the screen region where an operation happened.
     */
    public static final String AREA_NAME_NEW = "新着一覧";
    public static final String AREA_NAME_RANKING = "ランキング";
    public static final String AREA_NAME_PICK_UP = "おすすめ PICK UP";
    public static final String AREA_NAME_CAMPAIGN = "おすすめ・トピックス";
    public static final String AREA_NAME_LINEUP = "製品ラインアップ";
    public static final String AREA_NAME_INFORMATION = "お客様へのお知らせ";
    public static final String AREA_NAME_ANNOUNCEMENT = "COCORO MEMBERSからのお知らせ";
    public static final String AREA_NAME_VERSION_UP = "バージョンアップ" + "の" + "お知らせ";
    public static final String AREA_NAME_SEARCH_TEXT = "検索窓";
    public static final String AREA_NAME_SEARCH_ICON = "検索";
    public static final String AREA_NAME_SEARCH_WORD = "検索ワード";
    public static final String AREA_NAME_SEARCH_HISTORY = "検索履歴";
    public static final String AREA_NAME_TOP_ICON = "トップ";
    public static final String AREA_NAME_MENU_ICON = "メニュー";
    public static final String AREA_NAME_ACCESSORY_ICON = "アクセサリー";
    public static final String AREA_NAME_PRODUCT_INFO_ICON = "製品情報";
    public static final String AREA_NAME_MEMBER_INFO = "会員情報";
    public static final String AREA_NAME_LOGIN = "会員登録・ログイン";
    public static final String AREA_NAME_USING_DEVICE = "ご利用中の端末";
    public static final String AREA_NAME_SLIDE = "スライド";
    public static final String AREA_NAME_GENRE = "ジャンルバナー";
    public static final String AREA_NAME_ADVERTISING = "ネイティブ広告";
    public static final String AREA_NAME_APPEAL = "カテゴリ訴求バナー";
    public static final String AREA_NAME_RECOMMEND = "オススメリンクバナー";
    public static final String AREA_NAME_CONTENT_LIST = "コンテンツ一覧";
    public static final String AREA_NAME_CATEGORY = "カテゴリー";
    public static final String AREA_NAME_MEMBER_BENEFITS = "会員特典バナー";
    public static final String AREA_NAME_AD = "広告バナー";
    public static final String AREA_NAME_PRODUCT_INFO = "製品情報バナー";

    /**
     * Lookup table for convertScreenName, filled once by an anonymous subclass initializer with
     * boot_from values 0, 1 and 2.
     */
    private static final ArrayList<ScreenNameList> mScreenNameList = new ArrayList<ScreenNameList>() {{
        add(new ScreenNameList(0, SCREEN_NAME_TOP));
        add(new ScreenNameList(1, SCREEN_NAME_GENRE_TOP));
        add(new ScreenNameList(2, SCREEN_NAME_GENRE));
    }};

    /*
     * Pair of a boot_from value and its screen name.
     */
    private static class ScreenNameList{
        /**
         * Boot-from value compared in convertScreenName.
         */
        private final int mFrom;
        private final String mName;

        public ScreenNameList(int from, String name){
            mFrom = from;
            mName = name;
        }

        public int getFrom(){ return mFrom; }
        public String getName(){ return mName; }
    }

    /**
     * Use this when storing changed license info.
     * @param applicationContext Application context
     * @param agree true if you agree, or false if you don't.
     * @param policyReplace true to request replacing the WorkerPolicy.
     */
    public static void storingChangeLicense(Context applicationContext, boolean agree,
                                            boolean policyReplace) {
        // Called before the broadcast is built; its return value is not used here.
        LogManagerUtils.getAdvertizeId(applicationContext);
        Intent intent = new Intent();
        intent.setClassName(STORING_PACKAGE_NAME, STORING_CLASS_NAME);
        intent.setAction(ACTION_CHANGE_LICENSE);
        intent.putExtra(EXTRA_LICENCE, agree);
        // WorkerPolicy を置き換えて実行する場合
        if(policyReplace) {
            // The extra is added only when policyReplace is true, so otherwise the intent lacks it
            // entirely.
            intent.putExtra(EXTRA_WORKER_POLICY_REPLACE, true);
        }
        applicationContext.sendBroadcast(intent);
    }

    /**
     * Use this when storing changed preference info.
     * @param applicationContext Application context
     * @param preErrorKeys Key name array to be stored
     * @param preErrorVal Value array to be stored
     */
    public static void storingPreference(Context applicationContext, String[] preErrorKeys, String[] preErrorVal) {
        // Each invalid input silently drops the record; nothing is sent.
        if (null == applicationContext) {
            return;
        }
        if ((null == preErrorKeys) || (null == preErrorVal)) {
            return;
        }
        // Keys must be non-empty and match values one to one, e.g. keys {gender, zipcode} with
        // values {"1"} are dropped.
        if ((0 >= preErrorKeys.length) || (preErrorKeys.length != preErrorVal.length)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(STORING_PACKAGE_NAME, STORING_CLASS_NAME);
        intent.setAction(ACTION_PREFERENCE);
        intent.putExtra(EXTRA_PACKAGE_NAME, PACKAGE_NAME);
        // Version and timestamp are captured at send time, not when the preference changed.
        intent.putExtra(EXTRA_APP_VERSION, PreferenceUtils.getAppVersionName(applicationContext));
        intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
        intent.putExtra(EXTRA_PREF_KEYS_ARRAY, preErrorKeys);
        intent.putExtra(EXTRA_PREF_VALUES_ARRAY, preErrorVal);
        applicationContext.sendBroadcast(intent);
    }

    /**
     * Use this when storing changed the usage status info.
     * @param applicationContext Application context
     * @param key Key name to be stored
     * @param value Value to be stored
     */
    public static void storingUsageStatus(Context applicationContext, String key, String value) {
        // Null context, key or value drops the record without sending.
        if (null == applicationContext) {
            return;
        }
        if ((null == key) || (null == value)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(STORING_PACKAGE_NAME, STORING_CLASS_NAME);
        intent.setAction(ACTION_USAGE_STATUS);
        intent.putExtra(EXTRA_PACKAGE_NAME, PACKAGE_NAME);
        intent.putExtra(EXTRA_APP_VERSION, PreferenceUtils.getAppVersionName(applicationContext));
        intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
        intent.putExtra(EXTRA_USAGE_KEY, key);
        intent.putExtra(EXTRA_USAGE_VALUE, value);
        applicationContext.sendBroadcast(intent);
    }

    /**
     * Use this when agreeing the license for normal use.
     * @param applicationContext Application context
     */
    public static void storingAgreeLicense(Context applicationContext) {
        if(null == applicationContext) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(STORING_PACKAGE_NAME, STORING_CLASS_NAME);
        // The action is a literal not kept among the constants, and the broadcast carries no
        // extras.
        intent.setAction("sharp.jp.android.makersiteappli.addlog.pressed_consent");
        applicationContext.sendBroadcast(intent);
    }

    /**
     * Retrieves the name of the screen from the boot_from value.
     * @param boot_from boot_from value (0: TOP)
     * @param genreId appended to the name unless boot_from is 0
     * @return ScreenName, or an empty string if not found
     */
    public static String convertScreenName(final int boot_from, final String genreId) {
        // Linear search: 0 returns "総合TOP" and ignores genreId, 2 with "5" gives "ジャンル-5", and 3
        // finds nothing and returns "". A null genreId with 1 gives "ジャンルTOP-null" through string
        // concatenation.
        for(ScreenNameList item : mScreenNameList) {
            if(item.getFrom() == boot_from){
                if(boot_from == 0) {
                    return item.getName();
                }else {
                    return item.getName() + genreId;
                }
            }
        }
        return "";
    }

    /**
     * Converts the BootFrom value for reporting.
     * @param from GoogleAnalytics2.BootFrom value
     * @return 0 if TOP, otherwise 1
     */
    public static int convertFromScreen(final int from){
        // Collapses every non-TOP value to 1, so in convertScreenName such screens map to the
        // genre top name.
        return from == GoogleAnalytics2.BootFrom.TOP.value()
                ? 0
                : 1;
    }

    /**
     * Formats the current time as "yyyy/MM/dd HH:mm:ss" in the default locale and time zone; a new
     * formatter is made each call.
     */
    public static String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Delegates with an empty keyword, so the record ends in a trailing ";".
     */
    public static void storingUserOperationArea(Context applicationContext, final String execution, final String control, final String screenName){
        storingUserOperationArea(applicationContext, execution, control, screenName, "");
    }

    public static void storingUserOperationArea(Context applicationContext, final String execution, final String control, final String screenName, final String keywords){
        // Any null argument drops the record; callers wanting no keyword pass "".
        if(applicationContext == null || execution == null || control == null || screenName == null || keywords == null) {
            return;
        }
        // Values are joined with semicolons into a single usage value.
        String value = execution + "タップ" + ";" + getCurrentDate() + ";" + control + ";" + screenName + ";" + keywords;
        // The literal "タップ" is always added after execution, and fields are joined unescaped, so a
        // ";" inside any argument would shift the field order.
        CommonUtils.logDebug(LOG_TAG, "storingUserOperationArea value : " + value);
        // Sent as an ordinary usage status, so it gets the same package tag, version and timestamp
        // extras.
        storingUsageStatus(applicationContext, USAGE_KEY_USER_OPERATION_AREA, value);
    }
}
