/*
 * Writes the app's diagnostic messages through CommonUtils, always under the single tag
 * "GalapagosApplication", at info, debug, warn or error level depending on the event. Callers
 * bracket screens and API calls with the paired start and end methods. The Activity overloads map
 * the running activity's class to a fixed screen label and pass it to the String overloads, so
 * each marker reads "[label] starts..." or "[label] end!" for screens and "[label] ends!" for
 * APIs. Lifecycle markers go to info level, while request, response, image-cache and
 * search-condition details go to debug level.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.Activity;
import android.text.TextUtils;

import sharp.jp.android.makersiteappli.activity.DetailContentActivity;
import sharp.jp.android.makersiteappli.activity.ListContentActivity;
import sharp.jp.android.makersiteappli.activity.LoginActivity;
import sharp.jp.android.makersiteappli.activity.SearchScreenActivity;
import sharp.jp.android.makersiteappli.activity.Setting02Activity;
import sharp.jp.android.makersiteappli.activity.Setting03Activity;
import sharp.jp.android.makersiteappli.activity.SettingStoringActivity;
import sharp.jp.android.makersiteappli.activity.TopActivity;
import sharp.jp.android.makersiteappli.so.ContentListRequest;

public class LogUtils {
    /**
     * These tag constants are public for callers; no method in this class logs under them, since
     * each one uses "GalapagosApplication".
     */
    public static final String TAG_NEW_CONTENTS = "NewContents";
    public static final String SH_APPS_VER = "ShAppsVer";
    public static final String TAG_SHSHOW_INFO = "ShshowInfo";

    /**
     * The header line goes out at info level and each field at debug level; a null conditions
     * throws on the first getter, after the header is already logged.
     */
    public static void logListSearchCondition(ContentListRequest conditions) {
        CommonUtils.logInfo("GalapagosApplication", "list screen_search condition: ");
        CommonUtils.logDebug("GalapagosApplication", "+++ genreId = " + conditions.getGenreId());
        CommonUtils.logDebug("GalapagosApplication", "+++ categoryId = " + conditions.getCategoryId());
        CommonUtils.logDebug("GalapagosApplication", "+++ listType = " + conditions.getListType());
        CommonUtils.logDebug("GalapagosApplication", "+++ containPr = " + conditions.getContainPr());
    }

    public static void logSimple(String name){
        CommonUtils.logInfo("GalapagosApplication", name + " _SIMPLE_");
    }
    /**
     * For example, the name "Top" gives "[Top] starts...". The Activity overload below builds its
     * labels and calls this.
     */
    public static void logStartScreen(String name) {
        CommonUtils.logInfo("GalapagosApplication", "[" + name + "] starts...");
    }

    /**
     * Screen end lines say "end!" while logEndAPI says "ends!", so a text search for end markers
     * must allow for both forms.
     */
    public static void logEndScreen(String name) {
        CommonUtils.logInfo("GalapagosApplication", "[" + name + "] end!");
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so neither writes a line. The request and
     * response loggers below have no such guard, and a null argument prints as "null" through
     * string concatenation.
     */
    public static void logJsonString(String jsonResult) {
        if (TextUtils.isEmpty(jsonResult)) {
            return;
        }

        CommonUtils.logDebug("GalapagosApplication", "response = " + jsonResult);
    }

    public static void logStartAPI(String apiName) {
        CommonUtils.logInfo("GalapagosApplication", "[" + apiName + "] starts...");
    }

    public static void logEndAPI(String apiName) {
        CommonUtils.logInfo("GalapagosApplication", "[" + apiName + "] ends!");
    }

    public static void logJsonRequestString(String apiName, String strRequest) {
        CommonUtils.logDebug("GalapagosApplication", "[" + apiName + "] request = " + strRequest);
    }

    public static void logJsonResponseString(String apiName, String strResponse) {
        CommonUtils.logDebug("GalapagosApplication", "[" + apiName + "] response = " + strResponse);
    }

    /**
     * Only a fixed message is logged; no exception is passed in, so its detail has to be logged by
     * the caller.
     */
    public static void logJsonParseError() {
        CommonUtils.logError("GalapagosApplication", "Parse json error: ");
    }

    public static void logSessionTimeOut() {
        CommonUtils.logInfo("GalapagosApplication", "Session timeout!");
    }

    /**
     * One info line marks completion, and the source URL and local path follow at debug level.
     */
    public static void logCacheFinishImage(String url, String localPath) {
        CommonUtils.logInfo("GalapagosApplication", "Finish cache image");
        CommonUtils.logDebug("GalapagosApplication", " +++ url : " + url);
        CommonUtils.logDebug("GalapagosApplication", " --- local path: " + localPath);
    }

    public static void logUnexpectedException() {
        CommonUtils.logWarn("GalapagosApplication", "There is an expected exception!");
    }

    /**
     * A null activity logs nothing, not even the asterisk banner.
     */
    public static void logStartScreen(Activity activity) {
        if (activity == null) {
            return;
        }

        // The banner comes before the label here and after it in logEndScreen, so one screen's
        // output sits between two banner lines.
        CommonUtils.logInfo("GalapagosApplication", "************************************************************");
        // Matching uses the runtime class's fully qualified name, so a subclass of a listed
        // activity matches nothing and only the banner is logged. The listed class names all
        // differ, so at most one of these separate if statements runs.
        if (TextUtils.equals(activity.getClass().getName().toString(), LoginActivity.class.getName().toString())) {
            logStartScreen("ログイン screen");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), ListContentActivity.class.getName().toString())) {
            logStartScreen("一覧 screen");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), DetailContentActivity.class.getName().toString())) {
            logStartScreen("コンテンツ詳細 screen");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), SearchScreenActivity.class.getName().toString( ))) {
            logStartScreen("");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), Setting02Activity.class.getName().toString( ))) {
            logStartScreen("設定02 screen");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), Setting03Activity.class.getName().toString( ))) {
            logStartScreen("設定03 screen");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), SettingStoringActivity.class.getName().toString( ))) {
            logStartScreen("設定03 screen");
        }

        if (TextUtils.equals(activity.getClass().getName().toString(), TopActivity.class.getName().toString( ))) {
            logStartScreen("トップ screen");
        }
    }

    /**
     * A null activity logs nothing; otherwise the same class-name lookup as logStartScreen picks
     * the label.
     */
    public static void logEndScreen(Activity activity) {
        if (activity == null) {
            return;
        }

        if (TextUtils.equals(activity.getClass().getName().toString(), LoginActivity.class.getName().toString())) {
            logEndScreen("ログイン screen");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), ListContentActivity.class.getName().toString())) {
            logEndScreen("一覧 screen");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), DetailContentActivity.class.getName().toString())) {
            logEndScreen("コンテンツ詳細 screen");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), SearchScreenActivity.class.getName().toString( ))) {
            logEndScreen("");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), Setting02Activity.class.getName().toString( ))) {
            logEndScreen("設定02 screen");
        }
        if (TextUtils.equals(activity.getClass().getName().toString(), Setting03Activity.class.getName().toString( ))) {
            logEndScreen("設定03 screen");
        }

        if (TextUtils.equals(activity.getClass().getName().toString(), SettingStoringActivity.class.getName().toString( ))) {
            logEndScreen("設定 ログ収集 screen");
        }

        if (TextUtils.equals(activity.getClass().getName().toString(), TopActivity.class.getName().toString( ))) {
            logEndScreen("トップ screen");
        }

        // The closing banner is written even when no label matched.
        CommonUtils.logInfo("GalapagosApplication", "************************************************************");
    }

    /**
     * For example, tag "count" with value "abc" logs "Parse integer fail. [count] = abc is not an
     * number.".
     */
    public static void logParseNumberError(String jsonTag, String strValue) {
        CommonUtils.logWarn("GalapagosApplication", "Parse integer fail. [" + jsonTag + "] = " + strValue + " is not an number.");
    }

    /**
     * After the error line it requests garbage collection twice. Both calls are only requests that
     * the runtime may ignore, and nothing here releases references itself.
     */
    public static void logOufOffMemoryError(){
        CommonUtils.logError("GalapagosApplication", "OUT OF MEMORY!");
        System.gc();
        Runtime.getRuntime().gc();
    }
}
