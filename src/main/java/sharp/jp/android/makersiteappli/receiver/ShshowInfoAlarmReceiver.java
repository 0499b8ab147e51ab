/*
 * Shows the "シャープからのご案内" notification each time its alarm fires, then either schedules the next
 * firing or stops for good. onReceive only acts on intents whose type is "id_shshow_info", and
 * only while PreferenceUtils.getEulaKey and the hide flag are both false. It posts the
 * notification, increments a stored counter and reschedules 30 days ahead until the counter
 * reaches MAX_COUNT; then it sets the hide flag and cancels the alarm. The notification opens
 * Launcher when tapped and has an action that broadcasts to NoMoreNotificationReceiver. The
 * counter, hide flag and next trigger time live in PreferenceUtils, and UpdateReceiver resets
 * them.
 */
package sharp.jp.android.makersiteappli.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.Launcher;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * シャープからのご案内通知のためのReceiver
 */
public class ShshowInfoAlarmReceiver extends BroadcastReceiver {

    private static final String      TAG_SHSHOW_INFO = "ShshowInfo";

    private static final String      TAG             = "["+ShshowInfoAlarmReceiver.class.getSimpleName()+"]";
    private static final boolean     DEBUG           = AlarmUtils.getDebugFlag();
    /**
     * The counter is compared after it is incremented. Starting from 0, posts raise it to 1 and 2
     * and reschedule, and the third post raises it to 3, which ends the cycle, so three
     * notifications appear in all.
     */
    static final int MAX_COUNT       = 3;

    /**
     * Set at the start of onReceive and read by createNotificationShshowInfo to get the
     * NotificationManager, so it must be assigned before that call.
     */
    private Context mContext;
    public ShshowInfoAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // The alarm is identified by the intent type rather than its action; any other type is
        // ignored.
        String alarmId = intent.getType();
        CommonUtils.logDebug(TAG_SHSHOW_INFO+TAG, "onReceive() called. alarmId = "+alarmId);

        if("id_shshow_info".equals(alarmId)) {
            // ユーザー同意, もう表示しない、が立っていなければノーティフィケーションを出るように変更する
            if (!PreferenceUtils.getEulaKey(context)
                    && !PreferenceUtils.getCheckHideForShshowInfo(context)) {


                createNotificationShshowInfo(context);
                // The counter is incremented after posting, so it counts notifications already
                // shown.
                PreferenceUtils.incrementCounterForShshowInfo(context);

                if(PreferenceUtils.getCounterForShshowInfo(context) < MAX_COUNT) {
                    // The 30L keeps the arithmetic in long: 30*24*60*60*1000 is 2,592,000,000,
                    // which exceeds Integer.MAX_VALUE (2,147,483,647) and would overflow as int.
                    long delay = DEBUG? 60 * 1000: 30L * 24 * 60 * 60 * 1000;
                    long current = System.currentTimeMillis();
                    CommonUtils.logDebug(TAG_SHSHOW_INFO+TAG, "shshow information alarm starts now. current = "+AlarmUtils.getDate(current) + " ("+current+"), count = " + PreferenceUtils.getCounterForShshowInfo(context));
                    // The trigger time is stored before setShshowInfoAlarm is called, which takes
                    // no time argument.
                    PreferenceUtils.saveShshowInfoAlarm(context, current+delay);
                    AlarmUtils.setShshowInfoAlarm(context);
                } else {
                    // もう表示しない、に設定
                    PreferenceUtils.saveCheckHideForShshowInfo(context, true);
                    AlarmUtils.cancelShshowInfoAlarm(context);
                    CommonUtils.logDebug(TAG, "shshow information alarm canceled. count = "+MAX_COUNT);
                }
            } else {
                // Once the EULA flag is true or the user has opted out, the alarm is cancelled so
                // it stops firing.
                AlarmUtils.cancelShshowInfoAlarm(context);
                CommonUtils.logDebug(TAG, "shshow information alarm canceled. Eula:" + PreferenceUtils.getEulaKey(context)
                        + ", hide:"+PreferenceUtils.getCheckHideForShshowInfo(context));
            }
        }
    }

    /**
     * ステータスバーに通知させるための Notification を生成＆ Notification Manager に表示させる。
     * @param context
     */
    private void createNotificationShshowInfo(Context context) {

        PendingIntent contentIntent = createMainPendingIntent(context);
        PendingIntent subIntent = createSubPendingIntent(context);

        // Notification を生成する。
        Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id_new_content))
                .setTicker("シャープからのご案内") // ステータスバーに表示するテキスト
                .setContentTitle("シャープからのご案内")
                .setContentText("My AQUOSでは端末の活用情報を配信中") // 通知表示領域に表示されるサブテキスト
                .setSmallIcon(R.drawable.stat_notify_new_infomation)
                .setAutoCancel(true)
                .setContentIntent(contentIntent) // Noticaition押下時の挙動を指定
                .addAction(0, context.getString(R.string.no_more_notification), subIntent) // 今後表示しないためのContent
                .build();

        if (notification != null) {

            NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed tag and id mean a later post replaces the previous notification instead of
            // adding a second one.
            notificationManager.notify("SHSHOW_INFO", 1, notification);

        } else {
            CommonUtils.logDebug(TAG, "Notificaton is null.");
        }
    }

    /**
     * Builds an explicit broadcast to NoMoreNotificationReceiver. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses any matching PendingIntent and updates its extras, and
     * FLAG_IMMUTABLE is added when isMorHigher is true.
     */
    static PendingIntent createSubPendingIntent(Context context) {
        Intent subIntent = new Intent("jp.co.welrirel.android.intent.action.NO_MORE_SHSHOW_INFO");
        subIntent.setClass(context, NoMoreNotificationReceiver.class);
        PendingIntent contentIntent = null;
        if(CommonUtils.isMorHigher()){
            contentIntent = PendingIntent.getBroadcast(context, 0, subIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getBroadcast(context, 0, subIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return contentIntent;
    }

    /** メインの PendingIntent生成 */
    static PendingIntent createMainPendingIntent(Context context) {
        // ステータスバーから呼び出し
        // 通常起動と同じ引数で呼び出し運用とする
        Intent intentMain = new Intent(context, Launcher.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentMain.putExtra("ext_boot_from", 20);

        // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb (API 11), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 起動レイヤーをアプリ側から変更しない様にする。
            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        PendingIntent contentIntent = null;
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating a new
        // one, so earlier ones stop working.
        if(CommonUtils.isMorHigher()){
            contentIntent = PendingIntent.getActivity(context,
                    0,
                    intentMain,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context,
                    0,
                    intentMain,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return contentIntent;
    }
}
