/*
 * Turns the content detail API response into a DetailScreenContent, and reads the content title
 * and the FeelUX status from their own responses. parserDetailScreenContent reads the stream to
 * text, logs it, and hands the parsed object to parseDetailScreenContent. That method runs the
 * shared header check in GalaParser before parseContentDetail fills a ContentDetail.
 * parseContentDetail passes nested parts to the private helpers: images go through parseImage,
 * banners through parseBannerList, parseTopItem, parseRotateList and parseItem, and the extra data
 * and share lists through parseSoundInfo and parseShare. Every method is static, and the class
 * cannot be instantiated.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.ContentDetail;
import sharp.jp.android.makersiteappli.models.DetailScreenContent;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.Preview;
import sharp.jp.android.makersiteappli.models.ShareInfo;
import sharp.jp.android.makersiteappli.models.SoundInfo;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * パーサークラスです。
 */
public class DetailContentParser {

	/** ログタグ */
	private static final String LOG_TAG = "DetailContentParser";

	/** 画像サイズ Normal */
	private static final int IMAGE_SIZE_NORMAL = 0;
	/** 画像サイズ Small */
	private static final int IMAGE_SIZE_SMALL = 1;
	/** 画像サイズ Large */
	private static final int IMAGE_SIZE_LARGE = 2;
	/** タイトルTOP */
	public static final int ITEM_TYPE_TOP_TITLE = 0;
	/** クローズアップTOP */
	public static final int ITEM_TYPE_TOP_CLOSEUP = 1;
	/** バナーTOP */
	public static final int ITEM_TYPE_TOP_BANNER = 2;

	/**
	 * コンテンツ詳細APIのパーサー
	 * 
	 * @param response
	 *            取得先のレスポンス
	 * @return コンテンツ詳細画面データ
	 * @throws SessionTimeoutException
	 *             セッションタイムアウト
	 * @throws UnexpectedException
	 *             解析処理異常
	 * @throws ResponeException
	 *             通信エラー
	 */
	public static final DetailScreenContent parserDetailScreenContent(InputStream response)
			throws UnexpectedException, SessionTimeoutException, ResponeException {
		// The whole stream is read into one string first so the raw JSON can be logged before it
		// is parsed.
		String json = CommonUtils.convertStreamToString(response);
		LogUtils.logJsonResponseString("コンテンツ詳細 API", json);
		return parseDetailScreenContent(CommonUtils.parseJson(json));
	}

	/**
	 * コンテンツ詳細APIのパーサー
	 * 
	 * @param objJson
	 *            JSONオブジェクト
	 * @return コンテンツ詳細画面データ
	 * @throws SessionTimeoutException
	 *             セッションタイムアウト
	 * @throws UnexpectedException
	 *             解析処理異常
	 */
	public static final DetailScreenContent parseDetailScreenContent(JSONObject objJson)
			throws SessionTimeoutException, UnexpectedException {
		DetailScreenContent dts = new DetailScreenContent();
		try {
			// The header check must come first. A session timeout code throws
			// SessionTimeoutException straight out of this method, and any other error code ends
			// the parse before any detail fields are read.
			GalaParser.parseHeader(objJson, dts);
			dts.setContentDetail(parseContentDetail(objJson));
			LogUtils.logEndAPI("コンテンツ詳細 API");
			return dts;
		} catch (JSONException e) {
			throw new UnexpectedException();
		} catch (ResponeException e) {
			throw new UnexpectedException();
		}
	}

	/**
	 * コンテンツタイトル取得APIの共通エラーパーサー
	 * 
	 * @param in
	 *            取得先のレスポンス
	 * @return コンテンツタイトル
	 * @throws SessionTimeoutException
	 *             セッションタイムアウト
	 * @throws UnexpectedException
	 *             解析処理異常
	 */
	public static final String parserContentTitle(InputStream in) throws UnexpectedException,
			SessionTimeoutException {
		return parseContentTitle(CommonUtils.convertStreamToJson(in));
	}

	/**
	 * コンテンツタイトル取得APIの共通エラーパーサー
	 * 
	 * @param json
	 *            JSONオブジェクト
	 * @return コンテンツタイトル
	 * @throws SessionTimeoutException
	 *             セッションタイムアウト
	 * @throws UnexpectedException
	 *             解析処理異常
	 */
	public static final String parseContentTitle(JSONObject json) throws SessionTimeoutException,
			UnexpectedException {
		String resultTitle = "";
		try {
			// A timeout code wins over everything else in the response, and the title is never
			// read in that case.
			if (GalaParser.isSessionTimout(json)) {
				throw new SessionTimeoutException();
			}
			// The title is returned only when access_result is present and is not 1; otherwise, or
			// when content_title is missing, the result stays the empty string.
			if (json.has("access_result")
					&& json.getInt("access_result") != 1) {
				if (json.has("content_title")) {
					resultTitle = json.getString("content_title");
				}
			}
		} catch (JSONException e) {
			throw new UnexpectedException();
		}
		return resultTitle;
	}

	/**
	 * FeelUX有効/無効取得APIの共通エラーパーサー
	 * 
	 * @param in
	 *            取得先のレスポンス
	 * @return FeelUX有効/無効
	 * @throws SessionTimeoutException
	 *             セッションタイムアウト
	 * @throws UnexpectedException
	 *             解析処理異常
	 */
	public static final boolean parserFeelUXCheckResult(InputStream in) throws UnexpectedException,
			SessionTimeoutException {
		return parseFeelUXCheckResult(CommonUtils.convertStreamToJson(in));
	}

	/**
	 * FeelUX有効/無効取得APIの共通エラーパーサー
	 * 
	 * @param json
	 *            JSONオブジェクト
	 * @return FeelUX有効/無効
	 * @throws SessionTimeoutException
	 *             セッションタイムアウト
	 * @throws UnexpectedException
	 *             解析処理異常
	 */
	public static final boolean parseFeelUXCheckResult(JSONObject json) throws UnexpectedException,
			SessionTimeoutException {
		boolean resultValid = false;
		try {
			if (GalaParser.isSessionTimout(json)) {
				throw new SessionTimeoutException();
			}
			// FeelUX counts as enabled only when access_result is present and not 1 and
			// feelux_status equals "0" compared as text. A status of "1", a missing status or an
			// access_result of 1 all give false.
			if (json.has("access_result")
					&& json.getInt("access_result") != 1) {
				if (json.has("feelux_status")
						&& json.getString("feelux_status").equalsIgnoreCase(
								String.format("%d", Integer.valueOf(0)))) {
					resultValid = true;
				}
			}
		} catch (JSONException e) {
			throw new UnexpectedException();
		}
		return resultValid;
	}

	/**
	 * コンテンツ詳細を取得します。
	 * 
	 * @param jo
	 *            JSONオブジェクト
	 * @return コンテンツ詳細
	 * @throws JSONException
	 *             Jsonの取得で例外発生
	 */
	private static ContentDetail parseContentDetail(JSONObject jo) throws JSONException {
		// When the writing flag is set, the raw detail object is also handed to WritingDataUtils
		// before any field is read.
		if (WritingDataUtils.sWritingMode) {
			WritingDataUtils.writeToStorage(jo);
		}
		ContentDetail cd = new ContentDetail();
		// The thumbnail uses the normal-size image keys. parseImage returns an ItemImage even when
		// none of those keys exist, so a thumbnail is set on every call.
		cd.setThumb(parseImage(jo, IMAGE_SIZE_NORMAL));
		if (jo.has("content_id")) {
			cd.setId(jo.getString("content_id"));
		}
		if (jo.has("content_type")) {
			cd.setContentType(jo.getInt("content_type"));
		}
		if (jo.has("archive_type")) {
			cd.setArchiveType(jo.getInt("archive_type"));
		}
		if (jo.has("binary_data")) {
			cd.setBinaryData(jo.getString("binary_data"));
		}
		if (jo.has("save_path")) {
			cd.setSavePath(jo.getString("save_path"));
		}
		if (jo.has("need_auth")) {
			cd.setNeedAuth(jo.getInt("need_auth"));
		}
		if (jo.has("last_update")) {
			cd.setLastUpdate(jo.getString("last_update"));
		}
		if (jo.has("sub_data")) {
			cd.setSubData(jo.getString("sub_data"));
		}
		if (jo.has("content_title")) {
			cd.setTitle(jo.getString("content_title"));
		}
		if (jo.has("content_description")) {
			cd.setDescription(jo.getString("content_description"));
		}
		if (jo.has("large_category")) {
			cd.setLagerCategory(jo.getInt("large_category"));
		}
		if (jo.has("middle_category")) {
			cd.setMiddleCategory(jo.getInt("middle_category"));
		}
		if (jo.has("small_category")) {
			cd.setSmallCategory(jo.getInt("small_category"));
		}
		if (jo.has("content_copyright")) {
			cd.setCopyrightName(jo.getString("content_copyright"));
		}
		if (jo.has("play_time")) {
			cd.setPlayTime(jo.getString("play_time"));
		}
		if (jo.has("file_size")) {
			cd.setFileSize(jo.getString("file_size"));
		}
		// Missing price, ad_point and scoring_flag get explicit defaults ("0", -1 and 0), while
		// the other optional keys in this method are simply left unset when absent.
		if (jo.has("price")) {
			cd.setPrice(jo.getString("price"));
		} else {
			cd.setPrice("0");
		}
		if (jo.has("ad_point")) {
			cd.setGiftPoint(jo.getInt("ad_point"));
		} else {
			cd.setGiftPoint(-1);
		}
		if (jo.has("scoring_flag")) {
			cd.setScoringTarget(jo.getInt("scoring_flag"));
		} else {
			cd.setScoringTarget(0);
		}
		// An empty content_version string becomes version 0 instead of reaching getInt. A
		// non-empty value must still parse as an int, and a non-numeric one ends the whole parse
		// with JSONException.
		if (jo.has("content_version")) {
			if (!TextUtils.isEmpty(jo.getString("content_version"))) {
				cd.setVersionCode(jo.getInt("content_version"));
			} else {
				cd.setVersionCode(0);
			}
		} else {
			cd.setVersionCode(0);
		}
		// Each previews entry yields one Preview built from its small and large image keys, kept
		// in array order.
		if (jo.has("previews")) {
			JSONArray list = jo.getJSONArray("previews");
			final ArrayList<Preview> previews = new ArrayList<Preview>();
			for (int index = 0; index < list.length(); index++) {
				previews.add(parsePreview(list.getJSONObject(index)));
			}
			cd.setPrevies(previews);
		}
		// The banner list holds at most one TopItem and is set only when non-empty, so a missing
		// or empty banners block leaves the banner as ContentDetail had it.
		ArrayList<TopItem<Item>> banners = parseBannerList(jo);
		if (banners.size() > 0) {
			cd.setBanner(banners);
		}
		// This block reads id, price, need_auth and scoring_flag back from cd, so it must stay
		// after the lines that set them; moved earlier, each SoundInfo would get unset or default
		// values. For example, price "120P" gives every entry point 120, and need_auth 1 gives
		// needAuth true.
		if (jo.has("ext_binary_data")) {
			final int priceInt = getPointInt(cd.getPrice());
			final JSONArray list = jo.getJSONArray("ext_binary_data");
			final ArrayList<SoundInfo> soundInfos = new ArrayList<SoundInfo>();
			for (int index = 0; index < list.length(); index++) {
				final JSONObject ext = list.getJSONObject(index);
				// 追加データ
				soundInfos.add(parseSoundInfo(ext, cd.getId(), priceInt,
						cd.getNeedAuth() == 1 ? true : false, cd
								.getScoringTarget()));
			}
			cd.setSoundInfos(soundInfos);
		}
		if (jo.has("webview_url")) {
			cd.setEmbededWebViewURL(jo.getString("webview_url"));
		}
		// Each share_data element becomes one ShareInfo, kept in array order.
		if (jo.has("share_data")) {
			JSONArray jsArray = jo.getJSONArray("share_data");
			ArrayList<ShareInfo> shareInfoList = new ArrayList<ShareInfo>();
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject josObject = jsArray.getJSONObject(i);
				final ShareInfo shareInfo = parseShare(josObject);
				shareInfoList.add(shareInfo);
			}
			cd.setShareInfos(shareInfoList);
		}
		if (jo.has("appindexing_title")) {
			cd.setAppIndexTitle(jo.getString("appindexing_title"));
		}
		if (jo.has("appindexing_appurl")) {
			cd.setAppIndexAppUrl(jo.getString("appindexing_appurl"));
		}
		if (jo.has("appindexing_weburl")) {
			cd.setAppIndexWebUrl(jo.getString("appindexing_weburl"));
		}
		return cd;
	}

	/**
	 * 価格情報からポイント数を返します。
	 * 
	 * @param price
	 *            価格情報
	 * @return ポイント数
	 */
	private static int getPointInt(final String price) {
		// Only a price made of digits followed by P is read as points. "120P" gives 120, while the
		// default "0", any other text, or null give 0.
		if (price != null && price.matches("^\\d+P$")) {
			try {
				// The pattern allows any number of digits, so a value too big for int, such as
				// "99999999999P", throws here and also gives 0.
				return Integer.parseInt(price.substring(0, price.length() - 1));
			} catch (NumberFormatException ex) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 収録内容を返します。
	 * 
	 * @param ext
	 *            JSONオブジェクト
	 * @param parentId
	 *            コンテンツID
	 * @param point
	 *            価格情報
	 * @param needAuth
	 *            ユーザ認証要否
	 * @param scoringTarget
	 *            スコアリング対象
	 * @return 収録内容
	 * @throws JSONException
	 *             Jsonの取得で例外発生
	 */
	private static SoundInfo parseSoundInfo(final JSONObject ext, final String parentId,
			final int point, final boolean needAuth, final int scoringTarget) throws JSONException {
		// Each field is null when the key is absent or holds JSON null. The isNull check keeps a
		// JSON null from being read as the text "null".
		String subTitle = null;
		if (ext.has("sub_title") && !ext.isNull("sub_title")) {
			subTitle = ext.getString("sub_title");
		}
		String binaryData = null;
		if (ext.has("binary_data") && !ext.isNull("binary_data")) {
			binaryData = ext.getString("binary_data");
		}
		String lastUpdate = null;
		if (ext.has("last_update") && !ext.isNull("last_update")) {
			lastUpdate = ext.getString("last_update");
		}
		// Every SoundInfo carries the parent content's id, point, auth flag and scoring target, so
		// all entries of one content share those values. The last constructor argument is always
		// null here.
		return new SoundInfo(parentId, subTitle, binaryData, lastUpdate, point, needAuth,
				scoringTarget, null);
	}

	/**
	 * バナーリストを返します。
	 * 
	 * @param jsonOb
	 *            JSONオブジェクト
	 * @return データリスト
	 * @throws JSONException
	 *             Jsonの取得で例外発生
	 */
	private static ArrayList<TopItem<Item>> parseBannerList(JSONObject jsonOb) throws JSONException {
		// Always returns a list, never null, so the caller can check its size alone.
		ArrayList<TopItem<Item>> banners = new ArrayList<TopItem<Item>>();
		if (jsonOb.has("banners")) {
			JSONObject rotateJson = jsonOb.getJSONObject("banners");
			// parseTopItem returns null when banners has no non-empty rotates array, and then
			// nothing is added.
			if (parseTopItem(rotateJson) != null) {
				banners.add(parseTopItem(rotateJson));
			}
		}
		return banners;
	}

	/**
	 * アイテムを返します。
	 * 
	 * @param jo
	 *            JSONオブジェクト
	 * @return アイテムクラス
	 * @throws JSONException
	 *             Jsonの取得で例外発生
	 */
	private static Item parseItem(JSONObject jo) throws JSONException {
		// Unlike parseContentDetail, each missing key here gets an explicit default, "" for
		// strings and 0 for ints, so no Item field is left unset.
		Item item = new Item();
		if (jo.has("content_id")) {
			item.setId(jo.getString("content_id"));
		} else {
			item.setId("");
		}
		if (jo.has("content_title")) {
			item.setTitle(jo.getString("content_title"));
		} else {
			item.setTitle("");
		}
		if (jo.has("content_type")) {
			item.setContentType(jo.getInt("content_type"));
		} else {
			item.setContentType(0);
		}
		if (jo.has("archive_type")) {
			item.setArchiveType(jo.getInt("archive_type"));
		} else {
			item.setArchiveType(0);
		}
		if (jo.has("binary_data")) {
			item.setBinaryData(jo.getString("binary_data"));
		} else {
			item.setBinaryData("");
		}
		if (jo.has("need_auth")) {
			item.setNeedAuth(jo.getInt("need_auth"));
		} else {
			item.setNeedAuth(0);
		}
		if (jo.has("last_update")) {
			item.setLastUpdate(jo.getString("last_update"));
		} else {
			item.setLastUpdate("");
		}
		item.setThumb(parseImage(jo, IMAGE_SIZE_NORMAL));
		return item;
	}

	/**
	 * プレビューを返します。
	 * 
	 * @param json
	 *            JSONオブジェクト
	 * @return プレビュー
	 * @throws JSONException
	 *             Jsonの取得で例外発生
	 */
	private static Preview parsePreview(JSONObject json) throws JSONException {
		// Both images come from the same JSON object and differ only by the small_ and large_ key
		// prefixes.
		Preview previews = new Preview();
		previews.setSmallImage(parseImage(json, IMAGE_SIZE_SMALL));
		previews.setLagerImage(parseImage(json, IMAGE_SIZE_LARGE));
		return previews;
	}

	/**
	 * 画像を返します。
	 * 
	 * @param json
	 *            JSONオブジェクト
	 * @param type
	 *            画像サイズ
	 * @return 画像データ
	 * @throws JSONException
	 *             Jsonの取得で例外発生
	 */
	private static ItemImage parseImage(JSONObject json, int type) throws JSONException {
		String keyId = "";
		String savePath = "";
		String lastUpdate = "";
		// type picks the three key names to read. Any value other than the three size constants
		// returns null without touching the JSON.
		switch (type) {
		case IMAGE_SIZE_NORMAL:
			keyId = "image_id";
			savePath = "image_path";
			lastUpdate = "image_last_update";
			break;
		case IMAGE_SIZE_SMALL:
			keyId = "small_image_id";
			savePath = "small_image_path";
			lastUpdate = "small_image_last_update";
			break;
		case IMAGE_SIZE_LARGE:
			keyId = "large_image_id";
			savePath = "large_image_path";
			lastUpdate = "large_image_last_update";
			break;
		default:
			return null;
		}
		// Each key is optional, so the image may come back with no fields set.
		ItemImage image = new ItemImage();
		if (json.has(keyId)) {
			image.setId(json.getString(keyId));
		}
		if (json.has(savePath)) {
			image.setPath(json.getString(savePath));
		}
		if (json.has(lastUpdate)) {
			image.setLastUpdate(json.getString(lastUpdate));
		}
		return image;
	}

	/**
	 * TOPアイテムを返します。
	 * 
	 * @param jo
	 *            JSONオブジェクト
	 * @return TOPアイテム
	 * @throws JSONException
	 *             Jsonの取得で例外発生
	 */
	private static TopItem<Item> parseTopItem(JSONObject jo) throws JSONException {
		// Returns null unless rotates exists and has at least one element, which parseBannerList
		// relies on to skip empty banners.
		if (jo.has("rotates")) {
			JSONArray list = jo.getJSONArray("rotates");
			if (list != null && list.length() > 0) {
				TopItem<Item> topList = new TopItem<Item>();
				topList.setItems(parseRotateList(list));
				// size is read as a string and then parsed. A non-numeric value is only logged and
				// leaves the size unset, while a missing key sets 0.
				if (jo.has("size")) {
					try {
						topList.setSize(Integer
								.parseInt(jo.getString("size")));
					} catch (NumberFormatException e) {
						LogUtils.logParseNumberError("size",
								jo.getString("size"));
					}
				} else {
					topList.setSize(0);
				}
				return topList;
			}
		}
		return null;
	}

	/**
	 * アイテムリストを返します。
	 * 
	 * @param list
	 *            JSONアレー
	 * @return アイテムリスト
	 * @throws JSONException
	 *             Jsonの取得で例外発生
	 */
	private static ArrayList<Item> parseRotateList(JSONArray list) throws JSONException {
		ArrayList<Item> itemList = new ArrayList<Item>();
		if (list != null && list.length() > 0) {
			for (int i = 0; i < list.length(); i++) {
				// Every element must be a JSON object; any other element makes getJSONObject throw
				// and fails the whole detail parse.
				itemList.add(parseItem(list.getJSONObject(i)));
			}
		}
		return itemList;
	}

	/**
	 * 共有情報を返します。
	 * 
	 * @param josObject
	 *            JSONオブジェクト
	 * @return 共有情報
	 * @throws JSONException
	 *             Jsonの取得で例外発生
	 */
	private static ShareInfo parseShare(JSONObject josObject) throws JSONException {
		ShareInfo shareInfo = new ShareInfo();
		// Absent keys leave the matching ShareInfo fields unset.
		if (josObject.has("share_url")) {
			shareInfo.setShareUrl(josObject.getString("share_url"));
		}
		if (josObject.has("share_text")) {
			shareInfo.setShareText(josObject.getString("share_text"));
		}
		if (josObject.has("share_kind")) {
			shareInfo.setShareKind(josObject.getInt("share_kind"));
		}
		return shareInfo;
	}

	/**
	 * Throwing here blocks creating an instance even through reflection, since every member is
	 * static.
	 */
	private DetailContentParser() {
		throw new IllegalAccessError();
	}
}
