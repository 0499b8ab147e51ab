/*
 * Collects device logs and uploads them to Firehose one day at a time. start works on a new
 * thread: it checks the upload-permission preference, prunes old records, gathers new logs, then
 * calls work either at once or after waiting for a WiFi connection. work asks EpsAccessUtil
 * whether the device is supported. For a supported device it may first refresh the device ID from
 * the cloud, then startUpload reads the dates still to send and send walks them in order. Each
 * next date is sent only from the previous date's listener callback. When isNeedRetry is set, an
 * unknown support status or a failed upload of yesterday's log registers LogUploadWorkerRetry.
 */
package sharp.jp.android.makersiteappli.logmanager.worker;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.LogDataModel;
import sharp.jp.android.makersiteappli.logmanager.eps.EpsAccessUtil;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.CalendarUtils;
import sharp.jp.android.makersiteappli.logmanager.utils.LogCollector;
import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;

public class Uploader {
    private static final String TAG = Uploader.class.getSimpleName();

    private final Context mContext;
    private final LogDataModel mModel;
    /**
     * True makes an unknown support status, or a failed upload of the log from one day ago,
     * register LogUploadWorkerRetry.
     */
    private final boolean mIsNeedRetry;

    /**
     * コンストラクタ
     *
     * @param context 呼元からのContext
     * @param isNeedRetry リトライが必要か<br>
     *                    <p>true:失敗時に再送Workerを起動<br>
     *                      false:失敗時の再送Worker起動なし</p>
     */
    public Uploader(Context context, boolean isNeedRetry) {
        mContext = context;
        mIsNeedRetry = isNeedRetry;
        // Each Uploader owns its own LogDataModel. The whole chain of dates in one run shares this
        // model.
        mModel = new LogDataModel(context);
    }

    public void start() {
        Config.Log(TAG, "start retry=" + mIsNeedRetry);
        new Thread(() -> {
            // Returns before any collection or pruning, so nothing changes in the database while
            // uploading is disallowed.
            if (!LogPreferenceUtil.isUploadOk(mContext)) {
                LogPreferenceUtil.setWorkerHistory(mContext, "Can't upload.");
                return;
            }

            // Errors from pruning or collection are swallowed, so the upload still goes ahead with
            // whatever records are already stored.
            try {
                mModel.deleteOldRecordIfNeed(); // 古いログは削除
                LogCollector.startAll(mContext, mModel); // ログ採取
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 送信する
            if (!LogManagerUtils.isConnected(mContext)) {
                // 通信できない状態の場合はWiFi接続を待つ
                LogManagerUtils.waitWifiConnection(mContext, new LogManagerUtils.OnWifiConnectedListener() {
                    @Override
                    public void onConnected() {
                        LogPreferenceUtil.setWorkerHistory(mContext, "[通信可] WiFi接続待ちました ");
                        LogPreferenceUtil.setWorkerHistory(mContext, "■■■アップ処理開始");
                        // 以下の処理を行う
                        work();
                        LogPreferenceUtil.setWorkerHistory(mContext, "■■■アップ処理完了");
                    }

                    @Override
                    public void onFailure(String message) {
                        LogPreferenceUtil.setWorkerHistory(mContext, "[通信不可] " + message);
                    }
                });
            } else {
                // 通信可能な場合
                LogPreferenceUtil.setWorkerHistory(mContext, "[通信可]");
                // 以下の処理を行う
                work();
            }
        }).start();
    }

    public void work() {
        EpsAccessUtil.isSupportDevice(mContext, (supported, resultCode) -> {
            Config.Log(TAG, "doWork supported = " + supported + ", resultCode = " + resultCode);
            if (supported) {
                // サポート対象Device
                LogPreferenceUtil.setWorkerHistory(mContext, "[サポートデバイス] ");
                // The prefix check runs only in non-debug builds.
                if (!Config.DBG) {
                    String tempDeviceId = LogPreferenceUtil.getDeviceId(mContext);
                    try {
                        // The nine-character prefix is tested first. An ID shorter than nine
                        // characters, or a null ID, throws here and is caught, so the
                        // seven-character test is never reached for it.
                        if ("aqdev_s::".equals(tempDeviceId.substring(0, 9)) ||
                                "aqdev::".equals(tempDeviceId.substring(0, 7))) {
                            // 特定プレフィックスのDevice IDの場合は更新フラグON
                            LogPreferenceUtil.setDeviceIdUpdateFlg(mContext, true);
                        }
                    } catch (Exception e) {
                        // do nothing.
                    }
                }
                // true means no cloud fetch is needed and the upload starts now. false means a
                // fetch has started, and the upload begins in its callback.
                if (getDeviceIdIfNeed()) {
                    startUpload();
                }
            } else {
                // サポート状態
                if (resultCode == 0) {
                    // 非サポート対象機種
                    LogPreferenceUtil.setWorkerHistory(mContext, "[非サポートデバイス]");
                } else {
                    // サポート状態不明の機種
                    LogPreferenceUtil.setWorkerHistory(mContext, "[サポート状態不明] code=" + resultCode);
                    // Only the unknown-status branch can register a retry. A confirmed unsupported
                    // device (resultCode 0) never does.
                    if (mIsNeedRetry) {
                        // 再送Workerが登録されていなければ登録する
                        LogUploadWorkerRetry.startWorkerIfNeed(mContext);
                    }
                }
            }
        });
    }

    /**
     * DeviceIDの取得を行う<br>
     * 更新フラグが立っている場合はクラウドから取得し、取得成功後に送信処理に移る。<br>
     * 取得対象でない場合はそのまま送信処理に移る。
     *
     * @return true：DeviceIDの取得は行わない, false：DeviceIDを取得する
     */
    private boolean getDeviceIdIfNeed() {
        // The flag may have been set just above by the prefix check in work, which makes this
        // fetch run in the same pass.
        if (LogPreferenceUtil.getDeviceIdUpdateFlg(mContext)) {
            // 更新フラグが立っている場合は、クラウドからDeviceIDを取得
            boolean isModelChange = LogPreferenceUtil.isSetDeviceId(mContext);
            String prevDeviceId = null;
            if (isModelChange) {
                prevDeviceId = LogPreferenceUtil.getDeviceId(mContext);
            }

            EpsAccessUtil.getDeviceId(mContext, prevDeviceId, (id, resultCode) -> {
                Config.Log(TAG, "get DeviceID id = " + id + ", resultCode = " + resultCode + ", isModelChange = " + isModelChange);
                // On any nonzero resultCode nothing is stored and no upload starts. The update
                // flag stays on, so the next run tries the fetch again.
                if (resultCode == 0) {
                    // クラウドからのDeviceID取得に成功
                    LogPreferenceUtil.setDeviceIdUpdateFlg(mContext, false);
                    LogPreferenceUtil.setDeviceId(mContext, id);
                    LogPreferenceUtil.setDeviceIdUpdateTime(mContext);
                    // 送信処理
                    startUpload();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * アップロード開始
     *
     * @return true:開始, false:開始しない
     */
    public boolean startUpload() {
        // If needToUpload is true but getDatesUpload returns an empty array, the method still
        // returns true without sending anything.
        if (mModel.needToUpload()) {
            LogPreferenceUtil.setWorkerHistory(mContext, "[アップロード開始] ");
            Config.Log(null, "doWork / Do upload.");
            Long[] targetDate = mModel.getDatesUpload();
            if (targetDate.length > 0) {
                send(0, targetDate);
            }
            return true;
        } else {
            LogPreferenceUtil.setWorkerHistory(mContext, "[アップ対象なし] ");
            Config.Log(null, "doWork / Not upload.");
            return false;
        }
    }

    /**
     * ログ送信<br>
     * <p>AWS Kinesis Firehoseを介してLogDataを送信する<br>
     * 送信完了後に次の日付のログを順に送信する</p>
     *
     * @param n 送信対象のインデックス
     * @param targetDate 送信対象の日付配列
     */
    private void send(int n, Long[] targetDate) {
        Config.Log(null, "send index = " + n + ", dates.length = " + targetDate.length);
        // Ends the chain once every index has been handled. For example, with three dates the
        // chain stops at send(3).
        if (n >= targetDate.length) {
            LogPreferenceUtil.setWorkerHistory(mContext, "[アップロード終了]");
            Config.Log(null, "send Finish");
            return;
        }

        // Each stored date is turned into a count of days before today. That count is the key used
        // for all the model and helper calls below.
        int daysAgo = CalendarUtils.howManyDaysAgo(targetDate[n]);
        try {
            JSONObject json = mModel.getLogData(daysAgo);
            if (json == null) {
                mModel.getHelper().setUploadedResult(daysAgo, "json is null.");
                LogPreferenceUtil.setWorkerHistory(mContext, "[json is null]");
                // A missing log is marked with a result and skipped. The chain moves on at once,
                // on the current thread.
                send(n + 1, targetDate);
                return;
            }
            LogPreferenceUtil.setWorkerHistory(mContext, "[アップロード中] " + daysAgo + "日前");
            // The date is marked as uploading before the request goes out. Its result is then set
            // by uploaded or setUploadedResult in the callbacks.
            mModel.getHelper().uploading(daysAgo);
            UploadAws uploadAws = new UploadAws(mContext, Config.AWS_STORE, Config.AWS_ACCESS_KEY, Config.AWS_SECRET_KEY);
            // The next send is called from the callback on UploadAws's submit thread, so dates go
            // out one after another and never overlap. For example, with dates 3, 2 and 1 days
            // ago, the upload for 2 days ago starts only after the upload for 3 days ago reports
            // its result.
            uploadAws.uploadData(json.toString(), new UploadAws.OnAwsUploadListener() {
                @Override
                public void onSuccess() {
                    LogPreferenceUtil.setWorkerHistory(mContext, "[アップロード成功] " + daysAgo + "日前");
                    Config.Log(null, "upload Success! daysAgo=" + daysAgo);
                    mModel.getHelper().uploaded(daysAgo);
                    // ファイル名を変更
                    String existStr = null;
                    if (existStr != null) {
                        File dir = mContext.getExternalFilesDir(null);
                        File file = new File(dir.getAbsolutePath() + "/" + existStr);
                        String renameStr = existStr.replace(".txt", "_OK.txt");
                        File toFile = new File(dir.getAbsolutePath() + "/" + renameStr);
                        file.renameTo(toFile);
                    }
                    // 次のログ送信
                    send(n + 1, targetDate);
                }

                @Override
                public void onFailure(Exception e) {
                    mModel.getHelper().setUploadedResult(daysAgo, "onFailure. " + e);
                    LogPreferenceUtil.setWorkerHistory(mContext, "[アップロード失敗] " + e);
                    Config.Log(null, "upload failure! " + e);
                    // ファイル名を変更
                    String existStr = null;
                    if (existStr != null) {
                        File dir = mContext.getExternalFilesDir(null);
                        File file = new File(dir.getAbsolutePath() + "/" + existStr);
                        String renameStr = existStr.replace(".txt", "_NG.txt");
                        File toFile = new File(dir.getAbsolutePath() + "/" + renameStr);
                        file.renameTo(toFile);
                    }
                    // 次のログ送信
                    send(n + 1, targetDate);

                    // 設定次第送信失敗時に再送Workerを登録する
                    if (mIsNeedRetry) {
                        // Only the log from one day ago triggers a retry. A failure for a date 3
                        // days ago, for example, registers nothing.
                        if (daysAgo == 1) {
                            // 直近（昨日）の場合のみ再送
                            LogUploadWorkerRetry.startWorkerIfNeed(mContext);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // After a JSONException the chain stops at this date, and later dates are not sent in
            // this run.
            mModel.getHelper().setUploadedResult(daysAgo, "JSONException. " + e);
            LogPreferenceUtil.setWorkerHistory(mContext, "[send失敗]" + e);
            e.printStackTrace();
        }
    }
}
