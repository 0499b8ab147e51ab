/*
 * Keeps a 1x1 home-screen widget showing a "new" badge whenever the server reports content newer
 * than the last check. Enabling the widget schedules a repeating daily alarm at a random time of
 * day that is picked once, saved and reused. The alarm broadcast comes back to onReceive, which
 * checks the EULA, roaming and mobile rejection, then starts WidgetService below Android O or
 * schedules a job from O on; an ACTION_REFRESH broadcast on O and later runs doingJobForWidget1x1.
 * Both paths run WidgetAsyncTask, which asks the server at most once per calendar day, compares
 * the returned last-update time with the saved one and badges the widget through refreshAppWidget.
 * The views, component name, fetched data and wake lock are static fields shared by every call in
 * the process, and each end path must release the wake lock and stop the service or finish the
 * job.
 */
package sharp.jp.android.makersiteappli.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.Launcher;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Widget;
import sharp.jp.android.makersiteappli.service.GalapagosJobService;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.ReadingDataUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

public class NewWidgetProvider extends AppWidgetProvider {
    private static final String LOG_TAG = "NewWidgetProvider";
    /**
     * Created lazily by intWidgetLayout or refreshAppWidget and used as the target of every
     * updateAppWidget call, so all instances of this widget receive the same views.
     */
    private static ComponentName mWidget;
    /**
     * Single shared RemoteViews; badge visibility set on it lasts between updates for the life of
     * the process, because every update pushes this whole object.
     */
    private static RemoteViews mRemoteViews;
    private static Context mcontext;
    /**
     * Stores the "yyyy-MM-dd" day of the last check whose response parsed; hasTodaysCheckFinished
     * reads it to allow at most one server request per day.
     */
    private static final String mLastSendRequestTodayTimes_FileName = "SendRequestTodayTimes.properties";
    /**
     * Stores the server's last-update time as epoch milliseconds in text, compared against each
     * new response to decide the badge.
     */
    private static final String mLastUpdateWidgetDate_FileName = "LastUpdateWidget.properties";
    public static final String mConfigureWidget_FileName = "configWidget.properties";
    /**
     * Stores the daily start time as "hour:min:sec:millis" without zero padding, e.g.
     * "7:5:30:250"; an empty value makes isTheFirstTimeRunning return true.
     */
    private static final String START_TIME_REQUEST_SERVER_WIDGET_FILE = "WidgetConfig.properties";
    /**
     * Build.BRAND values for which the star badge is shown instead of the new badge.
     */
    private static final String SOFTBANK_BRAND = "SBM";
    private static final String SOFTBANK_GROUP_BRAND = "SG";
    /**
     * Last parsed server response, written on the background thread and read in onPostExecute; it
     * is set to null only on UnexpectedException, so a run that skips the request still sees what
     * an earlier run left.
     */
    private static Widget mWidgetServerData;
    private static PowerManager pm;
    /**
     * Partial wake lock, taken only below Android O when the device is idle; non-null means held,
     * and releaseWakeLock sets it back to null so a later alarm can take a new one.
     */
    private static PowerManager.WakeLock lock;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: [onUpdate] start...");

        // Rebuilds the shared views and pushes them to the whole provider component rather than to
        // each id in appWidgetIds.
        intWidgetLayout(context);
        mcontext = context;
    }


    private static void intWidgetLayout(Context context) {
        CommonUtils.logInfo(LOG_TAG, "Init widget!");
        initWidgetRemoteView(context);
        if (mWidget == null) {
            mWidget = new ComponentName(context, NewWidgetProvider.class);
        }

        // Needs both mRemoteViews and mWidget set, which the two steps above guarantee.
        updateWidgetView(context);
    }

    private static void initWidgetRemoteView(Context context) {
        // Both badges start hidden only when the views are first created; later calls keep the
        // current badge state.
        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.app_widget);
            mRemoteViews.setInt(R.id.infonew, "setVisibility", View.INVISIBLE);
            mRemoteViews.setInt(R.id.infostar, "setVisibility", View.INVISIBLE);
        }
        // Runs on every call, so the tap action is attached again even when the views already
        // existed.
        setActionToStartAppWhenTapOn(context);
    }

    /**
     * Start the application when tap on widget
     *
     * @param context
     */
    private static void setActionToStartAppWhenTapOn(Context context) {
        CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: set action to start application when tap on widget!");
        PendingIntent resultPendingIntent = null;
        Intent resultIntent = new Intent(context, Launcher.class);
        resultIntent.putExtra("ext_boot_from", 3);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setAction(Intent.ACTION_MAIN);
        // When CommonUtils.isMorHigher() is true the PendingIntent is made immutable; request code
        // 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and refresh its
        // extras.
        if (CommonUtils.isMorHigher()) {
            resultPendingIntent = PendingIntent.getActivity(context,
                    0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(context,
                    0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mRemoteViews.setOnClickPendingIntent(R.id.btn, resultPendingIntent);
    }

    /**
     * Random time to reques update for widget. The random
     * time number will saved in "WidgetConfig.properties" file
     *
     * @param context
     */
    public static void setWakeUpTimeToRequestServer(Context context) {
        Calendar calCurrentTime = Calendar.getInstance();
        Calendar calStartTime = Calendar.getInstance();

        // The random time is chosen only when nothing is saved; afterwards the saved time is
        // reused, so disabling and re-enabling the widget keeps the same hour of the day.
        if (isTheFirstTimeRunning(context)) {
            Random rand = new Random();
            int hour = rand.nextInt(23);
            int min = rand.nextInt(59);
            int sec = rand.nextInt(59);
            int millisecond = rand.nextInt(999);

            calStartTime.set(Calendar.HOUR_OF_DAY, hour);
            calStartTime.set(Calendar.MINUTE, min);
            calStartTime.set(Calendar.SECOND, sec);
            calStartTime.set(Calendar.MILLISECOND, millisecond);

            // Saved without padding; the else branch splits on ":" and parses each part back with
            // Integer.valueOf in the same order.
            String strData = hour + ":" + min + ":" + sec + ":" + millisecond;
            CommonUtils.saveConfigWidget(context,
                    START_TIME_REQUEST_SERVER_WIDGET_FILE, strData);
            Log.i("GalapagosApplication", "[WIDGET] " + strData);
        } else {
            String strConfigData = CommonUtils.getConfigWidget(context,
                    START_TIME_REQUEST_SERVER_WIDGET_FILE);
            String arrStr[] = strConfigData.split(":");
            // Parsing stops at the first bad part; fields already set keep their saved values and
            // the rest stay at the current time.
            try {
                int hour = Integer.valueOf(arrStr[0]);
                int min = Integer.valueOf(arrStr[1]);
                int sec = Integer.valueOf(arrStr[2]);
                int millisecond = Integer.valueOf(arrStr[3]);
                calStartTime.set(Calendar.HOUR_OF_DAY, hour);
                calStartTime.set(Calendar.MINUTE, min);
                calStartTime.set(Calendar.SECOND, sec);
                calStartTime.set(Calendar.MILLISECOND, millisecond);
            } catch (NumberFormatException ex) {
            }
        }
        CommonUtils.logDebug("NewWidgetProvider", "[makeTimeRefreshWidget] now = " + calCurrentTime.getTime());
        CommonUtils.logDebug("NewWidgetProvider", "[makeTimeRefreshWidget] startRefreshTime = " + calStartTime.getTime());

        // Example: saved "14:5:30:250" and now 15:00 gives today 14:05:30.250, which is before
        // now, so the first alarm moves to tomorrow 14:05:30.250.
        if (calStartTime.before(calCurrentTime)) {
            calStartTime.add(Calendar.DATE, 1);
            CommonUtils
                    .logInfo("NewWidgetProvider", "The random time is less than [Now] => add more 1 day for start get data for widget!");
        }
        CommonUtils.logDebug("NewWidgetProvider", "[makeTimeRefreshWidget] set the time to request to server = " + calStartTime.getTime());

        setWakeUpTimeAndActionToRequestServer(context,
                calStartTime.getTimeInMillis());
    }

    private static void setWakeUpTimeAndActionToRequestServer(Context context,
                                                              long wakeUpTime) {
        // Cancelling first leaves exactly one repeating alarm for this intent, whatever was
        // scheduled before.
        removeAlarm(context);
        Intent intent = new Intent(context, NewWidgetProvider.class);
        intent.setAction("sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_START_MY_ALARM");
        PendingIntent pendingIntent = null;
        if (CommonUtils.isMorHigher()) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        long repeatingTime = AlarmManager.INTERVAL_DAY; // default 1 days
        // With the debug flag the random time is ignored: the first alarm fires after 30,000 ms
        // and then every 60,000 ms instead of every 86,400,000 ms.
        if (AlarmUtils.getDebugFlag()) {
            // Test code
            // set to wake up the first time after 30 seconds from now.
            wakeUpTime = System.currentTimeMillis() + 30 * 1000;
            // Repeat every 60 seconds for test
            repeatingTime = 60 * 1000;
        }
        // RTC_WAKEUP fires at wall-clock time and wakes the device; each firing broadcasts
        // ACTION_START_MY_ALARM back to onReceive.
        am.setRepeating(AlarmManager.RTC_WAKEUP, wakeUpTime, repeatingTime,
                pendingIntent);

    }

    /**
     * When remove widget from home screen
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: [onDeleted] starts...");
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * When widget starts.
     */
    @Override
    public void onEnabled(Context context) {
        CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: [onEnabled] starts...");
        super.onEnabled(context);
        // The daily alarm is scheduled when the first widget instance is added; onDisabled cancels
        // it when the last one is removed.
        setWakeUpTimeToRequestServer(context);
    }

    /**
     * Refresh Intent widget
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onEnabled, onDeleted and
        // onDisabled; those actions then reach the final else branch below and only log.
        super.onReceive(context, intent);
        CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: [onReceive] action = " + intent.getAction());
        boolean isRoaming = false;
        boolean isFpApiMobileReject = false;
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Android P roaming is read from the active network's capabilities, earlier from
        // NetworkInfo; with no active network both flags stay false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities != null) {
                isRoaming = !networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(context);
                // The mobile-rejection check runs only on devices where DeviceInfo.isFP() is true.
                if (deviceInfo.isFP()) {
                    FpApiWrapper fpApiWrapper = new FpApiWrapper();
                    isFpApiMobileReject = fpApiWrapper.isMobileReject(context, networkCapabilities);
                }
            }
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                isRoaming = networkInfo.isRoaming();
                DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(context);
                if (deviceInfo.isFP()) {
                    FpApiWrapper fpApiWrapper = new FpApiWrapper();
                    isFpApiMobileReject = fpApiWrapper.isMobileReject(context, networkInfo);
                }
            }
        }
        // The alarm action does work only when the EULA is accepted, the network is not roaming
        // and the mobile check does not reject; otherwise it falls to the logging branch.
        if (TextUtils.equals(intent.getAction(),
                "sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_START_MY_ALARM")
                && PreferenceUtils.getEulaKey(context) && !isRoaming && !isFpApiMobileReject) {
            // A true result ends this run, as the log says the network is not connected; a false
            // one cancels any pending network job before continuing.
            if (CommonUtils.setJobSchedulerForNetwork(context, GalapagosJobService.ID_NETWORK_WIDGET1)) {
                CommonUtils.logInfo(LOG_TAG, "Network is not connected.");
                return;
            }
            CommonUtils.cancelJobScheduler(context, GalapagosJobService.ID_NETWORK_WIDGET1);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // The null check stops a second acquire while an earlier run still holds the lock;
                // the lock is taken only when CommonUtils.isIdle reports the device idle.
                if (lock == null) {
                    pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    boolean isIdle = CommonUtils.isIdle(context, pm);
                    if (isIdle) {
                        lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NEW-Mark");
                        lock.acquire();
                    }
                }
                Intent serviceIntent = new Intent(context, WidgetService.class);
                context.startService(serviceIntent);
            } else {
                // From Android O no service is started here; a job with ID_WIDGET_1x1_PROC is
                // scheduled instead, and a false result ends this run.
                boolean isJobScheduleSuccess = CommonUtils.setJobSchedulerForWidget(context,
                        GalapagosJobService.ID_WIDGET_1x1_PROC, new PersistableBundle());
                if (!isJobScheduleSuccess) {
                    CommonUtils.logInfo(LOG_TAG, "Job schedule for Widget(1x1) is skipped.");
                    return;
                }
            }
        } else if (TextUtils.equals(intent.getAction(),
                "sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_REFRESH")) {
            // ACTION_REFRESH does work only from Android O; below O it is received and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                doingJobForWidget1x1(context);
            }
        } else {
            // Also reached by the standard widget actions after super has handled them.
            CommonUtils.logDebug(LOG_TAG, "GALAPAGOS WIDGET: [onReceive] skipped Eula:" + PreferenceUtils.getEulaKey(context)
                    + ", roaming:" + isRoaming + ", reject:" + isFpApiMobileReject);
        }
    }

    /**
     * Called on every end path of the service, the job and the task, so the lock taken in
     * onReceive is released.
     */
    private static void releaseWakeLock() {
        if (null != NewWidgetProvider.lock) {
            NewWidgetProvider.lock.release();
            NewWidgetProvider.lock = null;
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: [onDisabled] starts...");
        // Cancels only the daily alarm; a pending one-shot retry alarm is not matched by
        // removeAlarm.
        removeAlarm(context);
    }

    private static void removeAlarm(Context context) {
        // Rebuilds an Intent equal to the scheduled one (same component and action, no type) with
        // request code 0, so AlarmManager.cancel matches the daily alarm even though the flags
        // differ.
        Intent intent = new Intent(context, NewWidgetProvider.class);
        intent.setAction("sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_START_MY_ALARM");
        PendingIntent pendingIntent = null;
        if (CommonUtils.isMorHigher()) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    0);
        }
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Refresh Intent widget to application when start it.
     *
     * @param iconNew
     * @param context
     */
    public static void refreshAppWidget(Context context, boolean iconNew) {
        // Can run from the async task in a process where onUpdate never ran, so the views and
        // component are created on demand.
        if (mRemoteViews == null) {
            CommonUtils.logDebug(LOG_TAG, "GALAPAGOS WIDGET: [refreshAppWidget] mRemoteViews = null");
            initWidgetRemoteView(context);
        }
        if (mWidget == null) {
            mWidget = new ComponentName(context, NewWidgetProvider.class);
        }
        // true shows one badge chosen by brand; false hides both, which is how a tap on the widget
        // clears the mark.
        if (iconNew) {
            markNewIconWidget(context);
        } else {
            CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: tap on widget => remove mark new icon");
            mRemoteViews.setInt(R.id.infonew, "setVisibility", View.INVISIBLE);
            mRemoteViews.setInt(R.id.infostar, "setVisibility", View.INVISIBLE);
        }
        updateWidgetView(context);
    }

    private static void markNewIconWidget(Context context) {
        String brand = Build.BRAND;
        CommonUtils.logDebug(LOG_TAG, "GALAPAGOS WIDGET: brand = [" + brand + "]");
        // Exact, case-sensitive match against the two brand constants.
        if (brand != null && (brand.equals(SOFTBANK_BRAND) || brand.equals(SOFTBANK_GROUP_BRAND))) {
            mRemoteViews.setInt(R.id.infostar, "setVisibility", View.VISIBLE);
            CommonUtils.logInfo(LOG_TAG, "++++ GALAPAGOS WIDGET: Mark new for [SOFTBANK]");
        } else {
            mRemoteViews.setInt(R.id.infonew, "setVisibility", View.VISIBLE);
            CommonUtils.logInfo(LOG_TAG, "++++ GALAPAGOS WIDGET: Mark new for [others brand]");
        }
    }

    // Update widget view
    private static void updateWidgetView(Context context) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        // updateAppWidget with a ComponentName replaces the views of every instance of this
        // provider.
        wm.updateAppWidget(mWidget, mRemoteViews);
    }

    /**
     * Receive action come from Intent => Request to Server
     */
    public static void doingJobForWidget1x1(Context context) {
        CommonUtils.logInfo(LOG_TAG, "doingJobForWidget1x1() called");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName thisWidget = new ComponentName(context.getApplicationContext(),
                NewWidgetProvider.class);
        // Each path that does not start the task must release the lock and finish the job here,
        // because only the task's onPostExecute does it otherwise.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (widgetIds == null) {
            releaseWakeLock();
            CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_1x1_PROC);
        } else if (widgetIds.length > 0) {
            // When the widget setting is off, no request is made at all.
            if (CommonUtils.isConfigWidgetOn(context.getApplicationContext())) {
                int mAndroidSDKVersion = DeviceInfo.getDeviceInfo(context.getApplicationContext()).getAndroidSDKVersion();
                // From SDK level 11 the task runs on the thread pool; below that execute() is
                // used.
                if (mAndroidSDKVersion >= 11) {
                    new WidgetAsyncTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new WidgetAsyncTask(context).execute();
                }
            } else {
                CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: check of in UISetting => not request server!");
                releaseWakeLock();
                CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_1x1_PROC);
            }
        } else {
            releaseWakeLock();
            CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_1x1_PROC);
        }
    }

    /**
     * Service used below Android O to run the same checks as doingJobForWidget1x1, ending with
     * stopSelf on each path that does not start the task; when the task starts, the task stops the
     * service.
     */
    public static class WidgetService extends Service {

        @Override
        public void onDestroy() {
        }

        @Override
        public void onStart(Intent intent, int startId) {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(getApplicationContext());
            ComponentName thisWidget = new ComponentName(
                    getApplicationContext(), NewWidgetProvider.class);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (widgetIds == null) {
                NewWidgetProvider.releaseWakeLock();
                stopSelf();
            } else if (widgetIds.length > 0) {
                if (CommonUtils.isConfigWidgetOn(getApplicationContext())) {
                    int mAndroidSDKVersion = DeviceInfo.getDeviceInfo(getApplicationContext()).getAndroidSDKVersion();
                    if (mAndroidSDKVersion >= 11) {
                        new WidgetAsyncTask(getApplicationContext())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new WidgetAsyncTask(getApplicationContext()).execute();
                    }
                } else {
                    CommonUtils
                            .logInfo("NewWidgetProvider",
                                    "GALAPAGOS WIDGET: check of in UISetting => not request server!");
                    NewWidgetProvider.releaseWakeLock();
                    stopSelf();
                }
            } else {
                NewWidgetProvider.releaseWakeLock();
                stopSelf();
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * AsyncTask class for request data to server
     *
     */
    private static class WidgetAsyncTask extends AsyncTask<Void, Void, Void>
    {

        /**
         * Held for the whole request; WidgetService passes the application context, while
         * doingJobForWidget1x1 passes the context it received.
         */
        private Context mContext;

        public WidgetAsyncTask(Context context)
        {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Skips the request when today's date is already saved; mWidgetServerData then still
            // holds what an earlier run left.
            try {
                // 当日　リクエスト送信済みの場合は、当日中の送信はなし。
                if (hasTodaysCheckFinished())
                {
                    return null;
                }
                // Request up-to-date data to server.
                DeviceInfo deviceInfo = DeviceInfo
                        .getDeviceInfo(mContext);
                LogUtils.logStartAPI("ウィジェット API");
                Log.i("GalapagosApplication", "[WIDGET] now: " + new Date());
                // When DeviceInfo returns null no request is made and mWidgetServerData is not
                // changed.
                if (deviceInfo != null) {
                    StringBuffer sb = createRequestURL(deviceInfo);
                    Log.i("GalapagosApplication", "[WIDGET] execute.");
                    try {
                        // SessionTimeoutException leaves mWidgetServerData unchanged;
                        // ResponeException also clears the first-display flag, so the next
                        // successful response can badge the widget.
                        mWidgetServerData = ReadingDataUtils.getWidget(mContext.getApplicationContext(), sb.toString());
                    } catch (SessionTimeoutException e)
                    {
                        // セッションタイムアウトの場合は処理を終わる。
                    }catch (ResponeException e)
                    {
                        CommonUtils.logError(LOG_TAG, "GALAPAGOS WIDGET: server error code: " + e.getErrorCode());
                        PreferenceUtils.saveFirstDisplayWidget(mContext.getApplicationContext(), false);
                    }
                    LogUtils.logEndAPI("ウィジェット API");
                }
            } catch (UnexpectedException e) {
                // UnexpectedException clears the data, so onPostExecute stops the service or
                // finishes the job, and a one-shot retry is scheduled an hour later.
                mWidgetServerData = null;
                NewWidgetProvider.retryRequestServer(mContext.getApplicationContext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // checkToMarkNew runs on the main thread and, after a parsed response, already stops
            // the service or finishes the job.
            checkToMarkNew();
            // Released before the early return below, so both outcomes release the lock.
            NewWidgetProvider.releaseWakeLock();

            //リクエスト成功している場合は、サービス等を止めない。
            if (null != NewWidgetProvider.mWidgetServerData) return;

            // Reached only when no data is held; stops the service below Android O or finishes the
            // job from O.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent dsI = new Intent(mContext, NewWidgetProvider.WidgetService.class);
                mContext.stopService(dsI);
            } else {
                CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_1x1_PROC);
            }
        }

        /**
         * Check layer mark new when get API is get  success!
         * Only when get data success!
         */
        private void checkToMarkNew() {
            // Parses the server's "yyyy-MM-dd HH:mm:ss" text in the device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date dateNew = null;
            if (mWidgetServerData == null) {
                return;
            }
            if (TextUtils.isEmpty(mWidgetServerData.getLastUpdate())) {
                return;
            }
            try {
                dateNew = simpleDateFormat.parse(mWidgetServerData.getLastUpdate());
                long longTimeNew = dateNew.getTime();
                // Get saved last update time
                String oldLastUpdateWidget = CommonUtils.getConfigWidget(
                        mContext.getApplicationContext(),
                        mLastUpdateWidgetDate_FileName);
                // A missing or unparseable saved value counts as 0, so any server time after epoch
                // 0 counts as newer.
                long lOldLastUpdateWidget = 0;
                if (!TextUtils.isEmpty(oldLastUpdateWidget)) {
                    try {
                        lOldLastUpdateWidget = Long
                                .valueOf(oldLastUpdateWidget);
                    } catch (NumberFormatException ex) {

                    }
                }
                // update last date to Data
                boolean isFirstDisplayWidget = PreferenceUtils.isFirstDisplayWidget(mContext.getApplicationContext());
                // Example: saved 5,000 and new 6,000 marks new; equal times or a lower new time do
                // not mark.
                if (isFirstDisplayWidget == false && longTimeNew > lOldLastUpdateWidget) {
                    CommonUtils.logDebug(LOG_TAG,
                            "GALAPAGOS WIDGET: old last update date in milisecond = "
                                    + lOldLastUpdateWidget);
                    CommonUtils.logDebug(LOG_TAG,
                            "GALAPAGOS WIDGET: new last update date in milisecond = "
                                    + longTimeNew);
                    CommonUtils.logInfo(LOG_TAG, "====> GALAPAGOS WIDGET:  mark new icon");
                    NewWidgetProvider.refreshAppWidget(mContext
                            .getApplicationContext(), true);
                } else if (isFirstDisplayWidget) {
                    CommonUtils.logInfo(LOG_TAG, "GALAPAGOS WIDGET: The first time running => not mark new!");
                    PreferenceUtils.saveFirstDisplayWidget(mContext.getApplicationContext(), false);
                } else {
                    CommonUtils.logDebug(LOG_TAG,
                            "GALAPAGOS WIDGET: old last update date in milisecond = "
                                    + lOldLastUpdateWidget);
                    CommonUtils.logDebug(LOG_TAG,
                            "GALAPAGOS WIDGET: new last update date in milisecond = "
                                    + longTimeNew);
                    CommonUtils.logInfo(LOG_TAG, "====> GALAPAGOS WIDGET: not mark new icon");
                }
                // Today's date is saved only here, after the server time parsed, so an empty or
                // unparseable response does not block another request the same day.
                CommonUtils.saveConfigWidget(mContext.getApplicationContext(),
                        mLastSendRequestTodayTimes_FileName,
                        getToDay());
                // Saved in every branch, including when the new time is not greater, so the stored
                // value always follows the latest response.
                CommonUtils.saveConfigWidget(mContext.getApplicationContext(),
                        mLastUpdateWidgetDate_FileName,
                        String.valueOf(longTimeNew));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Intent dsI = new Intent(mContext,
                            NewWidgetProvider.WidgetService.class);
                    mContext.stopService(dsI);
                } else {
                    CommonUtils.callJobFinished(GalapagosJobService.ID_WIDGET_1x1_PROC);
                }

            } catch (ParseException e) {
            }
        }

        /**
         * Create URL string for request to server.
         *
         * @param deviceInfo
         * @return @StringBuffer
         */
        private StringBuffer createRequestURL(DeviceInfo deviceInfo) {
            // Example: version name "1.2", SDK 28 and a brand/model text give the base URL plus
            // "?cpv=1.2&osv=28&dev=..." with each value URL-encoded; an empty version or model
            // leaves its parameter with no value.
            StringBuffer sb = new StringBuffer();
            sb.append(ServerConnectionUtils.CHECK_UPDATE_WIDGET);
            sb.append("?cpv=");
            if (!TextUtils.isEmpty(deviceInfo.getVersionName())) {
                sb.append(URLEncoder.encode(deviceInfo.getVersionName()));
            } else {
                sb.append("");
            }
            sb.append("&osv=");
            // The SDK level as text is never empty, so osv always carries the number.
            if (!TextUtils.isEmpty(String.valueOf(deviceInfo
                    .getAndroidSDKVersion()))) {
                sb.append(URLEncoder.encode(String.valueOf(deviceInfo
                        .getAndroidSDKVersion())));
            } else {
                sb.append("");
            }
            sb.append("&dev=");
            if (!TextUtils.isEmpty(deviceInfo
                    .getBrandAndModel())) {
                sb.append(URLEncoder.encode(deviceInfo
                        .getBrandAndModel()));
            } else {
                sb.append("");
            }
            return sb;
        }

        /**
         * check today is that you have requested server or not
         */
        private boolean hasTodaysCheckFinished()
        {
            // True when the saved day equals today's "yyyy-MM-dd"; a missing file gives a value
            // unequal to today, so the first check of a day goes ahead.
            String lastSaveDate = CommonUtils.getConfigWidget(
                    mContext.getApplicationContext(),
                    mLastSendRequestTodayTimes_FileName);
            String today = getToDay();
            return TextUtils.equals(today, lastSaveDate);
        }

    }

    private static String getToDay() {
        // Uses the default time zone, so the day changes at local midnight; a new formatter is
        // made on each call.
        SimpleDateFormat sdfMmdd = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        String todayMMDD = sdfMmdd.format(today);
        return todayMMDD;
    }

    /**
     * @param context
     * @return
     */
    public static boolean isTheFirstTimeRunning(Context context) {
        boolean isFirst = false;
        String strData = CommonUtils.getConfigWidget(context,
                START_TIME_REQUEST_SERVER_WIDGET_FILE);
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty config both count as
        // first run.
        if (TextUtils.isEmpty(strData)) {
            isFirst = true;
        }
        return isFirst;
    }

    /**
     * Retry to request server after 1 hour
     *
     * @param context
     */
    private static void retryRequestServer(Context context) {
        Intent intent = new Intent(context, NewWidgetProvider.class);
        intent.setAction("sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_START_MY_ALARM");
        // The type makes this Intent unequal to the daily alarm's Intent, so it gets its own
        // PendingIntent and does not replace the repeating alarm.
        intent.setType("retry");
        PendingIntent pendingIntent = null;
        if (CommonUtils.isMorHigher()) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // One-shot alarm 3,600,000 ms from now; it broadcasts the same action to onReceive, so it
        // passes the same EULA, roaming and network checks.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 60 * 1000, pendingIntent);
    }

}
