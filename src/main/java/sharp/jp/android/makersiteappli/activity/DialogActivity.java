/*
 * Activity whose only job is to show the SD-card-not-available dialog. It first records in
 * preferences that it was started, and performUpdateCheck is overridden with an empty body so this
 * screen runs no update check.
 */
package sharp.jp.android.makersiteappli.activity;

import android.os.Bundle;

import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * 異常時などに表示するダイアログを表示させるためだけのアクティビティ
 */
public class DialogActivity extends BaseActivity {

    /**
     * 画面作成
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.backPressedDrawer(this);

        //DialogActivityの呼び出しフラグを立てる
        PreferenceUtils.saveIsStartedDialogActivity(getApplicationContext(), true);

        mDialogManager.showSdcardIsNotAvailableDialog(this);
    }

    //Update更新情報のチェック
    @Override
    protected void performUpdateCheck() {

    }
}
