/*
 * Re-arms this app's alarms after the device boots, since alarms set through the platform alarm
 * service do not survive a reboot. Only the boot-completed action does any work. It runs
 * log-manager boot processing and sets the apps-update alarm at the stored next check time. It
 * then sets the new-contents alarm, runs the FP version-code setup and sets the Shshow info alarm,
 * each behind its own preference or device check.
 */
package sharp.jp.android.makersiteappli.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class BootCompleteReceiver extends BroadcastReceiver {
    /** Logging tag : ShAppsVer */
    private final static String LOG_APPS = "ShAppsVer";
    /** Class name for Logging */
    private final static String LOG_CLASS = "[BootCompleteReceiver]";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isEula;

        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            LogManagerUtils.processForLogManagerAtBootCompleted(context);

            long checkTimeForShAppsUpdate = PreferenceUtils.getNextCheckTimeForShAppsUpdate(context);
            // The stored time is passed both to the target check and to the alarm, so the alarm
            // fires at the time ShAppsUpdateAlarmReceiver last saved.
            if (DeviceInfo.isAppsUpdateTargetDevice(context, checkTimeForShAppsUpdate)) {
                CommonUtils.logDebug(LOG_APPS + LOG_CLASS,
                                     "need to alarm the SH apps update, checkTime = " +
                                     AlarmUtils.getDate(checkTimeForShAppsUpdate) + " (" +
                                     checkTimeForShAppsUpdate + ")");
                AlarmUtils.setShAppsUpdateAlarm(context, checkTimeForShAppsUpdate);
            }
            isEula = PreferenceUtils.getEulaKey(context);
            boolean newContentsConfig = PreferenceUtils.getCheckNewContentsConfig(context);
            // Both flags must be true; NoMoreNotificationReceiver clears the config flag, which
            // keeps this alarm off after later boots.
            if (isEula && newContentsConfig) {
                AlarmUtils.setCheckNewContentsAlarm(context);
            }
            DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(context);
            if (deviceInfo.isFP()) {
                CommonUtils.initSaveVersionCodeIfNeededFp(context);
            }

            // Runs only while the Eula flag is false and the hide flag set by
            // NoMoreNotificationReceiver is not true.
            if (!isEula && !PreferenceUtils.getCheckHideForShshowInfo(context)) {
                AlarmUtils.setShshowInfoAlarm(context);
            }
        }
    }
}
