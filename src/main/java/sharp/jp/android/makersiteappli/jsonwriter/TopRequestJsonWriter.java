package sharp.jp.android.makersiteappli.jsonwriter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;

/**
 * <p>
 * Filename : TopRequestJsonWriter.java
 * </p>
 * <p>
 * Description :
 * <ul>
 * <li>Json writer for Access API (article_top).</li>
 * </ul>
 * </p>
 * 
 */
public class TopRequestJsonWriter {

    /**
     * private Constructor
     */
     private TopRequestJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * <p>
     * Name : createTopRequest
     * </p>
     * <p>
     * return : String
     * </p>
     * 
     * @param context
     * @param pull_parameter (viewing type)
     * @param sid (session id)
     * @param gid (genre id)
     * @param access_token
     * @return Json string
     * @throws UnexpectedException
     * @throws JSONException
     * 
     */
    public final static String createTopRequest(Context context, ArrayList<Integer> pull_parameter, String sid, String gid, String access_token)
            throws JSONException, UnexpectedException {
    	JSONObject jsonObject = new JSONObject();
        // The list becomes a JSON array. For example, [1,2] gives "pull_parameter":[1,2].
        jsonObject.put("pull_parameter",new JSONArray(pull_parameter));
        jsonObject.put("genre_id", gid);
        jsonObject.put("session_id", sid);
        // access_token is sent only when it is non-null and non-empty.
        if (access_token != null && !access_token.isEmpty()) {
        	jsonObject.put("access_token", access_token);
        }
        // access_state is sent only when isMorHigher holds. The value is the string "1" or "0",
        // not a number, because of the + "".
        if (CommonUtils.isMorHigher()) {
            jsonObject.put("access_state",(CommonUtils.hasUsageStatsPermission(context)?1:0) + "");
        }
        // ログにはアクセストークンを出さない
        JSONObject logObject = new JSONObject(jsonObject.toString());
        // The log copy is parsed from the serialized request, so removing the token here leaves
        // the returned body untouched.
        logObject.remove("access_token");
        CommonUtils.logDebug("TopRequestJsonWriter", "createTopRequest json : " + logObject);

        return jsonObject.toString();
    }
    
    /**
     * <p>
     * Name : createVersionUpRequest
     * </p>
     * <p>
     * return : String
     * </p>
     * 
     * @param deviceInfo Device information
     * @return Json string
     * @throws UnexpectedException
     * @throws JSONException
     * 
     */
    public final static String createVersionUpRequest(DeviceInfo deviceInfo) throws JSONException, UnexpectedException {
        // Sends all four device keys, including aid.
        String result = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cpv", deviceInfo.getVersionName());
        jsonObject.put("osv", deviceInfo.getAndroidSDKVersion());
        jsonObject.put("aid", deviceInfo.getIMEI());
        jsonObject.put("dev", deviceInfo.getBrandAndModel());
        result = jsonObject.toString();
        return result;
    }

}
