/*
 * Holds two parsers that both produce TrackingData. parseTrackingDataResponse, which can start
 * from a stream, runs GalaParser.parseHeader and copies access_result and error_code.
 * parseTrackingData skips the header step, reads only device_id and falls back to an empty string.
 * In both, a JSONException becomes UnexpectedException.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.TrackingData;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * Static-only parser class; the private constructor below blocks instantiation.
 */
public class TrackingDataParser {
    /** ログ表示用TAG名 */
    private static final String LOG_TAG = "TrackingDataParser";

    private TrackingDataParser() {
        throw new IllegalAccessError();
    }

    /**
     * トラッキング情報レスポンスをパースし、TrackingDataにして返却する。
     * 
     * @param context　アプリケーションコンテキスト
     * @param is JSONデータ
     * @return トラッキング情報レスポンスを保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     * @throws ResponeException 通信エラー発生時
     * @throws SessionTimeoutException セッションタイムアウト発生時
     */
    public static final TrackingData parseTrackingDataResponse(Context context, final InputStream is)
            throws UnexpectedException, ResponeException, SessionTimeoutException {
        // Converts the stream first so both overloads share the same header handling.
        return parseTrackingDataResponse(context, CommonUtils.convertStreamToJson(is));
    }

    /**
     * トラッキング情報レスポンスをパースし、TrackingDataにして返却する。
     * 
     * @param context アプリケーションコンテキスト
     * @param json JSONデータ
     * @return トラッキング情報レスポンスを保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     * @throws SessionTimeoutException セッションタイムアウト発生時
     * @throws ResponeException 通信エラー発生時
     */
    public static final TrackingData parseTrackingDataResponse(Context context, final JSONObject json)
            throws UnexpectedException, SessionTimeoutException, ResponeException {
        TrackingData trackingData = null;

        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(json);
        }

        try {
            // Called before the object is created, so a failing header produces no TrackingData.
            GalaParser.parseHeader(json);

            trackingData = new TrackingData();

            // アクセス結果をパース
            if (json.has("access_result")) {
                // An absent access_result or error_code leaves that field unset.
                trackingData.setAccessResult(json.getInt("access_result"));
            }
            if (json.has("error_code")) {
                // エラーコードをセット
                trackingData.setErrorCode(json.getString("error_code"));
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }

        return trackingData;
    }

    /**
     * トラッキング情報系APIのレスポンスをパースし、TrackingDataにして返却する。
     * 
     * @param json JSONデータ
     * @return トラッキング情報を保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     */
    public static final TrackingData parseTrackingData(final JSONObject json) throws UnexpectedException {
        // Takes a plain JSON object without the standard header; GalaParser.parseHeader is not
        // called on this path.
        TrackingData trackingData = null;

        try {
            if (WritingDataUtils.sWritingMode) {
                WritingDataUtils.writeToStorage(json);
            }

            trackingData = new TrackingData();

            if (json.has("device_id")) {
                trackingData.setDeviceID(json.getString("device_id"));
            } else {
                // A missing device_id is stored as "", so the device ID is set after every
                // successful call.
                trackingData.setDeviceID("");
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }

        return trackingData;
    }
}
