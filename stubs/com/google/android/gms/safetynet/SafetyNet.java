package com.google.android.gms.safetynet;

import android.app.Activity;

/**
 * Stand-in for the SafetyNet entry point (play-services-safetynet, deprecated and not served by
 * any registry reachable here).
 */
public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
