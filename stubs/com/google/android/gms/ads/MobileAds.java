package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/**
 * Stand-in for the Google Mobile Ads SDK entry point (play-services-ads, not served by any
 * registry reachable here). There are no mediation adapters on this device, so initialisation
 * completes on the main looper with an empty adapter status map.
 */
public class MobileAds {

    /**
     * Calls back with an empty adapter map, initialising nothing, unlike the real SDK.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }
}
