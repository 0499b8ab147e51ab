/*
 * Collects apps from the vendor battery log over the last three days and reports the ones a user
 * should see. queryBatteryLogInfo asks BatteryLogServiceSh for logs between now minus INTERVAL_MS
 * and now. In the callback, each log's appInfoList is flattened, entries failing shouldVisible are
 * dropped, the rest become Data objects deduplicated by package name, and the list goes to the
 * Callback given to the constructor. shouldVisible combines package-manager and device-idle
 * lookups, and when a lookup fails most of the checks answer so that the app is dropped.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IDeviceIdleController;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import jp.co.welrirel.android.antitok.batterylog.BatteryLogServiceSh;
import jp.co.welrirel.android.antitok.batterylog.BatteryLogSh;
import jp.co.welrirel.android.frameworkwrapper.FrameworkWrapper;

public class BatteryAppLog {

    private static final String DEVICE_IDLE_SERVICE = "deviceidle";
    private static final String SECURITY_TOKEN = "";
    private static final String LOG_TAG = "BatteryAppLog";
    private static final String VENDING_PACKAGE_NAME = "com.android.vending";

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, three days, which still fits in an int; one more
     * factor of 10 would overflow it.
     */
    private static final int INTERVAL_MS = 3 * 24 * 60 * 60 * 1000; // DAY * HOUR * MINUTE * SECOND * MS
    private static final String ICON_SUFFIX = ".png";
    private static final int QUALITY = 100;

    /**
     * Inner (non-static) class, so each instance holds a reference to its BatteryAppLog; equality
     * and hash use only the package name, so two entries for one package with different app names
     * count as equal.
     */
    public class Data {
        private final String mAppName;
        private final String mPackageName;

        public Data(String appName, String packageName) {
            mAppName = appName;
            mPackageName = packageName;
        }

        public String getAppName() {
            return mAppName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (null == obj || this.getClass() != obj.getClass()) {
                return false;
            }

            Data data = (Data) obj;
            // Objects.equals treats two null package names as equal.
            return Objects.equals(mPackageName, data.mPackageName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mPackageName);
        }
    }

    /**
     * Receives the filtered list, which may be empty; it is not reached when creating or querying
     * the service throws SecurityException.
     */
    public interface Callback {
        void onCompletion(List<Data> dataList);
    }

    private final Context mContext;
    private final Callback mCallback;

    public BatteryAppLog(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     *  Battery log 情報の取得を開始する
     */
    public void queryBatteryLogInfo() {
        // The query window ends now and starts INTERVAL_MS, three days, earlier.
        Date to = new Date();
        Date from = new Date(System.currentTimeMillis() - INTERVAL_MS);
        CommonUtils.logDebug(LOG_TAG, "call getBatteryLogInfo() from=" + from + ", to=" + to);
        try {
            BatteryLogServiceSh batteryLogServiceSh = new BatteryLogServiceSh(mContext, SECURITY_TOKEN);
            batteryLogServiceSh.getBatteryLogInfo(from, to,
                    batteryLogs -> {
                        CommonUtils.logDebug(LOG_TAG, "callback getBatteryLogInfo()");

                        // distinct() relies on Data.equals, so for a package found in several logs
                        // only its first entry in stream order survives, carrying that entry's app
                        // name.
                        List<Data> dataList = batteryLogs.stream()
                                .flatMap(batteryLogSh -> batteryLogSh.appInfoList.stream())
                                .filter(this::shouldVisible)
                                .map(this::convert)
                                .distinct()
                                .collect(Collectors.toList());

                        // 結果をコールバック
                        mCallback.onCompletion(dataList);
                    });
        } catch (SecurityException e) {
            // A SecurityException is only logged, and the callback is then never invoked, so the
            // caller receives no result at all.
            CommonUtils.logError(LOG_TAG, "queryBatteryLogInfo()", e);
        }
    }

    /**
     *  可視化すべきか否か
     * @param appInfo 表示対象アプリの情報
     * @return boolean true : 可視化すべき, false : 可視化すべきではない
     */
    private boolean shouldVisible(BatteryLogSh.AppInfo appInfo) {
        // This runs once per app entry in the stream, so the device-idle service is looked up
        // again for every entry.
        PackageManager packageManager = mContext.getPackageManager();
        IDeviceIdleController deviceIdleController = IDeviceIdleController.Stub.asInterface(ServiceManager.getService(DEVICE_IDLE_SERVICE));

        // && short-circuits, so later lookups run only for apps still in. The drain term drops an
        // app with the excessive-background bit set unless it targets an SDK below O: bit set with
        // target 25 passes, bit set with target 26 fails, and a clear bit always passes this term.
        return !isSystemUid(appInfo.packageName, packageManager)    // システムUIDか
                && !isSystemApp(appInfo.packageName, packageManager) // システムアプリケーションか
                && !isPowerWhitelisted(appInfo.packageName, deviceIdleController) // ホワイトリストか
                && hasLauncherEntry(appInfo.packageName, packageManager) // Launcher有りか
                && (!isExcessiveBackground(appInfo.drainType) || isPreOApp(appInfo.packageName, packageManager)) // Drain有りか
                && isInstallerVending(appInfo.packageName, packageManager);
    }

    /**
     *  指定パッケージがシステムUIDか否か
     * @param packageName パッケージ名
     * @param packageManager PackageManager
     * @return boolean true : システムUIDである, false : システムUIDでない
     */
    private static boolean isSystemUid(String packageName, PackageManager packageManager) {
        try {
            int uid = packageManager.getPackageUid(packageName, 0);
            int appId = FrameworkWrapper.getAppId(uid);
            // App ids from 0 up to Process.FIRST_APPLICATION_UID (10000), exclusive, count as
            // system; a negative id does not.
            return appId >= 0 && appId < Process.FIRST_APPLICATION_UID; // システムアプリの定義
        } catch (PackageManager.NameNotFoundException e) {
            CommonUtils.logError(LOG_TAG, "isSystemUid() failed packageName=" + packageName, e);
        }

        // Reached only when the package is not found; answering true makes shouldVisible drop
        // packages that cannot be resolved.
        return true;
    }

    private static int getID(String packageName, PackageManager packageManager) {
        ApplicationInfo ai = null;
        try {
            ai = packageManager.getApplicationInfo(packageName,0);
            CommonUtils.logDebug(LOG_TAG, "getID ai.uid : " + ai.uid);
        } catch (Exception e) {
            // nop
        }
        return ai.uid;
    }

    /**
     * 指定パッケージがシステムアプリか否か
     * @param packageName パッケージ名
     * @param packageManager PackageManager
     * @return boolean true : システムアプリである, false : システムアプリでない
     */
    private static boolean isSystemApp(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // Either flag counts, so a preinstalled app is still classed as system after it has
            // been updated.
            return (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            CommonUtils.logError(LOG_TAG, "isSystemApp() failed packageName=" + packageName, e);
        }

        // A missing package is treated as a system app and is therefore excluded.
        return true;
    }

    /**
     * 指定パッケージがホワイトリストアプリか否か
     * @param packageName パッケージ名
     * @param deviceIdleController IDeviceIdleController
     * @return boolean true : ホワイトリストである, false : ホワイトリストでない
     */
    private static boolean isPowerWhitelisted(String packageName, IDeviceIdleController deviceIdleController) {
        try {
            // The full whitelist is fetched on each call and compared by exact package name.
            return Arrays.stream(getPowerWhitelist(deviceIdleController))
                    .anyMatch(name -> name.equals(packageName));
        } catch (RemoteException e) {
            CommonUtils.logError(LOG_TAG, "isPowerWhitelisted() failed packageName=" + packageName, e);
        }

        // If the idle-service call fails with RemoteException, the app is treated as whitelisted
        // and excluded.
        return true;
    }

    /**
     * パワーホワイトリストの取得
     * @param deviceIdleController IDeviceIdleController
     * @return String[] : パッケージ名の配列
     */
    private static String[] getPowerWhitelist(IDeviceIdleController deviceIdleController) throws RemoteException {
        return deviceIdleController.getFullPowerWhitelist();
    }

    /**
     * 指定パッケージにLauncherがあるか
     * @param packageName パッケージ名
     * @param packageManager PackageManager
     * @return boolean true : ある, false : ない
     */
    private static boolean hasLauncherEntry(String packageName, PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);

        // Asking for both direct-boot-aware and direct-boot-unaware components returns launcher
        // activities whether or not the user's storage is unlocked.
        List<ResolveInfo> ril = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);

        // Entries without activityInfo or from another package are ignored; an empty result gives
        // false.
        return ril.stream()
                .anyMatch(resolveInfo -> resolveInfo.activityInfo != null
                        && resolveInfo.activityInfo.packageName != null
                        && resolveInfo.activityInfo.packageName.equals(packageName));
    }

    /**
     *  指定パッケージがOよりも前か否か
     * @param packageName パッケージ名
     * @param packageManager PackageManager
     * @return boolean true : Oよりも前である, false : Oもしくは、それより後である
     */
    private static boolean isPreOApp(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Build.VERSION_CODES.O is API 26, so a target of 25 or lower counts as pre-O.
            return appInfo.targetSdkVersion < Build.VERSION_CODES.O;
        } catch (PackageManager.NameNotFoundException e) {
            CommonUtils.logError(LOG_TAG, "isPreOApp() failed packageName=" + packageName, e);
        }

        // Unknown packages count as not pre-O, so with the drain bit set they fail the drain term.
        return false;
    }

    /**
     * 指定パッケージのインストール元が Google Play Store か否か
     * @param packageName パッケージ名
     * @param packageManager PackageManager
     * @return boolean true : Google Play Storeである, false : Google Play Storeでない
     */
    private static boolean isInstallerVending(String packageName, PackageManager packageManager) {
        try {
            // Only the initiating installer counts; if it is null, the constant-first equals
            // returns false instead of throwing.
            return VENDING_PACKAGE_NAME.equals(packageManager.getInstallSourceInfo(packageName).getInitiatingPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            CommonUtils.logError(LOG_TAG, "isInstallerVending() failed packageName=" + packageName, e);
        }

        // A missing package counts as not installed from the store and is excluded.
        return false;
    }

    /**
     *  コンバートする
     * @param appInfo 変換対象アプリの情報
     * @return Data 変換後データ
     */
    private Data convert(BatteryLogSh.AppInfo appInfo) {
        return new Data(appInfo.appName, appInfo.packageName);
    }

    /**
     * Drainを持っているか
     * @param drainType Drain type
     * @return boolean true : 持っている, false : 持っていない
     */
    private static boolean isExcessiveBackground(int drainType) {
        // 過剰なバックグラウンド動作を示すビット
        return (drainType & 0x1000) == 0x1000;
    }
}
