/*
 * Static helpers that the package-replaced and boot-completed broadcast handlers call to bring log
 * collection back up. They record device start data, restart the upload worker when the licence
 * flag is set, and register a statsd configuration whose alerts are delivered to
 * AnomalyDetectionReceiver. Statsd registration runs only when isErrorLogSupport passes, and
 * removeStatsdConfig undoes it using the same CONFIG_ID. The other helpers check network state,
 * block until Wi-Fi connects while holding a Wi-Fi lock and report the outcome through
 * OnWifiConnectedListener, fetch the advertising ID on a background thread, and format numeric
 * intent extras with a type prefix.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.Manifest;
import android.app.PendingIntent;
import android.app.StatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.InputStream;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.logmanager.AddLogReciever;
import sharp.jp.android.makersiteappli.logmanager.AnomalyDetectionReceiver;
import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.worker.BootCompletedWorker;
import sharp.jp.android.makersiteappli.logmanager.worker.LogUploadWorker;
import sharp.jp.android.makersiteappli.logmanager.worker.Uploader;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * LogManager共通ユーティリティ
 */
public class LogManagerUtils {
    /** StatsdコンフィグID */
    private static final long CONFIG_ID = 1L;
    /** Statsdサブスクライバ―ID */
    private static final long SUBSCRIBER_ID = 1L;
    /** ログTAG */
    private static final String TAG = LogManagerUtils.class.getSimpleName();

    /**
     * ネットワークへの接続判定処理
     * ネットワークへ接続でき、尚かつ接続状態の場合のみネットワークへの接続が可能と判定します。
     *
     * @param context コンテキスト
     * @return true:接続可能、false:接続不可
     */
    public static boolean isConnected(Context context){
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network gives null, which counts as not connected; otherwise the result is
        // whatever isConnected reports for the active network.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else if (ni.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ACTION_MY_PACKAGE_REPLACEDブロードキャスト受信後の処理をまとめたメソッド
     */
    public static void processForLogManagerAtPackageReplaced(Context context) {
        // ログマネージャーデバイス起動日時情報を保存
        LogPreferenceUtil.setDeviceStartTimeIfNeed(context);
        //MyAQUOSがプリインストールされている場合はハイスピードディスプレイ設定を保存
        if(LogPreferenceUtil.isMyAquosPreInstalled(context) == true) {
            // The high-speed display value is read from another app only when the preinstalled
            // flag is set; otherwise the stored value is left untouched.
            String hsd = GetOtherAppInfoUtil.getHighSpeedDisplay(context);
            LogPreferenceUtil.setHighSpeedDisplay(context, hsd, true);
        }
        //ライセンスがある場合はワーカーを開始する
        boolean licencecount = LogPreferenceUtil.getLicence(context);
        // The history entry is written before the worker start, so the preference log records what
        // triggered the restart.
        if(licencecount == true) {
            LogPreferenceUtil.setWorkerHistory(context, "【アプリ更新通知を受信】KEEP");
            LogUploadWorker.startWorkerIfNeed(context, true);
        }
        // Statsd registration is redone after every package replace; addStatsdConfig returns
        // silently on devices that fail isErrorLogSupport.
        addStatsdConfig(context);
    }

    /**
     * BOOT_COMPLETEDブロードキャスト受信後の処理をまとめたメソッド
     */
    public static void processForLogManagerAtBootCompleted(Context context) {
        // The boot worker is started unconditionally, before and regardless of the licence check.
        BootCompletedWorker.startWorker(context);

        if(LogPreferenceUtil.getLicence(context) == true) {
            LogPreferenceUtil.setWorkerHistory(context, "【BOOT_COMPLETEを受信】KEEP");
            LogUploadWorker.startWorkerIfNeed(context, true);
        }
        // A one-off upload is started only when the stored attribute exists, independently of the
        // licence flag.
        if(LogPreferenceUtil.hasAttributeForFuller(context)) {
            new Uploader(context, false).start();
        }

        addStatsdConfig(context);
        // The add-log broadcast is sent last, after the upload worker and statsd setup have been
        // started.
        addLogBootCompleted(context);
    }

    /**
     * エラーログ取得対応機種判定
     *
     * Android13以上
     * かつ
     * READ_LOGSの公開同意が得られてること
     * かつ
     * READ_LOGSパーミッションが与えられていること
     * かつ
     * DUMPパーミッションが与えられていること
     * かつ
     * 使用履歴へのアクセスが許可されていること
     *
     * すべてを満たすことで対応機種とみなす
     *
     * @param context コンテキスト
     *
     * @return True:対応、False対応外
     */
    public static boolean isErrorLogSupport(Context context) {
        // The checks run in order and the first one that fails returns false; true needs all five
        // to pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Android13未満は対応外
            return false;
        }

        if (!PreferenceUtils.getReadLogsConsentState(context)) {
            // READ_LOGSの公開同意が得られていない
            return false;
        }

        if (!PermissionController.hasPermission(context, Manifest.permission.READ_LOGS)) {
            // READ_LOGSパーミッションが取得されていない
            return false;
        }

        if (!PermissionController.hasPermission(context, Manifest.permission.DUMP)) {
            // DUMPパーミッションが取得されていない
            return false;
        }

        if (!CommonUtils.hasUsageStatsPermission(context)) {
            // 使用履歴へのアクセス権限が取れていない
            return false;
        }

        return true;
    }

    /**
     * Statsdのコンフィグを設定する
     *
     * @param context コンテキスト
     */
    public static void addStatsdConfig(Context context) {
        if (!isErrorLogSupport(context)) {
            // エラーログ取得非対応機種の場合、何もせず終了する
            return;
        }

        StatsManager sm = context.getSystemService(StatsManager.class);

        try {
            //Config設定
            Resources resource = context.getResources();
            // The whole raw statsd_config resource is read into a buffer sized by available(), and
            // those bytes are the config payload.
            InputStream is = resource.openRawResource(R.raw.statsd_config);
            byte[] byteArray = new byte[is.available()];
            is.read(byteArray);
            try {
                // Removing first and then adding under the same CONFIG_ID leaves the freshly read
                // config in place on each of the repeated boot and replace calls.
                sm.removeConfig(CONFIG_ID);
                sm.addConfig(CONFIG_ID, byteArray);
                Config.Log(TAG, "Statsd Config pushed");
            } catch (StatsManager.StatsUnavailableException | IllegalArgumentException e) {
                // Statsdが利用できない、またはコンフィグが不正な場合
                Config.Log(TAG, "Statsd Config push FAILED!");
            }

            // Registration of broadcast subscriber
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0,
                    new Intent(context, AnomalyDetectionReceiver.class),
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // The subscriber ID links the config's alert subscription to this PendingIntent aimed
            // at AnomalyDetectionReceiver; FLAG_MUTABLE lets the system add extras when it fires.
            // This still runs when the config push above failed, because that failure is caught
            // separately.
            sm.setBroadcastSubscriber(
                    pendingIntent,
                    CONFIG_ID,
                    SUBSCRIBER_ID);
        } catch (Exception e) {
            // Any other failure, such as the resource read or a missing service, is only printed;
            // the caller gets no signal.
            e.printStackTrace();
        }

    }

    /**
     * Statsdのコンフィグを削除する
     *
     * @param context コンテキスト
     */
    public static void removeStatsdConfig(Context context) {
        StatsManager sm = context.getSystemService(StatsManager.class);

        try {
            // Unlike addStatsdConfig, this does not check isErrorLogSupport first; any failure
            // from removeConfig is printed and swallowed.
            sm.removeConfig(CONFIG_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ログ加算用のレシーバーにインテントを送信する
     *
     * @param context コンテキスト
     */
    private static void addLogBootCompleted(Context context){
        Intent addLogIntent = new Intent();
        // setClass makes the broadcast explicit to AddLogReciever, and the action string tells
        // that receiver it came from boot completion.
        addLogIntent.setClass(context, AddLogReciever.class);
        addLogIntent.setAction("sharp.jp.android.makersiteappli.addlog.boot_completed");
        context.sendBroadcast(addLogIntent);
    }

    public static void getAdvertizeId(Context context) {
        // getAdvertisingIdInfo blocks and must not run on the main thread, so the work goes to a
        // new thread; the method returns at once and the result appears only in preferences.
        Thread thread = new Thread(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String adId;
                // When limit-ad-tracking is on, the fixed marker "useroptout" is stored instead of
                // the real ID.
                if (adInfo.isLimitAdTrackingEnabled()) {
                    adId = "useroptout";
                } else {
                    adId = adInfo.getId();
                }
                // A null or empty ID is not stored, so any previously saved value is kept.
                if (adId == null || adId.isEmpty()) return;
                LogPreferenceUtil.setAdvertiseId(context, adId);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }


    /**
     * インテントに格納された値を取得する
     * @param intent インテント
     * @param key 取得対象のキー
     */
    public static String getStringOfNum(Intent intent, String key) {
        // A missing key gives the marker "<EMPTY_VALUE>"; the same marker is returned if reading
        // the extras throws.
        if (!intent.hasExtra(key)) {
            return "<EMPTY_VALUE>";
        }
        StringBuilder rtn = new StringBuilder();
        try {
            Object obj = intent.getExtras().get(key);
            // The prefix records the boxed type: a Long extra 42 gives "l@42", and an Integer 7
            // gives "i@7". Any other type falls into the int branch, where getIntExtra returns its
            // default, so a String extra yields "i@-1".
            if (obj instanceof Double) {
                rtn.append("d@");
                rtn.append(intent.getDoubleExtra(key, -1));
            } else if (obj instanceof Float) {
                rtn.append("f@");
                rtn.append(intent.getFloatExtra(key, -1));
            } else if (obj instanceof Long) {
                rtn.append("l@");
                rtn.append(intent.getLongExtra(key, -1));
            } else {
                rtn.append("i@");
                rtn.append(intent.getIntExtra(key, -1));
            }
        } catch (Exception e) {
            return "<EMPTY_VALUE>";
        }

        return rtn.toString();
    }


    /**
     * 復帰判定処理
     * @param context
     * @return true:復帰モジュール実行
     *         false:復帰モジュール不要
     */
    public static boolean needRepair(Context context){
        // Repair is needed only when the device is supported, the licence flag is set, and no
        // upload worker is registered.
        boolean needRepair = false;

        if(Config.notSupported() == true)
        {
            return false;
        }

        if(LogPreferenceUtil.getLicence(context) == false)
        {
            //ライセンスが無いためリターン
            return false;
        }

        if(LogUploadWorker.isExist(context) == false)
        {
            //ライセンスはあるがワーカー登録がされていない場合は復帰させるため、trueをセット
            needRepair = true;
        }

        return needRepair;
    }

    /**
     * Wi-Fiによるネットワークに接続するのを待機する
     *
     * @param context コンテキスト
     * @param listener OnWifiConnectedListener
     */
    public static void waitWifiConnection(Context context, OnWifiConnectedListener listener) {
        // Wi-Fiの有効確認用
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fiロック用タグ
        String tag = "WAIT_WIFI_TAG";
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(tag);
        // The lock is acquired before any check, and every exit below releases it.
        wifiLock.acquire();
        LogPreferenceUtil.setWorkerHistory(context,"■■■wifiLock　acquire");
        // If Wi-Fi is not enabled, this fails immediately without polling.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            int count = 0;
            // The loop waits until the active network is connected and of type Wi-Fi. A null
            // network fails at once. A non-null network that is not yet suitable is re-polled
            // every 5 s up to three times, so counts 0, 1 and 2 sleep and the fourth pass fails.
            // The calling thread can block for about 15 s.
            while (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
                if (info != null) {
                    if (count < 3) {
                        try {
                            Thread.sleep(5000);
                            info = cm.getActiveNetworkInfo();
                            count++;
                        } catch (InterruptedException ie) {
                            listener.onFailure("InterruptedException: " + ie);
                            wifiLock.release();
                            return;
                        }
                    } else {
                        listener.onFailure("Reached the number of retries.");
                        wifiLock.release();
                        return;
                    }
                } else {
                    listener.onFailure("waitWifiConnection networkInfo is null.");
                    wifiLock.release();
                    return;
                }
            }
            // onConnected runs while the lock is still held; the lock is released only after the
            // listener returns.
            listener.onConnected();
            LogPreferenceUtil.setWorkerHistory(context,"■■■wifiLock　リリース");
            wifiLock.release();
        } else {
            listener.onFailure("Wi-Fi is disabled.");
            wifiLock.release();
        }
    }

    /**
     * Wi-Fiによるネットワークへ接続できたことを受け取るリスナー
     */
    public interface OnWifiConnectedListener {
        /**
         * 接続できたことを返す
         */
        void onConnected();

        /**
         * 接続できなかったことを返す
         *
         * @param error エラー
         */
        void onFailure(String error);
    }
}
