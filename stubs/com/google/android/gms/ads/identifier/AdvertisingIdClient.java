package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for the advertising ID client (play-services-ads-identifier, not served by any registry
 * reachable here). It answers as a device without the Google Play services advertising ID
 * service: {@link #getAdvertisingIdInfo} throws {@link GooglePlayServicesNotAvailableException},
 * which every caller catches and treats as "no ID".
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Always throws; the real client returns the ID info when Google Play services is present.
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    /** The advertising ID and the user's limit-ad-tracking choice. */
    public abstract static class Info {

        public abstract String getId();

        public abstract boolean isLimitAdTrackingEnabled();
    }
}
