/*
 * Builds the member widget login request as one JSON object by splicing the text of three one-key
 * objects: member_id, password and mail_magazine, in that order.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;

/**
 * 
 * 
 * memberwidget ライター
 * 
 * 
 */
public class WidgetJsonWriter {

    /**
     * 
     * ストレーメント
     * 
     * @param memberId
     * @param password
     * @param mailMagazine
     * @return
     * @throws JSONException
     * @throws UnexpectedException
     */
    public final static String creatLoginRequest(String memberId, String password, int mailMagazine)
            throws JSONException, UnexpectedException {
        String result = null;
        StringBuffer sb = new StringBuffer();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("member_id", memberId);
        // Keeps {"member_id":"m" without its closing brace, so later fields can be appended.
        sb.append(jsonObj.toString().substring(0, jsonObj.toString().length() - 1));
        jsonObj.remove("member_id");
        jsonObj.put("password", password);
        // Cutting both braces yields ,"password":"p", a middle segment.
        sb.append(",").append(jsonObj.toString().substring(1, jsonObj.toString().length() - 1));
        jsonObj.remove("password");
        jsonObj.put("mail_magazine", mailMagazine);
        // Only the opening brace is cut here, so the closing brace ends the object:
        // {"member_id":"m","password":"p","mail_magazine":1}.
        sb.append(",").append(jsonObj.toString().substring(1, jsonObj.toString().length()));
        jsonObj.remove("mail_magazine");
        result = sb.toString();
        return result;
    }
}
