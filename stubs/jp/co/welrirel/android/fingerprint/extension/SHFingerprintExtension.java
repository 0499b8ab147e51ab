package jp.co.welrirel.android.fingerprint.extension;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the device maker's fingerprint sensor extension (a vendor library no registry
 * serves). The sensor test passes when the device has a fingerprint sensor.
 */
public class SHFingerprintExtension {

    private final Context mContext;

    public SHFingerprintExtension(Context context) {
        mContext = context;
    }

    public boolean sensorTest() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }
}
