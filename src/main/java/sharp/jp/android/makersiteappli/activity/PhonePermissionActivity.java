/*
 * Shows an app-level explanation dialog before the phone permission is requested, then always
 * moves on to the screen described by the serialized "transitObj" extra and finishes. The static
 * PermissionController is attached to the current instance on each start. Its
 * shouldRequestPhonePermission decides whether the dialog appears. Declining the dialog sets a
 * static flag that other code can read through IsDeniedFirstPermDialog and reset through
 * initFirstPermDialogFlg.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.Context;
import android.os.Bundle;

import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PermissionController;

public class PhonePermissionActivity extends BaseActivity
{
    /**
     * Static and shared by every instance, which is why attachActivity is called again on each
     * onStart and in createDialog.
     */
    static final PermissionController mPermissionCtrl = new PermissionController();
    private static Context mContext;
    public static DialogManager mDialogManager;
    public static boolean isDeniedFirstDialog = false;

    @Override
    protected void performUpdateCheck() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CommonUtils.backPressedDrawer(this);
        mContext = this;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mIsPause = false;
        mPermissionCtrl.attachActivity(this);
        // The argument false is passed here, while the dialog's accept path passes true before
        // asking for the permission.
        if (mPermissionCtrl.shouldRequestPhonePermission(false))
        {
            createDialog();
        }
        else {
            TransitionObject transitionObject = (TransitionObject) getIntent().getSerializableExtra("transitObj");
            CommonUtils.transitScreen(this, transitionObject, true);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void openPhonePermissionDialog()
    {
        mPermissionCtrl.checkPhonePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The screen transition happens whatever the user chose, so a denial does not block
        // navigation.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TransitionObject transitionObject = (TransitionObject) getIntent().getSerializableExtra("transitObj");
        CommonUtils.transitScreen(this, transitionObject, true);
        finish();
    }

    private void createDialog()
    {
        mDialogManager = DialogManager.prepareSingleton(this);
        mPermissionCtrl.attachActivity(this);
        // prepareSingleton is tried a second time if the first call returned null. A second null
        // would fail at the call below.
        if (mDialogManager == null) {
            mDialogManager = DialogManager.prepareSingleton(this);
        }
        mDialogManager.showAppPhonePermissionDialog(
            new Runnable() {
                @Override
                public void run()
                {
                    //Request permission
                    mPermissionCtrl.shouldRequestPhonePermission(true);
                    isDeniedFirstDialog = false;
                    openPhonePermissionDialog();
                }
            },
            new Runnable() {
                @Override
                public void run()
                {
                    // Records that the explanation dialog itself was declined, as distinct from a
                    // denial of the system prompt.
                    isDeniedFirstDialog = true;
                    //Cancel
                    TransitionObject transitionObject = (TransitionObject) getIntent().getSerializableExtra("transitObj");

                    CommonUtils.transitScreen(PhonePermissionActivity.this, transitionObject, true);
                    finish();
                }
            }
        );
    }
    public static void initFirstPermDialogFlg()
    {
        isDeniedFirstDialog = false;
    }
    public static boolean IsDeniedFirstPermDialog()
    {
        return isDeniedFirstDialog;
    }
}
