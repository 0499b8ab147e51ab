/*
 * Lacks the SDK's onAdClicked and onAdImpression.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's full-screen ad callback (play-services-ads): the app
 * overrides the events it handles.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
