/*
 * Runs the daily log collection. After the licence and once-a-day check, it gathers the previous
 * day's settings and usage records from several helper classes, each appending to one list, and
 * stores the two lists in the log data model. The collect status and the collection time are saved
 * only after both lists are stored, so a run that throws midway does not mark the day done.
 * sendRequestPreference asks other apps to send their settings by broadcast, posting each send on
 * the given Handler.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.logmanager.AddLogReciever;
import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.LogDataModel;
import sharp.jp.android.makersiteappli.logmanager.database.dto.PreferenceDTO;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;
import sharp.jp.android.makersiteappli.logmanager.loginfo.LogInfoManager;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;

/**
 * ログ採取クラス
 * <p>端末の設定値・利用状況・アプリ使用履歴・エラーログを採取してログDBに保存する</p>
 */
public class LogCollector {
    private static final String TAG = LogCollector.class.getSimpleName();

    /** 採取対象の日 (前日) */
    private static final int COLLECT_DAYS_AGO = 1;

    /**
     * 前日分のログを採取してログDBに保存する
     * <p>Runs at most once a day and only with the licence (LogPreferenceUtil.needToGetLog); the
     * day is marked done at the end.</p>
     *
     * @param context コンテキスト
     * @param model 保存先のログデータモデル
     */
    public static void startAll(Context context, LogDataModel model) {
        if (!LogPreferenceUtil.needToGetLog(context)) {
            Config.Log(TAG, "startAll: already collected or no licence");
            return;
        }
        Config.Log(TAG, "startAll start");

        LogInfoManager logInfoManager = new LogInfoManager(context);

        // 設定値
        ArrayList<PreferenceDTO> preferenceList = GetOtherAppInfoUtil.getPreferenceDatas(context);
        // The helper's list is the one extended, so its settings come first and the LogInfoManager
        // ones follow.
        preferenceList.addAll(logInfoManager.collectPreference(context));
        // COLLECT_DAYS_AGO of 1 tells the model that the records belong to yesterday.
        model.setLogManagersDataPreference(preferenceList, COLLECT_DAYS_AGO);

        // 利用状況・アプリ使用履歴・エラーログ
        ArrayList<UsageStatusDTO> usageList = GetOtherUsageStatusUtil.getUsageData(context, COLLECT_DAYS_AGO);
        // The list order is other-system usage, app usage times, error logs, then the
        // temporary-log usage; each source's records stay together.
        usageList.addAll(UsageStatsUtil.getUsageStats(context, COLLECT_DAYS_AGO));
        usageList.addAll(ErrorLogUtil.getErrorLog(context, COLLECT_DAYS_AGO));
        usageList.addAll(logInfoManager.collectUsageStatus(context, COLLECT_DAYS_AGO));
        model.setLogManagersDataUsage(usageList, COLLECT_DAYS_AGO);

        // 一時ログの設定値は一度だけ採取する
        logInfoManager.saveCollectStatus();
        // Written last, so the next call on the same day returns early at needToGetLog.
        LogPreferenceUtil.setGetLogTime(context);
        Config.Log(TAG, "startAll end pref=" + preferenceList.size() + " usage=" + usageList.size());
    }

    /**
     * 他システムに設定値の送信(ACTION_PREFERENCE)を要求する
     * <p>The request goes to each receiver of ACTION_REQUEST_PREFERENCE by name, since other apps'
     * manifest receivers get no implicit broadcast; the sends are posted on handler.</p>
     *
     * @param context コンテキスト
     * @param handler 送信を行うスレッドのHandler
     */
    public static void sendRequestPreference(Context context, Handler handler) {
        Intent request = new Intent(AddLogReciever.ACTION_REQUEST_PREFERENCE);
        // Flag 0 lists every matching manifest receiver; with none found, no broadcast is sent.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(request, 0);
        for (ResolveInfo info : receivers) {
            // A fresh copy per receiver, since each one gets its own explicit component and the
            // lambda holds the intent until the post runs.
            final Intent intent = new Intent(request);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Config.Log(TAG, "sendRequestPreference to " + info.activityInfo.packageName);
            // Only the send is deferred to the handler's thread; the receiver lookup has already
            // run on the caller's thread.
            handler.post(() -> context.sendBroadcast(intent));
        }
    }
}
