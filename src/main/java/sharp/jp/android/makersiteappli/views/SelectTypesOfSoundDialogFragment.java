/*
 * Lets the user pick ringtone, notification or alarm, then makes the chosen sound that system
 * default. The OK handler maps the checked row to a RingtoneManager type. On Android Q or later,
 * when the app is not a system app, the handler reuses an existing MediaStore entry for the sound
 * name in that kind's directory. If there is none, it inserts a new entry and copies the
 * downloaded file's bytes into it. Otherwise it takes a ready-made URI from the arguments. In
 * every case that reaches the final step, RingtoneManager stores the URI as the default for that
 * type.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.SoundIncludingActivity;
import sharp.jp.android.makersiteappli.downloader.DownloaderApplication;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.SoundDownloadUtils;

public class SelectTypesOfSoundDialogFragment extends DialogFragment {

    public static final String KEY_MEDIA_URI = "MediaUri";

    /**
     * These values equal row positions in the kind list, not RingtoneManager type values
     * (TYPE_RINGTONE is 1, TYPE_NOTIFICATION 2, TYPE_ALARM 4).
     */
    public static final int TYPE_RINGTONE = 0;
    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_ALARM = 2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = getResources().getStringArray(R.array.SOUND_SETTING_ITEM);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog dialog1 = (AlertDialog) dialog;
                ListView listView = dialog1.getListView();
                // Row 0 is preselected when the dialog is built, so a row is normally checked when
                // OK is pressed.
                int selected_pos = listView.getCheckedItemPosition();

                int type = getSoundType(selected_pos);
                if (type < 0) {
                    Toast.makeText(getActivity(), "type\u304c\u4e0d\u6b63\u3067\u3059", Toast.LENGTH_SHORT).show();
                }

                Uri mediaUri = null;
                // On Android Q or later, a non-system app writes the file into MediaStore itself.
                // Otherwise the caller's URI from the arguments is used.
                if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                    // The host activity must be a SoundIncludingActivity. Its sound ID, name and
                    // downloaded path drive both the lookup and the insert.
                    SoundIncludingActivity soundIncludingActivity = (SoundIncludingActivity) getActivity();
                    // 種類ごとの保存先ディレクトリで登録済みのUriを探す
                    switch (type) {
                        case RingtoneManager.TYPE_RINGTONE:
                            mediaUri = SoundDownloadUtils.hasAlreadyRegisteredUri(
                                    soundIncludingActivity.getContentResolver(), soundIncludingActivity.mSoundName,
                                    "Ringtones/");
                            break;
                        case RingtoneManager.TYPE_NOTIFICATION:
                            mediaUri = SoundDownloadUtils.hasAlreadyRegisteredUri(
                                    soundIncludingActivity.getContentResolver(), soundIncludingActivity.mSoundName,
                                    "Notifications/");
                            break;
                        case RingtoneManager.TYPE_ALARM:
                            mediaUri = SoundDownloadUtils.hasAlreadyRegisteredUri(
                                    soundIncludingActivity.getContentResolver(), soundIncludingActivity.mSoundName,
                                    "Alarms/");
                            break;
                    }
                    // A new entry is inserted and filled only when none was found. An existing URI
                    // is reused as it is.
                    if (mediaUri == null) {
                        ContentValues values = null;
                        // Each kind passes its own code to createContentValues.
                        switch (type) {
                            case RingtoneManager.TYPE_RINGTONE:
                                values = SoundDownloadUtils.createContentValues(soundIncludingActivity.mSoundId,
                                        soundIncludingActivity.mSoundName, soundIncludingActivity.mSoundDownloadedPath,
                                        1);
                                break;
                            case RingtoneManager.TYPE_NOTIFICATION:
                                values = SoundDownloadUtils.createContentValues(soundIncludingActivity.mSoundId,
                                        soundIncludingActivity.mSoundName, soundIncludingActivity.mSoundDownloadedPath,
                                        3);
                                break;
                            case RingtoneManager.TYPE_ALARM:
                                values = SoundDownloadUtils.createContentValues(soundIncludingActivity.mSoundId,
                                        soundIncludingActivity.mSoundName, soundIncludingActivity.mSoundDownloadedPath,
                                        2);
                                break;
                        }
                        if (values != null) {
                            mediaUri = SoundDownloadUtils.insertSound((SoundIncludingActivity) getActivity(), values,
                                    soundIncludingActivity.mSoundDownloadedPath);
                        }
                        try {
                            // Copies the downloaded document's bytes into the newly inserted
                            // MediaStore entry.
                            FileInputStream getbufin = (FileInputStream) getActivity().getContentResolver()
                                    .openInputStream(DownloaderApplication.getInstance().mSaveDocFile.getUri());
                            FileOutputStream setbufout = (FileOutputStream) getActivity().getContentResolver()
                                    .openOutputStream(mediaUri);
                            int bufSize = 1024;
                            byte[] mbuf = new byte[bufSize];

                            int i;

                            // read returns -1 at end of stream, and only the i bytes actually read
                            // are written. A 2500-byte file is copied as chunks of 1024, 1024 and
                            // 452 bytes.
                            while ((i = getbufin.read(mbuf)) != -1) {
                                setbufout.write(mbuf, 0, i);
                            }
                            setbufout.flush();
                            setbufout.close();
                            getbufin.close();
                        } catch (Exception e) {
                            // Any copy failure returns early, so the default sound is left
                            // unchanged and only the error toast shows.
                            CommonUtils.logDebug("SelectTypesOfSoundDialogFragment", "exception e : " + e);
                            Toast.makeText(getActivity(), R.string.error_msg_sound_cant_setting, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                    }
                } else {
                    mediaUri = getArguments().getParcelable(KEY_MEDIA_URI);
                }

                try {
                    // type picks which default is replaced by mediaUri; for example, row 1 gives
                    // TYPE_NOTIFICATION.
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), type, mediaUri);

                    Toast.makeText(getActivity(), R.string.info_msg_sound_setting_complete, Toast.LENGTH_SHORT).show();
                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), R.string.error_msg_sound_setting_permission, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        // No item listener is needed because the OK handler reads the checked row from the
        // ListView.
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(getActivity())
                .setIcon(DialogManager.getDialogIcon(getActivity(), 1)).setTitle(R.string.sound_kind_message)
                .setSingleChoiceItems(items, 0, null)
                .setPositiveButton(getActivity().getString(R.string.COMMON_01), okListener)
                .setNegativeButton(getActivity().getString(R.string.COMMON_02), null);

        return builder.create();
    }

    /**
     * 表示しているダイアログで選択されている音の種類から、種類を表す int値を取得する。
     *
     * @param selected_pos ラジオボタンで選択されている項目の位置
     * @return 選択されている音の種類(RingtoneManagerのTYPE値)、不正な位置の場合は-1
     */
    private int getSoundType(int selected_pos) {
        // Position 2 returns RingtoneManager.TYPE_ALARM. Any position outside 0..2, such as -1
        // when no row is checked, returns -1.
        switch (selected_pos) {
            case 0:
                return RingtoneManager.TYPE_RINGTONE;
            case 1:
                return RingtoneManager.TYPE_NOTIFICATION;
            case 2:
                return RingtoneManager.TYPE_ALARM;
        }
        return -1;
    }
}
