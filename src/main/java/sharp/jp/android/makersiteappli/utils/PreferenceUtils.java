/*
 * Keeps the app's persistent settings as key/value pairs in the one default SharedPreferences
 * file, through static methods that fetch that file, read a key with a fallback default, or write
 * through an Editor and call commit. Most entries are simple flags, strings, times and counters,
 * and several setters store a negative time or counter as 0. Login id, password and access token
 * are encrypted through SecurityUtils before they are stored, and the assembled LoginInfo is also
 * handed to GalapagosApplication, which getLoginInfo checks before it reads storage. Search
 * keywords are kept per prefix in up to 20 numbered slots, newest first. Tile and top-page lists
 * are stored as strings produced by ObjectSerializerUtils.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.models.HeaderMenuItem;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.SocialItem;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TopItem;

/**
 * SharedPreferenceを管理するクラス。<br>
 * <p>
 */
public class PreferenceUtils {

    public static final String ADVERTISING_BINARY_DATA = "advertising_binary_data";
    public static final String ADVERTISING_CONTENT_ID = "advertising_content_id";
    public static final String ADVERTISING_CONTENT_KIND = "advertising_content_kind";
    public static final String ADVERTISING_CONTENT_TYPE = "advertising_content_type";
    public static final String ADVERTISING_LAST_UPDATE = "advertising_last_update";
    public static final String ADVERTISING_SIZE = "advertising_size";

    public static final String IS_FIRST_TIME = "IS_FIRST_TIME";
    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String APPLICATION_VERSION = "APPS_VERSION";
    public static final String READ_LOGS_CONSENT_STATE = "read_logs_consent_state";
    public static final String CURRENT_TOTAL_PAGE_CONTENT_RETRIEVAL = "CURRENT_TOTAL_PAGE_CONTENT_RETRIEVAL";
    public static final String IS_NEW_ON_ACTIONBAR = "IS_NEW_ON_ACTIONBAR";
    public static final String START_WIDGET_TIME = "startwidgettime";
    public static final String FIRST_DISPLAY_WIDGET = "FIRST_DISPLAY_WIDGET";
    public static final String USAGE_STATS_NOT_DISPLAY = "usage_stats_not_display";

    /**
     * Slot keys for saveSocial and getSocial; each type code "100" to "104" owns one type/path
     * pair, and the two methods must map codes to pairs the same way.
     */
    public static final String SOCIAL_TYPE = "social_type";
    public static final String SOCIAL_PATH = "social_path";
    public static final String SOCIAL_TYPE_SP = "social_type_sp";
    public static final String SOCIAL_PATH_SP = "social_path_sp";
    public static final String SOCIAL_TYPE_EJ = "social_type_ej";
    public static final String SOCIAL_PATH_EJ = "social_path_ej";
    public static final String SOCIAL_TYPE_PD = "social_type_pd";
    public static final String SOCIAL_PATH_PD = "social_path_pd";
    public static final String SOCIAL_TYPE_UF = "social_type_uf";
    public static final String SOCIAL_PATH_UF = "social_path_uf";

    /**
     * A single slot, separate from the coded pairs above, that also holds a height; it is used
     * only by saveSocial2 and getSocial2.
     */
    public static final String SOCIAL_TYPE2 = "social_type2";
    public static final String SOCIAL_PATH2 = "social_path2";
    public static final String SOCIAL_HEIGHT2 = "social_height2";

    public static final String APP_VERSION_NAME = "APP_VERSION_NAME";

    public static final String IS_FIRST_COPY_DATA = "IS_FIRST_COPY_DATA";

    public static final String IS_4WC_DEFAUL_JSON_READ = "is_4wc_default_json_read";

    /**
     * 現在のアプリケーションのバージョン<br>
     * 更新する場合は、CURRENT_APPLICATION_VERSION を更新する必要あり
     */
    public static final String CURRENT_APPLICATION_VERSION = "STEP6";

    /**
     * DialogActivity が起動中かどうかを保持するキー<br>
     */
    private static final String IS_START_DIALOG = "IS_START_DIALOG";

    /**
     * storeLoginInfo writes id, password and access token encrypted under these keys; the other
     * login keys hold values exactly as given.
     */
    private static final String KEY_LOGIN_ID = "key_login_id";
    private static final String KEY_LOGIN_PWD = "key_login_pwd";
    private static final String KEY_LOGIN_AUTO_LOGIN = "key_login_auto_login";
    private static final String KEY_LOGIN_AUTO_SENDMAIL = "key_login_auto_sendmail";
    private static final String KEY_LOGIN_ACCESS_TOKEN = "key_login_access_token";
    private static final String KEY_LOGIN_EXPIRE_DATE = "key_login_expire_date";
    /**
     * Holds the key string produced by SecurityUtils.createKey, so stored values can be decrypted
     * later without the password.
     */
    private static final String KEY_LOGIN_KEY1 = "key_login_key1";
    /**
     * These constant strings are passed as the IV argument to SecurityUtils; each field must use
     * the same constant in the encrypt call and in the matching decrypt call, or the value cannot
     * be read back.
     */
    private static final String KEY_IV_ID = "key_iv_id";
    private static final String KEY_IV_PW = "key_iv_pw";
    private static final String KEY_IV_AT = "key_iv_at";
    private static final String KEY_LOGIN_SEX = "key_login_sex";

    /**
     * Written by storeLoginInfo and reset by clearLoginInfo; refreshNaviMenuInfo updates only
     * KEY_LOGIN_NAME and KEY_LOGIN_POINT.
     */
    private static final String KEY_HAS_LOGIN = "key_has_login";
    private static final String KEY_LOGIN_NAME = "key_login_name";
    private static final String KEY_LOGIN_POINT = "key_has_point";

    public static final String IS_DESTROY_APP_VAR = "isDestroyApp";
    private static final String KEY_LOGIN_ZIP = "key_zip";
    private static final String KEY_LOGIN_BYMD = "key_bymd";

    /**
     * Read by getCheckNewContentsConfig only below API 33; on newer devices the stored value is
     * ignored.
     */
    private static final String CONFIG_CHECK_NEW_CONTENTS = "config_check_new_contents";
    public static final String NEW_CONTENTS_NEXT_CHECK_TIME = "new_contents_next_check_time";

    /**
     * The three last-updated getters use different defaults: contents returns null when unset,
     * splash and search return an empty string.
     */
    private static final String CONTENTS_LAST_UPDATED = "contents_last_updated";
    private static final String SPLASH_LAST_UPDATED = "splash_last_updated";
    private static final String SEARCH_LAST_UPDATED = "search_last_updated";
    private static final String SPLASH_POPUP_FLG = "splash_popup_flg";

    /**
     * ツールバーリソース取得。
     */
    public static final String HEADER_MENU_PRODUCT = "header_menu_product";
    /**
     * Each key holds one HeaderMenuItem field; saveHeaderMenu and getHeaderMenu must cover the
     * same set of keys.
     */
    public static final String HEADER_MENU_ACCESSORY = "header_menu_accessory";
    public static final String HEADER_MENU_SUPPORT = "header_menu_support";
    public static final String HEADER_MENU_CAMPAIGN = "header_menu_campaign";
    public static final String HEADER_MENU_CAMPAIGN_AUTHED = "header_menu_campaign_authed";
    public static final String HEADER_MENU_LAST_UPDATE = "header_menu_last_update";
    /** 会員登録時のポイント付与CID. */
    public static final String HEADER_MENU_WELCOME_POINT_CID = "header_menu_welcome_point_cid";
    /** 通知許可時のポイント付与CID. */
    public static final String HEADER_MENU_NOTIFICATION_ALLOW_POINT_CID ="header_menu_notification_allow_point_cid";

    public static final String HEADER_MENU_PRODUCT_LOGO = "header_menu_product_logo";
    public static final String HEADER_MENU_PRODUCT_IMAGE = "header_menu_product_image";

    /**
     * 保存するキーワードの最大数
     */
    private static final int MAX_KEY = 20;

    /**
     * キーワード保存用のキー接尾辞<br>
     */
    static final String[] LIST_KEY = new String[] {
            "KEY0", "KEY1", "KEY2", "KEY3", "KEY4",
            "KEY5", "KEY6", "KEY7", "KEY8", "KEY9",
            "KEY10", "KEY11", "KEY12", "KEY13", "KEY14",
            "KEY15", "KEY16", "KEY17", "KEY18", "KEY19"
    };

    /**
     * 新着通知のアラームを登録する。<br>
     * @param context コンテキスト。
     * @param time アラーム実行時刻（UNIX時間）。
     */
    public static void saveNewContentsAlarm(Context context, long time) {
        // A negative time is saved as 0, the same value getNewContentsAlarm returns when nothing
        // is stored, so a clamped time reads back like an absent one; for example -5 is stored as
        // 0.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (time < 0) {
            time = 0;
        }
        Editor e = pref.edit();
        e.putLong(NEW_CONTENTS_NEXT_CHECK_TIME, time);
        // commit() writes to storage synchronously on the calling thread, as every write in this
        // class does, so a read made after it returns sees the new value.
        e.commit();
    }

    /**
     * 新着通知のアラーム時刻を取得する。<br>
     * UNIX時間を表し、もし登録されていなければ0を返す。<br>
     * @param context コンテキスト。
     * @return UNIX時間。登録されていなければ0。
     */
    public static long getNewContentsAlarm(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 both before any save and after removeNewContentsAlarm.
        return pref.getLong(NEW_CONTENTS_NEXT_CHECK_TIME, 0L);
    }

    /**
     * 新着通知のアラームを削除する。<br>
     * @param context コンテキスト。
     */
    public static void removeNewContentsAlarm(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        // Removing the key, not writing 0, makes later reads fall back to the 0 default.
        e.remove(NEW_CONTENTS_NEXT_CHECK_TIME);
        e.commit();
    }

    /**
     * The retry counter, next-check time and set-once flag each have their own save, read and
     * remove methods; removing a key makes its getter return the default again.
     */
    public static final String SH_APPS_UPDATE_NEXT_CHECK_TIME = "sh_apps_update_next_check_time";
    public static final String SH_APPS_UPDATE_RETRY_COUNTER = "sh_apps_update_retry_counter";
    public static final String SH_APPS_UPDATE_HAS_SET_ONCE = "SH_APPS_UPDATE_HAS_SET_ONCE";

    /**
     *  ShApps自動更新リトライカウンターを0に設定する。<br>
     * @param context 現在のコンテキスト
     */
    public static void resetRetryCounterForShAppsUpdate(
            Context context) {
        // Goes through saveRetryCounterForShAppsUpdate so the value is written in the same way as
        // any other counter.
        saveRetryCounterForShAppsUpdate(context, 0);
    }

    /**
     * ShApps自動更新リトライカウンターをインクリメントする。<br>
     * @param context 現在のコンテキスト
     */
    public static void incrementRetryCounterForShAppsUpdate(
            Context context) {
        // Reads the counter and then writes it back plus one, as two separate steps with no lock
        // between them; from an unset counter the read gives the default 0 and 1 is stored.
        saveRetryCounterForShAppsUpdate(context,
                getRetryCounterForShAppsUpdate(context) + 1);
    }

    /**
     * ShApps自動更新のリトライカウンターを登録する。<br>
     * @param context コンテキスト。
     * @param counter 保存するリトライカウンター
     */
    static void saveRetryCounterForShAppsUpdate(Context context, int counter) {
        // Package-private writer shared by the reset and increment methods.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int update = counter;
        // A negative counter is stored as 0; for example -3 is saved as 0.
        if (counter < 0) {
            update = 0;
        }
        Editor e = pref.edit();
        e.putInt(SH_APPS_UPDATE_RETRY_COUNTER, update);
        e.commit();
    }

    /**
     * ShApps自動更新のリトライカウンターを取得する。<br>
     * もし登録されていなければ0を返す。<br>
     * @param context コンテキスト。
     * @return カウンター。登録されていなければ0。
     */
    public static int getRetryCounterForShAppsUpdate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when the counter was never saved or was removed.
        return pref.getInt(SH_APPS_UPDATE_RETRY_COUNTER, 0);
    }

    /**
     * ShApps自動更新のリトライカウンターを削除する。<br>
     * @param context コンテキスト。
     */
    public static void removeRetryCounterForShAppsUpdate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        // After removal getRetryCounterForShAppsUpdate returns 0, the same as after a reset.
        e.remove(SH_APPS_UPDATE_RETRY_COUNTER);
        e.commit();
    }

    /**
     * ShApps自動更新のアラームを登録する。<br>
     * @param context コンテキスト。
     * @param time アラーム実行時刻（UNIX時間）。
     */
    public static void saveNextCheckTimeForShAppsUpdate(Context context, long time) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        long saveTime = time;
        // Clamped in the same way as the other alarm times: a negative value is stored as 0.
        if (time < 0) {
            saveTime = 0;
        }
        Editor e = pref.edit();
        e.putLong(SH_APPS_UPDATE_NEXT_CHECK_TIME, saveTime);
        e.commit();
    }

    /**
     * ShApps自動更新のアラーム時刻を取得する。<br>
     * UNIX時間を表し、もし登録されていなければ0を返す。<br>
     * @param context コンテキスト。
     * @return UNIX時間。登録されていなければ0。
     */
    public static long getNextCheckTimeForShAppsUpdate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no check time is stored.
        return pref.getLong(SH_APPS_UPDATE_NEXT_CHECK_TIME, 0L);
    }

    /**
     * ShApps自動更新のアラームを削除する。<br>
     * @param context コンテキスト。
     */
    public static void removeNextCheckTimeForShAppsUpdate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.remove(SH_APPS_UPDATE_NEXT_CHECK_TIME);
        e.commit();
    }

    /**
     * ツールバーに表示するRes保存
     * @param context コンテキスト。
     */
    public static void saveHeaderMenu(Context context, HeaderMenuItem item){
        // Writes the ten HeaderMenuItem values in one commit, so they are stored together;
        // getHeaderMenu reads the same ten keys back.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        // SharedPreferences treats putString with a null value as removing the key, so a null
        // getter result reads back as an empty string in getHeaderMenu.
        e.putString(HEADER_MENU_PRODUCT, item.getProductInfoPath());
        e.putString(HEADER_MENU_ACCESSORY, item.getAccessoryPath());
        e.putString(HEADER_MENU_SUPPORT, item.getSupportPath());
        e.putString(HEADER_MENU_CAMPAIGN, item.getCampaignMsg());
        e.putString(HEADER_MENU_CAMPAIGN_AUTHED, item.getCampaignMsgAuthed());
        e.putString(HEADER_MENU_LAST_UPDATE, item.getLastUpdate());
        e.putString(HEADER_MENU_WELCOME_POINT_CID, item.getWelcomePointCid());
        e.putString(HEADER_MENU_NOTIFICATION_ALLOW_POINT_CID, item.getNotificationAllowPointCid());
        e.putString(HEADER_MENU_PRODUCT_LOGO, item.getProductLogo());
        e.putString(HEADER_MENU_PRODUCT_IMAGE, item.getProductImage());
        e.commit();
    }

    /**
     * ツールバーに表示するResを取得する。
     * もし登録されていなければ空文字を設定する。<br>
     * @param context コンテキスト。
     */
    public static HeaderMenuItem getHeaderMenu(Context context){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A new item is built on each call, and a missing key yields an empty string rather than
        // null.
        HeaderMenuItem item = new HeaderMenuItem();
        item.setProductInfoPath(pref.getString(HEADER_MENU_PRODUCT, ""));
        item.setAccessoryPath(pref.getString(HEADER_MENU_ACCESSORY, ""));
        item.setSupportPath(pref.getString(HEADER_MENU_SUPPORT, ""));
        item.setCampaignMsg(pref.getString(HEADER_MENU_CAMPAIGN, ""));
        item.setCampaignMsgAuthed(pref.getString(HEADER_MENU_CAMPAIGN_AUTHED, ""));
        item.setLastUpdate(pref.getString(HEADER_MENU_LAST_UPDATE, ""));
        item.setWelcomePointCid(pref.getString(HEADER_MENU_WELCOME_POINT_CID, ""));
        item.setNotificationAllowPointCid(pref.getString(HEADER_MENU_NOTIFICATION_ALLOW_POINT_CID, ""));
        item.setProductLogo(pref.getString(HEADER_MENU_PRODUCT_LOGO, ""));
        item.setProductImage(pref.getString(HEADER_MENU_PRODUCT_IMAGE, ""));

        return item;
    }


    /**
     * social保存
     */
    public static void saveSocial(Context context, String type, SocialItem item){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        // The type code picks the key pair: "100" uses SOCIAL_TYPE and SOCIAL_PATH, "101" the _SP
        // pair, "102" the _PD pair, "103" the _UF pair and "104" the _EJ pair. Any other code
        // writes nothing, though commit still runs. A null type throws NullPointerException from
        // the string switch.
        switch (type){
            case "100":
                e.putInt(SOCIAL_TYPE, item.getSocialType());
                e.putString(SOCIAL_PATH, item.getSocialPath());
                break;
            case "101":
                e.putInt(SOCIAL_TYPE_SP, item.getSocialType());
                e.putString(SOCIAL_PATH_SP, item.getSocialPath());
                break;
            case "102":
                e.putInt(SOCIAL_TYPE_PD, item.getSocialType());
                e.putString(SOCIAL_PATH_PD, item.getSocialPath());
                break;
            case "103":
                e.putInt(SOCIAL_TYPE_UF, item.getSocialType());
                e.putString(SOCIAL_PATH_UF, item.getSocialPath());
                break;
            case "104":
                e.putInt(SOCIAL_TYPE_EJ, item.getSocialType());
                e.putString(SOCIAL_PATH_EJ, item.getSocialPath());
                break;
        }
        e.commit();
    }

    /**
     * social取得
     */
    public static SocialItem getSocial(Context context, String type){

        // pref is assigned only inside the try, so the catch can return an item with type 0 and an
        // empty path if fetching the preferences throws.
        SharedPreferences pref = null;
        SocialItem item = new SocialItem();

        try{
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        }catch (Exception e){
            item.setSocialType(0);
            item.setSocialPath("");
            return item;
        }

        // Same code-to-key mapping as saveSocial. Absent keys give type 0 and an empty path; for
        // an unknown code no setter is called, and the item is returned as SocialItem's
        // constructor left it.
        switch (type){
            case "100":
                item.setSocialType(pref.getInt(SOCIAL_TYPE, 0));
                item.setSocialPath(pref.getString(SOCIAL_PATH,""));
                break;
            case "101":
                item.setSocialType(pref.getInt(SOCIAL_TYPE_SP, 0));
                item.setSocialPath(pref.getString(SOCIAL_PATH_SP, ""));
                break;
            case "102":
                item.setSocialType(pref.getInt(SOCIAL_TYPE_PD, 0));
                item.setSocialPath(pref.getString(SOCIAL_PATH_PD, ""));
                break;
            case "103":
                item.setSocialType(pref.getInt(SOCIAL_TYPE_UF, 0));
                item.setSocialPath(pref.getString(SOCIAL_PATH_UF, ""));
                break;
            case "104":
                item.setSocialType(pref.getInt(SOCIAL_TYPE_EJ, 0));
                item.setSocialPath(pref.getString(SOCIAL_PATH_EJ, ""));
                break;
        }
        return item;
    }

    /**
     * social保存
     */
    public static void saveSocial2(Context context, SocialItem item){

        // All three values go into the single SOCIAL_*2 slot in one commit, replacing whatever was
        // stored there.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putInt(SOCIAL_TYPE2, item.getSocialType());
        e.putString(SOCIAL_PATH2, item.getSocialPath());
        e.putInt(SOCIAL_HEIGHT2, item.getSocialHeight());
        e.commit();
    }

    /**
     * social取得
     */
    public static SocialItem getSocial2(Context context){

        // Unset keys read back as type 0, an empty path and height 0.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SocialItem item = new SocialItem();
        item.setSocialType(pref.getInt(SOCIAL_TYPE2, 0));
        item.setSocialPath(pref.getString(SOCIAL_PATH2, ""));
        item.setSocialHeight(pref.getInt(SOCIAL_HEIGHT2, 0));
        return item;
    }

    /**
     * 引数のprefix のかたまりのキーワードを取得する
     * 文頭からの順番、リスト
     * @param context コンテキスト。
     * @return 保存されているキーワードのリスト。
     */
    public static ArrayList<String> getListKeySearch(Context context, String prefix) {
        // Reads slots prefix+"KEY0" through prefix+"KEY19" in order. Null or empty slots are
        // skipped and do not stop the loop, so the result is compacted: with KEY0="a", KEY1 empty
        // and KEY2="b" the result is [a, b].
        ArrayList<String> key = new ArrayList<String>();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // LIST_KEY has 20 entries, the same as MAX_KEY, so this loop covers exactly the slots that
        // saveKey and deleteKeySearch use.
        for (int i = 0; i < LIST_KEY.length; i++) {
            String s = pref.getString(prefix+LIST_KEY[i], null);
            if(!TextUtils.isEmpty(s)){
                key.add(s);
            }
        }
        return key;
    }

    /**
     * キーワードを保存する
     *
     * @param context コンテキスト。
     * @param key     保存するキーワード。
     * @param prefix  ファイル毎の接頭辞名
     */
    public static void saveKeySearch(Context context, String key, String prefix) {
        // Loads the current list for the prefix, puts key at the front (moving it up if it is
        // already present), and rewrites the slots so slot 0 is always the newest keyword.
        ArrayList<String> ary = getListKeySearch(context, prefix);
        // isContenKeySearch changes ary in place: on a case-insensitive match it has already moved
        // the keyword to index 0, so the else branch only has to store the list.
        if (!isContenKeySearch(ary, key)) {
            // The list is full, so the last (oldest) entry is dropped before the insert to keep it
            // at 20; [k0..k19] with "new" becomes [new, k0..k18].
            if (ary.size() == MAX_KEY) {
                ary.remove(MAX_KEY - 1);
                ary.add(0, key);
                saveKey(context, ary, prefix);
            } else {
                // Below the limit the list grows by one; for example 3 stored keywords become 4,
                // written to slots 0 to 3.
                ary.add(0, key);
                saveKey(context, ary, prefix);
            }
        } else {
            // A match keeps the list length unchanged, so the same slots are rewritten with the
            // new order.
            saveKey(context, ary, prefix);
        }
    }

    /**
     * Writes entry i to slot prefix+LIST_KEY[i]. The size guard keeps i inside LIST_KEY's 20
     * entries, and a longer list is not written at all. Slots at or past the list's size are not
     * touched.
     */
    private static void saveKey(Context context, ArrayList<String> listkey, String prefix) {
        if (listkey.size() <= MAX_KEY) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            Editor e = pref.edit();
            for (int i = 0; i < listkey.size(); i++) {
                e.putString(prefix+LIST_KEY[i], listkey.get(i));
            }
            e.commit();
        }
    }

    /**
     * Returns true at the first case-insensitive match after removing that entry and inserting the
     * caller's spelling at index 0; [a, Foo, b] with key "foo" becomes [foo, a, b]. Only the first
     * match is moved, and false leaves the list unchanged.
     */
    private static boolean isContenKeySearch(ArrayList<String> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            // Entries are never null because getListKeySearch skips empty slots; a null key
            // matches nothing, since equalsIgnoreCase returns false for null.
            if (list.get(i).equalsIgnoreCase(key)) {
                list.remove(i);
                list.add(0, key);
                return true;
            }
        }
        return false;
    }

    /**
     * 保存してあるkeywordをすべて削除する。
     *
     * @param context
     * @param prefix
     */
    public static void deleteKeySearch(Context context, String prefix) {
        // putString with null removes the key, so all 20 slots for the prefix are cleared and
        // getListKeySearch then returns an empty list.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = pref.edit();
        for (int i = 0; i < MAX_KEY; i++) {
            editor.putString(prefix + LIST_KEY[i], null);
        }
        editor.commit();
    }

    /**
     * スマートフォンユーザー利用規約の同意状態を保存する<br>
     *
     * @param context
     * @param key     true は同意済み / false は未同意　
     */
    public static void storeEulaKey(Context context, boolean key) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);

        Editor e = pref.edit();

        e.putBoolean("key_eula", key);
        // The commit comes first because the log call below reads the agreement state back through
        // getEulaKey instead of using key directly.
        e.commit();
        // 規約同意をログに追加
        StoringLogUtils.storingChangeLicense(context, getEulaKey(context), false);
    }

    /**
     * スマートフォンユーザー利用規約のうちウィジェット利用についてのみ同意した場合利用<br>
     *
     * @param context
     * @param key     true は同意済み / false は未同意　
     */
    public static void widgetEulaKey(Context context, boolean key) {
        // Stored under WIDGET_EULA_KEY, separate from "key_eula", and unlike storeEulaKey it
        // writes no log entry.
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);

        Editor e = pref.edit();

        e.putBoolean(WIDGET_EULA_KEY, key);
        e.commit();
    }

    /**
     * スマートフォンユーザー利用規約に対して、同意状態を保持している<br>
     *
     * @param context
     * @return true は同意 / false は不同意
     */
    public static boolean getEulaKey(Context context) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the terms count as not agreed until storeEulaKey has run.
        return pref.getBoolean("key_eula", false);
    }

    /**
     * スマートフォンユーザー利用規約のうちウィジェット利用についてのみ同意状態を保持している<br>
     *
     * @param context
     * @return true は同意 / false は不同意
     */
    public static boolean getWidgetEulaKey(Context context) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until widgetEulaKey stores a value.
        return pref.getBoolean(WIDGET_EULA_KEY, false);
    }

    /**
     * MyAQUOS利用規約の同意状態を保存する<br>
     *
     * @param context
     * @param key     true は同意済み / false は未同意　
     */
    public static void storeEulaMyAQUOSKey(Context context, boolean key) {
        // Kept under its own key, independent of "key_eula" and WIDGET_EULA_KEY;
        // judgeUploadCollectData reads this flag.
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);

        Editor e = pref.edit();
        if (e == null) {
            return;
        }
        e.putBoolean("key_eula_myaquos", key);
        e.commit();
    }

    /**
     * MyAQUOS利用規約に対して、同意状態を保持している<br>
     *
     * @param context
     * @return true は同意 / false は不同意
     */
    public static boolean getEulaMyAQUOSKey(Context context) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        // False until a value is stored, so data upload stays off by default.
        return pref.getBoolean("key_eula_myaquos", false);
    }

    /**
     * ログインにより取得したログイン情報をクリアする
     *
     * @param context コンテキスト。
     */
    public static void clearLoginInfo(Context context) {
        // Each login key is overwritten with an empty string, false or 0 rather than removed, so
        // getLoginInfo reads these blanks back instead of defaults; the same key set as
        // storeLoginInfo is covered.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putString(KEY_LOGIN_ID, "");
        e.putString(KEY_LOGIN_PWD, "");
        e.putString(KEY_LOGIN_KEY1, "");
        e.putString(KEY_LOGIN_ACCESS_TOKEN, "");
        e.putString(KEY_LOGIN_EXPIRE_DATE, "");
        e.putBoolean(KEY_LOGIN_AUTO_LOGIN, false);
        e.putBoolean(KEY_LOGIN_AUTO_SENDMAIL, false);
        e.putString(KEY_LOGIN_SEX, "");
        e.putBoolean(KEY_HAS_LOGIN, false);
        e.putString(KEY_LOGIN_NAME, "");
        e.putInt(KEY_LOGIN_POINT, 0);
        e.putString(KEY_LOGIN_BYMD, "");
        e.putString(KEY_LOGIN_ZIP, "");
        e.commit();
        // An equally blank LoginInfo replaces the copy held by GalapagosApplication, so the
        // in-memory state matches what was just stored.
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setId("");
        loginInfo.setPassword("");
        loginInfo.setAccessToken("");
        loginInfo.setExpireDate("");
        loginInfo.setAutoLogin(false);
        loginInfo.setAutoSendMail(false);
        loginInfo.setSex("");
        loginInfo.setHasLoggedIn(false);
        loginInfo.setNickName("");
        loginInfo.setPoint(0);
        loginInfo.setBYMD("");
        loginInfo.setZip("");
        GalapagosApplication.storeLoginInfo(loginInfo);
    }

    /**
     * ログインの自動ログインを保存
     *
     * @param context コンテキスト。
     */
    public static void saveAutoLogin(Context context, boolean autoLogin) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        // Also written by storeLoginInfo and reset to false by clearLoginInfo.
        e.putBoolean(KEY_LOGIN_AUTO_LOGIN, autoLogin);
        e.commit();
    }

    /**
     * ログインの自動ログインを取得
     *
     * @param context コンテキスト。
     */
    public static boolean getAutoLogin(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_LOGIN_AUTO_LOGIN, false);
    }

    /**
     * ログイン情報のニックネームとポイントを更新する
     *
     * @param context コンテキスト。
     */
    public static void refreshNaviMenuInfo(Context context, LoginInfo loginInfo) {
        // Only the nickname and point keys change; the LoginInfo held by GalapagosApplication is
        // not updated here.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putString(KEY_LOGIN_NAME, loginInfo.getNickName());
        e.putInt(KEY_LOGIN_POINT, loginInfo.getPoint());
        e.commit();
    }

    /**
     * ログインにより取得したログイン情報を保存する
     *
     * @param context コンテキスト。
     */
    public static void storeLoginInfo(Context context, LoginInfo loginInfo) {
        // ANDROID_ID is a per-device value, so the derived key and the stored ciphertexts belong
        // to this device's settings.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String password = loginInfo.getPassword();

        // The key is derived from ANDROID_ID and the plain password, and is itself stored under
        // KEY_LOGIN_KEY1 so getLoginInfo and getAccessToken can decrypt later without asking for
        // the password.
        String key = SecurityUtils.createKey(androidId, password);
        // encryptAccessToken holds the encrypted id and is stored at KEY_LOGIN_ID, and encryptKey
        // holds the encrypted access token stored at KEY_LOGIN_ACCESS_TOKEN; each uses its own
        // KEY_IV_* constant, which the decrypt calls match.
        String encryptAccessToken = SecurityUtils.encrypt(key, KEY_IV_ID, loginInfo.getId());
        String encryptPwd = SecurityUtils.encrypt(key, KEY_IV_PW, password);
        String encryptKey = SecurityUtils.encrypt(key, KEY_IV_AT, loginInfo.getAccessToken());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putString(KEY_LOGIN_ID, encryptAccessToken);
        e.putString(KEY_LOGIN_PWD, encryptPwd);
        e.putString(KEY_LOGIN_KEY1, key);
        e.putBoolean(KEY_LOGIN_AUTO_LOGIN, loginInfo.isAutoLogin());
        e.putBoolean(KEY_LOGIN_AUTO_SENDMAIL, loginInfo.isAutoSendMail());
        e.putString(KEY_LOGIN_ACCESS_TOKEN, encryptKey);
        // Only id, password and access token pass through SecurityUtils; expiry, sex, nickname,
        // point, birth date and zip are stored as given.
        e.putString(KEY_LOGIN_EXPIRE_DATE, loginInfo.getExpireDate());
        e.putString(KEY_LOGIN_SEX, loginInfo.getSex());
        e.putBoolean(KEY_HAS_LOGIN, loginInfo.hasLoggedin());
        e.putString(KEY_LOGIN_NAME, loginInfo.getNickName());
        e.putInt(KEY_LOGIN_POINT, loginInfo.getPoint());
        e.putString(KEY_LOGIN_BYMD, loginInfo.getBYMD());
        e.putString(KEY_LOGIN_ZIP, loginInfo.getZip());
        e.commit();
        // Handed to GalapagosApplication after the commit so that later getLoginInfo calls can
        // return this object without reading storage.
        GalapagosApplication.storeLoginInfo(loginInfo);
    }

    public static LoginInfo getLoginInfo(Context context) {
        // Uses the current decryption scheme (isOld false).
        return getLoginInfo(context, false);
    }

    /**
     * ログインにより取得したログイン情報を取得する
     * 暗号化してあるので、isOld で復号方法を変える
     *
     * @param context コンテキスト。
     * @param isOld   true の場合は旧方式で復号する
     */
    public static LoginInfo getLoginInfo(Context context, boolean isOld) {
        // When GalapagosApplication already has a LoginInfo it is returned directly, so isOld has
        // no effect then and storage is not read.
        if (GalapagosApplication.hasLoginInfo()) {
            return GalapagosApplication.getLoginInfo();
        }
        LoginInfo loginInfo = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as empty strings, 0 or false, which are the same values clearLoginInfo
        // writes.
        String loginId = pref.getString(KEY_LOGIN_ID, "");
        String loginPwd = pref.getString(KEY_LOGIN_PWD, "");
        String loginToken = pref.getString(KEY_LOGIN_ACCESS_TOKEN, "");
        String loginExpire = pref.getString(KEY_LOGIN_EXPIRE_DATE, "");
        String loginKey = pref.getString(KEY_LOGIN_KEY1, "");
        String loginSex = pref.getString(KEY_LOGIN_SEX, "");
        String loginName = pref.getString(KEY_LOGIN_NAME, "");
        int loginPoint = pref.getInt(KEY_LOGIN_POINT, 0);
        String loginBymd = pref.getString(KEY_LOGIN_BYMD, "");
        String loginZip = pref.getString(KEY_LOGIN_ZIP, "");
        boolean isAutoLogin = pref.getBoolean(KEY_LOGIN_AUTO_LOGIN, false);
        boolean isAutoSendMail = pref.getBoolean(KEY_LOGIN_AUTO_SENDMAIL, false);
        boolean hasLoggedin = pref.getBoolean(KEY_HAS_LOGIN, false);
        String decryptId;
        String decryptPwd;
        String decryptToken;
        // isOld selects decryptOld, which takes no IV argument; otherwise decrypt is called with
        // the same KEY_IV_* constant storeLoginInfo used for each field.
        if (isOld) {
            decryptId = SecurityUtils.decryptOld(loginKey, loginId);
            decryptPwd = SecurityUtils.decryptOld(loginKey, loginPwd);
            decryptToken = SecurityUtils.decryptOld(loginKey, loginToken);
        } else {
            decryptId = SecurityUtils.decrypt(loginKey, KEY_IV_ID, loginId);
            decryptPwd = SecurityUtils.decrypt(loginKey, KEY_IV_PW, loginPwd);
            decryptToken = SecurityUtils.decrypt(loginKey, KEY_IV_AT, loginToken);
        }
        loginInfo = new LoginInfo();
        try {
            // If any step in this block throws ClassCastException, the stored login data is reset
            // by clearLoginInfo and null is returned, so callers must handle a null result.
            loginInfo.addSetSexListener(GoogleAnalytics2.getInstance(context));
            loginInfo.setId(decryptId);
            loginInfo.setPassword(decryptPwd);
            loginInfo.setAccessToken(decryptToken);
            loginInfo.setExpireDate(loginExpire);
            loginInfo.setAutoLogin(isAutoLogin);
            loginInfo.setAutoSendMail(isAutoSendMail);
            loginInfo.setSex(loginSex);
            loginInfo.setHasLoggedIn(hasLoggedin);
            loginInfo.setNickName(loginName);
            loginInfo.setPoint(loginPoint);
            loginInfo.setBYMD(loginBymd);
            loginInfo.setZip(loginZip);
            // The decrypted result is handed to GalapagosApplication, so later calls return it
            // without decrypting again.
            GalapagosApplication.storeLoginInfo(loginInfo);
        } catch (ClassCastException e) {
            loginInfo = null;
            clearLoginInfo(context);
        }
        return loginInfo;
    }

    /**
     * ウィジェット利用規約初回表示確認
     *
     * @param context
     * @return true: 未表示 false: 表示済み
     */
    public static boolean isFirstDisplayWidget(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, meaning the widget terms have not yet been shown.
        return pref.getBoolean(FIRST_DISPLAY_WIDGET, true);
    }

    /**
     * ウィジェット利用規約初回表示を設定
     *
     * @param context
     * @param save    true: 未表示 false: 表示済み
     */
    public static void saveFirstDisplayWidget(Context context, boolean save) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putBoolean(FIRST_DISPLAY_WIDGET, save);
        e.commit();
    }

    /**
     * 現在 DialogActivity が起動しているかを確認する<br>
     *
     * @param context
     * @return true: 起動中 false: 起動していない
     */
    public static boolean isStartDialogActivity(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag lives in storage, so it stays true across process restarts until
        // saveIsStartedDialogActivity(context, false) is called.
        return pref.getBoolean(IS_START_DIALOG, false);
    }

    /**
     * 現在 DialogActivity が起動しているかを設定する<br>
     *
     * saveIsStartedDialogActivity(context, false); で解除する
     *
     * @param context
     * @param isStart true: 起動中 false: 起動していない
     */
    public static void saveIsStartedDialogActivity(Context context, boolean isStart) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putBoolean(IS_START_DIALOG, isStart);
        e.commit();
    }

    /**
     * 保存されているアプリバージョンを取得<br>
     * @param context
     */
    public static String getApplicationVersion(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string before any version is saved; compare getAppVersionName, whose
        // default is null.
        return pref.getString(APPLICATION_VERSION, "");
    }

    /**
     * アプリバージョンを保存<br>
     * @param context
     */
    public static void saveApplicationVersion(Context context, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putString(APPLICATION_VERSION, value);
        e.commit();
    }

    /**
     * セッションid を取得する<br>
     *
     * @param context
     * @return セッションID
     */
    public static String getSessionId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored under the literal key "session_id", which saveSessionId must match; an empty
        // string means none is saved.
        return pref.getString("session_id", "");
    }

    /**
     * セッションidを保存する<br>
     */
    public static void saveSessionId(Context context, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putString("session_id", value);
        e.commit();
    }

    /**
     * IVを取得<br>
     * @param key
     */
    public static String getIv(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // key is used as given, in the same file as every other setting here, so it must not equal
        // any other key this class uses.
        return pref.getString(key, "");
    }

    /**
     * IVを保存<br>
     * @param context
     * @param key
     * @param value
     */
    public static void saveIv(Context context, String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putString(key, value);
        e.commit();
    }


    /**
     * 保存されている accesstoken を復号して取得する
     * @param context コンテキスト。
     * @return トークン
     */
    public static String getAccessToken(Context context) {
        // Reads the encrypted token and the stored key straight from storage, without checking
        // GalapagosApplication, and decrypts with KEY_IV_AT as storeLoginInfo encrypted it.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String loginToken = pref.getString(KEY_LOGIN_ACCESS_TOKEN, "");
        String key = pref.getString(KEY_LOGIN_KEY1, "");
        return SecurityUtils.decrypt(key, KEY_IV_AT, loginToken);
    }

    /**
     * コンテンツ配信方式でサーバーから取得する最終日付を保持<br>
     *
     * @param context
     * @return 日付
     */
    public static String getLastUpdateContentRetrieval(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the string "0", not an empty string, when no last-update value is stored.
        return pref.getString("last_update", "0");
    }

    /**
     * コンテンツ配信方式でサーバーから取得する最終日付を保存<br>
     *
     * @param context
     * @param value
     */
    public static void saveLastUpdateContentRetrieval(Context context, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putString("last_update", value);
        e.commit();
    }

    /**
     * コンテンツを取得した後の総ページ数を保存<br>
     * @param context
     */
    public static void saveCurrentTotalPageContentRetrieval(Context context, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putInt(CURRENT_TOTAL_PAGE_CONTENT_RETRIEVAL, value);
        e.commit();
    }

    /**
     * アプリを起動した直後か確認する
     *
     * @param context
     * @return true: 起動時 false: 起動していない
     */
    public static boolean getFirstTimeRun(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a fresh install counts as a first run until saveFirstTimeRun stores
        // false.
        return pref.getBoolean(IS_FIRST_TIME, true);
    }

    /**
     * アプリを起動したが否か
     *
     * @param context
     * @param isFirstTime true: 起動時 false: 起動していない
     */
    public static void saveFirstTimeRun(Context context, boolean isFirstTime) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        // Returns without writing if edit() gives null.
        if (e == null) {
            return;
        }
        e.putBoolean(IS_FIRST_TIME, isFirstTime);
        e.commit();
    }

    /**
     * ログイン情報の性別を取得
     *
     * @param context
     * @return
     */
    public static String getSex(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the plain stored value from storage, not the copy held by GalapagosApplication.
        return pref.getString(KEY_LOGIN_SEX, "");
    }

    /**
     * ログイン情報の誕生日を取得
     *
     * @param context
     * @return
     */
    public static String getBYMD(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as given by storeLoginInfo; an empty string when nothing is stored or after
        // clearLoginInfo.
        return pref.getString(KEY_LOGIN_BYMD, "");
    }

    /**
     * ログイン情報の郵便番号を取得
     *
     * @param context
     * @return
     */
    public static String getZipCode(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Same source as getLoginInfo's zip field, read directly from storage.
        return pref.getString(KEY_LOGIN_ZIP, "");
    }

    /**
     * アプリバージョン情報を保存<br>
     * @param context
     * @param value
     */
    public static void saveAppVersionName(Context context, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        if (e == null) {
            return;
        }
        e.putString(APP_VERSION_NAME, value);
        e.commit();
    }

    /**
     * アプリバージョン情報を取得<br>
     * @param context
     * @return String バージョン情報
     */
    public static String getAppVersionName(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null, not an empty string, when no version name is stored, so callers must check
        // for null.
        return pref.getString(APP_VERSION_NAME, null);
    }

    /**
     * 初回データコピー済みかどうかを取得<br>
     * @param context
     */
    public static boolean getFirstCopyData(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // False until saveFirstCopyData stores true.
        return pref.getBoolean(IS_FIRST_COPY_DATA, false);
    }

    /**
     * 初回データコピー済みかどうかを保存<br>
     * @param context
     */
    public static void saveFirstCopyData(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        if (e == null) {
            return;
        }

        e.putBoolean(IS_FIRST_COPY_DATA, value);
        e.commit();
    }

    /**
     * 利用規約の最終更新日時を保存<br>
     * @param context
     * @param lastUpdate
     */
    public static void savelastTermUpdate(Context context, String lastUpdate) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        if (e == null) {
            return;
        }

        e.putString("appli_terms_last_update", lastUpdate);
        e.commit();
    }

    /**
     * 利用規約の最終更新日時を取得<br>
     * @param context
     * @return String 最終更新日時
     */
    public static String getlastTermUpdate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no terms update time is stored.
        return pref.getString("appli_terms_last_update", null);
    }

    /**
     * インフォ最終バージョンを取得<br>
     * @param context
     * @return String 最終バージョン
     */
    public static String getInfoLastUpdate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no info version is stored.
        return pref.getString("info_last_update", null);
    }

    /**
     * インフォ最終バージョンを保存<br>
     * @param context
     * @param lastUpdate
     */
    public static void saveInfoLastUpdate(Context context, String lastUpdate) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        if (e == null) {
            return;
        }

        e.putString("info_last_update", lastUpdate);
        e.commit();
    }

    /**
     * アクションバーの上に新着情報があるかどうか<br>
     * @param context
     * @param value
     */
    public static void saveNewOnActionBar(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        if (e == null) {
            return;
        }
        e.putBoolean(IS_NEW_ON_ACTIONBAR, value);
        e.commit();
    }

    /**
     * アプリが終了したかどうかのステータスを保存<br>
     * @param context
     * @param value
     */
    public static void saveIsDestroyApp(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putBoolean(IS_DESTROY_APP_VAR, value);
        e.commit();
    }

    /**
     * アプリが終了したかどうかのステータスを取得<br>
     * @param context
     */
    public static boolean getIsDestroyApp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so before any save the app is reported as having ended.
        return prefs.getBoolean(IS_DESTROY_APP_VAR, true);
    }

    /**
     * ON / OFF コンフィグを保存<br>
     * @param context
     * @param value
     */
    public static void saveCheckNewContentsConfig(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putBoolean(CONFIG_CHECK_NEW_CONTENTS, value);
        e.commit();
    }

    /**
     * ON / OFF コンフィグを取得<br>
     * @param context
     * @return 通知のon/off
     */
    public static boolean getCheckNewContentsConfig(Context context) {
        // API33以上では常にON
        if (Build.VERSION.SDK_INT >= 33) {
            // On these versions storage is not read, so the value written by
            // saveCheckNewContentsConfig has no effect here.
            return true;
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Below API 33 the setting defaults to off.
            return prefs.getBoolean(CONFIG_CHECK_NEW_CONTENTS, false);
        }
    }

    /**
     * コンテンツデーター最終バージョンをセットする<br>
     * @param context
     * @param date
     */
    public static void saveContentsLastUpdated(Context context, String date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putString(CONTENTS_LAST_UPDATED, date);
        e.commit();
    }

    /**
     * コンテンツデーター最終バージョンを取得する<br>
     * @param context
     */
    public static String getContentsLastUpdated(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when unset, unlike the splash and search getters, which return an empty string.
        return prefs.getString(CONTENTS_LAST_UPDATED, null);
    }

    /**
     * スプラッシュデーター最終バージョンをセットする<br>
     * @param context
     * @param date
     */
    public static void saveSplashLastUpdate(Context context, String date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putString(SPLASH_LAST_UPDATED, date);
        e.commit();
    }
    /**
     * スプラッシュデーター最終バージョンを取得する
     * @param context
     */
    public static String getSplashLastUpdate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no splash date is stored.
        return prefs.getString(SPLASH_LAST_UPDATED, "");
    }

    /**
     * スプラッシュPOP ON/OFFを保存<br>
     * @param context
     * @param popOn
     */
    public static void saveSplashPopOn(Context context, boolean popOn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putBoolean(SPLASH_POPUP_FLG, popOn);
        e.commit();

    }
    /**
     * スプラッシュ POP ON/OFFを取得<br>
     * @param context
     */
    public static boolean getSplashPopOn(Context context) {
        boolean ret = false;
        // A null context returns false without touching storage.
        if(context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            ret = prefs.getBoolean(SPLASH_POPUP_FLG, false);
        }
        return ret;
    }

    /**
     * 検索データー最終バージョンをセットする<br>
     * @param context
     * @param date
     */
    public static void saveSearchLastUpdate(Context context, String date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putString(SEARCH_LAST_UPDATED, date);
        e.commit();
    }
    /**
     * 検索データー最終バージョンを取得する
     * @param context
     */
    public static String getSearchLastUpdate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no search date is stored.
        return prefs.getString(SEARCH_LAST_UPDATED, "");
    }

    /**
     * 一度だけ SH+の自動更新の設定を行ったことを保持
     * @param context
     */
    public static void setHasShAppsUpdateSetOnce(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        // Only ever writes true; removeHasShAppsUpdateSetOnce is the way back to false.
        e.putBoolean(SH_APPS_UPDATE_HAS_SET_ONCE, true);
        e.commit();
    }

    /**
     * SH+の自動更新の設定を行ったことのステータスの削除
     * @param context
     */
    public static void removeHasShAppsUpdateSetOnce(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        // Once the key is removed, hasShAppsUpdateSetOnce falls back to its false default.
        e.remove(SH_APPS_UPDATE_HAS_SET_ONCE);
        e.commit();
    }

    /**
     * SH+の自動更新の設定を行ったことがあるか否か。
     * @param context
     */
    public static boolean hasShAppsUpdateSetOnce(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(SH_APPS_UPDATE_HAS_SET_ONCE, false);
    }

    /**
     * Keys for the wifi-confirmation, update-file, version-code and info-tab settings handled by
     * the methods below.
     */
    public static final String CONFIRMED_WIFI_SETTING_DISPLAY = "confirmed_wifi_setting_display";
    public static final String SHSHOW_UPDATE_REMOVE_APK_NAME = "shshow_update_remove_apk_name";
    public static final String SHSHOW_VERSION_CODE_BEFORE_UPDATE = "shshow_version_code_before_update";
    public static final String SHSHOW_INFO_NOTIFY_TIME = "shshow_info_notify_time";
    public static final String SHSHOW_INFO_COUNTER = "shshow_info_counter";
    public static final String SHSHOW_INFO_HIDE = "shshow_info_hide";

    /**
     * FIRST_START_DATE holds a long, while START_DATE_HISTORIES holds a JSON string kept without
     * parsing.
     */
    public static final String FIRST_START_DATE = "first_start_date";
    public static final String START_DATE_HISTORIES = "start_date_histories";

    /**
     * Both keys hold strings produced by ObjectSerializerUtils.serialize from lists.
     */
    public static final String TILES_DATA = "tiles_data";
    public static final String FOREHEAD_DATA = "forehead_data";

    /**
     * The recent-show date and the notification-allow date are stored as longs clamped at 0, and
     * the show count as an int clamped at 0.
     */
    public static final String INDUCE_POP_RECENT_SHOW_DATE = "induce_pop_recent_show_date";
    public static final String INDUCE_POP_SHOW_COUNT = "induce_pop_show_count";
    public static final String NOTIFICATION_ALLOW_POINT_POP_DATE = "notification_allow_point_pop_date";

    /**
     * Declared here but used above by widgetEulaKey and getWidgetEulaKey, which is allowed for a
     * static final field.
     */
    public static final String WIDGET_EULA_KEY = "widget_eula_key";
    private static final String KEY_START_USING_TIME = "key_start_using_time";

    /**
     * WiFi設定の確認表示を行ったことを保持
     * @param context
     * @param value
     */
    public static void setWiFiSettingConfirmed(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putBoolean(CONFIRMED_WIFI_SETTING_DISPLAY, value);
        e.commit();
    }

    /**
     * WiFi設定の確認表示を行ったか否か。
     * @param context
     */
    public static boolean getWiFiSettingConfirmed(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setWiFiSettingConfirmed stores true.
        return prefs.getBoolean(CONFIRMED_WIFI_SETTING_DISPLAY, false);
    }

    /**
     * (SHSHOW)アップデート実行時に削除するファイル名を記録
     * @param context
     * @param apk
     */
    public static void setShshowUpdateRemoveFileName(Context context, String apk) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putString(SHSHOW_UPDATE_REMOVE_APK_NAME, apk);
        e.commit();
    }

    /**
     * (SHSHOW)アップデート実行時に削除するファイル名を実行後に取得
     * @param context
     */
    public static String getShshowUpdateRemoveFileName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no file name has been recorded.
        return prefs.getString(SHSHOW_UPDATE_REMOVE_APK_NAME, null);
    }

    /**
     * アップデート開始時の(SHSHOW)バージョン番号を記録
     * @param context
     * @param versionCode
     */
    public static void setShshowVersionCodeBeforeUpdate(Context context, int versionCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putInt(SHSHOW_VERSION_CODE_BEFORE_UPDATE, versionCode);
        e.commit();
    }

    /**
     * アップデート開始時に記録したバージョン番号を実行後に取得
     * @param context
     */
    public static int getShshowVersionCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no version code has been recorded.
        return prefs.getInt(SHSHOW_VERSION_CODE_BEFORE_UPDATE, 0);
    }

    /**
     * (SHSHOW)タブ表示用の通知アラームを登録する。<br>
     * @param context コンテキスト。
     * @param time アラーム実行時刻（UNIX時間）。
     */
    public static void saveShshowInfoAlarm(Context context, long time) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A negative time is stored as 0, which getShshowInfoAlarm also returns when unset.
        if (time < 0) {
            time = 0;
        }
        Editor e = pref.edit();
        e.putLong(SHSHOW_INFO_NOTIFY_TIME, time);
        e.commit();
    }

    /**
     * (SHSHOW)タブ表示用の通知アラーム時刻を取得する。<br>
     * もし登録されていなければ0を返す。<br>
     * @param context コンテキスト。
     * @return UNIX時間。登録されていなければ0。
     */
    public static long getShshowInfoAlarm(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getLong(SHSHOW_INFO_NOTIFY_TIME, 0L);
    }

    /**
     * (SHSHOW)タブ表示用のカウンターをインクリメントする。
     * @param context コンテキスト。
     */
    public static void incrementCounterForShshowInfo(Context context) {
        // A read followed by a separate write; from an unset counter it reads 0 and stores 1.
        saveCounterForShshowInfo(context, getCounterForShshowInfo(context) + 1);
    }

    /**
     * (SHSHOW)タブ表示用のカウンターを登録する。<br>
     * @param context コンテキスト。
     * @param counter カウンターの数値。
     */
    public static void saveCounterForShshowInfo(Context context, int counter) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int update = counter;
        // A negative count is stored as 0; for example -2 is saved as 0.
        if (counter < 0) {
            update = 0;
        }
        Editor e = pref.edit();
        e.putInt(SHSHOW_INFO_COUNTER, update);
        e.commit();
    }

    /**
     * (SHSHOW)タブ表示用のカウンターを取得する。<br>
     * もし登録されていなければ0を返す。<br>
     * @param context コンテキスト。
     * @return カウンター。登録されていなければ0。
     */
    public static int getCounterForShshowInfo(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(SHSHOW_INFO_COUNTER, 0);
    }

    /**
     * (SHSHOW)タブを非表示に変更する
     * @param context コンテキスト。
     */
    public static void saveCheckHideForShshowInfo(Context context, boolean hide) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.putBoolean(SHSHOW_INFO_HIDE, hide);
        e.commit();
    }

    /**
     * (SHSHOW)タブが非表示のチェック
     * @param context コンテキスト。
     */
    public static boolean getCheckHideForShshowInfo(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the tab is shown until hidden is saved as true.
        return pref.getBoolean(SHSHOW_INFO_HIDE, false);
    }

    /**
     * 初期起動日を保持。
     * @param context コンテキスト。
     * @param firstStartDate 保持する初期起動日
     */
    public static void saveFirstStartDate(Context context, Long firstStartDate) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        // firstStartDate is unboxed here, so a null argument throws NullPointerException.
        e.putLong(FIRST_START_DATE, firstStartDate);
        e.commit();
    }

    /**
     * 初期起動日を取得。<br>
     * @param context コンテキスト。
     * @return 初期起動日。保持していない場合は0。
     */
    public static long getFirstStartDate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no date is stored or after removeFirstStartDate.
        return pref.getLong(FIRST_START_DATE, 0L);
    }

    /**
     * 初期起動日を削除
     * @param context コンテキスト。
     */
    public static void removeFirstStartDate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.remove(FIRST_START_DATE);
        e.commit();
    }

    /**
     * 起動日を保持。
     * @param context コンテキスト。
     * @param startDateHistories JSON形式で保持する起動日
     */
    public static void saveStartDateHistories(Context context, String startDateHistories) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        // The JSON string is stored exactly as given; nothing here parses or validates it.
        e.putString(START_DATE_HISTORIES, startDateHistories);
        e.commit();
    }

    /**
     * 起動日を取得。
     * @param context コンテキスト。
     * @return JSON形式の起動日。
     */
    public static String getStartDateHistories(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no histories are stored.
        return pref.getString(START_DATE_HISTORIES, null);
    }

    /**
     * 起動日を削除。
     * @param context コンテキスト。
     */
    public static void removeStartDateHistories(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        e.remove(START_DATE_HISTORIES);
        e.commit();
    }

    /**
     * Tileの位置を取得
     */
    public static ArrayList<TopDragItem> getTilesData(Context context) {
        // This empty list is what remains if an IOException occurs below.
        ArrayList<TopDragItem> list = new ArrayList<TopDragItem>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            // When the key is absent the default is a serialized empty list, so the first call
            // deserializes to an empty list. The cast checks only that the object is an ArrayList;
            // element types are not checked because of generic erasure.
            list = (ArrayList<TopDragItem>) ObjectSerializerUtils.deserialize(pref.getString(TILES_DATA, ObjectSerializerUtils.serialize(new ArrayList<TopDragItem>())));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            // A stored object of another type makes this return null, so callers must handle null
            // as well as an empty list.
            list = null;
        }

        return list;
    }

    /**
     * Tileの位置を保存
     */
    public static void saveTilesData(Context context, ArrayList<TopDragItem> data) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();

        try {
            // On IOException nothing is put, and the commit below leaves the stored value
            // unchanged.
            e.putString(TILES_DATA, ObjectSerializerUtils.serialize(data));
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        e.commit();
    }

    /**
     * Topページ上部URL群 保持。
     */
    public static ArrayList<TopItem<TopDragItem>> getForeheadData(Context context) {
        ArrayList<TopItem<TopDragItem>> foreheadData = new ArrayList<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        // Same pattern as getTilesData: an absent key gives an empty list, an IOException leaves
        // the empty list from above, and a stored object of another type yields null.
        try {
            foreheadData = (ArrayList<TopItem<TopDragItem>>) ObjectSerializerUtils.deserialize(
                    sp.getString(FOREHEAD_DATA, ObjectSerializerUtils.serialize(new ArrayList<TopItem<TopDragItem>>())));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            editor.remove(FOREHEAD_DATA);
            foreheadData = null;
        }

        return foreheadData;
    }

    /**
     * Topページ上部URL群 登録。
     */
    public static void saveForeheadData(Context context, ArrayList<TopItem<TopDragItem>> foreheadItems) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        try {
            editor.putString(FOREHEAD_DATA, ObjectSerializerUtils.serialize(foreheadItems));
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        editor.commit();
    }

    /**
     * Topメニューの更新フラグを保存
     * @param context
     * @param parentPosition
     * @param updateFlag
     */
    public static void saveUpdateFlag(Context context, int parentPosition, int updateFlag) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Reads the whole list, changes one item and serializes the whole list back; no other
        // stored list is changed.
        ArrayList<TopItem<TopDragItem>> listForeheadItems = getForeheadData(context);

        try {
            // parentPosition is 1-based: position 1 edits the first child of the entry at index 0.
            // The stored list must be non-null and that entry must have at least one child item.
            TopDragItem dragItem = listForeheadItems.get(parentPosition - 1).getItems().get(0);
            dragItem.setUpdateFlag(updateFlag);

            // Writes the full list again so the changed flag is stored along with the unchanged
            // entries.
            editor.putString(FOREHEAD_DATA, ObjectSerializerUtils.serialize(listForeheadItems));
        } catch (IOException e) {
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * Topメニュー保持リスト取得
     * @param context
     * @return ArrayList<TopDragItem> dragList
     */
    public static ArrayList<TopDragItem> getTopDragItemList(Context context) {
        ArrayList<TopDragItem> dragList = new ArrayList<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<TopItem<TopDragItem>> listTopItems = getForeheadData(context);

        try {
            // Takes the first child of each top item, in stored order, so the result has one
            // TopDragItem per entry and each entry needs at least one child.
            for (int size = 0; listTopItems.size() > size; size++) {
                dragList.add(listTopItems.get(size).getItems().get(0));
            }
        } catch (ClassCastException e) {
            // Because getForeheadData's cast is unchecked, an element of the wrong type only shows
            // up here as ClassCastException, and null is returned.
            dragList = null;
        }

        return dragList;
    }

    /**
     * CONFIG ON / OFF
     * @param context
     * @param newValue
     */
    public static void saveIs4WCDefaultJsonRead(Context context, boolean newValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putBoolean(IS_4WC_DEFAUL_JSON_READ, newValue);
        e.commit();
    }

    /**
     * 4分割 json の読み込み<br>
     * デフォルトの設定ができたらON
     * @param context
     */
    public static boolean getIs4WCDefaultJsonRead(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // False until saveIs4WCDefaultJsonRead stores true.
        return prefs.getBoolean(IS_4WC_DEFAUL_JSON_READ, false);
    }

    /**
     * 促進ポップアップを最後に表示した日付を保持。<br>
     * @param context コンテキスト。
     * @param date 最後に表示した日付
     */
    public static void saveInducePopShowRecentDate(Context context, Long date) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // date is unboxed, so a null argument throws NullPointerException; a negative value is
        // stored as 0.
        long saveTime = date;
        if (date < 0) {
            saveTime = 0;
        }
        Editor e = pref.edit();
        e.putLong(INDUCE_POP_RECENT_SHOW_DATE, saveTime);
        e.commit();
    }

    /**
     * 促進ポップアップを最後に表示した日付を取得。<br>
     * @param context コンテキスト。
     * @return 表示した日付。保持していない場合は0。
     */
    public static long getInducePopShowRecentDate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no date is stored.
        return pref.getLong(INDUCE_POP_RECENT_SHOW_DATE, 0L);
    }

    /**
     * 促進ポップアップを表示した回数を保持。<br>
     * @param context コンテキスト。
     * @param count 表示回数
     */
    public static void saveInducePopShowCount(Context context, int count) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int saveCount = count;
        // A negative count is stored as 0.
        if (count < 0) {
            saveCount = 0;
        }
        Editor e = pref.edit();
        e.putInt(INDUCE_POP_SHOW_COUNT, saveCount);
        e.commit();
    }

    /**
     * 促進ポップアップを表示した回数を取得。<br>
     * @param context コンテキスト。
     * @return 表示回数。保持していない場合は0。
     */
    public static int getInducePopShowCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(INDUCE_POP_SHOW_COUNT, 0);
    }

    /**
     * 通知許可時ポイントポップを表示した最後の日時を保持。<br>
     * @param context コンテキスト。
     * @param date 最後に表示した日時
     */
    public static void saveNotificationAllowPointPopDate(Context context, Long date) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Unboxed like saveInducePopShowRecentDate, so null throws NullPointerException and a
        // negative value becomes 0.
        long saveTime = date;
        if (date < 0) {
            saveTime = 0;
        }
        Editor e = pref.edit();
        e.putLong(NOTIFICATION_ALLOW_POINT_POP_DATE, saveTime);
        e.commit();
    }

    /**
     * 通知許可時ポイントポップを表示した最後の日時を取得。<br>
     * @param context コンテキスト。
     * @return 表示した日時。保持していない場合は0。
     */
    public static long getNotificationAllowPointPopDate(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no date is stored.
        return pref.getLong(NOTIFICATION_ALLOW_POINT_POP_DATE, 0L);
    }

    /**
     * オプトアウトを保存
     *
     * @param context
     * @param key     オプトアウト状態
     */
    public static void storeOptout(Context context, boolean key) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();

        // Stored under the literal key "key_opt", which getOptout must match.
        e.putBoolean("key_opt", key);
        e.commit();
    }

    /**
     * オプトアウトを取得
     * 初回はfalse
     * @param context
     */
    public static boolean getOptout(Context context) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("key_opt", false);
    }

    /**
     * 「今後表示しない」の状態を保存する
     *
     * @param context コンテキスト
     * @param flag
     */
    public static void storeUsageStatsNotDisplay(Context context, boolean flag) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();

        e.putBoolean(USAGE_STATS_NOT_DISPLAY, flag);
        e.commit();
    }
    /**
     * 「今後表示しない」の状態を取得する
     *
     * @param context コンテキスト
     */
    public static boolean getUsageStatsNotDisplay(Context context) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        // False until storeUsageStatsNotDisplay stores true.
        return pref.getBoolean(USAGE_STATS_NOT_DISPLAY, false);
    }
    /**
     * MyAQUOS利用規約に同意している場合のみデータを送信する
     *
     * @param context
     * @return true: データを保存する false: データはとらない
     */
    public static boolean judgeUploadCollectData(Context context) {
        // The upload decision is exactly the flag written by storeEulaMyAQUOSKey, so it is false
        // until that flag is stored as true.
        return getEulaMyAQUOSKey(context);
    }

    public static void storeStartUsingTime(Context context, long pTime) {
        // A null context returns without writing, so the stored start time is unchanged.
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        Editor e = pref.edit();
        if (e == null) {
            return;
        }

        e.putLong(KEY_START_USING_TIME, pTime);
        e.commit();
    }

    /**
     * デフォルトの時間。
     */
    public static final long DEFAULT_START_USING_TIME = 0;

    /**
     * 本アプリの計測開始時間を取得する。<br>
     * @param pContext コンテキスト
     * @return timestamp
     */
    public static long getStartUsingTime(Context pContext) {
        if (pContext == null) {
            // A null context gives DEFAULT_START_USING_TIME (0), the same value as an unset key.
            return DEFAULT_START_USING_TIME;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(pContext);
        return pref.getLong(KEY_START_USING_TIME, DEFAULT_START_USING_TIME);
    }

    /**
     * 最終動作ログ利用の同意状態を保存する
     * @param context コンテキスト
     * @param consent ステータス
     */
    public static void saveReadLogsConsentState(Context context, Boolean consent) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = pref.edit();
        // consent is unboxed, so a null argument throws NullPointerException.
        e.putBoolean(READ_LOGS_CONSENT_STATE, consent);
        e.commit();
    }

    /**
     * 最終動作ログ利用の同意状態を取得する
     * @param context コンテキスト
     */
    public static Boolean getReadLogsConsentState(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The primitive result is boxed, so the returned Boolean is never null and is false when
        // unset.
        return pref.getBoolean(READ_LOGS_CONSENT_STATE, false);
    }

}
