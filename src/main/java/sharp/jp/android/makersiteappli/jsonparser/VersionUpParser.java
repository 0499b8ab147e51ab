/*
 * Parses the version check response into Version after storing it in writing mode and running
 * GalaParser.parseHeader. Every string field that is absent is set to "", and an absent
 * need_version_up is set to 0, so callers can read the result without checking for presence. A
 * JSONException becomes UnexpectedException.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Version;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * バージョンアップJSONパーサークラス
 */
public class VersionUpParser {
    /**
     * Blocks instantiation.
     */
    private VersionUpParser() {
        throw new IllegalAccessError();
    }

    /**
     * バージョンアップJSONデータをパースし、Versionにして返却する。
     * 
     * @param is サーバから取得したデータ
     * @return バージョンアップ情報を保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     * @throws SessionTimeoutException セッションタイムアウト発生時
     */
    public static final Version parserVersionUp(final InputStream is) throws UnexpectedException,
            SessionTimeoutException, ResponeException {
        // Stream variant: converts to JSON and delegates.
        return parseVersionUp(CommonUtils.convertStreamToJson(is));
    }

    /**
     * バージョンアップJSONデータをパースし、Versionにして返却する。
     * 
     * @param json JSONOBJECT
     * @return バージョンアップ情報を保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     * @throws SessionTimeoutException セッションタイムアウト発生時
     * @throws ResponeException 通信エラー発生時
     */
    public static final Version parseVersionUp(final JSONObject json) throws UnexpectedException,
            SessionTimeoutException, ResponeException {

        try {

            if (WritingDataUtils.sWritingMode) {
                WritingDataUtils.writeToStorage(json);
            }

            GalaParser.parseHeader(json);

            final Version version = new Version();

            // バージョンアップの必要があるかのチェック
            if (json.has("need_version_up")) {
                try {
                    // The flag arrives as a string, so "1" gives 1. A non-numeric value is logged
                    // and setNeedVersionUp is not called, so the field keeps whatever Version
                    // starts with rather than being set to 0.
                    version.setNeedVersionUp(Integer.parseInt(json.getString("need_version_up")));
                } catch (final NumberFormatException e) {
                    LogUtils.logParseNumberError("need_version_up", json.getString("need_version_up"));
                }
            } else {
                version.setNeedVersionUp(0);
            }

            // バージョンアップメッセージ
            if (json.has("version_up_message")) {
                version.setVersionUpMessage(json.getString("version_up_message"));
            }
            else{
                version.setVersionUpMessage("");
            }

            // アプリ利用規約最終更新日時
            if (json.has("appli_terms_last_update")) {
                version.setAppLastUpdate(json.getString("appli_terms_last_update"));
            }
            else{
                version.setAppLastUpdate("");
            }

            // セッションID
            if (json.has("session_id")) {
                version.setSessionId(json.getString("session_id"));
            }
            else{
                version.setSessionId("");
            }

            // アップデート先URL
            if (json.has("version_up_path")) {
                version.setVersionUpPath(json.getString("version_up_path"));
            }
            else{
                version.setVersionUpPath("");
            }

            // ログ出力
            LogUtils.logEndAPI("バージョンアップ API");

            // The return sits inside the try, so the end log and the return happen only when every
            // read has succeeded.
            return version;
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
    }
}
