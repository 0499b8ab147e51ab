/*
 * Extracts the temporary access token from its API response. hasError validates the result code
 * and the presence of the token key; parseTempAccessToken then reads the token and turns a JSON
 * null into an empty string. Errors surface as IllegalArgumentException rather than as checked
 * exceptions.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * The JSON parser class for Temporary Access Token
 */
public class TempAccessTokenJsonParser {
    /**
     * Blocks instantiation.
     */
    private TempAccessTokenJsonParser() {
        throw new IllegalAccessError();
    }

    /**
     * パラメータのJsonObjectからtemp_access_tokenを抜き出して返却する。
     * 
     * @param json 一時アクセストークン取得APIのレスポンス
     * @return JSONObjectに含まれたtemp_access_tokenの文字列値
     */
    public static String parseTempAccessToken(JSONObject json) {
        String tokenStr = "";

        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(json);
        }

        if (hasError(json)) {
            throw new IllegalArgumentException("some errors are included in this json.");
        }

        // After hasError the key is known to exist, so isNull here detects only an explicit null;
        // {"access_result":0,"temp_access_token":null} returns "".
        boolean isTempAccessTokenNull = json.isNull("temp_access_token");
        if (isTempAccessTokenNull) {
            tokenStr = "";
        } else {
            try {
                tokenStr = json.getString("temp_access_token");
            } catch (JSONException e) {
                throw new IllegalArgumentException("some errors are included in this json.");
            }
        }

        return tokenStr;
    }

    /**
     * パラメータのJsonObjectがエラーレスポンスかどうかを返す。
     * json のaccess_resultが0でない or json がパースできない
     * json にtemp_access_token属性がない場合
     * の場合にエラーとする。
     * 
     * @param json 一時アクセストークン取得APIのレスポンス
     * @return エラーレスポンスの場合はtrue、それ以外はfalse
     */
    public static boolean hasError(JSONObject json) {
        // A null argument is rejected outright instead of being reported as an error response.
        if (json == null) {
            throw new IllegalArgumentException("param is null.");
        }
        boolean isGetError = false;

        try {
            // The result is valid only when access_result exists, is not JSON null and equals 0; a
            // value that cannot be read as an int throws and counts as an error.
            boolean isInvalidResult = !(json.has("access_result") && !json.isNull
                    ("access_result") && 0 == json.getInt("access_result"));
            boolean isNotContainData = !json.has("temp_access_token");

            isGetError = isInvalidResult || isNotContainData;
        } catch (JSONException e) {
            isGetError = true;
        }

        return isGetError;
    }
}
