/*
 * Holds the log manager's settings as static fields, plus small helpers used across it. Debug
 * output, test data and staging URLs hang on DBG, which is copied from DebugConfig when the class
 * loads. The worker timing fields are plain statics and can be changed at run time.
 * getDelayMinutes reads WORK_DELAY_MINUTE at call time, but WORK_DELAY_MINUTE was copied from
 * WORK_CYCLE_MINUTE only once, so a later change of the cycle does not move the delay.
 */
package sharp.jp.android.makersiteappli.logmanager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import sharp.jp.android.makersiteappli.config.DebugConfig;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;

/**
 * ログマネージャの設定
 * <p>The client certificate, its password and the Firehose stream and keys are settings of the
 * machine the app runs on, read from the JVM system properties logmanager.client.p12 (path of a
 * PKCS12 file), logmanager.client.password, logmanager.aws.store, logmanager.aws.access and
 * logmanager.aws.secret. Unset, they are empty.</p>
 */
public class Config {

    /**
     * The tag Log uses when the caller passes null.
     */
    private static final String TAG = "LogManager";

    /** デバッグ動作 (ログ出力、テストデータ、ステージングURL) */
    public static final boolean DBG = DebugConfig.DEBUG;

    /** 23時間Workerの周期（分）。WorkManagerの下限の15分以上 */
    public static int WORK_CYCLE_MINUTE = 23 * 60;

    /** 23時間Workerの初回起動までの時間（分）。初期値はWorker周期と同じ */
    public static int WORK_DELAY_MINUTE = WORK_CYCLE_MINUTE;

    /** 早朝アップロードの終わりの時刻 (1～23時) */
    public static int UPLOAD_TIME_EARLY = 5;

    /** Firehoseのストリーム名 */
    public static final String AWS_STORE = System.getProperty("logmanager.aws.store", "");
    /** Firehoseのアクセスキー */
    public static final String AWS_ACCESS_KEY = System.getProperty("logmanager.aws.access", "");
    /** Firehoseのシークレットキー */
    public static final String AWS_SECRET_KEY = System.getProperty("logmanager.aws.secret", "");

    /** EPSのクライアント証明書 (PKCS12) */
    public static final byte[] CHARSET3 = readFile(System.getProperty("logmanager.client.p12"));

    /**
     * Returns the file's bytes, or an empty array when the path is unset or unreadable.
     */
    private static byte[] readFile(String path) {
        // With no property set the result is an empty array, the same as for an unreadable file,
        // so callers see only one empty case.
        if (path == null) {
            return new byte[0];
        }
        // The file is read in 1024-byte chunks into memory, since its length is not asked for up
        // front; the whole file ends up in one array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // This only appears when DBG is on, since it goes through Log below.
            Log(TAG, "client certificate is not readable: " + e);
            return new byte[0];
        }
        return out.toByteArray();
    }

    /**
     * EPSのクライアント証明書のパスワード
     */
    public static String getCHARSET2() {
        // Read on every call, unlike the final fields, which are fixed when the class loads.
        return System.getProperty("logmanager.client.password", "");
    }

    /**
     * デバッグログ出力
     *
     * @param tag タグ (nullの場合はログマネージャ共通のタグ)
     * @param msg メッセージ
     */
    public static void Log(String tag, String msg) {
        // In non-debug builds nothing is written.
        if (DBG) {
            Log.d(tag != null ? tag : TAG, msg);
        }
    }

    /**
     * 製品端末か (ビルドタイプが user)
     */
    public static boolean isProductDevice() {
        // Production builds report user; eng and userdebug builds give false.
        return "user".equals(Build.TYPE);
    }

    /**
     * ログマネージャが動作しない端末か<br>
     * The collection rests on UsageStatsManager.queryEvents and the worker check on JobScheduler,
     * both from API 21 (LOLLIPOP).
     */
    public static boolean notSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * アプリのバージョン名
     */
    public static String getVersionName(Context context) {
        return DeviceInfo.getDeviceInfo(context).getVersionName();
    }

    /**
     * 値なしか (null または "&lt;EMPTY_VALUE&gt;")
     */
    public static boolean isEmptyValue(String value) {
        // Only null and that exact marker count as no value; a blank or whitespace string returns
        // false.
        return value == null || "<EMPTY_VALUE>".equals(value);
    }

    /**
     * 空白を除去する (User-Agent用)
     */
    public static String removeSpace(String str) {
        // Removes only the space character; tabs stay. For example, "a b c" becomes "abc", and
        // null gives an empty string.
        return str == null ? "" : str.replace(" ", "");
    }

    /**
     * 23時間Workerの初回起動までの時間（分）
     */
    public static long getDelayMinutes() {
        // The int field is widened to long.
        return WORK_DELAY_MINUTE;
    }
}
