package com.google.android.gms.safetynet;

import java.util.List;

/**
 * Stand-in for SafetyNet's API types (play-services-safetynet).
 */
public interface SafetyNetApi {

    /** The answer to a harmful-apps query: the harmful apps installed on the device. */
    interface HarmfulAppsResponse {
        List<HarmfulAppsData> getHarmfulAppsList();
    }
}
