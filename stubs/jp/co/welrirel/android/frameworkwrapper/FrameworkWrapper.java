package jp.co.welrirel.android.frameworkwrapper;

/**
 * Stand-in for the device maker's framework wrapper (a vendor library no registry serves), which
 * exposes hidden platform values to apps.
 */
public class FrameworkWrapper {

    /** Uids of one user span this many app ids (UserHandle.PER_USER_RANGE). */
    private static final int PER_USER_RANGE = 100000;

    /** The platform's device-orientation sensor type (Sensor.TYPE_DEVICE_ORIENTATION, hidden). */
    private static final int TYPE_DEVICE_ORIENTATION = 27;

    /** The app id of a uid, with the user part taken off, as UserHandle.getAppId. */
    public static int getAppId(int uid) {
        return uid % PER_USER_RANGE;
    }

    /** The sensor type of the device-orientation sensor. */
    public static int getDeviceOrientation() {
        return TYPE_DEVICE_ORIENTATION;
    }
}
