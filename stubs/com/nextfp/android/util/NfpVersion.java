package com.nextfp.android.util;

/**
 * Stand-in for the NEXTFP feature-phone platform's version (a vendor library no registry
 * serves). This device has version 1 of the platform, the one without shared resources.
 */
public class NfpVersion {

    public static int getVersionCode() {
        return 1;
    }
}
