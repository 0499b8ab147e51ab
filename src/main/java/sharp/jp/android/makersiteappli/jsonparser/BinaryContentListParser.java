/*
 * Parses the binary content list API response into a BinaryContentListContent that holds up to
 * eight categories. The public entry converts the stream to JSON. parseCategories then checks for
 * a session timeout and asks parseOneCategory for each fixed key in order. Each category's
 * "contents" array is mapped field by field to Content objects by parseContent. Categories missing
 * from the response are left out, and when none is found the category list is set to null.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.BinaryContentListContent;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;

/**
 * バイナリアプリデータライブラリ 一覧取得APIのパーサー
 *
 */
public class BinaryContentListParser {
    /**
     * The type value given to every category and to each content inside one.
     */
    private static final int ITEM_TYPE_TOP_CATEGORY = 4;

    /**
     * Throwing IllegalAccessError stops instantiation; only the static methods are used.
     */
    private BinaryContentListParser() {
        throw new IllegalAccessError();
    }

    /**
     * Copies each known key onto a new Content, leaving absent keys at Content's defaults; string
     * fields also skip a JSON null, which would otherwise be read as text.
     */
    private static Content parseContent(JSONObject jo) throws UnexpectedException {

        Content content = new Content();

        try {
            //content_id
            if (jo.has("content_id") && !jo.isNull("content_id")) {
                content.setId(jo.getString("content_id"));
            }

            //content_kind
            if (jo.has("content_kind")) {
                try {
                    // The value is read as a string and then parsed, so both 3 and "3" are
                    // accepted; a non-numeric value is logged and the field keeps its default
                    // instead of failing the whole item.
                    content.setKind(Integer.parseInt(jo.getString("content_kind")));
                } catch (NumberFormatException e) {
                    LogUtils.logParseNumberError("content_kind", jo.getString("content_kind"));
                }
            }

            //content_height
            if (jo.has("content_height")) {
                // getInt throws JSONException for a value it cannot convert, and that aborts this
                // content with UnexpectedException.
                content.setHeight(jo.getInt("content_height"));
            }

            //content_type
            if (jo.has("content_type")) {
                content.setContentType(jo.getInt("content_type"));
            }

            //archive_type
            if (jo.has("archive_type")) {
                content.setArchiveType(jo.getInt("archive_type"));
            }

            //binary_data
            if (jo.has("binary_data") && !jo.isNull("binary_data")) {
                content.setBinaryData(jo.getString("binary_data"));
            }

            //save_path
            if (jo.has("save_path") && !jo.isNull("save_path")) {
                content.setSavePath(jo.getString("save_path"));
            }

            //need_auth
            if (jo.has("need_auth")) {
                content.setNeedAuth(jo.getInt("need_auth"));
            }

            //last_update
            if (jo.has("last_update") && !jo.isNull("last_update")) {
                content.setLastUpdate(jo.getString("last_update"));
            }

            //sub_data
            if (jo.has("sub_data") && !jo.isNull("sub_data")) {
                content.setSubData(jo.getString("sub_data"));
            }

            //image_id
            if (jo.has("image_id") && !jo.isNull("image_id")) {
                // A thumbnail is built only when image_id is present; its path and last update are
                // optional inside it.
                ItemImage thumb = new ItemImage();
                thumb.setId(jo.getString("image_id"));
                if (jo.has("image_path") && !jo.isNull("image_path")) {
                    thumb.setPath(jo.getString("image_path"));
                }
                if (jo.has("image_last_update") && !jo.isNull("image_last_update")) {
                    thumb.setLastUpdate(jo.getString("image_last_update"));
                }
                content.setThumb(thumb);
            }

            //new_flag
            if (jo.has("new_flag")) {
                try {
                    content.setNewFlag(Integer.parseInt(jo.getString("new_flag")));
                } catch (NumberFormatException e) {
                    LogUtils.logParseNumberError("new_flag", jo.getString("new_flag"));
                }
            }

            //content_title
            if (jo.has("content_title") && !jo.isNull("content_title")) {
                content.setTitle(jo.getString("content_title"));
            }

            //content_description
            if (jo.has("content_description") && !jo.isNull("content_description")) {
                content.setDescription(jo.getString("content_description"));
            }

            //content_complement
            if (jo.has("content_complement") && !jo.isNull("content_complement")) {
                content.setComplement(jo.getString("content_complement"));
            }

            //genre_id
            if (jo.has("genre_id")) {
                try {
                    content.setGenreId(Integer.parseInt(jo.getString("genre_id")));
                } catch (NumberFormatException e) {
                    LogUtils.logParseNumberError("genre_id", jo.getString("genre_id"));
                }
            }

            //ad_point
            if (jo.has("ad_point")) {
                content.setGiftPoint(jo.getInt("ad_point"));
            }

            //scoring_flag
            if (jo.has("scoring_flag")) {
                content.setScoringTarget(jo.getInt("scoring_flag"));
            }
        } catch (JSONException e) {
            throw new UnexpectedException();
        }

        return content;
    }

    /**
     * Tries the eight keys in this fixed order, so the result follows this order and not the order
     * of keys in the JSON.
     */
    private static ArrayList<TopItem<Content>> parseCategories(JSONObject jo) throws SessionTimeoutException, UnexpectedException {

        ArrayList<TopItem<Content>> categories = new ArrayList<TopItem<Content>>();

        try {
            // SessionTimeoutException is not caught below, so it reaches the caller.
            if (GalaParser.isSessionTimout(jo)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> knowhow = parseOneCategory(jo, "knowhow");
            if (knowhow != null) categories.add(knowhow);

            TopItem<Content> app = parseOneCategory(jo, "apps");
            if (app != null) categories.add(app);

            TopItem<Content> wallpaper = parseOneCategory(jo, "wall_papers");
            if (wallpaper != null) categories.add(wallpaper);

            TopItem<Content> mailmaterial = parseOneCategory(jo, "mail_materials");
            if (mailmaterial != null) categories.add(mailmaterial);

            TopItem<Content> sound = parseOneCategory(jo, "sounds");
            if (sound != null) categories.add(sound);

            TopItem<Content> font = parseOneCategory(jo, "dlfont");
            if (font != null) categories.add(font);

            TopItem<Content> dic = parseOneCategory(jo, "dldic");
            if (dic != null) categories.add(dic);

            TopItem<Content> tdicon = parseOneCategory(jo, "3d");
            if (tdicon != null) categories.add(tdicon);

        } catch (JSONException e) {
            throw new UnexpectedException();
        } catch (UnexpectedException e) {
            // keep the categories parsed so far
        }

        // If one category throws UnexpectedException, the later keys are not tried but the earlier
        // ones are kept; for example, a bad "wall_papers" entry still leaves knowhow and apps.
        // When no category was added the result is null, not an empty list.
        if (categories.size() == 0) {
            return null;
        } else {
            return categories;
        }
    }

    /**
     * Returns null when the key is absent; otherwise the key itself becomes the category id and
     * its type is set like that of its contents.
     */
    private static TopItem<Content> parseOneCategory(JSONObject jo, String tegName) throws UnexpectedException {

        TopItem<Content> category = new TopItem<Content>();

        try {
            if (jo.has(tegName)) {
                JSONObject joCategory = jo.getJSONObject(tegName);

                // Errors in the title or description are ignored so that the category still loads
                // without them.
                try {
                    if (joCategory.has("content_title") && !joCategory.isNull("content_title")) {
                        category.setContentTitle(joCategory.getString("content_title"));
                    }
                    if (joCategory.has("content_description") && !joCategory.isNull("content_description")) {
                        category.setContentDescription(joCategory.getString("content_description"));
                    }
                } catch (Exception e) {
                    // optional attributes
                }

                ArrayList<Content> items = new ArrayList<Content>();
                // "contents" is required: if it is missing or not an array, getJSONArray throws
                // and the category fails with UnexpectedException.
                JSONArray jcontents = joCategory.getJSONArray("contents");
                for (int i = 0; i < jcontents.length(); i++) {
                    // A failure in any single content fails the whole category, because
                    // parseContent throws rather than skipping the item.
                    Content content = parseContent(jcontents.getJSONObject(i));
                    content.setType(ITEM_TYPE_TOP_CATEGORY);
                    // Each content stores its category key as the top item id, which links it back
                    // to its parent.
                    content.setTopItemId(tegName);
                    items.add(content);
                }

                category.setItems(items);
                category.setType(ITEM_TYPE_TOP_CATEGORY);
                category.setId(tegName);
            } else {
                return null;
            }
        } catch (JSONException e) {
            throw new UnexpectedException();
        }

        return category;
    }

    /**
     * バイナリコンテンツ一覧取得 APIをパースします
     *
     * @param is inputStream from HttpResponse
     * @return バイナリコンテンツ　一覧データ
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     * @throws ResponeException
     */
    public static BinaryContentListContent parseBinaryContentListContent(InputStream is) throws SessionTimeoutException, UnexpectedException, ResponeException {

        return parseBinaryContentListContent(CommonUtils.convertStreamToJson(is));
    }

    /**
     * バイナリコンテンツ一覧取得 APIをパースします
     *
     * @param responseJason response JSON
     * @return バイナリコンテンツ　一覧データ
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     * @throws ResponeException
     */
    private static BinaryContentListContent parseBinaryContentListContent(JSONObject responseJason) throws SessionTimeoutException, UnexpectedException, ResponeException {

        BinaryContentListContent binaryContent = new BinaryContentListContent();

        // The category list can be null when the response holds none of the eight keys.
        binaryContent.setCategoryContent(parseCategories(responseJason));

        return binaryContent;

    }
}
