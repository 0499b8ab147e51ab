/*
 * Shows a two-button dialog from the notification_allow_point_dialog layout. The negative button
 * only closes it. The positive button, when the network is connected, saves the check-new-contents
 * setting as true and calls GiftUtil.requestNotificationPointCidGet; otherwise it shows the
 * activity's error 18 dialog. The AlertDialog is cached in a field, reused by onCreateDialog,
 * returned by getDialog and cleared in onDestroy, and a stored key listener is attached in
 * onStart.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BaseActivity;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class NotificationAllowPointDialogFragment extends DialogFragment {

    /**
     * Cached dialog returned by getDialog. It is null before creation and after onDestroy.
     */
    private AlertDialog alertDialog = null;

    private AlertDialog.Builder mAlert;

    private DialogInterface.OnKeyListener mKeyListener = null;

    public static NotificationAllowPointDialogFragment newInstance() {
        NotificationAllowPointDialogFragment f = new NotificationAllowPointDialogFragment();
        return f;
    }

    public NotificationAllowPointDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 再利用用
        if (alertDialog != null) {
            return alertDialog;
        }

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.notification_allow_point_dialog, null);

        mAlert = new AlertDialog.Builder(getActivity());
        mAlert.setView(dialogView);

        mAlert.setNegativeButton(R.string.notification_allow_point_popup_button_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            // キャンセル
            getDialog().dismiss();
            }
        });
        mAlert.setPositiveButton(R.string.notification_allow_point_popup_button_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK
                getDialog().dismiss();

                // The setting is saved only when online, so an OK while offline leaves it
                // unchanged and shows the error instead.
                if (CommonUtils.isNetworkConnected(getActivity())) {
                    // The outer instance's context is used because this runs inside the anonymous
                    // listener.
                    PreferenceUtils.saveCheckNewContentsConfig(NotificationAllowPointDialogFragment.this.getContext(), true);
                    GiftUtil.requestNotificationPointCidGet(NotificationAllowPointDialogFragment.this.getContext());
                } else {
                    ((BaseActivity)getActivity()).mDialogManager.show_ui_error_18();
                }
            }
        });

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
        // Clearing the cache makes the next onCreateDialog build a fresh dialog.
        alertDialog = null;
    }

    /**
     * Only stores the listener for onStart to attach.
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        mKeyListener = keyListener;
    }
}
