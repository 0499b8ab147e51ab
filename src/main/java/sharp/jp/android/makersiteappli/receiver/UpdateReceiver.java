/*
 * Re-establishes the app's scheduled work after the app package itself is replaced. It logs the
 * change, then schedules the update-check alarm at the stored next check time if DeviceInfo
 * approves that time. It sets the new-content alarm when the EULA key and the new-contents config
 * are both true, applies an FP-specific reset, and refreshes the widget wake-up time. When the
 * EULA key is false, it restarts the information-notification cycle that ShshowInfoAlarmReceiver
 * runs, sharing its state through PreferenceUtils.
 */
package sharp.jp.android.makersiteappli.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider;
import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

/**
 * このアプリのアップデート時に各種チェック用のアラームを設定するReceiver
 */
public class UpdateReceiver extends BroadcastReceiver {

    /** ログタグ */
    private static final String LOG_CLASS = "[UpdateReceiver]";
    private static final String LOG_APPS = "ShAppsVer";

    private static final boolean DEBUG = AlarmUtils.getDebugFlag();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            LogManagerUtils.processForLogManagerAtPackageReplaced(context);
            StoringLogUtils.storingChangeLicense(context, PreferenceUtils.getEulaMyAQUOSKey(context), false);
            // 次回のアップデートチェック時刻を取得する
            long checkTime = getNextCheckTimeForShAppsUpdate(context);
            // The same stored time decides eligibility and, if eligible, becomes the alarm's
            // trigger time.
            boolean shouldUpdate = DeviceInfo.isAppsUpdateTargetDevice(context, checkTime);

            CommonUtils.logDebug(LOG_APPS + LOG_CLASS, "this app is updated, checkTime = " + AlarmUtils.getDate(checkTime) + "("+checkTime+")");
            if (shouldUpdate) {
                AlarmUtils.setShAppsUpdateAlarm(context, checkTime);
            }

            // 新着通知チェックのためのアラーム設定
            if(PreferenceUtils.getEulaKey(context) && PreferenceUtils.getCheckNewContentsConfig(context)) {
                long current = System.currentTimeMillis();
                CommonUtils.logDebug(LOG_APPS + LOG_CLASS, "New contents alarm starts now. current = "+AlarmUtils.getDate(current) + " ("+current);
                AlarmUtils.setCheckNewContentsAlarm(context);
            }

            if(DeviceInfo.getDeviceInfo(context).isFP()) {
                // On FP devices the Wi-Fi confirmation flag is cleared before
                // showBootShshowIfNeededFp runs.
                PreferenceUtils.setWiFiSettingConfirmed(context, false);
                CommonUtils.showBootShshowIfNeededFp(context);
            }
            // ウィジェットアラーム更新
            NewWidgetProvider.setWakeUpTimeToRequestServer(context);

            // Clearing the hide flag and resetting the counter to 0 lets ShshowInfoAlarmReceiver
            // post up to MAX_COUNT (3) notifications again, even if the user opted out before the
            // update.
            if (!PreferenceUtils.getEulaKey(context)) {
                PreferenceUtils.saveCheckHideForShshowInfo(context,false);
                PreferenceUtils.saveCounterForShshowInfo(context, 0);
                // Uses the same interval as ShshowInfoAlarmReceiver: 2,592,000,000 ms (30 days),
                // or one minute in debug.
                long delay = DEBUG ? 60 * 1000 : 30L * 24 * 60 * 60 * 1000;
                long current = System.currentTimeMillis();
                CommonUtils.logDebug(LOG_APPS + LOG_CLASS, "shshow information alarm starts now. current = " + AlarmUtils.getDate(current) + " (" + current + "), count = " + PreferenceUtils.getCounterForShshowInfo(context));
                PreferenceUtils.saveShshowInfoAlarm(context, current + delay);
                AlarmUtils.setShshowInfoAlarm(context);
            }
        }
    }

    boolean hasShAppsUpdateSetOnce(Context context) {
        return PreferenceUtils.hasShAppsUpdateSetOnce(context);
    }

    /**
     * Supplies the time used both for the eligibility check and for the update-check alarm in
     * onReceive.
     */
    long getNextCheckTimeForShAppsUpdate(Context context) {
        return PreferenceUtils.getNextCheckTimeForShAppsUpdate(context);
    }
}
