/*
 * Stand-in for the ad SDK's state store (jp.ne.telrabex.atadkit.tool.SdkStateStore), which reports
 * the SDK state to the ad server. That server is not rebuilt, so this stand-in only logs the call
 * and lets the code run.
 */
package jp.ne.telrabex.atadkit.tool;

import android.content.Context;

/**
 * Plain stand-in: records nothing and contacts no server.
 */
public final class SdkStateStore {

    private SdkStateStore() {
    }

    /**
     * mode: 1 = SDK init, 0 = install after a click, 2 = power connected.
     */
    public static void start(Context context, int mode) {
        Logger.log("SdkStateStore", "start mode=" + mode);
    }
}
