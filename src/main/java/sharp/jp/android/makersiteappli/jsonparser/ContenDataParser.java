/*
 * Parses the content data API response into a ContentData object. The stream is converted to JSON
 * and written to storage when the writing mode flag is on. It then goes to GalaParser.parseHeader,
 * each known key that is present is copied onto the result, and the end of the API call is logged.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.ContentData;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

public class ContenDataParser {

    /**
     * Keys missing from the response leave ContentData's defaults; a value that getInt or
     * getString cannot read throws JSONException, which is rethrown as UnexpectedException.
     */
    public final ContentData parseContentData(InputStream inputStream) throws UnexpectedException, SessionTimeoutException, ResponeException {
        ContentData contentData = new ContentData();

        try {
            JSONObject jO = CommonUtils.convertStreamToJson(inputStream);

            // Storage writing comes before header parsing, so the raw response is stored even if
            // parsing later fails.
            if (WritingDataUtils.sWritingMode) {
                WritingDataUtils.writeToStorage(jO);
            }

            // Header handling runs before any field is read, so if it throws, no field is copied.
            GalaParser.parseHeader(jO);

            // access_result
            if (jO.has("access_result")) {
                contentData.setAccessResult(jO.getInt("access_result"));
            }

            // error_code
            if (jO.has("error_code")) {
                contentData.setErrorCode(jO.getString("error_code"));
            }

            // last_update
            if (jO.has("last_update")) {
                contentData.setLastUpdate(jO.getString("last_update"));
            }

            // content_type
            if (jO.has("content_type")) {
                contentData.setContentType(jO.getInt("content_type"));
            }

            // archive_type
            if (jO.has("archive_type")) {
                contentData.setArchiveType(jO.getInt("archive_type"));
            }

            // binary_data
            if (jO.has("binary_data")) {
                contentData.setBinaryData(jO.getString("binary_data"));
            }

            // save_path
            if (jO.has("save_path")) {
                contentData.setSavePath(jO.getString("save_path"));
            }

            // need_auth
            if (jO.has("need_auth")) {
                contentData.setNeedAuth(jO.getInt("need_auth"));
            }

            // sub_data
            if (jO.has("sub_data")) {
                contentData.setSubData(jO.getString("sub_data"));
            }

        } catch (JSONException e) {
            throw new UnexpectedException();
        }

        // This is logged only after a successful parse, because the exception paths above skip it.
        LogUtils.logEndAPI("\u30b3\u30f3\u30c6\u30f3\u30c4\u30c7\u30fc\u30bf API");

        return contentData;
    }

}
