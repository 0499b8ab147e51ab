/*
 * Parses the widget API response into a Widget and stores its content entries through
 * WidgetContentDao. The stream is converted to JSON, optionally dumped, and its header is checked.
 * When an integer access_result is present, each "contents" element is then mapped to a
 * WigetContent. Alongside that, the element's image is cached when its image fields pass a check.
 * After the loop the whole list is inserted in one call. The error code and last update are read
 * last, whatever happened to the contents. JSON errors become UnexpectedException.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import android.content.Context;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.dao.WidgetContentDao;
import sharp.jp.android.makersiteappli.exception.ConnectException;
import sharp.jp.android.makersiteappli.exception.NoNetworkException;
import sharp.jp.android.makersiteappli.exception.NotFoundException;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.Widget;
import sharp.jp.android.makersiteappli.models.WigetContent;
import sharp.jp.android.makersiteappli.models.WigetContentsData;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * This class represents for Gala JSON Parser for Widget (ウィジェット) API.
 */
public class InfoWidgetParser {

    /**
     * Tag for the per-entry info logs.
     */
    private static final String LOG_TAG = "InfoWidgetParser";

    /**
     * Only static methods are used; instantiation always fails.
     */
    private InfoWidgetParser() {
        throw new IllegalAccessError();
    }

    /**
     * 取得したJSONデータをもとにWidgetを生成します.
     * 
     * @param context Context
     * @param inputStream
     *            the input stream that is retrieved when execute the API.
     * @return Widget
     * @throws UnexpectedException error
     * @throws ResponeException error
     * @throws SessionTimeoutException error
     */
    public final static Widget parserWidget(Context context, final InputStream inputStream) throws UnexpectedException,
            SessionTimeoutException, ResponeException {
        // The stream is converted first; with writing mode on, the raw JSON is saved before
        // parsing.
        JSONObject jsonData = CommonUtils.convertStreamToJson(inputStream);
        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(jsonData);
        }
        try {
            // Single-argument header parse; a JSONException from it, or from any later read, ends
            // at the UnexpectedException below.
            GalaParser.parseHeader(jsonData);
            Widget widget = new Widget();

            if (jsonData.has("access_result")) {
                try {
                    // access_result is read as a string and then parsed, so both 1 and "1" give 1.
                    widget.setAccessResult(Integer.parseInt(jsonData
                            .getString("access_result")));
                    if (jsonData.has("contents")) {
                        // The raw value is stored on the widget and cast back to JSONArray. A
                        // non-array "contents" throws ClassCastException, which none of these
                        // catches handle.
                        widget.setContents(jsonData.get("contents"));
                        JSONArray mType = (JSONArray)widget.getContents();
                        ArrayList<WigetContent> contents = new ArrayList<WigetContent>();
                        WigetContentsData wigetContentData = new WigetContentsData();
                        
                        for (int i = 0; i < mType.length(); i++) {
                            JSONObject contentsObj = (JSONObject) mType.get(i);
                            WigetContent sc = parseWidgetContent(contentsObj);
                            
                            ItemImage mWidgteImage = parseWidgetItemImage(contentsObj);
                            // These three keys are read without a has() check. An entry missing
                            // any of them throws JSONException, and then nothing from this
                            // response is inserted.
                            String ic = contentsObj.getString("image_id");
                            String il = contentsObj.getString("image_path");
                            String ial = contentsObj.getString("image_last_update");
                            //判断图标信息是否有效
                            if (ic.length() != 0 && il.length() != 0 && ial.length() != 0
                                    && !il.startsWith("ic_4wc")) {
                                // Caching runs only when id, path and last update are all
                                // non-empty and the path does not start with "ic_4wc". For
                                // example, path "ic_4wc_a.png" skips caching, but the entry is
                                // still added.
                                try {
                                    ImageUtils.cachePublicImageRetry(context, mWidgteImage, Constants.getSdcardCacheWidget(context));
                                } catch (ConnectException e) {
                                    e.printStackTrace();
                                } catch (NotFoundException e) {
                                    e.printStackTrace();
                                } catch (NoNetworkException e) {
                                    e.printStackTrace();
                                }
                            }
                            CommonUtils.logInfo(LOG_TAG,"parserWidget: set content:"+contentsObj);
                            // Every parsed entry is added, whether or not its image was cached.
                            contents.add(sc);
                        }

                        wigetContentData.setContents(contents);
                       
                        // The list is inserted once, after the loop. A ConnectException,
                        // NotFoundException or NoNetworkException while caching an image is only
                        // printed, and the loop goes on with the remaining entries.
                        WidgetContentDao widgetDao = new WidgetContentDao(context);
                        widgetDao.insertList(wigetContentData.getContents());
                        
                    }
                } catch (NumberFormatException e) {
                    // If access_result is not an integer, such as "abc", the value is logged and
                    // the contents are neither parsed nor stored. The widget is still returned
                    // with its error code and last update.
                    LogUtils.logParseNumberError("access_result",
                            jsonData.getString("access_result"));
                }
               
            }
            // Read whether or not access_result or contents were present.
            if (jsonData.has("error_code")) {
                widget.setErrorCode(jsonData.getString("error_code"));
            }
            if (jsonData.has("content_last_update")) {
                widget.setLastUpdate(jsonData.getString("content_last_update"));
            }
            return widget;
        } catch (JSONException e) {
            throw new UnexpectedException();
        }

    }

    /**
     * Each field is set only when its key exists. ad_point is stored as the gift point, and
     * integer fields throw JSONException on non-numeric values.
     */
    private static WigetContent parseWidgetContent(final JSONObject obj) throws JSONException {
        WigetContent wicontent = new WigetContent();
        if (obj.has("genre_id")) {
            wicontent.setGenreId(obj.getInt("genre_id"));
        }
        if (obj.has("content_id")) {
            wicontent.setContentId(obj.getString("content_id"));
        }
        if (obj.has("content_type")) {
            wicontent.setContentType(obj.getInt("content_type"));
        }
        if (obj.has("archive_type")) {
            wicontent.setArchiveType(obj.getInt("archive_type"));
        }
        if (obj.has("binary_data")) {
            wicontent.setBinaryData(obj.getString("binary_data"));
        }
        if (obj.has("save_path")) {
            wicontent.setSavePath(obj.getString("save_path"));
        }
        if (obj.has("need_auth")) {
            wicontent.setNeedAuth(obj.getInt("need_auth"));
        }
        if (obj.has("ad_point")) {
            wicontent.setGiftPoint(obj.getInt("ad_point"));
        }
        if (obj.has("last_update")) {
            wicontent.setLastUpdate(obj.getString("last_update"));
        }
        if (obj.has("sub_data")) {
            wicontent.setSubData(obj.getString("sub_data"));
        }
        if (obj.has("image_id")) {
            wicontent.setImageId(obj.getString("image_id"));
        }
        if (obj.has("image_path")) {
            wicontent.setImagePath(obj.getString("image_path"));
        }
        if (obj.has("image_last_update")) {
            wicontent.setImageLastUpdate(obj.getString("image_last_update"));
        }
        if (obj.has("content_title")) {
            wicontent.setContentTitle(obj.getString("content_title"));
        }
        if (obj.has("content_description")) {
            wicontent.setContentDescription(obj.getString("content_description"));
        }
        if (obj.has("content_complement")) {
            wicontent.setContentComplement(obj.getString("content_complement"));
        }
        if (obj.has("content_kind")) {
            wicontent.setContentKind(obj.getInt("content_kind"));
        }
        if (obj.has("sex")) {
            wicontent.setSex(obj.getInt("sex"));
        }
        if (obj.has("group_id")) {
            wicontent.setGroupId(obj.getString("group_id"));
        }
        if (obj.has("members_flag")) {
            wicontent.setMembersFlag(obj.getInt("members_flag"));
        }
        if (obj.has("deliv_date_time_bgn")) {
            // An empty start value is replaced by the current time in "yyyyMMddHHmmss" format,
            // using the default time zone. For example, 14:05:09 gives a string ending in
            // "140509". An absent key leaves the start unset.
            if (obj.getString("deliv_date_time_bgn").length() != 0) {
                wicontent.setPublishStart(obj.getString("deliv_date_time_bgn"));
            } else {
                Date curDate = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String beginDate = format.format(curDate);
                wicontent.setPublishStart(beginDate);
            }
        }
        if (obj.has("deliv_date_time_end")) {
            if (obj.getString("deliv_date_time_end").length() != 0) {
                wicontent.setPublishEnd(obj.getString("deliv_date_time_end"));
            } else {
                // An empty end value is replaced by this fixed string; an absent key leaves the
                // end unset.
                wicontent.setPublishEnd("99991231240000");
            }
        }
        // use_flag is the only required key, because getInt throws JSONException when it is
        // missing.
        wicontent.setUesFlg(obj.getInt("use_flag"));
        return wicontent;
    }

    /**
     * Builds the image from the same three keys, and any absent key leaves its field unset. In
     * parserWidget those keys are already required by the getString calls.
     */
    private static ItemImage parseWidgetItemImage(final JSONObject obj) throws JSONException {
        ItemImage wi = new ItemImage();
        if (obj.has("image_id")) {
            wi.setId(obj.getString("image_id"));
        }
        if (obj.has("image_path")) {
            wi.setPath(obj.getString("image_path"));
        }
        if (obj.has("image_last_update")) {
            wi.setLastUpdate(obj.getString("image_last_update"));
        }
        return wi;
    }

}
