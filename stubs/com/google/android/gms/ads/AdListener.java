/*
 * Lacks the SDK's onAdLoaded, onAdOpened and onAdClosed.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad listener (play-services-ads): the app overrides the events
 * it handles.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }
}
