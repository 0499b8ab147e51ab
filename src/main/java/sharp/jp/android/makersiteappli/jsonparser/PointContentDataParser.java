/*
 * Reads a point consumption response from a stream into PointContentData, after storing it in
 * writing mode and running GalaParser.parseHeader. Absent keys leave the matching fields
 * untouched, and a JSONException becomes UnexpectedException.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.PointContentData;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * JSONデータより、個々のポイント消費の結果情報を抽出する
 */
public class PointContentDataParser {

    /**
     * 個々のポイント消費の結果情報を抽出する
     * @param is 回答データ
     * @return ポイント情報
     * @throws UnexpectedException 予期せぬエラー発生時
     * @throws SessionTimeoutException セッションタイムアウト発生時
     */
    public final PointContentData parsePointContentData(final InputStream is) throws UnexpectedException, SessionTimeoutException, ResponeException {
        // Created before the try so the same instance is filled field by field; it is returned
        // only if no exception escapes.
        final PointContentData pointContentData = new PointContentData();

        try {
            final JSONObject ret = CommonUtils.convertStreamToJson(is);

            if (WritingDataUtils.sWritingMode) {
                WritingDataUtils.writeToStorage(ret);
            }

            GalaParser.parseHeader(ret);

            if (ret.has("access_result")) {
                pointContentData.setAccessResult(ret.getInt("access_result"));
            }
            if (ret.has("error_code")) {
                pointContentData.setErrorCode(ret.getString("error_code"));
            }

            if (ret.has("point")) {
                // point and point_diff are read as strings and trimmed before parsing, so " 120 "
                // becomes 120. A non-numeric value throws NumberFormatException out of the method,
                // and that exception is not turned into UnexpectedException.
                pointContentData.setPoint(Integer.parseInt(ret.getString("point").trim()));
            }
            if (ret.has("point_diff")) {
                pointContentData.setPointDiff(Integer.parseInt(ret.getString("point_diff").trim()));
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }

        // Reached only on success, so this log marks a completed parse.
        LogUtils.logEndAPI("ポイント消費 API");

        return pointContentData;
    }
}
