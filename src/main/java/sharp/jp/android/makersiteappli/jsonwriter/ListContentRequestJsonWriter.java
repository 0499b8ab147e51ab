/*
 * Converts a ContentListRequest and an optional access token into the list-content request JSON.
 * Numeric fields held as strings are sent as integers, some empty ones become "", and optional
 * ones are left out entirely.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.LogUtils;

/**
 * 
 * リストコンテントのJSONライター
 * 
 */
public class ListContentRequestJsonWriter {

    /**
     * 
     * コンストラクタ
     */
     private ListContentRequestJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * ジェソンストレーメント
     * 
     * @param request
     * @param accessToken
     * @return
     * @throws JSONException
     * @throws UnexpectedException
     */
    public static String creatListContentRequest(ContentListRequest request, String accessToken) throws JSONException,
            UnexpectedException {
        String result = null;
        JSONObject jsonObj = new JSONObject();
        // -1 is what genre_id falls back to when the request's genre id is not a valid integer.
        int tempGenreId = -1;
        
        // An empty genre id is sent as "", while a non-numeric one is logged and sent as -1; for
        // example "12" gives 12 and "ab" gives -1.
        if (TextUtils.isEmpty(request.getGenreId())) {
            jsonObj.put("genre_id", "");
        } else {
            try {
                tempGenreId = Integer.parseInt(request.getGenreId());
            } catch (NumberFormatException e) {
                LogUtils.logParseNumberError("genre_id", request.getGenreId());
            }
            jsonObj.put("genre_id", tempGenreId);
        }

        if (!TextUtils.isEmpty(request.getCategoryId())) {
            // Unlike genre_id, these Integer.valueOf calls are not caught, so a non-numeric
            // category, list type, view type, contain_pr, length or contain_ad throws
            // NumberFormatException to the caller.
            jsonObj.put("category_id", Integer.valueOf(request.getCategoryId()));
        } else {
            jsonObj.put("category_id", "");
        }
        if (!TextUtils.isEmpty(request.getListType())) {
            jsonObj.put("list_type", Integer.valueOf(request.getListType()));
        } else {
            jsonObj.put("list_type", "");
        }
        if (!TextUtils.isEmpty(request.getViewType())) {
            jsonObj.put("view_type", Integer.valueOf(request.getViewType()));
        } else {
            jsonObj.put("view_type", "");
        }

        // contain_pr and the string fields below are omitted when empty, whereas category_id,
        // list_type and view_type are always present, as "" when empty.
        if (!TextUtils.isEmpty(request.getContainPr())) {
            jsonObj.put("contain_pr", Integer.valueOf(request.getContainPr()));
        }
        // start_position and length are written on every request, whatever else is empty.
        jsonObj.put("start_position", request.getStartPosition());
        jsonObj.put("length", Integer.valueOf(request.getLength()));

        if (!TextUtils.isEmpty(request.getSearchWord())) {
            jsonObj.put("search_word", request.getSearchWord());
        }
        if (!TextUtils.isEmpty(request.getSearchId())) {
            jsonObj.put("search_id", request.getSearchId());
        }
        if (!TextUtils.isEmpty(request.getLastUpdate())) {
            jsonObj.put("last_update", request.getLastUpdate());
        }
        if (!TextUtils.isEmpty(request.getSex())) {
            jsonObj.put("sex", request.getSex());
        }
        if (!TextUtils.isEmpty(request.getLoginFlag())) {
            jsonObj.put("login_flag", request.getLoginFlag());
        }

        if (!TextUtils.isEmpty(request.getContainAd())) {
            jsonObj.put("contain_ad", Integer.valueOf(request.getContainAd()));
        }
        // session_id is put without an emptiness check; a null value removes the key under
        // org.json.
        jsonObj.put("session_id", request.getSesstionId());
        // The token is attached only when it is non-null and non-empty.
        if (accessToken != null && !accessToken.isEmpty()) {
            jsonObj.put("access_token", accessToken);
        }
        result = jsonObj.toString();
        return result;
    }

}
