/*
 * Shows an alert dialog with a checkbox for the auto-login setting. onCreateDialog inflates the
 * checkbox layout and checks or unchecks it from the stored preference. The positive button writes
 * the checkbox state both to PreferenceUtils and to the static copy in GalapagosApplication. The
 * negative button has no listener, so it only dismisses the dialog and nothing is saved.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class AutoLoginDialogFragment extends DialogFragment {
    /**
     * ダイアログ生成
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the dialog provides the container through setView.
        final View view = inflater.inflate(R.layout.auto_login_dialog_fragment, null);
        // OKボタン押下時の処理
        DialogInterface.OnClickListener mOkClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox is read at click time from the captured view, so the state the user
                // last chose is the one that gets saved.
                CheckBox check = (CheckBox)view.findViewById(R.id.checkbox);
                PreferenceUtils.saveAutoLogin(getActivity(), check.isChecked());

                // static変数にも保持しておく
                GalapagosApplication.saveAutoLogin(check.isChecked());
            }
        };
        // ダイアログの生成
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(getActivity())
                .setIcon(DialogManager.getDialogIcon(getActivity(), 1))
                .setTitle(R.string.UI_SETTING_04)
                .setPositiveButton(getActivity().getString(R.string.COMMON_01), mOkClickListener)
                .setNegativeButton(getActivity().getString(R.string.COMMON_02), null);
        builder.setView(view);

        // The checkbox starts from the stored preference, so the dialog opens showing the current
        // setting.
        CheckBox check = (CheckBox)view.findViewById(R.id.checkbox);
        boolean autoLogin = PreferenceUtils.getAutoLogin(getActivity());
        check.setChecked(autoLogin);
        return builder.create();
    }
}
