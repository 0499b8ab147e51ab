package sharp.jp.android.makersiteappli.logmanager.worker;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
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
import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.BatteryUtil;

/**
 * Each run needs charging: it writes a "connected" row and registers a receiver for power
 * disconnection. That receiver writes a "disconnected" row and enqueues the next run, so one run
 * covers one charging session.
 */
public class ChargeLogWorker extends Worker {
    public final static String TAG = "ChargeLogWorker";
    public final static String WORKER_TAG_NAME_CONNECT = "ConnectWorker";

    private int mStartBatteryLevel = -1;
    private PhoneChargerDisconnectedListener mPhoneChargerDisconnectedListener;

    public ChargeLogWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Config.Log(TAG, "Charger connected");

        final Context context = getApplicationContext();
        // Read before the thread starts; the insert thread uses this field value.
        mStartBatteryLevel = BatteryUtil.getBatteryLevel(context);

        new Thread(() -> {
            long endTime = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("package_name", "jp.co.welrirel.android.battery");
            values.put("timestamp", endTime);
            values.put("app_version", Config.getVersionName(context));
            values.put("usage_key", "connected");
            values.put("usage_value", LogPreferenceUtil.getLaunchAppName(context));
            values.put("usage_value_num", "i@" + mStartBatteryLevel);
            values.put("usage_value_num2", "i@" + BatteryUtil.getChargeType(context));
            // Runs off the worker thread, so the row may still be pending after doWork has
            // returned success.
            add(context, "usage_status", values);
        }).start();

        registerDisconnectedListener(context);

        return Result.success();
    }

    public void registerDisconnectedListener(Context context) {
        if (Config.notSupported()) {
            return;
        }

        // Only stops a second registration by the same instance; every run is a new worker
        // instance with its own receiver.
        if (null == mPhoneChargerDisconnectedListener) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            mPhoneChargerDisconnectedListener = new PhoneChargerDisconnectedListener();
            // Registered on the application context, so the receiver outlives the finished worker
            // until a disconnect unregisters it.
            context.registerReceiver(mPhoneChargerDisconnectedListener, filter);
        }
    }

    public class PhoneChargerDisconnectedListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Config.Log(TAG, "Charger disconnected");
            String action = intent.getAction();

            if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                int endBatteryLevel = BatteryUtil.getBatteryLevel(context);
                long endTime = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("package_name", "jp.co.welrirel.android.battery");
                values.put("timestamp", endTime);
                values.put("app_version", Config.getVersionName(context));
                values.put("usage_key", "disconnected");
                values.put("usage_value", LogPreferenceUtil.getLaunchAppName(context));
                values.put("usage_value_num", "i@" + endBatteryLevel);
                // Disconnect rows have no charge type.
                values.put("usage_value_num2", "<EMPTY_VALUE>");
                new Thread(() -> {
                    add(context, "usage_status", values);

                    // 充電中か確認
                    startWorkerIfNeed(context);
                }).start();

                // 充電切断リスナーの登録解除
                if (null != mPhoneChargerDisconnectedListener) {
                    context.unregisterReceiver(mPhoneChargerDisconnectedListener);
                    mPhoneChargerDisconnectedListener = null;
                }
            }
        }
    }

    /**
     * Returns true when a run is already enqueued or running, or when a new one was enqueued. Only
     * a getChargeType result of 0 or less leads to a new run; a positive value returns false.
     * Blocks through isExist.
     */
    public static boolean startWorkerIfNeed(Context context) {
        if (Config.notSupported()) {
            return false;
        }
        if (isExist(context)) {
            return true;
        } else {
            // 現在の充電状況確認
            if (BatteryUtil.getChargeType(context) <= 0) {
                startWorker(context);
                return true;
            }
        }
        return false;
    }

    private static void startWorker(Context context) {
        Config.Log(TAG, "startWorker");
        final Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(true) // 充電時かどうかの条件指定できる Filter
                .build();
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ChargeLogWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(2, TimeUnit.SECONDS)
                .addTag(WORKER_TAG_NAME_CONNECT)
                .build();
        WorkManager.getInstance(context)
                .enqueue(request);
    }

    /**
     * Blocks on the WorkManager future, so it must not run on the main thread. Failure or
     * interruption counts as no run; only ENQUEUED or RUNNING entries under this tag count.
     */
    public static boolean isExist(Context context) {
        if (Config.notSupported()) {
            return false;
        }

        ListenableFuture<List<WorkInfo>> infos = WorkManager.getInstance(context).getWorkInfosByTag(WORKER_TAG_NAME_CONNECT);
        try {
            List<WorkInfo> workInfos = infos.get();
            if (null != workInfos && workInfos.size() > 0) {
                for (int i = 0; i < workInfos.size(); i++) {
                    WorkInfo.State state = workInfos.get(i).getState();
                    if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING) {
                        return true;
                    }
                }
            }
        } catch (ExecutionException | InterruptedException ignore) {
        }
        return false;
    }

    /**
     * ログをDBに追加登録する
     *
     * @param context   コンテキスト
     * @param tableName テーブル名
     * @param values    値
     */
    private void add(Context context, String tableName, ContentValues values) {
        LogDbOpenHelper helper = LogDbOpenHelper.getInstance(context);
        helper.insert(tableName, values);
    }
}
