/*
 * Turns the JSON answer for a top screen into one TopScreenContent. parseTopContent is the entry
 * point: it reads the titles, runs a set of section parsers chosen by screen type, and stores each
 * result on the object it builds. Most section parsers follow one pattern. They check
 * GalaParser.isSessionTimout, return null when their key is absent, and wrap the parsed entries in
 * TopItem objects tagged with an ITEM_TYPE_TOP_* code. Shared helpers fill the model fields, and
 * the two tile parsers also read DAO state through the Context to pick positions and new flags. A
 * JSONException is turned into UnexpectedException at each public method.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.dao.DragItemDao;
import sharp.jp.android.makersiteappli.dao.TopDragItemDao;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Category;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.HeaderMenuItem;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.SocialItem;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

public class TopScreenParser {
    private static final String LOG_TAG = "TopScreenParser";
    /**
     * Codes passed to setType on items and TopItems to mark the section they came from. The values
     * are not in declaration order: PROD_LINEUP is 16, SUPPORT3 to SUPPORT5 are 18 to 20,
     * ADVERTISING is 21, and no constant here uses 17.
     */
    public static final int ITEM_TYPE_TOP_TITLE = 0;
    public static final int ITEM_TYPE_TOP_CLOSEUP = 1;
    public static final int ITEM_TYPE_TOP_BANNER = 2;
    public static final int ITEM_TYPE_TOP_FEATURE = 3;
    public static final int ITEM_TYPE_TOP_CATEGORY = 4;
    public static final int ITEM_TYPE_TOP_SPLASH = 5;
    public static final int ITEM_TYPE_TOP_FOREHEAD_MENU = 6;
    public static final int ITEM_TYPE_TOP_KNOWHOW = 7;
    public static final int ITEM_TYPE_TOP_APPS = 8;
    public static final int ITEM_TYPE_TOP_WALL_PAPERS = 9;
    public static final int ITEM_TYPE_TOP_MAIL_MATERIALS = 10;
    public static final int ITEM_TYPE_TOP_SOUNDS = 11;
    public static final int ITEM_TYPE_TOP_DLFONT = 12;
    public static final int ITEM_TYPE_TOP_DLDIC = 13;
    public static final int ITEM_TYPE_TOP_SUPPORT1 = 14;
    public static final int ITEM_TYPE_TOP_SUPPORT2 = 15;
    public static final int ITEM_TYPE_TOP_SUPPORT3 = 18;
    public static final int ITEM_TYPE_TOP_SUPPORT4 = 19;
    public static final int ITEM_TYPE_TOP_SUPPORT5 = 20;
    public static final int ITEM_TYPE_TOP_PROD_LINEUP = 16;
    public static final int ITEM_TYPE_TOP_ADVERTISING = 21;

    /**
     * Calling it throws IllegalAccessError, so no instance can be made and all parsing goes
     * through the static methods.
     */
    private TopScreenParser() {
        throw new IllegalAccessError();
    }

    /**
     * Reads the full_tiles array into one TopItem per element via parseTopItem; each TopItem holds
     * that element's tiles. Unlike most section parsers it does not check
     * GalaParser.isSessionTimout. An empty full_tiles array gives an empty list, not null.
     */
    public static final ArrayList<TopItem<TopDragItem>> parseTopTitle(Context context, JSONObject jsonObj,
            TopScreenContent topScreenContent) throws UnexpectedException, SessionTimeoutException,
            ResponeException {
        ArrayList<TopItem<TopDragItem>> topDragItemList = new ArrayList<TopItem<TopDragItem>>();

        try {
            //full_tilesからデータを取得する

            if (!jsonObj.has("full_tiles")) {
                // The early return happens before GalaParser.parseHeader runs, so without
                // full_tiles topScreenContent gets no header data from this method.
                return null;
            }

            // ヘッダ部分解析
            GalaParser.parseHeader(jsonObj, topScreenContent);

            // full_tiles must be an array. Any other value makes getJSONArray throw, and the catch
            // below reports it as UnexpectedException.
            JSONArray tilesArray = jsonObj.getJSONArray("full_tiles");

            for (int j = 0; j < tilesArray.length(); j++) {

                // Each element's tiles are resolved against stored DAO data, which is why the
                // Context is passed along. A JSONException from any element aborts the whole list.
                JSONObject tilesObj = tilesArray.getJSONObject(j);
                topDragItemList.add(parseTopItem(tilesObj, context));

            }

        } catch (JSONException e) {
            throw new UnexpectedException();
        }
        return topDragItemList;
    }

    /**
     * ヘッダーメニュー
     *
     * @param jsonObj
     * @return headerMenuItem
     * @throws UnexpectedException
     */
    public static final HeaderMenuItem parseHeaderMenu(JSONObject jsonObj)
            throws UnexpectedException,
            SessionTimeoutException {

        // Every string field starts as an empty string and both thumbnails as null. A response
        // without header_menu, or with a field missing or JSON null, therefore still yields a
        // HeaderMenuItem whose strings are not null. No session-timeout check is made here.
        HeaderMenuItem headerMenuItem = new HeaderMenuItem();
        headerMenuItem
                .setProductInfoPath("");
        headerMenuItem.setAccessoryPath("");
        headerMenuItem.setSupportPath("");
        headerMenuItem.setCampaignMsg("");
        headerMenuItem.setCampaignMsgAuthed("");
        headerMenuItem.setLastUpdate("");
        headerMenuItem.setWelcomePointCid("");
        headerMenuItem.setNotificationAllowPointCid("");
        headerMenuItem.setProductLogo("");
        headerMenuItem.setProductImage("");
        headerMenuItem.setProductLogoThumb(null);
        headerMenuItem.setProductImageThumb(null);
        try {

            // When header_menu is present it must be an object; any other value makes
            // getJSONObject throw, which ends as UnexpectedException.
            if (jsonObj.has("header_menu")) {

                JSONObject headerObj = jsonObj
                        .getJSONObject("header_menu");

                // Each field is copied only when its key exists and its value is not JSON null,
                // because has() alone is also true for a key whose value is null.
                if (headerObj.has("campaign_msg")
                        && !headerObj.isNull("campaign_msg")) {
                    headerMenuItem.setCampaignMsg(headerObj
                            .getString("campaign_msg"));
                }

                if (headerObj.has("campaign_msg_authed")
                        && !headerObj.isNull("campaign_msg_authed")) {
                    headerMenuItem.setCampaignMsgAuthed(headerObj
                            .getString("campaign_msg_authed"));
                }

                if (headerObj.has("product_info_path")
                        && !headerObj.isNull("product_info_path")) {
                    headerMenuItem.setProductInfoPath(headerObj
                            .getString("product_info_path"));
                }
                if (headerObj.has("accessories_path")
                        && !headerObj.isNull("accessories_path")) {
                    headerMenuItem.setAccessoryPath(headerObj
                            .getString("accessories_path"));
                }

                if (headerObj.has("support_path")
                        && !headerObj.isNull("support_path")) {
                    headerMenuItem.setSupportPath(headerObj
                            .getString("support_path"));
                }

                if (headerObj.has("last_update")
                        && !headerObj.isNull("last_update")) {
                    headerMenuItem.setLastUpdate(headerObj
                            .getString("last_update"));
                }

                if (headerObj.has("welcome_point_cid")
                        && !headerObj.isNull("welcome_point_cid")) {
                    headerMenuItem.setWelcomePointCid(headerObj
                            .getString("welcome_point_cid"));
                }

                if (headerObj
                        .has("notification_allow_point_cid")
                        && !headerObj
                        .isNull("notification_allow_point_cid")) {
                    headerMenuItem.setNotificationAllowPointCid(headerObj
                            .getString("notification_allow_point_cid"));
                }
                // product_logo is kept twice: as the raw string, and as an ItemImage whose path is
                // that string and whose id and last update are empty. product_image below follows
                // the same rule.
                if (headerObj.has("product_logo")
                        && !headerObj.isNull("product_logo")) {
                    headerMenuItem.setProductLogo(headerObj
                            .getString("product_logo"));
                    // parse product_logo
                    ItemImage productLogoThumb = new ItemImage();
                    productLogoThumb.setId("");
                    productLogoThumb.setPath(headerObj
                            .getString("product_logo"));
                    productLogoThumb.setLastUpdate("");
                    headerMenuItem.setProductLogoThumb(productLogoThumb);
                }
                if (headerObj.has("product_image")
                        && !headerObj.isNull("product_image")) {
                    headerMenuItem.setProductImage(headerObj
                            .getString("product_image"));
                    // parse product_image
                    final ItemImage productImageThumb = new ItemImage();
                    productImageThumb.setId("");
                    productImageThumb.setPath(headerObj
                            .getString("product_image"));
                    productImageThumb.setLastUpdate("");
                    headerMenuItem.setProductImageThumb(productImageThumb);
                }
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
        return headerMenuItem;
    }

    /**
     * FeatureArticles Json解析
     *
     * @param jsonObj
     * @return FeatureList
     * @throws UnexpectedException
     * @throws SessionTimeoutException
     */
    public static ArrayList<TopItem<Content>> parseFeature(JSONObject jsonObj)
            throws UnexpectedException,
            SessionTimeoutException {
        // Builds a list holding at most one TopItem. That TopItem contains the features entries
        // parsed by parseContent, tagged ITEM_TYPE_TOP_FEATURE, with id "features" and with
        // position and size 0. When features is absent the result is an empty list, not null.
        ArrayList<TopItem<Content>> contentList = new ArrayList<TopItem<Content>>();
        try {
            // The session check runs before any data is read. The SessionTimeoutException is not
            // caught in this method or in parseTopContent.
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }
            if (jsonObj.has("features")) {
                try {
                    final JSONArray jsonArray = jsonObj
                            .getJSONArray("features");
                    final TopItem<Content> featureListItem = new TopItem<Content>();

                    final ArrayList<Content> feautureList = new ArrayList<Content>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // parseContent reports any JSONException as UnexpectedException, and the
                        // catch for it sits outside this loop. One bad entry therefore drops the
                        // whole features block and the list stays empty. For example, three
                        // entries whose second has content_type "abc" give an empty result.
                        final Content contentResult = parseContent(jsonArray
                                .getJSONObject(j));
                        // Item type : 3
                        contentResult.setType(TopScreenParser.ITEM_TYPE_TOP_FEATURE);
                        // Entries whose content type is 16 are left out. Their type is set before
                        // the check, but they are then discarded.
                        if (contentResult.getContentType() != 16) {
                            feautureList.add(contentResult);
                        }
                    }
                    // Item type : 3
                    featureListItem.setType(TopScreenParser.ITEM_TYPE_TOP_FEATURE);
                    // The container TopItem gets the same section code as its entries. Its content
                    // title is explicitly null, not an empty string.
                    featureListItem.setItems(feautureList);
                    featureListItem
                            .setId("features");
                    featureListItem.setContentTitle(null);
                    featureListItem.setSize(0);
                    featureListItem.setPosition(0);
                    contentList.add(featureListItem);
                } catch (final UnexpectedException e) {
                    // ignore
                }
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
        return contentList;
    }

    /**
     * parseSplash Json解析
     *
     * @param jsonObj
     * @param context
     * @return splashList
     * @throws UnexpectedException
     * @throws SessionTimeoutException
     */
    public static ArrayList<TopItem<Content>> parseSplash(JSONObject jsonObj, Context context)
            throws UnexpectedException,
            SessionTimeoutException {
        // Same shape as parseFeature, but it reads splash, tags entries and container with
        // ITEM_TYPE_TOP_SPLASH and uses the id "splash".
        ArrayList<TopItem<Content>> contentList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }
            if (jsonObj.has("splash")) {
                try {
                    final JSONArray jsonArray = jsonObj
                            .getJSONArray("splash");
                    final TopItem<Content> featureListItem = new TopItem<Content>();

                    final ArrayList<Content> splashList = new ArrayList<Content>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // As in parseFeature, one malformed entry throws UnexpectedException past
                        // the loop, so the splash TopItem is not added; entries with content type
                        // 16 are skipped.
                        final Content contentResult = parseContent(jsonArray
                                .getJSONObject(j));
                        // Item type : 5
                        contentResult.setType(TopScreenParser.ITEM_TYPE_TOP_SPLASH);
                        if (contentResult.getContentType() != 16) {
                            splashList.add(contentResult);
                        }
                    }
                    // Item type : 5
                    featureListItem.setType(TopScreenParser.ITEM_TYPE_TOP_SPLASH);
                    featureListItem.setItems(splashList);
                    featureListItem
                            .setId("splash");
                    featureListItem.setContentTitle(null);
                    featureListItem.setSize(0);
                    featureListItem.setPosition(0);
                    // The list ends with either one TopItem or none. Callers get an empty list,
                    // not null, when splash is absent or failed.
                    contentList.add(featureListItem);
                } catch (final UnexpectedException e) {
                    // ignore
                }
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
        return contentList;
    }

    /**
     * SNS
     *
     * @param jsonObj
     * @return socialItem
     * @throws UnexpectedException
     */

    public static final SocialItem parseSocial(JSONObject jsonObj)
            throws UnexpectedException, SessionTimeoutException {
        // Defaults are social type 0 and an empty path. They stay when social_panel, or a field
        // inside its first element, is missing or JSON null.
        SocialItem socialItem = new SocialItem();
        socialItem.setSocialType(0);
        socialItem.setSocialPath("");
        try {
            if (jsonObj.has("social_panel")) {

                final JSONArray array = jsonObj
                        .getJSONArray("social_panel");

                // Only the first element of social_panel is read; the others are ignored. An empty
                // array makes getJSONObject(0) throw, which ends as UnexpectedException rather
                // than returning the defaults.
                final JSONObject objSocial = array.getJSONObject(0);
                if (objSocial.has("social_type")
                        && !objSocial.isNull("social_type")) {
                    // getInt throws JSONException for a value that cannot be read as a number, so
                    // a bad social_type fails the whole call.
                    socialItem.setSocialType(objSocial
                            .getInt("social_type"));
                }
                if (objSocial.has("social_path")
                        && !objSocial.isNull("social_path")) {
                    socialItem.setSocialPath(objSocial
                            .getString("social_path"));
                }
            }

        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
        return socialItem;
    }

    /**
     * SNS2 Top support
     *
     * @param jsonObj
     * @return socialItem
     * @throws UnexpectedException
     */

    public static final SocialItem parseSupport(JSONObject jsonObj)
            throws UnexpectedException, SessionTimeoutException {
        // Same as parseSocial but on social_panel2, with social height as an extra field that
        // defaults to 0.
        SocialItem socialItem = new SocialItem();
        socialItem.setSocialType(0);
        socialItem.setSocialPath("");
        socialItem.setSocialHeight(0);
        try {

            if (jsonObj.has("social_panel2")) {
                final JSONArray array = jsonObj
                        .getJSONArray("social_panel2");
                // As in parseSocial, only the first element counts, and an empty social_panel2
                // array ends as UnexpectedException.
                final JSONObject objSocial = array.getJSONObject(0);
                if (objSocial.has("social_type")
                        && !objSocial.isNull("social_type")) {
                    socialItem.setSocialType(objSocial
                            .getInt("social_type"));
                }
                if (objSocial.has("social_path")
                        && !objSocial.isNull("social_path")) {
                    socialItem.setSocialPath(objSocial
                            .getString("social_path"));
                }
                if (objSocial.has("social_height")
                        && !objSocial.isNull("social_height")) {
                    socialItem.setSocialHeight(objSocial
                            .getInt("social_height"));
                }

            }

        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
        return socialItem;
    }

    /**
     * [Advertising Board]
     *
     * @param jsonObj
     * @return advertisingBoard
     * @throws UnexpectedException
     * @throws SessionTimeoutException
     */

    public static final ArrayList<TopItem<Item>> parseAdvertisingList(JSONObject jsonObj)
            throws UnexpectedException,
            SessionTimeoutException {

        // Returns null when advertising is absent and an empty list when it is an empty array.
        // Each element becomes one TopItem through parseAdvertising, which uses the array index as
        // its position.
        ArrayList<TopItem<Item>> aDList = new ArrayList<TopItem<Item>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            if (!jsonObj.has("advertising")) {
                return null;
            }

            // advertising must be an array; any other value ends as UnexpectedException.
            final JSONArray advertisingArray = jsonObj
                    .getJSONArray("advertising");
            for (int i = 0; i < advertisingArray.length(); i++) {

                final JSONObject advertisingObject = advertisingArray
                        .getJSONObject(i);
                aDList
                        .add(parseAdvertising(i,
                                advertisingObject));

            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }

        return aDList;
    }

    /**
     * Builds one advertising TopItem with position i and type ITEM_TYPE_TOP_ADVERTISING.
     * content_id and binary_data default to empty strings and size to 0 when absent. content_kind,
     * content_type and last_update are left as TopItem starts them when absent.
     */
    public static TopItem<Item> parseAdvertising(int i,
            JSONObject advertisingObject) throws JSONException {
        final TopItem<Item> advertisingItem = new TopItem<Item>();
        advertisingItem.setPosition(i);

        if (advertisingObject.has("content_id")) {
            advertisingItem.setId(advertisingObject
                    .getString("content_id"));
        } else {
            advertisingItem.setId("");
        }

        // content_kind
        if (advertisingObject.has("content_kind")) {
            // content_kind and content_type are read as strings and parsed with Integer.parseInt
            // outside any catch. A non-numeric value such as "a1" throws NumberFormatException out
            // of this method and out of parseAdvertisingList, which only catches JSONException.
            advertisingItem.setContentKind(Integer
                    .parseInt(advertisingObject
                            .getString("content_kind")));
        }

        // content_type
        if (advertisingObject.has("content_type")) {
            advertisingItem.setContentType(Integer
                    .parseInt(advertisingObject
                            .getString("content_type")));
        }

        // size
        if (advertisingObject.has("size")) {
            // A non-numeric size, by contrast, is swallowed, and the size keeps the value it had
            // before this call.
            try {
                advertisingItem.setSize(Integer.parseInt(advertisingObject
                        .getString("size")));
            } catch (NumberFormatException e) {
                // ignore
            }
        } else {
            advertisingItem.setSize(0);
        }

        // binary_data
        if (advertisingObject.has("binary_data")) {
            advertisingItem.setContentBinaryData(advertisingObject
                    .getString("binary_data"));
        } else {
            advertisingItem.setContentBinaryData("");
        }

        // content_last_update
        if (advertisingObject.has("last_update")) {
            advertisingItem.setContentLastUpdate(advertisingObject
                    .getString("last_update"));
        }

        advertisingItem.setType(ITEM_TYPE_TOP_ADVERTISING);
        return advertisingItem;
    }

    /**
     * Maps one tile object onto a TopDragItem. Each string field defaults to an empty string, and
     * content type, archive type and need auth default to 0. Gift point and scoring target are set
     * only when ad_point and scoring_flag exist. The type is always ITEM_TYPE_TOP_TITLE, also for
     * forehead menu tiles, whose wrapping TopItem carries ITEM_TYPE_TOP_FOREHEAD_MENU instead.
     */
    private static TopDragItem parseTopDragItem(JSONObject rotatesObject)
            throws JSONException {
        final TopDragItem dragItem = new TopDragItem();
        if (rotatesObject.has("content_id")) {
            dragItem.setId(rotatesObject
                    .getString("content_id"));
        } else {
            dragItem.setId("");
        }

        if (rotatesObject.has("content_type")) {
            // getInt throws JSONException for a value that is not a number. The callers turn that
            // into UnexpectedException for the whole section, not just this tile.
            dragItem.setContentType(rotatesObject
                    .getInt("content_type"));
        } else {
            dragItem.setContentType(0);
        }

        if (rotatesObject.has("archive_type")) {
            dragItem.setArchiveType(rotatesObject
                    .getInt("archive_type"));
        } else {
            dragItem.setArchiveType(0);
        }

        if (rotatesObject.has("binary_data")) {
            dragItem.setBinaryData(rotatesObject
                    .getString("binary_data"));
        } else {
            dragItem.setBinaryData("");
        }

        if (rotatesObject.has("save_path")) {
            dragItem.setSavePath(rotatesObject
                    .getString("save_path"));
        } else {
            dragItem.setSavePath("");
        }

        if (rotatesObject.has("last_update")) {
            dragItem.setLastUpdate(rotatesObject
                    .getString("last_update"));
        } else {
            dragItem.setLastUpdate("");
        }

        if (rotatesObject.has("need_auth")) {
            dragItem.setNeedAuth(rotatesObject
                    .getInt("need_auth"));
        } else {
            dragItem.setNeedAuth(0);
        }

        if (rotatesObject.has("sub_data")) {
            dragItem.setSubData(rotatesObject
                    .getString("sub_data"));
        } else {
            dragItem.setSubData("");
        }

        // The title comes from content_title, while last update and content last update are two
        // separate keys.
        if (rotatesObject.has("content_title")) {
            dragItem.setTitle(rotatesObject
                    .getString("content_title"));
        } else {
            dragItem.setTitle("");
        }

        if (rotatesObject.has("content_last_update")) {
            dragItem.setContentLastUpdate(rotatesObject
                    .getString("content_last_update"));
        } else {
            dragItem.setContentLastUpdate("");
        }

        //Gift point
        if (rotatesObject.has("ad_point")) {
            // Without ad_point or scoring_flag these fields keep the TopDragItem defaults; no 0 is
            // written.
            dragItem.setGiftPoint(rotatesObject.getInt("ad_point"));
        }

        //scoring_flag
        if (rotatesObject.has("scoring_flag")) {
            dragItem.setScoringTarget(rotatesObject.getInt("scoring_flag"));
        }

        // The three images are read from keys with the normal_, focus_ and pressed_ prefixes. Each
        // is a new ItemImage object, so none of them is null.
        dragItem.setThumb(parseNormalImage(rotatesObject));

        dragItem.setFocusImage(parseFocusImage(rotatesObject));

        dragItem.setPressImage(parsePressImage(rotatesObject));

        dragItem.setType(ITEM_TYPE_TOP_TITLE);
        return dragItem;
    }

    /**
     * Wraps the tiles array of one full_tiles element into a TopItem<TopDragItem>. Each tile gets
     * a new flag from DragItemDao.checkNew. The TopItem's position is taken from stored data when
     * the tile's id is known. Otherwise it comes from a counter that starts at
     * TopDragItemDao.getCount for ITEM_TYPE_TOP_TITLE.
     */
    private static TopItem<TopDragItem> parseTopItem(JSONObject tilesObj, Context context)
            throws JSONException {
        final TopItem<TopDragItem> dragItem = new TopItem<TopDragItem>();

        if (tilesObj.has("tiles")) {
            final JSONArray tilesArray = tilesObj
                    .getJSONArray("tiles");

            final TopDragItemDao dao = new TopDragItemDao(context);

            int orgStartIndex = dao.getCount(ITEM_TYPE_TOP_TITLE);
            // startIndex goes up once for each tile that takes a fresh position, so fresh
            // positions never repeat within one call.
            int startIndex = orgStartIndex;

            ArrayList<TopDragItem> items = new ArrayList<TopDragItem>();

            // Two DAOs are used: DragItemDao answers questions about single tiles, and
            // TopDragItemDao answers them about the stored TopItem a tile belongs to.
            DragItemDao daoDragItem = new DragItemDao(context);

            for (int i = 0; i < tilesArray.length(); i++) {
                final JSONObject rotatesObject = tilesArray.getJSONObject(i);

                final TopDragItem results = parseTopDragItem(rotatesObject);

                // The checkNew result may be replaced below with 1 for tiles that DragItemDao does
                // not know.
                results.setNewFlag(daoDragItem.checkNew(results));

                TopDragItem oldItem = null;
                // Known tile: its stored copy is fetched by id, and the position of the TopItem it
                // was stored under is reused. If either lookup returns null, the next fresh index
                // is used instead.
                if (daoDragItem.isExistItem(results)) {
                    oldItem = daoDragItem.getItem(results.getId());

                    if (oldItem == null) {
                        dragItem.setPosition(startIndex);
                        startIndex++;
                    } else {
                        // The stored tile's top item id links it to its TopItem, which is how a
                        // previously saved position survives a new response.
                        TopItem<TopDragItem> oldTopItem = dao.getTopItem(oldItem
                                .getTopItemId());

                        if (oldTopItem != null) {
                            dragItem.setPosition(oldTopItem.getPosition());
                        } else {
                            dragItem.setPosition(startIndex);
                            startIndex++;
                        }
                    }
                } else {
                    // Unknown tile: it takes the next fresh index. Unless
                    // PreferenceUtils.getFirstTimeRun reports true, it is also marked new with
                    // flag 1, overriding the checkNew result.
                    dragItem.setPosition(startIndex);
                    startIndex++;
                    if (!PreferenceUtils.getFirstTimeRun(context)) {
                        results.setNewFlag(1);
                    }
                }

                // The position is stored on the shared TopItem, not on the tile, so each tile
                // overwrites it and the last tile decides the final value. For example, with
                // getCount returning 3 and two unknown tiles, the position becomes 3 and then 4,
                // and the TopItem keeps 4.
                items.add(results);
            }

            // The TopItem takes the id of its first tile. Without a tiles key, neither id nor
            // items are set.
            dragItem.setId(items.get(0).getId());
            dragItem.setItems(items);
        }
        // The size ends as 0 whether or not the element has a size key.
        if (tilesObj.has("size")) {
            dragItem.setSize(0);
        } else {
            dragItem.setSize(0);
        }
        // The container is typed ITEM_TYPE_TOP_TITLE, the same code parseTopDragItem gives each
        // tile.
        dragItem.setType(ITEM_TYPE_TOP_TITLE);
        return dragItem;
    }

    /**
     * Reads normal_image_id, normal_image_path and normal_image_last_update; each missing key
     * becomes an empty string.
     */
    private static ItemImage parseNormalImage(JSONObject rotatesObject)
            throws JSONException {
        final ItemImage image = new ItemImage();
        if (rotatesObject
                .has("normal_image_id")) {
            image.setId(rotatesObject
                    .getString("normal_image_id"));
        } else {
            image.setId("");
        }

        if (rotatesObject
                .has("normal_image_path")) {
            image.setPath(rotatesObject
                    .getString("normal_image_path"));
        } else {
            image.setPath("");
        }

        if (rotatesObject
                .has("normal_image_last_update")) {
            image.setLastUpdate(rotatesObject
                    .getString("normal_image_last_update"));
        } else {
            image.setLastUpdate("");
        }

        return image;
    }

    /**
     * Same rule as parseNormalImage, applied to the focus_image_ keys.
     */
    private static ItemImage parseFocusImage(JSONObject rotatesObject)
            throws JSONException {
        final ItemImage image = new ItemImage();
        if (rotatesObject
                .has("focus_image_id")) {
            image.setId(rotatesObject
                    .getString("focus_image_id"));
        } else {
            image.setId("");
        }

        if (rotatesObject
                .has("focus_image_path")) {
            image.setPath(rotatesObject
                    .getString("focus_image_path"));
        } else {
            image.setPath("");
        }

        if (rotatesObject
                .has("focus_image_last_update")) {
            image.setLastUpdate(rotatesObject
                    .getString("focus_image_last_update"));
        } else {
            image.setLastUpdate("");
        }

        return image;
    }

    /**
     * Same rule as parseNormalImage, applied to the pressed_image_ keys.
     */
    private static ItemImage parsePressImage(JSONObject rotatesObject)
            throws JSONException {
        final ItemImage image = new ItemImage();
        if (rotatesObject
                .has("pressed_image_id")) {
            image.setId(rotatesObject
                    .getString("pressed_image_id"));
        } else {
            image.setId("");
        }

        if (rotatesObject
                .has("pressed_image_path")) {
            image.setPath(rotatesObject
                    .getString("pressed_image_path"));
        } else {
            image.setPath("");
        }

        if (rotatesObject
                .has("pressed_image_last_update")) {
            image.setLastUpdate(rotatesObject
                    .getString("pressed_image_last_update"));
        } else {
            image.setLastUpdate("");
        }

        return image;
    }

    /**
     * [CloseUp]
     *
     * @param response
     * @return closeUpList
     * @throws UnexpectedException
     * @throws SessionTimeoutException
     */

    public static final ArrayList<TopItem<Item>> parserCloseUp(String response) throws UnexpectedException,
            SessionTimeoutException {
        // Parses the raw response text with CommonUtils.parseJson and passes the object to
        // parseCloseUp without any other step.
        final JSONObject jsonObj = CommonUtils.parseJson(response);
        return parseCloseUp(jsonObj);
    }

    /**
     * @param jsonObj
     * @return
     * @throws UnexpectedException
     * @throws SessionTimeoutException
     */
    public static final ArrayList<TopItem<Item>> parseCloseUp(JSONObject jsonObj)
            throws UnexpectedException, SessionTimeoutException {
        // Collects every closeups element into one Item list and returns a single TopItem of type
        // ITEM_TYPE_TOP_CLOSEUP holding it, or null when closeups is absent. Each Item is built by
        // parseItemInner, then given its title and a thumbnail from the image_ keys.
        ArrayList<TopItem<Item>> cUList = new ArrayList<TopItem<Item>>();
        ArrayList<Item> itemList = new ArrayList<Item>();

        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            // The null return for an absent key comes after the session check, so a timed-out
            // response still throws even without closeups.
            if (!jsonObj.has("closeups")) {
                return null;
            }
            // grab the item information

            JSONArray closeupsArray = jsonObj
                    .getJSONArray("closeups");

            for (int i = 0; i < closeupsArray.length(); i++) {
                JSONObject closeupsObject = closeupsArray.getJSONObject(i);

                final Item item = parseItemInner(closeupsObject);

                // parseItemInner does not read content_title, so the title is set here, and it is
                // empty when the key is absent.
                if (closeupsObject.has("content_title")) {
                    item.setTitle(closeupsObject
                            .getString("content_title"));
                } else {
                    item.setTitle("");
                }

                // Every closeup item gets the same section code as the container built below.
                item.setType(TopScreenParser.ITEM_TYPE_TOP_CLOSEUP);

                // 画像取り込み
                item.setThumb(parseItemImage(closeupsObject));

                itemList.add(item);
            }

        } catch (final JSONException e) {
            throw new UnexpectedException();
        }

        // The container is built outside the try, so a JSONException in any element has already
        // ended the call and no partial list is returned.
        TopItem<Item> content = new TopItem<Item>();
        content.setType(ITEM_TYPE_TOP_CLOSEUP);
        // カテゴリーにIDを設定する
        content.setId(itemList.get(0).getId());
        content.setItems(itemList);
        cUList.add(content);

        return cUList;
    }

    /**
     * Item の共通項目を解析する
     *
     * @param jsonObj
     * @return
     * @throws JSONException
     */
    static Item parseItemInner(JSONObject jsonObj) throws JSONException {
        // Reads the fields shared by banner and closeup items. Missing strings become empty
        // strings, and missing content type, archive type and need auth become 0. Gift point,
        // height and scoring target are set only when their keys exist. A non-numeric
        // content_type, archive_type, need_auth, ad_point or scoring_flag throws JSONException to
        // the caller.
        final Item result = new Item();

        if (jsonObj.has("content_id")) {
            result.setId(jsonObj
                    .getString("content_id"));
        } else {
            result.setId("");
        }

        if (jsonObj.has("content_type")) {
            result.setContentType(jsonObj
                    .getInt("content_type"));
        } else {
            result.setContentType(0);
        }

        if (jsonObj.has("archive_type")) {
            result.setArchiveType(jsonObj
                    .getInt("archive_type"));
        } else {
            result.setArchiveType(0);
        }

        if (jsonObj.has("binary_data")) {
            result.setBinaryData(jsonObj
                    .getString("binary_data"));
        } else {
            result.setBinaryData("");
        }

        if (jsonObj.has("save_path")) {
            result.setSavePath(jsonObj
                    .getString("save_path"));
        } else {
            result.setSavePath("");
        }

        if (jsonObj.has("need_auth")) {
            result.setNeedAuth(jsonObj
                    .getInt("need_auth"));
        } else {
            result.setNeedAuth(0);
        }

        if (jsonObj.has("last_update")) {
            result.setLastUpdate(jsonObj
                    .getString("last_update"));
        } else {
            result.setLastUpdate("");
        }

        if (jsonObj.has("sub_data")) {
            result.setSubData(jsonObj
                    .getString("sub_data"));
        } else {
            result.setSubData("");
        }

        //Gift point
        if (jsonObj.has("ad_point")) {
            result.setGiftPoint(jsonObj.getInt("ad_point"));
        }

        // content_height
        if (jsonObj
                .has("content_height")) {

            // content_height is the only field read under its own catch. A non-numeric height
            // leaves the height unset, and the rest of the item is still parsed.
            try {
                result.setHeight(jsonObj.getInt("content_height"));
            } catch (final JSONException e) {
                // nothing to do
            }
        }

        //scoring_flag
        if (jsonObj.has("scoring_flag")) {
            result.setScoringTarget(jsonObj.getInt("scoring_flag"));
        }
        return result;
    }

    /**
     * Categories
     *
     * @param jsonObj
     * @return parseCategory
     * @throws UnexpectedException
     */
    public static Category parseCategory(JSONObject jsonObj)
            throws UnexpectedException {
        // Builds a Category from one element of a categories array. Fields are copied only when
        // present, string fields only when not JSON null, and absent fields keep whatever Category
        // starts with.
        Category result = new Category();

        try {

            if (jsonObj.has("content_id")
                    && !jsonObj.isNull("content_id")) {
                result.setId(jsonObj
                        .getString("content_id"));
            }
            // content_type, archive_type and need_auth are read with getInt without a null check,
            // so a JSON null or non-numeric value here fails the whole category.
            if (jsonObj.has("content_type")) {
                result
                        .setContentType(jsonObj
                                .getInt("content_type"));

            }

            if (jsonObj.has("archive_type")) {
                result
                        .setArchiveType(jsonObj
                                .getInt("archive_type"));
            }
            if (jsonObj.has("binary_data")
                    && !jsonObj.isNull("binary_data")) {
                result
                        .setBinaryData(jsonObj
                                .getString("binary_data"));

            }
            if (jsonObj.has("save_path")
                    && !jsonObj.isNull("save_path")) {
                result.setSavePath(jsonObj
                        .getString("save_path"));
            }
            if (jsonObj.has("need_auth")) {
                result
                        .setNeedAuth(jsonObj
                                .getInt("need_auth"));
            }
            if (jsonObj.has("last_update")
                    && !jsonObj.isNull("last_update")) {
                result.setLastUpdate(jsonObj
                        .getString("last_update"));
            }
            if (jsonObj.has("sub_data")
                    && !jsonObj.isNull("sub_data")) {
                result.setSubData(jsonObj
                        .getString("sub_data"));
            }
            if (jsonObj.has("category_name")
                    && !jsonObj
                    .isNull("category_name")) {
                result.setCategoryName(jsonObj
                        .getString("category_name"));
            }
            if (jsonObj.has("link_title")
                    && !jsonObj.isNull("link_title")) {
                result
                        .setLinkTitle(jsonObj
                                .getString("link_title"));
            }

            ArrayList<Content> contentList = new ArrayList<Content>();

            // contents is required: without it getJSONArray throws, and the category fails as
            // UnexpectedException.
            JSONArray contentArray = jsonObj
                    .getJSONArray("contents");

            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject contentObj = contentArray.getJSONObject(i);
                // An UnexpectedException from parseContent leaves this method unchanged. Contents
                // are not tagged with a type or top item id here, unlike in parseOneCategory.
                Content item = parseContent(contentObj);
                contentList.add(item);
            }

            result.setContents(contentList);

        } catch (JSONException e) {
            throw new UnexpectedException();
        }

        return result;
    }

    /**
     * Reads one content object into a Content, setting only the fields whose keys exist, so absent
     * fields keep the Content defaults. Two kinds of numeric reading are mixed. content_kind,
     * rank, new_flag, updown_flag, size, sex, members_flag, use_flag and genre_id go through
     * getString and Integer.parseInt, and a bad value is logged and skipped. content_height,
     * content_type, archive_type, need_auth, ad_point and scoring_flag use getInt, and a bad value
     * fails the whole content as UnexpectedException.
     */
    public static Content parseContent(JSONObject jsonObj)
            throws UnexpectedException {
        Content feature = new Content();

        try {
            if (jsonObj.has("content_id")
                    && !jsonObj.isNull("content_id")) {
                feature.setId(jsonObj
                        .getString("content_id"));
            }
            if (jsonObj.has("content_kind")) {
                try {
                    // Example: "3" sets kind 3, while "x" is passed to
                    // LogUtils.logParseNumberError with its key and the kind stays unset.
                    feature.setKind(Integer.parseInt(jsonObj
                            .getString("content_kind")));
                } catch (NumberFormatException e) {
                	LogUtils.logParseNumberError("content_kind",
                			jsonObj.getString("content_kind"));
                }
            }

            // These getInt reads have no catch of their own. For example, content_type "abc"
            // throws JSONException and ends the whole method at the outer catch.
            if (jsonObj.has("content_height")) {
                feature
                        .setHeight(jsonObj
                                .getInt("content_height"));
            }
            if (jsonObj.has("content_type")) {
                feature
                        .setContentType(jsonObj
                                .getInt("content_type"));

            }

            if (jsonObj.has("archive_type")) {
                feature
                        .setArchiveType(jsonObj
                                .getInt("archive_type"));
            }
            if (jsonObj.has("binary_data")
                    && !jsonObj.isNull("binary_data")) {
                feature
                        .setBinaryData(jsonObj
                                .getString("binary_data"));

            }
            if (jsonObj.has("save_path")
                    && !jsonObj.isNull("save_path")) {
                feature.setSavePath(jsonObj
                        .getString("save_path"));
            }
            if (jsonObj.has("need_auth")) {
                feature
                        .setNeedAuth(jsonObj
                                .getInt("need_auth"));
            }
            if (jsonObj.has("last_update")
                    && !jsonObj.isNull("last_update")) {
                feature.setLastUpdate(jsonObj
                        .getString("last_update"));
            }
            if (jsonObj.has("sub_data")
                    && !jsonObj.isNull("sub_data")) {
                feature.setSubData(jsonObj
                        .getString("sub_data"));
            }
            // A thumbnail is created only when image_id is present and not null. image_path and
            // image_last_update are then optional, so a thumbnail may carry only an id.
            if (jsonObj.has("image_id")
                    && !jsonObj.isNull("image_id")) {
                ItemImage thumb = new ItemImage();
                thumb.setId(jsonObj
                        .getString("image_id"));

                if (jsonObj.has("image_path")
                        && !jsonObj.isNull("image_path")) {
                    thumb.setPath(jsonObj
                            .getString("image_path"));

                }
                if (jsonObj.has("image_last_update")
                        && !jsonObj
                        .isNull("image_last_update")) {
                    thumb
                            .setLastUpdate(jsonObj
                                    .getString("image_last_update"));

                }
                feature.setThumb(thumb);
            }

            // rank, new_flag, updown_flag and size may arrive as numbers or numeric strings, since
            // getString returns the text of either and parseInt reads it.
            if (jsonObj.has("rank")) {
                try{
                	feature.setRank(Integer.parseInt((jsonObj.getString("rank"))));
                }catch(NumberFormatException e){
                	LogUtils.logParseNumberError("rank",
                			jsonObj.getString("rank"));
                }

            }
            if (jsonObj.has("new_flag")) {
                try{
                	feature.setNewFlag(Integer.parseInt(jsonObj
                        .getString("new_flag")));
                }catch(NumberFormatException e){
                	LogUtils.logParseNumberError("new_flag",
                			jsonObj.getString("new_flag"));
                }

            }

            if (jsonObj.has("updown_flag")) {
                try{
                	feature.setUpdownFlag(Integer.parseInt(jsonObj
                        .getString("updown_flag")));
                }catch(NumberFormatException e){
                	LogUtils.logParseNumberError("updown_flag",
                			jsonObj.getString("updown_flag"));
                }

            }

            if (jsonObj.has("size")) {
                try{
                	feature.setSize(Integer.parseInt(jsonObj
                        .getString("size")));
                }catch(NumberFormatException e){
                	LogUtils.logParseNumberError("size",
                			jsonObj.getString("size"));
                }

            }

            // String fields from here on follow the same rule as above: copied only when the key
            // exists and is not JSON null.
            if (jsonObj.has("content_title")
                    && !jsonObj.isNull("content_title")) {
                feature.setTitle(jsonObj
                        .getString("content_title"));
            }
            if (jsonObj.has("content_description")
                    && !jsonObj
                    .isNull("content_description")) {
                feature
                        .setDescription(jsonObj
                                .getString("content_description"));
            }
            if (jsonObj.has("content_complement")
                    && !jsonObj.isNull("content_complement")) {
                feature.setComplement(jsonObj
                        .getString("content_complement"));
            }
            if (jsonObj.has("sex")) {
                try{
                	feature.setSex(Integer.parseInt(jsonObj
                        .getString("sex")));
                }catch(NumberFormatException e){
                	LogUtils.logParseNumberError("sex",
                			jsonObj.getString("sex"));
                }

            }

            if (jsonObj.has("group_id")
                    && !jsonObj.isNull("group_id")) {
                feature.setGroupId(jsonObj
                        .getString("group_id"));
            }

            if (jsonObj.has("members_flag")) {
                try{
                	feature.setMembersFlag(Integer
                        .parseInt(jsonObj
                                .getString("members_flag")));
                }catch(NumberFormatException e){
                	LogUtils.logParseNumberError("members_flag",
                			jsonObj.getString("members_flag"));
                }

            }

            if (jsonObj.has("deriv_date_time_end")
                    && !jsonObj
                    .isNull("deriv_date_time_end")) {
                feature
                        .setDerivDatetimeEnd(jsonObj
                                .getString("deriv_date_time_end"));
            }

            if (jsonObj.has("use_flag")) {
                try{
                	feature.setUseFlag(Integer.parseInt(jsonObj
                        .getString("use_flag")));
                }catch(NumberFormatException e){
                	LogUtils.logParseNumberError("use_flag",
                			jsonObj.getString("use_flag"));
                }

            }
            if (jsonObj.has("genre_id")) {
                try{
                	feature.setGenreId(Integer.parseInt(jsonObj
                        .getString("genre_id")));
                }catch(NumberFormatException e){
                	LogUtils.logParseNumberError("genre_id",
                			jsonObj.getString("genre_id"));
                }

            }
            // The badge image follows the thumbnail rule: it is built only when badge_image_id is
            // present and not null, and its path and last update are optional.
            if (jsonObj.has("badge_image_id")
                    && !jsonObj.isNull("badge_image_id")) {
                ItemImage badgeImage = new ItemImage();
                badgeImage.setId(jsonObj
                        .getString("badge_image_id"));

                if (jsonObj.has("badge_image_path")
                        && !jsonObj
                        .isNull("badge_image_path")) {
                    badgeImage
                            .setPath(jsonObj
                                    .getString("badge_image_path"));
                }
                if (jsonObj
                        .has("badge_image_last_update")
                        && !jsonObj
                        .isNull("badge_image_last_update")) {
                    badgeImage
                            .setLastUpdate(jsonObj
                                    .getString("badge_image_last_update"));
                }
                feature.setBadgeImage(badgeImage);
            }

            //Gift point
            if (jsonObj.has("ad_point")) {
                // ad_point and scoring_flag are read with getInt last, so a bad value here
                // discards every field already read into this Content.
                feature.setGiftPoint(jsonObj.getInt("ad_point"));
            }

            //scoring_flag
            if (jsonObj.has("scoring_flag")) {
                feature.setScoringTarget(jsonObj.getInt("scoring_flag"));
            }
        } catch (JSONException e) {
            throw new UnexpectedException();
        }

        return feature;
    }

    /**
     * Reads image_id, image_path and image_last_update into a new ItemImage, using empty strings
     * for missing keys. In this class it is called by parseCloseUp and parseItem.
     */
    static ItemImage parseItemImage(JSONObject jsonObj) throws JSONException {
        ItemImage thumb = new ItemImage();

        if (jsonObj.has("image_id")) {
            thumb.setId(jsonObj
                    .getString("image_id"));
        } else {
            thumb.setId("");
        }

        if (jsonObj.has("image_path")) {
            thumb.setPath(jsonObj
                    .getString("image_path"));
        } else {
            thumb.setPath("");
        }

        if (jsonObj.has("image_last_update")) {
            thumb.setLastUpdate(jsonObj
                    .getString("image_last_update"));
        } else {
            thumb.setLastUpdate("");
        }
        return thumb;
    }

    /**
     * Reads the badge_image_ keys. Unlike parseItemImage, a missing key leaves that field
     * untouched instead of setting an empty string.
     */
    private static ItemImage parseBadgeImage(JSONObject jsonObj)
            throws JSONException {
        ItemImage thumb = new ItemImage();

        if (jsonObj.has("badge_image_id")) {
            thumb.setId(jsonObj
                    .getString("badge_image_id"));
        }
        if (jsonObj.has("badge_image_path")) {
            thumb.setPath(jsonObj
                    .getString("badge_image_path"));

        }

        if (jsonObj.has("badge_image_last_update")) {
            thumb
                    .setLastUpdate(jsonObj
                            .getString("badge_image_last_update"));
        }
        return thumb;
    }

    /**
     * Top BannerList
     *
     * @param response
     * @return bannerList
     * @throws UnexpectedException
     * @throws SessionTimeoutException
     */
    public static final ArrayList<TopItem<Item>> parserBannerList(String response) throws UnexpectedException,
            SessionTimeoutException {
        // Parses the raw response text and calls parseBannerList with isTopStyle false.
        final JSONObject jsonObj = CommonUtils.parseJson(response);
        return parseBannerList(jsonObj, false);
    }

    /**
     * Banner List
     *
     * @param jsonObj
     * @param isTopStyle
     * @return bannerList
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */

    public static final ArrayList<TopItem<Item>> parseBannerList(JSONObject jsonObj, boolean isTopStyle)
            throws SessionTimeoutException,
            UnexpectedException {
        // Returns null when banners is absent; otherwise it returns one TopItem per banner
        // element, built by parseBanner with the element's index as position.
        ArrayList<TopItem<Item>> bannerList = new ArrayList<TopItem<Item>>();

        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            if (!jsonObj.has("banners")) {
                return null;
            }

            final JSONArray bannersArray = jsonObj
                    .getJSONArray("banners");

            // Elements are processed in array order, so list index and stored position match: the
            // third banner has position 2.
            for (int i = 0; i < bannersArray.length(); i++) {
                final JSONObject bannersObject = bannersArray.getJSONObject(i);
                bannerList.add(parseBanner(i, bannersObject));
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
        return bannerList;
    }

    /**
     * Builds one banner TopItem. Its items come from the element's rotates array, its id from the
     * first of those items, and its type is ITEM_TYPE_TOP_BANNER.
     */
    public static TopItem<Item> parseBanner(int i, JSONObject bannerObject)
            throws JSONException {
        TopItem<Item> content = new TopItem<Item>();

        content.setPosition(i);

        ArrayList<Item> itemList = parseItems(bannerObject);

        content.setItems(itemList);

        // size is parsed leniently: it is 0 when absent, and a non-numeric value is logged and
        // leaves the size unset.
        if (bannerObject.has("size")) {
            try{
            	content.setSize(Integer.parseInt(bannerObject
                    .getString("size")));
            }catch(NumberFormatException e){
            	LogUtils.logParseNumberError("size",
            			bannerObject.getString("size"));
            }

        } else {
            content.setSize(0);
        }

        // content_kind is parsed strictly with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException, which parseBannerList does not catch.
        if (bannerObject.has("content_kind")) {
            content.setContentKind(Integer.parseInt(bannerObject
                    .getString("content_kind")));
        }

        // The title and description are copied as given, without a JSON null check.
        if (bannerObject.has("content_title")) {
            content.setContentTitle(bannerObject
                    .getString("content_title"));
        }

        if (bannerObject.has("content_description")) {
            content.setContentDescription(bannerObject
                    .getString("content_description"));
        }

        content.setType(TopScreenParser.ITEM_TYPE_TOP_BANNER);

        // カテゴリーにIDを設定する
        content.setId(itemList.get(0).getId());

        return content;
    }

    /**
     * parseItems
     *
     * @param jsonObj
     * @return
     * @throws JSONException
     */
    static ArrayList<Item> parseItems(JSONObject jsonObj) throws JSONException {
        // Returns an empty list, not null, when rotates is absent. Each rotates element becomes an
        // Item through parseItem, in array order.
        final ArrayList<Item> itemList = new ArrayList<Item>();

        if (jsonObj.has("rotates")) {
            final JSONArray jsonArray = jsonObj
                    .getJSONArray("rotates");

            for (int j = 0; j < jsonArray.length(); j++) {
                final JSONObject rotatesObject = jsonArray.getJSONObject(j);

                itemList.add(parseItem(rotatesObject));

            }
        }
        return itemList;
    }

    /**
     * parseItem
     *
     * @param rotatesObject
     * @return
     * @throws JSONException
     */
    static Item parseItem(JSONObject rotatesObject) throws JSONException {
        // Combines the shared fields from parseItemInner with a thumbnail from the image_ keys and
        // tags the item ITEM_TYPE_TOP_BANNER. Unlike closeup items, no title is read.
        final Item result;
        result = parseItemInner(rotatesObject);

        // サムネイル取込み
        result.setThumb(parseItemImage(rotatesObject));
        result.setType(TopScreenParser.ITEM_TYPE_TOP_BANNER);
        return result;
    }

    /**
     * [K-Cosume Know-how]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseKnowhowContents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Wraps parseOneCategory for the knowhow key with ITEM_TYPE_TOP_KNOWHOW. It returns a
        // one-element list on success, and null when the key is absent or its contents failed. The
        // UnexpectedException from parseOneCategory is swallowed, while a session timeout still
        // propagates.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            // This TopItem is replaced by the result of parseOneCategory before it is used; the
            // same holds in each wrapper below.
            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj, "knowhow",
                    ITEM_TYPE_TOP_KNOWHOW);
            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        // An empty list is turned into null, so callers see null both for an absent key and for a
        // failed parse.
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [Apps]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseAppsContents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the apps key and ITEM_TYPE_TOP_APPS.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,
                    "apps", ITEM_TYPE_TOP_APPS);
            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [WallPapers]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseWallPapersContents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the wall_papers key and
        // ITEM_TYPE_TOP_WALL_PAPERS.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,
                    "wall_papers", ITEM_TYPE_TOP_WALL_PAPERS);
            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [mail_materials]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseMailMaterialsContents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the mail_materials key and
        // ITEM_TYPE_TOP_MAIL_MATERIALS.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,
                    "mail_materials",
                    ITEM_TYPE_TOP_MAIL_MATERIALS);
            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [sounds]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseSoundsContents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the sounds key and ITEM_TYPE_TOP_SOUNDS.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,
                    "sounds",
                    ITEM_TYPE_TOP_SOUNDS);
            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [dlfont]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseDlFontContents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the dlfont key and ITEM_TYPE_TOP_DLFONT.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,

                    "dlfont",
                    ITEM_TYPE_TOP_DLFONT);

            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [dldic]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseDlDicContents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the dldic key and ITEM_TYPE_TOP_DLDIC.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,
                    "dldic",
                    ITEM_TYPE_TOP_DLDIC);
            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [support1]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseSupport1Contents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the support1 key and ITEM_TYPE_TOP_SUPPORT1,
        // whose value is 14.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,

                    "support1",
                    ITEM_TYPE_TOP_SUPPORT1);

            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [support2]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseSupport2Contents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the support2 key and ITEM_TYPE_TOP_SUPPORT2,
        // whose value is 15.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,
                    "support2",
                    ITEM_TYPE_TOP_SUPPORT2);
            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [support3]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseSupport3Contents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the support3 key and ITEM_TYPE_TOP_SUPPORT3,
        // whose value is 18.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,

                    "support3",
                    ITEM_TYPE_TOP_SUPPORT3);

            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [support4]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseSupport4Contents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the support4 key and ITEM_TYPE_TOP_SUPPORT4,
        // whose value is 19.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,

                    "support4",
                    ITEM_TYPE_TOP_SUPPORT4);

            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [support5]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseSupport5Contents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the support5 key and ITEM_TYPE_TOP_SUPPORT5,
        // whose value is 20.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,

                    "support5",
                    ITEM_TYPE_TOP_SUPPORT5);

            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }
    
    /**
     * [prod_lineup]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseProdLineupContents(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern as parseKnowhowContents for the prod_lineup key and
        // ITEM_TYPE_TOP_PROD_LINEUP, whose value is 16.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            topItem = parseOneCategory(jsonObj,

                    "prod_lineup",
                    ITEM_TYPE_TOP_PROD_LINEUP);

            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }
    
    /**
     * [K-Consume Know-How 二階層目(categories)]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Category>>
    parseKnowhowCategories(
            JSONObject jsonObj) throws SessionTimeoutException, UnexpectedException {

        // Same pattern for knowhow, but through parseOneCategoryArray, so the TopItem holds
        // Category objects read from a categories array rather than Content objects from contents.
        final ArrayList<TopItem<Category>> topItemList = new ArrayList<TopItem<Category>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Category> topItem = new TopItem<Category>();

            topItem = parseOneCategoryArray(jsonObj, "knowhow", ITEM_TYPE_TOP_KNOWHOW);
            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * Category
     *
     * @param jsonObj
     * @param _type
     * @param itemType
     * @return topitem
     * @throws UnexpectedException
     */
    private static TopItem<Category> parseOneCategoryArray(
            JSONObject jsonObj, String _type, int itemType)
            throws UnexpectedException {

        // Reads the object stored under the key _type. The TopItem's header fields come first;
        // then each element of its categories array becomes a Category tagged with itemType and
        // with _type as its top item id. The TopItem's id is _type. Returns null when the key is
        // absent.
        final TopItem<Category> topItem = new TopItem<Category>();
        try {
            if (jsonObj.has(_type)) {
                final JSONObject _typeObj = jsonObj.getJSONObject(_type);
                // The header fields share one try that ignores any Exception. A bad value, such as
                // a non-numeric content_type, stops the reading of the fields after it but not of
                // the categories.
                try {
                    if (_typeObj.has("content_title")
                            && !_typeObj.isNull("content_title")) {
                        topItem.setContentTitle(_typeObj.getString("content_title"));
                    }

                    if (_typeObj.has("link_title")
                            && !_typeObj.isNull("link_title")) {
                        topItem.setLinkTitle(_typeObj.getString("link_title"));
                    }
                    if (_typeObj.has("content_description")
                            && !_typeObj.isNull("content_description")) {
                        topItem.setContentDescription(_typeObj
                                .getString("content_description"));
                    }
                    if (_typeObj.has("content_type")
                            && !_typeObj.isNull("content_type")) {
                        topItem.setContentType(_typeObj
                                .getInt("content_type"));
                    }
                    if (_typeObj.has("binary_data")
                            && !_typeObj.isNull("binary_data")) {
                        topItem.setContentBinaryData(_typeObj
                                .getString("binary_data"));
                    }
                } catch (Exception e) {
                    // ignore
                }

                final ArrayList<Category> categoryList = new ArrayList<Category>();

                // categories is required. If it is missing, getJSONArray throws and the method
                // fails with UnexpectedException; an UnexpectedException from parseCategory also
                // leaves the method.
                final JSONArray categoriesArray = _typeObj
                        .getJSONArray("categories");

                for (int j = 0; j < categoriesArray.length(); j++) {
                    final JSONObject categoriesObject = categoriesArray.getJSONObject(j);
                    final Category category = parseCategory(categoriesObject);
                    // Type and top item id are stamped here, after parseCategory, so every
                    // category in the section carries the section code and key.
                    category.setType(itemType);
                    category.setTopItemId(_type);

                    categoryList.add(category);
                }
                topItem.setItems(categoryList);
                topItem.setType(itemType);
                topItem.setId(_type);
                return topItem;
            } else {
                return null;
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * [Top Category]
     *
     * @param jsonObj
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     */
    public static final ArrayList<TopItem<Content>>
    parseCategories(
            JSONObject jsonObj)
            throws SessionTimeoutException, UnexpectedException {

        // Collects the sections knowhow, mixpickup, apps, wall_papers, mail_materials and sounds
        // in this order, skipping absent keys. mixpickup is tagged ITEM_TYPE_TOP_CATEGORY, and the
        // others get their own codes. All sections share one try, so an UnexpectedException from
        // one ends the collection but keeps those already added. For example, a malformed apps
        // section returns knowhow and mixpickup only.
        final ArrayList<TopItem<Content>> topItemList = new ArrayList<TopItem<Content>>();
        try {
            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            TopItem<Content> topItem = new TopItem<Content>();

            // knowhow is read here through a contents array. If the knowhow object has only
            // categories, this first step throws, and the method returns null without reaching the
            // other keys.
            topItem = parseOneCategory(jsonObj, "knowhow", ITEM_TYPE_TOP_KNOWHOW);
            if (topItem != null) {
                topItemList.add(topItem);
            }

            topItem = parseOneCategory(jsonObj, "mixpickup",
                    ITEM_TYPE_TOP_CATEGORY);
            if (topItem != null) {
                topItemList.add(topItem);
            }

            topItem = parseOneCategory(jsonObj, "apps",
                    ITEM_TYPE_TOP_APPS);
            if (topItem != null) {
                topItemList.add(topItem);
            }

            topItem = parseOneCategory(jsonObj, "wall_papers",
                    ITEM_TYPE_TOP_WALL_PAPERS);
            if (topItem != null) {
                topItemList.add(topItem);
            }

            topItem = parseOneCategory(jsonObj,
                    "mail_materials",
                    ITEM_TYPE_TOP_MAIL_MATERIALS);
            if (topItem != null) {
                topItemList.add(topItem);
            }

            topItem = parseOneCategory(jsonObj, "sounds",
                    ITEM_TYPE_TOP_SOUNDS);
            if (topItem != null) {
                topItemList.add(topItem);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        } catch (final UnexpectedException e) {
            // ignore
        }
        // Null when nothing was collected, matching the single-section wrappers.
        if (topItemList.size() == 0) {
            return null;
        } else {
            return topItemList;
        }
    }

    /**
     * [Category]
     *
     * @param jsonObj
     * @param _type
     * @param itemType
     * @return
     * @throws UnexpectedException
     */

    private static TopItem<Content> parseOneCategory(JSONObject jsonObj,
            String _type, int itemType) throws UnexpectedException {
        // Like parseOneCategoryArray, but for a contents array. Each element goes through
        // parseContent and is tagged with itemType and with _type as its top item id. The header
        // fields are read under the same ignore-all rule. A missing contents array or a failed
        // content makes the method throw UnexpectedException.
        final TopItem<Content> topItem = new TopItem<Content>();
        try {
            if (jsonObj.has(_type)) {
                final JSONObject _typeObj = jsonObj
                        .getJSONObject(_type);

                try {
                    if (_typeObj
                            .has("content_title")
                            && !_typeObj
                            .isNull("content_title")) {
                        topItem.setContentTitle(_typeObj
                                .getString("content_title"));
                    }
                    if (_typeObj.has("link_title")
                            && !_typeObj
                            .isNull("link_title")) {
                        topItem.setLinkTitle(_typeObj
                                .getString("link_title"));
                    }
                    if (_typeObj
                            .has("content_description")
                            && !_typeObj
                            .isNull("content_description")) {
                        topItem.setContentDescription(_typeObj
                                .getString("content_description"));
                    }
                    if (_typeObj.has("content_type")
                            && !_typeObj
                            .isNull("content_type")) {
                        topItem.setContentType(_typeObj
                                .getInt("content_type"));
                    }
                    if (_typeObj.has("binary_data")
                            && !_typeObj
                            .isNull("binary_data")) {
                        topItem.setContentBinaryData(_typeObj
                                .getString("binary_data"));
                    }
                } catch (Exception e) {
                    // ignore
                }

                final ArrayList<Content> cList = new ArrayList<Content>();
                final JSONArray contentsArray = _typeObj
                        .getJSONArray("contents");
                for (int j = 0; j < contentsArray.length(); j++) {
                    final JSONObject contentsObject = contentsArray
                            .getJSONObject(j);
                    final Content content = parseContent(contentsObject);
                    // Every content in the section gets the same type and top item id, which
                    // parseContent itself never sets.
                    content.setType(itemType);
                    content.setTopItemId(_type);
                    cList.add(content);
                }
                topItem.setItems(cList);
                topItem.setType(itemType);
                topItem.setId(_type);
                return topItem;
            } else {
                return null;
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * @param context
     * @param jsonObj
     * @return
     * @throws UnexpectedException
     * @throws SessionTimeoutException
     *
     */
    public static final ArrayList<TopItem<TopDragItem>> parseForeHeadMenuList(Context context, JSONObject jsonObj)
            throws UnexpectedException,
            SessionTimeoutException, ResponeException {
        // Same shape as parseTopTitle, for the forehead_menu array, but it checks the session
        // timeout first and does not parse the header. Returns null when forehead_menu is absent.
        final ArrayList<TopItem<TopDragItem>> fHMLList = new ArrayList<TopItem<TopDragItem>>();

        try {

            if (GalaParser.isSessionTimout(jsonObj)) {
                throw new SessionTimeoutException();
            }

            if (!jsonObj.has("forehead_menu")) {
                return null;
            }

            final JSONArray aDArray = jsonObj
                    .getJSONArray("forehead_menu");

            for (int i = 0; i < aDArray.length(); i++) {

                final JSONObject aDObject = aDArray.getJSONObject(i);
                fHMLList.add(parseForeHeadMenu(aDObject, context));

            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }
        return fHMLList;
    }

    /**
     * Works like parseTopItem, with two differences: fresh positions start at
     * TopDragItemDao.getCount for ITEM_TYPE_TOP_FOREHEAD_MENU, and the TopItem is typed
     * ITEM_TYPE_TOP_FOREHEAD_MENU. The tiles inside keep ITEM_TYPE_TOP_TITLE from
     * parseTopDragItem.
     */
    private static TopItem<TopDragItem> parseForeHeadMenu(JSONObject tilesObj, Context context)
            throws JSONException {
        final TopItem<TopDragItem> dragItem = new TopItem<TopDragItem>();

        if (tilesObj.has("tiles")) {
            final JSONArray tilesArray = tilesObj
                    .getJSONArray("tiles");

            final TopDragItemDao dao = new TopDragItemDao(context);

            int orgStartIndex = dao.getCount(ITEM_TYPE_TOP_FOREHEAD_MENU);
            int startIndex = orgStartIndex;

            ArrayList<TopDragItem> items = new ArrayList<TopDragItem>();

            DragItemDao daoDragItem = new DragItemDao(context);

            for (int i = 0; i < tilesArray.length(); i++) {
                final JSONObject rotatesObject = tilesArray.getJSONObject(i);

                final TopDragItem results = parseTopDragItem(rotatesObject);

                results.setNewFlag(daoDragItem.checkNew(results));

                TopDragItem oldItem = null;
                // A known tile reuses the position of its stored TopItem. When the stored tile or
                // its TopItem is not found, it falls back to the next fresh index.
                if (daoDragItem.isExistItem(results)) {
                    oldItem = daoDragItem.getItem(results.getId());

                    if (oldItem == null) {
                        dragItem.setPosition(startIndex);
                        startIndex++;
                    } else {
                        TopItem<TopDragItem> oldTopItem = dao.getTopItem(oldItem
                                .getTopItemId());
                        if (oldTopItem != null) {
                            dragItem.setPosition(oldTopItem.getPosition());
                        } else {
                            dragItem.setPosition(startIndex);
                            startIndex++;
                        }
                    }
                } else {
                    // An unknown tile takes the next fresh index and is forced to new flag 1
                    // unless PreferenceUtils.getFirstTimeRun reports true. As in parseTopItem, the
                    // last tile's position is what the TopItem keeps.
                    dragItem.setPosition(startIndex);
                    startIndex++;
                    if (!PreferenceUtils.getFirstTimeRun(context)) {
                        results.setNewFlag(1);
                    }
                }

                items.add(results);
            }

            dragItem.setId(items.get(0).getId());
            dragItem.setItems(items);
        }
        // The size ends as 0 whether or not the element has a size key.
        if (tilesObj.has("size")) {
            dragItem.setSize(0);
        } else {
            dragItem.setSize(0);
        }
        dragItem.setType(ITEM_TYPE_TOP_FOREHEAD_MENU);
        return dragItem;
    }

    /**
     * TopScreenContent
     *
     * @param context
     * @param screenType
     * @param in
     * @return
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     * @throws ResponeException
     */
    public static final TopScreenContent parseTopContent(Context context, String screenType,
            InputStream in) throws SessionTimeoutException, UnexpectedException, ResponeException {

        // Converts the stream with CommonUtils.convertStreamToJson and delegates to the JSONObject
        // overload.
        return parseTopContent(context, screenType, CommonUtils.convertStreamToJson(in));
    }

    /**
     * Builds the TopScreenContent in a fixed order: optional dump of the JSON, info_last_update,
     * titles, the section parsers chosen by screenType, then parseCategories for every screen
     * type. Exceptions from the section parsers are not caught here, so the first one aborts the
     * whole parse and no partial result is returned.
     */
    public static final TopScreenContent parseTopContent(Context context, String screenType, JSONObject jsonObj)
            throws SessionTimeoutException, UnexpectedException, ResponeException {

        //書き出しモード時はJSONを書き出す
        if (WritingDataUtils.sWritingMode) {
            // The dump happens before any parsing, so the JSON is written even if parsing then
            // fails.
            WritingDataUtils.writeToStorage(jsonObj);
        }

        TopScreenContent result = new TopScreenContent();

        //info_last_update取得
        final String infoLastUpdate = CommonUtils.parseJsonByParam(jsonObj, "info_last_update");

        // A missing or empty info_last_update leaves the value TopScreenContent starts with.
        if (!TextUtils.isEmpty(infoLastUpdate)) {
            result.setInfoLastUpdate(infoLastUpdate);
        }

        try {

            //main_title
            //sub_title
            result.setMainTitle("");
            // Both titles default to empty strings, so an absent key gives an empty title rather
            // than null.
            result.setSubTitle("");
            if (jsonObj.has("main_title")) {
                result.setMainTitle(jsonObj
                        .getString("main_title"));
            }

            if (jsonObj.has("sub_title")) {
                result.setSubTitle(jsonObj
                        .getString("sub_title"));
            }

        } catch (final JSONException e) {
            throw new UnexpectedException();
        }

        // Set to true only in the "100" branch; the default branch passes false to
        // parseBannerList.
        boolean isTopStyle = false;
        //画面タイプで分岐
        switch (screenType) {
            // A switch on a String throws NullPointerException when screenType is null. For "100",
            // parseTopTitle runs first and is the only call given result, which it passes to
            // GalaParser.parseHeader.
            case "100": {
                result.setTopTitleList(parseTopTitle(context, jsonObj, result));

                // ヘッダ部分解析
                result.setHeaderMenuItem(parseHeaderMenu(jsonObj));

                // From here on, the first section parser that sees a session timeout throws, and
                // the remaining sections are not parsed.
                result.setFeatureArticles(parseFeature(jsonObj));

                result.setSocialItem(parseSocial(jsonObj));

                result.setSocialItem2(parseSupport(jsonObj));

                result.setAdvertisingList(parseAdvertisingList(jsonObj));

                result.setSplashArticles(parseSplash(jsonObj, context));

                // parseCloseUp, parseBannerList, parseAdvertisingList and parseForeHeadMenuList
                // return null for an absent key, so those setters may receive null.
                result.setCloseupList(parseCloseUp(jsonObj));

                isTopStyle = true;
                result.setBannerList(parseBannerList(jsonObj, isTopStyle));

                result.setKnowhowContent(parseKnowhowContents(jsonObj));

                result.setAppsContent(parseAppsContents(jsonObj));

                result.setWallPapersContent(parseWallPapersContents(jsonObj));

                result.setMailMaterialsContentsContent(parseMailMaterialsContents(jsonObj));

                result.setSoundsContents(parseSoundsContents(jsonObj));

                result.setDlFontContents(parseDlFontContents(jsonObj));

                result.setDlDicContents(parseDlDicContents(jsonObj));

                // Forehead menu parsing reads DAO state through the context just as parseTopTitle
                // does.
                result.setForeHeadMenuList(parseForeHeadMenuList(context, jsonObj));

                break;
            }
            // Every other screen type skips tiles, closeups, splash and social_panel2. It reads
            // support1 to support5 and prod_lineup, and it reads knowhow as categories through
            // setKnowhowCategories, not setKnowhowContent. The header menu is parsed last here.
            default: {
                result.setFeatureArticles(parseFeature(jsonObj));

                result.setSupport1Contents(parseSupport1Contents(jsonObj));

                result.setSupport2Contents(parseSupport2Contents(jsonObj));

                result.setSupport3Contents(parseSupport3Contents(jsonObj));
                
                result.setSupport4Contents(parseSupport4Contents(jsonObj));

                result.setSupport5Contents(parseSupport5Contents(jsonObj));

                result.setProdLineupContents(parseProdLineupContents(jsonObj));
                
                result.setKnowhowCategories(parseKnowhowCategories(jsonObj));

                result.setAppsContent(parseAppsContents(jsonObj));

                result.setWallPapersContent(parseWallPapersContents(jsonObj));

                result.setMailMaterialsContentsContent(parseMailMaterialsContents(jsonObj));

                result.setSoundsContents(parseSoundsContents(jsonObj));

                result.setDlFontContents(parseDlFontContents(jsonObj));

                result.setDlDicContents(parseDlDicContents(jsonObj));

                result.setSocialItem(parseSocial(jsonObj));

                result.setAdvertisingList(parseAdvertisingList(jsonObj));

                result.setBannerList(parseBannerList(jsonObj, isTopStyle));

                result.setForeHeadMenuList(parseForeHeadMenuList(context, jsonObj));

                result.setHeaderMenuItem(parseHeaderMenu(jsonObj));

                break;
            }
        }


        // Runs for both branches, so apps, wall_papers, mail_materials, sounds and knowhow are
        // parsed a second time here, together with mixpickup, into the category content.
        result.setCategoryContent(parseCategories(jsonObj));



        // Reached only on success; an exception anywhere above skips this log call.
        LogUtils.logEndAPI("トップ API");
        return result;
    }
}
