/*
 * Runs a home-screen information widget that shows two content cards at a time from locally stored
 * rows, pages through them, and refreshes them from a server. Broadcasts arrive in onReceive. Left
 * and right taps move a per-widget position kept in appwidgetData and redraw through
 * viewChangeSlide. The update action asks serviceStart to refresh: it starts a service below
 * Android O and schedules a job from O on. The stop action reloads data, redraws, and arms the
 * daily update alarm and a three-second page turn. setContentsAllData must fill the shared static
 * arrays before any redraw reads them.
 */
package sharp.jp.android.makersiteappli.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BaseActivity;
import sharp.jp.android.makersiteappli.activity.ContentGenreTopActivity;
import sharp.jp.android.makersiteappli.activity.DetailContentActivity;
import sharp.jp.android.makersiteappli.activity.ListContentActivity;
import sharp.jp.android.makersiteappli.activity.TopActivity;
import sharp.jp.android.makersiteappli.activity.WebViewActivity;
import sharp.jp.android.makersiteappli.dao.WidgetContentDao;
import sharp.jp.android.makersiteappli.exception.CacheDirNotAvailableException;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.jsonparser.InfoWidgetParser;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.models.WigetContent;
import sharp.jp.android.makersiteappli.service.GalapagosJobService;
import sharp.jp.android.makersiteappli.service.InfoWidgetInitializeService;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.InfoWidgetUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

/**********************************************
 * Android用情報ウィジェットクラス
 *********************************************/

public class InfoWidgetProvider extends AppWidgetProvider {

    private static final String LOG_TAG = "InfoWidgetProvider";

    /**
     * Zero until the stop branch of onReceive records a refresh. After a process restart the
     * screen-on branch therefore skips its day-old check. The stop branch instead treats 0 as more
     * than a day old and asks the DAO for updated data.
     */
    private static long updateDate = 0; //最後にデータ更新を行った時刻
    /**
     * Index of the right-hand card last shown by any widget. onReceive loads it from appwidgetData
     * for the widget being paged. When that widget has no entry yet, it falls back to this shared
     * value.
     */
    private static int current = 0;

    /**
     * Parallel arrays indexed by row position and filled by setContentsAllData: slot i of each
     * holds the same row's image, description, title, genre label and tap target. The ten slots
     * are shared by every widget instance. Slots at or above message_max may still hold rows from
     * an earlier, longer load, because they are never cleared.
     */
    private final static Bitmap[] wallPaperBitmap = new Bitmap[10];
    private final static String[] message = new String[10];
    private final static String[] title = new String[10];
    private final static String[] genreId = new String[10];
    private final static TransitionObject[] destination = new TransitionObject[10];

    /**
     * Count of valid rows, reset by every setContentsAllData call. When it is 0, callers draw the
     * bare base layout instead of calling viewChangeSlide, which keeps every index they compute
     * inside the loaded rows.
     */
    private static int message_max = message.length;

    /**
     * Assigned only in onUpdate, from AppWidgetManager. It stays null in a process that has
     * received other broadcasts but no onUpdate yet. serviceStart, the screen-on branch,
     * onDisabled and destinationActivity all read it.
     */
    private static int[] allWidgetIds = null;// 全てのウィジェットIDを管理します

    /**
     * Static, so the screen receivers in onUpdate are registered once per process, even though the
     * system creates a new provider object for each broadcast.
     */
    private static boolean screenReceiversRegistered = false;

    /**
     * Base widget layout holding the buttons, logo, progress bar and widgetListContainer.
     * LAYOUT_LEFT or LAYOUT_RIGHT is the inner row added into that container, chosen by the paging
     * direction.
     */
    public static int LAYOUT_BASE = R.layout.app_widget_info;
    private static int LAYOUT_LEFT = R.layout.app_widget_info_item_left;
    private static int LAYOUT_RIGHT = R.layout.app_widget_info_item_right;

    /**
     * Resource drawn in place of a row image whose bitmap is null.
     */
    private final static int defaultImageIds[] = {R.drawable.icon_brank};

    private final static String[] imageGenre = new String[10];

    /**
     * Content ids compared by isSameContentIdShowing. While mPreviousContentId is empty, that
     * check returns false.
     */
    private static String mCurrentContentId = "";
    private static String mPreviousContentId = "";


    /**
     * Display labels for numeric genre ids. setContentsAllData and getGenleName turn ids into
     * these strings, and several of them are reachable only through getGenleName.
     */
    private static final String GENRE_NAME_SLIDE          = "スライド";
    private static final String GENRE_NAME_MENU           = "ボトムメニュー";
    private static final String GENRE_NAME_MIXPICKUP      = "ピックアップ";
    private static final String GENRE_NAME_NAVI_MENU      = "ナビメニュー";
    private static final String GENRE_NAME_TABMENU        = "タブメニュー";
    private static final String GENRE_NAME_APP_RECOMMEND  = "おすすめ";  //アプリケーションのおすすめ
    private static final String GENRE_NAME_NFP_PICKUP     = "NFPピックアップ";
    private static final String GENRE_NAME_OSUSUMELINK    = "オススメリンク";
    private static final String GENRE_NAME_SPLASH         = "起動ポップアップ";
    private static final String GENRE_NAME_APP            = "アプリケーション";
    private static final String GENRE_NAME_WALLPAPER      = "壁紙";
    private static final String GENRE_NAME_MAIL           = "メッセージ素材";
    private static final String GENRE_NAME_BOOK           = "電子書籍";
    private static final String GENRE_NAME_KNOWHOW        = "使いこなし";
    private static final String GENRE_NAME_TIPS           = "SHスマホ活用術";  //Tips
    private static final String GENRE_NAME_SUPPORT        = "サポート";  //サポート
    private static final String GENRE_NAME_HELP           = "アプリの使い方"; //アプリの使い方
    private static final String GENRE_NAME_DICTIONARY     = "ダウンロード辞書";
    private static final String GENRE_NAME_3D             = "３Ｄコンテンツ";
    private static final String GENRE_NAME_SOUND          = "サウンド";
    private static final String GENRE_NAME_DLFONT         = "ダウンロードフォント";
    private static final String GENRE_NAME_PRODUCT_INFO   = "製品情報";  //製品情報
    private static final String GENRE_NAME_INFO           = "製品情報サポート";  //製品情報サポート
    private static final String GENRE_NAME_INDUCTION_HEADER = "ヘッダー";
    private static final String GENRE_NAME_INDUCTION_CONTENT = "関連コンテンツ";
    private static final String GENRE_NAME_INDUCTION_FOOTER = "フッター";

    /**
     * Custom actions that the buttons and alarms send back to this provider through
     * newPenndingIntent, and that onReceive branches on. PendingIntents are matched by action and
     * request code, so each action and widget id pair gets its own PendingIntent and its own
     * alarm.
     */
    public static final String APPWIDGET_LEFT   = "jp.co.welrirel.android.intent.action.SHSHOW_APPWIDGET_LEFT";
    public static final String APPWIDGET_RIGHT  = "jp.co.welrirel.android.intent.action.SHSHOW_APPWIDGET_RIGHT";
    public static final String APPWIDGET_UPDATE = "jp.co.welrirel.android.intent.action.SHSHOW_APPWIDGET_UPDATE";
    public static final String APPWIDGET_STOP   = "jp.co.welrirel.android.intent.action.SHSHOW_APPWIDGET_STOP";

    /**
     * Tags returned by getActivityName, one per BootFrom value.
     */
    public static final String TAG_TOP = "top";
    public static final String TAG_TOP_SP = "top_sp";
    public static final String TAG_TOP_PD = "top_pd";
    public static final String TAG_TOP_UF = "top_uf";
    public static final String TAG_TOP_EJ = "top_ej";
    public static final String TAG_LIST = "list";
    public static final String TAG_DETAIL = "detail";
    public static final String TAG_GENRE = "genre";
    public static final String SETTING = "setting";
    public static final String SETTING2 = "setting2";
    public static final String SETTING3 = "setting3";
    public static final String LOGIN = "login";
    public static final String MEMBER = "member";
    public static final String SEARCH = "search";
    public static final String BINARY = "binarylist";
    public static final String YOUTUBE = "youtube";
    public static final String INDUCTION = "induction";

    /**
     * Maps a widget id to the index of its right-hand card, so two widgets can show different
     * pages of the same shared arrays. The map lives only in memory, so positions are lost when
     * the process ends.
     */
    private static final HashMap<Integer, Integer> appwidgetData = new HashMap<Integer, Integer>();



    /**
     * Reads the full id list from AppWidgetManager rather than relying on the appWidgetIds
     * argument, and stores it in allWidgetIds for later broadcasts. On Android O and later it
     * draws stored rows at once. It then requests a background refresh through serviceStart.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // appWidgetIds:現在表示されている全てのウィジェットのIDが格納されています

        Context ctx = context.getApplicationContext();

        // ACTION_SCREEN_ON and ACTION_SCREEN_OFF are delivered only to receivers registered at
        // runtime. These receivers are tied to the application context, and they forward both
        // actions into this provider's onReceive. They are registered once per process.
        if (!screenReceiversRegistered) {
            // Each anonymous receiver keeps this provider object alive for the life of the
            // process. The flag below is set only after both registrations have been made.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    InfoWidgetProvider.this.onReceive(context, intent);
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            ctx.registerReceiver(receiver, filter);

            BroadcastReceiver receiver2 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    InfoWidgetProvider.this.onReceive(context, intent);
                }
            };
            IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            ctx.registerReceiver(receiver2, filter2);
            screenReceiversRegistered = true;
        }

        final ComponentName componentName = new ComponentName(context, InfoWidgetProvider.class);
        // Taking the ids from the component covers every placed instance of this provider,
        // including ones not named in the current call.
        allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        StringBuilder sb = new StringBuilder();
        for(int i=0; i < allWidgetIds.length; i++) {
            final int id = allWidgetIds[i];
            sb.append(id + " ");
        }
        CommonUtils.logInfo(LOG_TAG, "onUpdate: allWidgetIds = " + sb);

        final int ids[] = allWidgetIds;
            // Only on Android O and later does onUpdate draw rows itself, through
            // setDefaultContets, before the refresh request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                setDefaultContets(context,ids);
            }
            serviceStart(context , 0);
    }



    /**
     * Draws each widget from locally stored rows, loading the bundled default JSON first when
     * InfoWidgetUtils reports no default content. contentsFlg becomes true only when that load
     * does not throw. In that case setContentsAllData gets updateflg 1, so the DAO's update query
     * runs; otherwise the plain database read is used. The starting page is worked out the same
     * way as in the stop branch of onReceive.
     */
    private void setDefaultContets(final Context context, final int[] appWidgetIds) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
                context.getApplicationContext());
        boolean contentsFlg = false;

        //初期表示はALLです。
        boolean is4wcShow = false;

        // A failed load is swallowed. contentsFlg then stays false, and the loop still draws
        // whatever the database holds.
        if (!InfoWidgetUtils.getIsDefaultContentExist(context)) {
            try {
                InfoWidgetUtils.load4wcDefaultJson(context);
                contentsFlg = true;
            } catch (UnexpectedException | ResponeException | SessionTimeoutException e) {
            }
        }

        for (int i = 0; i < appWidgetIds.length; i++) {
            final int appWidgetId = appWidgetIds[i];

            // The existence check is repeated after the load, so a successful load makes is4wcShow
            // true for the DAO. setContentsAllData runs once per widget and reloads the same
            // shared arrays each time.
            if (InfoWidgetUtils.getIsDefaultContentExist(context)) {
                setContentsAllData(context, contentsFlg ? 1 : 0, true);
            }else{
                setContentsAllData(context, contentsFlg ? 1 : 0, is4wcShow);
            }

            // setNum is how many cards from the end the first view starts: two normally, and one
            // when InfoWidgetUtils reports that only the bundled default content is published.
            int setNum = 2;
            if (InfoWidgetUtils.isPublishedOnly4wcContent(context)) {
                setNum = 1;
            }

            // With message_max 5 and setNum 2, eCurrent is 3 and sCurrent is 2, so rows 2 and 3
            // show; with setNum 1 they are 3 and 4. With message_max 1 and setNum 2, eCurrent -1
            // wraps to 0 and sCurrent -1 becomes 0, so one row fills both cards.
            if (InfoWidgetProvider.message_max != 0) {
                int sCurrent = 0;
                int eCurrent = 1;
                eCurrent = InfoWidgetProvider.message_max - setNum;
                if (eCurrent < 0) {
                    eCurrent += InfoWidgetProvider.message_max;
                }
                sCurrent = eCurrent - 1;
                if (sCurrent < 0) {
                    sCurrent = InfoWidgetProvider.message_max - 1;
                }

                viewChangeSlide(context, appWidgetId, sCurrent, eCurrent, LAYOUT_RIGHT, 1);
                current = eCurrent;
                // Storing the position lets the first left or right tap continue from this page
                // instead of the shared current.
                appwidgetData.put(appWidgetId, current);
            } else {
                // With no rows, the widget still gets an empty right-hand item row and working
                // buttons and logo, so the user can tap update.
                final RemoteViews views = new RemoteViews(context.getPackageName(), LAYOUT_BASE);
                views.removeAllViews(R.id.widgetListContainer);
                RemoteViews itemViews = new RemoteViews(context.getPackageName(), LAYOUT_RIGHT);
                views.addView(R.id.widgetListContainer, itemViews);

                //右ボタン
                views.setOnClickPendingIntent(R.id.widget_btn_right, newPenndingIntent(context, APPWIDGET_RIGHT, appWidgetId));
                //左ボタン
                views.setOnClickPendingIntent(R.id.widget_btn_left, newPenndingIntent(context, APPWIDGET_LEFT, appWidgetId));
                //更新ボタン
                views.setOnClickPendingIntent(R.id.widget_btn_update, newPenndingIntent(context, APPWIDGET_UPDATE, appWidgetId));

                // The logo PendingIntent uses request code 0 for every widget. PendingIntents with
                // the same target and request code are shared, and FLAG_UPDATE_CURRENT replaces
                // their extras. So every widget's logo carries the extras of the last call that
                // set it: 6 here, and 7 after viewChangeSlide. The CommonUtils.isMorHigher check
                // decides whether FLAG_IMMUTABLE is added.
                final Intent intent = new Intent(context, TopActivity.class);
                intent.putExtra("ext_tna_boot_from", 6);
                views.setOnClickPendingIntent(R.id.widget_logo, CommonUtils.isMorHigher() ? PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT));
                appWidgetManager.updateAppWidget(appWidgetId, views);

            }
        }
    }






    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        CommonUtils.logDebug(LOG_TAG, "onDeleted");

        super.onDeleted(context, appWidgetIds);
    }


    @Override
    public void onEnabled(Context context) {
        CommonUtils.logDebug(LOG_TAG, "onEnabled");

        super.onEnabled(context);
    }

    //ブロードキャスト
    @Override
    public void onReceive(Context context, Intent intent) {

        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDisabled and
        // the other callbacks before anything below runs. Those broadcasts then also pass through
        // the checks here, which act only on the custom actions, the screen actions and the
        // refresh action.
        super.onReceive(context, intent);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final String action = intent.getAction();

        Bundle extras;

        final boolean isAgree = PreferenceUtils.getEulaKey(context);
        final boolean isWidgetAgree = PreferenceUtils.getWidgetEulaKey(context);

        // Roaming is read from the active network. With no active network info, the device counts
        // as not roaming and the widget stays usable; while roaming, everything in the block below
        // is skipped.
        boolean isRoaming = false;
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info != null) {
              isRoaming = info.isRoaming();
        }

        // Captured once, so every day-old comparison in this call measures from the same instant.
        final long now = System.currentTimeMillis();

        CommonUtils.logInfo(LOG_TAG, "onReceive: action = " + action +
                                     ", isAgree = " + isAgree +
                                     ", isWidgetAgree = " + isWidgetAgree +
                                     ", isRoaming = " + isRoaming);

        /**
         * ローミング中はウィジェットを使用不可に設定
         */
        if(!isRoaming) {
            // Every non-null action, including screen on and off, first reloads the arrays from
            // the database without a network refresh. Paging therefore always sees the latest
            // stored rows and a current message_max.
            if(action != null){
                boolean is4wcShow = false;
                setContentsAllData(context,0 , is4wcShow);
                if (action.equals(APPWIDGET_RIGHT)) {
                    int sCurrent = 0;
                    int eCurrent = 1;
                    extras = intent.getExtras();
                    final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    if (appwidgetData.containsKey(appWidgetId)) {
                        current = appwidgetData.get(appWidgetId);
                    }
                    if (InfoWidgetProvider.message_max != 0) {
                        // Paging right moves both cards one row forward and wraps. With
                        // message_max 5 and current 1, rows 1 and 2 show and current becomes 2.
                        // With current 4, eCurrent 5 wraps to 0, so rows 4 and 0 show and current
                        // becomes 0. down=1 makes a tap on the container open row eCurrent.
                        eCurrent = current + 1;
                        current = eCurrent;
                        if (eCurrent >= InfoWidgetProvider.message_max) {
                            eCurrent = 0;
                            current = eCurrent;
                            sCurrent = InfoWidgetProvider.message_max - 1;
                            viewChangeSlide(context, appWidgetId, sCurrent, eCurrent, LAYOUT_RIGHT, 1);
                        }else{
                            sCurrent = eCurrent - 1;
                            viewChangeSlide(context, appWidgetId, sCurrent, eCurrent, LAYOUT_RIGHT, 1);
                        }
                    } else {
                        // With no rows, the base layout is pushed with the update button shown and
                        // the progress bar hidden, so a widget left in the progress state becomes
                        // tappable again.
                        final RemoteViews views = new RemoteViews(context.getPackageName(), LAYOUT_BASE);
                        views.setViewVisibility(R.id.widget_btn_update, View.VISIBLE);
                        views.setViewVisibility(R.id.progressBar_update, View.INVISIBLE);
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                    appwidgetData.put(appWidgetId,current);

                } else if (action.equals(APPWIDGET_LEFT)) {
                    int sCurrent = 0;
                    int eCurrent = 1;
                    extras = intent.getExtras();
                    final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    if (appwidgetData.containsKey(appWidgetId)) {
                        current = appwidgetData.get(appWidgetId);
                    }
                    if (InfoWidgetProvider.message_max != 0) {
                        // Paging left with message_max 5 and current 3 gives eCurrent 2, shows
                        // rows 2 and 3, and stores 2. With current 0, eCurrent -1 wraps: rows 4
                        // and 0 show and current becomes 4. down=0 makes a tap on the container
                        // open the left row, sCurrent.
                        eCurrent = current - 1;
                        current = eCurrent;
                        if (eCurrent < 0) {
                            sCurrent = InfoWidgetProvider.message_max - 1;
                            current = sCurrent;
                            eCurrent = 0;
                            viewChangeSlide(context, appWidgetId, sCurrent, eCurrent, LAYOUT_LEFT, 0);
                        }else{
                            sCurrent = eCurrent;
                            viewChangeSlide(context, appWidgetId, sCurrent, eCurrent + 1, LAYOUT_LEFT, 0);
                        }
                    } else {
                        final RemoteViews views = new RemoteViews(context.getPackageName(), LAYOUT_BASE);
                        views.setViewVisibility(R.id.widget_btn_update, View.VISIBLE);
                        views.setViewVisibility(R.id.progressBar_update, View.INVISIBLE);
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                    appwidgetData.put(appWidgetId,current);

                } else if (action.equals(APPWIDGET_UPDATE)) {
                    //EULAチェック
                    if (isAgree && isWidgetAgree){
                        // With both agreement flags set, a refresh is requested for the tapped
                        // widget's id.
                        extras = intent.getExtras();
                        final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                        serviceStart(context, appWidgetId);
                    }else{
                        // Without both agreements, TopActivity is opened instead.
                        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no task
                        // of its own. All known widget ids are passed along.
                        final Intent intentActivity = new Intent(context.getApplicationContext(),TopActivity.class);
                        intentActivity.putExtra("ext_boot_from", 4);
                        intentActivity.addCategory(Intent.CATEGORY_LAUNCHER);
                        intentActivity.setAction(Intent.ACTION_MAIN);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentActivity.putExtra("sharp.jp.android.makersiteappli.service", "Widget_Start");
                        intentActivity.putExtra("sharp.jp.android.makersiteappli.service_Array", allWidgetIds);
                        context.startActivity(intentActivity);
                    }

                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    //OFF時は処理なし
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    //ON
                    if (isAgree && isWidgetAgree){
                        // The daily update alarm is re-armed for every widget, and each first
                        // trigger moves to one day from now. If the last refresh was more than
                        // 86,400,000 ms (one day) ago, serviceStart runs for the first id only.
                        // updateDate is set to now inside the loop, so the check fails for the
                        // remaining ids.
                        for (int id : allWidgetIds) {
                            restartAlerm(context, id);
                        }

                        if (updateDate != 0 && isAgree && isWidgetAgree){
                            for (int id : allWidgetIds) {
                                if (now - updateDate > 1000 * 60 * 60 * 24){
                                    serviceStart(context, id);
                                    updateDate = now;
                                }
                            }
                        }
                    }
                } else if (action.equals(APPWIDGET_STOP)) {
                    // The stop action comes from the alarm armed by viewRefresh after a refresh
                    // request. It is also the point where the widget is redrawn with fresh data.
                    extras = intent.getExtras();
                    final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);


                    // Cancelling works because this PendingIntent has the same component, action
                    // and request code as the one viewRefresh armed. Extras take no part in the
                    // match.
                    final PendingIntent stopIntent = newPenndingIntent(context, APPWIDGET_STOP, appWidgetId);
                    final AlarmManager alarmManager02 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager02.cancel(stopIntent);

                    // Built now but armed only at the end, so the first automatic page turn comes
                    // three seconds after this redraw.
                    final PendingIntent pIntent = newPenndingIntent(context, APPWIDGET_RIGHT, appWidgetId);

                    // setRepeating with a matching PendingIntent replaces the existing alarm.
                    // Repeated stop broadcasts therefore keep a single daily update alarm per
                    // widget, whose next trigger is one day from now.
                    if (isAgree && isWidgetAgree){
                        updateTimer(context, newPenndingIntent(context, APPWIDGET_UPDATE, appWidgetId), 86400000 );
                    }

                    String serviceMessage = intent.getStringExtra("sharp.jp.android.makersiteappli.service");
                    // Data older than a day is reloaded through the DAO's update query. When
                    // updateDate is 0 after a restart, now minus 0 exceeds a day, so the first
                    // stop always takes this path. The "4wcDefaultShow" message passes true to the
                    // DAO and leaves updateDate unchanged, so the next stop takes this path again.
                    if (now - updateDate > 1000 * 60 * 60 * 24){
                        if (serviceMessage != null && serviceMessage.equals("4wcDefaultShow")){
                            setContentsAllData(context,1 , true);
                        }else{
                            setContentsAllData(context,1 , false);
                            updateDate = now;
                        }
                    } else {
                        setContentsAllData(context,0 , false);
                    }

                    // The start page is chosen as in setDefaultContets. For example, five rows
                    // with setNum 2 show rows 2 and 3, and the paging alarm then moves to rows 3
                    // and 4.
                    int sCurrent = 0;
                    int eCurrent = 1;
                    int setNum = 2;
                    if (InfoWidgetUtils.isPublishedOnly4wcContent(context)) {
                        setNum = 1;
                    }

                    if (InfoWidgetProvider.message_max != 0) {
                            eCurrent = InfoWidgetProvider.message_max - setNum;
                            if (eCurrent < 0) {
                                eCurrent += InfoWidgetProvider.message_max;
                            }
                            sCurrent = eCurrent - 1;
                            if (sCurrent < 0) {
                                sCurrent = InfoWidgetProvider.message_max - 1;
                            }
                        current = eCurrent;
                        viewChangeSlide(context, appWidgetId, sCurrent, eCurrent, LAYOUT_RIGHT, 1);
                        appwidgetData.put(appWidgetId,current);
                    } else {
                        // The empty-list case matches setDefaultContets: a blank right-hand row
                        // with the buttons and logo wired.
                        final RemoteViews views = new RemoteViews(
                                context.getPackageName(), LAYOUT_BASE);
                        views.removeAllViews(R.id.widgetListContainer);
                        RemoteViews itemViews = new RemoteViews(context
                                .getPackageName(), LAYOUT_RIGHT);
                        views.addView(R.id.widgetListContainer, itemViews);

                        //右ボタン
                        views.setOnClickPendingIntent(
                                R.id.widget_btn_right,
                                newPenndingIntent(context, APPWIDGET_RIGHT,
                                        appWidgetId));
                        //左ボタン
                        views.setOnClickPendingIntent(
                                R.id.widget_btn_left,
                                newPenndingIntent(context, APPWIDGET_LEFT,
                                        appWidgetId));
                        //更新ボタン
                        views.setOnClickPendingIntent(
                                R.id.widget_btn_update,
                                newPenndingIntent(context,
                                        APPWIDGET_UPDATE, appWidgetId));

                        Intent i = new Intent(context,
                                TopActivity.class);
                        i.putExtra("ext_tna_boot_from", 6);
                        views.setOnClickPendingIntent(
                                R.id.widget_logo,
                                CommonUtils.isMorHigher() ? PendingIntent.getActivity(context, 0, i,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getActivity(context, 0, i,
                                        PendingIntent.FLAG_UPDATE_CURRENT));

                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }

                    // The three-second alarm uses RTC, so it does not wake a sleeping device. It
                    // sends the right action, which turns one page.
                    final Calendar calendar001 = Calendar.getInstance();
                    calendar001.setTimeInMillis(System.currentTimeMillis());
                    calendar001.add(Calendar.SECOND, 3);

                    // 右送りのアラームを設定
                    final AlarmManager alarmManager01 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager01.set(AlarmManager.RTC, calendar001.getTimeInMillis(), pIntent);

                }
            }
        }

        //再取得完了時にウィジェット(4x1)のジョブ処理を行う
        if (action != null && action.equals("sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_REFRESH")) {
            // This branch sits outside the roaming check, so the job work for the widget runs
            // while roaming too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                doingJobForWidget4x1(intent, context);
            }
        }
    }

    /**
     * Builds a broadcast PendingIntent back to this provider, using the widget id both as extra
     * and as request code. The request code keeps different widgets' PendingIntents apart, since
     * extras alone do not distinguish them. FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing match.
     */
    private PendingIntent newPenndingIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, InfoWidgetProvider.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return CommonUtils.isMorHigher() ? PendingIntent.getBroadcast(context, appWidgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getBroadcast(context, appWidgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Rebuilds one widget from scratch: the base layout, an item row from layout, and two list
     * cards for rows sCurrent and eCurrent of the static arrays. A null text becomes an empty
     * string, and a null bitmap falls back to defaultImageIds[0]. Callers pass indexes below
     * message_max, so both cards show rows from the latest load.
     */
    private void viewChangeSlide(final Context context, final int appWidgetId, final int sCurrent, final int eCurrent, final int layout, final int down) {

        AppWidgetManager appManager = AppWidgetManager.getInstance(context);

        final RemoteViews views = new RemoteViews(context.getPackageName(), LAYOUT_BASE);
        views.removeAllViews(R.id.widgetListContainer);
        RemoteViews itemViews = new RemoteViews(context.getPackageName(), layout);
        RemoteViews itemViewsList1 = new RemoteViews(context.getPackageName(), R.layout.app_widget_info_item_list);
        RemoteViews itemViewsList2 = new RemoteViews(context.getPackageName(), R.layout.app_widget_info_item_list);
        //viewの更新処理
        try {
            Intent intent;
            Intent intent3;
            //テキスト
            if (InfoWidgetProvider.message[sCurrent] != null) {
                itemViewsList1.setTextViewText(R.id.widgetListText, InfoWidgetProvider.message[sCurrent]);
            }else{
                itemViewsList1.setTextViewText(R.id.widgetListText, "" );
            }
            if (InfoWidgetProvider.message[eCurrent] != null) {
                itemViewsList2.setTextViewText(R.id.widgetListText,
                        InfoWidgetProvider.message[eCurrent]);
            }else{
                itemViewsList2.setTextViewText(R.id.widgetListText, "" );
            }

            //タイトル
            if (InfoWidgetProvider.title[sCurrent] != null) {
                itemViewsList1.setTextViewText(R.id.widgetListTitle,
                        InfoWidgetProvider.title[sCurrent]);
            }else{
                itemViewsList1.setTextViewText(R.id.widgetListTitle, "" );
            }
            if (InfoWidgetProvider.title[eCurrent] != null) {
                itemViewsList2.setTextViewText(R.id.widgetListTitle,
                        InfoWidgetProvider.title[eCurrent]);
            }else{
                itemViewsList2.setTextViewText(R.id.widgetListTitle, "" );
            }

            //画像
            if (InfoWidgetProvider.wallPaperBitmap[sCurrent] != null) {
                itemViewsList1.setImageViewBitmap(R.id.widgetListImageIcon,
                        InfoWidgetProvider.wallPaperBitmap[sCurrent]);
            }else{
                itemViewsList1.setImageViewResource(R.id.widgetListImageIcon,
                        InfoWidgetProvider.defaultImageIds[0]);
            }
            if (InfoWidgetProvider.wallPaperBitmap[eCurrent] != null) {
                itemViewsList2.setImageViewBitmap(R.id.widgetListImageIcon,
                        InfoWidgetProvider.wallPaperBitmap[eCurrent]);
            }else{
                itemViewsList2.setImageViewResource(R.id.widgetListImageIcon,
                        InfoWidgetProvider.defaultImageIds[0]);
            }
            //サムネイルジャンル名
            if (InfoWidgetProvider.imageGenre[sCurrent] != "") {
                itemViewsList1.setTextViewText(R.id.widgetListImageGenre,
                        InfoWidgetProvider.imageGenre[sCurrent]);
            }else{
                itemViewsList1.setTextViewText(R.id.widgetListImageGenre, "" );
            }
            if (InfoWidgetProvider.imageGenre[eCurrent] != "") {
                itemViewsList2.setTextViewText(R.id.widgetListImageGenre,
                        InfoWidgetProvider.imageGenre[eCurrent]);
            }else{
                itemViewsList2.setTextViewText(R.id.widgetListImageGenre, "" );
            }

            //ジャンル名
            if (InfoWidgetProvider.genreId[sCurrent] != "") {
                itemViewsList1.setTextViewText(R.id.widgetListImageGenre,
                        InfoWidgetProvider.genreId[sCurrent]);
            }else{
                itemViewsList1.setTextViewText(R.id.widgetListImageGenre, "" );
            }
            if (InfoWidgetProvider.genreId[eCurrent] != "") {
                itemViewsList2.setTextViewText(R.id.widgetListImageGenre,
                        InfoWidgetProvider.genreId[eCurrent]);
            }else{
                itemViewsList2.setTextViewText(R.id.widgetListImageGenre, "" );
            }

            //右ボタン
            views.setOnClickPendingIntent(
                    R.id.widget_btn_right,
                    newPenndingIntent(context, APPWIDGET_RIGHT,
                            appWidgetId));
            //左ボタン
            views.setOnClickPendingIntent(
                    R.id.widget_btn_left,
                    newPenndingIntent(context, APPWIDGET_LEFT,
                            appWidgetId));
            //更新ボタン
            views.setOnClickPendingIntent(
                    R.id.widget_btn_update,
                    newPenndingIntent(context,
                            APPWIDGET_UPDATE, appWidgetId));
            //コンテンツ全域
            if (down == 1) {
                // down selects which row the whole container opens: 1 means eCurrent, and any
                // other value means sCurrent. A row without a TransitionObject gets a null intent.
                if (InfoWidgetProvider.destination[eCurrent] != null){
                    intent3 = destinationActivity(context,
                            InfoWidgetProvider.destination[eCurrent]);
                }else{
                    intent3 = null;
                }
            } else {
                if (InfoWidgetProvider.destination[sCurrent] != null){
                    intent3 = destinationActivity(context,
                            InfoWidgetProvider.destination[sCurrent]);
                }else{
                    intent3 = null;
                }
            }

            // The container PendingIntent uses the widget id as request code, so each widget keeps
            // its own tap target. FLAG_UPDATE_CURRENT swaps in the newly shown row's extras on
            // every page turn.
            views.setOnClickPendingIntent(
                    R.id.widgetListContainer,
                    CommonUtils.isMorHigher() ? PendingIntent.getActivity(context, appWidgetId, intent3,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getActivity(context, appWidgetId, intent3,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            //ロゴ
            intent = new Intent(context.getApplicationContext(), TopActivity.class);
            intent.putExtra("ext_tna_boot_from", 7);
            intent.putExtra("sharp.jp.android.makersiteappli.service","Widget_Start");

            views.setOnClickPendingIntent(R.id.widget_logo,  CommonUtils.isMorHigher() ? PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));

        } catch (NullPointerException e) {
            // A failure while filling the cards is only logged. The steps after the try still
            // attach the cards and push the views, so the widget gets a partly filled update
            // rather than none.
            CommonUtils.logError(LOG_TAG, "viewUpdate-close-00...", e);
        } catch (Exception e) {
            CommonUtils.logError(LOG_TAG, "viewUpdate-close-01...", e);
        }

        // Showing the update button and hiding the progress bar here ends the progress state that
        // refreshWidgetViewForJob sets while a download is pending.
        itemViews.addView(R.id.widgetListLayout, itemViewsList1);
        itemViews.addView(R.id.widgetListLayout, itemViewsList2);
        views.addView(R.id.widgetListContainer, itemViews);
        views.setViewVisibility(R.id.widget_btn_update, View.VISIBLE);
        views.setViewVisibility(R.id.progressBar_update, View.INVISIBLE);
        appManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * timerTime is in milliseconds. The first trigger is timerTime/1000 whole seconds from now,
     * and the alarm then repeats every timerTime ms. For 86,400,000 the first trigger is 86,400 s
     * away, one day. Integer division drops fractions, so 1,500 ms would give a first delay of 1
     * s. RTC alarms do not wake the device.
     */
    private void updateTimer(Context context, PendingIntent pIntent, int timerTime) {
        final int timerSec = timerTime / 1000;
        CommonUtils.logInfo(LOG_TAG, "updateTimer: updateTimer = " + timerSec + " sec");
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, timerSec);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), timerTime, pIntent);
    }

    /**
     * Runs when the last instance is removed. It cancels the daily update alarm for each id in
     * allWidgetIds, which is known only if onUpdate ran in this process.
     */
    @Override
    public void onDisabled(Context context) {

        super.onDisabled(context);
        chancelAlarm(context);
    }


    /**
     * Fills the static arrays from WidgetContentDao. updateflg 0 reads the stored rows; any other
     * value calls getAllDataUpdate with is4wcShow. Each row lands at its list position and gets a
     * genre label, a TransitionObject for destinationActivity, and a thumbnail bitmap. message_max
     * becomes the number of rows visited, and 0 when the DAO returns null.
     */
    private void setContentsAllData(final Context context, final int updateflg, final boolean is4wcShow) {
//        updateflg:0=データベースからのデータ取得 1=DBデータ取得とWEBレスポンスの更新

        CommonUtils.logInfo(LOG_TAG, "setContentsAllData: updateflg = " + updateflg +
                                     " sec is4wcShow =" + is4wcShow);

        final WidgetContentDao dao = new WidgetContentDao(context);

        ArrayList<WigetContent> list = null;

        if (updateflg == 0) {
            list = dao.getAllData();
        } else {
            list = dao.getAllDataUpdate(is4wcShow);
        }

        int count = 0;
        if (list != null) {
            CommonUtils.logDebug(LOG_TAG, "setContentsAllData : ContentsAllData != null");
            for (WigetContent widgetContent : list) {
                CommonUtils.logDebug(LOG_TAG, "setContentsAllData : widgetContent loop");
                try {
                    message[count] = widgetContent.getContentDescription();
                    title[count] = widgetContent.getContentTitle();

                    // Genre ids 1 to 8, 50, 51, 70, 71, 73 and 90 get a label. Any other id gets
                    // an empty label, for example 84, which getGenleName does name.
                    final int genre = widgetContent.getGenreId();

                    if (genre == 1) {
                        genreId[count] = GENRE_NAME_APP;//アプリケーション
                    } else if (genre == 2) {
                        genreId[count] = GENRE_NAME_WALLPAPER;//壁紙
                    } else if (genre == 3) {
                        genreId[count] = GENRE_NAME_MAIL;//メッセージ素材
                    } else if (genre == 4) {
                        genreId[count] = GENRE_NAME_DICTIONARY;//ダウンロード辞書
                    } else if (genre == 5) {
                        genreId[count] = GENRE_NAME_BOOK;//電子書籍
                    } else if (genre == 6) {
                        genreId[count] = GENRE_NAME_3D;//３Ｄコンテンツ
                    } else if (genre == 7) {
                        genreId[count] = GENRE_NAME_DLFONT; //ダウンロードフォント
                    } else if (genre == 8) {
                        genreId[count] = GENRE_NAME_SOUND; //サウンド
                    } else if (genre == 50) {
                        genreId[count] = GENRE_NAME_HELP; // アプリの使い方
                    } else if (genre == 51) {
                        genreId[count] = GENRE_NAME_INFO; // 製品情報サポート
                    } else if (genre == 70) {
                        genreId[count] = GENRE_NAME_APP_RECOMMEND; // おすすめ
                    } else if (genre == 71) {
                        genreId[count] = GENRE_NAME_TIPS; // SHスマホ活用術
                    } else if (genre == 73) {
                        genreId[count] = GENRE_NAME_KNOWHOW; // 使いこなし
                    } else if (genre == 90) {
                        genreId[count] = GENRE_NAME_SUPPORT;//サポート
                    } else {
                        genreId[count] = "";
                    }

                    // The title and genre id are turned into strings by concatenating with "", so
                    // a null title becomes the text "null". The genre id 5 becomes "5".
                    final TransitionObject transitionData = new TransitionObject(widgetContent.getContentId(),
                            "" + widgetContent.getContentTitle(),
                            widgetContent.getBinaryData(),
                            widgetContent.getSubData(),
                            widgetContent.getContentType(),
                            widgetContent.getNeedAuth(), "" + widgetContent.getGenreId(),
                            widgetContent.getGiftPoint(),
                            0);

                    destination[count] = transitionData;

                    //サムネイル画像の作成 （画像は、アプリ内部データ以外に外部ストレージから直接読み込みを行う）
                    final ItemImage itemImage = new ItemImage();
                    itemImage.setId(widgetContent.getImageId());
                    itemImage.setPath(widgetContent.getImagePath());
                    itemImage.setLastUpdate(widgetContent.getImageLastUpdate());

                    // 画像情報がないときは画像Bitmapを生成できないので、nullをセットするにとどめる
                    if((widgetContent.getImageId() == null) && (widgetContent.getImagePath() == null) && (widgetContent.getImageLastUpdate() == null) ) {
                        // With no image id, path or update time there is no file to look up. The
                        // null slot makes viewChangeSlide show the default icon.
                        wallPaperBitmap[count] = null;
                    } else {
                        // Paths starting with "ic_4wc" refer to bundled default items, which
                        // InfoWidgetUtils resolves. Other paths are decoded from the widget cache
                        // directory. BitmapFactory.decodeFile returns null for a missing or
                        // undecodable file, and that also leads to the default icon.
                        if(widgetContent.getImagePath() != null && widgetContent.getImagePath().startsWith("ic_4wc")) {
                            wallPaperBitmap[count] = InfoWidgetUtils.get4wcDefaultItemImageBitmap(context, itemImage);
                        } else {
                            try {
                                final String path = ImageUtils.generatePublicLocalPath(context, itemImage, Constants.getSdcardCacheWidget(context));
                                wallPaperBitmap[count] = BitmapFactory.decodeFile(path);
                            } catch (CacheDirNotAvailableException e) {
                                wallPaperBitmap[count] = null;
                            }
                        }
                    }

                } catch (NumberFormatException ne) {
                    //数字に変換できなかった場合は何もしない
                }
                // count advances even after a NumberFormatException, so later rows keep their list
                // positions and stay aligned across all the arrays.
                count++;
            }
            CommonUtils.logDebug(LOG_TAG, "setContentsAllData : widgetContent loop end.");
        }

        // Slots above the new count keep older data. Every index the redraw paths compute stays
        // below message_max, so that older data is not shown.
        message_max = count;
        CommonUtils.logDebug(LOG_TAG, "setContentsAllData : message_max = " + message_max);

    }

    /**
     * Compares pram with each BootFrom value in turn and returns the tag of the first match. A
     * value matching none returns the empty string.
     */
    public static String getActivityName (int pram){
        String strReturn = "";
        if (pram == GoogleAnalytics2.BootFrom.TOP.value()) {
            strReturn = TAG_TOP;
        } else if (pram == GoogleAnalytics2.BootFrom.TOP_SP.value()) {
            strReturn = TAG_TOP_SP;
        } else if (pram == GoogleAnalytics2.BootFrom.TOP_PD.value()) {
            strReturn = TAG_TOP_PD;
        } else if (pram == GoogleAnalytics2.BootFrom.TOP_UF.value()) {
            strReturn = TAG_TOP_UF;
        } else if (pram == GoogleAnalytics2.BootFrom.TOP_EJ.value()) {
            strReturn = TAG_TOP_EJ;
        } else if (pram == GoogleAnalytics2.BootFrom.LIST.value()) {
            strReturn = TAG_LIST;
        } else if (pram == GoogleAnalytics2.BootFrom.DETAIL.value()) {
            strReturn = TAG_DETAIL;
        } else if (pram == GoogleAnalytics2.BootFrom.GENRE.value()) {
            strReturn = TAG_GENRE;
        } else if (pram == GoogleAnalytics2.BootFrom.SETTING.value()) {
            strReturn = SETTING ;
        } else if (pram == GoogleAnalytics2.BootFrom.SETTING2.value()) {
            strReturn = SETTING2 ;
        } else if (pram == GoogleAnalytics2.BootFrom.SETTING3.value()) {
            strReturn = SETTING3 ;
        } else if (pram == GoogleAnalytics2.BootFrom.LOGIN.value()) {
            strReturn = LOGIN;
        } else if (pram == GoogleAnalytics2.BootFrom.MEMBER.value()) {
            strReturn = MEMBER;
        } else if (pram == GoogleAnalytics2.BootFrom.SEARCH.value()) {
            strReturn = SEARCH;
        } else if (pram == GoogleAnalytics2.BootFrom.BINARYLIST.value()) {
            strReturn = BINARY;
        } else if (pram == GoogleAnalytics2.BootFrom.YOUTUBE.value()) {
            strReturn = YOUTUBE;
        } else if (pram == GoogleAnalytics2.BootFrom.INDUCTION.value()) {
            strReturn = INDUCTION;
        }else {
            strReturn = "";
        }
        return strReturn;
    }

    /**
     * The branch depends on storage and agreement. With an SD card, refresh is requested for
     * allWidgetIds, or for the ids kept in appwidgetData when onUpdate has not run. Without one,
     * both agreements show the storage error on each widget, while neither agreement still
     * requests refresh. Mixed agreement without a card, or no known ids at all, does nothing.
     */
    private void serviceStart(final Context context, final int widgetId) {

        final boolean isAgree = PreferenceUtils.getEulaKey(context);
        final boolean isWidgetAgree = PreferenceUtils.getWidgetEulaKey(context);


        if (CommonUtils.hasSDCard() && allWidgetIds != null) {
            CommonUtils.logDebug(LOG_TAG, "serviceStart : allWidgetIds = "
                    + Arrays.toString(allWidgetIds));
            settingIntent(context,allWidgetIds);
        }else if(CommonUtils.hasSDCard() && allWidgetIds == null){
            if (appwidgetData.size() != 0){
                final int[] widgetIder = searchWidgetIds();
                CommonUtils.logDebug(LOG_TAG, "serviceStart : SearchedWidgetIds = "
                        + Arrays.toString(widgetIder));
                settingIntent(context,widgetIder);
            }else{
                CommonUtils.logDebug(LOG_TAG, "serviceStart : do nothing");
            }

        }else if (!CommonUtils.hasSDCard() && allWidgetIds != null && isAgree && isWidgetAgree) {
            CommonUtils.logDebug(LOG_TAG, "serviceStart : not have a SD card, agreed. allWidgetIds = "
                    + Arrays.toString(allWidgetIds));
            for(int i : allWidgetIds){
                errorViewSetting(context, i);
            }

        }else if(!CommonUtils.hasSDCard() && allWidgetIds != null && (!isAgree && !isWidgetAgree)){
            CommonUtils.logDebug(LOG_TAG, "serviceStart : not have a SD card, not agreed. allWidgetIds = "
                    + Arrays.toString(allWidgetIds));
            settingIntent(context,allWidgetIds);
        }else if(!CommonUtils.hasSDCard() && allWidgetIds == null && isAgree && isWidgetAgree){
            if (appwidgetData.size() != 0){
                final int[] widgetIds = searchWidgetIds();
                CommonUtils.logDebug(LOG_TAG, "serviceStart : not have a SD card, agreed. SearchedWidgetIds = "
                        + Arrays.toString(widgetIds));
                for(int i : widgetIds){
                    errorViewSetting(context, i);
                }
            }else{
                CommonUtils.logDebug(LOG_TAG, "serviceStart : not have a SD card, agreed. do nothing");
            }
        }
    }

    /**
     * Copies the keys of appwidgetData into a ten-slot array in map iteration order. Unfilled
     * slots stay 0, so two stored widgets a and b give {a, b, 0, 0, 0, 0, 0, 0, 0, 0}.
     */
    private int[] searchWidgetIds() {

        int i = 0;
        final int[] searchedWidgetIds = new int[10];

        Iterator<Map.Entry<Integer, Integer>> it = appwidgetData.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Integer, Integer> map = it.next();
            searchedWidgetIds[i] = map.getKey();
            i++;
        }

        return searchedWidgetIds;
    }

    /**
     * Below Android O the ids go to InfoWidgetInitializeService through startService. From O on
     * they go into a job scheduled by CommonUtils under the key "appWidgetIds", in a
     * PersistableBundle because job extras must be persistable. If scheduling is refused, the
     * result is only logged.
     */
    private void settingIntent(final Context context , final int[] allWidgetIds) {


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            final Intent serviceIntent = new Intent(context.getApplicationContext(),
                    InfoWidgetInitializeService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

            CommonUtils.logDebug(LOG_TAG, "SettingIntent : ids = " + Arrays.toString(allWidgetIds));

            //処理要求を出す
            context.startService(serviceIntent);
        }else{
            //Bundleに対してIntの配列を渡す場合はputIntArray(key,value)を使う
            PersistableBundle extras = new PersistableBundle();
            extras.putIntArray("appWidgetIds", allWidgetIds);

            CommonUtils.logDebug(LOG_TAG, "settingIntent to Job : ids = " + Arrays.toString(allWidgetIds));

            boolean isRererved = CommonUtils.setJobSchedulerForWidget(context , GalapagosJobService.ID_WIDGET_4x1_PROC , extras);//start service(widget 4x1)
            if (!isRererved) {
                CommonUtils.logInfo(LOG_TAG, "Job schedule for Widget(4x1) is skipped.");
            }
        }
    }

    /**
     * For each id, arms a one-shot RTC alarm that sends the stop action timer seconds from now.
     * Setting an alarm for a matching PendingIntent replaces the pending one. So the 1-second
     * alarm from WidgetAsyncTask replaces the 30-second alarm from refreshWidgetViewForJob when
     * the download ends first.
     */
    private void viewRefresh(final int[] allWidgetIds, final Context context, final int timer ) {

        for(int i : allWidgetIds){
            final int id = i;
            CommonUtils.logInfo(LOG_TAG, "viewRefresh: id = " + id + ", timer = "+ timer );
            Intent updateReqIntent = new Intent(context.getApplicationContext(), InfoWidgetProvider.class);
            updateReqIntent.setAction(APPWIDGET_STOP);
            updateReqIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

            final PendingIntent pIntent02 = CommonUtils.isMorHigher() ? PendingIntent.getBroadcast(
                    context.getApplicationContext(), id, updateReqIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getBroadcast(
                    context.getApplicationContext(), id, updateReqIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, timer);
            // If AlarmManager throws IllegalStateException, the loop stops and the remaining ids
            // get no stop alarm.
            try {
                alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
                        pIntent02);
            } catch (IllegalStateException e) {
                break;
            }
        }
    }

    /**
     * Adds a single prompt card to views, with its image, title and genre views hidden. The caller
     * wires the taps and pushes the update.
     */
    private void firstViewSetting(RemoteViews views, Context context) {
        CommonUtils.logInfo(LOG_TAG, "firstViewSetting");

        final RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_info_item);
        final RemoteViews itemViewsList01 = new RemoteViews(context.getPackageName(), R.layout.app_widget_info_item_list);
        itemViewsList01.setTextViewText(R.id.widgetListText, "タップしてウィジェットを開始します");
        itemViewsList01.setViewVisibility(R.id.widgetListImageIcon, View.GONE);
        itemViewsList01.setViewVisibility(R.id.widgetListTitle, View.GONE);
        itemViewsList01.setViewVisibility(R.id.widgetLinearImageGenre, View.GONE);
        itemViewsList01.setViewVisibility(R.id.widgetListImageGenre, View.GONE);

        //タップ領域
        itemViews.addView(R.id.widgetListLayout, itemViewsList01);
        views.addView(R.id.widgetListContainer, itemViews);
    }

    /**
     * Returns true only when both agreements are given and the default JSON has been read. In that
     * case it shows progress on every widget and arms the stop alarm 30 seconds out, so each
     * widget is redrawn even if the download stalls. On every other path it returns false, and
     * doingJobForWidget4x1 finishes the job without contacting the server.
     */
    private boolean refreshWidgetViewForJob(final Context context , final int[] allWidgetIds) {
        CommonUtils.logInfo(LOG_TAG, "refreshWidgetViewForJob() called");
        CommonUtils.logInfo(LOG_TAG, "refreshWidgetViewForJob() : allWidgetIds = " + Arrays.toString(allWidgetIds));
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        final RemoteViews views = new RemoteViews(context.getPackageName(), LAYOUT_BASE);

        boolean isRequest = false;

        if (allWidgetIds != null) {
            final boolean isAgree         = PreferenceUtils.getEulaKey(context.getApplicationContext());   // ライセンス同意
            final boolean isWidgetAgree   = PreferenceUtils.getWidgetEulaKey(context.getApplicationContext());   // ライセンス同意
            final boolean defaultJSONRead = PreferenceUtils.getIs4WCDefaultJsonRead(context.getApplicationContext());

            if (isAgree && isWidgetAgree && defaultJSONRead) {
                final int[] appWidgetIds = allWidgetIds;
                // When default content is missing, it is loaded and drawn at once through
                // viewRefreshImmediate. A load failure is caught, and the method still returns
                // true further down.
                if (!InfoWidgetUtils.getIsDefaultContentExist(context)) {
                    try {
                        InfoWidgetUtils.load4wcDefaultJson(context);
                        for (final int widgetId : appWidgetIds) {
                            views.setViewVisibility(R.id.widget_btn_update, View.GONE);
                            views.setViewVisibility(R.id.progressBar_update, View.VISIBLE);
                            appWidgetManager.updateAppWidget(widgetId, views);
                        }
                        InfoWidgetUtils.viewRefreshImmediate(allWidgetIds , context);
                    } catch (UnexpectedException | ResponeException | SessionTimeoutException e) {
                        isRequest = false;
                    }
                }

                // The same views object carries the progress state for every widget: update button
                // gone, progress bar visible, until viewChangeSlide resets both.
                for (final int widgetId : appWidgetIds) {
                    //更新中のプログレスバーを表示
                    CommonUtils.logInfo(LOG_TAG, "refreshWidgetViewForJob : Show widget updating ProgressBar: id = " + widgetId);
                    views.setViewVisibility(R.id.widget_btn_update, View.GONE);
                    views.setViewVisibility(R.id.progressBar_update, View.VISIBLE);

                    appWidgetManager.updateAppWidget(widgetId,views);
                }
                isRequest = true;
                viewRefresh(appWidgetIds, context, 30);

            } else {
                /*同意前 or JSON読み込み前の対応*/
                CommonUtils.logDebug(LOG_TAG, "refreshWidgetViewForJob : EULA");
                // Before agreement, or before the default JSON has been read, existing bundled
                // JSON is loaded and drawn at once. A load failure is swallowed and the drawing
                // still happens.
                if (InfoWidgetUtils.Is4wcDefaultJsonExists(context)) {
                    try {
                        InfoWidgetUtils.load4wcDefaultJson(context);
                    } catch (UnexpectedException | ResponeException | SessionTimeoutException e) {
                        isRequest = false;
                    }
                    for (final int widgetId : allWidgetIds) {
                        views.setViewVisibility(R.id.widget_btn_update, View.GONE);
                        views.setViewVisibility(R.id.progressBar_update, View.VISIBLE);
                        appWidgetManager.updateAppWidget(widgetId,views);
                    }
                    InfoWidgetUtils.viewRefreshImmediate(allWidgetIds, context);
                } else {
                    // Without the bundled JSON, the prompt card is shown and every tap target
                    // opens TopActivity with allWidgetIds.
                    firstViewSetting(views, context);

                    for (final int widgetId : allWidgetIds) {
                        CommonUtils.logInfo(LOG_TAG, "refreshWidgetViewForJob : set EULA Button id = " + widgetId);

                        Intent intentActivity = new Intent(context.getApplicationContext(),
                                TopActivity.class);
                        intentActivity.putExtra("ext_boot_from", 4);
                        intentActivity.addCategory(Intent.CATEGORY_LAUNCHER);
                        intentActivity.setAction(Intent.ACTION_MAIN);
                        intentActivity.putExtra("sharp.jp.android.makersiteappli.service", "Widget_Start");
                        intentActivity.putExtra("sharp.jp.android.makersiteappli.service_Array", allWidgetIds);

                        //右ボタン
                        PendingIntent p = CommonUtils.isMorHigher() ? PendingIntent.getActivity(context.getApplicationContext(), 0,intentActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getActivity(context.getApplicationContext(), 0,intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                        // A single PendingIntent with request code 0 serves all four targets on
                        // every widget, so every tap carries the same extras.
                        views.setOnClickPendingIntent(R.id.widget_btn_right, p);
                        //左ボタン
                        views.setOnClickPendingIntent(R.id.widget_btn_left, p);
                        //更新ボタン
                        views.setOnClickPendingIntent(R.id.widget_btn_update, p);
                        //コンテンツ全域
                        views.setOnClickPendingIntent(R.id.widgetListContainer, p);
                        appWidgetManager.updateAppWidget(widgetId,views);
                    }
                }

            }
        }

        return isRequest;
    }


    /**
     * ウィジェット(4x1)の更新処理をJobから実行します。
     */
    public void doingJobForWidget4x1(Intent intent, final Context context) {
        // Runs on Android O and later when the refresh broadcast arrives. Each branch that does
        // not start WidgetAsyncTask calls callJobFinished itself; when the task starts, its
        // onPostExecute does so. The NewWidgetProvider ids are read only for the null check and
        // the log. When the widget setting is off, no server request is made.
        boolean isRequest = false; //T:call WidgetAsyncTask F:call CommonUtils.callJobFinished
        CommonUtils.logInfo(LOG_TAG, "doingJobForWidget4x1() called");

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        // A broadcast without EXTRA_APPWIDGET_IDS yields null here, and the last else branch
        // finishes the job at once.
        final int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        CommonUtils.logInfo(LOG_TAG, "doingJobForWidget4x1() : allWidgetIds = " + Arrays.toString(allWidgetIds));

        final int[] allWidgetIds2 = appWidgetManager.getAppWidgetIds( new ComponentName( context.getApplicationContext(), NewWidgetProvider.class));

        StringBuilder sb = new StringBuilder();
        if (allWidgetIds2 != null) {
            for(int i=0; i < allWidgetIds2.length; i++) {
                final int id = allWidgetIds2[i];
                sb.append(id + " ");
            }
            CommonUtils.logInfo(LOG_TAG, "doingJobForWidget4x1() : allWidgetIds2 = " + sb);
        }

        final RemoteViews views = new RemoteViews(context.getPackageName(), LAYOUT_BASE);

        if (allWidgetIds != null) {
            isRequest = refreshWidgetViewForJob(context, allWidgetIds);

            // A false result means the views were already drawn for the no-agreement or no-JSON
            // case, so the job ends without a download.
            if (!isRequest) {
                //ライセンス未同意で、すでにtextviewは更新済みなのでreturnします
                CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_4x1_PROC);
                return;    // JobServiceは失敗終了
            }

            if (allWidgetIds2 == null) {
                CommonUtils.logDebug(LOG_TAG, "doingJobForWidget4x1: allWidgetIds2 == null");
                CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_4x1_PROC);
                return;    // JobServiceは失敗終了
            }

            // An empty id array also ends the job without a request.
            if (allWidgetIds.length > 0) {
                boolean isWidget = CommonUtils.isConfigInfoWidgetOn(context.getApplicationContext());

                if (isWidget){
                    final int sdkVersion = DeviceInfo.getDeviceInfo(context.getApplicationContext()).getAndroidSDKVersion();
                    CommonUtils.logInfo(LOG_TAG, "sdkVersion:"+sdkVersion+":"+ Build.VERSION_CODES.HONEYCOMB);

                    if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                        // 3.0以降の場合は並列実行OK
                        new WidgetAsyncTask(context, allWidgetIds).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new WidgetAsyncTask(context, allWidgetIds).execute();
                    }
                    CommonUtils.logInfo(LOG_TAG, "------WidgetAsyncTask-START------");


                } else { //設定でウィジェットがOFFの場合はサーバーへ要求しない
                    CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: check of in UISetting => not request server!");
                    CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_4x1_PROC);
                }

            } else {
                CommonUtils.logDebug(LOG_TAG, "onStart: allWidgetIds.length <= 0");
                CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_4x1_PROC);    // JobServiceは失敗終了
            }

        } else {
            CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_4x1_PROC);    // JobServiceは失敗終了
        }
    }


    /**
     * Downloads widget data off the main thread, then schedules the redraw. doInBackground builds
     * the request URL and hands the ServerConnectionUtils response to InfoWidgetParser.
     * onPostExecute runs on the main thread, arms the stop alarm for mIds, and reports the job
     * finished.
     */
    private class WidgetAsyncTask extends AsyncTask<Void, Void, Void> {
        private Context mContext = null;
        private int[] mIds = null;

        public WidgetAsyncTask(Context context, int[] ids) {
            mContext = context;
            mIds = ids;
        }

        @Override
        protected Void doInBackground(Void... params) {
            StringBuffer SB = null;
            try {
                final DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(mContext);

                LogUtils.logStartAPI("ウィジェット API");
                CommonUtils.logDebug(LOG_TAG, "[WIDGET] now: " + new Date());

                //STARTTIME
                if (deviceInfo != null) {
                    // The query is WIDGET_DATA_URL?cpv=<version name>&osv=<SDK level>&dev=<brand
                    // and model>, with each value URL-encoded and left empty when missing. For SDK
                    // level 33 the part is "osv=33". String.valueOf of an int is never empty, so
                    // osv always has a value.
                    SB = new StringBuffer();
                    SB.append(ServerConnectionUtils.WIDGET_DATA_URL);
                    SB.append("?");

                    SB.append("cpv=");
                    if (!TextUtils.isEmpty(deviceInfo.getVersionName())) {
                        SB.append(URLEncoder.encode(deviceInfo.getVersionName()));
                    } else {
                        SB.append("");
                    }

                    SB.append("&");
                    SB.append("osv=");
                    if (!TextUtils.isEmpty(String.valueOf(deviceInfo.getAndroidSDKVersion()))) {
                        SB.append(URLEncoder.encode(String.valueOf(deviceInfo.getAndroidSDKVersion())));
                    } else {
                        SB.append("");
                    }

                    SB.append("&");
                    SB.append("dev=");
                    if (!TextUtils.isEmpty(deviceInfo.getBrandAndModel())) {
                        SB.append(URLEncoder.encode(deviceInfo.getBrandAndModel()));
                    } else {
                        SB.append("");
                    }

                    CommonUtils.logDebug(LOG_TAG, "[WIDGET] 0002");

                    // Without an SD card no request is made, but the end-of-API log still runs. A
                    // session timeout is ignored. In either case onPostExecute still schedules the
                    // redraw.
                    try {
                        if (CommonUtils.hasSDCard()) {
                            CommonUtils.logDebug(LOG_TAG, "[WIDGET] JSON-READ-START." + SB.toString());
                            InfoWidgetParser.parserWidget(mContext, ServerConnectionUtils.makeRequestWidget(SB.toString()));
                        }
                    } catch (SessionTimeoutException e) {
                    } catch (ResponeException e) {
                        // A server error code is logged and the first-display flag is saved as
                        // false.
                        CommonUtils.logError(LOG_TAG, "GALAPAGOS WIDGET: server error code: " + e.getErrorCode());
                        PreferenceUtils.saveFirstDisplayWidget(mContext.getApplicationContext(), false);
                    }

                    //ENDTIME
                    LogUtils.logEndAPI("ウィジェット API");
                }
            } catch (UnexpectedException e) {
                // An UnexpectedException skips the rest of the block, including the end-of-API
                // log, but the method still returns normally, so onPostExecute runs.
                CommonUtils.logDebug(LOG_TAG, "[WIDGET] JSON-READ-NG1");
                LogUtils.logUnexpectedException();
            }

            CommonUtils.logDebug(LOG_TAG, "[WIDGET] JSON-READ-END");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            CommonUtils.logInfo(LOG_TAG, "-debug-----onPostExecute()-----");

            // One second later the stop branch reloads from the DAO and redraws. This alarm
            // replaces the 30-second one armed earlier for the same ids.
            viewRefresh(mIds, mContext, 1);
            CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_4x1_PROC);
        }
    }

    /**
     * Replaces the cards with one text card holding the sdcardIsNotAvailable string, with image,
     * title and genre views hidden. The three buttons stay wired to this widget's actions, so a
     * later update tap can retry.
     */
    private void errorViewSetting(final Context context, final int appWidgetId) {

        CommonUtils.logDebug(LOG_TAG, "errorViewSetting : widgetId = " + appWidgetId);
        final String mes = context.getString(R.string.sdcardIsNotAvailable);
        final AppWidgetManager appManager = AppWidgetManager.getInstance(context);

        final RemoteViews views = new RemoteViews(context.getPackageName(), LAYOUT_BASE);

        views.removeAllViews(R.id.widgetListContainer);
        RemoteViews itemViewsList = new RemoteViews(context.getPackageName(), R.layout.app_widget_info_item_list);
        itemViewsList.setTextViewText(R.id.widgetListText, mes);
        itemViewsList.setViewVisibility(R.id.widgetListImageIcon, View.GONE);
        itemViewsList.setViewVisibility(R.id.widgetListTitle, View.GONE);
        itemViewsList.setViewVisibility(R.id.widgetLinearImageGenre, View.GONE);
        itemViewsList.setViewVisibility(R.id.widgetListImageGenre, View.GONE);



        views.addView(R.id.widgetListContainer, itemViewsList);


        //右ボタン
        views.setOnClickPendingIntent(
                R.id.widget_btn_right,
                newPenndingIntent(context, APPWIDGET_RIGHT,
                        appWidgetId));
        //左ボタン
        views.setOnClickPendingIntent(
                R.id.widget_btn_left,
                newPenndingIntent(context, APPWIDGET_LEFT,
                        appWidgetId));
        //更新ボタン
        views.setOnClickPendingIntent(
                R.id.widget_btn_update,
                newPenndingIntent(context,
                        APPWIDGET_UPDATE, appWidgetId));
        appManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * Cancels the daily update alarm of each id in allWidgetIds. The match works because
     * newPenndingIntent rebuilds the same action and request code that updateTimer was given.
     * Nothing is cancelled when allWidgetIds is null.
     */
    private void chancelAlarm(Context context) {

        CommonUtils.logDebug(LOG_TAG, "chancelAlarm : allWidgetIds = "
                + Arrays.toString(allWidgetIds));

        if (allWidgetIds != null) {
            for (int i : allWidgetIds) {
                int id = i;
                //アラーム停止
                final PendingIntent addIntent = newPenndingIntent(context, APPWIDGET_UPDATE, id);
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(addIntent);
            }
        }

    }

    /**
     * Re-arms one widget's repeating daily update alarm. The matching PendingIntent replaces the
     * existing alarm, so the next trigger moves to one day from now.
     */
    private void restartAlerm(Context context, int id) {
        //定期更新アラームの再設定
        CommonUtils.logDebug(LOG_TAG, "restartAlerm : id = " + id);
        updateTimer(context, newPenndingIntent(context, APPWIDGET_UPDATE, id), 86400000);
    }

    /**
     * Picks the tap target from the row's content type: 1 genre top, 2 list, 3, 6, 7 and 8 detail,
     * 4 and 11 web view, and 5 and 15 WebViewActivity through the launch helpers. Any other type
     * opens TopActivity. With no network connection the choice is replaced by TopActivity. The
     * final puts set ext_tna_boot_from to 7 on every returned intent.
     */
    private Intent destinationActivity(final Context context, final TransitionObject transitionData) {

        Intent intent = new Intent();


        final int contentType = transitionData.getContentType();
        final String binaryData = transitionData.getBinaryData();
        String genreId;

        CommonUtils.logDebug(LOG_TAG, "destinationActivity contentType = "+ contentType + " binaryData = " + binaryData);

        if (contentType == 1) {
            //ジャンルトップ遷移
            genreId = CommonUtils.getGenreIdFromBinaryData(binaryData);
            intent = new Intent(context.getApplicationContext(), ContentGenreTopActivity.class);
            intent.putExtra("EX_LIST_CONTENT_GENRE_ID", genreId);

            if (!transitionData.isIsTransitFromWeb() && !isSameContentIdShowing()){
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.putExtra("ext_tna_boot_from", 7);
        } else if (contentType == 2) {
            /* リストコンテンツへ遷移*/
            intent = new Intent(context.getApplicationContext(), ListContentActivity.class);
            intent.putExtra("taptoitemtransitToList", binaryData);
            intent.putExtra("EX_LIST_CONTENT_GENRE_ID", transitionData.getGenreId());
            intent.putExtra("ext_tna_boot_from", 7);
        } else if (contentType == 3
            ||contentType == 7
            ||contentType == 8
            ||contentType == 6) {
            // Detail-type rows whose content id starts with "0010" open TopActivity with the
            // widget ids instead of DetailContentActivity.
            if (transitionData.getContentId().startsWith("0010")) {
                intent = new Intent(context.getApplicationContext(), TopActivity.class);
                intent.putExtra("ext_boot_from", 4);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("sharp.jp.android.makersiteappli.service", "Widget_Start");
                intent.putExtra("sharp.jp.android.makersiteappli.service_Array", allWidgetIds);
            } else {
                //詳細コンテンツへ遷移
                intent = new Intent(context.getApplicationContext(), DetailContentActivity.class);
                intent.putExtra("Content id", transitionData.getContentId());

                // "Content id" is put more than once, and the last put wins. Rows from the web
                // carry their binary data under that key, and other rows carry their content id.
                if (transitionData.isIsTransitFromWeb()) {
                    intent.putExtra("Content id", transitionData.getBinaryData());
                } else {
                    intent.putExtra("Content id", transitionData.getContentId());
                }

                intent.putExtra("EX_LIST_CONTENT_GENRE_ID", transitionData.getGenreId());

                if (transitionData.getFromActivity() == Constants.FROM_LIST_CONTENT_ACTIVITY_VALUE) {
                    intent.putExtra("EXTRA_FROM_ACTIVITY", transitionData.getFromActivity());
                }
                intent.putExtra("ext_tna_boot_from", 7);
            }
        } else if (contentType == 4||
                contentType == 11) {
            if (transitionData.isIsTransitFromWeb()) {
                intent = openWebViewWithFlag(context, binaryData, transitionData);
            } else {
                intent = openWebView(context, binaryData, transitionData);
            }
        } else if (contentType == 5) {
            if(transitionData.isIsTransitFromWeb()){
                intent = launchBrowserWithFlag(context, binaryData, transitionData.getContentId());
            }else{
                intent = launchBrowser(context, binaryData, transitionData.getContentId());
            }
        } else if (contentType == 15) {
            if (transitionData.isIsTransitFromWeb()){
                intent = launchCCTWithFlag(context, binaryData, transitionData.getContentId());
            }else{
                intent = launchCCT(context, binaryData, transitionData.getContentId());
            }
        }else{
            //それ以外のコンテンツに関してはトップへ
            intent = new Intent(context.getApplicationContext(), TopActivity.class);
            intent.putExtra("ext_tna_boot_from", 8);
        }


        // The connectivity check runs after the type-based choice and discards it, so offline taps
        // always land on TopActivity.
        if (!CommonUtils.isNetworkConnected(context)) {
            intent = new Intent(context.getApplicationContext(), TopActivity.class);
            intent.putExtra("ext_tna_boot_from", 8);
        }

        intent.putExtra("ext_tna_boot_from", 7);


        intent.putExtra("sharp.jp.android.makersiteappli.service","Widget_Start");
        return intent;
    }

    // 詳細ページでonResume, onPauseにセットされた「現在表示しているContentのID」が今回押されたContentのIDと一致するかチェック
    private static boolean isSameContentIdShowing() {
        // Takes the part of mPreviousContentId before the first "-", pads it with leading zeros,
        // and checks whether mCurrentContentId contains it. For previous "123-9" and current
        // "000123", the loop bound shrinks as prevId grows. It adds two zeros ("0123", then
        // "00123") and stops. "000123" contains "00123", so the result is true.
        if (!TextUtils.isEmpty(mPreviousContentId)) {
            String strArray[] = mPreviousContentId.split("-", 0);
            String prevId = strArray[0];    // 先頭のブラウザコードを除く
            int currentLength = mCurrentContentId.length();
            for (int i=0; i<currentLength - prevId.length(); i++) {    // 桁数を合わせる
                prevId = "0" + prevId;
            }
            if (mCurrentContentId.contains(prevId)) {
                return true;
            }
        }
        return false;
    }

    private static Intent openWebViewWithFlag(final Context context, final String url, TransitionObject transitionData) {
        if (url.startsWith("file://")) { // ローカルファイルからのURLアクセスは許可しない
            CommonUtils.logError(LOG_TAG, "[isAvailableMemory] URL starts with file://: " + url);
            ((BaseActivity)context).mDialogManager.showConnectionErrorDialog("", false);
            return null;
        }

        final Intent i = new Intent(context.getApplicationContext(), WebViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EX_WEBVIEW_URL", url);
        i.putExtra("Content id", transitionData.getContentId());
        i.putExtra("Content-Type", transitionData.getContentType());
        i.putExtra("ext_tna_boot_from", 7);
        return i;
    }

    private static Intent openWebView(final Context context, final String url, TransitionObject transitionData) {
        if (url.startsWith("file://")) { // ローカルファイルからのURLアクセスは許可しない
            return null;
        }

        final Intent i = new Intent(context.getApplicationContext(), WebViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EX_WEBVIEW_URL", url);
        i.putExtra("Content id", transitionData.getContentId());
        i.putExtra("Content-Type", transitionData.getContentType());
        i.putExtra("ext_tna_boot_from", 7);
        return i;
    }


    /*
     * 表示中のURLへアクセスさせます。
     * @param context
     * @param url     ウェブURL
     * @param contentId
     */
    private static Intent launchBrowserWithFlag(final Context context, final String url, String contentId) {
        Intent i = new Intent();

        if(context == null) {
            return null;
        }

        if (url.startsWith("file://")) { // ローカルファイルからのURLアクセスは許可しない
            CommonUtils.logError(LOG_TAG, "[isAvailableMemory] URL starts with file://: " + url);
            ((BaseActivity)context).mDialogManager.showConnectionErrorDialog("", false);
            return null;
        }
        if (!isSameContentIdShowing()) {
            i = new Intent(context.getApplicationContext(), WebViewActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("EX_WEBVIEW_URL", url);
            i.putExtra("Content id", contentId);
            i.putExtra("ext_boot_from_widget_lancher", 15);
        }

        return i;
    }

    /*
     * 表示中のURLへアクセスさせます。
     * @param context
     * @param url     ウェブURL
     * @param contentId
     */
    private static Intent launchBrowser(final Context context, final String url, String contentId) {

        // Same as launchBrowserWithFlag, except the WebViewActivity intent is built without the
        // same-content check.
        if(context == null) {
            return null;
        }

        if (url.startsWith("file://")) { // ローカルファイルからのURLアクセスは許可しない
            CommonUtils.logError(LOG_TAG, "[isAvailableMemory] URL starts with file://: " + url);
            ((BaseActivity)context).mDialogManager.showConnectionErrorDialog("", false);
            return null;
        }

        final Intent i = new Intent(context.getApplicationContext(), WebViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EX_WEBVIEW_URL", url);
        i.putExtra("Content id", contentId);
        i.putExtra("ext_boot_from_widget_lancher", 15);
        return i;
    }

    /*
     * 表示中のURLへアクセスさせます。
     * @param context
     * @param url     ウェブURL
     * @param contentId
     */
    private static Intent launchCCTWithFlag(final Context context, final String url, String contentId) {

        // Same shape as launchBrowserWithFlag, but with launcher value 25. An empty Intent is
        // returned while the same content is showing.
        Intent i = new Intent();

        if(context == null) {
            return null;
        }

        if (url.startsWith("file://")) { // ローカルファイルからのURLアクセスは許可しない
            CommonUtils.logError(LOG_TAG, "[isAvailableMemory] URL starts with file://: " + url);
            ((BaseActivity)context).mDialogManager.showConnectionErrorDialog("", false);
            return null;
        }
        if (!isSameContentIdShowing()) {
            i = new Intent(context.getApplicationContext(), WebViewActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("EX_WEBVIEW_URL", url);
            i.putExtra("Content id", contentId);
            i.putExtra("ext_boot_from_widget_lancher", 25);
        }

        return i;
    }



    /**
     * Same as launchCCTWithFlag, without the same-content check.
     */
    private static Intent launchCCT(final Context context, final String url, String contentId) {

        if(context == null) {
            return null;
        }

        if (url.startsWith("file://")) { // ローカルファイルからのURLアクセスは許可しない
            CommonUtils.logError(LOG_TAG, "[isAvailableMemory] URL starts with file://: " + url);
            ((BaseActivity)context).mDialogManager.showConnectionErrorDialog("", false);
            return null;
        }

        final Intent i = new Intent(context.getApplicationContext(), WebViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EX_WEBVIEW_URL", url);
        i.putExtra("Content id", contentId);
        i.putExtra("ext_boot_from_widget_lancher", 25);

        return i;
    }



    /**
     * Covers every id that setContentsAllData labels, plus 84 and 100 to 110. An unknown id
     * returns "UNKNOWN", not the empty label that setContentsAllData uses.
     */
    public static String getGenleName(final int genreId) {

        String strReturn = "";

        if (genreId == 1) {
            strReturn = GENRE_NAME_APP;//アプリケーション
        } else if (genreId == 2) {
            strReturn = GENRE_NAME_WALLPAPER;//壁紙
        } else if (genreId == 3) {
            strReturn = GENRE_NAME_MAIL;//メッセージ素材
        } else if (genreId == 4) {
            strReturn = GENRE_NAME_DICTIONARY;//ダウンロード辞書
        } else if (genreId == 5) {
            strReturn = GENRE_NAME_BOOK;//電子書籍
        } else if (genreId == 6) {
            strReturn = GENRE_NAME_3D;//３Ｄコンテンツ
        } else if (genreId == 7) {
            strReturn = GENRE_NAME_DLFONT; //ダウンロードフォント
        } else if (genreId == 8) {
            strReturn = GENRE_NAME_SOUND; //サウンド
        } else if (genreId == 50) {
            strReturn = GENRE_NAME_HELP; // アプリの使い方
        } else if (genreId == 51) {
            strReturn = GENRE_NAME_INFO; // 製品情報サポート
        } else if (genreId == 70) {
            strReturn = GENRE_NAME_APP_RECOMMEND; // おすすめ
        } else if (genreId == 71) {
            strReturn = GENRE_NAME_TIPS; // SHスマホ活用術
        } else if (genreId == 73) {
            strReturn = GENRE_NAME_KNOWHOW; // 使いこなし
        } else if (genreId == 84) {
            strReturn = GENRE_NAME_NFP_PICKUP;//NFPピックアップ
        } else if (genreId == 90) {
            strReturn = GENRE_NAME_SUPPORT;//サポート
        } else if (genreId == 100) {
            strReturn = GENRE_NAME_SLIDE;//スライド
        } else if (genreId == 101) {
            strReturn = GENRE_NAME_MENU;//ボトムメニュー
        } else if (genreId == 102) {
            strReturn =  GENRE_NAME_OSUSUMELINK;//オススメリンク
        } else if (genreId == 103) {
            strReturn =  GENRE_NAME_NAVI_MENU;//ナビメニュー
        } else if (genreId == 104) {
            strReturn =  GENRE_NAME_PRODUCT_INFO;//製品情報
        } else if (genreId == 105) {
            strReturn =  GENRE_NAME_MIXPICKUP;//ピックアップ
        } else if (genreId == 106) {
            strReturn =  GENRE_NAME_SPLASH;//起動ポップアップ
        } else if (genreId == 107) {
            strReturn =  GENRE_NAME_TABMENU;//タブメニュー
        } else if (genreId == 108) {
            strReturn =  GENRE_NAME_INDUCTION_HEADER;//ヘッダー
        } else if (genreId == 109) {
            strReturn =  GENRE_NAME_INDUCTION_CONTENT;//関連コンテンツ
        } else if (genreId == 110) {
            strReturn =  GENRE_NAME_INDUCTION_FOOTER;//フッター
        } else {
            strReturn = "UNKNOWN";
        }

        return strReturn;
    }
}
