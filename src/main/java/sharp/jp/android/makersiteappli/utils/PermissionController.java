/*
 * Runs the app's runtime-permission flows for media storage, phone, audio and notifications, and
 * also checks the write-settings app-op and keeps a persisted document-tree grant used as the
 * download folder. An instance is bound to a calling Activity through attachActivity. The check,
 * dialog and request methods then use that Activity for permission checks, SharedPreferences
 * flags, dialogs and system requests, so attachActivity must run before them. Each check method
 * either returns true when nothing is missing, or starts a system request or an explanatory dialog
 * and returns false; persisted first-request flags decide which of the two happens. The static
 * storage-access methods keep the next screen and the sound-dialog arguments in static fields, so
 * that takePersistableUriPermission, called with the folder-picker result, can continue from where
 * the request started.
 */
package sharp.jp.android.makersiteappli.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.PermissionChecker;
import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.DetailContentActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.Launcher;
import sharp.jp.android.makersiteappli.activity.SoundIncludingActivity;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.SoundInfo;

/**
 * The only instance state is the attached Activity. The storage-access flow keeps its state in
 * static fields, which every instance and caller shares.
 */
public class PermissionController {
    public final static String LOG_TAG = "PermissionController";

    /**
     * Name of the SharedPreferences file holding the media and audio first-request flags and the
     * notification count and date. resetNotificationDisplay clears this whole file, so all of
     * these reset together.
     */
    private final static String PERMISSION_CONTORLLER = "permission_contorller";
    /**
     * A separate preferences file that holds only the phone first-request flag, so clearing the
     * main file leaves the phone flag untouched.
     */
    private final static String PERMISSION_PHONE_CONTORLLER = "permission_phone_contorller";
    /**
     * When false or absent, the media request has not yet been shown in the current cycle.
     * isFirstRequest(true) sets it to true and initFirstFlg sets it back to false.
     */
    private final static String KEY_REQUEST_PERMISSION_AT_FIRST = "request_permissions_at_first";
    private final static String KEY_REQUEST_PHONE_PERMISSION_AT_FIRST = "request_phone_permissions_at_first";

    /**
     * How many times showRequestNotificationPermissionFirst has sent the notification request.
     * putNotificationDisplay stops increasing it at 3.
     */
    private final static String KEY_NOTIFICATION_DISPLAY_COUNT = "key_notification_display_count";
    /**
     * Epoch milliseconds of the last notification request. checkNotificationElapsedTime reads it
     * and defaults to 0 when it was never written.
     */
    private final static String KEY_NOTIFICATION_DISPLAY_DATE = "key_notification_display_date";

    /**
     * The audio first-request flag is stored in the main PERMISSION_CONTORLLER file, not in a file
     * of its own like the phone flag.
     */
    private final static String KEY_REQUEST_AUDIO_PERMISSION_AT_FIRST = "request_audio_permissions_at_first";

    /**
     * Dialog types accepted by showDialog, showPhoneDialog and showAudioDialog. Any other value
     * gives a dialog with no title, message or buttons, only the cancel handling.
     */
    public final static int DLGTYPE_CONFIRM_FIRST = 1;
    public final static int DLGTYPE_CONFIRM_SECOND = 2;
    /**
     * Used by checkOp. For this type the settings button opens the write-settings screen instead
     * of the app details screen.
     */
    public final static int DLGTYPE_CONFIRM_SETTING_OP = 3;

    /**
     * Request code that showSettingActivity passes to startActivityForResult. The Activity's
     * onActivityResult gets it back when the user returns from settings.
     */
    public final static int REQUEST_CODE_SETTING_APP = 999;

    public final static int REQUEST_RETURN_SPLASH = 1000;

    public final static int REQUEST_RETURN_USAGE_STATS = 1002;

    /**
     * Request code for the notification settings screen opened by showNotificationActivity.
     */
    public final static int REQUEST_CODE_NOTIFICATION_APP = 1003;

    /**
     * Request code for the document-tree picker started from requestStorageAccessPermission.
     * takePersistableUriPermission reads the picked tree from the returned Intent's getData().
     */
    public final static int REQUEST_STORAGE_ACCESS_PERMISSION = 1001;

    /**
     * Media permission checked below TIRAMISU. From TIRAMISU on, TARGET_VIDEO_IMAGES_PERMISSION is
     * checked instead.
     */
    public static final String[] TARGET_PERMISSON = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] TARGET_VIDEO_IMAGES_PERMISSION = {
            android.Manifest.permission.READ_MEDIA_VIDEO,
            android.Manifest.permission.READ_MEDIA_IMAGES
    };

    /**
     * Phone permission checked by isPhonePermissionDenied. getDeniedPhonePermissions adds a
     * version-dependent entry on top of it.
     */
    public static final String[] TARGET_PHONE_PERMISSION = {
            android.Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Checked only from TIRAMISU on, because checkNotificationPermission skips the check on
     * earlier versions.
     */
    public static final String[] TARGET_NOTIFICATION_PERMISSION = {
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * checkAudioPermission returns early below TIRAMISU, so this permission is only checked from
     * TIRAMISU on.
     */
    public static final String[] TARGET_AUDIO_PERMISSION = {
            android.Manifest.permission.READ_MEDIA_AUDIO
    };

    /**
     * Button labels also serve as result ids. Listeners receive the string resource id of the
     * pressed button, and the onClick switches below branch on those ids, so changing a label
     * resource here also changes the routing.
     */
    public static final int STRING_ID_BTN_CANCEL = R.string.COMMON_02;
    /**
     * Also reported when a dialog is cancelled, for example with the back key, so a cancel takes
     * the same path as the exit button.
     */
    public static final int STRING_ID_BTN_END_DIALOG = R.string.COMMON_30;//アプリを終了
    public static final int STRING_ID_BTN_SETTING_DIALOG = R.string.COMMON_29;//設定変更
    public static final int STRING_ID_BTN_NEXT = R.string.COMMON_NEXT;//次へ

    // 呼び出し元Activity
    Activity mActivity;

    /**
     * Says where takePersistableUriPermission continues once the user has picked a folder.
     * requestStorageAccessPermission stores the value in mNextScreen.
     */
    public enum NextScreen {
        TOP,
        DETAIL,
        SOUND,
        SOUND_DOWNLOAD,
        DOWNLOAD
    }

    /**
     * 呼び出し元Activityをセット
     */
    public void attachActivity(Activity activity) {
        // Call this before the check, dialog and request methods, because they all dereference
        // mActivity.
        mActivity = activity;
    }

    /**
     * Returns true as soon as any of the version-appropriate media permissions is not granted. For
     * example, on TIRAMISU with video granted and images denied, the second pass of the loop
     * returns true.
     */
    public boolean isPermissionDenied(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13以降はパーミッションを変更
            for (int i = 0; i < TARGET_VIDEO_IMAGES_PERMISSION.length; i++) {
                if (!hasPermission(context, TARGET_VIDEO_IMAGES_PERMISSION[i])) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < TARGET_PERMISSON.length; i++) {
                if (!hasPermission(context, TARGET_PERMISSON[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as not granted, including a denial
        // through the app-op.
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Checks the same set as isPermissionDenied, but collects the denied entries and checks
     * against mActivity. Returns null instead of an empty array when everything is granted, so
     * callers must test for null.
     */
    public String[] getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13以降はパーミッションを変更
            for (int i = 0; i < TARGET_VIDEO_IMAGES_PERMISSION.length; i++) {
                if (!hasPermission(mActivity, TARGET_VIDEO_IMAGES_PERMISSION[i])) {
                    denied.add(TARGET_VIDEO_IMAGES_PERMISSION[i]);
                }
            }
        } else {
            for (int i = 0; i < TARGET_PERMISSON.length; i++) {
                if (!hasPermission(mActivity, TARGET_PERMISSON[i])) {
                    denied.add(TARGET_PERMISSON[i]);
                }
            }
        }

        if (denied.isEmpty()) {
            return null;
        }
        return denied.toArray(new String[]{});
    }

    /**
     * StartDialogを表示。
     *
     * @param type     タイプ
     * @param listener listener
     */
    public void showDialog(int type, PermissionDialogListener listener) {
        // With a Launcher and isSorHigher true, the dialog comes from the material builder and
        // setPermissionDialog fills it. Otherwise the PermissionDialog subclass fills itself in
        // its constructor. Both paths end with the same text, buttons and cancel handling.
        if (CommonUtils.isSorHigher() && mActivity instanceof Launcher) {
            AlertDialog alertDialog = AlertDialogUtils.getMaterialAlertDialogBuilder(mActivity).create();
            setPermissionDialog(mActivity, type, alertDialog, listener);
            alertDialog.show();
        } else {
            PermissionDialog dialog = new PermissionDialog(mActivity, type, listener);
            dialog.show();
        }
    }

    /**
     * Lets the fallback dialog be configured at construction. As an inner class, it reaches the
     * enclosing controller's setPermissionDialog.
     */
    protected class PermissionDialog extends AlertDialog {

        public PermissionDialog(Context context, int type, PermissionDialogListener listener) {
            super(context);

            // Runs before show(), so the title, message and buttons are in place when the dialog
            // first appears.
            PermissionController.this.setPermissionDialog(context, type, this, listener);

        }
    }

    /**
     * Fills alertDialog for the given type. isFP and the OS version choose the resources. For
     * example, DLGTYPE_CONFIRM_SECOND on O or later with isFP false uses the after_o SP message
     * and the to_settings button.
     */
    private void setPermissionDialog(Context context, int type, AlertDialog alertDialog, final PermissionDialogListener listener) {
        // Taps outside the dialog are ignored, so the only ways out are the two buttons or a
        // cancel such as the back key, which is reported as the exit button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                if (null != listener) {
                    listener.onClick(STRING_ID_BTN_END_DIALOG);
                }
            }
        });

        // Dialog 文言表示
        switch (type) {
            case DLGTYPE_CONFIRM_FIRST:
                if (DeviceInfo.getDeviceInfo(context).isFP()) {
                    setContent(context, R.string.permission_title_app_fp, R.string.permission_msg_first_FP, STRING_ID_BTN_END_DIALOG, STRING_ID_BTN_NEXT, alertDialog, listener);
                } else {
                    setContent(context, R.string.permission_title_app, R.string.permission_msg_image_first_SP, R.string.permission_btn_exit_app, R.string.permission_btn_display_dialog, alertDialog, listener);
                }
                break;
            case DLGTYPE_CONFIRM_SECOND:
                // Below O, the same before_n message and buttons are used whether isFP is true or
                // not.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (DeviceInfo.getDeviceInfo(context).isFP()) {
                        setContent(context, R.string.permission_title_app_fp, R.string.permission_msg_second_after_o_FP, STRING_ID_BTN_END_DIALOG, STRING_ID_BTN_SETTING_DIALOG, alertDialog, listener);
                    } else {
                        setContent(context, R.string.permission_title_app, R.string.permission_msg_image_second_after_o_SP, R.string.permission_btn_exit_app, R.string.permission_btn_to_settings, alertDialog, listener);
                    }
                } else {
                    setContent(context, R.string.permission_title_app, R.string.permission_msg_image_second_before_n_SP, R.string.permission_btn_exit_app, R.string.permission_btn_to_settings, alertDialog, listener);
                }
                break;
            case DLGTYPE_CONFIRM_SETTING_OP:
                // Offers cancel and settings buttons. The listener decides which settings screen
                // the positive button opens.
                setContent(context, R.string.permission_title_access, R.string.permission_msg_appop, STRING_ID_BTN_CANCEL, STRING_ID_BTN_SETTING_DIALOG, alertDialog, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Labels are resolved from the resource ids, but each button reports the raw id, not the
     * button index. For example, pressing a negative button built with permission_btn_exit_app
     * calls listener.onClick(R.string.permission_btn_exit_app). With a null listener the buttons
     * only close the dialog.
     */
    private void setContent(Context context, int title, int msg, int negative, int positive, AlertDialog alertDialog, final PermissionDialogListener listener) {
        String strDialogTitle = context.getString(title);
        String strDialogMsg = context.getString(msg);
        alertDialog.setTitle(strDialogTitle);
        alertDialog.setMessage(strDialogMsg);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                context.getString(negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != listener) {
                            listener.onClick(negative);
                        }
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getString(positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != listener) {
                            listener.onClick(positive);
                        }
                    }
                });
    }

    /**
     * Receives the string resource id of the pressed button, or STRING_ID_BTN_END_DIALOG when the
     * dialog is cancelled.
     */
    public interface PermissionDialogListener {
        public void onClick(int id);
    }

    /**
     * フォン許可status変更のStartDialogを表示。
     *
     * @param type     タイプ
     * @param listener listener
     */
    public void showPhoneDialog(int type, PhonePermissionDialogListener listener) {
        // Chooses the dialog the same way as showDialog, but fills it through
        // setPhonePermissionDialog with the phone texts.
        if (CommonUtils.isSorHigher() && mActivity instanceof Launcher) {
            AlertDialog alertDialog = AlertDialogUtils.getMaterialAlertDialogBuilder(mActivity).create();
            setPhonePermissionDialog(mActivity, type, alertDialog, listener);
            alertDialog.show();
        } else {
            PhonePermissionDialog dialog = new PhonePermissionDialog(mActivity, type, listener);
            dialog.show();
        }
    }

    /**
     * Fallback phone dialog, configured in its constructor through the enclosing controller.
     */
    protected class PhonePermissionDialog extends AlertDialog {

        public PhonePermissionDialog(Context context, int type, PhonePermissionDialogListener listener) {
            super(context);

            PermissionController.this.setPhonePermissionDialog(context, type, this, listener);

        }
    }

    /**
     * Same structure as setPermissionDialog, with phone message resources for the first and second
     * types. The settings-op type reuses the shared app-op message.
     */
    private void setPhonePermissionDialog(Context context, int type, AlertDialog alertDialog, final PhonePermissionDialogListener listener) {
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                if (null != listener) {
                    listener.onClick(STRING_ID_BTN_END_DIALOG);
                }
            }
        });

        // Dialog 文言表示
        switch (type) {
            case DLGTYPE_CONFIRM_FIRST:
                if (DeviceInfo.getDeviceInfo(context).isFP()) {
                    setContentPhone(context, R.string.permission_title_app_fp, R.string.permission_msg_phone_first_FP, STRING_ID_BTN_END_DIALOG, STRING_ID_BTN_NEXT, alertDialog, listener);
                } else {
                    setContentPhone(context, R.string.permission_title_app, R.string.permission_msg_phone_first_SP, R.string.permission_btn_exit_app, R.string.permission_btn_display_dialog, alertDialog, listener);
                }
                break;
            case DLGTYPE_CONFIRM_SECOND:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (DeviceInfo.getDeviceInfo(context).isFP()) {
                        setContentPhone(context, R.string.permission_title_app_fp, R.string.permission_msg_phone_second_after_o_FP, STRING_ID_BTN_END_DIALOG, STRING_ID_BTN_SETTING_DIALOG, alertDialog, listener);
                    } else {
                        setContentPhone(context, R.string.permission_title_app, R.string.permission_msg_phone_second_after_o_SP, R.string.permission_btn_exit_app, R.string.permission_btn_to_settings, alertDialog, listener);
                    }
                } else {
                    setContentPhone(context, R.string.permission_title_app, R.string.permission_msg_phone_second_before_n_SP, R.string.permission_btn_exit_app, R.string.permission_btn_to_settings, alertDialog, listener);
                }
                break;
            case DLGTYPE_CONFIRM_SETTING_OP:
                setContentPhone(context, R.string.permission_title_access, R.string.permission_msg_appop, STRING_ID_BTN_CANCEL, STRING_ID_BTN_SETTING_DIALOG, alertDialog, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Same button wiring as setContent: each button reports its own label's resource id to the
     * phone listener.
     */
    private void setContentPhone(Context context, int title, int msg, int negative, int positive, AlertDialog alertDialog, final PhonePermissionDialogListener listener) {
        String strDialogTitle = context.getString(title);
        String strDialogMsg = context.getString(msg);
        alertDialog.setTitle(strDialogTitle);
        alertDialog.setMessage(strDialogMsg);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                context.getString(negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != listener) {
                            listener.onClick(negative);
                        }
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getString(positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != listener) {
                            listener.onClick(positive);
                        }
                    }
                });
    }

    /**
     * Gets a label resource id, or STRING_ID_BTN_END_DIALOG when the dialog is cancelled.
     */
    public interface PhonePermissionDialogListener {
        public void onClick(int id);
    }

    /**
     * 音声許可status変更のStartDialogを表示。
     *
     * @param type     タイプ
     * @param listener listener
     */
    public void showAudioDialog(int type, AudioPermissionDialogListener listener) {
        // Chooses the dialog the same way as showDialog, but fills it through
        // setAudioPermissionDialog.
        if (CommonUtils.isSorHigher() && mActivity instanceof Launcher) {
            AlertDialog alertDialog = AlertDialogUtils.getMaterialAlertDialogBuilder(mActivity).create();
            setAudioPermissionDialog(mActivity, type, alertDialog, listener);
            alertDialog.show();
        } else {
            AudioPermissionDialog dialog = new AudioPermissionDialog(mActivity, type, listener);
            dialog.show();
        }
    }

    /**
     * Fallback audio dialog, configured in its constructor through the enclosing controller.
     */
    protected class AudioPermissionDialog extends AlertDialog {

        public AudioPermissionDialog(Context context, int type, AudioPermissionDialogListener listener) {
            super(context);

            PermissionController.this.setAudioPermissionDialog(context, type, this, listener);

        }
    }

    /**
     * Same structure as setPermissionDialog, with the audio resources used where the SP branches
     * apply.
     */
    private void setAudioPermissionDialog(Context context, int type, AlertDialog alertDialog, final AudioPermissionDialogListener listener) {
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                if (null != listener) {
                    listener.onClick(STRING_ID_BTN_END_DIALOG);
                }
            }
        });

        // Dialog 文言表示
        switch (type) {
            case DLGTYPE_CONFIRM_FIRST:
                if (DeviceInfo.getDeviceInfo(context).isFP()) {
                    setContentAudio(context, R.string.permission_title_app_fp, R.string.permission_msg_phone_first_FP, STRING_ID_BTN_END_DIALOG, STRING_ID_BTN_NEXT, alertDialog, listener);
                } else {
                    setContentAudio(context, R.string.permission_title_app, R.string.permission_msg_audio_first_SP, R.string.permission_btn_exit_app, R.string.permission_btn_display_dialog, alertDialog, listener);
                }
                break;
            case DLGTYPE_CONFIRM_SECOND:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (DeviceInfo.getDeviceInfo(context).isFP()) {
                        setContentAudio(context, R.string.permission_title_app_fp, R.string.permission_msg_second_after_o_FP, STRING_ID_BTN_END_DIALOG, STRING_ID_BTN_SETTING_DIALOG, alertDialog, listener);
                    } else {
                        setContentAudio(context, R.string.permission_title_app, R.string.permission_msg_audio_second_after_o_SP, R.string.permission_btn_exit_app, R.string.permission_btn_to_settings, alertDialog, listener);
                    }
                } else {
                    setContentAudio(context, R.string.permission_title_app, R.string.permission_msg_audio_second_before_n_SP, R.string.permission_btn_exit_app, R.string.permission_btn_to_settings, alertDialog, listener);
                }
                break;
            case DLGTYPE_CONFIRM_SETTING_OP:
                setContentAudio(context, R.string.permission_title_access, R.string.permission_msg_appop, STRING_ID_BTN_CANCEL, STRING_ID_BTN_SETTING_DIALOG, alertDialog, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Same button wiring as setContent, reporting the label resource id to the audio listener.
     */
    private void setContentAudio(Context context, int title, int msg, int negative, int positive, AlertDialog alertDialog, final AudioPermissionDialogListener listener) {
        String strDialogTitle = context.getString(title);
        String strDialogMsg = context.getString(msg);
        alertDialog.setTitle(strDialogTitle);
        alertDialog.setMessage(strDialogMsg);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                context.getString(negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != listener) {
                            listener.onClick(negative);
                        }
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getString(positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != listener) {
                            listener.onClick(positive);
                        }
                    }
                });
    }

    /**
     * Gets a label resource id, or STRING_ID_BTN_END_DIALOG when the dialog is cancelled.
     */
    public interface AudioPermissionDialogListener {
        public void onClick(int id);
    }

    /**
     * 設定を起動
     *
     * @param action
     */
    public void showSettingActivity(String action) {
        // The package: data URI points the action at this app's own page, for actions that accept
        // one, such as application details or write settings. If no Activity handles the action,
        // the error is only printed and the current screen stays.
        Intent intent = new Intent(action);
        try {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
            mActivity.startActivityForResult(intent, REQUEST_CODE_SETTING_APP);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知権限区画画面を起動
     *
     */
    public void showNotificationActivity() {
        // Opens the app notification settings. The package is passed through EXTRA_APP_PACKAGE as
        // a literal string, not through getPackageName().
        try {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, "sharp.jp.android.makersiteappli");
            /*Android標準アプリ通知表示の設定を行う画面を起動する*/
            mActivity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_APP);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * PermissionContorller の二重表示を抑制。
     * 永続フラグがinactiveの場合に表示してactiveにする。
     *
     * @param reset trueの場合永続フラグをactiveにする
     * @return true パーミッションを今の状態で表示する。false 表示しない（既に表示済み）
     */
    public boolean isFirstRequest(boolean reset) {
        // Returns true while the stored flag is false or absent. With reset true, the same call
        // also stores true. On a fresh install: isFirstRequest(false) returns true,
        // isFirstRequest(true) returns true and stores true, and a following isFirstRequest(false)
        // returns false.
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_CONTORLLER, Context.MODE_PRIVATE);
        if (pref.getBoolean(KEY_REQUEST_PERMISSION_AT_FIRST, false) == false) {
            if (reset) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(KEY_REQUEST_PERMISSION_AT_FIRST, true);
                editor.apply();
            }
            return true;
        }
        return false;
    }

    /**
     * 永続フラグをinactiveにする。
     */
    private void initFirstFlg() {
        // Clears the flag so the next checkPermission treats the request as a first request again.
        // Called when everything is granted or when the user exits from the dialog.
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_CONTORLLER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_REQUEST_PERMISSION_AT_FIRST, false);
        editor.apply();
    }

    /**
     * パーミッションのチェックを行う。
     * 許可されていなければダイアログ表示。
     *
     * @return true 許可されている false 許可されていない
     */
    public boolean checkPermission() {
        // When something is denied and the flag is unset, shouldRequestPermission(false) is true
        // and isFirstRequest(true) sets the flag, so the system request appears directly. Once the
        // flag is set: if every denied permission still allows a rationale, the first explanation
        // dialog appears; if any does not, the second dialog, which points to settings, appears.
        if (isPermissionDenied(mActivity)) {
            if (shouldRequestPermission(false)) {
                // no problem
                if (isFirstRequest(true) == true) {
                    // システムのダイアログ表示後、EXIT or キャンセルの場合は永続フラグをinactiveにする。
                    // 次の起動でも表示する為
                    showRequestPermission();
                } else {
                    showPermissionDialog(DLGTYPE_CONFIRM_FIRST);
                }
            } else {
                // should be explain permission
                showPermissionDialog(DLGTYPE_CONFIRM_SECOND);
            }
            // false tells the caller that a system request or dialog is now pending, and its
            // outcome arrives later through the permission callback or a button.
            return false;
        } else {
            // Everything is granted, so the flag is reset. A later revocation then starts again
            // with the system request.
            initFirstFlg();
        }
        return true;
    }

    /**
     * Sends button ids back into the flow. Exit clears the flag and finishes the Activity. Next/OK
     * asks again with reset true. Settings opens the write-settings page for
     * DLGTYPE_CONFIRM_SETTING_OP and the app details page for the other types.
     */
    private void showPermissionDialog(final int type) {
        showDialog(type, new PermissionDialogListener() {
            public void onClick(int id) {
                switch (id) {
                    // A cancel also lands here, because the cancel listener reports
                    // STRING_ID_BTN_END_DIALOG.
                    case STRING_ID_BTN_END_DIALOG: //EXIT
                    case R.string.permission_btn_exit_app:
                        initFirstFlg();
                        mActivity.finish();
                        break;
                    case STRING_ID_BTN_NEXT: //次へ
                    case R.string.permission_btn_display_dialog://OK
                        // reset true makes this check also mark the first request as done. If the
                        // user has blocked further prompts, the settings dialog is shown instead
                        // of the system request.
                        if (shouldRequestPermission(true) == true) {
                            showRequestPermission();
                        } else {
                            showPermissionDialog(DLGTYPE_CONFIRM_SECOND);
                        }
                        break;
                    case STRING_ID_BTN_SETTING_DIALOG: //設定変更
                    case R.string.permission_btn_to_settings://設定変更
                        // type is captured from the enclosing call, so the same button id opens
                        // different settings depending on which dialog was shown.
                        if (type == DLGTYPE_CONFIRM_SETTING_OP) {
                            showSettingActivity(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        } else {
                            showSettingActivity(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * パーミッション許可要求を表示する必要があるかを判定
     *
     * @param reset trueの場合永続フラグをactiveにする
     * @return true 表示する false 表示しない（既に表示済み or don't ask againにチェックを入れた）
     */

    private boolean shouldRequestPermission(boolean reset) {
        // While the first-request flag is unset, this returns true without consulting the
        // rationale. After that, it returns false if any denied permission has
        // shouldShowRequestPermissionRationale false, which the platform reports after a "don't
        // ask again" denial. For example, images rationale true and video rationale false gives
        // false.
        String[] target = getDeniedPermissions();
        if (isFirstRequest(reset) == true) {
            return true;
        }

        for (String permission : target) {
            if (mActivity.shouldShowRequestPermissionRationale(permission) == false) {
                // システムダイアログ表示結果： don't ask aggain にチェックした場合、falseが返る
                return false;
            }
        }
        return true;
    }

    /**
     * Requests only the entries that are still denied, and sends nothing when all are granted.
     * Every requestPermissions call in this class uses request code 0.
     */
    private void showRequestPermission() {
        String[] strs = getDeniedPermissions();
        if (strs != null) {
            mActivity.requestPermissions(strs, 0);
        }
    }

    /**
     * AppOps の状態チェック（Android 6以降）。
     * 許可がなければダイアログ表示。
     *
     * @return 許可ある場合true 許可ない場合false
     */
    public boolean checkOp() {
        // Below M the write-settings app-op is not checked: the method returns true and shows no
        // dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // "appops" is the service name behind Context.APP_OPS_SERVICE.
        AppOpsManager aom = (AppOpsManager) mActivity.getSystemService("appops");
        int result;
        boolean value = false;
        try {
            // Mapping of results: MODE_ALLOWED gives true, MODE_ERRORED gives false, MODE_DEFAULT
            // falls back to whether WRITE_SETTINGS is granted, and any other mode, such as
            // MODE_IGNORED, gives false.
            result = aom.checkOp("android:write_settings", android.os.Process.myUid(), mActivity.getPackageName());
            switch (result) {
                case AppOpsManager.MODE_ALLOWED:
                    value = true;
                    break;
                case AppOpsManager.MODE_ERRORED:
                    value = false;
                    break;
                case AppOpsManager.MODE_DEFAULT:
                    // パーミッションの付与状態で判定する
                    value = (mActivity.checkCallingOrSelfPermission("android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED) ? true : false;
                    break;
                default:
                    value = false;
            }
        } catch (Exception e) {
            // 取得できない場合は許可なしとして扱う
        }

        // Any false result shows the DLGTYPE_CONFIRM_SETTING_OP dialog, including false left by an
        // exception above. That dialog's positive button opens the write-settings screen.
        if (value == false) {
            showPermissionDialog(DLGTYPE_CONFIRM_SETTING_OP);
        }
        return value;
    }

    /**
     * フォン許可status
     *
     * @param context
     * @return
     */
    public boolean isPhonePermissionDenied(Context context) {
        // Returns true as soon as one phone permission is not granted.
        for (int i = 0; i < TARGET_PHONE_PERMISSION.length; i++) {
            if (!hasPermission(context, TARGET_PHONE_PERMISSION[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Android パーミッションのチェックを行う。
     * 許可されていなければダイアログ表示。（フォン許可status変更）
     *
     * @return true 許可されている false 許可されていない
     */
    public boolean checkPhonePermission() {
        // Same decision flow as checkPermission, but over the phone permissions, with the flag
        // kept in its own preferences file.
        if (isPhonePermissionDenied(mActivity)) {
            if (shouldRequestPhonePermission(false)) {
                // no problem
                if (isFirstPhoneRequest(true) == true) {
                    // システムのダイアログ表示後、EXIT or キャンセルの場合は永続フラグをinactiveにする。
                    // 次の起動でも表示する為
                    showRequestPhonePermission();
                } else {
                    showPhonePermissionDialog(DLGTYPE_CONFIRM_FIRST);
                }
            } else {
                // should be explain permission
                showPhonePermissionDialog(DLGTYPE_CONFIRM_SECOND);
            }
            return false;
        } else {
            initPhoneFirstFlg();
        }
        return true;
    }

    /**
     * Routes buttons like showPermissionDialog, but the exit button resets the phone flag and
     * next/OK goes back through shouldRequestPhonePermission.
     */
    private void showPhonePermissionDialog(final int type) {
        showPhoneDialog(type, new PhonePermissionDialogListener() {
            public void onClick(int id) {
                switch (id) {
                    case STRING_ID_BTN_END_DIALOG:
                    case R.string.permission_btn_exit_app:
                        initPhoneFirstFlg();
                        mActivity.finish();
                        break;
                    case STRING_ID_BTN_NEXT:
                    case R.string.permission_btn_display_dialog:
                        if (shouldRequestPhonePermission(true) == true) {
                            showRequestPhonePermission();
                        } else {
                            showPhonePermissionDialog(DLGTYPE_CONFIRM_SECOND);
                        }
                        break;
                    case STRING_ID_BTN_SETTING_DIALOG: //設定変更
                    case R.string.permission_btn_to_settings:
                        if (type == DLGTYPE_CONFIRM_SETTING_OP) {
                            showSettingActivity(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        } else {
                            showSettingActivity(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts from TARGET_PHONE_PERMISSION and adds one version-dependent check: READ_PHONE_NUMBERS
     * from R on, otherwise READ_PHONE_STATE. Returns null when nothing is denied.
     */
    public String[] getDeniedPhonePermissions() {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < TARGET_PHONE_PERMISSION.length; i++) {
            if (!hasPermission(mActivity, TARGET_PHONE_PERMISSION[i])) {
                denied.add(TARGET_PHONE_PERMISSION[i]);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!hasPermission(mActivity, Manifest.permission.READ_PHONE_NUMBERS)) {
                denied.add(Manifest.permission.READ_PHONE_NUMBERS);
            }
        } else {
            if (!hasPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
                denied.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        if (denied.isEmpty()) {
            return null;
        }
        return denied.toArray(new String[]{});
    }

    /**
     * Same rule as shouldRequestPermission while the flag is unset. Once the flag is set, it
     * returns false when nothing is denied or when any denied permission no longer allows a
     * rationale.
     */
    public boolean shouldRequestPhonePermission(boolean reset) {
        String[] target = getDeniedPhonePermissions();
        if (isFirstPhoneRequest(reset) == true) {
            return true;
        }

        if (target == null) {
            return false;
        }

        for (String permission : target) {
            if (mActivity.shouldShowRequestPermissionRationale(permission) == false) {
                // システムダイアログ表示結果： don't ask aggain にチェックした場合、falseが返る
                return false;
            }
        }
        return true;
    }

    /**
     * Asks only for the denied phone permissions, using request code 0.
     */
    private void showRequestPhonePermission() {
        String[] strs = getDeniedPhonePermissions();
        if (strs != null) {
            mActivity.requestPermissions(strs, 0);
        }
    }

    /**
     * Writes to the phone-only preferences file, so resetNotificationDisplay does not affect this
     * flag.
     */
    private void initPhoneFirstFlg() {
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_PHONE_CONTORLLER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_REQUEST_PHONE_PERMISSION_AT_FIRST, false);
        editor.apply();
    }

    /**
     * Same contract as isFirstRequest, but reads and writes the phone flag in
     * PERMISSION_PHONE_CONTORLLER.
     */
    private boolean isFirstPhoneRequest(boolean reset) {
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_PHONE_CONTORLLER, Context.MODE_PRIVATE);
        if (pref.getBoolean(KEY_REQUEST_PHONE_PERMISSION_AT_FIRST, false) == false) {
            if (reset) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(KEY_REQUEST_PHONE_PERMISSION_AT_FIRST, true);
                editor.apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when POST_NOTIFICATIONS is not granted. Only checkNotificationPermission's
     * TIRAMISU branch calls it here.
     */
    public boolean isNotificationPermissionDenied(Context context) {
        for (int i = 0; i < TARGET_NOTIFICATION_PERMISSION.length; i++) {
            if (!hasPermission(context, TARGET_NOTIFICATION_PERMISSION[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only from TIRAMISU on, and only while the stored count is 0, does this send the system
     * request and return false. In every other case it returns true, even if notifications remain
     * denied.
     */
    public boolean checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (isNotificationPermissionDenied(mActivity)) {
                if (checkNotificationFirst()) {
                    showRequestNotificationPermissionFirst();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Records the current time as the last prompt on every call, but stops counting at 3: the
     * count goes 0, 1, 2, 3 and then stays at 3.
     */
    public void putNotificationDisplay() {
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_CONTORLLER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        long mills = System.currentTimeMillis();
        editor.putLong(KEY_NOTIFICATION_DISPLAY_DATE, mills);
        int nCount = pref.getInt(KEY_NOTIFICATION_DISPLAY_COUNT, 0);
        if (nCount < 3) {
            editor.putInt(KEY_NOTIFICATION_DISPLAY_COUNT, (nCount + 1));
        }
        editor.apply();
    }

    /**
     * Clears the whole PERMISSION_CONTORLLER file. This resets the media and audio first-request
     * flags along with the notification count and date.
     */
    public void resetNotificationDisplay() {
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_CONTORLLER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns 0 when nothing has been recorded yet.
     */
    public int getNotificationCount() {
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_CONTORLLER, Context.MODE_PRIVATE);
        return pref.getInt(KEY_NOTIFICATION_DISPLAY_COUNT, 0);
    }

    /**
     * True only before any prompt has been recorded.
     */
    private boolean checkNotificationFirst() {
        int cnt = getNotificationCount();
        if (cnt == 0) {
            return true;
        }
        return false;
    }

    /**
     * A month is taken as 30 days, 2,592,000,000 ms. The 24L keeps that product in long, because
     * it is beyond the int range. Integer division rounds down, so true needs at least 180 days:
     * 179 days gives 5 and false, 180 days gives 6 and true.
     */
    public boolean checkNotificationElapsedTime() {
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_CONTORLLER, Context.MODE_PRIVATE);
        long savedNotificationDisplayDate = pref.getLong(KEY_NOTIFICATION_DISPLAY_DATE, 0);
        // With no saved date, the default 0 makes the elapsed time the full current epoch offset,
        // so the result is true. A saved time later than the clock gives a negative value and
        // false.
        long elapsedTime = System.currentTimeMillis() - savedNotificationDisplayDate;
        //1か月
        long mill = 24L * 60 * 60 * 1000 * 30;
        //経過月数
        long com = elapsedTime / mill;
        return com >= 6;
    }

    /**
     * Returns null when the notification permission is granted, so the callers below skip the
     * request.
     */
    public String[] getDeniedNotificationPermissions() {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < TARGET_NOTIFICATION_PERMISSION.length; i++) {
            if (!hasPermission(mActivity, TARGET_NOTIFICATION_PERMISSION[i])) {
                denied.add(TARGET_NOTIFICATION_PERMISSION[i]);
            }
        }

        if (denied.isEmpty()) {
            return null;
        }
        return denied.toArray(new String[]{});
    }

    /**
     * Counts the prompt before sending it, so checkNotificationFirst is false from then on and
     * checkNotificationPermission does not prompt again.
     */
    private void showRequestNotificationPermissionFirst() {
        String[] strs = getDeniedNotificationPermissions();
        if (strs != null) {
            putNotificationDisplay();
            mActivity.requestPermissions(strs, 0);
        }
    }

    /**
     * Sends the request without changing the stored count or date.
     */
    public void showRequestNotificationPermission() {
        String[] strs = getDeniedNotificationPermissions();
        if (strs != null) {
            mActivity.requestPermissions(strs, 0);
        }
    }

    /**
     * 音声許可status
     *
     * @param context
     * @return
     */
    public boolean isAudioPermissionDenied(Context context) {
        // Returns true as soon as one audio permission is not granted.
        for (int i = 0; i < TARGET_AUDIO_PERMISSION.length; i++) {
            if (!hasPermission(context, TARGET_AUDIO_PERMISSION[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Android パーミッションのチェックを行う。
     * 許可されていなければダイアログ表示。（音声許可status変更）
     *
     * @return true 許可されている false 許可されていない
     */
    public boolean checkAudioPermission() {
        // Below TIRAMISU this returns true without checking. Otherwise it follows the same flow as
        // checkPermission, using the audio flag stored in PERMISSION_CONTORLLER.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        if (isAudioPermissionDenied(mActivity)) {
            if (shouldRequestAudioPermission(false)) {
                // no problem
                if (isFirstAudioRequest(true) == true) {
                    // システムのダイアログ表示後、EXIT or キャンセルの場合は永続フラグをinactiveにする。
                    // 次の起動でも表示する為
                    showRequestAudioPermission();
                } else {
                    showAudioPermissionDialog(DLGTYPE_CONFIRM_FIRST);
                }
            } else {
                // should be explain permission
                showAudioPermissionDialog(DLGTYPE_CONFIRM_SECOND);
            }
            return false;
        } else {
            initAudioFirstFlg();
        }
        return true;
    }

    /**
     * Routes buttons like showPermissionDialog, but the exit button resets the audio flag and
     * next/OK goes back through shouldRequestAudioPermission.
     */
    private void showAudioPermissionDialog(final int type) {
        showAudioDialog(type, new AudioPermissionDialogListener() {
            public void onClick(int id) {
                switch (id) {
                    case STRING_ID_BTN_END_DIALOG:
                    case R.string.permission_btn_exit_app:
                        initAudioFirstFlg();
                        mActivity.finish();
                        break;
                    case STRING_ID_BTN_NEXT:
                    case R.string.permission_btn_display_dialog:
                        if (shouldRequestAudioPermission(true) == true) {
                            showRequestAudioPermission();
                        } else {
                            showAudioPermissionDialog(DLGTYPE_CONFIRM_SECOND);
                        }
                        break;
                    case STRING_ID_BTN_SETTING_DIALOG:
                    case R.string.permission_btn_to_settings:
                        if (type == DLGTYPE_CONFIRM_SETTING_OP) {
                            showSettingActivity(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        } else {
                            showSettingActivity(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns null when READ_MEDIA_AUDIO is granted.
     */
    public String[] getDeniedAudioPermissions() {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < TARGET_AUDIO_PERMISSION.length; i++) {
            if (!hasPermission(mActivity, TARGET_AUDIO_PERMISSION[i])) {
                denied.add(TARGET_AUDIO_PERMISSION[i]);
            }
        }

        if (denied.isEmpty()) {
            return null;
        }
        return denied.toArray(new String[]{});
    }

    /**
     * Once the first-request flag is set, returns false when nothing is denied or when a denied
     * permission no longer allows a rationale. While the flag is unset, it returns true.
     */
    public boolean shouldRequestAudioPermission(boolean reset) {
        String[] target = getDeniedAudioPermissions();
        if (isFirstAudioRequest(reset) == true) {
            return true;
        }

        if (target == null) {
            return false;
        }

        for (String permission : target) {
            if (mActivity.shouldShowRequestPermissionRationale(permission) == false) {
                // システムダイアログ表示結果： don't ask aggain にチェックした場合、falseが返る
                return false;
            }
        }
        return true;
    }

    /**
     * Asks only for the denied audio permission, using request code 0.
     */
    private void showRequestAudioPermission() {
        String[] strs = getDeniedAudioPermissions();
        if (strs != null) {
            mActivity.requestPermissions(strs, 0);
        }
    }

    /**
     * Shares the PERMISSION_CONTORLLER file, so resetNotificationDisplay also clears this flag.
     */
    private void initAudioFirstFlg() {
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_CONTORLLER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_REQUEST_AUDIO_PERMISSION_AT_FIRST, false);
        editor.apply();
    }

    /**
     * Same contract as isFirstRequest, applied to KEY_REQUEST_AUDIO_PERMISSION_AT_FIRST.
     */
    private boolean isFirstAudioRequest(boolean reset) {
        SharedPreferences pref = mActivity.getSharedPreferences(PERMISSION_CONTORLLER, Context.MODE_PRIVATE);
        if (pref.getBoolean(KEY_REQUEST_AUDIO_PERMISSION_AT_FIRST, false) == false) {
            if (reset) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(KEY_REQUEST_AUDIO_PERMISSION_AT_FIRST, true);
                editor.apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when a download folder still has to be chosen. That happens only when
     * isQorHigher is true, the app is not a system app, and no persisted tree URI resolves to an
     * existing DocumentFile. The first existing one is saved through
     * Constants.setDownloadFolderUri and ends the search with false.
     */
    public static boolean checkStorageAccessPermission(Activity activity) {
        boolean rtn = false;
        if (CommonUtils.isQorHigher()) {
            try {
                if (!GalapagosApplication.getIsSystemApp()) {
                    CommonUtils.logDebug(LOG_TAG, "非システムプリインアプリ");

                    List<UriPermission> listUriPermission = activity.getContentResolver().getPersistedUriPermissions();
                    // 存在チェック
                    rtn = (listUriPermission.size() == 0);
                    // Each URI that is missing or no longer exists sets true. For example, if the
                    // first URI is gone and the second exists, the first pass sets true and the
                    // second pass sets false and breaks.
                    for (int countUri = 0; countUri < listUriPermission.size(); countUri++) {
                        DocumentFile documentFile = DocumentFile.fromTreeUri(activity, listUriPermission.get(countUri).getUri());
                        if (null != documentFile && documentFile.exists()) {
                            CommonUtils.logDebug(LOG_TAG, "ダウンロードフォルダ設定済み");
                            Constants.setDownloadFolderUri(activity, listUriPermission.get(countUri).getUri());
                            rtn = false;
                            break;
                        }
                        // 有効なフォルダが未検出
                        rtn = true;
                    }
                } else {
                    CommonUtils.logDebug(LOG_TAG, "システムプリインアプリ");
                }
            } catch (Exception ex) {
            }
        } else {
            CommonUtils.logDebug(LOG_TAG, "Android9以下");
        }
        // An exception inside the try is swallowed, so rtn keeps whatever value it had when the
        // exception was thrown.
        CommonUtils.logDebug(LOG_TAG, "rtn : " + rtn);
        return rtn;
    }

    /**
     * Stores the navigation target in static fields before showing the dialog, because the picker
     * result arrives later in takePersistableUriPermission. Only one pending target is kept, so a
     * second call overwrites the first. OK opens the document-tree picker, and a cancel resumes
     * Launcher.continueOnCreate.
     */
    public static void requestStorageAccessPermission(final Activity activity, final NextScreen nextScreen, final Intent intent, final boolean isTransFromWeb) {
        mNextScreen = nextScreen;
        mNextScreenIntent = intent;
        mIsTransitFromWeb = isTransFromWeb;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.permission_title_download));
        builder.setMessage(activity.getString(R.string.permission_msg_download));
        builder.setPositiveButton(activity.getString(R.string.COMMON_11), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When isQorHigher is false or the app is a system app, the positive button only
                // dismisses. These are the same cases in which checkStorageAccessPermission
                // returns false.
                if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The read and write grant flags match the flags that
                    // takePersistableUriPermission later asks the content resolver to persist.
                    intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    try {
                        activity.startActivityForResult(intent, REQUEST_STORAGE_ACCESS_PERMISSION);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only a Launcher resumes after a cancel. Any other Activity just closes the
                // dialog.
                if (activity instanceof Launcher) {
                    ((Launcher) activity).continueOnCreate();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Stores the arguments for SoundIncludingActivity.showSoundDownloadingDialog, which
     * takePersistableUriPermission replays when mNextScreen is SOUND. They must be set before the
     * picker result arrives.
     */
    public static void setSoundDialogParam(SoundIncludingActivity.SoundDownloadCompleteListener listener, String dialogTitle, String strContentID, int strGiftPoint) {
        mListener = listener;
        mDialofTitle = dialogTitle;
        mContentID = strContentID;
        mGiftPoint = strGiftPoint;
    }

    /**
     * Stored for the SOUND_DOWNLOAD continuation, which passes it to onPositiveButtonClicked.
     */
    public static void setSoundInfo(SoundInfo soundInfo) {
        mSoundInfo = soundInfo;
    }

    /**
     * Defaults to TOP, for which takePersistableUriPermission saves the folder but does not
     * navigate anywhere.
     */
    private static NextScreen mNextScreen = NextScreen.TOP;

    private static Intent mNextScreenIntent;

    private static SoundIncludingActivity.SoundDownloadCompleteListener mListener;
    private static String mDialofTitle;
    private static String mContentID;
    private static int mGiftPoint;

    private static SoundInfo mSoundInfo;

    /**
     * Overwritten with the path of the picked tree URI by takePersistableUriPermission.
     */
    private static String STORAGE_PATH = "/tree/primary:Download";
    private static final String STORAGE_PATH_DOWNLOAD = "/tree/primary:Download";

    /**
     * Passed to CommonUtils.startActivityWithFlag together with mNextScreenIntent in the DETAIL
     * continuation.
     */
    private static boolean mIsTransitFromWeb = false;

    /**
     * Persists access to the picked tree, so that getPersistedUriPermissions in
     * checkStorageAccessPermission finds it on later runs. It then stores the tree as the download
     * folder and continues with the saved screen. Does nothing when activity or data is null, when
     * isQorHigher is false, for a system app, or when the result has no URI.
     */
    public static void takePersistableUriPermission(Activity activity, Intent data) {
        if (activity != null && data != null && CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            Uri uri = data.getData();
            if (uri != null) {
                STORAGE_PATH = uri.getPath();
                if (STORAGE_PATH != null) {

                    // The persisted flags must be among those granted with the picker result.
                    // requestStorageAccessPermission asked for read and write, and those are the
                    // two taken here.
                    activity.getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Constants.setDownloadFolderUri(activity, uri);

                    // DETAIL starts the saved Intent, and TOP stays where it is. SOUND replays the
                    // saved dialog once, and only on a SoundIncludingActivity. SOUND_DOWNLOAD and
                    // DOWNLOAD call the continuation on the current Activity.
                    if (mNextScreen == NextScreen.DETAIL) {
                        CommonUtils.startActivityWithFlag(mNextScreenIntent, activity, mIsTransitFromWeb);
                    } else if (mNextScreen == NextScreen.TOP) {
                        // TOPの場合は遷移しない
                    } else if (mNextScreen == NextScreen.SOUND && activity instanceof SoundIncludingActivity) {
                        if (mDialofTitle != null) {
                            ((SoundIncludingActivity) activity).showSoundDownloadingDialog
                                    (mListener, mDialofTitle, mContentID, mGiftPoint);
                            // Clearing the title marks the saved dialog arguments as used, so a
                            // later result without a new setSoundDialogParam call shows nothing.
                            mDialofTitle = null;
                        }
                    } else if (mNextScreen == NextScreen.SOUND_DOWNLOAD) {
                        ((SoundIncludingActivity) activity).onPositiveButtonClicked(mSoundInfo);
                    } else if (mNextScreen == NextScreen.DOWNLOAD) {
                        ((DetailContentActivity) activity).forClickDownload();
                    }
                }
            }
        }
    }

}
