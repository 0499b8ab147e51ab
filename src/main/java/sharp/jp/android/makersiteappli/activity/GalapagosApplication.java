/*
 * Application class that sets up process-wide services at start-up and holds static state shared
 * across screens. onCreate registers a lifecycle observer, initializes Firebase and WorkManager,
 * and reads image sizes from dimension resources. It also migrates login state from old versions,
 * does first-run or version-change housekeeping, and creates notification channels on Android 8.0
 * and later. The static members are global slots for image sizes, login info, history, referrer,
 * tab positions and flags, which other screens use through the static helpers. The toast helpers
 * and getInstance depend on the instance that onCreate stores.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.appwidget.InfoWidgetProvider;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.service.GalapagosService;
import sharp.jp.android.makersiteappli.utils.AppObserver;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * アプリケーションエントリーポイントクラス.
 *
 */
public class GalapagosApplication extends MultiDexApplication {
    /**
     * アプリケーションのログタグ
     */
    public static final String APP_LOG_TAG = "GalapagosApplication";

    //一覧画像のサイズ
    public static int TOP_BANNER_IMAGE_SIZE = 0;
    /**
     * All the image sizes stay 0 until onCreate reads them from dimension resources in pixels.
     */
    public static int TOP_FEATURE_IMAGE_SIZE = 0;
    public static int TOP_TITLE_IMAGE_SIZE = 0;
    public static int TOP_CATEGORY_IMAGE_SIZE = 0;
    public static int GENRE_AD_IMAGE_SIZE = 0;
    public static int GENRE_NORMAL_IMAGE_SIZE = 0;
    public static int GENRE_ICON_SIZE = 0;
    public static int LIST_IMAGE_SIZE = 0;
    public static int SIMPLE_VIEW_IMAGE_SIZE = 0;
    public static int DETAIL_LARGE_IMAGE_SIZE = 0;
    public static int DETAIL_SMALL_IMAGE_SIZE = 0;
    public static int DETAIL_THUMB_SIZE = 0;

    /**
     * Set to true in onCreate; nothing in this class sets it back.
     */
    public static boolean isStartApp = false;

    /**
     * Set through storeLoginInfo or setHasLoginInfo; storeLoginInfo only ever sets it to true.
     */
    public static boolean mHasLoginInfo = false;

    /**
     * Either null or a three-element array of top ID, genre code ID and subcategory ID, written by
     * setHistoryInfo.
     */
    public static int[] sHistoryInfo = null;

    /**
     * A read-once value: getReferrerInfo hands it out and resets it to the empty string.
     */
    public static String sReferrerInfo = "";

    /**
     * Starts as a new LoginInfo, so getLoginInfo and saveAutoLogin have an object before any login
     * is stored.
     */
    private static LoginInfo mLoginInfo = new LoginInfo();

    public static GalapagosService mGalapagosService;

    /** x size to display detail content. */
    public static int ditailContentDisplay_x = 0;

    /** Flag to display Splash. */
    public static boolean mDisplayedSplash = false;

    /** Previous focused tab position. */
    public static int sPrevFocusedTabPosition = 0;
    /** Previous Previous focused tab position. */
    public static int sPrevPrevFocusedTabPosition = 0;

    /**
     * Set by setIsSystemApp from the package's system flags.
     */
    private static boolean mIsSystemApp = false;

    /**
     * Flag to determine whether session properties send data.
     */
    public static boolean sendedSessionProperty = false;

    /**
     * Flag for suspending the top page.
     */
    private static boolean mInterruptTop = false;

    /**
     * The running Application, set first in onCreate; the toast helpers and getInstance need it.
     */
    private static Application _app;

    public static void showToast(final CharSequence msg) {
        // Posting to the main looper means any thread can call this; the toast appears later, not
        // during the call.
        new Handler(_app.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showLongToast(final CharSequence msg) {
        new Handler(_app.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_app, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static Application getInstance() {
        return _app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so helpers called during the rest of start-up can already
        // use it.
        _app = this;
        // AppObserver is notified as the whole process moves between foreground and background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppObserver());

        setIsSystemApp(getApplicationContext());

        /*Initialize FirebaseApp*/
        try {
            // A failure here is only printed, and start-up continues without Firebase.
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // WorkManager may be initialized only once per process; INFO is the lowest level it logs.
        WorkManager.initialize(this,
                new Configuration.Builder()
                        .setMinimumLoggingLevel(Log.INFO)
                        .build());

        //定義した画像サイズをリソースから取得
        TOP_TITLE_IMAGE_SIZE = (int) getResources().getDimension(R.dimen.TOP_TITLE_IMAGE_SIZE);
        // getDimension returns a float in pixels for the current density, and the cast truncates
        // it, so 100.7 becomes 100.
        SIMPLE_VIEW_IMAGE_SIZE = (int) getResources().getDimension(R.dimen.SIMPLE_VIEW_IMAGE_SIZE);
        TOP_BANNER_IMAGE_SIZE = (int) getResources().getDimension(R.dimen.TOP_BANNER_IMAGE_SIZE);
        TOP_FEATURE_IMAGE_SIZE = (int) getResources().getDimension(R.dimen.TOP_FEATURE_IMAGE_SIZE);
        TOP_CATEGORY_IMAGE_SIZE = (int) getResources().getDimension(R.dimen.TOP_CATEGORY_IMAGE_SIZE);
        GENRE_AD_IMAGE_SIZE = (int)getResources().getDimension(R.dimen.GENRE_AD_IMAGE_SIZE);
        GENRE_NORMAL_IMAGE_SIZE = (int)getResources().getDimension(R.dimen.GENRE_AD_IMAGE_SIZE);
        GENRE_ICON_SIZE = (int)getResources().getDimension(R.dimen.GENRE_ICON_SIZE);
        LIST_IMAGE_SIZE = (int)getResources().getDimension(R.dimen.LIST_IMAGE_SIZE);
        DETAIL_LARGE_IMAGE_SIZE = (int)getResources().getDimension(R.dimen.DETAIL_LARGE_IMAGE_SIZE);
        DETAIL_SMALL_IMAGE_SIZE = (int)getResources().getDimension(R.dimen.DETAIL_SMALL_IMAGE_SIZE);
        DETAIL_THUMB_SIZE = (int)getResources().getDimension(R.dimen.LIST_IMAGE_SIZE);

        /* 端末にインストールされたアプリケーションバージョン情報を取得 */
        String installedAppVersion = null;
        Context context = getApplicationContext();
        try {
            // The versionName comes from the package info; if the lookup fails, the value stays
            // null.
            installedAppVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // バージョンはXMLに記載されているので常にあるはず
        }

        /* ローカル保存したアプリバージョン情報を取得 */
        String savedAppVersion = PreferenceUtils.getAppVersionName(getApplicationContext());

        /* 旧アプリ継続ログイン状態の引継ぎ */
        if (isOldAppVer(savedAppVersion)) {
            // For an old saved version, login info is read with the true flag and written back
            // through storeLoginInfo.
            LoginInfo info = PreferenceUtils.getLoginInfo(context, true);
            PreferenceUtils.storeLoginInfo(context, info);
        }

        isStartApp = true;

        // All first-run and version-change work below needs an SD card. Without one, the saved
        // version is not updated, and the old-version check above runs again on the next start.
        if (CommonUtils.hasSDCard()) {
            //初回起動時とアプリバージョン変更時の処理
            if ((!PreferenceUtils.getFirstCopyData(getApplicationContext()))  || (!installedAppVersion.equals(savedAppVersion))) {
                // Runs on the first start, or whenever the installed versionName differs from the
                // stored one, for example after an update.
                try {
                    //Create the noMedia file in the image cache folder.
                    String cacheImageFolder = Constants.getSdcardCacheFolder(getApplicationContext());
                    // A .nomedia file keeps the image cache out of the media scanner; any failure
                    // is ignored and start-up continues.
                    CommonUtils.makeNoMediaFile(cacheImageFolder);
                } catch (Exception ignore) {
                    //Do nothing
                }

                // Marking first-run done and saving the current version stop this block from
                // running again until the version changes.
                PreferenceUtils.saveFirstCopyData(getApplicationContext(), true);
                // 更新されたアプリバージョン情報を上書き保存
                PreferenceUtils.saveAppVersionName(getApplicationContext(), installedAppVersion);
                // セッションIDをクリア
                PreferenceUtils.saveSessionId(getApplicationContext(), null);
            }
        }

        mGalapagosService = new GalapagosService(getApplicationContext());

        //Android 8.0用
        //[START] 通知チャンネル設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. All three are created in one call, and creating an
            // existing ID again only updates its name and description.
            List<NotificationChannel> channels = new ArrayList<>();

            // 通知マネージャを取得
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 「新着」通知チャンネルを設定
            String channelIdNewContent = getString(R.string.notification_channel_id_new_content);
            String channelNameNewContent = getString(R.string.notification_channel_name_new_content);
            NotificationChannel channelNewContent =
                    new NotificationChannel(channelIdNewContent, channelNameNewContent, NotificationManager.IMPORTANCE_LOW);

            String channelDescriptionNewContent = getString(R.string.notification_channel_description_new_content);
            channelNewContent.setDescription(channelDescriptionNewContent);

            // チャンネルをセット
            channels.add(channelNewContent);

            // 「事前ダウンロード」通知チャンネルを設定
            String channelIdPreinContent = getString(R.string.notification_channel_id_prein_content);
            String channelNamePreinContent = getString(R.string.notification_channel_name_prein_content);
            NotificationChannel channelPreinContent =
                    new NotificationChannel(channelIdPreinContent, channelNamePreinContent, NotificationManager.IMPORTANCE_DEFAULT);

            String channelDescriptionPreinContent = getString(R.string.notification_channel_description_prein_content);
            channelPreinContent.setDescription(channelDescriptionPreinContent);

            // チャンネルをセット
            channels.add(channelPreinContent);

            // 「App」インストール通知チャンネルを設定
            String channelIdInstallContent = getString(R.string.notification_channel_id_install_app);
            String channelNameInstallContent = getString(R.string.notification_channel_name_download_content);
            NotificationChannel channelInstallContent =
                    new NotificationChannel(channelIdInstallContent, channelNameInstallContent, NotificationManager.IMPORTANCE_LOW);

            String channelDescriptionInstallContent = getString(R.string.notification_channel_description_download_content);
            channelInstallContent.setDescription(channelDescriptionInstallContent);

            // チャンネルをセット
            channels.add(channelInstallContent);

            // 通知マネージャーに通知チャンネル情報を登録
            notificationManager.createNotificationChannels(channels);
        } //[END] 通知チャンネル設定
    }


    /**
     * Strips the dots and compares the digits as one number: "7.01.010" becomes 701010 and counts
     * as old, while "7.01.011" becomes 701011 and does not. A null saved version is never old.
     */
    private static boolean isOldAppVer(String savedAppVersion) {
        if (savedAppVersion == null) {
            return false;
        }
        if (Integer.parseInt(savedAppVersion.replace(".", "")) <= 701010) {
            return true;
        }

        return false;
    }

    /**
     * Save history information for new search.
     * @param topId Id of previous Top screen.
     * @param genreCodeId Id of the genre.
     * @param subCodeId Id of subcategory.
     */
    public static void setHistoryInfo(int topId, int genreCodeId, int subCodeId){
        // Stores only when the genre code maps to a known name and neither the top ID nor the
        // subcategory ID is -1. Otherwise the previous history stays, so a call with a subcategory
        // of -1 changes nothing.
        if (!"UNKNOWN".equals(InfoWidgetProvider.getGenleName(genreCodeId))) {
            if (topId != -1 && subCodeId != -1) {
                sHistoryInfo = new int[]{topId, genreCodeId, subCodeId};
            }
        }
    }

    /**
     * Clear content of History information.
     */
    public static void clearHistoryInfo() {
        sHistoryInfo = null;
    }

    /**
     * Get information of the current save.
     * @return Integer array of the information.
     */
    public static int[] getHistoryInfo() {
        if (sHistoryInfo == null) {
            return null;
        }

        // Returns a copy, so callers cannot change the stored array.
        return sHistoryInfo.clone();
    }

    /**
     * Save referrer information for content.
     * @param serviceCode Content type.
     */
    public static void setReferrerInfo(String serviceCode){
        sReferrerInfo = serviceCode;
    }

    /**
     * Clear Content Referrer information.
     */
    public static void clearReferrerInfo() {
        sReferrerInfo = "";
    }

    /**
     * Get Referrer information.
     * @return Referrer Info of the content.
     */
    public static String getReferrerInfo() {
        // Reading consumes the value: a second call returns the empty string until setReferrerInfo
        // runs again.
        String wkReferrerInfo = sReferrerInfo;
        clearReferrerInfo();
        return wkReferrerInfo;
    }

    /**
     * Set previous focused tab position.
     * @param position previous focused tab position.
     */
    public static void setPrevFocusedTab(int position){
        sPrevFocusedTabPosition = position;
    }

    /**
     * Get previous focused tab position.
     * @return previous focused tab position.
     */
    public static int getPrevFocusedTab(){
        return sPrevFocusedTabPosition;
    }

    /**
     * Set Previous Previous focused tab position.
     * @param position Previous Previous focused tab position.
     */
    public static void setPrevPrevFocusedTab(int position){
        sPrevPrevFocusedTabPosition = position;
    }

    /**
     * Get Previous Previous focused tab position.
     * @return Previous Previous focused tab position.
     */
    public static int getPrevPrevFocusedTab(){
        return sPrevPrevFocusedTabPosition;
    }

    /**
     * システムアプリかどうかを判定して保持する.
     * @param context コンテキスト.
     */
    public static void setIsSystemApp(Context context) {
        PackageManager pm=context.getPackageManager();
        ApplicationInfo ai =null;
        try {
            ai = pm.getApplicationInfo("sharp.jp.android.makersiteappli", 0);
            // Either flag counts: a package in the system image, or an updated system app. If the
            // lookup fails, the earlier value is kept, which is false by default.
            if((ai.flags&ApplicationInfo.FLAG_SYSTEM)!=0 ||
                    (ai.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0) {
                mIsSystemApp = true;
            } else {
                mIsSystemApp = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing.
        }
    }

    /**
     * システムアプリかどうか.
     * @return 常にfalse.
     */
    public static boolean getIsSystemApp(){
        return false;
    }

    public static boolean hasLoginInfo() {
        return mHasLoginInfo;
    }

    public static void setHasLoginInfo(boolean hasLoginInfo) {
        mHasLoginInfo = hasLoginInfo;
    }

    public static void storeLoginInfo(LoginInfo loginInfo) {
        // Keeps the caller's own object, so later saveAutoLogin calls change that same object.
        mLoginInfo = loginInfo;
        setHasLoginInfo(true);
    }

    public static LoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    public static void saveAutoLogin(boolean isAutoLogin){
        // Changes only the LoginInfo held in memory; nothing here persists it.
        mLoginInfo.setAutoLogin(isAutoLogin);
    }

    /**
     * Set Interruption Flag.
     */
    public static void setInterruptTop(){
        // Only ever set to true; nothing in this class clears it.
        GalapagosApplication.mInterruptTop = true;
    }

    /**
     * Get Interruption Flag.
     * @return Interruption Flag.
     */
    public static boolean isInterruptTop(){
        return GalapagosApplication.mInterruptTop;
    }
}
