/*
 * Handles the daily new-contents alarm: it decides whether the check may run, re-arms itself a day
 * ahead, then asks the shared service to look for new contents and posts the notification it
 * returns. onReceive and the listener share mContext and mWakeLock, so the listener posts through
 * the context of the latest onReceive on this instance. The check is skipped when the Eula or
 * new-contents preference is off, when roaming, when the FP mobile check rejects the network, or
 * when no network is connected.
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
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.service.GalapagosJobService;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class NewContentsAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "[" + NewContentsAlarmReceiver.class.getSimpleName() + "]";
    private static final String TAG_NEW_CONTENTS = "NewContents";
    private static final boolean DEBUG = AlarmUtils.getDebugFlag();
    /**
     * Non-null only while a partial wake lock taken here may still be held; the delayed runnable
     * or the listener releases it and sets it back to null.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private Handler mHandler = new Handler();
    private Context mContext;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // The alarm id travels in the intent's type, not its action, so only intents whose type is
        // id_new_contents do any work.
        String alarmId = intent.getType();
        CommonUtils.logDebug(TAG_NEW_CONTENTS + TAG, "onReceive() called. alarmId = " + alarmId);
        if ("id_new_contents".equals(alarmId)) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                                context.getSystemService(context.CONNECTIVITY_SERVICE);
            boolean isRoaming = false;
            boolean isMobile = false;
            // From API 28 the active network's capabilities are read; older releases use
            // NetworkInfo. With no active network both flags stay false and the job-scheduler
            // check below deals with the missing connection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final Network network = connectivityManager.getActiveNetwork();
                final NetworkCapabilities networkCapabilities = connectivityManager.
                                                                getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    // Roaming means the network lacks the not-roaming capability.
                    isRoaming = !networkCapabilities.hasCapability(
                                                       NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                    DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(context);
                    if (deviceInfo.isFP()) {
                        final FpApiWrapper mFpApiWrapper = new FpApiWrapper();
                        isMobile =
                             mFpApiWrapper.isMobileReject(context, networkCapabilities);
                    }
                }
            } else {
                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isRoaming = networkInfo.isRoaming();
                    DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(context);
                    if (deviceInfo.isFP()) {
                        final FpApiWrapper mFpApiWrapper = new FpApiWrapper();
                        isMobile =
                             mFpApiWrapper.isMobileReject(context, networkInfo);
                    }
                }
            }
            boolean isEula = PreferenceUtils.getEulaKey(context);
            boolean isNewContentsConfig = PreferenceUtils.getCheckNewContentsConfig(context);
            // For example, Eula true, config true, roaming true: the method returns but leaves the
            // alarm set, so it fires again later; with the config false the alarm is also
            // cancelled.
            if (!isEula || !isNewContentsConfig || isRoaming || isMobile) {
                // no need to execute NewContents alarm
                if(!isEula || !isNewContentsConfig) {
                    AlarmUtils.cancelCheckNewContentsAlarm(context);
                }
                CommonUtils.logDebug(TAG, "New contents alarm canceled." +
                         " Eula:"+isEula+", widgetEula:"+isNewContentsConfig+", roaming:"
                           +isRoaming+", reject:"+isMobile);
                return;
            }
            // A true return is treated as no connection: the work is handed to the job with id
            // ID_NETWORK_NEW and this run ends; otherwise any pending job with that id is
            // cancelled before the check runs here.
            if (CommonUtils.setJobSchedulerForNetwork(context, GalapagosJobService.ID_NETWORK_NEW)) {
                CommonUtils.logInfo(TAG_NEW_CONTENTS + TAG, "Network is not connected.");
                return;
            } else {
                CommonUtils.cancelJobScheduler(context, GalapagosJobService.ID_NETWORK_NEW);
            }
            // One minute when the debug flag is set, otherwise 86400000 ms, which is 24 hours;
            // e.g. current 1,000,000 gives a stored next time of 87,400,000.
            long interval = DEBUG ? 60000L : 86400000L;
            long currentTime = System.currentTimeMillis();
            CommonUtils.logDebug(TAG_NEW_CONTENTS + TAG, "New contents alarm starts now. current = " + AlarmUtils.getDate(currentTime) +
                        " (" + currentTime + ")");

            // The next run time is stored before the alarm is re-armed; the alarm call itself
            // receives only the context.
            PreferenceUtils.saveNewContentsAlarm(context, currentTime + interval);
            AlarmUtils.setCheckNewContentsAlarm(context);

            // A lock is taken only when CommonUtils.isIdle reports idle and this instance holds
            // none; it is released after 3 seconds by the handler or sooner by the listener.
            if (mWakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean isIdle = CommonUtils.isIdle(context, powerManager);
                if (isIdle) {
                    mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getString(R.string.app_name));
                    mWakeLock.acquire();
                    CommonUtils.logDebug(TAG_NEW_CONTENTS + TAG, "acquire()");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mWakeLock != null && mWakeLock.isHeld()) {
                                mWakeLock.release();
                                mWakeLock = null;
                                CommonUtils.logDebug(TAG_NEW_CONTENTS + TAG, "release()");
                            }
                        }
                    }, 3000);
                }
            }

            // Without the service no check runs, and any wake lock is released only by the delayed
            // runnable.
            if (GalapagosApplication.mGalapagosService != null) {
                GalapagosApplication.mGalapagosService.checkNewContentsExist(mNewContentsListener);
            }
        }
    }

    /**
     * Posts the notification carried in the result under id R.id.icon, the same id
     * NoMoreNotificationReceiver cancels; the payload must be a Notification or null.
     */
    private AsyncTaskListener mNewContentsListener = new AsyncTaskListener() {
        @Override
        public void onNotify(Result result) {
            Notification notification = (Notification)result.getResult();
            if (notification != null) {
                NotificationManager notificationManager = 
                                (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(R.id.icon, notification);
            } else {
                CommonUtils.logDebug(TAG, "Notificaton is null.");
            }
            // The isHeld check keeps a lock already released by the 3-second runnable from being
            // released again.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
                CommonUtils.logDebug(TAG_NEW_CONTENTS + TAG, "release()");
            }
        }
    };
}
