/*
 * Calls SdkStateStore.start with argument 2 whenever a power-connected broadcast arrives.
 */
package jp.ne.telrabex.atadkit.tool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.ne.telrabex.atadkit.tool.SdkStateStore;

public final class PowerConnectedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkStateStore.start(context, 2);
    }
}
