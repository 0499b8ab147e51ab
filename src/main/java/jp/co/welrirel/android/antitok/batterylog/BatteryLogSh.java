/*
 * Holds one period's battery consumption (from, to, total drain and one AppInfo per app) and makes
 * it Parcelable so a list of them can travel between processes in a Bundle under
 * BUNDLE_KEY_BATTERY_LOG_LIST. AppInfo is a plain value class, so writeToParcel wraps each entry
 * in AppInfoParcelable and the Parcel constructor unwraps them again; reader and writer must keep
 * the same field order. The message codes are shared with MessageSendAsyncTask and
 * BatteryLogIncomingHandler, and the static convert methods copy the data into BatteryLog objects
 * for IBatteryLogInfoCallback users.
 */
package jp.co.welrirel.android.antitok.batterylog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.kyocera.batterylog.BatteryLog;

/**
 * バッテリーログ情報
 */
public class BatteryLogSh implements Parcelable {

    /** バッテリーログリストのBundleキー */
    public static final String BUNDLE_KEY_BATTERY_LOG_LIST = "battery_log_list";

    /** 取得請求メッセージ番号 */
    public static final int MSG_GET_BATTERY_LOG = 1;

    /** 取得請求メッセージ番号 (IBatteryLogInfoCallback用)*/
    public static final int MSG_GET_BATTERY_LOG_KDDI = 2;

    /** アプリタイプ(0=一般アプリ) */
    public static final int APP_TYPE_NORMAL = 0;

    /** アプリタイプ(1=システムアプリ) */
    public static final int APP_TYPE_SYSTEM = 1;

    /** アプリタイプ(2=GMSアプリ) */
    public static final int APP_TYPE_GMS = 2;

    /** アプリタイプ(3) */
    public static final int APP_TYPE_KDDI = 3;

    /** アプリタイプ(4=OEMアプリ) */
    public static final int APP_TYPE_OEM = 4;

    /**
     * WAKEロックを使用中のアプリというイベントの消費電力量を示す種別
     */
    public static final int DRAIN_TYPE_WAKE_LOCK = 1;

    /**
     * WAKEALARMを使用中のアプリというイベントの消費電力量を示す種別
     */
    public static final int DRAIN_TYPE_WAKEUP_ALARMS = 2;

    /**
     * MOBILE_RADIOを使用中のアプリというイベントの消費電力量を示す種別
     */
    public static final int DRAIN_TYPE_MOBILE_RADIO = 4;

    /**
     * WIFIを使用中のアプリというイベントの消費電力量を示す種別
     */
    public static final int DRAIN_TYPE_WIFI_RADIO = 8;

    /**
     * WIFILOCKを使用中のアプリというイベントの消費電力を示す種別
     */
    public static final int DRAIN_TYPE_WIFI_LOCK = 0x0010;

    /**
     * GPSを使用中のアプリというイベントの消費電力を示す種別
     */
    public static final int DRAIN_TYPE_GPS = 0x0020;

    /**
     * SENSORを使用中のアプリというイベントの消費電力を示す種別
     */
    public static final int DRAIN_TYPE_SENSOR = 0x0040;

    /**
     * BACKGROUND_SERVICEを使用中のアプリというイベントの消費電力を示す種別
     */
    public static final int DRAIN_TYPE_BACKGROUND_SERVICE = 0x1000;

    /** FROM:取得範囲(期間)の開始日時を示すDate */
    public final Date from;

    /** TO:取得範囲(期間)の終了日時を示すDate */
    public final Date to;

    /** TOTAL:fromからtoまでのすべてのアプリが消費したバッテリー総量 */
    public final double totalBatteryDrain;

    /** 各アプリのバッテリー消費量情報のリスト */
    public final List<AppInfo> appInfoList;

    /** BatteryLogのリストへの変換 */
    public static List<BatteryLog> convertFromBatteryLogSh(List<BatteryLogSh> sh) {
        // Converts element by element in list order; an empty input gives an empty list, and a
        // null list or a null appInfoList inside an entry throws NullPointerException.
        List<BatteryLog> list = new ArrayList<>(sh.size());
        for(BatteryLogSh bl : sh) {
            list.add(BatteryLog.createBatteryLog(bl.from, bl.to, bl.totalBatteryDrain, convertFromAppInfoSh(bl.appInfoList)));
        }
        return list;
    }

    /** BatteryLog.AppInfoのリストへの変換 */
    public static List<BatteryLog.AppInfo> convertFromAppInfoSh(List<AppInfo> appinfo) {
        List<BatteryLog.AppInfo> list = new ArrayList<>(appinfo.size());
        for(AppInfo sh : appinfo) {
            // Arguments go in the same order as this class's AppInfo constructor takes them: name,
            // type, drain, drain type, uninstall flag, package.
            list.add(new BatteryLog.AppInfo(sh.appName, sh.appType, sh.batteryDrain, sh.drainType, sh.enableUninstall, sh.packageName));
        }
        return list;
    }

    /**
     * 各アプリのバッテリー消費量情報 内容値保持クラス
     *
     */
    public static class AppInfo {
        /** アプリケーション名 */
        public final String appName;

        /** パッケージ名 */
        public final String packageName;

        /** アプリタイプ */
        public final int appType;

        /** アンインストール可否 */
        public final boolean enableUninstall;

        /**
         * バッテリー消費量
         */
        public final double batteryDrain;

        /** 駆動要因 1:WAKE_LOCK, 2:WAKEUP_ALARMS, 4:MOBILE_RADIO, 8:WIFI_RADIO,
            16:WIFI_LOCK, 32:GPS, 64:SENSOR 4096:BACKGROUND_SERVICE */
        public final int drainType;

        /** デフォルトコンストラクタ（非対応） */
        private AppInfo() {
            throw new RuntimeException("Don't complile battery log library.");
        }

        /**
         * コンストラクタ
         *
         * @param appName        アプリケーション名
         * @param appType        アプリタイプ
         * @param batteryDrain   バッテリー消費量
         * @param drainType      駆動要因
         * @param enableUninstall アンインストール可否
         * @param packageName    パッケージ名
         */
        public AppInfo(String appName, int appType, double batteryDrain, int drainType, boolean enableUninstall, String packageName) {
            this.appName = appName;
            this.packageName = packageName;
            this.appType = appType;
            this.enableUninstall = enableUninstall;
            this.batteryDrain = batteryDrain;
            // The DRAIN_TYPE constants are distinct powers of two (1, 2, 4, 8, 16, 32, 64, 4096),
            // so each can be tested with a bitwise AND: for 33, 33 & 1 and 33 & 32 are non-zero
            // while 33 & 4 is zero.
            this.drainType = drainType;
        }
    }

    /**
     * Stores the list reference as given without copying, so later changes by the caller show
     * through appInfoList; createBatteryLogSh is the public way in.
     */
    private BatteryLogSh(Date from, Date to, double totalBatteryDrain, List<AppInfo> appInfoList) {
        this.from = from;
        this.to = to;
        this.totalBatteryDrain = totalBatteryDrain;
        this.appInfoList = appInfoList;
    }

    public static BatteryLogSh createBatteryLogSh(Date from, Date to, double totalBatteryDrain, List<AppInfo> appInfoList) {
        return new BatteryLogSh(from, to, totalBatteryDrain, appInfoList);
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Dates are written as Serializable objects; writeSerializable also accepts null, which
        // reads back as null.
        dest.writeSerializable(from);
        dest.writeSerializable(to);
        dest.writeDouble(totalBatteryDrain);

        // Each AppInfo is wrapped here because only Parcelable elements can go through
        // writeTypedList; a null appInfoList throws at this point.
        List<AppInfoParcelable> vals = new ArrayList<>(appInfoList.size());
        for (AppInfo ai : appInfoList) {
            vals.add(new AppInfoParcelable(ai));
        }
        dest.writeTypedList(vals);
    }

    /**
     * Reads in exactly the writeToParcel order: from, to, total, then the typed list; changing
     * either side alone corrupts every later field.
     */
    protected BatteryLogSh(Parcel in) {
        this.from = (Date)in.readSerializable();
        this.to = (Date)in.readSerializable();
        this.totalBatteryDrain = in.readDouble();
        List<AppInfoParcelable> vals = new ArrayList<>();
        // readTypedList fills the supplied list, rebuilding each element with
        // AppInfoParcelable.CREATOR; the results are then unwrapped into plain AppInfo values.
        in.readTypedList(vals, AppInfoParcelable.CREATOR);

        List<AppInfo> appinfos = new ArrayList<>(vals.size());
        for (AppInfoParcelable appInfo : vals) {
            appinfos.add(appInfo.getAppInfo());
        }
        this.appInfoList =appinfos;
    }

    /**
     * Parcelable requires this static CREATOR; getParcelableArrayList uses it to rebuild each
     * BatteryLogSh on the receiving side.
     */
    public static final Creator<BatteryLogSh> CREATOR = new Creator<BatteryLogSh>() {
        @Override
        public BatteryLogSh createFromParcel(Parcel in) {
            return new BatteryLogSh(in);
        }

        @Override
        public BatteryLogSh[] newArray(int size) {
            return new BatteryLogSh[size];
        }
    };

    /** Parcelizedされる AppInfo */
    public static class AppInfoParcelable implements android.os.Parcelable {

        private AppInfo mAppInfo;

        /**
         * Field order must match writeToParcel below: appName, packageName, appType, uninstall
         * byte, batteryDrain, drainType.
         */
        private AppInfoParcelable(Parcel in) {
            String appName = in.readString();
            String packageName = in.readString();
            int appType = in.readInt();
            // Only a byte of 1 reads as true; any other value is false.
            boolean enableUninstall = in.readByte() == 1;
            double batteryDrain = in.readDouble();
            int drainType = in.readInt();

            mAppInfo = new AppInfo(appName, appType, batteryDrain, drainType, enableUninstall, packageName);
        }

        private AppInfoParcelable(AppInfo appInfo) {
            mAppInfo = appInfo;
        }

        AppInfo getAppInfo() {
            return mAppInfo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mAppInfo.appName);
            dest.writeString(mAppInfo.packageName);
            dest.writeInt(mAppInfo.appType);
            // The flag is written as one byte, 1 for true and 0 for false, matching the read in
            // the Parcel constructor.
            dest.writeByte(mAppInfo.enableUninstall ? (byte)1 : 0);
            dest.writeDouble(mAppInfo.batteryDrain);
            dest.writeInt(mAppInfo.drainType);
        }

        public static final android.os.Parcelable.Creator<AppInfoParcelable> CREATOR = new android.os.Parcelable.Creator<AppInfoParcelable>() {
            @Override
            public AppInfoParcelable createFromParcel(Parcel in) {
                return new AppInfoParcelable(in);
            }

            @Override
            public AppInfoParcelable[] newArray(int size) {
                return new AppInfoParcelable[size];
            }
        };
    }
}
