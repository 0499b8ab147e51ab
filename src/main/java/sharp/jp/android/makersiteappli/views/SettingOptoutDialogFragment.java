/*
 * Shows an opt-out confirmation dialog built from an inflated layout. OK stores the opt-out flag
 * as true. The negative button and any cancel, such as Back, end in onCancel, which reports to the
 * host activity. The host must be a SettingStoringActivity because onCancel casts to it.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.SettingStoringActivity;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/*
 *
 * オプトアウト設定ダイアログを実装するクラス.
 */
public class SettingOptoutDialogFragment extends DialogFragment {
    private final String LOG_TAG = "SettingOptoutDialogFragment";

    /*
     * (非 Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setting_optout_dialog, null);

        DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only true is ever stored here; this dialog never clears the flag.
                PreferenceUtils.storeOptout(SettingOptoutDialogFragment.this.getActivity(), true);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A button press dismisses the dialog rather than cancelling it. onCancel is
                // called explicitly so the negative choice takes the same path as Back.
                onCancel(dialog);
            }
        };

        AlertDialog.Builder dialogBuilder = AlertDialogUtils.getAlertDialogBuilder(this.getActivity())
            .setIcon(DialogManager.getDialogIcon(this.getActivity(), 1)) // アプリのアイコンをセット
            .setTitle(R.string.UI_SETTING_OPTOUT)
            .setPositiveButton(this.getActivity().getString(R.string.COMMON_01), OkListener)
            .setNegativeButton(this.getActivity().getString(R.string.COMMON_02), cancelListener);

        dialogBuilder.setView(view);

        // The dialog is returned unshown; DialogFragment shows it and routes cancel events to
        // onCancel below.
        return dialogBuilder.create();
    }

    /*
     * (非 Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // DialogFragment also calls this when the dialog is cancelled, for example by Back.
        // getActivity must return a SettingStoringActivity, or the cast throws ClassCastException.
        SettingStoringActivity activity = (SettingStoringActivity) this.getActivity();
        activity.onCancel();
    }

}
