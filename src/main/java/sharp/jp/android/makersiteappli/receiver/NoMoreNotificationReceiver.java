/*
 * Handles two opt-out broadcasts: each stores a preference that stops a notification from
 * returning and cancels the one currently shown.
 */
package sharp.jp.android.makersiteappli.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class NoMoreNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("jp.co.welrirel.android.intent.action.NO_MORE_NOTIFICATION")) {
            // With this false, NewContentsAlarmReceiver cancels its alarm on the next firing and
            // BootCompleteReceiver does not re-arm it.
            PreferenceUtils.saveCheckNewContentsConfig(context, false);
            NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.id.icon);
        } else  if (action.equals("jp.co.welrirel.android.intent.action.NO_MORE_SHSHOW_INFO")) {
            // With this true, BootCompleteReceiver no longer sets the Shshow info alarm; cancel
            // matches by tag and id, so both must equal those used when posting.
            PreferenceUtils.saveCheckHideForShshowInfo(context, true);
            NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("SHSHOW_INFO", 1);
        }
    }
}
