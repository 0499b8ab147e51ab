/*
 * Serializes a content request as a JSON object holding content_id and session_id; other writers
 * reuse it for requests that share this shape.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;

/**
 * 
 * コンテントリクエストのライター <小技：他のリクエストも同じフォマットとして、このリクエストを流用　例えば：詳細>
 * 
 * 
 */

public class ContentRequestJsonWriter {

    /**
     * 
     * コンストラクタ
     */
     private ContentRequestJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * コンテントリクエストのジェソンストレーメント
     * 
     * @param uid
     * @param id
     * @return
     * @throws JSONException
     * @throws UnexpectedException
     */
    public final static String creatContentRequest(String uid, String id) throws JSONException,
            UnexpectedException {
        String result = null;
        JSONObject jsonObj = new JSONObject();
        // With org.json, a null uid or id removes the key instead of writing null, so the output
        // can lack either field, down to just {}.
        jsonObj.put("content_id", uid);
        jsonObj.put("session_id", id);
        result = jsonObj.toString();
        return result;
    }
}
