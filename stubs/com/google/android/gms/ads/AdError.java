/*
 * Unlike the SDK's AdError, this one has no getCause.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's error (play-services-ads): a code, a message and the domain
 * the code belongs to.
 */
public class AdError {

    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDomain() {
        return mDomain;
    }
}
