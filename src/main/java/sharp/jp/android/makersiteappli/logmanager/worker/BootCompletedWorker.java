package sharp.jp.android.makersiteappli.logmanager.worker;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.GetOtherAppInfoUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;

public class BootCompletedWorker extends Worker {
    public static final String TAG = "BootCompletedWorker";

    public BootCompletedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public @NonNull Result doWork() {
        final Context context = getApplicationContext();
        Config.Log(TAG, "Fire.");

        // The work runs on its own thread, so doWork reports success before it finishes, and
        // WorkManager never sees failures in it.
        new Thread(() -> {
            work(context);
        }).start();

        return Result.success();
    }

    private void work(Context context) {
        // While setup is in progress nothing is written; the worker enqueues itself again with a
        // 1-minute delay and repeats this until the device is provisioned.
        if (!isSetupNow(context)) {
            if (LogManagerUtils.isConnected(context) == true) {
                Config.Log(TAG, "setDeviceStartTimeIfNeed");
                LogPreferenceUtil.setDeviceStartTimeIfNeed(context);
            } else {
                Config.Log(TAG, "setDeviceStartTimeNeverSet");
                LogPreferenceUtil.setDeviceStartTimeNeverSet(context);
            }
            // MyAQUOSがプリインされている場合は高速表示の設定値を保存する
            if (LogPreferenceUtil.isMyAquosPreInstalled(context) == true) {
                String setting = GetOtherAppInfoUtil.getHighSpeedDisplay(context);
                LogPreferenceUtil.setHighSpeedDisplay(context, setting, true);
            }
        } else {
            startWorker(context);
        }
    }

    public static void startWorker(Context context) {
        Config.Log(TAG, "startWorker");
        // On unsupported devices nothing is enqueued, which also ends the setup retry chain.
        if (Config.notSupported()) {
            return;
        }
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BootCompletedWorker.class)
                .setInitialDelay(1, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    /**
     * 初期セットアップ中か否か
     * @param context コンテキスト
     * @return true：初期セットアップ中　false：初期セットアップ中ではない
     */
    public static boolean isSetupNow(Context context) {
        // A missing DEVICE_PROVISIONED value reads as 0 and so counts as setup in progress.
        boolean isSetupNow = (Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) == 0);
        Config.Log(TAG, "isSetupNow() ret=" + isSetupNow);
        return isSetupNow;
    }
}
