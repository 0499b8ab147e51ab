/*
 * Runs the weekly apps-update check when an alarm of type id_app_update arrives. It first stores
 * and arms the next check seven days ahead. If the Eula, roaming and FP mobile checks pass and a
 * network is connected, it chains two service calls: mDeviceToUrlListener receives a URL and
 * requests the app list, and mShAppsUpdateVersionListener hands that list to SaveShAppsToDBTask.
 * The task upserts the list, reads the whole table back and posts an update notification. Failed
 * fetches consult a stored retry counter capped by MAX_RETRY_COUNT, and mContext and
 * mShAppsWakeLock are shared by onReceive, the listeners and the task.
 */
package sharp.jp.android.makersiteappli.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.dao.ShAppsItemDao;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.ShAppItem;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.service.GalapagosJobService;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.AppsUpdateUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class ShAppsUpdateAlarmReceiver extends BroadcastReceiver {
    private static final String TAG_SHAPPS = "ShAppsVer";
    private static final String TAG = "[" + ShAppsUpdateAlarmReceiver.class.getSimpleName() + "]";
    private static final boolean DEBUG = AlarmUtils.getDebugFlag();
    /** Retry count maximum */
    static final int MAX_RETRY_COUNT = 2;

    private PowerManager.WakeLock mShAppsWakeLock = null;
    private Context mContext;
    private final String TAG_WAKELOCK_SAPPS = "shshow_wakelock_shapps";
    private Handler mHandler = new Handler();

    
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String alarmId = intent.getType();
        CommonUtils.logDebug(TAG_SHAPPS + TAG, "onReceive() called. alarmId = " + alarmId);
        if ("id_app_update".equals(alarmId)) {
            // Two minutes when the debug flag is set, otherwise 604800000 ms, which is seven days;
            // e.g. current 1,000,000 gives next 605,800,000.
            long interval = DEBUG ? 120000L
                                  : 604800000L;
            long currentTime = System.currentTimeMillis();
            long nextCheckTime = currentTime + interval;
            CommonUtils.logDebug(TAG_SHAPPS + TAG, "Apps update onReceive starts now. current = " + AlarmUtils.getDate(currentTime) +
                        " (" + currentTime + "), next = " +
                        AlarmUtils.getDate(nextCheckTime) +
                        " (" + nextCheckTime + ")");
            // Saved and armed before any skip check, so the weekly cycle continues even when this
            // run does nothing; BootCompleteReceiver re-arms from this stored time after a reboot.
            PreferenceUtils.saveNextCheckTimeForShAppsUpdate(context, nextCheckTime);
            AlarmUtils.setShAppsUpdateAlarm(mContext, nextCheckTime);

            ConnectivityManager connectivityManager = (ConnectivityManager)
                                context.getSystemService(context.CONNECTIVITY_SERVICE);
            // Defaults to true; the Eula preference is read only on FP devices whose brand differs
            // from the compared string, so elsewhere the Eula does not block the check.
            boolean isEula = true;
            DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(context);
            if (deviceInfo.isFP() &&
                !Build.BRAND.equals("SHARP")) {
                isEula = PreferenceUtils.getEulaKey(context);
            }
            boolean isRoaming = false;
            boolean isMobile = false;
            // Same network test as in NewContentsAlarmReceiver: roaming from capabilities on API
            // 28 and later, from NetworkInfo before that, both false with no active network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final Network network = connectivityManager.getActiveNetwork();
                final NetworkCapabilities networkCapabilities = connectivityManager.
                                                                getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    isRoaming = !networkCapabilities.hasCapability(
                                                       NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                    DeviceInfo deviceInfo1 = DeviceInfo.getDeviceInfo(context);
                    if (deviceInfo1.isFP()) {
                        final FpApiWrapper mFpApiWrapper = new FpApiWrapper();
                        isMobile =
                             mFpApiWrapper.isMobileReject(context, networkCapabilities);
                    }
                }
            } else {
                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isRoaming = networkInfo.isRoaming();
                    DeviceInfo deviceInfo1 = DeviceInfo.getDeviceInfo(context);
                    if (deviceInfo1.isFP()) {
                        final FpApiWrapper mFpApiWrapper = new FpApiWrapper();
                        isMobile =
                             mFpApiWrapper.isMobileReject(context, networkInfo);
                    }
                }
            }
            if (isEula && !isRoaming && !isMobile) {
                // A true return means no connection; the update is handed to the job with id
                // ID_NETWORK_UPDATE and this run ends, otherwise that job is cancelled.
                if (CommonUtils.setJobSchedulerForNetwork(context, GalapagosJobService.ID_NETWORK_UPDATE)) {
                    CommonUtils.logInfo(TAG_SHAPPS + TAG, "Network is not connected.");
                    return;
                } else {
                    CommonUtils.cancelJobScheduler(context, GalapagosJobService.ID_NETWORK_UPDATE);
                }
                // The lock is taken only when the device is idle and this instance holds none; the
                // handler releases it after 5 seconds unless a listener or the task has done so
                // first.
                if (mShAppsWakeLock == null) {
                    PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                    boolean isIdle = CommonUtils.isIdle(context, powerManager);
                    if (isIdle) {
                        mShAppsWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_WAKELOCK_SAPPS);
                        mShAppsWakeLock.acquire();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                releaseWakeLock();
                            }
                        }, 5000);
                    }
                }
                // If the service is absent nothing is fetched; the next attempt is the alarm armed
                // above.
                if (GalapagosApplication.mGalapagosService != null) {
                    GalapagosApplication.mGalapagosService.getUrlForUpdatingApps(mDeviceToUrlListener);
                }
            } else {
                // This log reads the Eula preference directly, so it can show false even when
                // isEula defaulted to true.
                CommonUtils.logDebug(TAG_SHAPPS + TAG, "Apps update onReceive skipped. Eula:" + PreferenceUtils.getEulaKey(context) +
                         ", roaming:" +isRoaming+ ", reject:" +isMobile);
            }
        }
    }

    // リスナー定義(指定機器のデバイス名でのサーバスレッド完了によるコールバック用)
    AsyncTaskListener mDeviceToUrlListener = new AsyncTaskListener() {
        // First step of the chain: on success the result carries the URL used for the app-list
        // request.
        @Override
        public void onNotify(Result result) {
            // A null result ends the step with no retry decision and no wake-lock release; the
            // lock then falls to the delayed runnable.
            if (result == null) {
                return;
            }
            if (hasErrorCode(result)) {
                // 取得に失敗した場合は再トライの条件を判断する
                CommonUtils.logError(TAG_SHAPPS + TAG, "getDeivceList() returned some error!");
                // A retry arms an alarm 24 hours ahead; once the counter reaches MAX_RETRY_COUNT
                // it is reset instead and the next try is the weekly alarm.
                if (isNeededRetry(mContext)) {
                    CommonUtils.logError(TAG_SHAPPS + TAG, "DeviceToUrlListener: need retry ");
                    // 24時間経過後にアラームセット
                    AlarmUtils.reTryAfter24hours(mContext);
                } else {
                    // カウントしているリトライ回数をクリア
                    PreferenceUtils.resetRetryCounterForShAppsUpdate(mContext);
                }
                releaseWakeLock();
                return;
            }

            String url = (String) result.getResult();
            // Only a non-null URL leads to the list request; a null URL is logged and the chain
            // stops here.
            if (url != null) {
                GalapagosApplication.mGalapagosService.getShAppListForUpdaging(url, mShAppsUpdateVersionListener);
            } else {
                CommonUtils.logWarn(TAG_SHAPPS + TAG, "DeviceToUrlListener : device name is not found. url == null");
            }
        }
    };

    // リスナー定義(指定機器のURLからShAppsリストを取得スレッド完了によるコールバック用)
    AsyncTaskListener mShAppsUpdateVersionListener = new AsyncTaskListener() {
        // Second step: on success the result carries the ShAppItem list to store.
        @Override
        public void onNotify(Result result) {
            if (result == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            List<ShAppItem> list = (List<ShAppItem>) result.getResult();

            if (hasErrorCode(result)) {
                // 取得に失敗した場合は再トライの条件を判断する
                CommonUtils.logError(TAG_SHAPPS + TAG, "checkAppUpdate() returned some error!");
                if (isNeededRetry(mContext)) {
                    CommonUtils.logError(TAG_SHAPPS + TAG, "ShAppsUpdateVersionListener: need retry");
                    // 24時間経過後にアラームセット
                    AlarmUtils.reTryAfter24hours(mContext);
                } else {
                    // カウントしているリトライ回数をクリア
                    PreferenceUtils.resetRetryCounterForShAppsUpdate(mContext);
                }
                releaseWakeLock();
                return;
            }
            // 取得に成功した場合はカウントしているリトライ回数をクリアしてから処理をつづける
            PreferenceUtils.resetRetryCounterForShAppsUpdate(mContext);
            // With the counter just reset, a later failure starts counting from zero again.
            saveShAppsToDB(list);
        }
    };

    /**
     * From SDK 11 the task runs on the thread pool executor, so it can run in parallel with other
     * AsyncTasks; older releases use plain execute.
     */
    void saveShAppsToDB(List<ShAppItem> list) {
        SaveShAppsToDBTask saveShAppsToDBTask = new SaveShAppsToDBTask();
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(mContext);
        if (deviceInfo.getAndroidSDKVersion() >= 11) {
            saveShAppsToDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
        } else {
            saveShAppsToDBTask.execute(list);
        }
    }

    /**
     * Does the database work off the main thread and the notification step on it; onPostExecute
     * releases the wake lock whether or not a notification is posted.
     */
    class SaveShAppsToDBTask extends AsyncTask<List<ShAppItem>, Void, Result> {
        @Override
        protected Result doInBackground(List<ShAppItem>... param) {
            ShAppsItemDao db = ShAppsItemDao.getInstance(mContext);
            List<ShAppItem> dbList;
            // Upsert and read-back run under the DAO object's monitor, the same one incrementItems
            // takes, so the list read reflects the whole table after this batch, not only the
            // fetched items.
            synchronized (db) {
                db.upsertShAppVersionList(param[0]);
                dbList = db.getAll();
            }
            Result result = new Result();
            result.setResult(dbList);
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            @SuppressWarnings("unchecked")
            List<ShAppItem> dbList = (List<ShAppItem>) result.getResult();
            // A null notification skips both the count increments and the posting.
            Notification notification = AppsUpdateUtils.createNotificationIfEnable(mContext, dbList);
            if (notification != null) {
                // Only the apps picked out as not yet updated get their notified count raised.
                List<ShAppItem> upperList = AppsUpdateUtils.pickOutUnupdatedApps(dbList);
                incrementItems(mContext, upperList);
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify("My AQUOS", R.drawable.stat_notify_app_update, notification);
            }
            releaseWakeLock();
            cancel(true);
        }
    }

    /**
     * 通知数のカウントアップ処理
     * @param context
     * @param list 通知対象リスト
     */
    void incrementItems(Context context, List<ShAppItem> list) {
        // A null context, null list or empty list leaves the database untouched.
        if (context == null || list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        int cnt;
        ShAppsItemDao db = ShAppsItemDao.getInstance(context);
        synchronized (db) {
            for (ShAppItem item : list) {
                // One increment per item, keyed by package name; the returned count is logged.
                cnt = db.incrementNotifiedCount(item.getPkgName());
                CommonUtils.logDebug(TAG_SHAPPS + TAG, "incremented count = " + cnt + ", pkg = " + item.getPkgName());
            }
        }
    }

    /**
     * 再取得を試みるかを判断する.
     * @param context インスタンス
     * @return boolean　true:再取得可 / false:再取得不可
     */
    boolean isNeededRetry(Context context) {
        // Throws IllegalArgumentException on a null context. Example: a stored count of 1 gives 2
        // > 1, so a retry is allowed; a count of 2 gives false. The counter is only read here.
        boolean result = false;
        int currentCount;
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        // 処理しようとした回数を取得して判断...
        currentCount = PreferenceUtils.getRetryCounterForShAppsUpdate(context);
        CommonUtils.logDebug(TAG_SHAPPS + TAG, "retry count(before count up) = " + currentCount);
        // 規定値と比較して再アラーム情報を返す
        result = MAX_RETRY_COUNT > currentCount ;
        return result;
    }

    /**
     * @return 結果種別
     *         true:何らかのエラーが起きた
     *         false:ShApps取得成功
     */
    boolean hasErrorCode(Result result) {
        // Only the three listed error codes count as failure; a null result or any other code,
        // including none, is treated as success.
        if (result == null) {
            return false;
        }
        String errorCode = result.getErrorCode();
        if ("MalformedUrlErrorCode".equals(errorCode) ||
            "NetworkConnectionErrorCode".equals(errorCode) ||
            "InvalidXmlErrorCode".equals(errorCode)) {
            return true;
        }
        return false;
    }

    /**
     * WakeLockを解除する
     */
    private void releaseWakeLock() {
        // The handler, both error paths and onPostExecute all call this, and the null and isHeld
        // checks make later calls do nothing; clearing the field lets a later onReceive on this
        // instance take a new lock.
        if (mShAppsWakeLock != null && mShAppsWakeLock.isHeld()) {
            mShAppsWakeLock.release();
            mShAppsWakeLock = null;
        }
    }
}
