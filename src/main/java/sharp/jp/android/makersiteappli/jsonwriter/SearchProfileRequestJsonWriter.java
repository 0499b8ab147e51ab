/*
 * Builds the search-profile request: genre_id from uid, plus session_id only when id is non-empty.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;

/**
 * 
 * 
 * サーチカテゴリー関連のjsonライター
 * 
 */
public class SearchProfileRequestJsonWriter {

    private final static String LOG_TAG = "SearchProfileAPI";

    /**
     * 
     * コンストラクタ
     */
     private SearchProfileRequestJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * ジェソンストレーメント
     * 
     * @param uid
     * @param id
     * @return
     * @throws JSONException
     * @throws UnexpectedException
     */
    public final static String creatSearchProfileRequest(String uid, String id) throws JSONException,
            UnexpectedException {
        String result = null;
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("genre_id", uid);
        // Null and empty ids are treated alike and both omit session_id.
        if (!TextUtils.isEmpty(id)) {
            jsonObj.put("session_id", id);
        }
        result = jsonObj.toString();
        return result;
    }

}
