package sharp.jp.android.makersiteappli.logmanager.worker;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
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

public class LogUploadWorker extends Worker {
    public static final String TAG = "LogUploadWorker";
    public static final String UNIQUE_WORK_NAME = "UNIQUE_WORK_NAME";

    public LogUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public @NonNull Result doWork() {
        Context context = getApplicationContext();
        Config.Log(TAG, "doWork fire\uff01");

        // One history entry is written for every periodic run.
        LogPreferenceUtil.setWorkerHistory(context, "\u25A023\u6642\u9593Worker\u767A\u706B");

        // 2nd アップロードアクションを開始する
        LogUploadWorker2nd.startWorkerIfNeed(context);
        // 充電情報取得アクションを開始する
        ChargeLogWorker.startWorkerIfNeed(context);

        return Result.success();
    }

    /**
     * With replace, REPLACE restarts the schedule with the current delay and cycle. Without it,
     * KEEP leaves an existing schedule as it is, so new values apply only when nothing is
     * scheduled. The logged first run is now + delay × 60,000 ms; for example, a 30-minute delay
     * adds 1,800,000 ms.
     */
    public static void startWorkerIfNeed(Context context, boolean replace) {
        if (Config.notSupported()) {
            return;
        }
        ExistingPeriodicWorkPolicy replacePolicy = replace ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP;
        long delayTime = Config.getDelayMinutes();
        String logStr = "[23\u6642\u9593Worker\u767B\u9332] \u767A\u706B\u65E5\u6642 : "
                + CalendarUtils.convertTimeToString(System.currentTimeMillis() + delayTime * 60 * 1000)
                + ", \u5468\u671F(\u5206) : " + Config.WORK_CYCLE_MINUTE + ", replace : " + replace;
        LogPreferenceUtil.setWorkerHistory(context, logStr);
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(LogUploadWorker.class, Config.WORK_CYCLE_MINUTE, TimeUnit.MINUTES)
                .setInitialDelay(delayTime, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(UNIQUE_WORK_NAME, replacePolicy, request);
    }

    public static boolean isExist(Context context) {
        if (Config.notSupported()) {
            return false;
        }

        // On API 21 and up, any pending JobScheduler job of this app with an id below 10001 counts
        // as existing, whichever work it belongs to; the unique work is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // JobSchedulerでチェック
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();
            for (int i = 0; i < jobInfos.size(); i++) {
                if (jobInfos.get(i).getId() < 10001) {
                    return true;
                }
            }
        } else { // WorkManagerでチェック
            ListenableFuture<List<WorkInfo>> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(UNIQUE_WORK_NAME);
            try {
                List<WorkInfo> workInfos = infos.get();
                if (null != workInfos && workInfos.size() > 0) {
                    // Only the first WorkInfo of the unique work is checked.
                    WorkInfo.State state = workInfos.get(0).getState();
                    if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING) {
                        return true;
                    }
                }
            } catch (ExecutionException | InterruptedException ignore) {
                ignore.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns null when unsupported, when no entry exists or when the query fails. Blocks on the
     * future.
     */
    public static WorkInfo getWorkInfo(Context context) {
        if (Config.notSupported()) {
            return null;
        }

        WorkInfo info = null;
        ListenableFuture<List<WorkInfo>> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(UNIQUE_WORK_NAME);
        try {
            List<WorkInfo> workInfos = infos.get();
            if (null != workInfos && workInfos.size() > 0) {
                info = workInfos.get(0);
            }
        } catch (ExecutionException | InterruptedException ignore) {
            ignore.printStackTrace();
        }
        return info;
    }

    public static void cancelWorker(Context context) {
        // On API 21 and up this early return depends on the JobScheduler id check in isExist, not
        // on the unique work.
        if (!isExist(context)) {
            return;
        }
        LogPreferenceUtil.setWorkerHistory(context, "[Worker\u30AD\u30E3\u30F3\u30BB\u30EB]");
        ListenableFuture<List<WorkInfo>> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(UNIQUE_WORK_NAME);
        try {
            List<WorkInfo> workInfos = infos.get();
            if (null != workInfos && workInfos.size() > 0) {
                WorkInfo workInfo = workInfos.get(0);
                if (null != workInfo) {
                    WorkInfo.State state = workInfo.getState();
                    // Cancels only when the first entry is ENQUEUED or RUNNING.
                    if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING) {
                        WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_WORK_NAME);
                    }
                }
            }
        } catch (ExecutionException | InterruptedException ignore) {
            ignore.printStackTrace();
        }
    }
}
