/*
 * Shows a three-button dialog built from the market_induction_dialog layout. The neutral button
 * only closes it, the negative button opens a survey page in WebViewActivity, and the positive
 * button opens the support page from resources in a browser. Both link buttons check the network
 * first and show the activity's error 18 dialog when offline. The built AlertDialog is cached in a
 * field, returned again by onCreateDialog and getDialog, and dropped in onDestroy, and a stored
 * key listener is attached in onStart.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BaseActivity;
import sharp.jp.android.makersiteappli.activity.WebViewActivity;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

public class MarketInductionDialogFragment extends DialogFragment {

    /**
     * Cached dialog that getDialog returns in place of the base class's dialog. It is null before
     * onCreateDialog and after onDestroy.
     */
    private AlertDialog alertDialog = null;

    private AlertDialog.Builder mAlert;

    private DialogInterface.OnKeyListener mKeyListener = null;

    public static MarketInductionDialogFragment newInstance() {
        MarketInductionDialogFragment f = new MarketInductionDialogFragment();
        return f;
    }

    public MarketInductionDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 再利用用
        if (alertDialog != null) {
            return alertDialog;
        }

        // The inflated view has no parent, because AlertDialog.Builder.setView attaches it.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.market_induction_dialog, null);

        mAlert = new AlertDialog.Builder(getActivity());
        mAlert.setView(dialogView);

        mAlert.setNeutralButton(R.string.market_induction_popup_button_nexttime, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 次回にパターン
                getDialog().dismiss();
            }
        });

        int button_negative;
        // API levels 21 and 22 get a different label for the negative button.
        if ((Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)) {
            // 21系のバージョンの場合
            button_negative = R.string.market_induction_popup_button_improve_LF;
        }else{
            button_negative = R.string.market_induction_popup_button_improve;
        }
        mAlert.setNegativeButton(button_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 改善に提案
                getDialog().dismiss();

                // The network check runs after the dismiss, and the host must be a BaseActivity
                // for the offline error to show.
                if (CommonUtils.isNetworkConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("EX_WEBVIEW_URL",
                            "https://app-survey.example/page/enq_sys/");
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).mDialogManager.show_ui_error_18();
                }
            }
        });

        mAlert.setPositiveButton(R.string.market_induction_popup_button_support, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // お問い合わせ
                getDialog().dismiss();

                if(CommonUtils.isNetworkConnected(getActivity())) {
                    // The support address is a string resource, so it can change without code
                    // edits.
                    CommonUtils.startWebBrowser(getActivity(), getString(R.string.market_inducting_popup_url_support));
                }else{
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

    /**
     * The listener is applied here, once the dialog exists, so setOnKeyListener takes effect only
     * if it is called before the fragment starts.
     */
    @Override
    public void onStart() {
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
        // Clearing the cache makes the next onCreateDialog build a fresh dialog for the new
        // activity.
        alertDialog = null;
    }

    /**
     * Only stores the listener; it reaches the dialog at the next onStart.
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        mKeyListener = keyListener;
    }
}
