package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * Stand-in for the SafetyNet client (play-services-safetynet). This device has no app
 * verification service, so it knows of no harmful app: the harmful-apps query completes through
 * the served Tasks API with an empty list.
 */
public class SafetyNetClient {

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.HarmfulAppsResponse> listHarmfulApps() {
        // Always empty; the real query asks the app verification service.
        SafetyNetApi.HarmfulAppsResponse response = Collections::emptyList;
        return Tasks.forResult(response);
    }
}
