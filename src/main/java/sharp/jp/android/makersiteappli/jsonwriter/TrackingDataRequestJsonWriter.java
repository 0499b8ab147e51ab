/*
 * Builds the statistics upload request from device information and stored log data. Device fields
 * cpv, osv, aid and dev are written first. The log database is read, its device id is
 * RSA-encrypted with the service's public key, and the result is added as enc_device_id.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.config.DebugConfig;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.jsonparser.TrackingDataParser;
import sharp.jp.android.makersiteappli.logmanager.database.LogDataModel;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.RSAUtils;

/********************************************
 * <p>
 * Filename 	:	TrackingDataRequestJsonWriter.java
 * </p>
 * <p>
 * Description	:統計情報リクエストのライター
 * </p>
 ********************************************/
public class TrackingDataRequestJsonWriter {
    /**
     * define variables for this module
     */
    private static final String LOG_TAG = "TrackingDataRequestJsonWriter";
    
    /**
     * コンストラクタ
     */
     private TrackingDataRequestJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * リクエストのJSONストレーメントを作成
     * 
     * @param context
     * @param deviceInfo
     * @return
     * @throws JSONException
     * @throws UnexpectedException
     */
    public final static String creatTrackingDataRequest(Context context, DeviceInfo deviceInfo)
            throws JSONException, UnexpectedException {
        String result = null;
        // A null deviceInfo fails early as UnexpectedException rather than a NullPointerException
        // inside the puts.
        if (deviceInfo == null) {
            throw new UnexpectedException();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cpv", deviceInfo.getVersionName());
        jsonObject.put("osv", deviceInfo.getAndroidSDKVersion());
        jsonObject.put("aid", deviceInfo.getIMEI());
        jsonObject.put("dev", deviceInfo.getBrandAndModel());
        LogDataModel model = new LogDataModel(context);
        JSONObject jsonData = null;
        // The argument passed to getLogData depends only on DebugConfig.DEBUG: 0 when it is set, 1
        // otherwise.
        if (DebugConfig.DEBUG) {
            jsonData = model.getLogData(0);
        } else {
            jsonData = model.getLogData(1);
        }
        // Without log data there is no device id to encrypt, so the whole request fails.
        if(jsonData == null) {
            throw new UnexpectedException();
        }
        // Any exception from parsing the log data, reaching the service's key or encrypting leaves
        // enc_device_id out, and the request is still returned with only the device fields.
        try {
            jsonObject.put("enc_device_id", RSAUtils.encryptWithPublicKey(
                    TrackingDataParser.parseTrackingData(jsonData).getDeviceID(),
                    GalapagosApplication.mGalapagosService.mPublicKey, false));
        } catch (Exception e) {
         }
        result = jsonObject.toString();
        return result;
    }

}
