/*
 * Wraps an access token in a one-key JSON request body, refusing empty tokens.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Filename 	:	TempAccessTokenJsonWriter.java</p>
 * <p>Description	:アクセストークンリクエストのライター</p>
 */
public class TempAccessTokenJsonWriter {
    /**
     * コンストラクタ
     */
     private TempAccessTokenJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }
    
    /**
     * リクエストのJSONストレーメントを作成
     * @param accessToken
     * @return
     * @throws JSONException
     */
    public static String createRequestStatement(String accessToken) throws JSONException{
        // Null or empty tokens fail here, before any JSON is built, so no body with a blank token
        // is ever returned.
        if (TextUtils.isEmpty(accessToken)){
            throw new IllegalArgumentException("access_token is empty.");
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token", accessToken);
        return jsonObject.toString();
    }
}
