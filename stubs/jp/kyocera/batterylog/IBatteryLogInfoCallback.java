package jp.kyocera.batterylog;

import java.util.List;

/**
 * Stand-in for the battery log service's callback (a vendor library no registry serves); the same
 * shape as jp.co.welrirel.android.antitok.batterylog.IBatteryLogInfoCallbackSh.
 */
public interface IBatteryLogInfoCallback {
    /**
     * @param batteryLog the battery use read (an empty list on failure)
     */
    void onResult(List<BatteryLog> batteryLog);
}
