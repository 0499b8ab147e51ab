package com.google.android.gms.safetynet;

/**
 * Stand-in for SafetyNet's record of one harmful app (play-services-safetynet). The app reads
 * only whether the list is empty, so the record carries nothing.
 */
public class HarmfulAppsData {
}
