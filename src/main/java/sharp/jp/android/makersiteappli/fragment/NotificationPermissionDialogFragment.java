/*
 * Shows one of three notification-permission dialogs, chosen by the type passed to newInstance and
 * by the platform level. TYPE_NEXT offers a single button that asks the PermissionController to
 * show the permission request. TYPE_SETTING on API 33 and above offers to close or to open
 * settings; below 33 it offers to receive, which opens the notification screen and saves the
 * check-new-contents setting as true, or to wait. The type and controller are static fields, and
 * the dialog is cached, returned by getDialog, cleared in onDestroy and given any stored key
 * listener in onStart.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class NotificationPermissionDialogFragment extends DialogFragment {

    public static final int TYPE_NEXT = 1;
    public static final int TYPE_SETTING = 2;

    /**
     * Static, so the latest newInstance call sets it for every instance. The button handlers skip
     * it when it is null.
     */
    private static PermissionController mPermissionCtrl = null;
    /**
     * Also static. It defaults to TYPE_NEXT, and any other value is treated as TYPE_SETTING.
     */
    private static int mType = TYPE_NEXT;

    private AlertDialog alertDialog = null;

    private AlertDialog.Builder mAlert;

    private DialogInterface.OnKeyListener mKeyListener = null;

    /**
     * Stores the type and controller in the static fields rather than in fragment arguments, so
     * the returned instance carries no state of its own.
     */
    public static NotificationPermissionDialogFragment newInstance(int type, PermissionController permissionCtrl) {
        NotificationPermissionDialogFragment f = new NotificationPermissionDialogFragment();
        mType = type;
        mPermissionCtrl = permissionCtrl;
        return f;
    }

    public NotificationPermissionDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView;

        // 再利用用
        if (alertDialog != null) {
            return alertDialog;
        }

        mAlert = new AlertDialog.Builder(getActivity());

        if( mType == TYPE_NEXT ) {
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.notification_permission_dialog_next, null);
            mAlert.setPositiveButton(R.string.notification_permission_popup_button_next_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                    if(mPermissionCtrl != null) {
                        // Next
                        mPermissionCtrl.showRequestNotificationPermission();
                    }
                }
            });
        } else {    // TYPE_SETTING
            // Both setting variants inflate the same layout and differ only in their buttons. From
            // API 33 the negative button closes and the positive opens settings; below 33 the
            // negative opens settings and saves the preference, while the positive only closes.
            if( 33 <= Build.VERSION.SDK_INT ){  // Android 13 Tiramisu
                // 通知権限許可未設定（権限ポップアップ無し）
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.notification_permission_dialog_setting, null);
                mAlert.setNegativeButton(R.string.notification_permission_popup_button_setting_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getDialog().dismiss();
                    }
                });
                mAlert.setPositiveButton(R.string.notification_permission_popup_button_setting_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getDialog().dismiss();
                        if(mPermissionCtrl != null) {
                            // 設定
                            mPermissionCtrl.showNotificationActivity();
                        }
                    }
                });
            }else{
                // 通知ON/OFF設定未設定（権限ポップアップ有り）
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.notification_permission_dialog_setting, null);
                mAlert.setNegativeButton(R.string.notification_permission_popup_button_setting_receive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getDialog().dismiss();
                        if(mPermissionCtrl != null) {
                            // 受け取る
                            mPermissionCtrl.showNotificationActivity();
                        }
                        // Saved even when no controller was set, because it lies outside the null
                        // check.
                        PreferenceUtils.saveCheckNewContentsConfig(NotificationPermissionDialogFragment.this.getContext(), true);
                    }
                });
                mAlert.setPositiveButton(R.string.notification_permission_popup_button_setting_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 後で受け取る
                        getDialog().dismiss();
                    }
                });
            }
        }
        // The view is set after the branch because the layout depends on the type.
        mAlert.setView(dialogView);

        alertDialog = mAlert.create();
        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;

    }

    @Override
    public Dialog getDialog () {
        return alertDialog;
    }

    @Override
    public void onStart() {
        // A listener stored after this point waits for the next onStart.
        super.onStart();

        if (mKeyListener != null) {
            getDialog().setOnKeyListener(mKeyListener);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the cache makes the next onCreateDialog rebuild the dialog from the current
        // static type.
        alertDialog = null;
    }

    /**
     * Only stores the listener for onStart to attach.
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        mKeyListener = keyListener;
    }
}
