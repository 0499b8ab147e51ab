/*
 * Builds update-check query strings and URLs from device build values and a list of app items. It
 * also turns that list into an app-update notification whose tap opens the URL. Each path first
 * narrows the list through pickOutUnupdatedApps, which keeps only items whose needUpdate() is
 * true. The notification is built only when at least one of those items also needs notifying. The
 * query starts with the device part, which alone carries the leading '?', followed by brand, SDK
 * version and numbered app ids, while separate resource-based URLs serve the bottom menu, picked
 * by production or test state.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.ShAppItem;

/**
 * アプリアップデート関連のUtilクラスです。
 * 
 */
public class AppsUpdateUtils {
    
    /** Androidがアップデートサーバーと通信を行うSPのURLです。 */
    protected static final String URL_SP = ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION)? 
            "https://update-server.example/product/dlapp_update_info.php" :
            "https://update-server.example/product/dlapp_update_test/index.php";

    /** androidがアップデートサーバーと通信を行うFPのURLです。 */
    protected static final String URL_FP = ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION)? 
            "https://update-server.example/product/instapp_update/index.php" :
            "https://update-server.example/product/instapp_update_test/index.php";

    /**
     * コンストラクタです。
     */
    protected AppsUpdateUtils() {
        // Throwing here makes the class impossible to instantiate, even through a subclass, since
        // any subclass constructor must call this one; the members are meant to be used
        // statically.
        throw new IllegalAccessError();
    }

    /**
     * @param apps アプリアップデートが必要か否かがあるList<ShApps>
     * @param fp FPか否か
     * @return アップデート対象アプリのクエリを付けたアップデートサーバーのURL
     */
    private static String createUrlForShAppsUpdate(List<ShAppItem> apps, boolean fp){
        // Supplies the running device's Build.DEVICE, Build.BRAND and SDK_INT, so the overload
        // below does not depend on the device it runs on.
        return createUrlForShAppsUpdate(Build.DEVICE, Build.BRAND, Build.VERSION.SDK_INT, apps, fp);
    }

    /**
     * @param device Build.DEVICE
     * @param brand Build.BRAND
     * @param sdkVer Build.VERSION.SDK_INT
     * @param apps アプリアップデートが必要か否かがあるList<ShApps>
     * @param fp FPか否か
     * @return アップデート対象アプリのクエリを付けたアップデートサーバーのURL
     */
    private static String createUrlForShAppsUpdate(String device, String brand, int sdkVer, List<ShAppItem> apps, boolean fp){
        String query = createQuery(device, brand, sdkVer, apps);
        // The query already begins with '?', so it is appended directly; fp picks the FP base
        // address, otherwise the SP one, and both are fixed when the class loads according to
        // ServerConnectionUtils.RELEASE_STATE.
        return (fp ? URL_FP : URL_SP) + query;
    }

    /**
     * @param apps アプリが必要か否か (アップデートすべきか)の判定をするList<ShApps>
     * @return httpクエリ用文字列 (? 1つ目=..&2つ目=..&3つ目=....) : device, brand, sdkVersion, ApplicationId...
     */
    public static String createQuery(List<ShAppItem> apps) {
        return createQuery(Build.DEVICE, Build.BRAND, Build.VERSION.SDK_INT, apps);
    }

    /**
     * @param deviceName Build.DEVICE
     * @param brandName Build.BRAND
     * @param sdkInt Build.VERSION.SDK_INT
     * @param shApps アプリが必要か否か (アップデートすべきか)の判定をするList<ShApps>
     * @return httpクエリ用文字列 (? 1つ目=..&2つ目=..&3つ目=....) : device, brand, sdkVersion, ApplicationId...
     */
    private static String createQuery(String deviceName, String brandName, int sdkInt, List<ShAppItem> shApps) {
        // Order matters because only the device part starts with '?' and the rest start with '&'.
        // Example: device "abc", brand "x", SDK 30 and two items needing update with ids "a.b" and
        // "c.d" give ?device=abc&brand=x&sdkVer=30&app1=a.b&app2=c.d.
        return createQueryPartsFromDeviceName(deviceName)
                + createQueryPartsFromBrandName(brandName) 
                + createQueryPartsFromSdkInt(sdkInt) 
                + createQueryPartsFromShApps(shApps);
    }

    /**
     * @param shApps アプリが必要か否か (アップデートすべきか)の判定をするList<ShApps>
     * @return httpクエリ用文字列 ( 1つ目=..&2つ目=..&3つ目=....) : ApplicationId...
     */
    private static String createQueryPartsFromShApps(List<ShAppItem> shApps){
        // The list is filtered again here, so callers may pass the unfiltered list; items whose
        // needUpdate() is false get no parameter.
        List<ShAppItem> limitedApps = pickOutUnupdatedApps(shApps);

        StringBuffer sb = new StringBuffer();
        // Numbering starts at app1 and follows positions in the filtered list, so it has no gaps;
        // an empty filtered list yields an empty string and the query ends at sdkVer.
        for(int i = 0; i < limitedApps.size(); i++){
            sb.append("&app" + (i+1) + "=" + Uri.encode(limitedApps.get(i).getId()));
        }
        return sb.toString();
    }

    /**
     * @param deviceName デバイス名
     * @return ?device=...
     */
    protected static String createQueryPartsFromDeviceName(String deviceName){
        // Null is rejected with IllegalArgumentException instead of producing a query part; the
        // brand check below follows the same rule.
        if(deviceName == null){
            throw new IllegalArgumentException("deviceName is null.");
        } 
        return "?device=" + Uri.encode(deviceName);
    }

    /**
     * @param brandName ブランド名
     * @return &brand=...
     */
    protected static String createQueryPartsFromBrandName(String brandName){
        if(brandName == null){
            throw new IllegalArgumentException("brandName is null.");
        }
        return "&brand=" + Uri.encode(brandName);
    }


    /**
     * @param sdkInt SDKバージョン
     * @return &sdkVer=...
     */
    protected static String createQueryPartsFromSdkInt(int sdkInt){
        // The int is appended as decimal digits and needs no encoding, e.g. 33 gives &sdkVer=33.
        return "&sdkVer=" + sdkInt;
    }

    /**
     * アップデートが必要なアプリの中に通知対象のものが含まれるかの判定をして、結果によりnullを返すか、createNotificationの処理を返します。
     * @param context  コンテキスト
     * @param shApps ShAppのList
     * @return createNotificationの処理結果。通知対象が含まれないときはnull
     */
    public static Notification createNotificationIfEnable(Context context, List<ShAppItem> shApps){
        if(context == null){
            throw new IllegalArgumentException("context is null.");
        }
        // Only items that need updating are considered, so needNotifying() is never checked on an
        // item that does not need an update.
        List<ShAppItem> list = pickOutUnupdatedApps(shApps);
        // Callers must handle null, which is returned when no item that needs updating also needs
        // notifying.
        return includeNotifiableContent(list)? createNotification(context, list) : null;
    }
    
    /**
     * 指定されたShAppsのlistの中から、アップデートが必要なもののみ抜き出したリストを返します。
     * @param shApps 対象のリスト
     * @return アップデートが必要なもののみのList<ShApps>
     */
    public static List<ShAppItem> pickOutUnupdatedApps (List<ShAppItem> shApps){
        if(shApps == null){
            throw new IllegalArgumentException("list is null.");
        }
        // A new list is returned on every call, in input order; an empty input gives an empty
        // list, not null.
        List<ShAppItem> list = new ArrayList<ShAppItem>();
        for(ShAppItem shApp : shApps){
            if(shApp.needUpdate()){
                list.add(shApp);
            }
        }
        return list;
    }

    /**
     * 引数のShAppsのListに、通知が必要なものが含まれるかの判定をします。
     * @param list
     * @return true/false
     */
    private static boolean includeNotifiableContent(List<ShAppItem> list){
        if(list == null){
            throw new IllegalArgumentException("list is null.");
        }
        // Returns on the first match; an empty list gives false.
        for(ShAppItem shApp : list){
            if(shApp.needNotifying()){
                return true;
            }
        }
        return false;
    }

    /**
     * アプリのアップデートについてのnotificationを作成します。
     * このメソッドではnotificationの条件はチェックしないため、このメソッドを呼び出す直前に関数{@link AppsUpdateUtils#includeNotifiableContent(List)}をコールして、条件に合うものを選別して行うことが望ましいです。
     * @param context
     * @param shAppsList ShAppのList　
     */
    private static Notification createNotification(Context context, List<ShAppItem> shAppsList) {
        final Notification notification;
        // The text is computed first because a null text, meaning no item needs updating, ends the
        // method before any intent is created.
        String content = createContentText(context, shAppsList);
        if (content == null) {
            return null;
        }

        // The same DeviceInfo FP flag that selects the URL here also decides in createContentText
        // whether a single app is shown by name or by count.
        Intent intent = createUriIntent(shAppsList, DeviceInfo.getDeviceInfo(context).isFP());
        PendingIntent contentIntent = createPendingIntent(context, intent);

        notification = createNotificationInstance(context, contentIntent, content);
        return notification;
    }

    private static Intent createUriIntent(List<ShAppItem> shAppsList, boolean isFP) {
        Uri uri = Uri.parse(createUrlForShAppsUpdate(shAppsList, isFP));
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private static PendingIntent createPendingIntent(Context context, Intent intent) {
        // On M or higher FLAG_IMMUTABLE is added; FLAG_CANCEL_CURRENT with request code 0 cancels
        // an existing PendingIntent for an equal intent before the new one is made.
        return CommonUtils.isMorHigher()
                ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * アプリのアップデートについてのnotificationのText部分を作成します。
     * notificationの条件はチェックしないため、このメソッドを呼び出す直前に関数{@link AppsUpdateUtils#includeNotifiableContent(List)}をコールして、条件に合うものを選別して行うことが望ましいです。
     * @param context コンテキスト
     * @param shAppsList ShApps List
     * @return notificationのContent。<br>
     *         アップデートすべきアプリが0件の場合:null<br>
     *         アップデートすべきアプリが1件のみの場合(SHの場合):(アプリ名)<br>
     *         アップデートすべきアプリが1件のみの場合(FPの場合):(アプリ数)件の更新があります<br>
     *         アップデートすべきアプリが複数の場合:(アプリ数)件の更新があります
     */
    private static String createContentText(Context context, List<ShAppItem> shAppsList){
        if(context == null){
            throw new IllegalArgumentException("context is null.");
        }
        // Filters again, so the count below covers only items needing an update even when the
        // caller passed the raw list.
        List<ShAppItem> shApps = pickOutUnupdatedApps(shAppsList);
        if(shApps.isEmpty()){
            return null;
        }
        // On FP, or with any count other than one, the count is shown, e.g. three items give
        // "3件の更新があります"; only a single item on a non-FP device shows that app's name from
        // getAppNameFromPkg().
        if( DeviceInfo.getDeviceInfo(context).isFP() 
            || shApps.size() != 1 ){
          return shApps.size() + "件の更新があります";
        } else {
          return shApps.get(0).getAppNameFromPkg();
        }
   }

   /**
    * 処理順として{@link AppsUpdateUtils#createContentText(Context, List)}の後に呼び出します。<br>
    * notificationを作成し戻り値として返します。<br>
    * notification添付のIntentはURL表示されます。
    * @param context コンテキスト
    * @param contentIntent contentIntent
    * @param contentText notificationの本文
    * @return created notification
    */
   private static Notification createNotificationInstance(Context context, PendingIntent contentIntent, String contentText) {
       // The channel id comes from a string resource, so moving the notification to another
       // channel means changing that resource.
       NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id_prein_content));
       // Ticker and title are the same fixed text; only the content text varies with the app list.
       builder.setTicker("アプリの更新があります").setContentTitle("アプリの更新があります")
       .setContentText(contentText).setSmallIcon(R.drawable.stat_notify_app_update)
       .setContentIntent(contentIntent);
       Notification notification;

           notification = builder.build();
       
       // This is plain assignment, not OR, so the flags set by build() are replaced and only
       // FLAG_AUTO_CANCEL remains, which dismisses the notification when it is tapped.
       notification.flags = Notification.FLAG_AUTO_CANCEL;

       return notification;
   }
   
   /**
    * 指定URLがボトムメニューからのアップデートURLか否かを判定します。
    * @param context コンテキスト
    * @param url 判定対象のURL
    * @return true/false
    */
   public static boolean isAppUpdateUrlFromBottomMenu(Context context, String url) {
       Resources r = context.getResources();
       // Compares against the _old URL resources, not the ones createUpdateUrlFromBottomMenu uses;
       // production or test state picks which of the pair.
       String updateUrl = ServerConnectionUtils.isProductionState()? r.getString(R.string.config_updateURL_from_bottom_menu_old) 
                                                                   : r.getString(R.string.config_updateURL_from_bottom_menu_old_test);
       // This is an exact string match, so a null url, an added query string or any other
       // difference gives false.
       return updateUrl.equals(url);
   }
   
   /**
   * ボトムメニューからのアップデートURLを作成します。
   * @param context コンテキスト
   * @param shApps ShAppのList
   * @return アップデートURL
   */
  public static String createUpdateUrlFromBottomMenu(Context context, List<ShAppItem> shApps) {
      Resources r = context.getResources();
      String url = ServerConnectionUtils.isProductionState()? r.getString(R.string.config_updateURL_from_bottom_menu) 
                                                            : r.getString(R.string.config_updateURL_from_bottom_menu_test);
      // An empty list yields the ?noupd=1 flag. A non-empty list goes through createQuery, which
      // keeps only items needing an update, so a list where none do still gets device, brand and
      // sdkVer but no app ids. A null list throws NullPointerException at size().
      url += (shApps.size() > 0)? createQuery(shApps) : "?noupd=1";
      return url;
  }
}
