/*
 * Unlike the SDK class, this one has no getResponseInfo, and its constructor takes no response
 * info.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's load error (play-services-ads). The stand-in loaders report
 * {@link #noFill()}: this device gets no ad from any ad network.
 */
public class LoadAdError extends AdError {

    /** The request succeeded but no ad was returned (code 3). */
    private static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error the stand-in loaders deliver. */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
