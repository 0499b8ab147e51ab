/*
 * Shows a single-choice list of sounds taken from the fragment arguments and previews each tapped
 * sound with a MediaPlayer. The download button starts disabled in onStart and is enabled by the
 * first row tap. On FP devices this enabled state lives in FpApiWrapper and a key listener, not in
 * the dialog's Button. onStart creates the player and onStop releases it, so previews only play
 * while the dialog is started. The download and cancel buttons report to the host activity only if
 * it implements OnSelectSoundsClickListener.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.models.SoundInfo;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;

/**
 * 音の選択ダイアログを表示するフラグメント.
 *
 */
public class SelectSoundsDialogFragment extends DialogFragment {

    /** ログ用タグ */
    private static final String TAG = "SelectSoundsDialogFragment";

    /** 音リスト Bundleにキーを指定するために外部向けに公開 */
    public static final String KEY_SOUNDS = "Sounds";

    /** 音プレビュー用の MediaPlayer */
    private MediaPlayer mMediaPlayer = null;

    /** 初回起動判定Flag */
    private boolean mIsFirstResumeFp = true;

    /** FPのAPIをラップするクラス */
    private FpApiWrapper mFpApiWrapper;

    /**
     * MediaPlayerのエラーリスナー.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

        // Closes the dialog, shows a shared error dialog, then releases the player and clears the
        // field, so later previews and onStop find no player. Returning true marks the error as
        // handled, so MediaPlayer does not also call a completion listener.
        public boolean onError(MediaPlayer mp, int what, int extra) {

            final Dialog dialog = getDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            DialogManager.sharedDialogManager().show_ui_error_18();
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mMediaPlayer = null;

            Log.e(TAG, "MediaPlayer error what=" + what + " extra=" + extra);

            return true;
        }
    };

    /**
     * MediaPlayerのPreparedリスナー.
     */
    private MediaPlayer.OnPreparedListener mPreparedLisetener = new MediaPlayer.OnPreparedListener() {

        public void onPrepared(MediaPlayer player) {
            // Playback starts only if the field still holds a player. onStop and the error
            // listener both clear it.
            if (mMediaPlayer != null) {
                player.start();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        // The list must be stored in the arguments under KEY_SOUNDS. Its order is the row order,
        // so row `which` maps to soundList.get(which).
        final ArrayList<SoundInfo> soundList = b.getParcelableArrayList(KEY_SOUNDS);

        /** リスナ: 音アイテムがクリックされた時の処理. */
        final DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Choosing a row unlocks the download button that onStart disabled. On FP devices
                // the enabled state is set through FpApiWrapper instead of the dialog's Button.
                if (which >= 0) { //いずれかのアイテムが選択された
                    //マート向けはボタンを非活性→活性に、FP向けはボタンのEnableを変更
                    if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                        mFpApiWrapper.setSoundDialogPositiveBtnEnabled(true);
                    } else {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        Button positiveBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
                        positiveBtn.setEnabled(true);
                    }
                }
                // Each tap restarts the preview with the tapped sound; for example, tapping row 2
                // plays soundList.get(2).
                SoundInfo sound = soundList.get(which);
                previewSound(sound);
            }
        };

        /** リスナ: Positiveボタンがクリックされた時の処理. */
        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = getActivity();
                // The result goes to the host activity only if it implements
                // OnSelectSoundsClickListener. Otherwise the button just closes the dialog.
                if (activity instanceof OnSelectSoundsClickListener) {
                    // getCheckedItemPosition returns -1 when no row is checked. The range check
                    // below turns that case into the cancel toast instead of an index error.
                    int idx = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (idx >= 0 && idx < soundList.size()) {
                        final SoundInfo sound = soundList.get(idx);

                        ((OnSelectSoundsClickListener) activity).onPositiveButtonClicked(sound);
                    } else {
                        //ありえない
                        Toast.makeText(activity, activity.getString(R.string.sound_download_canceled),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        /** リスナ: Negativeボタンがクリックされた時の処理. */
        final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FragmentActivity activity = getActivity();
                if (activity instanceof OnSelectSoundsClickListener) {
                    ((OnSelectSoundsClickListener) activity).onNegativeButtonClicked();
                }
            }
        };

        //設定アイテム名の配列を作成する
        String[] items = createItemArray(soundList);

        AlertDialog.Builder builder;
        builder = AlertDialogUtils.getAlertDialogBuilder(getActivity())
                .setIcon(DialogManager.getDialogIcon(getActivity(), 1))
                .setTitle(R.string.sound_select_dialog_title)
                .setSingleChoiceItems(items, -1, itemClickListener)
                .setPositiveButton(getActivity().getString(R.string.sound_download), positiveListener)
                .setNegativeButton(getActivity().getString(R.string.sound_cancel), negativeListener);

        //キーイベントの処理(FPのダウンロードのみ)
        //音が未選択のままソフトキーのOKボタンが押された場合はイベントを消費する
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                boolean isConsumed = false;

                // On FP devices the F2 soft key is swallowed while the download button is still
                // disabled, so that key cannot confirm without a selection. All other keys return
                // false and are handled normally.
                if (keyCode == KeyEvent.KEYCODE_F2
                        && DeviceInfo.getDeviceInfo(getActivity()).isFP()
                        && !mFpApiWrapper.isSoundDialogPositiveBtnEnabled()) {
                    isConsumed = true;
                }

                return isConsumed;
            }
        });

        AlertDialog dialog = builder.create();

        // FPの場合のみガイドダイアログを表示する
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            //FPのソフトキー対応
            mFpApiWrapper = new FpApiWrapper();
            // mFpApiWrapper is created only here and only on FP devices. The listeners and onStart
            // use it only on the same FP branch, and DialogFragment builds the dialog before
            // onStart runs.
            mFpApiWrapper.showSoftkeyGuideDialogAssign(dialog);
        }

        return dialog;
    }

    /**
     * 設定音名の配列を生成する
     * @param list  音リスト
     * @return   設定音名の配列
     */
    private String[] createItemArray(final List<SoundInfo> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            SoundInfo sound = list.get(i);
            array[i] = sound.getTitle();
        }

        return array;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A player is created whenever none exists, because onStop releases the player and clears
        // the field.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(mErrorListener);
        }

        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            //FPの場合
            if (mIsFirstResumeFp) {
                //初回起動の場合、ボタンを非活性にして初回起動フラグをfalseにする
                mFpApiWrapper.setSoundDialogPositiveBtnEnabled(false);
                // On FP devices the button is disabled only on the first start, so a selection
                // made before a stop/start cycle stays in effect.
                mIsFirstResumeFp = false;
            }

        } else {
            //マートの場合
            AlertDialog dialog = (AlertDialog) getDialog();
            // On other devices the download button is disabled on every start. The dialog exists
            // by now because onCreateDialog ran first.
            Button positiveBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveBtn.setEnabled(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mMediaPlayer != null) {
            // Releasing here stops any preview when the dialog leaves the screen and frees the
            // native player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 音をプレビュー.
     */
    private void previewSound(SoundInfo sound) {
        try {
            if (mMediaPlayer != null) {
                // reset returns the player to its idle state, the only state in which
                // setDataSource is accepted, so a second tap can load a new sound.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(getActivity(), Uri.parse(sound.getUrl()));
                mMediaPlayer.setOnPreparedListener(mPreparedLisetener);
                // Preparation runs in the background, and playback begins in mPreparedLisetener.
                mMediaPlayer.prepareAsync();
            }

        } catch (IllegalArgumentException e) {
            // Any failure to load is printed and dropped. No preview plays and the dialog stays
            // open.
            e.printStackTrace();

        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 音のダウンロードボタン押下回数のイベントを送信する
     * @param sound : 押下した音
     */
    private void trackStreamingEvent(final SoundInfo sound) {
        // Sets the content ID and title, then sends the streaming event. Nothing is sent when
        // getInstance returns null.
        final GoogleAnalytics2 analytics = GoogleAnalytics2.getInstance(getActivity());
        if (analytics != null) {
            // コンテンツIDセット
            analytics.setContent(sound.getContentId(), sound.getTitle());
            // アクション送信
            analytics.trackSoundStreamingEvent();
        }
    }

    /**
     * 音の選択ダイアログのクリック用リスナ
     */
    public interface OnSelectSoundsClickListener {
        /** Positiveボタンがクリックされたときに呼び出される */
        public void onPositiveButtonClicked(SoundInfo sound);
        /** Negativeボタンがクリックされたときに呼び出される */
        public void onNegativeButtonClicked();
    }
}
