/*
 * Builds and shows the app's alert dialogs through one shared manager bound to an Activity. Each
 * public show method fills a DialogData with icon, title, message, button listeners and back-key
 * handling, then posts it to a Handler. That Handler's handleMessage builds either a platform
 * AlertDialog or a Material one, shows it, and, when the data carries a name, records it in
 * mWorkingDialog. Named dialogs are unique per name: showing a new one closes a showing one of the
 * same name, hideDialog closes one by name through a second Handler, and a dismiss listener drops
 * the entry. prepareSingleton must run before sharedDialogManager returns anything but null, and
 * the Handlers are bound to the Looper of the thread that runs it.
 */
package sharp.jp.android.makersiteappli.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.Launcher;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * Final with a private constructor, so the only instances are the ones prepareSingleton creates.
 */
public final class DialogManager
{
    protected final static String TAG = "DialogManager";

    /**
     * Icon kinds passed to getDialogIcon; DIALOG_TYPE_DEFAULT matches none of its branches, so it
     * gets only the pre-Lollipop logo or no icon.
     */
    public final static int DIALOG_TYPE_DEFAULT = 0;
    public final static int DIALOG_TYPE_CONFIRM = 1;
    public final static int DIALOG_TYPE_NOTIFY = 2;
    public final static int DIALOG_TYPE_ERROR = 3;

    /**
     * Keys into mWorkingDialog. Dialogs shown under the same key replace each other, so
     * show_ui_error_18, show_ui_error_19, show_ui_error_20 and need_retry_scheme all share one
     * slot and a later one closes an earlier one still showing.
     */
    private final static String DIALOG_NAME_NETWORK_ERROR = "NETWORK_ERROR";
    private final static String DIALOG_NAME_VERSION_UP_CONFIRM = "VERSION_UP_CONFIRM";
    private final static String DIALOG_NAME_YOUTUBE_ERROR = "YOUTUBE_ERROR";

    /**
     * The Activity given to prepareSingleton; used for strings and builders, and cast back to
     * Activity in DefaultListenerRunnable to finish it.
     */
    private Context mContext;
    /**
     * Name-to-dialog map of dialogs currently shown under a name; only dialogs whose DialogData
     * has a non-null name are put here. Every read and write in this class happens inside
     * synchronized(mWorkingDialog).
     */
    private Map<String, Dialog> mWorkingDialog;

    /**
     * Error kinds accepted by showCareErrorDialog; any other value makes it show nothing.
     */
    public final static int ERROR_CARE_MOVIE_DATA_FAILED = 0;
    public final static int ERROR_CARE_CAMERA_START_FAILED = 1;
    public final static int ERROR_CARE_CANT_UPLOAD_ERROR = 2;
    public final static int ERROR_CARE_FILE_UPLOAD_ERROR = 3;
    public final static int ERROR_CARE_IMAGE_DATA_FAILED = 4;

    /**
     * Only reached from prepareSingleton, so mContext is always an Activity. Creating the instance
     * also runs the Handler field initialisers, which bind each Handler to the calling thread's
     * Looper.
     */
    private DialogManager(Context context) {
        mContext = context;
        mWorkingDialog = new HashMap<String, Dialog>();
    }
    
    /**
     * シングルトンをプリペア
     */
    public final static
    DialogManager prepareSingleton(Activity activity) {
        // Each call replaces the shared instance, so dialogs tracked by an earlier instance can no
        // longer be reached through sharedDialogManager or hideDialog.
        mSharedDialogManager = new DialogManager(activity);
        return mSharedDialogManager;
    }

    /**
     * 共有シングルトンを取得
     */
    public final synchronized static DialogManager sharedDialogManager() {
        // Returns null until prepareSingleton has run once, and afterwards the instance for the
        // most recently prepared Activity.
        return mSharedDialogManager;
    }

    /**
     * ダイアログのハンドラ
     */
    private Handler mDissmissDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String dialogName = (String)msg.obj;
            if (dialogName != null) {
                synchronized(mWorkingDialog) {
                    // A name with no entry, for example one already removed by its dismiss
                    // listener, is ignored.
                    if (mWorkingDialog.containsKey(dialogName)) {
                        Dialog dialog = mWorkingDialog.get(dialogName);
                        if (dialog != null) {
                            if (msg.what == DISMISS_DIALOG) {
                                dialog.dismiss();
                            }
                            else if (msg.what == CANCEL_DIALOG) {
                                dialog.cancel();
                            }
                            // Removed here as well as in the dismiss listener, so the name is free
                            // as soon as this message finishes.
                            mWorkingDialog.remove(dialogName);
                        }
                    }
                }
            }
        }
    };

    /**
     * Only these two values are ever sent, chosen by the cancel flag of hideDialog.
     */
    private final static int DISMISS_DIALOG = 0;
    private final static int CANCEL_DIALOG = 2;

    /**
     * Queues the close instead of doing it here, so it may be called from any thread. Both
     * Handlers share one Looper, so a hide queued after a show of the same name runs after that
     * show and closes the new dialog. A null name does nothing.
     */
    public void hideDialog(String dialogName, boolean cancel) {
        if (dialogName != null) {
            int what = cancel ? CANCEL_DIALOG : DISMISS_DIALOG;
            mDissmissDialogHandler.sendMessage(mDissmissDialogHandler.obtainMessage(what, 0, 0, dialogName));
        }
    }

    /**
     * Same as the two-argument form but after delay milliseconds. The name is resolved only when
     * the message runs, so whichever dialog holds the name then is the one closed, for example a
     * replacement shown during the delay.
     */
    public void hideDialog(String dialogName, boolean cancel, int delay) {
        if (dialogName != null) {
            int what = cancel ? CANCEL_DIALOG : DISMISS_DIALOG;
            mDissmissDialogHandler.sendMessageDelayed(
                    mDissmissDialogHandler.obtainMessage(what, 0, 0, dialogName), delay);
        }
    }

    /**
     * Handles messages posted by showDialog and builds a platform AlertDialog from the DialogData
     * in msg.obj.
     */
    private Handler mShowAlertDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //メインスレッドからの呼び出し
            final DialogData data = (DialogData)msg.obj;
            synchronized(mWorkingDialog) {
                //同名のダイアログが表示中なら閉じる
                if (data.mDialogName != null) {
                    // Only a showing dialog is closed and unregistered; a registered one that is
                    // no longer showing stays in the map until the put below overwrites it.
                    Dialog dialog = mWorkingDialog.get(data.mDialogName);
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            // dialog.getContext() wraps the context the builder used;
                            // getBaseContext unwraps one level so the code can test for an
                            // Activity and skip dismissing when it is finishing or destroyed.
                            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                            if (context instanceof Activity) {
                                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                                    try {
                                        dialog.dismiss();
                                    } catch (final Exception e) {
                                        //ignore by design
                                    }
                                }
                            }
                            else {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    //ignore by design
                                }
                            }

                            // Removed even when the Activity was finishing and the dismiss was
                            // skipped, so the new dialog can take the name.
                            mWorkingDialog.remove(data.mDialogName);
                        }
                    }
                }
                
                //新しいダイアログを表示
                AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(mContext);

                // An id of 0, as getDialogIcon returns on Lollipop and later when isFP() is false,
                // shows no icon.
                builder.setIcon(data.mIconResourceID);
                if (data.mTitle != null) {
                    builder.setTitle(data.mTitle);
                }
                if (data.mMessage != null) {
                    builder.setMessage(data.mMessage);
                }
                // The COMMON_12 fallback label applies only when a DefaultListener was built with
                // a null String; the int constructors always fill the text.
                if (data.mPositiveButtonListener != null) {
                    builder.setPositiveButton(
                            data.mPositiveButtonListener.mButtonText != null ?
                                    data.mPositiveButtonListener.mButtonText :
                                    mContext.getString(R.string.COMMON_12),
                            data.mPositiveButtonListener
                    );
                }
                if (data.mNegativeButtonListener != null) {
                    builder.setNegativeButton(
                            data.mNegativeButtonListener.mButtonText != null ?
                                    data.mNegativeButtonListener.mButtonText :
                                    mContext.getString(R.string.COMMON_12),
                            data.mNegativeButtonListener
                    );
                }
                // May be null. The back key then falls through to the dialog's default handling,
                // which cancels it when mCancelable is true.
                builder.setOnKeyListener(data.mBackKeyListener);
                builder.setCancelable(data.mCancelable);
                // Runs the back-key runnable when the dialog is cancelled, for example by
                // hideDialog with cancel set. BackKeyListener itself dismisses rather than
                // cancels, so a back press it handles does not reach here and its runnable runs
                // once.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (data != null
                                && data.mBackKeyListener != null
                                && data.mBackKeyListener.mRunWhenBack != null) {
                            data.mBackKeyListener.mRunWhenBack.run();
                        }
                    }
                });

                try {
                    Dialog dialog = builder.create();
                    if (dialog != null) {
                        // A touch outside the window does not close the dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // Focus moves to the negative button only after show, when the buttons
                        // exist; callers set mInitNegativeFocusFp only when isFP() is true.
                        if (data.mNegativeButtonListener != null && data.mInitNegativeFocusFp) {
                            Button btn = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                            btn.requestFocus();
                        }
                        if (data.mDialogName != null) {
                            // The listener stores this dialog's hashCode, so a late dismiss of
                            // this dialog does not remove a newer dialog registered under the same
                            // name.
                            dialog.setOnDismissListener(new DefaultDissmissListener(data.mDialogName, dialog.hashCode()));
                            mWorkingDialog.put(data.mDialogName, dialog);
                        }
                    }
                }catch (WindowManager.BadTokenException e){
                    return;
                }catch(OutOfMemoryError e) {
                    // OOM時はログ出力のみ
                    LogUtils.logOufOffMemoryError();
                    return;
                }
            }
        }
    };

    /**
     * Same steps as mShowAlertDialogHandler, but it builds through
     * AlertDialogUtils.getMaterialAlertDialogBuilder and takes its messages from
     * showDialogMaterialYou. Both share mWorkingDialog, so a name shown by one replaces a showing
     * dialog of that name from the other.
     */
    private final Handler mShowMaterialAlertDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //メインスレッドからの呼び出し
            final DialogData data = (DialogData)msg.obj;
            synchronized(mWorkingDialog) {
                //同名のダイアログが表示中なら閉じる
                if (data.mDialogName != null) {
                    Dialog dialog = mWorkingDialog.get(data.mDialogName);
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                            if (context instanceof Activity) {
                                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                                    try {
                                        dialog.dismiss();
                                    } catch (final Exception e) {
                                        //ignore by design
                                    }
                                }
                            }
                            else {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    //ignore by design
                                }
                            }

                            mWorkingDialog.remove(data.mDialogName);
                        }
                    }
                }

                //新しいダイアログを表示
                MaterialAlertDialogBuilder builder =
                        AlertDialogUtils.getMaterialAlertDialogBuilder(mContext);

                builder.setIcon(data.mIconResourceID);
                if (data.mTitle != null) {
                    builder.setTitle(data.mTitle);
                }
                if (data.mMessage != null) {
                    builder.setMessage(data.mMessage);
                }
                if (data.mPositiveButtonListener != null) {
                    builder.setPositiveButton(
                            data.mPositiveButtonListener.mButtonText != null ?
                                    data.mPositiveButtonListener.mButtonText :
                                    mContext.getString(R.string.COMMON_12),
                            data.mPositiveButtonListener
                    );
                }
                if (data.mNegativeButtonListener != null) {
                    builder.setNegativeButton(
                            data.mNegativeButtonListener.mButtonText != null ?
                                    data.mNegativeButtonListener.mButtonText :
                                    mContext.getString(R.string.COMMON_12),
                            data.mNegativeButtonListener
                    );
                }
                builder.setOnKeyListener(data.mBackKeyListener);
                builder.setCancelable(data.mCancelable);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (data != null
                                && data.mBackKeyListener != null
                                && data.mBackKeyListener.mRunWhenBack != null) {
                            data.mBackKeyListener.mRunWhenBack.run();
                        }
                    }
                });

                try {
                    // The Material builder yields an androidx AlertDialog, so getButton needs no
                    // cast here.
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    if (dialog != null) {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        if (data.mNegativeButtonListener != null && data.mInitNegativeFocusFp) {
                            // BUTTON_NEGATIVE comes from DialogInterface, which both dialog
                            // classes implement, so the platform constant works for the androidx
                            // dialog.
                            Button btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            btn.requestFocus();
                        }
                        if (data.mDialogName != null) {
                            dialog.setOnDismissListener(new DefaultDissmissListener(data.mDialogName, dialog.hashCode()));
                            mWorkingDialog.put(data.mDialogName, dialog);
                        }
                    }
                }catch (WindowManager.BadTokenException e){
                    return;
                }catch(OutOfMemoryError e) {
                    LogUtils.logOufOffMemoryError();
                    return;
                }
            }
        }
    };

    /**
     * Holder filled by the show methods and read once by a show handler. Unset fields mean: no
     * name, so the dialog is not tracked; icon 0, so no icon; null title or message, so none is
     * set; null listeners, so that button or key handling is absent.
     */
    public class DialogData
    {
        String          mDialogName;
        int             mIconResourceID;
        String          mTitle;
        String          mMessage;
        DefaultListener mPositiveButtonListener;
        DefaultListener mNegativeButtonListener;
        BackKeyListener mBackKeyListener;
        boolean         mCancelable;

        /**
         * Takes effect only when a negative listener is also set.
         */
        boolean         mInitNegativeFocusFp;

        public DialogData() {
            // Dialogs are cancelable unless a caller clears this; only the version-up and detail
            // methods do, from their cancelable argument.
            mCancelable = true;
        }
    }

    /**
     * Never shows directly: it queues data for mShowAlertDialogHandler, so it may be called off
     * the main thread and the dialog appears only after the current message finishes.
     */
    public void showDialog(DialogData data) {
        //メインスレッドに投げる
        mShowAlertDialogHandler.sendMessage(mShowAlertDialogHandler.obtainMessage(0, 0, 0, data));
    }

    /**
     * Queues for the Material builder instead; only showAskExitApp calls it.
     */
    public void showDialogMaterialYou(DialogData data) {
        mShowMaterialAlertDialogHandler.sendMessage(
                mShowMaterialAlertDialogHandler.obtainMessage(0, 0, 0, data));
    }

    /**
     * Button whose click finishes the manager's Activity when finishWhenClosed is true and
     * otherwise only closes the dialog.
     */
    protected DefaultListener newDefaultListener(int strId, boolean finishWhenClosed) {
        return new DefaultListener(strId, new DefaultListenerRunnable(finishWhenClosed));
    }

    protected BackKeyListener newBackKeyListener(boolean cancelable, Runnable runWhenBack) {
        return new BackKeyListener(cancelable, runWhenBack);
    }

    /**
     * Back key with the same finish-or-close behaviour; cancelable false makes back do nothing.
     */
    protected BackKeyListener newDefaultBackKeyListener(boolean cancelable, boolean finishWhenClosed) {
        return new BackKeyListener(cancelable, new DefaultListenerRunnable(finishWhenClosed));
    }

    /**
     * The message is the connection error text with the code in brackets, for example code "404"
     * gives the text followed by (404). OK finishes the given activity, while back finishes the
     * manager's Activity.
     */
    public void show_ui_error_01_contentDeleted(final Activity activity, String code) {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle = mContext.getString(R.string.COMMON_10);
        data.mMessage = mContext.getString(R.string.connectionError)+ "(" +code+")";
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_12, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
        data.mBackKeyListener = newDefaultBackKeyListener(true, true);
        showDialog(data);
    }

    /**
     * One-button message; OK and back only close it. iconType should be one of the DIALOG_TYPE
     * values.
     */
    public void showSimpleMessage(String title, String message, int iconType) {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, iconType);
        data.mTitle = title;
        data.mMessage = message;
        data.mPositiveButtonListener = newDefaultListener(R.string.COMMON_01, false);
        data.mBackKeyListener = newDefaultBackKeyListener(true, false);
        showDialog(data);
    }

    public void showSimpleMessage(int titleId, String message, int iconType) {
        showSimpleMessage(mContext.getString(titleId), message, iconType);
    }

    public void showSimpleMessage(int titleId, int messageId, int iconType) {
        showSimpleMessage(mContext.getString(titleId), mContext.getString(messageId), iconType);
    }

    /**
     * The positive button finishes the manager's Activity, while negative and back run onExit. The
     * Material builder is used only when CommonUtils.isSorHigher() holds and the manager was
     * prepared with a Launcher.
     */
    public void showAskExitApp(final Runnable onExit) {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_CONFIRM);
        data.mTitle = mContext.getString(R.string.COMMON_11);
        data.mMessage = mContext.getString(R.string.MSG_020);
        data.mPositiveButtonListener = newDefaultListener(R.string.COMMON_01, true);
        data.mNegativeButtonListener = new DefaultListener(R.string.COMMON_02, onExit);
        data.mBackKeyListener = new BackKeyListener(true, onExit);
        if (DeviceInfo.getDeviceInfo(mContext).isFP()) {
            data.mInitNegativeFocusFp = true;
        }
        
        //MaterialYou
        if (CommonUtils.isSorHigher() && mContext instanceof Launcher) {
            showDialogMaterialYou(data);
        } else {
            showDialog(data);
        }
    }

    /**
     * Same layout, but both outcomes come from the caller: onPositive for the positive button,
     * onNegative for negative and back.
     */
    public void showAskExitApp(final Runnable onPositive, final Runnable onNegative) {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_CONFIRM);
        data.mTitle = mContext.getString(R.string.COMMON_11);
        data.mMessage = mContext.getString(R.string.MSG_020);
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_01, onPositive);
        data.mNegativeButtonListener = new DefaultListener(R.string.COMMON_02, onNegative);
        data.mBackKeyListener = new BackKeyListener(true, onNegative);
        if (DeviceInfo.getDeviceInfo(mContext).isFP()) {
            data.mInitNegativeFocusFp = true;
        }

        //MaterialYou
        if (CommonUtils.isSorHigher() && mContext instanceof Launcher) {
            showDialogMaterialYou(data);
        } else {
            showDialog(data);
        }
    }

    /**
     * Named dialog, so a repeat call replaces a showing one. With finishWhenClosed, back finishes
     * the Activity, onCancel is not used and the dialog stays cancelable; otherwise back runs
     * onCancel and cancelable also sets the dialog's own cancel flag.
     */
    public void showVersionUpConfirm(boolean cancelable, boolean finishWhenClosed, Runnable onPositive, Runnable onCancel ,String message) {
        DialogData data = new DialogData();
        data.mDialogName = DIALOG_NAME_VERSION_UP_CONFIRM;
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_CONFIRM);
        data.mTitle = mContext.getString(R.string.COMMON_11);
        data.mMessage = message;
        data.mPositiveButtonListener = new DefaultListener(R.string.UI_TOP_01, onPositive);
        if (finishWhenClosed) {
            data.mBackKeyListener = newDefaultBackKeyListener(cancelable, finishWhenClosed);
        }
        else {
            data.mBackKeyListener = newBackKeyListener(cancelable, onCancel);
            data.mCancelable = cancelable;
        }
        showDialog(data);
        // Runs right after queueing, before the handler has actually shown the dialog.
        GalapagosApplication.setInterruptTop();
    }

    /**
     * Variant with a notify icon, its own title and a negative button that runs onCancel. It
     * shares VERSION_UP_CONFIRM with showVersionUpConfirm, so the two replace each other, but it
     * does not call setInterruptTop.
     */
    public void showVersionUpConfirmFp(boolean cancelable, boolean finishWhenClosed, Runnable onPositive, Runnable onCancel, String message) {
        DialogData data = new DialogData();
        data.mDialogName = DIALOG_NAME_VERSION_UP_CONFIRM;
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_NOTIFY);
        data.mTitle = mContext.getString(R.string.force_versionup_dialog_title_fp);
        data.mMessage = message;
        data.mPositiveButtonListener = new DefaultListener(R.string.force_versionup_dialog_positive_fp, onPositive);
        data.mNegativeButtonListener = new DefaultListener(R.string.force_versionup_dialog_negative_fp, onCancel);
        if (finishWhenClosed) {
            data.mBackKeyListener = newDefaultBackKeyListener(cancelable, finishWhenClosed);
        }
        else {
            data.mBackKeyListener = newBackKeyListener(cancelable, onCancel);
            data.mCancelable = cancelable;
        }
        showDialog(data);
    }

    /**
     * 
     * @param activity
     */
    public void showSdcardIsNotAvailableDialog(final Activity activity) {
        // The button and back both end the app through CommonUtils.endGalaApplication and then
        // clear the saved dialog-activity flag.
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle = mContext.getString(R.string.COMMON_21);
        data.mMessage = mContext.getString(R.string.sdcardIsNotAvailable);
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_06, new Runnable() {
            @Override
            public void run() {
                CommonUtils.endGalaApplication(activity);
                PreferenceUtils.saveIsStartedDialogActivity(activity, false);
            }
        });
        data.mBackKeyListener = newBackKeyListener(true, new Runnable() {
            @Override
            public void run() {
                CommonUtils.endGalaApplication(activity);
                PreferenceUtils.saveIsStartedDialogActivity(activity, false);
            }
        });
        showDialog(data);
    }

    /**
     * The buttons depend on which runnables are given. With continueRunnable, positive continues
     * and negative runs exitRunnable or just closes; without it, a single positive button runs
     * exitRunnable or just closes. No icon or key listener is set, so back uses the default
     * cancel, which runs nothing. The name differs from DIALOG_NAME_NETWORK_ERROR, so it does not
     * replace those dialogs.
     */
    public void showNetworkError(int response, String message, Runnable exitRunnable, Runnable continueRunnable) {
        DialogData data = new DialogData();
        data.mDialogName = "showNetworkError";
        data.mTitle = mContext.getString(R.string.COMMON_10);
        data.mMessage = message;
        if (message == null) {
            data.mMessage = mContext.getString(R.string.MSG_011_UNDEFINED);
        }
        if (continueRunnable != null) {
            data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_05, continueRunnable);
            if (exitRunnable != null) {
                data.mNegativeButtonListener = new DefaultListener(R.string.COMMON_02, exitRunnable);
            } else {
                data.mNegativeButtonListener = newDefaultListener(R.string.COMMON_02, false);
            }
        } else {
            if (exitRunnable != null) {
                data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_02, exitRunnable);
            } else {
                data.mPositiveButtonListener = newDefaultListener(R.string.COMMON_02, false);
            }
        }
        
        showDialog(data);
    }

    /**
     * The message depends on FpApiWrapper.isMobileReject. With no back listener, back cancels the
     * dialog without side effects.
     */
    public void show_ui_error_18() {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle = mContext.getString(R.string.COMMON_10);
        FpApiWrapper fp = new FpApiWrapper();
        if (fp.isMobileReject(mContext)) {
            data.mMessage = mContext.getString(R.string.MSG_035);
        }
        else {
            data.mMessage = mContext.getString(R.string.MSG_026);
        }
        data.mPositiveButtonListener = newDefaultListener(R.string.COMMON_01, false);
        data.mDialogName = DIALOG_NAME_NETWORK_ERROR;
        
        showDialog(data);
    }

    /**
     * 
     * @param runnable
     */
    public void show_ui_error_18(final Runnable runnable) {
        // Always uses the MSG_035 text and runs runnable from its single button; back cancels
        // without running it.
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle = mContext.getString(R.string.COMMON_10);
        data.mMessage = mContext.getString(R.string.MSG_035);
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_25, runnable);
        data.mDialogName = DIALOG_NAME_NETWORK_ERROR;

        showDialog(data);
    }

    /**
     * 
     * @param activity
     */
    public void show_ui_error_19(final Activity activity) {
        // The button and back both end the app, as in showSdcardIsNotAvailableDialog.
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle = mContext.getString(R.string.COMMON_10);
        FpApiWrapper fp = new FpApiWrapper();
        if (fp.isMobileReject(mContext)) {
            data.mMessage = mContext.getString(R.string.MSG_026);
        }
        else {
            data.mMessage = mContext.getString(R.string.MSG_026);
        }
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_06, new Runnable() {
            @Override
            public void run() {
                CommonUtils.endGalaApplication(activity);
                PreferenceUtils.saveIsStartedDialogActivity(activity, false);
            }
        });
        data.mBackKeyListener = newBackKeyListener(true, new Runnable() {
            @Override
            public void run() {
                CommonUtils.endGalaApplication(activity);
                PreferenceUtils.saveIsStartedDialogActivity(activity, false);
            }
        });
        data.mDialogName = DIALOG_NAME_NETWORK_ERROR;
        
        showDialog(data);
    }

    /**
     *
     * @param runnable
     */
    public void need_retry_scheme(final Runnable runnable) {
        // Notify-style prompt in the NETWORK_ERROR slot; runnable runs only from the button.
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_NOTIFY);
        data.mTitle = mContext.getString(R.string.COMMON_11);
        data.mMessage = mContext.getString(R.string.change_nw_state);
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_25, runnable);
        data.mDialogName = DIALOG_NAME_NETWORK_ERROR;

        showDialog(data);
    }

    /**
     * OK finishes the manager's Activity.
     */
    public void show_ui_error_20() {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle = mContext.getString(R.string.COMMON_10);
        FpApiWrapper fp = new FpApiWrapper();
        if (fp.isMobileReject(mContext)) {
            data.mMessage = mContext.getString(R.string.MSG_035);
        }
        else {
            data.mMessage = mContext.getString(R.string.MSG_026);
        }
        data.mPositiveButtonListener = newDefaultListener(R.string.COMMON_01, true);
        data.mDialogName = DIALOG_NAME_NETWORK_ERROR;

        showDialog(data);
    }

    /**
     * Uses DIALOG_NAME_YOUTUBE_ERROR, so it replaces only an earlier dialog shown by this method;
     * OK finishes the manager's Activity.
     */
    public void show_ui_error_21() {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle = mContext.getString(R.string.COMMON_21);
        data.mMessage = mContext.getString(R.string.MSG_036);
        data.mPositiveButtonListener = newDefaultListener(R.string.COMMON_01, true);
        data.mDialogName = DIALOG_NAME_YOUTUBE_ERROR;

        showDialog(data);
    }

    /**
     * An empty or null message falls back to R.string.UI_LOGIN_18; back runs noRunnable, the same
     * as the negative button.
     */
    public void show_ui_login_18(String message, Runnable okRunnable, Runnable noRunnable) {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_DEFAULT);
        data.mTitle = mContext.getString(R.string.COMMON_11);
        if (TextUtils.isEmpty(message)) {
            data.mMessage = mContext.getString(R.string.UI_LOGIN_18);
        }
        else {
            data.mMessage = message;
        }
        data.mPositiveButtonListener = new DefaultListener(R.string.UI_LOGIN_19, okRunnable);
        data.mNegativeButtonListener = new DefaultListener(R.string.UI_LOGIN_20, noRunnable);
        data.mBackKeyListener = newBackKeyListener(true, noRunnable);

        showDialog(data);
    }
    
    /**
     * Shared body of the titled two-button confirms: OK runs okRunnable, the negative button runs
     * noRunnable, and back runs backRunnable. Every caller except show_ui_detail_08 passes null,
     * so back only closes. With cancelable false, back is swallowed and the dialog is not
     * cancelable.
     */
    private void show_ui_detail_xx(String message, Runnable okRunnable, Runnable noRunnable, boolean cancelable, Runnable backRunnable) {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_CONFIRM);
        data.mTitle = mContext.getString(R.string.COMMON_15);
        data.mMessage = message;
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_01, okRunnable);
        data.mNegativeButtonListener = new DefaultListener(R.string.COMMON_02, noRunnable);
        data.mBackKeyListener = newBackKeyListener(cancelable, backRunnable);
        data.mCancelable = cancelable;
        showDialog(data);
    }
    
    /**
     * Same as show_ui_detail_xx but with no title.
     */
    private void show_ui_detail_17(String message, Runnable okRunnable, Runnable noRunnable, boolean cancelable, Runnable backRunnable) {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_CONFIRM);
        data.mMessage = message;
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_01, okRunnable);
        data.mNegativeButtonListener = new DefaultListener(R.string.COMMON_02, noRunnable);
        data.mBackKeyListener = newBackKeyListener(cancelable, backRunnable);
        data.mCancelable = cancelable;
        showDialog(data);
    }
    
    /**
     * 
     * @param scheme
     * @param okRunnable
     * @param noRunnable
     */
    public void show_ui_detail_02(String scheme, Runnable okRunnable, Runnable noRunnable) {
        // The template receives scheme and the integer 1 as its two format arguments.
        String message = String.format(mContext.getString(R.string.UI_DETAIL_05), scheme, 1);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }

    public void show_ui_detail_03(String scheme, Runnable okRunnable, Runnable noRunnable) {
        String message = String.format(mContext.getString(R.string.UI_DETAIL_06), scheme);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }
    
    public void show_ui_detail_05(String scheme) {
        String message = String.format(mContext.getString(R.string.UI_DETAIL_09), scheme);
        showSimpleMessage(R.string.COMMON_15, message, DIALOG_TYPE_NOTIFY);
    }
    
    public void show_ui_detail_06(String scheme, Runnable okRunnable, Runnable noRunnable) {
        String message = String.format(mContext.getString(R.string.UI_DETAIL_10), scheme);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }
    
    public void show_ui_detail_07(String scheme, Runnable okRunnable, Runnable noRunnable) {
        String message = String.format(mContext.getString(R.string.UI_DETAIL_11), scheme);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }
    
    public void show_ui_detail_08(Runnable okRunnable, Runnable noRunnable, Runnable backRunnable) {
        String message = mContext.getString(R.string.MSG_019);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, backRunnable);
    }
    
    public void show_ui_detail_09(String scheme, Runnable okRunnable, Runnable noRunnable) {
        String message = String.format(mContext.getString(R.string.UI_DETAIL_12), scheme);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }
    
    public void show_ui_detail_10(String scheme, Runnable okRunnable, Runnable noRunnable) {
        String message = String.format(mContext.getString(R.string.UI_DETAIL_13), scheme);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }

    /**
     * A non-empty scheme becomes the whole message instead of being formatted into a template.
     */
    public void show_ui_detail_11(String scheme, Runnable okRunnable, Runnable noRunnable) {
        String message;
        if (TextUtils.isEmpty(scheme)) {
            message = mContext.getString(R.string.UI_DETAIL_14);
        }
        else {
            message = scheme;
        }
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }
    
    public void show_ui_detail_12(String scheme, Runnable okRunnable, Runnable noRunnable) {
        String message = String.format(mContext.getString(R.string.UI_DETAIL_15), scheme);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }
    
    /**
     * Back only closes, whatever the runnables do; the positive button is labelled with
     * R.string.UI_DETAIL_02.
     */
    public void show_ui_detail_13(String scheme, Runnable okRunnable, Runnable noRunnable) {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_CONFIRM);
        data.mTitle = mContext.getString(R.string.COMMON_15);
        data.mMessage = String.format(mContext.getString(R.string.UI_DETAIL_16), scheme);
        data.mPositiveButtonListener = new DefaultListener(R.string.UI_DETAIL_02, okRunnable);
        data.mNegativeButtonListener = new DefaultListener(R.string.COMMON_02, noRunnable);
        data.mBackKeyListener = newDefaultBackKeyListener(true, false);
        showDialog(data);
    }

    public void show_ui_detail_14() {
        showSimpleMessage(R.string.COMMON_15, R.string.MSG_023, DIALOG_TYPE_NOTIFY);
    }
    
    public void show_ui_detail_15(String scheme, Runnable okRunnable, Runnable noRunnable) {
        String message = String.format(mContext.getString(R.string.UI_DETAIL_17), scheme);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }
    
    /**
     * FP chooses which of the two templates the scheme is formatted into.
     */
    public void show_ui_detail_16(String scheme, boolean FP, Runnable okRunnable, Runnable noRunnable) {
        String message = String.format(FP ? mContext.getString(R.string.UI_DETAIL_23) :
            mContext.getString(R.string.UI_DETAIL_20), scheme);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }
    
    /**
     * An empty reason gives the plain connection error text; otherwise the reason is formatted in.
     * finishWhenClosed governs both OK and back.
     */
    public void showConnectionErrorDialog(String errorMessage, boolean finishWhenClosed) {
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle   = mContext.getString(R.string.COMMON_10);
        if (TextUtils.isEmpty(errorMessage)) {
            data.mMessage = mContext.getString(R.string.connectionError);
        }
        else {
            data.mMessage = String.format(mContext.getString(R.string.connectionErrorWithReason), errorMessage);
        }
        data.mPositiveButtonListener = newDefaultListener(R.string.COMMON_12, finishWhenClosed);
        data.mBackKeyListener = newDefaultBackKeyListener(true, finishWhenClosed);
        showDialog(data);
    }

    public void showPasswordIsWrongDialog() {
        showSimpleMessage(mContext.getString(R.string.COMMON_13), mContext.getString(R.string.passwordIsWrong), DIALOG_TYPE_ERROR);
    }

    public void showSdcardIsFullDialog(Runnable okRunnable) {
        // okRunnable runs from both the button and back.
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle = mContext.getString(R.string.COMMON_21);
        data.mMessage = mContext.getString(R.string.sdcardIsFull);
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_06, okRunnable);
        data.mBackKeyListener = newBackKeyListener(true, okRunnable);
        showDialog(data);
    }

    public void showSetWallPaperFailedDialog() {
        showSimpleMessage(mContext.getString(R.string.COMMON_15), mContext.getString(R.string.setWallPaperFailed), DIALOG_TYPE_ERROR);
    }

    public void showAppNotFoundDialog() {
        showSimpleMessage(mContext.getString(R.string.COMMON_21), mContext.getString(R.string.appNotFound), DIALOG_TYPE_ERROR);
    }
    
    /**
     * 
     * @param message
     * @param title
     * @param exitRunnable
     */
    public void showUIErrorThenCloseApp(String message , String title, Runnable exitRunnable) {
        // exitRunnable runs from both the button and back; title and message are used as given,
        // and null leaves them unset.
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle = title;
        data.mMessage = message;
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_06, exitRunnable);
        data.mBackKeyListener = newBackKeyListener(true, exitRunnable);
        showDialog(data);
    }

    /**
     *
     * @param shortage_point
     */
    public void showPointShortageErrorMessage(int shortage_point) {
        // Formats shortage_point into the message template, for example 30 into the point shortage
        // text.
        showSimpleMessage(
                mContext.getString(R.string.content_detail_point_shortage_error_title),
                String.format(
                        mContext.getString(R.string.content_detail_point_shortage_error_message),
                        shortage_point),
                DIALOG_TYPE_ERROR);
    }

    /**
     *
     * @param scheme
     * @param point
     * @param okRunnable
     * @param noRunnable
     */
    public void showConfirmDownloadDialog(String scheme, int point, Runnable okRunnable, Runnable noRunnable) {
        // The point-consumption sentence is followed by the UI_DETAIL_06 confirmation for scheme,
        // joined with no separator.
        String message =
                String.format(mContext.getString(R.string.content_detail_consume_point_message), point) +
                String.format(mContext.getString(R.string.UI_DETAIL_06), scheme);
        show_ui_detail_xx(message, okRunnable, noRunnable, true, null);
    }

    /**
     *
     * @param okRunnable
     * @param noRunnable
     */
    public void showNecessaryGooglePhotoDialog(Runnable okRunnable, Runnable noRunnable) {
        String message = mContext.getString(R.string.wallpaper_dialog_MESSAGE_NECESSARY_GOOGLE_PHOTO);
        // Untitled confirm through show_ui_detail_17, with back only closing.
        show_ui_detail_17(message, okRunnable, noRunnable, true, null);
    }

    /**
     * 
     * @param context
     * @param type
     * @return
     */
    public static int getDialogIcon(Context context, int type) {
        // FP端末は種別ごとのアイコン、それ以外はAPI 21以上でアイコンなし
        if (DeviceInfo.getDeviceInfo(context).isFP()) {
            // When isFP() is true, confirm, notify and error each get their own icon;
            // DIALOG_TYPE_DEFAULT or an unknown type falls through to the check below.
            if (DIALOG_TYPE_CONFIRM == type) {
                return R.drawable.ic_question;
            }
            else if (DIALOG_TYPE_NOTIFY == type) {
                return R.drawable.ic_exclamation;
            }
            else if (DIALOG_TYPE_ERROR == type) {
                return R.drawable.ic_cross;
            }
        }

        // Worked case: isFP() false on SDK 19 returns ic_dialog_logo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_dialog_logo;
        }
        
        return 0;
    }

    /**
     *
     * @param errorType
     */
    public void showCareErrorDialog(int errorType) {
        // Each supported errorType picks a message; any other value, for example 5, returns before
        // a dialog is built.
        DialogData data = new DialogData();
        data.mTitle = mContext.getString(R.string.COMMON_21);
        switch (errorType) {
            case ERROR_CARE_MOVIE_DATA_FAILED :
                data.mMessage = mContext.getString(R.string.CARE_STEP1_MOVIE_DATA_FAILED);
                break;
            case ERROR_CARE_CAMERA_START_FAILED:
                // camera start failed : ERROR_CARE_CAMERA_START_FAILED
                data.mMessage = mContext.getString(R.string.CARE_STEP1_DIALOG_CAMERA_START_FAILED);
                break;
            case ERROR_CARE_CANT_UPLOAD_ERROR:
                data.mMessage = mContext.getString(R.string.CARE_STEP3_CANT_UPLOAD_FAILED);
                break;
            case ERROR_CARE_FILE_UPLOAD_ERROR:
                data.mMessage = mContext.getString(R.string.CARE_STEP3_MOVIE_UPLOAD_FAILED);
                break;
            case ERROR_CARE_IMAGE_DATA_FAILED:
                data.mMessage = mContext.getString(R.string.CARE_STEP1_IMAGE_DATA_FAILED);
                break;
            default:
                return;
        }

        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mPositiveButtonListener = newDefaultListener(R.string.COMMON_12, false);
        data.mBackKeyListener = newDefaultBackKeyListener(true, false);
        showDialog(data);
    }

    /**
     *
     * @param messageId
     * @param okRunnable
     */
    public void showConfirmDialog(int messageId, Runnable okRunnable) {
        // The negative button has no runnable and only closes; with no back listener, back cancels
        // the dialog.
        DialogData data = new DialogData();
        data.mTitle = mContext.getString(R.string.COMMON_11);
        data.mMessage = mContext.getString(messageId);
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_CONFIRM);
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_03, okRunnable);
        data.mNegativeButtonListener = new DefaultListener(R.string.COMMON_04);
        showDialog(data);
    }

    public void showAppPhonePermissionDialog(Runnable okRunnable, Runnable noRunnable) {
        // No icon is set; back only closes.
        DialogData data = new DialogData();
        data.mTitle = mContext.getString(R.string.permission_dialog_title);
        data.mMessage = mContext.getString(R.string.permission_dialog_message);
        data.mPositiveButtonListener = new DefaultListener(R.string.COMMON_01, okRunnable);
        data.mNegativeButtonListener = new DefaultListener(R.string.COMMON_02, noRunnable);
        data.mBackKeyListener = newDefaultBackKeyListener(true, false);
        showDialog(data);
    }

    /**
     * @param finishFlag true=finish()する, false=finish()しない
     */
    public void showAcessPermissionErrorDialog(boolean finishFlag) {
        // finishFlag drives both OK and back through DefaultListenerRunnable.
        DialogData data = new DialogData();
        data.mIconResourceID = getDialogIcon(mContext, DIALOG_TYPE_ERROR);
        data.mTitle   = mContext.getString(R.string.COMMON_15);
        data.mMessage = mContext.getString(R.string.MSG_CLEAR_ACCESS);
        data.mPositiveButtonListener = newDefaultListener(R.string.COMMON_12, finishFlag);
        data.mBackKeyListener = newDefaultBackKeyListener(true, finishFlag);
        showDialog(data);
    }

    /**
     * シングルトンインスタンス
     */
    private static DialogManager    mSharedDialogManager;

    /**
     * Clears a dialog's map entry when it is dismissed by any route, including a button, the back
     * key, hideDialog or replacement by a same-name dialog.
     */
    private class DefaultDissmissListener implements DialogInterface.OnDismissListener
    {
        private String mDialogName;
        private int    mDialogHash;

        public DefaultDissmissListener(String dialogName, int dialogHash) {
            mDialogName = dialogName;
            mDialogHash = dialogHash;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            synchronized(mWorkingDialog) {
                if (mDialogName != null) {
                    try {
                        Dialog dialog1 = mWorkingDialog.get(mDialogName);
                        if (dialog1 != null) {
                            // Hash codes are compared so that when a dialog is replaced under the
                            // same name, the old one's later dismiss leaves the newer entry in
                            // place.
                            if (dialog1.hashCode() == mDialogHash) {
                                mWorkingDialog.remove(mDialogName);
                            }
                        }
                    }
                    catch (Throwable t) {

                    }
                }
            }
        }
    }

    /**
     * Default action behind newDefaultListener and newDefaultBackKeyListener.
     */
    protected class DefaultListenerRunnable implements Runnable
    {
        boolean mFinishWhenClosed;

        public DefaultListenerRunnable(boolean finishWhenClosed) {
            mFinishWhenClosed = finishWhenClosed;
        }

        @Override
        public void run() {
            // mContext holds an Activity, because the only constructor call passes one, so the
            // cast holds.
            if (mFinishWhenClosed) {
                ((Activity)mContext).finish();
            }
        }
    }

    /**
     * Set as the dialog's key listener. It consumes the back key, so the platform's own back
     * cancel does not run while it is set.
     */
    protected class BackKeyListener implements DialogInterface.OnKeyListener
    {
        private boolean mCancelable;
        private Runnable mRunWhenBack;

        public BackKeyListener(boolean cancelable, Runnable runWhenBack) {
            mCancelable = cancelable;
            mRunWhenBack = runWhenBack;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean ret = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK :
                    // With mCancelable false the back key is consumed and the dialog stays open.
                    if (mCancelable) {
                        if (mRunWhenBack != null) {
                            mRunWhenBack.run();
                        }
                        // Uses dismiss rather than cancel, so the OnCancelListener does not run
                        // mRunWhenBack a second time.
                        dialog.dismiss();
                    }
                    ret = true;
                    break;
            }

            return ret;
        }
    }
    
    /**
     * Click handler for both buttons; it also carries the label that the show handlers read.
     */
    public class DefaultListener implements DialogInterface.OnClickListener
    {
        private String mButtonText;
        private Runnable mRunnable;

        public DefaultListener(String buttonText, Runnable runnable) {
            mButtonText  = buttonText;
            mRunnable    = runnable;
        }

        public DefaultListener(int textId, Runnable runnable) {
            // Resolves the label from a string resource at construction, through the manager's
            // context.
            mButtonText  = mContext.getString(textId);
            mRunnable    = runnable;
        }

        /**
         * Button with no action, so a click only dismisses the dialog.
         */
        public DefaultListener(int textId) {
            mButtonText  = mContext.getString(textId);
            mRunnable    = null;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The runnable runs before the dismiss, so any work it starts begins while this dialog
            // is still registered under its name.
            if (mRunnable != null) {
                mRunnable.run();
            }
            try {
                dialog.dismiss();
            }catch (Exception e) {
                /** 閉じる際の例外は無視する */
            }
        }
    }
}
