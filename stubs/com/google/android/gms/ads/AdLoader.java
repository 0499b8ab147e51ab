/*
 * Unlike the SDK, the builder keeps only the ad listener: it drops the context, the ad unit id and
 * the native-ad listener, and loadAd ignores its request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the Mobile Ads SDK's native ad loader (play-services-ads). No ad network serves
 * this device, so every load ends, on the main looper, in the ad listener's
 * {@link AdListener#onAdFailedToLoad} with a "no fill" error; no native ad is ever delivered.
 */
public class AdLoader {

    private final AdListener mAdListener;

    private AdLoader(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> mAdListener.onAdFailedToLoad(LoadAdError.noFill()));
        }
    }

    public static class Builder {

        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdListener);
        }
    }
}
