/*
 * Re-runs the log upload after a failed attempt. startWorkerIfNeed checks the fixed retry tag for
 * ENQUEUED or RUNNING work and enqueues only when none is found, so at most one pending retry is
 * normally kept. startWorker records the expected fire time in the worker history, then enqueues a
 * one-time request delayed by DELAY minutes that also needs a connected network. When it fires,
 * doWork starts an Uploader with retry turned off, so a retry run does not register another retry
 * itself.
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

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.CalendarUtils;

/**
 * ログ送信に失敗した場合に起動して再送信させるWorker<br>
 * ※ログ送信が失敗した場合に登録される。
 */
public class LogUploadWorkerRetry extends Worker {
    private static final String TAG = LogUploadWorkerRetry.class.getSimpleName();

    /**
     * Worker遅延時間（分）
     */
    private static final long DELAY = 30;

    /**
     * One fixed tag is shared by every retry request, so isExist finds any of them regardless of
     * when it was registered.
     */
    private static final String WORKER_TAG_RETRY = "UploadRetry";

    /**
     * コンストラクタ<br>
     * 本Workerは定期的にスケジュールされたWorkerではなく、
     * ログ送信に失敗した場合に登録され、DELAY分遅延して実行される。
     * @param context
     * @param workerParams
     */
    public LogUploadWorkerRetry(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Config.Log(TAG, "doWork fire！");
        LogPreferenceUtil.setWorkerHistory(context, "●再送信Worker発火");

        // Passing false means a failure during this run neither registers another retry nor chains
        // retries indefinitely.
        new Uploader(getApplicationContext(), false).start();

        return Result.success();
    }

    /**
     * 再送信Workerが存在しない場合、Workerを開始する
     *
     * @param context a context
     */
    public static void startWorkerIfNeed(Context context) {
        if (isExist(context)) {
            Config.Log(TAG, "Worker already exist");
            return;
        }
        startWorker(context);
    }

    /**
     * Workerを開始
     */
    public static void startWorker(Context context) {
        // The logged time is computed separately from the enqueue and is only an estimate. The
        // request can also wait longer for a network connection.
        LogPreferenceUtil.setWorkerHistory(context, "[再送信Worker登録] 発火日時 : "
                + CalendarUtils.convertTimeToString(System.currentTimeMillis() + DELAY * 60 * 1000));
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest worker = new OneTimeWorkRequest.Builder(LogUploadWorkerRetry.class)
                .setConstraints(constraints)
                .setInitialDelay(DELAY, TimeUnit.MINUTES)
                .addTag(WORKER_TAG_RETRY)
                .build();
        WorkManager.getInstance(context).enqueue(worker);
    }

    /**
     * 再送信Workerが存在するかチェック
     *
     * @param context a context
     * @return true：存在する, false：存在しない
     */
    public static boolean isExist(Context context) {
        ListenableFuture<List<WorkInfo>> listenableFuture = WorkManager
                                                                    .getInstance(context)
                                                                    .getWorkInfosByTag(WORKER_TAG_RETRY);
        try {
            // Blocks until WorkManager returns the matching entries.
            List<WorkInfo> list = listenableFuture.get();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    WorkInfo.State state = list.get(i).getState();
                    // Succeeded, failed or cancelled retry requests are ignored, so a new retry
                    // can be registered after an earlier one has run.
                    if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING) {
                        Config.Log(TAG, "Worker is exist.");
                        return true;
                    }
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            // A failed query is treated as "no retry exists", which leads startWorkerIfNeed to
            // enqueue one.
            e.printStackTrace();
        }
        return false;
    }
}
