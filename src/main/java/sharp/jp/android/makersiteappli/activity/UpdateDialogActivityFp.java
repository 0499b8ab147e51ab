/*
 * Shows an update-notice dialog on devices for which DeviceInfo reports isFP. Before building the
 * dialog, it deletes the file whose name PreferenceUtils holds from the app's external Downloads
 * directory. The positive button relaunches the app through its launch intent and finishes. The
 * negative button and cancelling the dialog both just finish the activity.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * FP向けの更新メッセージ画面Activity
 */
public class UpdateDialogActivityFp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.backPressedDrawer(this);

        // FP以外
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(this);
        if (!deviceInfo.isFP()) {
            finish();
        }

        // アップデート確認用のファイルを削除する
        final String fileName_ = PreferenceUtils.getShshowUpdateRemoveFileName(this);
        // A null name means no file is recorded, so nothing is deleted.
        if (fileName_ != null) {
            final File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName_);
            // The file is deleted only if it exists, and the return value of delete is not
            // checked.
            if (file.exists()) {
                file.delete();
            }
        }

        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(this);

        // titleを設定
        builder.setTitle(R.string.COMMON_15);

        // infoを設定
        // UI_DETAIL_20
        final String appName = "My AQUOS";
        // String.format inserts appName into the format placeholder of the UI_DETAIL_20 text.
        String message = String.format(getString(R.string.UI_DETAIL_20), appName);
        builder.setMessage(message);

        // iconを設定
        int iconId = DialogManager.getDialogIcon(this, 1);
        builder.setIcon(iconId);

        // positive buttonを設定
        builder.setPositiveButton(R.string.UI_DETAIL_03, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 「更新する」ボタン選択時
                // アプリの再起動を行う
                PackageManager packageManager = getPackageManager();
                // getLaunchIntentForPackage returns the launcher entry intent of this same
                // package. That intent is used to start the app again before this activity
                // finishes.
                Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                // 該当ActivityをFinish
                finish();
            }
        });

        // negative button
        builder.setNegativeButton(R.string.COMMON_02, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 該当ActivityをFinish
                finish();
            }
        });

        // The back key also dismisses the dialog through this cancel path and ends the activity,
        // so the screen does not remain open without its dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 該当ActivityをFinish
                finish();
            }
        });

        // builder.show() creates the dialog and displays it in one step.
        builder.show();
    }

    /**
     * The empty override keeps the base update check from running while this notice is shown.
     */
    @Override
    protected void performUpdateCheck() {
        // 更新確認処理は動作させない
    }
}
