/*
 * Drives the ad SDK's start and its install tracking. init must report OK for both its status and
 * its manifest check. A click row for a package is then saved in TrackingDatabase, and a
 * package-added broadcast for that package is sent straight to PackageAddedReceiver. Once the main
 * looper has run the receiver, the package's row must show install 1 and tracking 10.
 */
package jp.ne.telrabex.atadkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ne.telrabex.atadkit.tool.TrackingDatabase;
import jp.ne.telrabex.atadkit.tool.receiver.PackageAddedReceiver;

/** The ad SDK: its start finds its manifest entries, and an install of a clicked package is tracked. */
@RunWith(RobolectricTestRunner.class)
public class SdkControllerTest {

    @Test
    public void initThenPackageAddedMarksTheClickedPackageInstalled() {
        Context context = ApplicationProvider.getApplicationContext();
        // Index 0 receives the init status and index 1 the manifest status from the callback. The
        // array lets the lambda store values that the asserts read after init returns.
        int[] status = new int[2];
        SdkController.init(context, (init, manifest) -> {
            status[0] = init;
            status[1] = manifest;
        });
        assertEquals(SdkController.INIT_OK, status[0]);
        assertEquals(SdkController.MANIFEST_OK, status[1]);

        // the ad view records a click on an advertised app
        ContentValues clicked = new ContentValues();
        clicked.put("package", "com.example.game");
        clicked.put("click", 1);
        // This row is what the install is matched against; without a click for com.example.game
        // the receiver would find nothing to mark.
        TrackingDatabase.saveRecord(context, clicked);

        // Robolectric registers manifest receivers by action alone, so a broadcast with data reaches them
        // only by name (the manifest entry itself is what init checked above)
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))
                .setClass(context, PackageAddedReceiver.class));
        // Running the main looper's queued work delivers the broadcast to the receiver before the
        // record is read.
        shadowOf(Looper.getMainLooper()).idle();
        ContentValues record = TrackingDatabase.getRecord(context, "com.example.game");
        assertEquals(1, (int) record.getAsInteger("install"));
        assertEquals(10, (int) record.getAsInteger("tracking"));
    }
}
