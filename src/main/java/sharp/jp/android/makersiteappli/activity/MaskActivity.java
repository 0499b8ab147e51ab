/*
 * Acts as a launch entry point that finishes itself in onCreate on every path. A URI with the
 * ansin scheme on API 28 or later starts CareStepActivity once checkCarePlanSkip answers, passing
 * the token and, when the answer is Boolean true, a SKIP flag. Every other launch clears saved
 * login info on a fresh app start when auto login is off, and picks the data URI to forward. That
 * URI gets a fixed content_id for the wallpaper and ringtone picker actions and is otherwise the
 * launch data, and it is broadcast explicitly to GalaReceiver.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DateSaveUtils;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

public class MaskActivity extends BaseActivity {

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // backPressedDrawer
        CommonUtils.backPressedDrawer(this);

        PermissionController controller = new PermissionController();

        // Setting the class makes the broadcast explicit, so only GalaReceiver in this app
        // receives it.
        final Intent intent = new Intent("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
        intent.setClass(getApplicationContext(), GalaReceiver.class);

        Intent createIntent = getIntent();
        String action = createIntent.getAction();
        // A null token sends the launch through the normal broadcast path below.
        final String ansinToken = getAnsinCareToken(createIntent.getData());
        if (ansinToken != null) {
            // The client certificate is registered before the skip check request is made.
            ServerConnectionUtils.registerClientCert(getApplicationContext());
            GalapagosApplication.mGalapagosService.checkCarePlanSkip(new AsyncTaskListener() {
                @Override
                public void onNotify(Result result) {
                    Intent intent = new Intent();
                    intent.putExtra("TOKEN", ansinToken);
                    intent.setClassName(getPackageName(), CareStepActivity.class.getName());
                    // Any result that is not Boolean true, including an error or null payload,
                    // starts CareStepActivity without SKIP.
                    if (result.getResult() instanceof Boolean) {
                        if ((Boolean) result.getResult()) {
                            intent.putExtra("SKIP", true);
                        }
                    }
                    startActivity(intent);
                }
            });
            // finish runs right after the request starts, and the listener later starts
            // CareStepActivity using this finished activity as context.
            finish();
            return;
        }

        // Holds numRunning of the first task whose base activity belongs to this package, and 0
        // means a fresh app start. For example, a task holding one other activity plus this one
        // gives 2, so saved login info is kept.
        int countTaskOfSameApp = 0;

        try {
            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            // At most 99 tasks are returned. If the call throws, the count stays 0 and the launch
            // is treated as a fresh start.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(99);
            String className = "";
            for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
                if (taskInfo.baseActivity.getPackageName().equals(getPackageName())) {
                    countTaskOfSameApp = taskInfo.numRunning;
                    className = taskInfo.topActivity.getClassName();
                    break;
                }
            }
            // このアクティビティだけが動いている場合はアプリ起動時とみなす
            if (countTaskOfSameApp == 1 && className.equals(this.getClass().getName())) {
                // A task with one running activity that is this activity is counted as a fresh
                // start, so it resets to 0.
                countTaskOfSameApp = 0;
            }
        } catch (Exception e) {
            // 取得できた件数のまま続行
        }

        // 自動ログインでない場合に「ログイン状態を維持する」をクリアするか遷移する アプリ起動時のみクリア
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(this);
        // Saved login info is cleared only when it exists, auto login is off and the app is
        // starting fresh.
        if (loginInfo != null && !loginInfo.isAutoLogin() && countTaskOfSameApp == 0) {
            // ログイン状態の維持設定クリア
            PreferenceUtils.clearLoginInfo(this);
        }

        //壁紙選択画面・着信音選択画面の表示比較
        if (action != null && action.equals("android.intent.action.SET_WALLPAPER")) {
            // The content_id query value is fixed for each action, and no launch data is used on
            // this path.
            String wallpaperID = "1018";
            Uri uri = new Uri.Builder()
                    .authority("www.vendor.example")
                    .path("/")
                    .scheme("smsawis")
                    .appendQueryParameter("content_id", wallpaperID)
                    .build();
            intent.setData(uri);
        } else if (action != null && action.equals("android.intent.action.RINGTONE_PICKER")) {
            String songsettingID ="1035";
            Uri uri = new Uri.Builder()
                    .authority("www.vendor.example")
                    .path("/")
                    .scheme("smsawis")
                    .appendQueryParameter("content_id", songsettingID)
                    .build();
            intent.setData(uri);
        } else {
            // Other actions forward the launch data unchanged, which may be null.
            intent.setData(getIntent().getData());
        }

        // パーミッションが許可された場合のみ初期起動の済判定日時保存・キャンペーン表示回数削除
        if (!controller.isPermissionDenied(getApplicationContext())) {
            // The date save and the gift history removal happen only when isPermissionDenied
            // reports false.
            DateSaveUtils.setDateSave(getApplicationContext());
            GiftUtil.removeGiftHistory(getApplicationContext());
        }

        // GalaReceiver へ送信
        this.sendBroadcast(intent);

        finish();
    }

    /**
     * AnsinintentからAnsinCareTokenを取得します.
     *
     * @param data
     * @return Ansin Care Token.
     */
    private String getAnsinCareToken(Uri data) {
        // Returns null for missing data, a scheme other than ansin, or API levels below 28, and
        // also when the ansintoken query parameter is absent.
        if (data == null || !data.getScheme().equals("ansin")) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        String ansinCareToken = data.getQueryParameter("ansintoken");
        return ansinCareToken;
    }

    /**
     * Overridden with an empty body, so nothing runs when BaseActivity calls this hook.
     */
    @Override
    protected void performUpdateCheck() {
        // nothing to do.
    }
}
