/*
 * Turns an error code string into a dialog on the current screen. A static table maps known codes
 * to a small set of dialog categories, and setDialogWithErrorCode looks the code up and shows the
 * matching dialog through the activity's DialogManager. Codes missing from the table get the
 * connection error dialog, carrying the raw code. Several categories close the application once
 * the user confirms.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.Activity;

import java.util.Hashtable;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BaseActivity;
import sharp.jp.android.makersiteappli.models.DialogManager;

/**
 * The mapping table of error codes to the UI error dialogs.
 */
public class ErrorTableUtils {

	/**
	 * These category values serve as the switch labels below, so each must stay distinct; gaps in
	 * the numbering are harmless.
	 */
	private static final int UI_ERROR_01 = 1;
	private static final int UI_ERROR_01_CONTENT_IS_DELETED = 2;
	private static final int UI_ERROR_03 = 3;
	private static final int UI_ERROR_06 = 6;

	private static final int UI_ERROR_09 = 9;
	private static final int UI_ERROR_UNEXPECTED = 10;
	private static final int UI_ERROR_NETWORK_CONNECTION = 11;
	private static final int UI_ERROR_FAILED_TOP_SPLASH = 12;

	private static final int UI_ERROR_FAILED_DOWNLOADER = 13;

	/**
	 * Keys are matched as exact, case-sensitive strings. A Hashtable rejects null keys, so callers
	 * must pass a non-null errorCode or the lookup throws NullPointerException.
	 */
	protected static Hashtable<String, Integer> sErrorCodeTable = new Hashtable<String, Integer>();

	static {
		sErrorCodeTable.put("1100010", UI_ERROR_03);

		sErrorCodeTable.put("1200010", UI_ERROR_06);

		sErrorCodeTable.put("2100010", UI_ERROR_09);

		// These codes share UI_ERROR_01 and so get the same connection error dialog that unknown
		// codes get.
		sErrorCodeTable.put("2200012", UI_ERROR_01);
		sErrorCodeTable.put("2200013", UI_ERROR_01);
		sErrorCodeTable.put("2200014", UI_ERROR_01);
		sErrorCodeTable.put("2200015", UI_ERROR_01);
		sErrorCodeTable.put("2200016", UI_ERROR_01);

		sErrorCodeTable.put("3000010", UI_ERROR_01_CONTENT_IS_DELETED);

		sErrorCodeTable.put("3100010", UI_ERROR_01);
		sErrorCodeTable.put("4100010", UI_ERROR_01);

		// Application-defined error codes.
		sErrorCodeTable.put("expectedErrorCode", UI_ERROR_UNEXPECTED);
		sErrorCodeTable.put("NetworkConnectionErrorCode", UI_ERROR_NETWORK_CONNECTION);
		sErrorCodeTable.put("failedTopSplashErrorCode", UI_ERROR_FAILED_TOP_SPLASH);
		sErrorCodeTable.put("failedDownloaderErrorCode", UI_ERROR_FAILED_DOWNLOADER);
	}

	/**
	 * Set the error dialog information.
	 * @param activity Current Activity
	 * @param errorCode error code
	 * @param showFirmwareUpdateDialog false:Dialog does not display
	 * the firmware update information.
	 */
	public static void setDialogWithErrorCode(final Activity activity,
											  final String errorCode,
											  boolean showFirmwareUpdateDialog) {
		// The activity must be a BaseActivity, since its DialogManager is read straight from the
		// field; any other Activity throws ClassCastException.
		DialogManager dialogManager = ((BaseActivity) activity).mDialogManager;
		Integer errCode = null;
		if (sErrorCodeTable.containsKey(errorCode)) {
			errCode = sErrorCodeTable.get(errorCode);
		}
		// An unmapped code, for example "9999999", leaves errCode null and takes this path,
		// showing that code in the connection dialog.
		if (errCode == null) {
			dialogManager.showConnectionErrorDialog(errorCode, showFirmwareUpdateDialog);
			return;
		}

		switch (errCode.intValue()) {
			case UI_ERROR_01:
				dialogManager.showConnectionErrorDialog(errorCode, showFirmwareUpdateDialog);
				break;

			case UI_ERROR_01_CONTENT_IS_DELETED:
				dialogManager.show_ui_error_01_contentDeleted(activity, errorCode);
				break;

			case UI_ERROR_03:
				String positiveLabelUI03 = activity.getString(R.string.COMMON_17);
				dialogManager.showUIErrorThenCloseApp(
						activity.getString(R.string.MSG_003), positiveLabelUI03,
						new Runnable() {
							@Override
							public void run() {
								// Runs only when the user presses the positive button, so the
								// application closes after the message has been read.
								CommonUtils.endGalaApplication(activity);
							}
						});
				break;

			case UI_ERROR_06:
				String positiveLabelUI06 = activity.getString(R.string.COMMON_17);
				dialogManager.showUIErrorThenCloseApp(
						activity.getString(R.string.MSG_007), positiveLabelUI06,
						new Runnable() {
							@Override
							public void run() {
								CommonUtils.endGalaApplication(activity);
							}
						});
				break;

			case UI_ERROR_09:
				dialogManager.showPasswordIsWrongDialog();
				break;

			case UI_ERROR_UNEXPECTED:
				String title = activity.getString(R.string.COMMON_21);
				String message = activity.getString(R.string.COMMON_20_UNDEFINED);
				int type = 3;
				dialogManager.showSimpleMessage(title, message, type);
				break;

			case UI_ERROR_NETWORK_CONNECTION:
				// Passes an empty string rather than the lookup key, so the dialog carries no
				// server code for this application-defined case.
				dialogManager.showConnectionErrorDialog("", showFirmwareUpdateDialog);
				break;

			case UI_ERROR_FAILED_TOP_SPLASH:
				String posLabelUIError = activity.getString(R.string.COMMON_17);
				dialogManager.showUIErrorThenCloseApp(
						activity.getString(R.string.MSG_FAILED_TOP_SPLASH), posLabelUIError,
						new Runnable() {
							@Override
							public void run() {
								CommonUtils.endGalaApplication(activity);
							}
						});
				break;

			case UI_ERROR_FAILED_DOWNLOADER:
				// Reuses the unexpected-error message and title label, but unlike
				// UI_ERROR_UNEXPECTED it closes the application after confirmation.
				String labelUIError = activity.getString(R.string.COMMON_21);
				dialogManager.showUIErrorThenCloseApp(
						activity.getString(R.string.COMMON_20_UNDEFINED), labelUIError,
						new Runnable() {
							@Override
							public void run() {
								CommonUtils.endGalaApplication(activity);
							}
						});
				break;

			// No current table value reaches this branch; it catches a category added to the table
			// without a matching case.
			default:
				dialogManager.showConnectionErrorDialog(errorCode, showFirmwareUpdateDialog);
				break;
		}
	}
}
