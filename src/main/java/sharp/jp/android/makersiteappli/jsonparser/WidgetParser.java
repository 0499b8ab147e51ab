/*
 * Turns a widget-information JSON response into a Widget model. When writing mode is on, the raw
 * response is saved to storage first. The header then goes to GalaParser, and the optional
 * access_result, error_code and content_last_update keys are copied onto a new Widget.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Widget;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 *
 * widgetのパーサー
 *
 */
public class WidgetParser {

    private WidgetParser() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * Widget情報取得(登録前)のJSONパーサー
     * 
     * @param response
     * @return
     * @throws UnexpectedException
     * @throws SessionTimeoutException
     * @throws ResponeException
     * 
     * 
     */
    public final static Widget parserWidget(JSONObject response) throws UnexpectedException,
            SessionTimeoutException, ResponeException {
        // The raw response is stored before any parsing, so it is kept even when a later step
        // throws.
        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(response);
        }
        try {
            GalaParser.parseHeader(response);
            Widget widget = new Widget();
            if (response.has("access_result")) {
                try {
                    // access_result arrives as a string; a non-numeric value such as "x" is only
                    // logged, and setAccessResult is never called for it.
                    widget.setAccessResult(Integer.parseInt(response
                            .getString("access_result")));
                } catch (NumberFormatException e) {
                    LogUtils.logParseNumberError("access_result",
                            response.getString("access_result"));
                }
            }
            // Each key is read only after a has() check, so an absent key leaves its Widget field
            // unset rather than failing the parse.
            if (response.has("error_code")) {
                widget.setErrorCode(response.getString("error_code"));
            }
            if (response.has("content_last_update")) {
                widget.setLastUpdate(response.getString("content_last_update"));
            }
            return widget;
        } catch (JSONException e) {
            // Any JSON read failure in this block reaches callers as UnexpectedException.
            throw new UnexpectedException();
        }
    }
}
