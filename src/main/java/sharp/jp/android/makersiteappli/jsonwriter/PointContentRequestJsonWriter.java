/*
 * Builds the point-consuming content request as a JSON object holding access_token and cid.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;

/**
 * ポイント消費コンテンツのJSONライター
 * 
 */
public class PointContentRequestJsonWriter {

    /**
     * 
     * コンストラクタ
     */
     private PointContentRequestJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * ジェソンストレーメント
     * 
     * @param cid
     * @param accessToken
     * @return
     * @throws JSONException
     * @throws UnexpectedException
     */
    public final static String creatPointContentRequest(String cid, String accessToken) throws JSONException,
            UnexpectedException {
        String result = null;
        JSONObject jsonObj = new JSONObject();
        // Both values are put as given; a null token or cid removes that key under org.json
        // instead of sending null.
        jsonObj.put("access_token", accessToken);
        jsonObj.put("cid", cid);
        result = jsonObj.toString();
        return result;
    }

}
