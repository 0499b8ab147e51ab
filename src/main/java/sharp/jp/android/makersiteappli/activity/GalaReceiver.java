/*
 * Turns one custom broadcast action into a launch of TopActivity. It first rebroadcasts the action
 * aimed at TopActivity with a timestamp extra, then starts TopActivity in a new task with the
 * original data URI.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class GalaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if ("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW".equals(intent.getAction())) {
            // Broadcast Intnetを送信
            final Intent galaIntent = new Intent("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
            galaIntent.setClass(context, TopActivity.class);
            galaIntent.putExtra("EX_RECEIVER_ID", System.currentTimeMillis());
            context.sendBroadcast(galaIntent);

            // TopActivityを起動
            final Intent launcherIntent = new Intent(context, TopActivity.class);
            launcherIntent.putExtra("ext_tna_boot_from", 13);
            Context applicationContext = context.getApplicationContext();
            Uri parsedUri = intent.getData();
            // Replacing null data with Uri.EMPTY keeps the query lookups off null; the launch
            // intent still gets the original data, even when that is null.
            if (parsedUri == null) {
                parsedUri = Uri.EMPTY;
            }
            String contentId = parsedUri.getQueryParameter("content_id");
            // With neither a value nor a content_id parameter, CLEAR_TOP removes activities above
            // TopActivity. With either parameter, SINGLE_TOP reuses an instance already at the
            // top. NEW_TASK is required when starting from a non-activity context.
            if (TextUtils.isEmpty(parsedUri.getQueryParameter("value"))
                    && TextUtils.isEmpty(contentId)) {
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            launcherIntent.setAction("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
            launcherIntent.setData(intent.getData());
            applicationContext.startActivity(launcherIntent);
        }
    }

}
