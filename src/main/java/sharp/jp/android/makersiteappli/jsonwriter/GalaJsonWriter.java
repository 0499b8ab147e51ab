package sharp.jp.android.makersiteappli.jsonwriter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;

/**
 * <p>
 * Filename : GalaJsonWriter.java
 * </p>
 * 
 * 
 * GALA Jsonクラス
 * 
 */
public class GalaJsonWriter {

    /**
     * One object is shared by the whole process. The put methods add to it and nothing here clears
     * it, so keys persist until removeJsonKey is called.
     */
    private static JSONObject mJsonObj = new JSONObject();

    /**
     * getter of the jsonobject
     * 
     * @return
     */
    public static JSONObject getJsonObj() {
        // Returns the shared object itself, so a caller's changes affect every later write.
        return mJsonObj;
    }

    /**
     * <p>
     * Name : putJsonObj
     * </p>
     * <p>
     * return : void
     * </p>
     * 
     * @param key the key
     * 
     * @throws UnexpectedException
     */

    public static void putJsonObj(String key, JSONObject value) throws UnexpectedException {
        try {
            mJsonObj.put(key, value);
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * <p>
     * Name : putJsonString
     * </p>
     * <p>
     * return : void
     * </p>
     * 
     * @param key the key
     * 
     * @throws UnexpectedException
     */
    public static void putJsonString(String key, String value) throws UnexpectedException {
        try {
            mJsonObj.put(key, value);
        } catch (JSONException e) {
            throw new UnexpectedException();
        }

    }

    /**
     * <p>
     * Name : putJsonInt
     * </p>
     * <p>
     * return : void
     * </p>
     * 
     * @param key the key
     * 
     * @throws UnexpectedException
     */
    public static void putJsonInt(String key, int value) throws UnexpectedException {
        try {
            mJsonObj.put(key, value);
        } catch (JSONException e) {
            throw new UnexpectedException();
        }

    }

    /**
     * <p>
     * Name : putJsonDouble
     * </p>
     * <p>
     * return : void
     * </p>
     * 
     * @param key the key
     * 
     * @throws UnexpectedException
     */
    public void putJsonDouble(String key, Double value) throws UnexpectedException {
        // Unlike the other put methods this one needs an instance, but it writes to the same
        // shared object.
        try {
            mJsonObj.put(key, value);
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * <p>
     * Name : putJsonArray
     * </p>
     * <p>
     * return : void
     * </p>
     * 
     * @param key the key
     * 
     * @throws UnexpectedException
     */
    public static <T> void putJsonArray(String key, ArrayList<T> value)
            throws UnexpectedException {
        try {
            JSONArray array = new JSONArray(value);
            mJsonObj.put(key, array);
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * <p>
     * Name : getDeviceInfoObject
     * </p>
     * <p>
     * return : String
     * </p>
     * 
     * @param deviceInfo device information
     * 
     * @throws UnexpectedException
     */
    public static String getDeviceInfoObject(DeviceInfo deviceInfo)
            throws UnexpectedException {
        // Splices four one-key objects so the keys always come out in the order cpv, osv, aid,
        // dev. For example, {"cpv":"1.0"} becomes {"cpv":"1.0", then ,"osv":23 is added, and so
        // on, and a final } closes it. Every getter must return non-null, since a null value is
        // dropped by put and leaves an empty slot between the commas.
        JSONObject jsonObject = new JSONObject();
        StringBuffer resultObj = new StringBuffer();
        try {
            jsonObject.put("cpv", deviceInfo.getVersionName());
            // Keeps the opening brace and drops the closing one.
            resultObj.append(jsonObject.toString().substring(0, jsonObject.toString().length() - 1));
            jsonObject.remove("cpv");
            jsonObject.put("osv", deviceInfo.getAndroidSDKVersion());
            // Drops both braces, keeping only "key":value.
            resultObj.append(",").append(
                    jsonObject.toString().substring(1, jsonObject.toString().length() - 1));
            jsonObject.remove("osv");
            jsonObject.put("aid", deviceInfo.getIMEI());
            resultObj.append(",").append(
                    jsonObject.toString().substring(1, jsonObject.toString().length() - 1));
            jsonObject.remove("aid");
            jsonObject.put("dev", deviceInfo.getBrandAndModel());
            resultObj.append(",").append(
                    jsonObject.toString().substring(1, jsonObject.toString().length() - 1));
            jsonObject.remove("aid");
            // Closes the object opened by the first fragment.
            resultObj.append("}");
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
        return resultObj.toString();
    }

    /**
     * <p>
     * Name : removeJsonKey
     * </p>
     * <p>
     * return : void
     * </p>
     * 
     * @param key the key
     * 
     * @throws UnexpectedException
     */
    public static void removeJsonKey(String key) throws UnexpectedException {
        // Removing a key that is absent does nothing. The declared UnexpectedException is never
        // thrown here.
        if (mJsonObj.has(key)) {
            mJsonObj.remove(key);
        }
    }
}
