/*
 * Runs one-time SDK initialization and reports its result to callers. The first init call
 * validates the host app's manifest; if that passes, it starts SdkStateStore and initializes
 * TrackingDatabase, whose listener later stores the final statuses and flushes queued callbacks.
 * Calls made while initialization is still pending queue their callback. Calls made after a result
 * exists get it at once. The static status fields and the pending list are shared by every caller
 * in the process.
 */
package jp.ne.telrabex.atadkit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.ne.telrabex.atadkit.tool.AppConfig;
import jp.ne.telrabex.atadkit.tool.Logger;
import jp.ne.telrabex.atadkit.tool.SdkStateStore;
import jp.ne.telrabex.atadkit.tool.TrackingDatabase;
import jp.ne.telrabex.atadkit.tool.receiver.PackageAddedReceiver;
import jp.ne.telrabex.atadkit.tool.receiver.PowerConnectedReceiver;

public final class SdkController {
    public static final String SDK_VERSION = "2.0.0";
    public static final int INIT_OK = 100;
    public static final int INIT_MANIFEST_ERROR = 200;
    public static final int INIT_SERVER_ERROR = 300;
    public static final int MANIFEST_OK = 1200;
    public static final int MANIFEST_UNKWON_ERROR = 1201;
    public static final int MANIFEST_ATAD_ID_ERROR = 1202;
    public static final int MANIFEST_INTERNET_ERROR = 1204;
    public static final int MANIFEST_NETSTATE_ERROR = 1205;
    public static final int MANIFEST_PACKAGE_ADDED_ERROR = 1206;
    public static final int MANIFEST_POWER_ERROR = 1207;
    public static final int MANIFEST_GOOGLE_PLAY_SERVICES_ERROR = 1209;
    /**
     * Zero means no result yet. It becomes INIT_MANIFEST_ERROR right away or whatever status
     * TrackingDatabase reports.
     */
    private static int initStatus = 0;
    private static int manifestStatus = MANIFEST_OK;
    /**
     * Never reset, so validation and database setup run at most once per process; later calls only
     * register or answer callbacks.
     */
    private static boolean initStarted = false;
    /**
     * Holds callbacks that arrived before a result existed. The list's monitor also guards the
     * status reads and writes between the two threads.
     */
    private static final ArrayList<InitSdkCallback> pendingCallbacks = new ArrayList<>();

    private SdkController(){};

    public synchronized static void init(final Context context, InitSdkCallback initCallback) {
        Logger.log("SdkController", "init():" + initStarted);
        if (!initStarted) {
            Logger.log("SdkController", "exce init");
            initStarted = true;
            manifestStatus = SdkController.validateManifest(context);
            if (manifestStatus == MANIFEST_OK) {
                SdkStateStore.start(context, 1);
                // The listener sets both statuses and drains the list under the same lock used
                // below. A callback added concurrently is then either drained here or, once
                // initStatus is nonzero, answered directly, so none is left waiting.
                TrackingDatabase.init(context, new TrackingDatabase.InitListener() {
                    @Override
                    public void onInitialized(int status, int manifestStatus) {
                        synchronized(pendingCallbacks) {
                            initStatus = status;
                            SdkController.manifestStatus = manifestStatus;
                            if (initStatus == INIT_MANIFEST_ERROR) {
                                Log.d("ISATAD", "SdkController#INIT_MANIFEST_ERROR");
                            }
                            for (InitSdkCallback callback : pendingCallbacks) {
                                callback.onSdkInitialized(initStatus, SdkController.manifestStatus);
                            }
                            pendingCallbacks.clear();
                        }
                    }
                });
            } else {
                // A manifest failure is final: no database init runs. Every callback, now and
                // later, gets INIT_MANIFEST_ERROR plus the specific 12xx code.
                initStatus = INIT_MANIFEST_ERROR;
            }
        }

        synchronized(pendingCallbacks) {
            if (initCallback != null) {
                // Still zero means the database listener has not fired yet, so the callback waits
                // in the list instead of receiving an incomplete status.
                if (initStatus == 0) {
                    pendingCallbacks.add(initCallback);
                } else {
                    initCallback.onSdkInitialized(initStatus, manifestStatus);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins. Each failing check sets its code and
     * throws to jump to the empty catch. Example: ID meta-data present and INTERNET granted but
     * ACCESS_NETWORK_STATE missing returns 1205.
     */
    private static int validateManifest(Context context) {
        final String PKG_NAME = context.getPackageName();
        // Checks only assign a code on failure, so an unexpected exception from a platform call
        // returns this unknown-error value.
        int maniStatus = MANIFEST_UNKWON_ERROR;
        boolean receiverFlg;
        String receiverName;

        final PackageManager pm = context.getPackageManager();
        String userId;
        try {
            // Missing meta-data makes metaData null and getString throw; the catch folds that into
            // the same null ID as an absent key.
            ApplicationInfo appData = pm.getApplicationInfo(PKG_NAME, PackageManager.GET_META_DATA);
            userId = appData.metaData.getString("IS_ATAD_ID");
        } catch (Exception e) {
            userId = null;
        }

        try {
            if (userId == null) {
                maniStatus = MANIFEST_ATAD_ID_ERROR;
                throw new Exception();
            }

            if (pm.checkPermission(android.Manifest.permission.INTERNET, PKG_NAME) != PackageManager.PERMISSION_GRANTED) {
                maniStatus = MANIFEST_INTERNET_ERROR;
                throw new Exception();
            }

            if (pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, PKG_NAME) != PackageManager.PERMISSION_GRANTED) {
                maniStatus = MANIFEST_NETSTATE_ERROR;
                throw new Exception();
            }

            // The package-added receiver is only required when the delay-track flag is 0.
            if (AppConfig.getDelayTrackFlag(context) == 0) {
                receiverFlg = false;
                receiverName = PackageAddedReceiver.class.getName();
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PACKAGE_ADDED);
                // A bare "package:" URI is needed because a receiver whose filter declares a data
                // scheme does not match an intent without data.
                intent.setData(new Uri.Builder().scheme("package").build());

                List<ResolveInfo> infos = pm.queryBroadcastReceivers(intent, 0);
                for (ResolveInfo resInfo : infos) {
                    ActivityInfo actInfo = resInfo.activityInfo;
                    // Both the package and the fully qualified class name must match, so a
                    // receiver with the same name in another app does not count.
                    if ((PKG_NAME.equals(actInfo.packageName) && receiverName.equals(actInfo.name))) {
                        receiverFlg = true;
                        break;
                    }
                }

                if (!receiverFlg) {
                    maniStatus = MANIFEST_PACKAGE_ADDED_ERROR;
                    throw new Exception();
                }
            }

            // The power-connected receiver is required regardless of the delay-track flag.
            receiverFlg = false;
            receiverName = PowerConnectedReceiver.class.getName();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_POWER_CONNECTED);

            List<ResolveInfo> infos = pm.queryBroadcastReceivers(intent, 0);
            for (ResolveInfo resInfo : infos) {
                ActivityInfo actInfo = resInfo.activityInfo;
                if ((PKG_NAME.equals(actInfo.packageName) && receiverName.equals(actInfo.name))) {
                    receiverFlg = true;
                    break;
                }
            }

            if (!receiverFlg) {
                maniStatus = MANIFEST_POWER_ERROR;
                throw new Exception();
            }

            ApplicationInfo metaInfo;
            int playVersion;
            try {
                metaInfo = pm.getApplicationInfo(PKG_NAME, PackageManager.GET_META_DATA);
                // Missing meta-data or key yields 0, which fails the threshold below.
                playVersion = metaInfo.metaData.getInt("com.google.android.gms.version", 0);
            } catch (Exception ex) {
                playVersion = 0;
            }

            Logger.log("SdkController", "playVersion : " + playVersion);
            if (playVersion < 4030500) {
                maniStatus = MANIFEST_GOOGLE_PLAY_SERVICES_ERROR;
                throw new Exception();
            }

            // Only reached when every check passed.
            maniStatus = MANIFEST_OK;
        } catch (Exception e) {

        }

        Logger.log("SdkController", "validateManifest status : " + maniStatus);
        return maniStatus;
    }
}
