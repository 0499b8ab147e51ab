/*
 * Tracks installs of packages the SDK already has records for. When a package-added broadcast
 * arrives, it reads the package's record from TrackingDatabase. On the record's first install it
 * marks it installed; if a click was recorded earlier, it also sets the tracking value and starts
 * SdkStateStore. Packages without a record are ignored, and any failure is silently dropped.
 */
package jp.ne.telrabex.atadkit.tool.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import jp.ne.telrabex.atadkit.tool.Logger;
import jp.ne.telrabex.atadkit.tool.SdkStateStore;
import jp.ne.telrabex.atadkit.tool.TrackingDatabase;

public final class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("PackageAddedReceiver", "onReceive()");
        try {
            // Strips the URI prefix, e.g. "package:com.sample.app" becomes "com.sample.app". A
            // null data string throws and is swallowed by the outer catch.
            String packageName = intent.getDataString().replaceFirst("^package:", "");
            ContentValues prvValues = TrackingDatabase.getRecord(context, packageName);
            if (prvValues != null) {
                final int prvInstall = prvValues.getAsInteger("install");
                final int prvClick = prvValues.getAsInteger("click");
                // Only the transition from 0 to 1 is handled, so a repeated broadcast for an
                // already-installed record changes nothing.
                if (prvInstall == 0) {
                    ContentValues newValues = new ContentValues();
                    newValues.put("package", packageName);
                    newValues.put("install", 1);
                    // An install that follows a recorded click is written with tracking 10 before
                    // SdkStateStore.start(context, 0). Otherwise only the install flag is saved.
                    if (prvClick == 1) {
                        newValues.put("tracking", 10);
                        TrackingDatabase.saveRecord(context, newValues);
                        SdkStateStore.start(context, 0);
                    } else {
                        TrackingDatabase.saveRecord(context, newValues);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }
}
