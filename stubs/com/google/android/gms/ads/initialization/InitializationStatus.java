package com.google.android.gms.ads.initialization;

import java.util.Map;

/**
 * Stand-in for the Mobile Ads SDK's initialisation status (play-services-ads): the state of each
 * mediation adapter, by adapter class name.
 */
public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
