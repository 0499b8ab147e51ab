/*
 * Lets the user turn a widget setting on or off with a checkbox in an alert dialog. The checkbox
 * starts from the value stored through CommonUtils. Only the positive button writes the checkbox
 * state back; the negative button closes the dialog without saving.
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
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/**
 * 設定項目の「ウィジェット」でガラパゴス自動更新確認ダイアログの表示/非表示を選択するダイアログ
 */
public class SettingWidgetDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because the dialog builder attaches it with
        // setView below.
        final View view = inflater.inflate(R.layout.setting_widget_dialog, null);

        // ガラパゴス自動更新確認ダイアログの「OK」ボダンタップ時の処理
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox is looked up again from the captured view at click time, so this
                // reads whatever state the user left it in.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                CommonUtils.saveConfigToRefreshWidget(getActivity(), checkBox.isChecked());
            }
        };

        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(getActivity())
            .setIcon(DialogManager.getDialogIcon(getActivity(), 1))
            .setTitle(R.string.UI_SETTING_03)
            .setPositiveButton(getActivity().getString(R.string.COMMON_01), listener)
            .setNegativeButton(getActivity().getString(R.string.COMMON_02), null);

        // ダイアログ内のViewをセット
        builder.setView(view);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The stored value is applied before the dialog is created, so the checkbox opens already
        // showing the current setting.
        checkBox.setChecked(CommonUtils.isConfigWidgetOn(getActivity()));

        return builder.create();
    }

}
