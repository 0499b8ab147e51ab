/*
 * Prepares the home-screen widgets whose ids arrive in the start intent's EXTRA_APPWIDGET_IDS
 * extra. onStart first checks three preference flags; if any is false it either loads the 4WC
 * default JSON and redraws at once, or fills the widgets with a tap-to-start placeholder
 * (firstViewSetting) that opens TopActivity, and returns. Otherwise it shows a progress bar,
 * schedules a redraw broadcast to InfoWidgetProvider 30 seconds out through viewRefresh, and, when
 * the NewWidgetProvider id list is non-null and the config setting is on, runs WidgetAsyncTask to
 * fetch widget data from the server; its onPostExecute schedules another redraw 1 second later.
 */
package sharp.jp.android.makersiteappli.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.TopActivity;
import sharp.jp.android.makersiteappli.appwidget.InfoWidgetProvider;
import sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.jsonparser.InfoWidgetParser;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.InfoWidgetUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

/**
 * Galapagos特有機能
 * Widget用イニシャライズ用サービス
 * [概要説明]
 * Widget用処理
 *
 */
public class InfoWidgetInitializeService extends Service {

	/**
	 * Tag passed to every CommonUtils log call in this class.
	 */
	private final String LOG_TAG = "InfoWidgetInitializeService";

	/**
	 * Delegates to onStart; START_REDELIVER_INTENT makes the system restart the service with the
	 * same intent if the process is killed before stopSelf, so the widget ids are not lost.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		CommonUtils.logInfo(LOG_TAG, "onStartCommand");
		onStart(intent, startId);
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		CommonUtils.logInfo(LOG_TAG, "onStart called");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Ids the caller asked to update; when null, all widget work is skipped and control goes
		// straight to stopSelf.
		int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

		CommonUtils.logInfo(LOG_TAG, "onStart: allWidgetIds = " + Arrays.toString(allWidgetIds));

		// Get all ids
		ComponentName thisWidget = new ComponentName(getApplicationContext(), NewWidgetProvider.class);
		// Ids currently placed for NewWidgetProvider, read from the system rather than the intent;
		// used only for logging and, further down, to decide whether the server request runs at
		// all.
		int[] allWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget);
		StringBuilder tmp = new StringBuilder();

		if(allWidgetIds2 != null){
			for (int i = 0; i < allWidgetIds2.length; i++) {
				tmp.append(allWidgetIds2[i] + " ");
			}
			CommonUtils.logInfo(LOG_TAG, "onStart: allWidgetIds2 = " + tmp);
		}

		// One RemoteViews on InfoWidgetProvider.LAYOUT_BASE is shared by every branch and every id
		// below, so changes made for one id carry over to the next.
		RemoteViews views = new RemoteViews(getPackageName(), InfoWidgetProvider.LAYOUT_BASE);

		if(allWidgetIds != null){

			boolean isEula    = PreferenceUtils.getEulaKey(getApplicationContext());                 // EULA
			boolean isWidgetEula = PreferenceUtils.getWidgetEulaKey(getApplicationContext());        // Widget EULA
			boolean is4WCDefaultJsonRead = PreferenceUtils.getIs4WCDefaultJsonRead(getApplicationContext());   // ４WC デフォルト Json 読み込み済みか？

			// All three flags must be true to reach the normal update path; for example EULA
			// accepted but widget EULA not yet accepted still lands here.
			if(!isEula || !isWidgetEula || !is4WCDefaultJsonRead){
				CommonUtils.logDebug(LOG_TAG, "onStart: EULA");
				// 4WC デフォルトデータ存在チェック
				if(InfoWidgetUtils.Is4wcDefaultJsonExists(getApplicationContext())){
					// 4WC デフォルトデータ存在している。
					//また、4WC デフォルトデータ Load実施
					try {
						// The three exceptions are swallowed, so the widgets still switch to the
						// progress state and redraw even when this load failed.
						InfoWidgetUtils.load4wcDefaultJson(getApplicationContext());
					} catch (UnexpectedException e) {
						// 想定外のエラー
					} catch (ResponeException e) {
						// サーバエラー
					} catch (SessionTimeoutException e) {
						// セッションタイムアウトエラー
					}

					// Hides the update button and shows the progress bar on each widget before the
					// immediate redraw replaces the content.
					for (int widgetId : allWidgetIds) {
						////////////////////////////////
						// 再取得ボタン一時非表示
						///////////////////////////////
						views.setViewVisibility(R.id.widget_btn_update, View.GONE);

						///////////////////////////////
						// 進捗ウィジェットの表示処理
						///////////////////////////////
						views.setViewVisibility(R.id.progressBar_update, View.VISIBLE);

						appWidgetManager.updateAppWidget(widgetId, views);
					}

					InfoWidgetUtils.viewRefreshImmediate(allWidgetIds, getApplicationContext());			// 画面再描画(すぐ)

				}else{
					// 画面を初期化してから、タップでTopActivityを起動するよう設定
					firstViewSetting(views);

					// Every widget gets the same placeholder; tapping any of its four areas
					// launches TopActivity as a launcher-style MAIN intent with ext_boot_from set
					// to 4, the Widget_Start marker and the full id array.
					for(int id : allWidgetIds){
						CommonUtils.logInfo(LOG_TAG, "onStart: set EULA Button id = " + id);
						
						Intent serviceIntent = new Intent(getApplicationContext(), TopActivity.class);

						// 起動要因
						serviceIntent.putExtra("ext_boot_from", 4);

						// Androidメニューアイコンカテゴリ
						serviceIntent.addCategory(Intent.CATEGORY_LAUNCHER);

						// Android 共通一致等情報
						serviceIntent.setAction(Intent.ACTION_MAIN);

						// 独自定義（どこからきたか判別用）
						serviceIntent.putExtra("sharp.jp.android.makersiteappli.service", "Widget_Start");

						// 対象ウィジェットID群
						serviceIntent.putExtra("sharp.jp.android.makersiteappli.service_Array", allWidgetIds);

						// Request code 0 with FLAG_UPDATE_CURRENT means each loop pass matches the
						// same PendingIntent and overwrites its extras; since the extras are
						// identical for every id, all widgets share it. FLAG_IMMUTABLE is added
						// only where CommonUtils.isMorHigher is true.
						PendingIntent pendingIntent;
						if(CommonUtils.isMorHigher()){
							pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						}else{
							pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						}

						views.setOnClickPendingIntent(R.id.widget_btn_right, pendingIntent);		// 右ボタン
						views.setOnClickPendingIntent(R.id.widget_btn_left, pendingIntent);		// 左ボタン
						views.setOnClickPendingIntent(R.id.widget_btn_update, pendingIntent);	// 更新ボタン
						views.setOnClickPendingIntent(R.id.widgetListContainer, pendingIntent);	// リスト群

						appWidgetManager.updateAppWidget(id, views);							// 変更反映
					}
				}
				// Returns without showing the progress state or contacting the server until all
				// three flags are set.
				return;
			}

			// 4WC デフォルトデータ存在チェック
			if(!InfoWidgetUtils.getIsDefaultContentExist(getApplicationContext())){
				// 4WC デフォルトデータ存在しない。
				//また、4WC デフォルトデータ Load実施
				try {
					// On success the widgets are redrawn immediately; on any of the three
					// exceptions the progress step and immediate redraw inside this try are
					// skipped, but the general path below still runs.
					InfoWidgetUtils.load4wcDefaultJson(getApplicationContext());

					for (int widgetId : allWidgetIds) {
						////////////////////////////////
						// 再取得ボタン一時非表示
						///////////////////////////////
						views.setViewVisibility(R.id.widget_btn_update, View.GONE);

						///////////////////////////////
						// 進捗ウィジェットの表示処理
						///////////////////////////////
						views.setViewVisibility(R.id.progressBar_update, View.VISIBLE);

						appWidgetManager.updateAppWidget(widgetId, views);
					}

					InfoWidgetUtils.viewRefreshImmediate(allWidgetIds, getApplicationContext());			// 画面再描画(すぐ)

				} catch (UnexpectedException e1) {
					// 終了処理
				} catch (ResponeException e1) {
					// 終了処理
				} catch (SessionTimeoutException e1) {
					// 終了処理
				}
			}

			// The progress state is shown for every id whether or not the server request below is
			// started.
			for (int widgetId : allWidgetIds) {
				CommonUtils.logInfo(LOG_TAG, "onStart: Show widget updating ProgressBar: id = "	+ widgetId);
				///////////////////////////////
				// 再取得ボタン一時非表示
				///////////////////////////////
				views.setViewVisibility(R.id.widget_btn_update, View.GONE);

				///////////////////////////////
				// 進捗ウィジェットの表示処理
				///////////////////////////////
				views.setViewVisibility(R.id.progressBar_update, View.VISIBLE);
				
				appWidgetManager.updateAppWidget(widgetId, views);
			}

			// 画面再描画(30秒後)
			viewRefresh(intent, 30);

			// The 30-second redraw is already scheduled at this point, so returning here still
			// leaves a later redraw for each id; only the request is skipped.
			if(allWidgetIds2 == null){
				// 通信処理は行わない！
				// いったんここでreturn
				CommonUtils.logDebug(LOG_TAG, "onStart: allWidgetIds2 == null");
				return;
			}

			// An empty id array skips the request; CommonUtils.isConfigInfoWidgetOn then gates it
			// further.
			if(allWidgetIds.length > 0){
				boolean bSettingExecCheck = CommonUtils.isConfigInfoWidgetOn(getApplicationContext());
				if(bSettingExecCheck){
					// SDK level comes from DeviceInfo; at HONEYCOMB (11) or higher the task uses
					// the thread-pool executor so it can run alongside other AsyncTasks, which
					// plain execute would serialize there.
					int OSVer = DeviceInfo.getDeviceInfo(getApplicationContext()).getAndroidSDKVersion();
					CommonUtils.logInfo(LOG_TAG, "sdkVersion:" + OSVer + ":" + Build.VERSION_CODES.HONEYCOMB);

					//////////////////////////////////////////////////////////////////////////////////////////////
					// 11: HONEYCOMB
					// 10: GINGERBREAD_MR1
					// POINT!!:
					// HONEYCOMB以上では[AsyncTask.executeOnExecutor]、未満では[AsyncTask.execute]で呼び出す
					///////////////////////////////////////////////////////////////////////////////////////////
					if(OSVer >= Build.VERSION_CODES.HONEYCOMB){
						new WidgetAsyncTask(this, intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						new WidgetAsyncTask(this, intent).execute();
					}
					CommonUtils.logInfo(LOG_TAG, "------WidgetAsyncTask-START------");
				}else{
					CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: check of in UISetting => not request server!");
				}
			}else{
				CommonUtils.logDebug(LOG_TAG, "onStart: allWidgetIds.length <= 0");
			}
		}
		// The service stops right after starting the task; the task holds this service instance
		// and later calls viewRefresh on it.
		stopSelf();
	}

	/**
	 * (内部クラス)
	 * Widgetの表示更新は
	 * 処理が終了した後に行いたい！
	 *
	 */
	private class WidgetAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Always the owning service in the shown calls; onPostExecute casts it back to
		 * InfoWidgetInitializeService.
		 */
		private Context mContext;
		/**
		 * Original start intent; its EXTRA_APPWIDGET_IDS are reused for the final redraw.
		 */
		private Intent mIntent;

		/**
		 * コンストラクタ
		 * インテントも保持
		 * @param context
		 * @param intent
		 */
		public WidgetAsyncTask(Context context, Intent intent){
			this.mContext = context;
			this.mIntent  = intent;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Builds WIDGET_DATA_URL plus cpv (version name), osv (SDK level) and dev (brand and
			// model), each URL-encoded with the platform default charset; an empty value leaves
			// just the key, e.g. version "1.0", SDK 23 and no model give "?cpv=1.0&osv=23&dev=".
			try {
				DeviceInfo deviceinfo = DeviceInfo.getDeviceInfo(InfoWidgetInitializeService.this);

				LogUtils.logStartAPI("ウィジェット API");
				CommonUtils.logDebug(LOG_TAG, "[WIDGET] now: " + new Date());

				if (deviceinfo != null) {
					StringBuffer sb = new StringBuffer();
					sb.append(ServerConnectionUtils.WIDGET_DATA_URL);

					// アプリバージョン
					sb.append("?cpv=");
					if(!TextUtils.isEmpty(deviceinfo.getVersionName())){
						sb.append(URLEncoder.encode(deviceinfo.getVersionName()));
					}else{
						sb.append("");
					}

					// OS Version
					sb.append("&osv=");
					// String.valueOf of an int is never empty, so osv always carries the number.
					if(!TextUtils.isEmpty(String.valueOf(deviceinfo.getAndroidSDKVersion()))){
						sb.append(URLEncoder.encode(String.valueOf(deviceinfo.getAndroidSDKVersion())));
					}else{
						sb.append("");
					}

					// 端末情報
					sb.append("&dev=");
					if(!TextUtils.isEmpty(deviceinfo.getBrandAndModel())){
						sb.append(URLEncoder.encode(deviceinfo.getBrandAndModel()));
					}else{
						sb.append("");
					}

					CommonUtils.logDebug(LOG_TAG, "[WIDGET] 0002");

					// The request and parse run only when CommonUtils.hasSDCard is true; otherwise
					// the task ends without data and only the redraw follows.
					try {
						// SDカードがある場合のみ取得する
						if(CommonUtils.hasSDCard()){

							CommonUtils.logDebug(LOG_TAG, "[WIDGET] JSON-READ-START." + sb.toString());
							InfoWidgetParser.parserWidget(mContext, ServerConnectionUtils.makeRequestWidget(sb.toString()));
						}
					} catch (SessionTimeoutException ex) {
						// セッションタイムアウトエラー
					} catch (ResponeException ex) {
						// サーバーエラー時はエラーコードの出力に留める
						CommonUtils.logError(LOG_TAG, "GALAPAGOS WIDGET: server error code: " + ex.getErrorCode());

						// A server error clears the first-display-widget preference; a session
						// timeout leaves it unchanged and is otherwise ignored.
						PreferenceUtils.saveFirstDisplayWidget(getApplicationContext(), false);
					}
					// Skipped when an UnexpectedException escapes to the outer catch, so the end
					// log appears only for requests that finished or hit the two caught errors.
					LogUtils.logEndAPI("ウィジェット API");
				}
			} catch (UnexpectedException e) {
				CommonUtils.logDebug(LOG_TAG, "[WIDGET] JSON-READ-NG1");
				LogUtils.logUnexpectedException();
			}
			CommonUtils.logDebug(LOG_TAG, "[WIDGET] JSON-READ-END");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground, whatever its outcome, and schedules a
			// redraw 1 second out.
			super.onPostExecute(result);
			CommonUtils.logInfo(LOG_TAG, "-debug-----onPostExecute()-----");
			((InfoWidgetInitializeService)mContext).viewRefresh(mIntent, 1);
		}
	}

	/**
	 * 画面リフレッシュ処理
	 * @param intent
	 * @param delay
	 */
	private void viewRefresh(Intent intent, int delay) {
		// For each id, schedules a one-shot alarm that broadcasts the action below to
		// InfoWidgetProvider with that id, delay seconds from now.
		int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		for (int appWidgetId : allWidgetIds) {

			CommonUtils.logInfo(LOG_TAG, "viewRefresh: id = " + appWidgetId
					+ ", timer = " + delay);

			Intent timerIntent = new Intent(getApplicationContext(),InfoWidgetProvider.class);
			timerIntent.setAction("jp.co.welrirel.android.intent.action.SHSHOW_APPWIDGET_STOP");
			timerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			PendingIntent pendingIntent;
			if(CommonUtils.isMorHigher()){
				// Using the widget id as request code keeps one PendingIntent per widget, so a
				// later call replaces that widget's pending alarm: called with 30 at time t and
				// with 1 at t+5, the only alarm left fires at t+6.
				pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, timerIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}else{
				pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, timerIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			}
			AlarmManager alarm =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, delay);
			// RTC does not wake the device; if it is asleep the broadcast is delivered at the next
			// wake.
			alarm.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
		}
	}

	/**
	 * 初期表示設定
	 */
	private void firstViewSetting(RemoteViews views) {

		// Builds the tap-to-start placeholder: one list row, in the large layout when the font
		// scale is large, whose text is the start prompt and whose icon, title and genre views are
		// hidden.
		CommonUtils.logInfo(LOG_TAG, "firstViewSetting");
		/////////////////////////////////////////////////////
		// 項目群 の領域作成
		/////////////////////////////////////////////////////
		// each item
		RemoteViews rvItem = new RemoteViews(getPackageName(), R.layout.app_widget_info_item);
		int ll_item;

		/////////////////////////////////////////////////////
		// 01,2 の領域作成
		/////////////////////////////////////////////////////
		if (DeviceInfo.isLargeFontScale(getApplicationContext())) {
			ll_item = R.layout.app_widget_info_item_list_large;
		} else {
			ll_item = R.layout.app_widget_info_item_list;
		}

		/////////////////////////////////////////////////////
		// item list 項目
		/////////////////////////////////////////////////////
		RemoteViews rvItemList = new RemoteViews(getPackageName(), ll_item);

		rvItemList.setTextViewText(R.id.widgetListText,
				"タップしてウィジェットを開始します"
		);

		/////////////////////////////////////////////////////
		// 不要項目不可視化
		/////////////////////////////////////////////////////
		rvItemList.setViewVisibility(R.id.widgetListImageIcon, View.GONE);				// アイコン
		rvItemList.setViewVisibility(R.id.widgetListTitle,View.GONE);					// タイトル
		rvItemList.setViewVisibility(R.id.widgetLinearImageGenre,View.GONE);			// ジャンルイメージ枠
		rvItemList.setViewVisibility(R.id.widgetListImageGenre, View.GONE);				// ジャンルイメージ

		// The row is nested into the item, which is then appended to widgetListContainer of the
		// caller's views, the fresh layout built in that onStart call.
		rvItem.addView(R.id.widgetListLayout, rvItemList);

		/////////////////////////////////////////////////////
		// メインレイアウト処理
		/////////////////////////////////////////////////////
		views.addView(R.id.widgetListContainer, rvItem);			// リスト群を追加
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Service is used only through start commands; returning null refuses binding.
		return null;
	}
}
