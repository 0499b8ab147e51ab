/*
 * Builds the notification status-check request from device information: app version name as cpv,
 * Android SDK version as osv and brand/model as dev. Unlike
 * TopRequestJsonWriter.createVersionUpRequest, it never adds the aid field.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;

/**
 * 
 * 
 * notification ライター
 * 
 * 
 */
public class NotificationJsonWriter {
    /**
     * 
     * コンストラクタ
     */
     private NotificationJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * 
     * ストレーメント 状態チェックワット = noti リクエスト
     * 
     * @param deviceInfo
     * @return
     * @throws JSONException
     * @throws UnexpectedException
     */
    public final static String createRequestStatement(DeviceInfo deviceInfo) throws JSONException,
            UnexpectedException {
        
        String result = null;
        JSONObject jsonObject = new JSONObject();
        // deviceInfo is dereferenced directly, so a null argument throws NullPointerException.
        jsonObject.put("cpv", deviceInfo.getVersionName());
        jsonObject.put("osv", deviceInfo.getAndroidSDKVersion());
        jsonObject.put("dev", deviceInfo.getBrandAndModel());
        result = jsonObject.toString();
        return result;
    }
}
