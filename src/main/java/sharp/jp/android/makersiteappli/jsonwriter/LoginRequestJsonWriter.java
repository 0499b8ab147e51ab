/*
 * Builds the app-registration (login) request: member id, password, mail-magazine flag and access
 * token. When scoring history entries are supplied, they are added as a tracking_data array of
 * content_id/event_date objects.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.ScoringHistory;

/**
 * 
 * アプリ利用登録用リクエストのJSONライター
 * 
 */

public class LoginRequestJsonWriter {

    /**
     * コンストラクタ
     */
    private LoginRequestJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * 
     * リクエストのJSONストレーメントを作成
     * 
     * 
     * @param memberId
     * @param password
     * @param mailMagazine
     * @param accessToken
     * @param list
     * @return
     * @throws JSONException
     * @throws UnexpectedException
     */
    public final static String creatLoginRequest(String memberId, String password,
            int mailMagazine, String accessToken, ArrayList<ScoringHistory> list) throws JSONException, UnexpectedException {
        String result = null;
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("member_id", memberId);
        jsonObj.put("password", password);
        jsonObj.put("mail_magazine", mailMagazine);
        jsonObj.put("access_token", accessToken);
        // A null or empty list skips the array, so tracking_data is absent rather than empty.
        if(null != list && list.size() > 0){
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonObjArray = new JSONArray();
            for(int i = 0; i< list.size(); i++){
                ScoringHistory scoringHistory = list.get(i);
                // Null entries are skipped; a list of [a, null, b] yields a two-element array.
                if(null == scoringHistory){
                    continue;
                }
                jsonObject.put("content_id",scoringHistory.getContentId());
                jsonObject.put("event_date",scoringHistory.getScoringDate());
                jsonObjArray.put(jsonObject);
                // A fresh object is made after each put so every array element is a separate
                // instance rather than the same object overwritten.
                jsonObject = new JSONObject();
            }

            // If every entry was null, the array stays empty and tracking_data is left out.
            if(jsonObjArray.length() > 0){
                jsonObj.put("tracking_data",jsonObjArray);
            }
        }

        result = jsonObj.toString();
        return result;
    }

}
