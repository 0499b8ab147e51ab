/*
 * Runs a permission gate in front of another activity of this app: it checks a fixed set of
 * runtime permissions (camera, phone state and storage, with the media-read permissions replacing
 * external storage from Android 13), asks for the missing ones, and relaunches the target activity
 * once all are granted. Callers start it through startPermissionCheckActivity, which forwards the
 * caller's intent and names the target package and class. onStart either relaunches the target at
 * once or calls checkPermission, which chooses between the system prompt and a dialog that leads
 * to the app settings screen. The grant result and the return from settings both come back under
 * PERMISSION_REQUEST_CODE. A SharedPreferences flag remembers whether the first request has been
 * made.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

public class PermissionCheckActivity extends Activity {
    private static final String PERMISSION_CONTORLLER = "permission_contorller";
    private static final String KEY_REQUEST_PERMISSION_AT_FIRST = "KEY_REQUEST_PERMISSION_AT_FIRST";

    /**
     * Permissions checked below Android 13.
     */
    private static final String[] DENIED_PERMISSION = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Permissions checked on Android 13 and higher, where READ_MEDIA_IMAGES and READ_MEDIA_VIDEO
     * take the place of WRITE_EXTERNAL_STORAGE.
     */
    private static final String[] DENIED_PERMISSION_T = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO
    };
    /**
     * Shared by the runtime permission request and the settings screen launched for a result, so
     * both callbacks can recognise their own traffic.
     */
    public static final int PERMISSION_REQUEST_CODE = 0x3001;
    public static final String REQUEST_PACKAGE_NAME = "REQUEST_PACKAGE_NAME";
    public static final String REQUEST_CLASS_NAME = "REQUEST_CLASS_NAME";
    private static final boolean CONFIG_DIALOG_CANCELABLE = false;

    /**
     * Target package and class read from the launching intent. Either may be null, and then
     * rebootActivity does nothing.
     */
    private String mPackageName;
    private String mClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPackageName = intent.getStringExtra(REQUEST_PACKAGE_NAME);
        mClassName = intent.getStringExtra(REQUEST_CLASS_NAME);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // If the grant check passes, the target is relaunched and this gate closes. Otherwise the
        // user is pointed to the settings screen, because the system prompt may no longer appear.
        if (permissions != null && grantResults != null) {
            if (checkPermissionsResult(this, requestCode, permissions, grantResults)) {
                rebootActivity(this, mPackageName, mClassName);
                finish();
            } else {
                buildStartSettingsDialog(this);
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the settings screen: the gate closes only when every listed permission is now
        // granted, and otherwise stays open behind the dialog.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (checkPermissionChecker(this)) {
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on each return to the foreground as well as on first start, so the gate
        // relaunches the target as soon as the permissions have been granted elsewhere.
        if (!checkPermissionChecker(this)) {
            checkPermission(this);
        } else {
            rebootActivity(this, mPackageName, mClassName);
            finish();
        }
    }

    /**
     * Returns true when it issued a permission request or showed the settings dialog, and false
     * when everything is already granted or the platform is below M (requestPermissions then
     * returns null).
     */
    public static boolean checkPermission(@NonNull Activity activity) {
        boolean isContinueState = false;
        if (!checkPermissionChecker(activity)) {
            String[] arrayStr = requestPermissions(activity);
            if (arrayStr != null) {
                // isFirstRequest consumes the persisted flag, so only the very first call ever
                // shows the system prompt unconditionally. Later calls show it only when a
                // rationale is due for every requested permission, and otherwise fall back to the
                // settings dialog.
                boolean isFirstCheck = isFirstRequest(activity);
                if (!isFirstCheck) {
                    isFirstCheck = shouldRequestPermission(activity, arrayStr);
                }
                if (isFirstCheck) {
                    activity.requestPermissions(arrayStr, PERMISSION_REQUEST_CODE);
                } else {
                    buildStartSettingsDialog(activity);
                }
                isContinueState = true;
            }
        }
        return isContinueState;
    }

    /**
     * Returns true exactly once per app data lifetime. The first call flips the stored flag to
     * false, so a second call, even within the same run, returns false.
     */
    public static boolean isFirstRequest(@NonNull Context context) {
        boolean isFirst = false;
        SharedPreferences preferences = context.getSharedPreferences(PERMISSION_CONTORLLER, Context.MODE_PRIVATE);
        boolean isFirstRequest = preferences.getBoolean(KEY_REQUEST_PERMISSION_AT_FIRST, true);
        if (isFirstRequest) {
            SharedPreferences.Editor Editor = preferences.edit();
            Editor.putBoolean(KEY_REQUEST_PERMISSION_AT_FIRST, false);
            Editor.apply();
            isFirst = true;
        }
        return isFirst;
    }

    /**
     * Builds the list of not-yet-granted permissions by joining them with commas and splitting
     * again. For example, with only CAMERA missing it returns a one-element array. It returns null
     * below M.
     */
    private static String[] requestPermissions(@NonNull Activity activity) {
        String[] ret = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String sTmp = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                for (String str : DENIED_PERMISSION_T) {
                    int hasPermission = activity.checkSelfPermission(str);
                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        if (!sTmp.equals("")) {
                            sTmp += ",";
                        }
                        sTmp += str;
                    }
                }
            } else {
                for (String str : DENIED_PERMISSION) {
                    int hasPermission = activity.checkSelfPermission(str);
                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        if (!sTmp.equals("")) {
                            sTmp += ",";
                        }
                        sTmp += str;
                    }
                }
            }
            ret = sTmp.split(",", 0);
        }
        return ret;
    }

    /**
     * True only if shouldShowRequestPermissionRationale is true for every given permission. One
     * false result ends the loop, so a single permission the user has turned down for good sends
     * the flow to the settings dialog.
     */
    private static boolean shouldRequestPermission(@NonNull Activity activity, String[] permissions) {
        if (permissions == null) {
            return false;
        }
        boolean isShouldRequest = true;
        for (String permission : permissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                isShouldRequest = false;
                break;
            }
        }
        return isShouldRequest;
    }

    /**
     * Returns false as soon as any grant result is not GRANTED, and true when all are granted,
     * when the array is empty, or when the request code is not ours. On the first-ever denial it
     * also shows the settings dialog, because isFirstRequest returns true then.
     */
    public static boolean checkPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean checkResult = true;
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    String[] arrayStr = requestPermissions(activity);
                    // Below M there is nothing to re-request, so the loop stops and the result
                    // stays true.
                    if (arrayStr == null) {
                        break;
                    }
                    boolean shouldRequest = isFirstRequest(activity);
                    if (!shouldRequest) {
                        shouldRequest = shouldRequestPermission(activity, arrayStr);
                    } else {
                        buildStartSettingsDialog(activity);
                    }
                    checkResult = false;
                    break;
                }
            }
        }
        return checkResult;
    }

    /**
     * Explains that access is missing and offers two choices: open this app's details page in
     * system settings, or end. Ending finishes the given activity. The dialog can be closed
     * neither by touching outside it nor by Back.
     */
    public static void buildStartSettingsDialog(@NonNull final Activity activity) {
        // The Material builder is used only when CommonUtils.isSorHigher() holds and the caller is
        // this gate activity. Every other case gets a framework dialog with the device's default
        // light dialog theme.
        if (CommonUtils.isSorHigher() && (activity instanceof PermissionCheckActivity)) {
            MaterialAlertDialogBuilder dialog = AlertDialogUtils.getMaterialAlertDialogBuilder(activity);
            dialog.setTitle(R.string.permission_title_access)
                    .setMessage(activity.getResources().getString(R.string.permission_msg_all_never))
                    .setPositiveButton(R.string.permission_btn_setting, (dialog1, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Started for a result with PERMISSION_REQUEST_CODE, so onActivityResult
                        // can check the permissions again when the user comes back.
                        activity.startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                    })
                    .setNegativeButton(R.string.permission_btn_end, (dialog12, which) -> activity.finish())
                    .setOnCancelListener(dialog13 -> activity.finish());
            AlertDialog dialog90 = dialog.create();
            dialog90.setCanceledOnTouchOutside(false);
            dialog90.setCancelable(CONFIG_DIALOG_CANCELABLE);
            dialog90.show();
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder
                    .setTitle(R.string.permission_title_access)
                    .setMessage(activity.getResources().getString(R.string.permission_msg_all_never))
                    .setPositiveButton(R.string.permission_btn_setting, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                    })
                    .setNegativeButton(R.string.permission_btn_end, (dialog1, which) -> activity.finish())
                    .setOnCancelListener(dialog14 -> activity.finish());

            android.app.AlertDialog dialog9 = builder.create();
            dialog9.setCanceledOnTouchOutside(false);
            dialog9.setCancelable(CONFIG_DIALOG_CANCELABLE);
            dialog9.show();
        }
    }

    /**
     * True when every permission in the list for this SDK level is granted. Below M every check is
     * skipped, so it returns true. A check that throws is ignored and counts as granted.
     */
    public static boolean checkPermissionChecker(@NonNull Context context) {
        boolean checkResult = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String str : DENIED_PERMISSION_T) {
                try {
                    int hasPermission = context.checkSelfPermission(str);
                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        checkResult = false;
                        break;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            for (String str : DENIED_PERMISSION) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasPermission = context.checkSelfPermission(str);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            checkResult = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return checkResult;
    }

    /**
     * Forwards the caller's action, data, type and extras so the target can be relaunched later
     * with the same intent. The package name is used both as the package of this gate and as the
     * target's package, so it must be this app's own.
     */
    public static void startPermissionCheckActivity(@NonNull Activity activity, String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, PermissionCheckActivity.class.getName());
        intent.setAction(activity.getIntent().getAction());
        intent.setDataAndType(activity.getIntent().getData(), activity.getIntent().getType());
        intent.putExtras(activity.getIntent());
        intent.putExtra(REQUEST_PACKAGE_NAME, packageName);
        intent.putExtra(REQUEST_CLASS_NAME, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Relaunches only when both names are present and the package is this app's own. The new
     * intent copies this activity's intent, which carries the forwarded caller data plus the
     * REQUEST_* extras.
     */
    public static void rebootActivity(Activity activity, String packageName, String className) {
        if (packageName != null && className != null
                && packageName.equals(activity.getPackageName())) {
            Intent intent = new Intent();
            intent.setClassName(activity, className);
            intent.setAction(activity.getIntent().getAction());
            intent.setDataAndType(activity.getIntent().getData(), activity.getIntent().getType());
            intent.putExtras(activity.getIntent());
            activity.startActivity(intent);
        }
    }
}
