/*
 * Builds dialog builders in two styles. The platform AlertDialog.Builder gets the device-default
 * light alert theme when DeviceInfo reports isFP() and the API level is 21 or higher, and the
 * default theme otherwise. The Material builder always uses the app's MaterialAlertDialogTheme.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import sharp.jp.android.makersiteappli.R;

/**
 * アラートダイアログ関連のユーティリティ
 */
public class AlertDialogUtils {

    /**
     * AlertDialog.Builder取得
     *
     * @param context context
     * @return AlertDialog.Builder
     */
    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {



        // Both conditions must hold; on any other device or on an older API, the builder takes its
        // theme from the context.
        if (DeviceInfo.getDeviceInfo(context).isFP()
                && Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // FPでL以上
            return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            // それ以外
            return new AlertDialog.Builder(context);
        }
    }

    /**
     * MaterialAlertDialogBuilder取得
     *
     * @param context context
     * @return MaterialAlertDialogBuilder
     */
    public static MaterialAlertDialogBuilder getMaterialAlertDialogBuilder(Context context) {
        // No device check is made here; the style resource alone decides how the dialog looks.
        return new MaterialAlertDialogBuilder(context,R.style.MaterialAlertDialogTheme);
    }
}
