/*
 * Collects facts about the running device and app into one shared instance that is created when
 * the class loads, and also offers static checks that read build values and settings directly.
 * getDeviceInfo runs init on that instance each time it gets a non-null context. init reads the
 * debuggable flag, preferences, IMEI, brand and model, package version, screen metrics, installer
 * and touchscreen feature, then calls setupDeviceData to look the brand and model up in the
 * built-in support table. The instance getters only read these fields, so they return defaults or
 * earlier values until init has run.
 */
package sharp.jp.android.makersiteappli.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * シングルトンで作成
 */
public final class DeviceInfo {

    public static final String USER_AGENT = "Android";
    public static final int DEVICE_TYPE_VALID = 9999;
    /**
     * Marks a brand and model that match no row of mSupportDevices; otherwise mDeviceType holds
     * the index of the matching row.
     */
    public static final int DEVICE_TYPE_INVALID = -1;

    /**
     * Values of the third column of mSupportDevices, copied into mDisplayType; isSupport3DDisplay
     * tests for DISPLAY_TYPE_3D.
     */
    private static final int DISPLAY_TYPE_NORMAL = 0;
    private static final int DISPLAY_TYPE_3D = 1;

    private static final int LIST_LAYOUT_TYPE_1 = 1;
    private static final int LIST_LAYOUT_TYPE_2 = 2;

    /**
     * Each row of the flat mSupportDevices array spans this many elements: from a row start i,
     * element i is the brand, i + 1 the model, i + 2 the display type and i + 3 the list layout.
     */
    private static final int DEVICE_MATRIX_COLUMNS = 4;

    /**
     * Serves isLargeFontScale twice: a missing setting reads as this value, and only a larger
     * value counts as large.
     */
    private static final float FONT_SCALE_NOMAL = 1.0f;

    /**
     * Stored or returned as the IMEI when the permission is missing or the lookup gives null.
     */
    private static final String DEFAULT_IMEI = "000000000000000";
    private static final String DEFAULT_BRAND_AND_MODEL = "UNKNOWN/UNKNOWN";

    /**
     * Compared in isInstallFromAmazon with the installer package name recorded by init.
     */
    private static final String AMAZON_INSTALLER_NAME = "com.amazon.venezia";

    /**
     * Prefixed to LOG_TAG for the log lines written by isAppsUpdateTargetDevice.
     */
    private static final String LOG_APPS = "ShAppsVer";
    private static final String LOG_TAG = "[DeviceInfo]";

    /**
     * Its fields keep Java defaults until getDeviceInfo runs init with a context, so before then
     * isDebuggable is false and getDeviceType returns 0, not DEVICE_TYPE_INVALID.
     */
    private static DeviceInfo mDeviceInfo = new DeviceInfo();

    private boolean mDebuggable;
    /**
     * Set equal to mDebuggable on each init, and flipped by switchUseDebuggingServer.
     */
    private boolean mDebugServer;
    private PackageInfo mPackageInfo;
    /**
     * Row index into mSupportDevices, or DEVICE_TYPE_INVALID when no row matches.
     */
    private int mDeviceType;
    private int mDisplayType;
    private String mIMEI;
    /**
     * BRAND and MODEL joined with a slash, the same form the debug lookup builds from the table
     * rows.
     */
    private String mBrandAndModel;
    private DisplayMetrics mDisplayMetrics;
    private int mVersionCode;
    private String mVersionName;
    private SharedPreferences mPrefs;

    /**
     * Package that installed this app, as reported by PackageManager; may be null.
     */
    private String mInstallerName;
    /**
     * True when the system reports no touchscreen feature.
     */
    private boolean mIsFP;

    /**
     * サポートしているデバイス
     *  ********************************************************
     *  1:キャリア
     *  2:端末型式
     *  3:画面表示形式(0:NORMAL 1:3D)
     *  4:ListLayout種別
     * ********************************************************
     */
    private static final Object[] mSupportDevices = {
                                                "DOCOMO", "SH-03C",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "DOCOMO", "SH-12C",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "DOCOMO", "SH-13C",  DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "DOCOMO", "SH-01D",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "DOCOMO", "SH-02D",  DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "DOCOMO", "SH-06D",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "SBM",    "SBM003SH",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "SBM",    "SBM005SH",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "SBM",    "DM009SH", DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "SBM",    "SBM006SH",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "SBM",    "SBM007SH",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "SBM",    "SBM007SHJ", DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "SBM",    "SBM007SHK", DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "SBM",    "SBM009SH",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "SBM",    "SBM009SHY", DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "SBM",    "DM010SH", DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "SBM",    "SBM101SH",  DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "SBM",    "DM011SH", DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "SBM",    "SBM102SH",  DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "SBM",    "SBM103SH",  DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "SBM",    "DM012SH", DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "KDDI",   "IS03",   DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "KDDI",   "IS05",   DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_1,
                                                "KDDI",   "IS11SH", DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "KDDI",   "IS12SH", DeviceInfo.DISPLAY_TYPE_3D, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "KDDI",   "IS13SH", DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "KDDI",   "INFOBAR A01", DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "KDDI",   "SHX11", DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                "KDDI",   "IS13SH", DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_2,
                                                 "KDDI",   "SHX12", DeviceInfo.DISPLAY_TYPE_NORMAL, DeviceInfo.LIST_LAYOUT_TYPE_2,

    };

    /**
     * デバイス一覧表からデバイスの種類を取得する
     * @return 一覧表で見つかったデバイス種別（見つからない場合はDEVICE_TYPE_INVALID）
     */
    private int setupDeviceData() {
        String brand = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;

        // Display type falls back to normal when no row matches, so a value left by an earlier
        // init does not remain.
        int deviceType = DeviceInfo.DEVICE_TYPE_INVALID;
        mDisplayType   = DeviceInfo.DISPLAY_TYPE_NORMAL;
        // Steps one row at a time, and the first row whose brand and model both equal the build
        // values wins, so for the model listed twice only the earlier row is used. Example: a
        // match at i = 100 gives device type 100 / 4 = 25.
        for (int i = 0; i < mSupportDevices.length; i += DEVICE_MATRIX_COLUMNS) {
            if (((String)mSupportDevices[i]).equals(brand) && ((String)mSupportDevices[i + 1]).equals(model)) {
                deviceType = i / DEVICE_MATRIX_COLUMNS;
                // 3列目が画面表示形式
                mDisplayType = (Integer)mSupportDevices[i + 2];
                break;
            }
        }

        mDeviceType = deviceType;
        // In debuggable builds an unmatched device is looked up a second time by the joined
        // brand/model string; this pass sets only mDeviceType and leaves mDisplayType at normal.
        if (mDeviceType == DeviceInfo.DEVICE_TYPE_INVALID && mDebuggable) {
            // デバッグの場合は全体リストの中にデバイスが存在するか探す
            for (int i = 0; i < mSupportDevices.length; i += DEVICE_MATRIX_COLUMNS) {
                String brandAndModel = (String)mSupportDevices[i] + "/" + (String)mSupportDevices[i + 1];
                if (brandAndModel.equals(mBrandAndModel)) {
                    mDeviceType = i / DEVICE_MATRIX_COLUMNS;
                    break;
                }
            }
        }
        // Returns the first-pass result, which can differ from mDeviceType after the debug pass;
        // init ignores this value, and callers read getDeviceType instead.
        return deviceType;
    }

    /**
     * デバイス種別の判別、および基本データの作成
     * @param context コンテキスト
     */
    private void init(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        PackageManager pkgMgr = context.getPackageManager();

        mDebuggable = false;
        // FLAG_DEBUGGABLE is set for debuggable builds; the resulting flag drives the debug
        // lookup, isSupportedDevice and whether logout writes anything.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            mDebuggable = true;
        }

        // デバッグ機能での接続先
        mDebugServer = mDebuggable;

        // Reset before the lookup, so a rerun of init on the shared instance starts from
        // unsupported.
        mDeviceType = DEVICE_TYPE_INVALID;
        // Private preferences file that getSharedPreference hands out.
        mPrefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        mIMEI = null;
        // The IMEI is read only when READ_PHONE_STATE is granted; otherwise the default is stored,
        // and it is also stored when CommonUtils.getIMEI returns null.
        if(CommonUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            mIMEI = CommonUtils.getIMEI(context);
        } else {
            mIMEI = DeviceInfo.DEFAULT_IMEI;
        }
        mBrandAndModel = android.os.Build.BRAND + "/" + android.os.Build.MODEL;
        if (mIMEI == null) {
            mIMEI = DeviceInfo.DEFAULT_IMEI;
        }
        // If reading this package's info fails, the version code is 1, the version name is empty
        // and mPackageInfo is null, which also skips the installer lookup below.
        try {
            mPackageInfo = pkgMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mVersionCode = mPackageInfo.versionCode;
            mVersionName = mPackageInfo.versionName;
        } catch (Exception e) {
            CommonUtils.logWarn(LOG_TAG, "Failed to get package info.");
            mPackageInfo = null;
            mVersionCode = 1;
            mVersionName = "";
        }

        // Without a window manager mDisplayMetrics is not created, and every display getter then
        // returns 0.
        if (wm != null) {
            mDisplayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
            logout("screen => " + mDisplayMetrics.widthPixels + " x " + mDisplayMetrics.heightPixels);
        }

        if (mPackageInfo != null) {
            try {
                // getInstallerPackageName throws IllegalArgumentException for an unknown package;
                // that case is only logged.
                mInstallerName = pkgMgr.getInstallerPackageName(mPackageInfo.packageName);
            } catch (IllegalArgumentException e) {
                CommonUtils.logWarn(LOG_TAG, "Failed to get installer name.");
            }
        }

        mIsFP = !pkgMgr.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);

        // Runs last because the lookup reads mDebuggable and mBrandAndModel, which are set above.
        setupDeviceData();
    }

    /**
     * デバイス情報の初期化、取得を行う
     * @param context
     * @return mDeviceInfo
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        // A null context returns the instance without running init, so its fields keep whatever
        // the last init or the defaults left.
        if (context != null) {
            try {
                // init runs again on every call, refreshing the fields and resetting the
                // debug-server flag to mDebuggable. Any exception is logged and swallowed, so
                // fields set before the failure stay and the rest keep their older values.
                mDeviceInfo.init(context);
            } catch (Exception e) {
                CommonUtils.logDebug(LOG_TAG,"failed to create device info, " + e.getMessage());
            }
        }
        return mDeviceInfo;
    }

    public static void logout(String message) {
        // Writes only in debuggable builds; before the first init mDebuggable is false, so nothing
        // is logged.
        if (mDeviceInfo != null && mDeviceInfo.isDebuggable()) {
            CommonUtils.logDebug(LOG_TAG, message);
        }
    }

    private DeviceInfo() {
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }

    public boolean useDebuggingServer() {
        return mDebugServer;
    }

    public void switchUseDebuggingServer() {
        // The toggle lasts only until the next getDeviceInfo call with a context, which sets the
        // flag back to mDebuggable.
        mDebugServer = !mDebugServer;
    }

    public SharedPreferences getSharedPreference() {
        return mPrefs;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public boolean isSupportedDevice() {
        // Debuggable builds count every device as supported, even one whose type is
        // DEVICE_TYPE_INVALID.
        if (mDebuggable) {
            return true;
        } else {
            return (mDeviceType != DeviceInfo.DEVICE_TYPE_INVALID);
        }
    }

    public boolean isSupport3DDisplay() {
        return mDisplayType == DISPLAY_TYPE_3D;
    }

    public String getIMEI() {
        return (mIMEI != null)? mIMEI : DEFAULT_IMEI;
    }

    public String getBrandAndModel() {
        return (mBrandAndModel != null)? mBrandAndModel : DEFAULT_BRAND_AND_MODEL;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getAndroidSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public int getDisplayWidth() {
        return (mDisplayMetrics == null)? 0 : mDisplayMetrics.widthPixels;
    }

    public int getDisplayHeight() {
        return (mDisplayMetrics == null)? 0 : mDisplayMetrics.heightPixels;
    }

    public int getDisplayWidthDpi() {
        // Width in pixels divided by scaledDensity, which also carries the user's font scale, then
        // truncated. Example: 1080 px at 3.0 gives 360.
        return (mDisplayMetrics == null)? 0 : (int)(mDisplayMetrics.widthPixels / mDisplayMetrics.scaledDensity);
    }

    public int getDisplayDimensionWidthDpi(int dimen) {
        // Multiplies by scaledDensity and truncates, the reverse of
        // getDisplayDimensionWithoutSetDpi. Example: 16 at 2.0 gives 32.
        return (mDisplayMetrics == null)? 0 : (int)(dimen * mDisplayMetrics.scaledDensity);
    }

    public int getDisplayDimensionWithoutSetDpi(int dimen) {
        // Divides by scaledDensity and truncates toward zero. Example: 50 at 3.0 gives 16.67, cut
        // to 16.
        return (mDisplayMetrics == null)? 0 : (int)(dimen / mDisplayMetrics.scaledDensity);
    }

    /**
     * アプリ一覧の更新確認アラームを表示する必要がある端末かを判定する
     * launchTimeが負数の場合はアラーム不要(false)
     * launchTimeが0の場合、SHARP機種以外、Android4.4未満、または除外機種の場合はアラーム不要(false)
     * それ以外の場合はアラーム表示(true)
     *
     * @param context      コンテキスト
     * @param launchTime   起動日時
     * @return true：更新確認アラーム表示する false：更新確認アラーム表示しない
     */
    public static boolean isAppsUpdateTargetDevice(Context context, long launchTime) {
        // Passes the running build's manufacturer, SDK level and model to the overload below.
        return isAppsUpdateTargetDevice(context, launchTime,
                android.os.Build.MANUFACTURER, android.os.Build.VERSION.SDK_INT, android.os.Build.MODEL);
    }

    /* package */ static boolean isAppsUpdateTargetDevice(Context context, long launchTime,
                                                         String manufacturer, int sdkVersion, String device) {

        // Any negative launchTime means no alarm, and it is checked before any device test.
        if (launchTime < 0) {
            return false;
        }

        // シャープ製Android4.4以上の端末判定 かつ 対象機種判定
        if (launchTime == 0) {
            // The manufacturer, SDK and model tests apply only when launchTime is 0; any positive
            // launchTime skips them and returns true. Example: launchTime 0 with SDK 18 and a
            // matching manufacturer returns false at the SDK check.
            if (!"SHARP".equals(manufacturer)) {
                CommonUtils.logDebug(LOG_APPS + LOG_TAG, "don't need alarm. manifacturer = " + manufacturer);
                return false;
            }

            // SDK level 19 is the lowest level accepted.
            if (sdkVersion < 19) {
                CommonUtils.logDebug(LOG_APPS + LOG_TAG, "don't need alarm. sdkVersion = " + sdkVersion);
                return false;
            }

            // Exact, case-sensitive match against three listed model names.
            if ("SH-01F".equals(device) || "SH-05F".equals(device)
                    || "SH-01FDQ".equals(device)) {
                CommonUtils.logDebug(LOG_APPS + LOG_TAG, "don't need alarm. device = " + device);
                return false;
            }
        }

        return true;
    }

    public boolean isInstallFromAmazon() {
        // A missing installer name gives false instead of throwing.
        return mInstallerName != null && mInstallerName.equals(AMAZON_INSTALLER_NAME);
    }

    public boolean isFP() {
        return mIsFP;
    }

    /**
     * タブレット端末の場合trueを返す
     *
     * @param context コンテキスト
     * @return true : タブレット端末
     */
    public static boolean isTablet(Context context) {
        // A null context gives false instead of throwing.
        if (context == null) {
            return false;
        }

        // Uses the smallest screen width in dp, so orientation does not change the result; 600
        // counts as a tablet and 599 does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }


    /**
     * 現在起動中の端末が引数modelsのstring配列と合致するかを
     * 確認する
     *
     * @param models 端末の型番の配列
     * @return 合致する場合true
     */
    public static boolean isModel(String[] models) {
        // Compares Build.MODEL exactly and case-sensitively with each entry. An empty array gives
        // false, and a null array throws NullPointerException from the for-each loop.
        boolean sameModel = false;

        // 対象機種と合致するかを確認する
        for (String model : models) {
            if (android.os.Build.MODEL.equals(model)) {
                sameModel = true;
                break;
            }
        }

        return sameModel;
    }

    /**
     * 大きなフォントの場合trueを返す
     *
     * @param context コンテキスト
     * @return true : 大きなフォントを使用している
     */
    public static boolean isLargeFontScale(Context context) {
        // Reads the system font scale with 1.0 as the fallback. Only a value strictly above 1.0,
        // such as 1.15, counts as large, and a scale below 1.0 does not.
        if (Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, FONT_SCALE_NOMAL) > FONT_SCALE_NOMAL) {
            return true;
        } else {
            return false;
        }
    }
}
