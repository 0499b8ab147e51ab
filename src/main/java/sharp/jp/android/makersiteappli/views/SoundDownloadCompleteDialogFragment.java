/*
 * Tells the user that a sound has finished downloading and shows the contents name taken from the
 * fragment arguments. On the positive button, the media Uri stored in the arguments under
 * MEDIA_URI is passed to the hosting activity, but only if that activity implements
 * OnSoundCompClickListener. Every dismissal, whichever way it happens, then reports to the
 * optional SoundDownloadCompleteListener set through the setter.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.SoundIncludingActivity;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;

/**
 * サウンドのダウンロード完了を通知するダイアログ
 */
public class SoundDownloadCompleteDialogFragment extends DialogFragment {

    public interface OnSoundCompClickListener{
        void onPositiveButtonClicked(Uri contentUri);
        void onNegativeButtonClicked();
    }
    public static final String MEDIA_URI = "MediaUri";
    public static final String CONTETNS_NAME = "ContentsName";
    /**
     * Optional callback told when the dialog goes away. It is held only in this field and is not
     * placed in the arguments.
     */
    SoundIncludingActivity.SoundDownloadCompleteListener mListener;
    public void setSoundDownloadCompleteListener(SoundIncludingActivity.SoundDownloadCompleteListener listener){
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays null when no arguments were set, and is then passed as-is into the message format.
        String contentsName = null;
        Bundle args = getArguments();
        if (args != null) {
            contentsName = args.getString(CONTETNS_NAME);
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final FragmentActivity activity = getActivity();
                // If the host activity does not implement the interface, the positive button just
                // closes the dialog.
                if (activity instanceof OnSoundCompClickListener) {
                    Bundle args = getArguments();
                    if (args != null) {
                        // Reads the Uri given by the caller under MEDIA_URI. If that key is
                        // absent, null is passed on to the activity unchanged.
                        Uri mediaUri = args.getParcelable(MEDIA_URI);
                        ((OnSoundCompClickListener) activity).onPositiveButtonClicked(mediaUri);
                    }
                }
            }
        };
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(getActivity())
            .setIcon(DialogManager.getDialogIcon(getActivity(), 1))
            .setTitle(R.string.COMMON_15)
            .setMessage(getActivity().getString(R.string.UI_DETAIL_19, contentsName))
            .setPositiveButton(getActivity().getString(R.string.COMMON_03), listener)
            .setNegativeButton(getActivity().getString(R.string.COMMON_04), null);


        return builder.create();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached on every dismissal, including after the positive button, and skipped when no
        // listener was set.
        if (mListener!=null){
            mListener.onDismiss();
        }
    }

}
