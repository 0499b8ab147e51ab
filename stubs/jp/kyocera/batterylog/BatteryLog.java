package jp.kyocera.batterylog;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the battery log service's record (a vendor library no registry serves): the
 * battery used from one time to another, in total and by app. The same shape as
 * jp.co.welrirel.android.antitok.batterylog.BatteryLogSh.
 */
public class BatteryLog {

    public final Date from;

    public final Date to;

    /** The battery used by all apps from {@link #from} to {@link #to}. */
    public final double totalBatteryDrain;

    public final List<AppInfo> appInfoList;

    private BatteryLog(Date from, Date to, double totalBatteryDrain, List<AppInfo> appInfoList) {
        this.from = from;
        this.to = to;
        this.totalBatteryDrain = totalBatteryDrain;
        this.appInfoList = appInfoList;
    }

    public static BatteryLog createBatteryLog(Date from, Date to, double totalBatteryDrain, List<AppInfo> appInfoList) {
        return new BatteryLog(from, to, totalBatteryDrain, appInfoList);
    }

    /** The battery used by one app. */
    public static class AppInfo {

        public final String appName;

        public final String packageName;

        public final int appType;

        public final boolean enableUninstall;

        public final double batteryDrain;

        /** What drew the power, as BatteryLogSh's DRAIN_TYPE_* bits. */
        public final int drainType;

        public AppInfo(String appName, int appType, double batteryDrain, int drainType, boolean enableUninstall, String packageName) {
            this.appName = appName;
            this.packageName = packageName;
            this.appType = appType;
            this.enableUninstall = enableUninstall;
            this.batteryDrain = batteryDrain;
            this.drainType = drainType;
        }
    }
}
