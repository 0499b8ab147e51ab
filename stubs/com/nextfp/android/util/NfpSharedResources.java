package com.nextfp.android.util;

/**
 * Stand-in for the NEXTFP feature-phone platform's shared resources (a vendor library no registry
 * serves). This device's platform (see {@link NfpVersion}) shares no resources, so no name is
 * found: like Resources.getIdentifier, the answer is then 0.
 */
public class NfpSharedResources {

    public static int getIdentifier(String name, String type) {
        return 0;
    }
}
