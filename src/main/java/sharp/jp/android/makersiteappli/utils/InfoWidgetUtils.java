/*
 * Supports an app widget's bundled default content. It checks for and parses a JSON file from
 * assets only once, tracking this with a saved flag and a look at the published content, and it
 * maps bundled image names to drawable resources. It also sends per-widget broadcasts asking
 * InfoWidgetProvider to show that default content. The published content ids read through
 * WidgetContentDao are split by the "0010" prefix, both to test whether only such ids are
 * published and to decide whether default content still counts as present.
 */
package sharp.jp.android.makersiteappli.utils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.appwidget.InfoWidgetProvider;
import sharp.jp.android.makersiteappli.dao.WidgetContentDao;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.jsonparser.InfoWidgetParser;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.Widget;

/**
 * インフォウィジェットに関するユーティリティクラス.
 */
public class InfoWidgetUtils {

	/** ログ用タグ */
	private static final String LOG_TAG = "[InfoWidgetUtils]";

	/**
	 * The asset directory and file name are kept apart because the existence check lists the
	 * directory and compares names, while loading opens the joined path.
	 */
	private static final String WC_DEfAULT_JSON_DIR = "jsons/ver.6.0";
	private static final String WC_DEfAULT_JSON_FILENAME = "4wc_default.json";
	private static final String WC_DEFAULT_JSON_PATH = WC_DEfAULT_JSON_DIR + "/" + WC_DEfAULT_JSON_FILENAME;

	/**
	 * An anonymous HashMap subclass filled by an instance initializer; the keys are exact file
	 * names including their extension, and each value is the matching drawable id.
	 */
	private  static Map<String, Integer> imageResourceMap = new HashMap<String, Integer>(){
		{
			put("ic_4wc01.jpg" , Integer.valueOf(R.drawable.ic_4wc01) );
			put("ic_4wc02.png" , Integer.valueOf(R.drawable.ic_4wc02) );
			put("ic_4wc03.png" , Integer.valueOf(R.drawable.ic_4wc03) );
			put("ic_4wc04.png" , Integer.valueOf(R.drawable.ic_4wc04) );
			put("ic_4wc05.png" , Integer.valueOf(R.drawable.ic_4wc05) );
		}
	};

	/**
	 * 4wc_default.jsonの存在チェックを行う
	 *
	 * @param context コンテキスト
	 * @return true：存在する、false：存在しない
	 */
	public static boolean Is4wcDefaultJsonExists(Context context) {
		boolean isExist = false;
		AssetManager assetManager = context.getResources().getAssets();
		String list[];
		try {
			// list returns the names of the directory's direct entries, which are compared exactly
			// against the file name.
			list = assetManager.list(WC_DEfAULT_JSON_DIR);
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(WC_DEfAULT_JSON_FILENAME)) {
					isExist = true;
					break;
				}
			}
		} catch (IOException iOException) {
			// An IOException is logged and the method reports false.
			CommonUtils.logError(LOG_TAG, "Is4wcDefaultJsonExists IOException", iOException);
		}
		CommonUtils.logDebug(LOG_TAG, "Is4wcDefaultJsonExists isExist=" + isExist);

		return isExist;

	}

	/**
	 * assetsフォルダに置いてある4wc_default.jsonを読み込む.
	 *
	 * @param context コンテキスト
	 * @return 読み込んだウィジェット情報。読み込み済みの場合はnull
	 */
	public static final Widget load4wcDefaultJson(Context context) throws UnexpectedException,
			SessionTimeoutException, ResponeException {
		InputStream inputStream = null;
		AssetManager assetManager = context.getResources().getAssets();

		// Parsing is skipped only when the saved flag is set and default content is still present;
		// with the flag set but that content gone, the file is parsed again.
		if (PreferenceUtils.getIs4WCDefaultJsonRead(context) && getIsDefaultContentExist(context)) {
			// 既に読み込み済みのマイ情報がある場合は読み込みしない.
			CommonUtils.logDebug(LOG_TAG, "load4wcDefaultJson default file already loading.");
			return null;
		}
		// ASSETマネージャで4wc_default.jsonを読み込み.
		try {
			inputStream = assetManager.open(WC_DEFAULT_JSON_PATH);
		} catch (IOException iOException) {
			CommonUtils.logError(LOG_TAG, "load4wcDefaultJson IOException", iOException);
		}
		Widget widget =  InfoWidgetParser.parserWidget(context, inputStream);
		// The flag is saved after parsing, so the next call takes the early return as long as
		// getIsDefaultContentExist also holds.
		PreferenceUtils.saveIs4WCDefaultJsonRead(context , true);
		return widget;
	}

	/**
	 * 指定ウィジェットに4wcデフォルト表示のブロードキャストを送信する.
	 */
	public static void viewRefreshImmediate(int[] appWidgetIds, Context context) {
		// One broadcast is sent per widget id, as an explicit intent to InfoWidgetProvider whose
		// extras carry the widget id and a "4wcDefaultShow" marker.
		for (int appWidgetId : appWidgetIds) {
			CommonUtils.logInfo(LOG_TAG, "viewRefreshImmediate: id = " + appWidgetId);
			Intent intent = new Intent(context.getApplicationContext(), InfoWidgetProvider.class);
			intent.setAction("jp.co.welrirel.android.intent.action.SHSHOW_APPWIDGET_STOP");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra("sharp.jp.android.makersiteappli.service", "4wcDefaultShow");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 4wcデフォルト画像をリソースから取得する. 該当しない場合はnull.
	 */
	public static Bitmap get4wcDefaultItemImageBitmap(Context context, ItemImage itemImage) {
		// A path is mapped only when it starts with "ic_4wc" and is an exact map key; any other
		// path returns null.
		if(itemImage.getPath() != null && itemImage.getPath().startsWith("ic_4wc") && imageResourceMap.containsKey(itemImage.getPath())) {
			return BitmapFactory.decodeResource(context.getResources(), imageResourceMap.get(itemImage.getPath()));
		} else {
			return null;
		}
	}

	/**
	 * 設定インフォのローカルコンテンツのみかどうかを確認する.
	 * @param context コンテキスト
	 * @return true：ローカルコンテンツのみ、false：ローカルコンテンツ以外の記事も有効.
	 */
	public static boolean isPublishedOnly4wcContent(Context context){
		CommonUtils.logDebug( LOG_TAG , "isPublishedOnly4wcContent() start");
		WidgetContentDao dao = new WidgetContentDao(context);
		String result[] = dao.getPublishedContentId();
		boolean booRet = false;
		// A null or empty id list gives false; any id not starting with "0010" also gives false.
		if (result != null && result.length > 0) {
			booRet = true;
			for (String contentId : result) {
				if (!contentId.startsWith("0010")) {
					booRet = false;
					break;
				}
			}
		}
		CommonUtils.logDebug( LOG_TAG , "isPublishedOnly4wcContent() end. ret = " + booRet);
		return booRet;
	}

	/**
	 * 設定インフォのローカルコンテンツ保持為の件数識別.
	 * @param context コンテキスト
	 * @return true：ローカルコンテンツが存在するか、その他の記事が8件を超える、false：それ以外.
	 */
	public static boolean getIsDefaultContentExist(Context context){
		WidgetContentDao dao = new WidgetContentDao(context);
		String result[] = dao.getPublishedContentId();
		boolean booRet = false;
		int cnt4wc = 0;
		int cntOther = 0;
		if(result != null && result.length > 0) {
			for (String contentId : result) {
				// Ids are split by the "0010" prefix into two counters.
				if(contentId.startsWith("0010")) {
					cnt4wc++;
				} else {
					cntOther++;
				}
			}

		}
		// The result is true if at least one "0010" id exists, or if more than 8 other ids do;
		// with no "0010" ids, 8 others give false and 9 give true.
		if ( (cnt4wc != 0) || (cntOther > 8)) {
			booRet = true;
		}
		return booRet;
	}
}
