/*
 * Builds the download-finished request as a two-key object, gid then cid, by splicing the text of
 * two one-key JSON objects together.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;

/**
 * 
 * 
 * ダウンロード終了時のJSONルリクエストのライター
 * 
 * 
 */
public class NotificationDownloadingRequestJsonWriter {

    public final static String creatCountRequest(String giudString, String cidString)
            throws JSONException, UnexpectedException {
        String result = null;
        StringBuffer sb = new StringBuffer();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("gid", giudString);
        // For gid "g" this appends {"gid":"g" with the closing brace cut off.
        sb.append(jsonObj.toString().substring(0, jsonObj.toString().length() - 1));
        jsonObj.remove("gid");
        jsonObj.put("cid", cidString);
        // Starting at index 1 drops the opening brace but keeps the closing one, giving
        // ,"cid":"c"} and thus {"gid":"g","cid":"c"} overall.
        sb.append(",").append(jsonObj.toString().substring(1, jsonObj.toString().length()));
        jsonObj.remove("cid");
        result = sb.toString();
        return result;
    }
}
