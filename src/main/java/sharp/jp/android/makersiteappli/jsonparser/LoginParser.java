/*
 * Turns a login API response into a LoginInfo. parserLogin converts the stream to JSON and hands
 * it to parseLogin, which runs GalaParser.parseHeader, checks for a session timeout and then
 * copies the account fields. The result is null when access_result is absent or when a
 * JSONException hits before LoginInfo is built; a JSONException after that returns the partly
 * filled instance. SessionTimeoutException and ResponeException reach the caller, because only
 * JSONException is caught.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * ログインJSONパーサークラス
 */
public class LoginParser {
    /** ログ表示用TAG名 */
    private static final String LOG_TAG = "LoginParser";
    /** JSON ERROR CODE : 1:DB接続失敗 */
    public static final int ERR_DATABASE_CONN = 1;
    /** JSON ERROR CODE : PASSWORD違い */
    public static final int ERR_ID_PASS_INCORRECT = 2;

    /**
     * Throwing here stops instantiation even through reflection; the class is used only through
     * its static methods.
     */
    private LoginParser() {
        throw new IllegalAccessError();
    }

    /**
     * ログイン結果をパースし、LoginInfoにして返却する。
     *
     * @param is ログインJSONデータ
     * @return ログイン情報を保持するインスタンス、失敗時にはnullを返却
     * @throws UnexpectedException 予期せぬエラー発生時
     * @throws SessionTimeoutException セッションタイムアウト発生時
     */
    public static final LoginInfo parserLogin(final InputStream is) throws UnexpectedException,
            SessionTimeoutException, ResponeException {
        // Converting the stream first lets both entry points share the same parsing and error
        // handling.
        return parseLogin(CommonUtils.convertStreamToJson(is));
    }

    /**
     * ログイン結果をパースし、LoginInfoにして返却する。
     * 
     * @param json JSONOBJECT
     * @return ログイン情報を保持するインスタンス
     * @throws SessionTimeoutException セッションタイムアウト発生時
     * @throws ResponeException 通信エラー発生時
     */
    public static final LoginInfo parseLogin(final JSONObject json) throws SessionTimeoutException,
            ResponeException {
        LoginInfo loginInfo = null;

        // In writing mode the raw response is stored before any parsing, including responses that
        // later fail.
        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(json);
        }

        try {
            GalaParser.parseHeader(json);

            // Without access_result no LoginInfo is created, and the method returns null.
            if (json.has("access_result")) {
                if (GalaParser.isSessionTimout(json)) {
                    // セッションタイムアウトになった場合例外を返す
                    throw new SessionTimeoutException();
                }

                // ログイン情報
                loginInfo = new LoginInfo();
                // The listener is registered before any setter runs, so it is already attached
                // when setSex is called below.
                loginInfo.addSetSexListener(GoogleAnalytics2.getInstance());

                // ログイン情報格納データクラスに値格納
                loginInfo.setAccessResult(json.getInt("access_result"));

                if (json.has("error_code")) {
                    loginInfo.setErrorCode(json.getString("error_code"));
                }
                // Profile fields are read only when access_result is not 1; with 1 the instance
                // carries just the access result and any error code.
                if (json.getInt("access_result") != 1) {
                    if (json.has("member_type")) {
                        try {
                            // member_type arrives as a string; a non-numeric value is logged and
                            // the member type is left unset instead of failing the login.
                            loginInfo.setMemberType(Integer.parseInt(json.getString("member_type")));
                        } catch (final NumberFormatException e) {
                            LogUtils.logParseNumberError("member_type", json.getString("member_type"));
                        }
                    }

                    if (json.has("transitional_string")) {
                        loginInfo.setTransitionalString(json.getString("transitional_string"));
                    }
                    // Sex defaults to "1" and is replaced only by an exact "2", so a missing key,
                    // "0" or "3" all end up as "1".
                    loginInfo.setSex("1");
                    if (json.has("sex") && json.getString("sex").compareTo("2") == 0) {
                        loginInfo.setSex(json.getString("sex"));
                    }
                    if (json.has("nickname")) {
                        loginInfo.setNickName(json.getString("nickname"));
                    }
                    if (json.has("point")) {
                        loginInfo.setPoint(json.getInt("point"));
                    }
                    if (json.has("bymd")) {
                        loginInfo.setBYMD(json.getString("bymd"));
                    }
                    if (json.has("zip")) {
                        loginInfo.setZip(json.getString("zip"));
                    }

                    // アクセストークンが存在する場合
                    if (json.has("access_token")) {
                        loginInfo.setAccessToken(json.getString("access_token"));
                    }

                    // アクセストークンの有効期限が存在する場合
                    if (json.has("expire_date")) {
                        loginInfo.setExpireDate(json.getString("expire_date"));
                    }
                }
            }

            // ログ出力
            LogUtils.logEndAPI("ログイン API");
        } catch (final JSONException e) {
            // The exception is only logged; the caller gets null or the partly filled instance,
            // depending on how far parsing got.
            LogUtils.logJsonParseError();
        }

        return loginInfo;
    }
}
