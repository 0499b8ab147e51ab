/*
 * Exposes JavaScript-callable methods to a WebView page so the page can query device state and the
 * signed-in user's stored profile, and can load and show full-screen interstitial and rewarded
 * ads. The device state covers the default home app, installed packages, fonts, input
 * dictionaries, system settings, eco mode and notification permission. Each query first checks the
 * static URL set through setURL with CommonUtils.isGameUrl, and returns false, 0 or an empty
 * string when that check fails; null string arguments, or ones longer than 512 characters, are
 * refused the same way. Platform classes the SDK does not expose are reached through the two
 * reflection helpers, which return null on any failure, so callers treat null as "not available".
 * Ad results go back to the page asynchronously: the page passes the name of a JavaScript
 * function, and resultAdCallback evaluates that function in the static WebView with one boolean
 * error argument.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

    private static final String TAG = "WebAppInterface";
    private static final String FEEL_UX_HOME_PACKAGE_NAME = "jp.co.welrirel.android.feeluxhome";
    /**
     * Upper bound on every string argument coming from JavaScript; a null or longer value makes
     * the method return its default without doing any lookup.
     */
    private static final int MAX_INPUT_LENGTH = 512;

    /**
     * Keys into the JSON returned by PreferenceUtils.getStartDateHistories: an array under the top
     * key, each of whose entries holds a millisecond timestamp string under the inner key.
     */
    private static final String JSON_DATA_HISTRIES_TOPCODE = "start_date_histories";
    private static final String JSON_DATA_HISTRIES_CODE = "date";

    /**
     * mContext and mActivity both hold the Activity passed to the constructor; the Context is used
     * for package, content and ad-loading calls, and the Activity for runOnUiThread and ad
     * display.
     */
    private final Context mContext;
    private final Activity mActivity;

    /**
     * Last rewarded ad delivered by a load callback, or null after a failed load; it is read by
     * showRewardAd(String).
     */
    private RewardedAd mRewardedAd;
    /**
     * Name of the JavaScript function that mRewardContentCallback notifies when the rewarded ad
     * fails to show or is dismissed.
     */
    private String mRewardedAdShowResultFunc;
    /**
     * Set to true before each reward load or show and cleared only by onUserEarnedReward, so a
     * dismissal reports false only when the user actually earned the reward.
     */
    private boolean mRewardedAdHasError;
    /**
     * Static, so the WebView of the most recently constructed instance receives the JavaScript
     * callbacks of every instance.
     */
    public static WebView mWebView;
    /**
     * URL checked by enableGameAPI; it is shared by all instances and holds whatever was last
     * passed to setURL, which may not be the page currently loaded.
     */
    public static String weburl;
    public static void setURL(String url) {
        weburl = url;
    }

    public WebAppInterface(Activity context, WebView webview) {
        mContext = context;
        mActivity = context;
        mWebView = webview;
    }

    /**
     * GameAPIを提供するかどうかを判定
     */
    private boolean enableGameAPI() {
        // Gate for all query methods; the decision rests entirely on CommonUtils.isGameUrl applied
        // to the last URL set.
        return CommonUtils.isGameUrl(weburl);
    }

    /**
     * 現在起動しているアプリがパラメータで指定されたAPKかどうかを返す
     *
     * @param packageName パラメータで指定されたAPKのパッケージ名
     * @return 現在起動しているアプリがパラメータで指定されたAPKの場合true、
     * 			含まれていない場合、GameAPI不正使用の場合はfalseを返す
     */
    @JavascriptInterface
    public boolean isHomeApp(String packageName) {
        if (!enableGameAPI()) {
            return false;
        }
        if (packageName == null || packageName.length() > MAX_INPUT_LENGTH) {
            // GameAPI不正使用
            return false;
        }
        // Compares against the package of the activity that resolves for the home intent;
        // packageName is known to be non-null here, but the comparison is made on the resolved
        // name.
        return getDefaultHomeAppPackageName().equals(packageName);
    }

    /**
     * feeluxhomeを使用しているかどうかを返す
     *
     * @return feeluxhomeが選択されていればtrue、されていいなければfalse、
     * GameAPIを使用できない場合はfalseを返す
     */
    @JavascriptInterface
    public boolean isFeelUxHomeUsed() {
        if (!enableGameAPI()) {
            return false;
        }

        // isHomeApp applies the same gate again, so the check above only returns early.
        return isHomeApp(FEEL_UX_HOME_PACKAGE_NAME);
    }

    /**
     * パラメータで指定のAPKがインストールされているかどうかを返す
     *
     * @param packageName パラメータで指定するパッケージ
     * @return インストールされている場合はtrue、
     * 			インストールされていない場合、GameAPI不正使用の場合はfalseを返す
     */
    @JavascriptInterface
    public boolean isAppInstalled(String packageName) {
        if (!enableGameAPI()) {
            return false;
        }
        if (packageName == null || packageName.length() > MAX_INPUT_LENGTH) {
            // GameAPI不正使用
            return false;
        }
        // Flags 0 request no extra data; only whether the lookup succeeds matters.
        PackageManager pm = mContext.getPackageManager();
        try {
            // A NameNotFoundException from this call means the package is not visible as
            // installed, which maps to false.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * パラメータで指定のフォントがダウンロードされているかどうかを返す
     *
     * @param fontName パラメータで指定するフォントの名前
     * @return ダウンロードされている場合はtrue、
     * 			ダウンロードされていない場合、GameAPI不正使用の場合はfalseを返す
     */
    @JavascriptInterface
    public boolean isFontDownloaded(String fontName){
        if (!enableGameAPI()) {
            return false;
        }
        if (fontName == null || fontName.length() > MAX_INPUT_LENGTH) {
            // GameAPI不正使用
            return false;
        }
        // Calls a static no-argument method of a platform font class by reflection; if the class
        // or method is absent, invokeMethod returns null, the loop is skipped and the result is
        // false.
        Object[] fonts = (Object[]) invokeMethod(null, "jp.co.welrirel.android.font.FontManager", "getSelectableDefaultFonts",
                new Class<?>[] {}, new Object[] {});
        if (fonts != null) {
            for (Object f: fonts) {
                // Because a non-null object is passed, invokeMethod looks up getName on the
                // element's runtime class, and the class name string given here is not used.
                String name = (String) invokeMethod(f, "jp.co.welrirel.android.font.FontManager$Font", "getName",
                        new Class<?>[] {}, new Object[] {});
                CommonUtils.logDebug(TAG, "isFontDownloaded : FontName = " + name);
                // The match is exact and case-sensitive; the first font whose name equals fontName
                // ends the search.
                if (name != null && name.equals(fontName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * パラメータで指定のフォントが使用可能かどうかを返す
     *
     * @param fontName パラメータで指定するフォントの名前
     * @return 使用可能な場合はtrue、
     * 			使用可能でない場合、GameAPI不正使用の場合はfalseを返す
     */
    @JavascriptInterface
    public boolean isFontUsed(String fontName) {
        if (!enableGameAPI()) {
            return false;
        }
        if (fontName == null || fontName.length() > MAX_INPUT_LENGTH) {
            // GameAPI不正使用
            return false;
        }
        // Null when the font class or method cannot be reached, which yields false.
        String selectedDefaultFontName = getSelectedDefaultFontName();
        return selectedDefaultFontName != null && selectedDefaultFontName.equals(fontName);
    }

    /**
     * パラメータで指定の辞書がダウンロードされているかどうかを返す
     *
     * @param dictionaryName パラメータで指定する辞書の名前
     * @return 辞書リソースが存在する場合はtrue、
     * 			存在しない場合、GameAPI不正使用の場合はfalseを返す
     */
    @JavascriptInterface
    public boolean isShDictionaryDownloaded(String dictionaryName) {
        if (!enableGameAPI()) {
            return false;
        }
        if (dictionaryName == null || dictionaryName.length() > MAX_INPUT_LENGTH) {
            // GameAPI不正使用
            return false;
        }
        // The set merges titles from both media stores, so a dictionary found in either one counts
        // as downloaded.
        Set<String> downloadDictionaryNameSet = getShDownloadDictionaries(mContext);
        return downloadDictionaryNameSet != null && downloadDictionaryNameSet.contains(dictionaryName);
    }

    /**
     * パラメータで指定の設定がオンになっているかどうかを返す
     *
     * @param className 設定を読み出すクラス名
     * @param fieldName 設定名がセットされるフィールド名
     * @param unchangedSettingName 変更されていない設定値
     * @return 設定名が指定の値じゃなければtrue、
     * 			もしくは引数がnullのときはfalseを返す
     */
    @JavascriptInterface
    public boolean isSettingOn(String className, String fieldName, String unchangedSettingName) {
        if (!enableGameAPI()) {
            return false;
        }
        // All three arguments must be non-null and within the length limit before any reflection
        // is attempted.
        if (className == null || className.length() > MAX_INPUT_LENGTH
                || fieldName == null || fieldName.length() >MAX_INPUT_LENGTH
                || unchangedSettingName == null || unchangedSettingName.length() > MAX_INPUT_LENGTH) {
            // GameAPI不正使用
            return false;
        }

        // Reads a static field of the named class whose value is the settings key; for eco mode,
        // field ECOMODE_SETTING holds the key string, and a failed read leaves constName null.
        String constName = (String) getFieldValue(null, className, fieldName);

        // Calls the class's static getString(ContentResolver, String) to read the current stored
        // value for that key.
        String settingValue = getSettingValue(mContext, className, constName);
        // Reads a second static field holding the "unchanged" value; the setting counts as on only
        // when both values exist and differ, so a missing class or an unset value gives false.
        String unchangedSetting = getSettingConst(className, unchangedSettingName);

        if((settingValue != null) && (unchangedSetting != null)){
            return !settingValue.equals(unchangedSetting);
        }
        return false;
    }

    /**
     * エコモードが設定されているかどうかを返す
     *
     * システム設定でエコモードがONの場合、
     * もしくはエコモードアプリが提供しているContentProviderから取得したモードが1より大きい場合にtrueを返す
     * GameAPIを使用できない場合はfalseを返す
     */
    @JavascriptInterface
    public boolean isEcoModeOn() {
        // Tries the system setting first; isSettingOn applies the same gate itself and returns
        // false when the gate fails.
        boolean ecoModeSettingOn = isSettingOn(
          "jp.co.welrirel.android.provider.Settings_EX$System",
          "ECOMODE_SETTING",
          "ECOMODE_SETTING_OFF"
        );
        if (!enableGameAPI()) {
            return false;
        }
        if (ecoModeSettingOn) {
            return true;
        } else {
            // システム設定から取得できない場合はエコモードアプリのContentProviderから取得する
            int ecomodeValue = getEcoModeValueByContentProvider();
            if (ecomodeValue > 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 端末のエモパーの状態を返す
     * @return true: エモパーON, false: 上記以外
     */
    @JavascriptInterface
    public final boolean isEmoparOn() {
        if (!enableGameAPI()) {
            return false;
        }
        // Only the value 1 means on; -1, returned when the provider or its column is missing, and
        // every other value mean off.
        final int emoparValue = getEmoparValue();

        if (emoparValue == 1) {
            // エモパーON
            return true;
        }
        return false;
    }

    /**
     * Provider URI queried by getEmoparValue; it is parsed once per instance.
     */
    private final Uri EMOPAR_SETTING_URI = Uri.parse("content://jp.co.welrirel.android.emopar.provider.preference/emoparsettings");

    /**
     * 端末のエモパーの状態を取得する
     * @return エモパーの状態
     */
    int getEmoparValue() {
        // Query without projection, selection or sort; only the VALUE column of the first row is
        // used.
        Cursor c = mContext.getContentResolver().query(
                EMOPAR_SETTING_URI,
                null,
                null,
                null,
                null);

        // A null cursor means the provider could not be reached, reported as -1.
        if (c == null) {
            return -1;
        }

        c.moveToFirst();

        // getColumnIndex returns -1 when the column is absent, in which case the value stays -1.
        final int columnId = c.getColumnIndex("VALUE");

        int emoparValue = -1;
        if (columnId >= 0) {
            emoparValue = c.getInt(columnId);
        }
        // The cursor is closed before returning on every path that obtained one.
        c.close();

        return emoparValue;
    }

    /**
     * 現在選択されているホームアプリを取得する
     *
     * @return 現在選択されているホームアプリのパッケージ名
     */
    private String getDefaultHomeAppPackageName() {
        PackageManager packageManager = mContext.getPackageManager();
        // Resolves ACTION_MAIN with CATEGORY_HOME and no flags to find the activity that currently
        // handles the home intent.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * 現在選択されているフォント名を取得する
     *
     * @return 現在選択されているフォント名
     */
    private String getSelectedDefaultFontName() {
        // Returns null when the font class or method cannot be reached by reflection.
        return (String) invokeMethod(null, "jp.co.welrirel.android.font.FontManager", "getSelectedDefaultFontName",
                new Class<?>[] {}, new Object[] {});
    }

    /**
     * Collects titles of media entries whose MIME type starts with application/x-iwnn from two
     * content URIs of a platform store; the URIs and the title column name are read by reflection,
     * so an absent class yields nulls and an empty set rather than an exception.
     */
    private Set<String> getShDownloadDictionaries(Context context) {
        final ContentResolver cr = context.getContentResolver();
        final String[] projection = null;
        // LIKE with a trailing % is a prefix match, so any MIME type beginning with
        // "application/x-iwnn" is selected.
        final String selection = "mime_type like ?";
        final String[] selectionArgs = new String[] { "application/x-iwnn%" };
        final String sortOrder = null;
        Set<String> downloadDictionaryNameSet = new HashSet<String>();
        Uri[] uris = {
                (Uri) getFieldValue(null,
                        "jp.co.welrirel.android.provider.ContentsManagerStore$Etc$Media",
                        "EXTERNAL_CONTENT_URI"),
                (Uri) getFieldValue(null,
                        "jp.co.welrirel.android.provider.ContentsManagerStore$Etc$Media",
                        "INTERNALDATA_CONTENT_URI") };
        for (int i = 0; i < uris.length; i++) {
            // A store whose URI field could not be read is skipped instead of being queried with
            // null.
            if (uris[i] == null) {
                continue;
            }
            Cursor cursource = cr.query(uris[i], projection, selection,
                    selectionArgs, sortOrder);
            if (cursource != null && cursource.getCount() != 0) {
                while (cursource.moveToNext()) {
                    // The title column name is read by reflection on every row; if it is null the
                    // row adds nothing.
                    String title = (String) getFieldValue(null,
                            "jp.co.welrirel.android.provider.ContentsManagerStore$MediaColumns",
                            "TITLE");
                    if (title != null) {
                        // Being a HashSet, a dictionary present in both stores is kept once.
                        downloadDictionaryNameSet
                                .add(cursource.getString(cursource
                                        .getColumnIndex(title)));
                    }
                }
            }
            // Closed regardless of the row count, including for an empty cursor.
            if (cursource != null) {
                cursource.close();
            }
        }
        return downloadDictionaryNameSet;
    }

    /**
     * The named class must itself declare getString(ContentResolver, String), because invokeMethod
     * uses getDeclaredMethod, which does not search superclasses.
     */
    private String getSettingValue(Context context, String className, String constSetting) {
        return (String) invokeMethod(null, className, "getString",
                new Class<?>[] { ContentResolver.class, String.class },
                new Object[] { context.getContentResolver(), constSetting });
    }

    /**
     * Reads a static field by name; null when the class or field is missing.
     */
    private String getSettingConst(String className, String constName) {
        return (String) getFieldValue(null, className, constName);
    }

    /**
     * エコモードアプリが提供しているContentProviderからエコモードのModeを取得する
     * @return エコモードの設定値。Cursorが取得できなかった場合は-1。SQLExceptionが発生した場合も-1。
     */
    private int getEcoModeValueByContentProvider() {
        // The operation and table are passed as query parameters, giving a URI of the form
        // base?type=query&table=T_ECOMODE.
        Uri uri = Uri.parse("content://jp.co.welrirel.android.ecomode.provider.EcomodeProvider").buildUpon()
                .appendQueryParameter("type", "query")
                .appendQueryParameter("table", "T_ECOMODE").build();
        Cursor cursor;
        try {
            // Projection is only MODE, so column 0 of the result is the mode.
            cursor = mContext.getContentResolver().query(uri, new String[] { "MODE" }, null, null, null);
            if (cursor == null) {
                return -1;
            }
        } catch (SQLException sqlEx) {
            return -1;
        }

        cursor.moveToFirst();

        // The mode is read as an int from column 0 of the first row.
        final int value = cursor.getInt(0);
        cursor.close();

        return value;
    }

    /**
     * リフレクションを使ってメソッドを呼び出す
     *
     * @param obj  オブジェクト、通常は null が渡される
     * @param name 呼び出されるクラス名
     * @param mn   呼び出されるメソッド名
     * @param pt   呼び出されるメソッドのパラメータ
     * @param par  渡される変数
     * @return オブジェクト、呼び出し失敗時はnull
     */
    private Object invokeMethod(Object obj, String name, String mn, Class<?>[] pt, Object[] par) {
        // ret stays null on every caught failure, so callers must treat null as "not available".
        Object ret = null;
        try {
            Class<?> c;
            // With an object, the method is looked up on its runtime class and name is ignored;
            // with null, the class is loaded by name and the method must be static.
            if (obj != null) {
                c = obj.getClass();
            } else {
                c = Class.forName(name);
            }

            // getDeclaredMethod finds only methods declared on that exact class, and setAccessible
            // lets private ones be called too.
            Method method = c.getDeclaredMethod(mn, pt);
            method.setAccessible(true);
            // Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException
            // and are caught below.
            ret = method.invoke(obj, par);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * リフレクションを使ってフィールド値を取得する
     *
     * @param obj  オブジェクト、通常は null が渡される
     * @param name 呼び出されるクラス名
     * @param fn   呼び出されるフィールド名
     * @return フィールドの値(オブジェクト),呼び出し失敗時は null
     */
    private Object getFieldValue(Object obj, String name, String fn) {
        // Same lookup rules as invokeMethod: the runtime class when obj is given, otherwise the
        // class by name with a static field.
        Field field = null;
        Object value = null;
        try {
            Class<?> c;
            if (obj != null) {
                c = obj.getClass();
            } else {
                c = Class.forName(name);
            }

            // getDeclaredField does not search superclasses; setAccessible allows reading private
            // fields.
            field = c.getDeclaredField(fn);
            field.setAccessible(true);
            value = field.get(obj);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return value;
    }


    @JavascriptInterface
    public int getVersionSHSHOW() {
        // Returns this app's own version code by passing its package name to getPkgVersion, which
        // applies the gate again.
        CommonUtils.logDebug("GameAPI", "getVersionSHSHOW() start");
        if (!enableGameAPI()) {
            return 0;
        }
        CommonUtils.logDebug("GameAPI", "getVersionSHSHOW() enableGameAPI");
        return getPkgVersion(mContext.getPackageName());
    }

    @JavascriptInterface
    public int getPkgVersion(String packageName) {
        if (!enableGameAPI()) {
            return 0;
        }
        return getVersionCode(packageName);
    }

    private int getVersionCode(String packageName){
        PackageManager pm = mContext.getPackageManager();
        int versionCode = 0;
        try {
            // Reads the int versionCode field of PackageInfo; 0 remains when the package is not
            // found.
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * 直近の起動日時を返す
     *
     * @return 直近の起動日時(UNIX時間)、GameAPI不正使用の場合は0を返す
     */
    @JavascriptInterface
    public int getLastStartSHSHOW(){
        if (!enableGameAPI()) {
            return 0;
        }
        int result = 0;
        // History JSON stored by PreferenceUtils; null means nothing has been recorded and the
        // result stays 0.
        String hist = PreferenceUtils.getStartDateHistories(mContext);
        if(hist != null){
            try {
                JSONObject json = new JSONObject(hist);
                JSONArray array = json.getJSONArray(JSON_DATA_HISTRIES_TOPCODE);
                // Takes the entry at index 1, the second in the array; an array with fewer than
                // two entries throws JSONException and the result stays 0.
                json = array.getJSONObject(1);
                // Converts milliseconds to seconds by integer division before narrowing to int,
                // e.g. "12345678" ms becomes 12345.
                result = (int)(Long.parseLong(json.getString(JSON_DATA_HISTRIES_CODE))/1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 新着コンテンツの通知されるかどうか
     *
     * @return 端末の通知設定に問題がなければtrue、問題があれば(設定がOFFなど)falseを返す
     */
    @JavascriptInterface
    public boolean isCheckNewContents(){
        if (!enableGameAPI()) {
            return false;
        }
        boolean res = false;
        // Before API 33 there is no runtime notification permission, so the app's stored
        // preference decides; from API 33 on, the POST_NOTIFICATIONS grant decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            res = PreferenceUtils.getCheckNewContentsConfig(mContext);
        } else {
            int perm = PermissionChecker.checkSelfPermission(mContext, "android.permission.POST_NOTIFICATIONS");
            res = (perm == PackageManager.PERMISSION_GRANTED);
        }
        return res;
    }

    /**
     * ユーザーがログインしているかどうか返す
     *
     * @return ログイン済みの場合はtrue、ログインしていなければfalseを返す
     */
    @JavascriptInterface
    public boolean hasLoggedin() {
        if (!enableGameAPI()) {
            return false;
        }
        // Reads the stored login info through PreferenceUtils; getPoints and getNickName read the
        // same object.
        return PreferenceUtils.getLoginInfo(mContext).hasLoggedin();
    }

    /**
     * 現在のポイント数を返す
     *
     * @return ポイント数、GameAPI不正使用の場合は0を返す
     */
    @JavascriptInterface
    public int getPoints() {
        if (!enableGameAPI()) {
            return 0;
        }
        return PreferenceUtils.getLoginInfo(mContext).getPoint();
    }

    /**
     * ユーザーのニックネームを返す
     *
     * @return ニックネーム
     */
    @JavascriptInterface
    public String getNickName() {
        if (!enableGameAPI()) {
            return "";
        }
        return PreferenceUtils.getLoginInfo(mContext).getNickName();
    }

    /**
     * Interstitial ad kept by loadInterstitialAd until shown, and the JavaScript function that
     * mInterstitialContentCallback notifies on show failure or dismissal.
     */
    private InterstitialAd mInterstitialAd = null;
    private String mInterstitialAdShowResultFunc = "";

    @JavascriptInterface
    public void loadInterstitialAd(String adUnitId, String resultFunc) {
        String TAG = WebAppInterface.TAG;
        CommonUtils.logDebug(TAG, "loadInterstitialAd in");
        // A missing or empty unit id is reported to the page as an error at once, without posting
        // any work.
        if (adUnitId == null || adUnitId.isEmpty()) {
            resultAdCallback(true, resultFunc);
            return;
        }

        // JavascriptInterface methods run off the UI thread, so the ad request is posted to the UI
        // thread and this method returns before the load finishes.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(WebAppInterface.this.mContext, adUnitId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                CommonUtils.logDebug(TAG, "onAdLoaded");
                                mInterstitialAd = interstitialAd;
                                // Reports false, meaning loaded; showInterstitialAd(String) must
                                // be called afterwards to display it.
                                resultAdCallback(false, resultFunc);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                CommonUtils.logDebug(TAG, "onAdFailedToLoad");
                                mInterstitialAd = null;
                                // Clears any earlier ad so a later show reports an error instead
                                // of showing a stale ad.
                                resultAdCallback(true, resultFunc);
                            }
                        });
            }
        });
        CommonUtils.logDebug(TAG, "loadInterstitialAd out");
    }

    @JavascriptInterface
    public void showInterstitialAd(String resultFunc) {
        String TAG = WebAppInterface.TAG;
        CommonUtils.logDebug(TAG, "showInterstitialAd in");
        // Stored before posting so the content callback can notify this function when the ad is
        // dismissed or fails to show.
        mInterstitialAdShowResultFunc = resultFunc;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no ad has been loaded, the page is told at once that the show failed.
                if (mInterstitialAd != null) {
                    mInterstitialAd.setFullScreenContentCallback(mInterstitialContentCallback);
                    mInterstitialAd.show(mActivity);
                } else {
                    CommonUtils.logDebug(TAG, "The interstitial ad wasn't ready yet.");
                    resultAdCallback(true, resultFunc);
                }
            }
        });
        CommonUtils.logDebug(TAG, "showInterstitialAd out");
    }

    /**
     * Loads and shows in one step; the page hears of a load failure from the load callback and of
     * the outcome of a displayed ad from mInterstitialContentCallback.
     */
    @JavascriptInterface
    public void showInterstitialAd(String adUnitId, String resultFunc) {
        String TAG = WebAppInterface.TAG;
        CommonUtils.logDebug(TAG, "showInterstitialAd 2 in");
        if (adUnitId == null || adUnitId.isEmpty()) {
            resultAdCallback(true, resultFunc);
            return;
        }

        // Set before the load so the content callback reports to this function once the ad is
        // displayed.
        mInterstitialAdShowResultFunc = resultFunc;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(WebAppInterface.this.mContext, adUnitId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                mInterstitialAd = interstitialAd;

                                if (mInterstitialAd != null) {
                                    // The content callback is attached before show so that
                                    // dismissal and show failure reach the page.
                                    mInterstitialAd.setFullScreenContentCallback(mInterstitialContentCallback);
                                    mInterstitialAd.show(mActivity);
                                } else {
                                    CommonUtils.logDebug(TAG, "The interstitial ad wasn't ready yet.");
                                    resultAdCallback(true, resultFunc);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                mInterstitialAd = null;
                                resultAdCallback(true, resultFunc);
                            }
                        });
            }
        });
        CommonUtils.logDebug(TAG, "showInterstitialAd 2 out");
    }

    /**
     * Preloads a rewarded ad and reports whether loading succeeded; showRewardAd(String) displays
     * it later.
     */
    @JavascriptInterface
    public void loadRewardAd(String adUnitId, String resultFunc) {
        String TAG = WebAppInterface.TAG;
        CommonUtils.logDebug(TAG, "loadRewardAd in");
        if (adUnitId == null || adUnitId.isEmpty()) {
            resultAdCallback(true, resultFunc);
            return;
        }

        // Reset so that a reward earned during an earlier show cannot make the next dismissal
        // report success.
        mRewardedAdHasError = true;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                CommonUtils.logDebug(TAG, "RewardedAd.load");
                RewardedAd.load(WebAppInterface.this.mContext, adUnitId,
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                // The mRewardedAd reference will be null until
                                // an ad is loaded.
                                CommonUtils.logDebug(TAG, "onAdLoaded");
                                // Stored for showRewardAd(String); the page is told the load
                                // succeeded with false.
                                mRewardedAd = rewardedAd;
                                resultAdCallback(false, resultFunc);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                CommonUtils.logDebug(TAG, "onAdFailedToLoad");
                                mRewardedAd = null;
                                resultAdCallback(true, resultFunc);
                            }
                        });
            }
        });
        CommonUtils.logDebug(TAG, "loadRewardAd out");
    }

    @JavascriptInterface
    public void showRewardAd(String resultFunc) {
        String TAG = WebAppInterface.TAG;
        CommonUtils.logDebug(TAG, "showRewardAd in");

        // Function name and error flag are reset before posting, so the content callback reports
        // on this show only.
        mRewardedAdShowResultFunc = resultFunc;
        mRewardedAdHasError = true;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedAd != null) {
                    mRewardedAd.setFullScreenContentCallback(mRewardContentCallback);
                    // The reward listener clears the error flag; if the user closes the ad before
                    // earning it, the dismissal reports true.
                    mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            CommonUtils.logDebug(TAG, "onUserEarnedReward");
                            mRewardedAdHasError = false;
                        }
                    });
                } else {
                    // No loaded ad: reported as an error immediately.
                    resultAdCallback(true, resultFunc);
                }
            }
        });
        CommonUtils.logDebug(TAG, "showRewardAd out");
    }

    /**
     * Loads and shows a rewarded ad in one step; the result function is called on load failure or,
     * after display, with the reward outcome.
     */
    @JavascriptInterface
    public void showRewardAd(String adUnitId, String resultFunc) {
        String TAG = WebAppInterface.TAG;
        CommonUtils.logDebug(TAG, "showRewardAd 2 in");
        if (adUnitId == null || adUnitId.isEmpty()) {
            resultAdCallback(true, resultFunc);
            return;
        }

        // Set before the load so the dismissal callback of this ad reports to this function with
        // this request's reward state.
        mRewardedAdShowResultFunc = resultFunc;
        mRewardedAdHasError = true;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(WebAppInterface.this.mContext, adUnitId,
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                // The mRewardedAd reference will be null until
                                // an ad is loaded.
                                mRewardedAd = rewardedAd;
                                // The content callback must be attached before show so that the
                                // dismissal reports mRewardedAdHasError.
                                mRewardedAd.setFullScreenContentCallback(mRewardContentCallback);
                                mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                        CommonUtils.logDebug(TAG, "onUserEarnedReward");
                                        mRewardedAdHasError = false;
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                CommonUtils.logDebug(TAG, "onAdFailedToLoad");
                                mRewardedAd = null;
                                resultAdCallback(true, resultFunc);
                            }
                        });
            }
        });
        CommonUtils.logDebug(TAG, "showRewardAd 2 out");
    }

    /**
     * Notifies the page by evaluating a call to funcName with one boolean; a null or empty name
     * means the page asked for no notification.
     */
    private void resultAdCallback(boolean hasError, String funcName) {
        if (funcName == null || funcName.isEmpty()) return;
        String TAG = WebAppInterface.TAG;
        CommonUtils.logDebug(TAG, "mResultFunc : " + funcName + " hasError : " + hasError);
        // %b formats the flag as true or false, e.g. funcName "onAd" with hasError false gives
        // "javascript:onAd(false);".
        String jsCommand = String.format("javascript:%s(%b);", funcName, hasError);
        CommonUtils.logDebug(TAG, "call " + jsCommand);
        // No result callback is passed, so whatever the function returns is ignored.
        mWebView.evaluateJavascript(jsCommand, null);
    }

    /**
     * Shared by every interstitial shown: a show failure reports true and a dismissal reports
     * false to the function last stored in mInterstitialAdShowResultFunc, while the shown event
     * only logs.
     */
    private final FullScreenContentCallback mInterstitialContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            CommonUtils.logDebug(TAG, "mInterstitialContentCallback onAdShowedFullScreenContent");
            // Called when ad is shown.
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            CommonUtils.logDebug(TAG, "mInterstitialContentCallback onAdFailedToShowFullScreenContent adError : " + adError);
            // Called when ad fails to show.
            resultAdCallback(true, mInterstitialAdShowResultFunc);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            CommonUtils.logDebug(TAG, "mInterstitialContentCallback onAdDismissedFullScreenContent");
            // Called when ad is dismissed.
            resultAdCallback(false, mInterstitialAdShowResultFunc);
        }
    };

    /**
     * Shared by every rewarded ad shown: a show failure reports true, and a dismissal reports the
     * reward flag, false only if onUserEarnedReward ran during this show.
     */
    private final FullScreenContentCallback mRewardContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            CommonUtils.logDebug(TAG, "RewardContentCallback onAdShowedFullScreenContent");
            // Called when ad is shown.
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            CommonUtils.logDebug(TAG, "RewardContentCallback onAdFailedToShowFullScreenContent adError : " + adError);
            // Called when ad fails to show.
            resultAdCallback(true, mRewardedAdShowResultFunc);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            CommonUtils.logDebug(TAG, "RewardContentCallback onAdDismissedFullScreenContent");
            // Called when ad is dismissed.
            resultAdCallback(mRewardedAdHasError, mRewardedAdShowResultFunc);
        }
    };
}
