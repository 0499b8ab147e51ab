/*
 * Schedules and runs the daily log upload through WorkManager. startWorkerIfNeed looks for a
 * pending or running request tagged with the date one day after now, and only if none exists does
 * startWorker enqueue a one-time request. That request waits until the time CalendarUtils gives
 * for the EARLY or NORMAL upload type and needs a connected network. When it fires, doWork starts
 * an Uploader on its own thread and reports success at once. The tag is a plain calendar date, so
 * it links the schedule to the day the request was registered.
 */
package sharp.jp.android.makersiteappli.logmanager.worker;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.CalendarUtils;

public class LogUploadWorker2nd extends Worker {
    private static final String TAG = LogUploadWorker2nd.class.getSimpleName();

    public LogUploadWorker2nd(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Config.Log(TAG, "doWork fire！");
        LogPreferenceUtil.setWorkerHistory(context, "★送信Worker発火");

        // The hasAttributeForFuller preference is passed as Uploader's isNeedRetry flag. The same
        // value that picks the EARLY upload time in startWorker also decides whether a failed
        // upload registers LogUploadWorkerRetry.
        Uploader uploader = new Uploader(getApplicationContext(), LogPreferenceUtil.hasAttributeForFuller(context));
        uploader.start();

        // Success is reported before Uploader's thread finishes, so WorkManager never retries this
        // request because of an upload failure. Retries happen only through LogUploadWorkerRetry.
        return Result.success();
    }

    /**
     * 次の日で実行するWorkerが存在しない場合、Workerを開始する
     *
     * @param context a context
     */
    public static void startWorkerIfNeed(Context context) {
        // The tag is the date one day after the current time. Two calls made on the same day
        // therefore look for the same tag, and only the first one enqueues while that request is
        // still pending or running.
        if (isExist(context, getWorkerTag(FireDay.TOMORROW))) {
            Config.Log(TAG, "Worker already exist");
            return;
        }
        startWorker(context);
    }

    /**
     * Workerを開始
     */
    public static void startWorker(Context context) {
        // The tag is computed at registration time, not from the fire time. A request registered
        // on day D carries the tag for D+1.
        String workerTag = getWorkerTag(FireDay.TOMORROW);
        CalendarUtils.UploadType doUploadType;
        if (LogPreferenceUtil.hasAttributeForFuller(context)) {
            // Fuller対象の場合
            doUploadType = CalendarUtils.UploadType.EARLY;
        } else {
            // それ以外の場合
            doUploadType = CalendarUtils.UploadType.NORMAL;
        }

        long time = CalendarUtils.getNextUploadTime(doUploadType);
        LogPreferenceUtil.setWorkerHistory(context,
                "[送信Worker登録] 発火日時 : " + CalendarUtils.convertTimeToString(time) + ", UploadType=" + doUploadType);
        // The initial delay runs from the moment of enqueueing, so the request becomes eligible at
        // about the absolute time computed above. The network constraint can hold it back longer.
        long delayTime = time - System.currentTimeMillis();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest worker = new OneTimeWorkRequest.Builder(LogUploadWorker2nd.class)
                .setConstraints(constraints)
                .setInitialDelay(delayTime, TimeUnit.MILLISECONDS)
                .addTag(workerTag)
                .build();

        WorkManager.getInstance(context).enqueue(worker);
    }

    /**
     * 指定タグのWorkerが既に存在するかチェック
     *
     * @param context a context
     * @return true：存在する, false：存在しない
     */
    public static boolean isExist(Context context, String workerTag) {
        // get() blocks the calling thread until WorkManager answers the query.
        ListenableFuture<List<WorkInfo>> listenableFuture = WorkManager
                .getInstance(context)
                .getWorkInfosByTag(workerTag);
        try {
            List<WorkInfo> list = listenableFuture.get();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    WorkInfo.State state = list.get(i).getState();
                    // Only ENQUEUED or RUNNING entries count. Finished, failed, cancelled or
                    // blocked requests with the same tag do not stop a new registration.
                    if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING) {
                        Config.Log(TAG, "Worker is exist. tag=" + workerTag);
                        return true;
                    }
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            // When the query fails, the method falls through and returns false, so
            // startWorkerIfNeed then enqueues a new request.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Worker生成時にセットするタグを取得
     *
     * @param whichDay enum
     * @return String
     */
    public static String getWorkerTag(FireDay whichDay) {
        // The date is formatted in the device's default time zone, so the tag follows the local
        // calendar date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long time = System.currentTimeMillis();
        if (whichDay == FireDay.TOMORROW) {
            // 次の日
            time = time + (1000 * 60 * 60 * 24); // 1day後
        }
        return sdf.format(time);
    }

    /**
     * WorkerをEnqueueしたい日はどちらか
     */
    public enum FireDay {
        /**
         * TODAY leaves the time unchanged, giving the current date. TOMORROW adds one day.
         */
        TODAY, TOMORROW
    }
}
