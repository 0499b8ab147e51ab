/*
 * Builds a login confirmation AlertDialog with a Yes button and an optional No button, and passes
 * each button tap to the hosting activity. The negative-button flag is set through
 * setNegativeButton before the dialog is created. It is written to the saved state in
 * onSaveInstanceState and read back in onCreateDialog, so a fragment recreated with the default
 * constructor rebuilds the same buttons.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;

/**
 * 確認ログインダイアログ.
 */
public class ConfirmLoginDialogFragment extends DialogFragment {

    /**
     * クラスのログ用タグ.
     */
    private final String TAG = "ConfirmLoginDialogFragment";

    /**
     * ネガティブボタン表示フラグ.
     */
    private boolean isNegativeButton = true;

    /**
     * ネガティブボタン表示フラグ保存キー.
     */
    private static final String KEY_IS_NEGATIVE_BUTTON = "isNegativeButton";

    /**
     * ポジティブ、ネガティブボタンタップ時リスナー.
     */
    public interface OnConfirmLoginClickListener {

        /**
         * ポジティブボタンタップ時コールバック.
         */
        void onPositiveButtonClicked();

        /**
         * ネガティブボタンタップ時コールバック.
         *
         * @param calledByClass .
         */
        void onNegativeButtonClicked(final String calledByClass);
    }

    /**
     * an instance.
     *
     * <p>
     * default constructorで生成すること
     */
    public ConfirmLoginDialogFragment() {

        // NOP
    }

    /**
     * isNegativeButton is a plain field. A fragment recreated through the default constructor
     * restores it from the saved instance state.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The current field value is the fallback when the key is missing.
            isNegativeButton = savedInstanceState.getBoolean(KEY_IS_NEGATIVE_BUTTON, isNegativeButton);
        }
        final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentActivity activity = getActivity();
                // Hosts that do not implement OnConfirmLoginClickListener get no callback; the tap
                // only closes the dialog.
                if (activity instanceof OnConfirmLoginClickListener) {
                    ((OnConfirmLoginClickListener) activity).onPositiveButtonClicked();
                }
            }
        };

        final DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                FragmentActivity activity = getActivity();
                if (activity instanceof OnConfirmLoginClickListener) {
                    ((OnConfirmLoginClickListener) activity).onNegativeButtonClicked(TAG);
                }
            }
        };

        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(getActivity());
        builder.setIcon(DialogManager.getDialogIcon(getActivity(), 1));
        builder.setTitle(R.string.COMMON_15);
        builder.setMessage(getActivity().getString(R.string.confirm_login_dialog_message));
        builder.setPositiveButton(getActivity().getString(R.string.confirm_login_dialog_button_yes),
                positiveClickListener);
        // Read only while the dialog is built, so setNegativeButton must be called before the
        // dialog is created.
        if (isNegativeButton) {
            builder.setNegativeButton(getActivity().getString(R.string.confirm_login_dialog_button_no),
                    negativeClickListener);
        }
        AlertDialog alertDialog = builder.create();

        return alertDialog;
    }

    /**
     * ネガティブボタンの有無を指定する.
     *
     * @param isNegativeButton ネガティブボタンを使用する場合はtrueを指定する.
     */
    public void setNegativeButton(boolean isNegativeButton) {
        this.isNegativeButton = isNegativeButton;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the flag under the key that onCreateDialog reads back.
        outState.putBoolean(KEY_IS_NEGATIVE_BUTTON, isNegativeButton);
    }
}
