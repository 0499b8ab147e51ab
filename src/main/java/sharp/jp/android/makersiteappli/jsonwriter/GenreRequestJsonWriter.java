/*
 * Builds the genre request body: genre_id always, session_id only when one is given, and view_type
 * either as a number or as an empty string.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;

/**
 * 
 * 
 * ジャンルコンテンツのJSONライター
 * 
 */
public class GenreRequestJsonWriter {

    private final static String LOG_TAG = "GenreAPI";

    /**
     * 
     * コンストラクタ
     */
    private GenreRequestJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * ジェソンストレーメント
     * 
     * @param uid
     * @param id
     * @param viewType -1 の場合は空文字を送る
     * @return
     * @throws JSONException
     * @throws UnexpectedException
     */
    public final static String creatGenreRequest(String uid, String id, int viewType)
            throws JSONException, UnexpectedException {
        String result = null;
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("genre_id", uid);
        // Null and empty session ids are both left out of the object.
        if (!TextUtils.isEmpty(id)) {
            jsonObj.put("session_id", id);
        }
        // -1 means no view type: viewType 3 gives "view_type":3, while -1 gives "view_type":"".
        if (viewType != -1) {
            jsonObj.put("view_type", viewType);
        } else {
            jsonObj.put("view_type", "");
        }
        result = jsonObj.toString();
        return result;
    }

}
