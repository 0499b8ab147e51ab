/*
 * Reads battery state for logging. The charge percentage and plug type come from the sticky
 * ACTION_BATTERY_CHANGED broadcast, and a capacity-degradation level comes from a fixed file on
 * the device. getHealthLevel reads that file only after a fixed package is confirmed as a system
 * or updated system app, then parses the file's first line as an integer. Each failure maps to one
 * of the negative sentinels NOT_SUPPORTED, NOT_MEASURED or ERROR, so a real level can be told from
 * a failure by its sign.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

import sharp.jp.android.makersiteappli.logmanager.Config;

/**
 * 充電・バッテリー情報を取得するUtilクラス
 */
public class BatteryUtil {
    /** ログ表示名 */
    private static final String TAG = BatteryUtil.class.getSimpleName();

    /** 電池容量の劣化レベルのpackage名 */
    public static final String LOG_PACKAGE_NAME = "jp.co.welrirel.android.battery";
    /** 電池容量の劣化レベルの配置場所 */
    public static final String PATH_HEALTH_LEVEL = "/durable/shpwr/shbatt";

    /** 電池容量の劣化レベルが取得できていない場合 */
    public static final int NOT_MEASURED = -1;
    /** 機種が対応していない場合 */
    public static final int NOT_SUPPORTED = -2;
    /** 電池容量の劣化レベル取得中にエラーが発生した場合 */
    public static final int ERROR = -3;

    public static final String KEY_HEALTH_LEVEL = "health_level";
    public static final String KEY_USAGE_LEVEL = "usage_level";
    public static final String KEY_CONNECTED = "connected";
    public static final String KEY_DISCONNECTED = "disconnected";

    /**
     * バッテリー残量を取得する
     * @param context コンテキスト
     * @return バッテリー残量
     */
    public static int getBatteryLevel(Context context) {
        // With a null receiver nothing is registered; the call only returns the current sticky
        // intent, which holds the latest battery state.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // 取得情報をもとに必要な値を取得する
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // EXTRA_SCALE is the maximum level, so level/scale is the charge fraction; for example,
        // level 2 with scale 3 gives 66.67, which the int cast truncates to 66.
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // -1（不明時）の場合は -1 を返します
        if (level == -1 || scale == -1) {
            return -1;
        }

        // パーセント（％）に換算して返します
        return (int) (((double) level / (double) scale) * 100.0d);
    }

    /**
     * バッテリーの充電種別を取得します
     * @param context コンテキスト
     * @return 充電種別
     */
    public static int getChargeType(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 on battery or a BatteryManager.BATTERY_PLUGGED_* value for the
        // charger type; -1 comes back only when the extra is absent.
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }

    /**
     * バッテリーの劣化レベルを取得する
     * @param context コンテキスト
     * @return バッテリーの劣化レベル
     *   <ul>
     *     <li>NOT_MEASURED / NOT_SUPPORTED / ERROR：取得不能</li>
     *     <li>上記以外：劣化レベル</li>
     *   </ul>
     */
    public static int getHealthLevel(Context context) {
        // バッテリー劣化レベル
        int healthLevel = NOT_SUPPORTED;

        try {
            // アプリケーション情報の存在を確認する
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("sharp.jp.android.makersiteappli", 0);

            // アプリのフラグが ApplicationInfo.FLAG_SYSTEM もしくは ApplicationInfo.FLAG_UPDATED_SYSTEM_APP 以外の場合は対応外とする
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                // healthLevel still holds its starting value here, so a non-system install yields
                // NOT_SUPPORTED without touching the file.
                return healthLevel;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // アプリケーション情報が取得できない場合は対応していないものとする
            return NOT_SUPPORTED;
        }

        // ファイルへのアクセスが必要なため例外処理は尤も注意が必要となる
        healthLevel = NOT_MEASURED;

        try {
            // 電池劣化レベルを取得する
            File file = new File(PATH_HEALTH_LEVEL);
            // Opening throws FileNotFoundException both for a missing file and for denied access;
            // the catch below tells the two apart by the message.
            FileInputStream streamIn = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(streamIn));
            String readText = bufferedReader.readLine();
            // An empty file makes readLine return null and parseInt throw, as non-numeric text
            // does; both land in the generic catch and give ERROR.
            healthLevel = Integer.parseInt(readText);
            streamIn.close();
        } catch (FileNotFoundException e) {
            // A message without "EACCES" keeps NOT_MEASURED, while a null message or one naming
            // EACCES is treated as a permission failure.
            if (e.getMessage() != null && !e.getMessage().contains("EACCES")) {
                // ファイルが存在しないためアクセス不能（未計測とする）
                Config.Log(TAG, PATH_HEALTH_LEVEL + " ファイルがありません");
            } else {
                // パーミッションによるアクセス不能（対応していないものとする）
                Config.Log(TAG, PATH_HEALTH_LEVEL + " アクセスパーミッションがありません");
                healthLevel = NOT_SUPPORTED;
            }
        } catch (Exception e) {
            // その他の予期せぬ例外の場合
            healthLevel = ERROR;
        }

        return healthLevel;
    }
}
