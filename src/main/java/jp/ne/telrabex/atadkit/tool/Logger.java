/*
 * Thin wrapper that sends every SDK message to the Android debug log under the caller's tag.
 */
package jp.ne.telrabex.atadkit.tool;

import android.util.Log;

/**
 * Debug log of the SDK.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
