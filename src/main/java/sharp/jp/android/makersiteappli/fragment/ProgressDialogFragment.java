/*
 * Shows a cancelable progress dialog whose message comes from the arguments bundle built by
 * newInstance. The dialog sits in a static field, so all instances share one ProgressDialog.
 * onCreateDialog reuses it while it exists, getDialog always returns it, and onDestroy clears it
 * so the next creation builds a fresh one. A key listener set before onStart is attached to that
 * shared dialog when the fragment starts.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * ＜概要＞
 * ProgressDialogをFragmentとして実装したクラスです。
 * プログレス処理をするDialogを表示させる際に利用します。
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String MESSAGE = "message";
    private DialogInterface.OnKeyListener mKeyListener = null;
    /**
     * Static, so it outlives any single fragment instance until some instance's onDestroy nulls
     * it.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * インスタンスを生成します。<br/>
     * ProgressDialogのメッセージを引数で設定できます。
     * @param message メッセージ
     * @return インスタンス
     */
    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Because the held dialog is reused, the message passed to a later newInstance is ignored
        // while an earlier dialog is still held.
        if(progressDialog != null ) return progressDialog;

        String message = getArguments().getString(MESSAGE);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        // The back key cancels the dialog, but touches outside it do not.
        progressDialog.setCancelable(true);

        return progressDialog;
    }

    @Override
    public Dialog getDialog() {
        return progressDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mKeyListener != null) {
            // getDialog returns the shared static dialog rather than the one the superclass
            // tracks.
            getDialog().setOnKeyListener(mKeyListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialog = null;
    }

    @Override
    public void dismiss() {
   	 	try {
   	 		Activity activity = this.getActivity();
   	 		// Dismissal is skipped when there is no live host activity or nothing is showing, and
   	 		// any exception from the superclass dismiss is caught and dropped.
   	 		if (activity == null || activity.isDestroyed() || activity.isFinishing())
   	 			return;
   	 		if (progressDialog == null || !progressDialog.isShowing())
   	 			return;
   	 		super.dismiss();
   	 	} catch (Exception e) {
   	 		
   	 	}
   	 }


    /**
     * ダイアログ中のOnKeyListenerを設定します。
     * @param keyListener keyListener
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        mKeyListener = keyListener;
    }
}
