/*
 * Builds a push notification from a server JSON message. parseNotification rejects messages that
 * fail hasError, picks a tap target from url_web or url, builds the tap and "no more"
 * PendingIntents, and attaches an expanded custom view made by remoteView. remoteView downloads
 * and scales the optional image within the same call, so building a notification waits on that
 * request. A failure there leaves a text-only expanded view rather than failing the notification.
 * parseLastUpdate stands apart and reads only the content timestamp.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.Launcher;
import sharp.jp.android.makersiteappli.receiver.NoMoreNotificationReceiver;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * The class for creating notification.
 */
public class NotificationJsonParser {
    /**
     * Blocks instantiation; every member is static.
     */
    private NotificationJsonParser() {
        throw new IllegalAccessError();
    }

    /** 通知メッセージを作成する。 */
    public static Notification parseNotification(Context context, JSONObject json) throws JSONException {

        // Stored before validation, so rejected messages are captured too.
        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(json);
        }

        // エラーをスローしているjsonか確認する
        if (hasError(json)) {
            // Callers get the unchecked IllegalArgumentException rather than JSONException for an
            // error response or for a message missing ticker, title or msg_text.
            throw new IllegalArgumentException("some errors are included in json.");
        }

        String webUrl = "";
        String marketUrl = "";
        // webページを表示するべき場合は
        if (json.has("url_web")) {
            webUrl = json.getString("url_web");
        } else {
            if (json.has("url")) {
                marketUrl = json.getString("url");
            }
        }

        // set intent for launching browser or market app.
        PendingIntent pendingintent = NotificationJsonParser.createMainPendingIntent(context, marketUrl, webUrl);
        // set intent for the "no more" action.
        PendingIntent subIntent = NotificationJsonParser.createSubPendingIntent(context);

        // create notification.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id_new_content));
        // hasError has already confirmed that ticker, title and msg_text exist.
        String ticker = json.getString("ticker");

        builder.setTicker(ticker);
        String title = json.getString("title");
        builder.setContentTitle(title);
        String message = json.getString("msg_text");
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.stat_notify_new_infomation);
        builder.setContentIntent(pendingintent);
        builder.setAutoCancel(true);
        // Icon 0 gives the action no icon; tapping it fires the broadcast built by
        // createSubPendingIntent.
        builder.addAction(0, context.getString(R.string.no_more_notification), subIntent);

        RemoteViews remoteView = remoteView(context, json);

        // The custom view is used only for the expanded form; DecoratedCustomViewStyle keeps the
        // system header and actions around it.
        builder.setCustomBigContentView(remoteView);
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        Notification notification = builder.build();

        return notification;
    }

    /**
     * Fills the custom_notification layout with title and message, then adds the image from
     * image_path when that path is non-empty and a network is active. Everything runs inside one
     * catch-all, so a missing image_path, a failed download or a decode problem is logged, and the
     * view is returned with whatever had already been set.
     */
    private static RemoteViews remoteView(Context context, JSONObject json) {

        final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        try {

            remoteView.setTextViewText(R.id.notification_title, json.getString("title"));
            remoteView.setTextViewText(R.id.notification_message, json.getString("msg_text"));

            String imageUrl = json.getString("image_path");
            CommonUtils.logDebug("NotificationJsonParser", "url : " + imageUrl);

            if (!imageUrl.isEmpty()) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo netinfo = connMgr.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, and the download is
                // skipped.
                if (netinfo != null) {
                    // NWに接続されている場合
                    InputStream is = ServerConnectionUtils.createGETRequest(imageUrl);
                    if (is != null) {

                        DisplayMetrics metrics = new DisplayMetrics();
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        // getRealMetrics gives the full physical display size, not the area left
                        // after system decorations.
                        wm.getDefaultDisplay().getRealMetrics(metrics);

                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        float margin = 0;
                        float ratio = 0;

                        // The horizontal margin in dp depends on the platform level: above 30 it
                        // is 100, from 24 to 30 it is 40, and at 23 or below it is 110.
                        if (Build.VERSION.SDK_INT > 30) {
                            margin = 100/* セカンドトップバーの横余白+本文の内部横余白 */;
                            // The image is scaled so its width fills the screen width minus the
                            // margin. For example, with a 1080 px screen, a margin converting to
                            // 110 px and an image 485 px wide, ratio is 970 / 485 = 2, so a
                            // 485x300 image becomes 970x600.
                            ratio  = (metrics.widthPixels - ImageUtils.convertDp2Px(margin, context)) / bmp.getWidth();
                        } else if (Build.VERSION.SDK_INT > 23) {
                            margin = 40/* セカンドトップバーの横余白+本文の内部横余白 */;
                            ratio  = (metrics.widthPixels - ImageUtils.convertDp2Px(margin, context)) / bmp.getWidth();
                        } else {
                            margin = 110/* セカンドトップバーの横余白+セカンドバーの内部横余白+本文の内部横余白 */;
                            ratio  = (metrics.widthPixels - ImageUtils.convertDp2Px(margin, context)) / bmp.getWidth();
                        }

                        // Height uses the same ratio as width, which keeps the aspect ratio; the
                        // int casts drop fractions.
                        int WidthScaled = (int)(bmp.getWidth() * ratio);
                        int HeightScaled = (int)(bmp.getHeight() * ratio);

                        bmp = Bitmap.createScaledBitmap(bmp, WidthScaled, HeightScaled, true);

                        remoteView.setImageViewBitmap(R.id.notification_image, bmp);

                        // The image view is made visible only after a bitmap has been set on it.
                        remoteView.setViewVisibility(R.id.notification_image, View.VISIBLE);

                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            CommonUtils.logDebug("NotificationJsonParser", "Exception e : " + e);
        }

        return remoteView;
    }

    /**
     * Builds the broadcast for the "no more" action and sends it explicitly to
     * NoMoreNotificationReceiver. Request code 0 with FLAG_UPDATE_CURRENT means all notifications
     * share one matching PendingIntent, which is updated in place rather than duplicated.
     */
    static PendingIntent createSubPendingIntent(Context context) {
        Intent subIntent = new Intent("jp.co.welrirel.android.intent.action.NO_MORE_NOTIFICATION");
        subIntent.setClass(context, NoMoreNotificationReceiver.class);
        PendingIntent pendingSubIntent;
        // When CommonUtils.isMorHigher() holds, FLAG_IMMUTABLE is added so the wrapped intent
        // cannot be altered by whoever sends it.
        if (CommonUtils.isMorHigher()) {
            pendingSubIntent = PendingIntent.getBroadcast(context, 0, subIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingSubIntent = PendingIntent.getBroadcast(context, 0, subIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingSubIntent;
    }

    /**
     * Chooses the tap target, and a non-empty webUrl wins over marketUrl. An http or https web
     * URL, or an emopa or market URL, opens through ACTION_VIEW and the system resolves the
     * handler. Any other scheme, or no URL at all, starts Launcher with the app's view action and
     * ext_boot_from 20. For example, a webUrl with a scheme other than http or https still goes to
     * Launcher, carrying the URI as intent data.
     */
    static PendingIntent createMainPendingIntent(Context context, String marketUrl, String webUrl) {

        Intent mainIntent = null;
        Uri uri = null;
        // webUrlが指定されている場合はそちらを優先する
        if (!TextUtils.isEmpty(webUrl)) {
            uri = Uri.parse(webUrl);
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                mainIntent = new Intent(Intent.ACTION_VIEW);
            } else {
                mainIntent = new Intent(context, Launcher.class);
                mainIntent.setAction("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
                mainIntent.putExtra("ext_boot_from", 20);
            }

            // Data is set for both branches, so Launcher receives the URI to act on as well.
            mainIntent.setData(uri);
        } else if (!TextUtils.isEmpty(marketUrl)) {
            uri = Uri.parse(marketUrl);
            if ("emopa".equals(uri.getScheme())
                    || "market".equals(uri.getScheme())) {
                mainIntent = new Intent(Intent.ACTION_VIEW);
            } else {
                mainIntent = new Intent(context, Launcher.class);
                mainIntent.setAction("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
                mainIntent.putExtra("ext_boot_from", 20);
            }

            mainIntent.setData(uri);
        } else {
            mainIntent = new Intent(context, Launcher.class);
            mainIntent.setAction("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
            mainIntent.putExtra("ext_boot_from", 20);
        }

        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ACTIVITY_CLEAR_TASK exists only from API level 11, hence the check.
        if (Build.VERSION.SDK_INT >= 11) {
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        PendingIntent pendingIntent = null;
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent matching this one (request code 0
        // and an equal intent) before creating a new one, so an earlier notification with the same
        // target loses its tap action.
        if (CommonUtils.isMorHigher()) {
            pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    mainIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        return pendingIntent;
    }

    /** エラーをスローしているjsonか確認する */
    static boolean hasError(JSONObject json) {
        boolean isGetError = false;

        try {
            if (!json.has("access_result") || 0 != json.getInt("access_result")) {
                isGetError = true; // エラーをスローしている
            } else if (!json.has("ticker") || !json.has("title") ||
                    !json.has("msg_text")) {
                isGetError = true; // JSONパースエラーの場合
            }
        } catch (JSONException e) {
            isGetError = true;
        }

        return isGetError;
    }

    /** 最終更新日時をパースする。 */
    public static String parseLastUpdate(JSONObject json) throws JSONException {
        if (json.has("content_last_update")) {
            return json.getString("content_last_update");
        } else {
            throw new IllegalArgumentException("no last_update field!");
        }
    }
}
