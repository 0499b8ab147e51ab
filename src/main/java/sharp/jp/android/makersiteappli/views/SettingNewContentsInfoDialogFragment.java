/*
 * Shows a dialog with one checkbox for new-content notification, preset from the stored
 * preference. OK saves the checkbox state and then schedules or cancels the new-content alarm to
 * match it. The negative button only closes the dialog, leaving both the preference and the alarm
 * as they were.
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
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class SettingNewContentsInfoDialogFragment extends DialogFragment {

    /*
     * (非 Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same inflated view sets the initial check state and is read by the OK handler, so
        // the handler sees exactly what the user left checked.
        final View view = inflater.inflate(R.layout.setting_check_new_contents_dialog, null);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox);
                // The value is read when OK is pressed, not when the dialog is built, so toggles
                // made while the dialog is open are included.
                boolean isEnableNotify = checkbox.isChecked();
                PreferenceUtils.saveCheckNewContentsConfig(getActivity(), isEnableNotify);

                //アラームを設定する/しない
                if (isEnableNotify) {
                    AlarmUtils.setCheckNewContentsAlarm(getActivity());
                } else {
                    //アラームを解除する
                    AlarmUtils.cancelCheckNewContentsAlarm(getActivity());
                }
            }
        };

        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(getActivity())
            .setIcon(DialogManager.getDialogIcon(getActivity(), 1)) // アプリのアイコンをセット
            .setTitle(R.string.SETTING_INFOMATION_NOTIFIER)
            .setPositiveButton(getActivity().getString(R.string.COMMON_01), okListener)
            .setNegativeButton(getActivity().getString(R.string.COMMON_02), null);
        builder.setView(view);

        //新着通知チェックボックスの初期値を設定する
        boolean isChecked = PreferenceUtils.getCheckNewContentsConfig(getActivity());
        CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox);
        checkbox.setChecked(isChecked);

        return builder.create();
    }
}
