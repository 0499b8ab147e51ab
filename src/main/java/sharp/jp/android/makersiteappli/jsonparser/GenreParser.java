/*
 * Turns genre API JSON responses into a GenreScreenContent with its ad info, ad list, category
 * list, title pair and app-indexing fields. The two combined entry points take either an
 * InputStream or a JSONObject. Each parses the common header first, then calls the smaller parsers
 * on the same JSON object and stores their results in one GenreScreenContent. The genre-plus-ads
 * path also reads the "ad" banner, while the genre-only path skips it. All methods are static and
 * hold no state of their own; the only shared input is the WritingDataUtils.sWritingMode flag,
 * which makes each parser dump its raw JSON to storage. A JSONException raised in any step is
 * rethrown as UnexpectedException, so a response is parsed either completely or not at all.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Ad;
import sharp.jp.android.makersiteappli.models.CategoryItem;
import sharp.jp.android.makersiteappli.models.GenreAds;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * This class represents for Gala JSON Parser for Genre (ジャンル) API.
 */
public class GenreParser {

    /**
     * Tag used when logging the titles and app-indexing errors of this API.
     */
    private static final String LOG_TAG = "GenreAPI";

    /**
     * All members are static; throwing here makes any instantiation fail, including by reflection.
     */
    private GenreParser() {
        throw new IllegalAccessError();
    }

    /**
     * 加工したJSONからアドの情報を解析します。
     * 
     * @param inputData 入力JSONdata文字列
     * @param result 解析した結果
     * @return Ad or null
     * @throws UnexpectedException 
     * @throws SessionTimeoutException 
     * @throws ResponeException 
     */
    public final static Ad parserAdInfo(final String inputData,
            final GenreScreenContent result) throws UnexpectedException,
            SessionTimeoutException, ResponeException {
        // String form of the parser: CommonUtils.parseJson builds the object, then the JSONObject
        // overload applies the same rules.
        JSONObject jsonData = CommonUtils.parseJson(inputData);
        return parseAdInfo(jsonData, result);
    }

    /**
     * 加工したJSONからアドの情報を解析します。
     * 
     * @param inputJson JSONオブジェクト
     * @param result 解析した結果
     * @return Ad or null
     * @throws UnexpectedException 
     * @throws ResponeException 
     */
    public final static Ad parseAdInfo(final JSONObject inputJson,
            final GenreScreenContent result) throws UnexpectedException,
            SessionTimeoutException, ResponeException {
        final JSONObject jsonData = inputJson;
        // The dump happens before any parsing, so the raw response is saved even when parsing then
        // fails.
        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(jsonData);
        }
        try {
            // PARSE COMMONTPART
            GalaParser.parseHeader(jsonData, result);
            // The header is parsed into result before the ad is read, so result is filled in even
            // when null is returned.
            if (jsonData.has("ad")) {
                JSONObject adJson = jsonData
                        .getJSONObject("ad");
                return parseAds(adJson);
            }
        } catch (JSONException e) {
            // Any JSONException from the header or the ad fields becomes UnexpectedException, and
            // the original cause is not kept.
            throw new UnexpectedException();
        }
        // Reached only when the response has no "ad" object; callers must accept null rather than
        // an empty Ad.
        return null;
    }

    /**
     * 加工したJSONからアド リストの情報を解析します。
     * 
     * @param inputData 入力JSONdata文字列
     * @return List<GenreAds>
     * @throws UnexpectedException 
     * @throws SessionTimeoutException 
     */
    public final static ArrayList<GenreAds> parserAdsList(
            final String inputData) throws UnexpectedException,
            SessionTimeoutException {
        JSONObject jsonData = CommonUtils.parseJson(inputData);
        return parseAdsList(jsonData);
    }

    /**
     * 加工したJSONからアド リストの情報を解析します。
     * 
     * @param inputJson JSONオブジェクト
     * @return List<GenreAds>
     * @throws SessionTimeoutException
     * @throws UnexpectedException
     *             bug or JSONException
     */
    public final static ArrayList<GenreAds> parseAdsList(
            final JSONObject inputJson) throws UnexpectedException,
            SessionTimeoutException {
        // Starts empty, so a response without "ad" or "ads" yields an empty list, never null.
        final ArrayList<GenreAds> genreAdsList = new ArrayList<GenreAds>();
        final JSONObject jsonData = inputJson;
        try {
            // Checked before any ad is read, so a timed-out response produces no partial list.
            if (GalaParser.isSessionTimout(jsonData)) {
                throw new SessionTimeoutException();
            }
            // parse ads list
            if (jsonData.has("ad")) {
                JSONObject adObj = jsonData
                        .getJSONObject("ad");
                if (adObj.has("ads")) {
                    JSONArray adsList = adObj
                            .getJSONArray("ads");
                    for (int i = 0; i < adsList.length(); i++) {
                        // Entries keep the array order. One bad entry, such as a content_type of
                        // "abc" (getInt throws), aborts the whole list as UnexpectedException.
                        genreAdsList.add(parseGenreAds(adsList.getJSONObject(i)));
                    }
                }
            }
            return genreAdsList;
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * 加工したJSONを解析し、GenreAdInfo項目を取得します。
     * 
     * @param jsonData
     * @return Ad
     * @throws JSONException
     */
    private static Ad parseAds(final JSONObject jsonData) throws JSONException {
        // Each of the three images is created only when its *_id key is present; its path and last
        // update are set only if their own keys exist, and otherwise they stay unset, not "".
        final Ad mAd = new Ad();
        if (jsonData.has("title_color")) {
            mAd.setTitleColor(jsonData
                    .getString("title_color"));
        }
        if (jsonData.has("normal_image_id")) {
            ItemImage normalImage = new ItemImage();
            normalImage.setId(jsonData
                    .getString("normal_image_id"));
            if (jsonData.has("normal_image_path")) {
                normalImage.setPath(jsonData
                        .getString("normal_image_path"));
            }
            if (jsonData
                    .has("normal_image_last_update")) {
                normalImage
                        .setLastUpdate(jsonData
                                .getString("normal_image_last_update"));
            }
            mAd.setNormalImage(normalImage);
        }
        if (jsonData.has("focus_image_id")) {
            ItemImage focusImage = new ItemImage();
            focusImage.setId(jsonData
                    .getString("focus_image_id"));
            if (jsonData.has("focus_image_path")) {
                focusImage.setPath(jsonData
                        .getString("focus_image_path"));
            }
            if (jsonData.has("focus_image_last_update")) {
                focusImage
                        .setLastUpdate(jsonData
                                .getString("focus_image_last_update"));
            }
            mAd.setFocusedImage(focusImage);
        }
        if (jsonData.has("pressed_image_id")) {
            ItemImage pressedImage = new ItemImage();
            pressedImage.setId(jsonData
                    .getString("pressed_image_id"));
            if (jsonData.has("pressed_image_path")) {
                pressedImage.setPath(jsonData
                        .getString("pressed_image_path"));
            }
            if (jsonData
                    .has("pressed_image_last_update")) {
                pressedImage
                        .setLastUpdate(jsonData
                                .getString("pressed_image_last_update"));
            }
            mAd.setPressedImage(pressedImage);
        }
        return mAd;
    }

    /**
     * 加工したJSONを解析し、GalaAds項目を取得します。
     * 
     * @param jsonData
     * @return GenreAds
     * @throws JSONException
     */
    private static GenreAds parseGenreAds(final JSONObject jsonData)
            throws JSONException {
        // Each field is copied only when its key is present; otherwise its setter is never called.
        // Integer fields use getInt, which takes 3 or "3" but throws JSONException on "abc".
        final GenreAds ads = new GenreAds();
        // Read values from GalaContent
        if (jsonData.has("content_id")) {
            ads.setId(jsonData.getString("content_id"));
        }
        if (jsonData.has("content_type")) {
            ads.setContentType(jsonData
                    .getInt("content_type"));
        }
        if (jsonData.has("archive_type")) {
            ads.setArchiveType(jsonData
                    .getInt("archive_type"));
        }
        if (jsonData.has("binary_data")) {
            ads.setBinaryData(jsonData.getString("binary_data"));
        }
        if (jsonData.has("need_auth")) {
            ads.setNeedAuth(jsonData.getInt("need_auth"));
        }
        if (jsonData.has("last_update")) {
            ads.setLastUpdate(jsonData
                    .getString("last_update"));
        }
        if (jsonData.has("sub_data")) {
            ads.setSubData(jsonData.getString("sub_data"));
        }
        // Read ad_image_id, icon_image_id;
        if (jsonData.has("ad_image_id")) {
            // The ad image exists only when ad_image_id is present; this is what decides whether
            // the entry has an image at all.
            ItemImage adImage = new ItemImage();

            adImage.setId(jsonData
                    .getString("ad_image_id"));

            if (jsonData.has("ad_image_path")) {
                adImage.setPath(jsonData
                        .getString("ad_image_path"));
            } else {
                // A missing path becomes "" rather than being left unset. This differs from
                // parseAds, which leaves it unset.
                adImage.setPath("");
            }

            if (jsonData
                    .has("ad_image_last_update")) {
                adImage.setLastUpdate(jsonData
                        .getString("ad_image_last_update"));
            } else {
                // A missing last update is likewise set to "".
                adImage.setLastUpdate("");
            }
            ads.setAdImage(adImage);
        }
        // The icon image follows the same rule: it is created only with an id, and a missing path
        // or last update defaults to "".
        if (jsonData.has("icon_image_id")) {
            ItemImage iconImage = new ItemImage();
            iconImage.setId(jsonData
                    .getString("icon_image_id"));

            if (jsonData.has("icon_image_path")) {
                iconImage.setPath(jsonData
                        .getString("icon_image_path"));
            } else {
                iconImage.setPath("");
            }

            if (jsonData
                    .has("icon_image_last_update")) {
                iconImage
                        .setLastUpdate(jsonData
                                .getString("icon_image_last_update"));
            } else {
                iconImage.setLastUpdate("");
            }
            ads.setIconImage(iconImage);
        }

        // Read data from content area
        if (jsonData.has("content_title")) {
            ads.setTitle(jsonData.getString("content_title"));
        }
        if (jsonData.has("content_description")) {
            ads.setDescription(jsonData
                    .getString("content_description"));
        }
        if (jsonData.has("content_copyright")) {
            ads.setCopyright(jsonData
                    .getString("content_copyright"));
        }
        if (jsonData.has("content_complement")) {
            ads.setComplement(jsonData
                    .getString("content_complement"));
        }
        // The height must be an integer or a numeric string, because getInt throws on anything
        // else.
        if (jsonData.has("content_height")) {
            ads.setHeight(jsonData.getInt("content_height"));
        }
        // new flag
        if (jsonData.has("new_flag")) {
            ads.setNewFlag(jsonData.getInt("new_flag"));
        }
        // members flag
        if (jsonData.has("members_flag")) {
            ads.setMembersFlag(jsonData
                    .getInt("members_flag"));
        }
        return ads;
    }

    /**
     * 加工したJSONを解析し、GenreCategories項目を取得します。
     * 
     * @param jsonData
     * @return CategoryItem
     * @throws JSONException
     */
    private static CategoryItem parseCategoryItem(final JSONObject jsonData)
            throws JSONException {
        // Unlike the ad parsers, every common field always gets a value: "" for strings and 0 for
        // integers when the key is missing. For example, {"category_name":"News"} gives id "",
        // content type 0, archive type 0 and item name "News".
        final CategoryItem categoryItem = new CategoryItem();

        // Read common values of content
        if (jsonData.has("content_id")) {
            categoryItem.setId(jsonData
                    .getString("content_id"));
        } else {
            categoryItem.setId("");
        }

        if (jsonData.has("content_type")) {
            categoryItem.setContentType(jsonData
                    .getInt("content_type"));
        } else {
            categoryItem.setContentType(0);
        }

        if (jsonData.has("archive_type")) {
            categoryItem.setArchiveType(jsonData
                    .getInt("archive_type"));
        } else {
            categoryItem.setArchiveType(0);
        }

        if (jsonData.has("binary_data")) {
            categoryItem.setBinaryData(jsonData
                    .getString("binary_data"));
        } else {
            categoryItem.setBinaryData("");
        }

        if (jsonData.has("save_path")) {
            categoryItem.setSavePath(jsonData
                    .getString("save_path"));
        } else {
            categoryItem.setSavePath("");
        }

        if (jsonData.has("need_auth")) {
            categoryItem.setNeedAuth(jsonData
                    .getInt("need_auth"));
        } else {
            categoryItem.setNeedAuth(0);
        }

        if (jsonData.has("last_update")) {
            categoryItem.setLastUpdate(jsonData
                    .getString("last_update"));
        } else {
            categoryItem.setLastUpdate("");
        }

        if (jsonData.has("sub_data")) {
            categoryItem.setSubData(jsonData
                    .getString("sub_data"));
        } else {
            categoryItem.setSubData("");
        }

        // Read specific values of different type of apis
        if (jsonData.has("category_name")) {
            categoryItem.setItemName(jsonData
                    .getString("category_name"));
        } else {
            categoryItem.setItemName("");
        }

        // Read image thumb
        if (jsonData.has("image_id")) {
            // A thumbnail is set only when image_id exists, and its path and last update are not
            // defaulted. For {"category_name":"News"} the thumb is never set.
            ItemImage itemImage = new ItemImage();
            itemImage.setId(jsonData.getString("image_id"));
            if (jsonData.has("image_path")) {
                itemImage.setPath(jsonData
                        .getString("image_path"));
            }
            if (jsonData.has("image_last_update")) {
                itemImage.setLastUpdate(jsonData
                        .getString("image_last_update"));
            }
            categoryItem.setThumb(itemImage);
        }

        return categoryItem;
    }

    /**
     * 加工したJSONからカテゴリーの情報リストを解析します。
     * 
     * @param inputData 入力JSONdata文字列
     * @return List<CategoryItem>
     * @throws UnexpectedException 
     */
    public final static ArrayList<CategoryItem> parserCategoryList(
            final String inputData) throws UnexpectedException {
        JSONObject jsonData = CommonUtils.parseJson(inputData);
        return parseCategoryList(jsonData);
    }

    /**
     * 加工したJSONからカテゴリーの情報リストを解析します。
     * 
     * @param inputData 入力JSONオブジェクト
     * @return List<CategoryItem>
     * @throws UnexpectedException
     *             bugまたはJSONException
     */
    public final static ArrayList<CategoryItem> parseCategoryList(
            final JSONObject inputData) throws UnexpectedException {
        // A response without "categories" returns an empty list; items keep the array order.
        final ArrayList<CategoryItem> categoryList = new ArrayList<CategoryItem>();
        final JSONObject jsonData = inputData;
        try {
            // Any entry that is not an object, or that holds a non-integer numeric field, makes
            // the whole list fail as UnexpectedException.
            if (jsonData.has("categories")) {
                JSONArray categories = jsonData
                        .getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    categoryList.add(parseCategoryItem(categories
                            .getJSONObject(i)));
                }
            }
            return categoryList;
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * 加工したJSONからタイトルの情報を解析します。
     * 
     * @param context Context
     * @param inputData 入力JSONdata文字列
     * @return ArrayList<String>
     *             [0]: Main title
     *             [1]: Sub title
     * @throws UnexpectedException 
     * @throws ResponeException 
     */
    public final static ArrayList<String> parseGenreTitleFromFile(
            final Context context, final String inputData)
            throws UnexpectedException, ResponeException {
        JSONObject jsonData = CommonUtils.parseJson(inputData);
        return parseGenreTitleFromFile(context, jsonData);
    }

    /**
     * 加工したJSONからタイトルの情報を解析します。
     * 
     * @param context Context
     * @param jsonData 入力JSONオブジェクト
     * @return ArrayList<String>
     *             [0]: Main title
     *             [1]: Sub title
     * @throws UnexpectedException 
     * @throws ResponeException 
     */
    public final static ArrayList<String> parseGenreTitleFromFile(
            final Context context, final JSONObject jsonData)
            throws UnexpectedException, ResponeException {
        // Always ends up with exactly two entries: index 0 is the main title and index 1 is the
        // sub title.
        final ArrayList<String> titleArray = new ArrayList<String>();
        try {
            if (jsonData.has("main_title")) {
                final String mainTitle = jsonData
                        .getString("main_title");
                titleArray.add(mainTitle);
                // Each title found in the response is logged at warn level.
                CommonUtils.logWarn(LOG_TAG, "MAIN_TITLE: " + mainTitle);
            } else {
                // A missing main title falls back to the UI_GENRE_01 string resource, and a
                // missing sub title uses the same resource. For {"sub_title":"Sports"} the result
                // is [text of UI_GENRE_01, "Sports"].
                titleArray.add(context.getString(R.string.UI_GENRE_01));
            }
            // sub name array
            if (jsonData.has("sub_title")) {
                final String subTitle = jsonData
                        .getString("sub_title");
                titleArray.add(subTitle);
                CommonUtils.logWarn(LOG_TAG, "SUB_TITLE: " + subTitle);
            } else {
                titleArray.add(context.getString(R.string.UI_GENRE_01));
            }
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
        return titleArray;
    }

    /**
     * This is entry point of parse info API for Genre.
     * 
     * @param context the context.
     * @param inputStream
     *            response stream
     * @return GenreScreenContent
     * @throws UnexpectedException bug
     * @throws ResponeException server error
     * @throws SessionTimeoutException
     */
    public final static GenreScreenContent parseInfoFromGenreAndAdsResponse(
            final Context context, 
            final InputStream inputStream) throws UnexpectedException, 
            ResponeException, SessionTimeoutException {
        // Stream form: CommonUtils.convertStreamToJson reads the response, then the JSONObject
        // overload does all the parsing.
        return parseInfoFromGenreAndAdsResponse(context, CommonUtils
                .convertStreamToJson(inputStream));
    }

    /**
     * This is entry point of parse info API for Genre
     * 
     * @param context the context
     * @param inputStream
     *            response stream
     * @return GenreScreenContent
     * @throws UnexpectedException bug
     * @throws ResponeException server error
     * @throws SessionTimeoutException
     */
    public final static GenreScreenContent parseInfoFromGenreResponse(
            final Context context,
            final InputStream inputStream) throws UnexpectedException,
            ResponeException, SessionTimeoutException {
        // Stream form of the genre-only parser; it delegates in the same way.
        return parseInfoFromGenreResponse(context, CommonUtils
                .convertStreamToJson(inputStream));
    }

    /**
     * <b>ジャンル + アドAPIのレスポンスを解析します。</b>
     * 
     * @param context the context
     * @param jsonInputData
     *            JSONオブジェクト
     * @return GenreScreenContent
     * @throws UnexpectedException bug
     * @throws ResponeException server error
     * @throws SessionTimeoutException
     */
    public final static GenreScreenContent parseInfoFromGenreAndAdsResponse(
            final Context context, final JSONObject jsonInputData)
            throws UnexpectedException, SessionTimeoutException,
            ResponeException {
        // parseAdInfo below checks the same flag, so with writing mode on this path writes the
        // JSON twice.
        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(jsonInputData);
        }
        // 後続処理のために最終的な結果を格納するデータ構造
        final GenreScreenContent genreScreenContent = new GenreScreenContent();
        // 共通部分のパース
        try {
            // The header goes into a fresh content object; parseAdInfo below parses the header
            // again into that same object.
            GalaParser.parseHeader(jsonInputData, genreScreenContent);
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
        // 各部分のパース
        final Ad adInfo = parseAdInfo(jsonInputData, genreScreenContent);
        // Steps run in a fixed order: ad info, ad list (which can throw SessionTimeoutException),
        // categories, then titles. If any step throws, nothing is returned and the partly filled
        // content is dropped.
        final ArrayList<GenreAds> genreAdsList = parseAdsList(jsonInputData);
        final ArrayList<CategoryItem> categoryList = parseCategoryList(jsonInputData);
        final ArrayList<String> titleTextList = parseGenreTitleFromFile(
                context, jsonInputData);
        // 結果をGenreScreenContentに設定する
        genreScreenContent.setAdInfo(adInfo);
        // adInfo may be null when the response has no "ad" object; the ad list and category list
        // are never null.
        genreScreenContent.setAdsList(genreAdsList);
        genreScreenContent.setCategoryList(categoryList);
        genreScreenContent.setTitleArray(titleTextList);

        // App-indexing fields are read last, after all lists are set.
        setAppIndexingInfo(genreScreenContent, jsonInputData);

        // Logs the end of this API call once the content is fully built.
        LogUtils.logEndAPI("\u30b8\u30e3\u30f3\u30eb API");
        return genreScreenContent;
    }

    /**
     * This is for ジャンルAPI
     * 
     * @param context Context
     * @param inputJson
     *            JSONオブジェクト
     * @return GenreScreenContent
     * @throws UnexpectedException bug
     * @throws ResponeException server error
     * @throws SessionTimeoutException
     */
    public final static GenreScreenContent parseInfoFromGenreResponse(
            final Context context, final JSONObject inputJson)
            throws UnexpectedException, SessionTimeoutException,
            ResponeException {
        // With writing mode on, the raw JSON is dumped once before parsing.
        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(inputJson);
        }
        // 後続処理のために最終的な結果を格納するデータ構造
        final GenreScreenContent genreScreenContent = new GenreScreenContent();
        // 共通部分のパース
        try {
            // The header is parsed once here; this path never calls parseAdInfo.
            GalaParser.parseHeader(inputJson, genreScreenContent);
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
        // 各部分のパース
        final ArrayList<CategoryItem> categoryList = parseCategoryList(inputJson);
        // Unlike the combined path, no ad info is set, and the ad list is parsed after the titles.
        // A session timeout is therefore detected only after the categories and titles have been
        // parsed.
        final ArrayList<String> titleTextList = parseGenreTitleFromFile(
                context, inputJson);
        // 結果をGenreScreenContentに設定する
        genreScreenContent.setCategoryList(categoryList);
        genreScreenContent.setTitleArray(titleTextList);
        // parseAdsList may throw SessionTimeoutException here, and that exception propagates out
        // of this method.
        genreScreenContent.setAdsList(parseAdsList(inputJson));

        // App-indexing fields are copied last, as in the combined path.
        setAppIndexingInfo(genreScreenContent, inputJson);

        LogUtils.logEndAPI("\u30b8\u30e3\u30f3\u30eb API");
        return genreScreenContent;
    }

    /**
     * Copies the three optional appindexing_ strings onto the content. An absent key leaves its
     * field untouched.
     */
    private static void setAppIndexingInfo(GenreScreenContent genreScreenContent, JSONObject inputJson) throws UnexpectedException {

        // A null argument is only logged and skipped, so app indexing never makes a parse fail on
        // null.
        if(genreScreenContent == null || inputJson == null){
            CommonUtils.logError(LOG_TAG, "AppIndexing content is null");
            return;
        }

        try {
            if (inputJson.has("appindexing_title")) {
                genreScreenContent.setAppIndexTitle(inputJson
                        .getString("appindexing_title"));
            }

            if (inputJson.has("appindexing_appurl")) {
                genreScreenContent.setAppIndexAppUrl(inputJson
                        .getString("appindexing_appurl"));
            }

            if (inputJson.has("appindexing_weburl")) {
                genreScreenContent.setAppIndexWebUrl(inputJson
                        .getString("appindexing_weburl"));
            }
        } catch (JSONException e) {
            // Unlike the other catches here, this one logs the cause before mapping it to
            // UnexpectedException.
            CommonUtils.logError(LOG_TAG, "AppIndexing info check error", e);
            throw new UnexpectedException();
        }
    }

}
