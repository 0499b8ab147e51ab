/*
 * Makes GoogleApiAvailability report Play services as present whatever context is passed, but only
 * for tests that name this shadow in their Config, so the app takes its with-Play-services path.
 */
package sharp.jp.android.makersiteappli.testsupport;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Google Play services: Robolectric's package manager has no Play services signed by Google,
 * so the library reports them missing. Tests that need a device with them ask for this shadow in @Config.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
