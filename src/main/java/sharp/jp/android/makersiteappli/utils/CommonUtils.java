/*
 * Turns a TransitionObject or a content id into the next screen, an external browser, a Custom
 * Tab, a game web view or another installed app, and also holds logging, JSON, file, storage,
 * network, version-update, job and input helpers. Screen changes enter through transitScreenById
 * or transitScreen. These run the network, gift point, scoring history, login and phone-permission
 * steps, then transit2TartgetScreen picks a handler from the content type and from the genre id
 * parsed out of the comma-separated binary data. DX links (isDxUrl) first run AdIdTask, which
 * builds an encrypted device string off the main thread and only then opens the page. Static state
 * shared by these paths includes the current and previous content ids, which stop web links from
 * reopening the content already shown, the click-throttle time and the activity-chain counter used
 * for trigger type 2.
 */
package sharp.jp.android.makersiteappli.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.PermissionChecker;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BaseActivity;
import sharp.jp.android.makersiteappli.activity.ContentGenreTopActivity;
import sharp.jp.android.makersiteappli.activity.DetailContentActivity;
import sharp.jp.android.makersiteappli.activity.FullScreenYouTubeActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.GameWebViewActivity;
import sharp.jp.android.makersiteappli.activity.GenreTopActivity;
import sharp.jp.android.makersiteappli.activity.Launcher;
import sharp.jp.android.makersiteappli.activity.ListContentActivity;
import sharp.jp.android.makersiteappli.activity.LoginActivity;
import sharp.jp.android.makersiteappli.activity.MembersInfoActivity;
import sharp.jp.android.makersiteappli.activity.PhonePermissionActivity;
import sharp.jp.android.makersiteappli.activity.SearchScreenActivity;
import sharp.jp.android.makersiteappli.activity.TopActivity;
import sharp.jp.android.makersiteappli.activity.UpdateDialogActivityFp;
import sharp.jp.android.makersiteappli.activity.WebViewActivity;
import sharp.jp.android.makersiteappli.config.DebugConfig;
import sharp.jp.android.makersiteappli.dao.ContentCacheDao;
import sharp.jp.android.makersiteappli.dao.ScoringHistoryDao;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ContentData;
import sharp.jp.android.makersiteappli.models.HeaderReponse;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.ScoringHistory;
import sharp.jp.android.makersiteappli.models.SoundInfo;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.models.Version;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.service.GalapagosJobService;
import sharp.jp.android.makersiteappli.so.ContentListRequest;

/*
 * Common helper methods used across the application.
 */
public class CommonUtils {
	/**
	 * Minimum gap in milliseconds between two clicks that isClickEvent accepts.
	 */
	private static final long CLICK_DELAY= 1000L;

	private static final String LOG_TAG = "CommonUtils";
	/**
	 * Time of the last accepted click. It starts at zero, so the first click always passes, and it
	 * is static, so one throttle is shared by every screen.
	 */
	private static long mOldClickTime = 0;
	/**
	 * Content id of the transition being dispatched. transit2TartgetScreen sets it before the
	 * handler runs, and isSameContentIdShowing compares it with mPreviousContentId.
	 */
	private static String mCurrentContentId = "";


	/*
	 * Static element holds a reference to the previous content ID.
	 */
	private static String mPreviousContentId = "";

	/**
	 * Passed to ContentCacheDao.queryContentIdTitle_ForPackageName as its second argument; the
	 * first and second entries of the returned array are then used as content id and title. This
	 * one array is shared, so no caller should write into it.
	 */
	static final String[] WHEN_NO_DATA = { null, null };

	/**
	 * One controller shared by every transition; transitScreen attaches the current activity just
	 * before asking whether to request the phone permission.
	 */
	static final PermissionController mPermissionCtrl = new PermissionController();

	/**  終了有無の判断を行うタイイング (Activity数)*/
	private static final int END_ACTIVITY_TIMING = 20;

	/**  END_ACTIVITY_TIMING数を数えるカウンタ */
	private static int endActivityCount =0;

	/**
	 * Single formatter for scoring-history timestamps. The six-month cleanup cutoff uses it too,
	 * so stored dates and the cutoff are written in the same layout.
	 */
	private static final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Interface style is simply the function of the duplication of Log.e due to local less garbage.
	 */
	public static void logError(String lable, String mesg) {
		// A null or empty message is dropped, and every level prefixes the tag with "[SHSHOW]".
		if(TextUtils.isEmpty(mesg))
			return;

		android.util.Log.e( "[SHSHOW]" + lable, mesg);
	}

	/**
	 * Interface style is simply the function of the duplication of Log.e due to local less garbage.
	 */
	public static void logError(String lable, String mesg,
			Exception e) {
		// Unlike logDebug, logInfo and the two-argument logWarn, the error variants are not gated
		// by Constants.LOG_DEBUG; only an empty message suppresses them.
		if(TextUtils.isEmpty(mesg))
			return;

		android.util.Log
		.e( "[SHSHOW]" + lable, mesg, e);
	}

	/**
	 * Interface style is simply the function of the duplication of Log.d due to local less garbage.
	 */
	public static void logDebug(String lable, String mesg) {
		// Debug, info and plain warning output appears only while Constants.LOG_DEBUG is true, and
		// then only for non-empty messages.
		if (!Constants.LOG_DEBUG) return;

		if(TextUtils.isEmpty(mesg))
			return;

		android.util.Log.d( "[SHSHOW]" + lable, mesg);
	}

	/**
	 * Log output method to check the terminal status.
	 *
	 * Logs only on userdebug builds.
	 */
	public static void logDeviceStatus(String lable, String mesg) {
		// Build.TYPE must be exactly "userdebug"; user and eng builds skip the line whatever
		// Constants.LOG_DEBUG says.
		if (!android.os.Build.TYPE.equals("userdebug")) return;

		if(TextUtils.isEmpty(mesg))
			return;

		android.util.Log.d( "[SHSHOW]" + lable, mesg);
	}

	/**
	 * Interface style is simply the function of the duplication of Log.i due to local less garbage.
	 */
	public static void logInfo(String lable, String mesg) {
		if (!Constants.LOG_DEBUG) return;

		if(TextUtils.isEmpty(mesg))
			return;

		android.util.Log.i( "[SHSHOW]" + lable, mesg);
	}

	/**
	 * Interface style is simply the function of the duplication of Log.w due to local less garbage.
	 */
	public static void logWarn(String lable, String mesg) {
		if (!Constants.LOG_DEBUG) return;

		if(TextUtils.isEmpty(mesg))
			return;

		android.util.Log.w( "[SHSHOW]" + lable, mesg);
	}

	/**
	 * Interface style is simply the function of the duplication of Log.w due to local less garbage.
	 */
	public static void logWarn(String lable, String mesg,
			Exception e) {
		// The variant that takes an exception logs even when Constants.LOG_DEBUG is false.
		if(TextUtils.isEmpty(mesg))
			return;

		android.util.Log
		.w( "[SHSHOW]" + lable, mesg, e);
	}

	/**
	 * If a URL that uses the http or https determine true as a valid URL, it will determine the false for other cases.
	 *
	 * @param url URL
	 * @return If true if you are using the url protocol you want determine true.
	 */
	public static boolean isValidURL (String url) {
		return !TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"));
	}

	/**
	 * It is a function that converts the InputStream to JSONObject.
	 *
	 * @param is InputStream
	 * @return The JSONObject after the convert.
	 * @throws UnexpectedException
	 */
	public static JSONObject convertStreamToJson(InputStream is) throws UnexpectedException {
		// Reads the whole stream as UTF-8 and then goes through parseJson, so the bare bodies
		// "true" and "false" get their special handling.
		String result = convertStreamToString(is);
		return parseJson(result);
	}

	/**
	 * Reads to the end in 1024-char chunks and closes the stream in every case; a null stream
	 * gives "" without reading. Any read or close IOException becomes an UnexpectedException.
	 */
	public static String convertStreamToString(final InputStream stream) throws UnexpectedException {
		String result = "";

		if (stream != null) {

			final Writer writer = new StringWriter();
			final char[] buffer = new char[1024];
			Reader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (final IOException e) {
				throw new UnexpectedException();
			} finally {
				try {
					stream.close();
				} catch (final IOException e) {
					throw new UnexpectedException();
				}
			}

			result = writer.toString();
		}

		return result;
	}

	public static JSONObject parseJson(final String inputStr) throws UnexpectedException {

		// Plain-text server answers are mapped here. "false" is treated as a failure, "true"
		// becomes an object whose key value is true, and any other text must parse as a JSON
		// object or an UnexpectedException is thrown.
		if(inputStr.equals("false")) {
			throw new UnexpectedException();
		} else if(inputStr.equals("true")) {
			final StringBuilder sb = new StringBuilder();
			sb.append("{");
			// org.json accepts the unquoted key, so this text parses to {"value":true}.
			sb.append("value : true");
			sb.append("}");

			try {
				return new JSONObject(sb.toString());
			} catch (final JSONException e) {
				throw new UnexpectedException();
			}

		} else {
			try {
				return new JSONObject(inputStr);
			} catch (final JSONException e) {
				throw new UnexpectedException();
			}
		}
	}

	/**
	 * Jsonから指定したKeyの情報を取得する
	 */
	public static String parserJsonByParam (final String jsonStr, final String key) throws UnexpectedException {
		// Goes through parseJson first, so parserJsonByParam("true", "value") returns "true" and
		// any other key returns "".
		final JSONObject jsonObj = parseJson(jsonStr);

		return parseJsonByParam(jsonObj, key);
	}

	/**
	 * A missing key gives "" rather than an exception. A present key goes through getString, which
	 * turns numbers and booleans into text, so {"n":5} with key "n" gives "5".
	 */
	public static String parseJsonByParam (final JSONObject jsonObj, final String key) throws UnexpectedException {
		String result = "";

		try {
			if (jsonObj.has(key)) {
				result = jsonObj.getString(key);
			}
		} catch (final JSONException e) {
			throw new UnexpectedException();
		}

		return result;
	}

	/**
	 * Get IMEI.
	 *
	 * @return IMEI.
	 */
	public static String getIMEI(final Context context) {
		// On Android O and later this reads the IMEI of slot 0; earlier versions use the legacy
		// device id. The result is null when there is no telephony service or a SecurityException
		// is thrown, and setAdId and setIMEI turn that null into an error code.
		String result;
		TelephonyManager telManager = null;
		String manager = Context.TELEPHONY_SERVICE;
		telManager = (TelephonyManager) context.getSystemService(manager);

		if(telManager==null){
			return null;
		}else{
			try {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					result = telManager.getImei(0);
				} else {
					result = telManager.getDeviceId();
				}
			} catch (SecurityException ex) {
				ex.printStackTrace();
				result = null;
			}
		}
		return result;

	}
	/**
	 * Loads the content data for the content ID and transits to its screen.
	 *
	 * If `isIgnoreAuth` is `true`, the needAuth of the content is ignored and no authentication is executed.
	 */
	public static void transitScreenById(
			final Activity activity, final String contentId, final boolean isIgnoreAuth, final AsyncTaskListener listener) {
		// Content data is fetched asynchronously, so nothing changes on screen until this callback
		// runs. An error result returns before the listener is called, which means the listener
		// only hears about successful or null-content results, and only on isFP devices.
		GalapagosApplication.mGalapagosService.getContentData(contentId, new AsyncTaskListener() {
			@Override
			public void onNotify(final sharp.jp.android.makersiteappli.models.Result result) {
				if (CommonUtils.hasErrorInResult(result)) {
					return;
				} else {
					final ContentData content = (ContentData) result.getResult();
					if (content != null) {
						// isIgnoreAuth forces needAuth to 0, so transitScreen skips the login
						// branch; performVersionUp relies on this.
						int needAuth = isIgnoreAuth ? 0 : content.getNeedAuth();
						// For content type 3 the binary data holds the target content id, so it
						// replaces the requested id; every other type keeps the requested id.
						final String usedContentId = content.getContentType() == 3 ? content.getBinaryData() : contentId;
						logInfo(LOG_TAG,"[CommonUtils] transitScreenById(): usedContentId = "+usedContentId+", content = "+contentId);
						final TransitionObject transitObj = new TransitionObject(
								usedContentId, "", content.getBinaryData(),
								content.getSubData(), content.getContentType(),
								needAuth, -1, 0);

						// The binary data is a comma list, and each part that contains "genre_id="
						// sets the genre id, so when there are several such parts the last one
						// wins. For example, "genre_id=5,category_id=2" sets genre "5".
						final String[] genreIdString = content.getBinaryData().split(",");
						for (int i = 0; i < genreIdString.length; i++) {
							if (genreIdString[i].contains("genre_id=")) {
								transitObj.setGenreId(CommonUtils.getGenreIdFromBinaryData(
										genreIdString[i]));
							}
						}
						// The web flag sends the handlers down the new-task paths
						// (startActivityWithFlag, openWebViewWithFlag, launchBrowserWithFlag), and
						// it also makes the empty-data error close the app.
						transitObj.setIsTransitFromWeb(true);
						// isCheckNetwork is false here, so no connectivity dialog is shown at this
						// step.
						transitScreen(activity, transitObj, false);
					}
				}
				// The listener is optional and is called only on isFP devices, after the
				// transition has been started.
				if(DeviceInfo.getDeviceInfo(activity).isFP()) {
					if(listener != null)
						listener.onNotify(result);
				}
			}

		});
	}

	/**
	 * This method contains the logic to the respective screen transitions.
	 */
	public static void transitScreen(final Activity activity, final TransitionObject transObj, final boolean isCheckNetwork){
		// Network check.
		if (isCheckNetwork && !isNetworkConnected(activity)) {
			((BaseActivity) activity).mDialogManager.show_ui_error_18();
			// When offline, only the dialog runs: no gift point, scoring entry, login or
			// navigation happens. The cast requires the caller to be a BaseActivity.
			return;
		}

		// If you open the details screen to the Gift Point, distribute the Gift Point.
		if(transObj.getGiftPoint() != -1 && (transObj.getContentType() == 4 ||  transObj.getContentType() == 5 ||  transObj.getContentType() == 15 || transObj.getContentType() == 11)){
			// Gift points are requested only when getGiftPoint is not -1 and the content type is
			// 4, 5, 11 or 15. This runs before any login check, so it also happens when the user
			// is then sent to LoginActivity.
			final String contentId = transObj.getContentId();
			GiftUtil.requestGiftPointGet(activity.getApplicationContext(), 0, contentId);
		}
		// Scoring uses the same four content types but is skipped when the caller is
		// LoginActivity. insertScoringHistory also ignores isFP devices and scoring targets below
		// 1.
		if(activity != null && !activity.getClass().getName().equals(LoginActivity.class.getName()) && (transObj.getContentType() == 4 || transObj.getContentType() == 5 || transObj.getContentType() == 15 || transObj.getContentType() == 11)){
			insertScoringHistory(activity, transObj.getContentId(), transObj.getScoringTarget());
		}
		// Type 3 never goes through login here, even when needAuth is 1.
		if(transObj.getNeedAuth() == 1 && transObj.getContentType() != 3 ){//contents needing authentication
			final LoginInfo loginInfo = PreferenceUtils.getLoginInfo(activity);
			boolean isLogined = loginInfo.hasLoggedin();
			if(!isLogined){//If not logged in.
				// With auto-login on, the stored id and password are sent. On success the
				// refreshed LoginInfo is stored with auto-login kept on, and the target opens
				// directly through transit2TartgetScreen, skipping the phone-permission and game
				// checks below. A failure, or auto-login being off, opens LoginActivity with the
				// TransitionObject attached.
				boolean isAutologin = loginInfo.isAutoLogin();
				if(isAutologin){//login
					GalapagosApplication.mGalapagosService.login(loginInfo.getId(),
							loginInfo.getPassword(), loginInfo.isAutoSendMail(),
							loginInfo.isAutoLogin(), new AsyncTaskListener() {

						@Override
						public void onNotify(
								final sharp.jp.android.makersiteappli.models.Result result) {
							if (result != null && !hasErrorInResult(result)) {
								LoginInfo loginInfo = (LoginInfo) result.getResult();
								loginInfo.setAutoLogin(true);
								PreferenceUtils.storeLoginInfo(activity.getApplicationContext(), loginInfo);
								transit2TartgetScreen(activity, transObj);
							} else {
								startLoginActivity(activity, transObj);//need user input if err,start LoginActivity
							}
						}
					});
				} else {
					startLoginActivity(activity, transObj);//need user input,start LoginActivity
				}
			} else {
				// If IMEI is required, check the permissions.
				if (isGameUrlforIMEI(transObj.getBinaryData())) {
					// Check the permission to obtain the phone information.
					if (!PermissionController.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
						// This branch handles IMEI game links when READ_PHONE_STATE is missing. If
						// the controller says to ask and the first dialog was not denied,
						// PhonePermissionActivity receives the TransitionObject and this method
						// stops. If the first dialog was denied, the flag is reset and the game
						// opens without the permission, so the IMEI fields carry their error
						// codes.
						mPermissionCtrl.attachActivity(activity);
						if(mPermissionCtrl.shouldRequestPhonePermission(false)) {
							if(!PhonePermissionActivity.IsDeniedFirstPermDialog()) {
								startPhonePermissionActivity(activity, transObj);
								setComponentVisible(activity, transObj);
								return;
							} else {
								// 初回許可ダイアログ表示フラグを初期化
								PhonePermissionActivity.initFirstPermDialogFlg();
								// startGameActivityIfNeeded returns false for non-game links and
								// for content types other than 4; control then falls through to
								// transit2TartgetScreen below.
								if(startGameActivityIfNeeded(activity, transObj)){
									setComponentVisible(activity, transObj);
									return;
								}
							}
						} else {
							if(startGameActivityIfNeeded(activity, transObj)){
								setComponentVisible(activity, transObj);
								return;
							}
						}
					} else {
						if(startGameActivityIfNeeded(activity, transObj)){
							setComponentVisible(activity, transObj);
							return;
						}
					}
				} else if (isGameUrl(transObj.getBinaryData())) {
					if(startGameActivityIfNeeded(activity, transObj)){
						setComponentVisible(activity, transObj);
						return;
					}
				}
				// Logged-in users reach this line whenever no game screen or permission screen
				// took over.
				transit2TartgetScreen(activity, transObj);
			}
		} else {
			// If IMEI is required, check the permissions.
			if (isGameUrlforIMEI(transObj.getBinaryData())) {
				// Check the permission to obtain the phone information.
				if (!PermissionController.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
					// Same permission and game handling as the logged-in branch above, so a change
					// there must be mirrored here.
					mPermissionCtrl.attachActivity(activity);
					if(mPermissionCtrl.shouldRequestPhonePermission(false)) {
						if(!PhonePermissionActivity.IsDeniedFirstPermDialog()) {
							startPhonePermissionActivity(activity, transObj);
							setComponentVisible(activity, transObj);
							return;
						} else {
							// 初回許可ダイアログ表示フラグを初期化
							PhonePermissionActivity.initFirstPermDialogFlg();
							if(startGameActivityIfNeeded(activity, transObj)){
								setComponentVisible(activity, transObj);
								return;
							}
						}
					} else {
						if(startGameActivityIfNeeded(activity, transObj)){
							setComponentVisible(activity, transObj);
							return;
						}
					}
				} else {
					if(startGameActivityIfNeeded(activity, transObj)){
						setComponentVisible(activity, transObj);
						return;
					}
				}
			} else {
				// For links that are not IMEI links, startGameActivityIfNeeded checks isGameUrl
				// itself, so plain game links still open the game view.
				if(startGameActivityIfNeeded(activity, transObj)){
					setComponentVisible(activity, transObj);
					return;
				}
			}
			transit2TartgetScreen(activity, transObj);
		}

		// Also reached while an auto-login request is still pending, so a TopActivity caller may
		// show its logo before the login answer arrives.
		setComponentVisible(activity, transObj);

	}

	/**
	 * Only a TopActivity caller reached from a web link has its logo view made visible; every
	 * other caller is left untouched.
	 */
	private static void setComponentVisible(final Activity activity, final TransitionObject transObj) {
		//Setting SHSHOW Logo Visibility.
		if (activity instanceof TopActivity) {
			if (transObj.isIsTransitFromWeb()) {
				((TopActivity)activity).setComponentVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Handles only game links of content type 4 and returns true for them straight away, even
	 * though the game screen opens later from a callback or from AdIdTask. A false result tells
	 * transitScreen to continue with the normal dispatch.
	 */
	private static boolean startGameActivityIfNeeded(final Activity activity, final TransitionObject transObj) {
		//ゲーム画面へ遷移
		final String url = transObj.getBinaryData();
		final String contentId = transObj.getContentId();
		boolean ret = false;

		// ContentType == 4 is game's contents.
		if (isGameUrl(url) && (transObj.getContentType() == 4)) {
			ret = true;
			// Logged-in users get a fresh login first, so openGameWebView can append the new
			// access token; a null result shows a toast and opens nothing. Logged-out users go on
			// directly with the stored LoginInfo.
			if (PreferenceUtils.getLoginInfo(activity).hasLoggedin()) {
				GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {
					@Override
					public void onNotify(final sharp.jp.android.makersiteappli.models.Result result) {
						if (result != null && result.getResult() != null) {
							// DX links need the advertising-id payload, so AdIdTask builds it and
							// then calls openGameWebView itself.
							if(isDxUrl(transObj)) {
								new AdIdTask(activity, transObj).execute();
							} else {
								openGameWebView(activity, transObj, (LoginInfo) result.getResult());
							}
						} else {
							Toast.makeText(activity, "情報を取得できませんでした。しばらくしてから再度お試しください。", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				if(isDxUrl(transObj)) {
					new AdIdTask(activity, transObj).execute();
				} else {
					openGameWebView(activity, transObj, PreferenceUtils.getLoginInfo(activity));
				}
			}
		}
		return ret;
	}

	/**
	 * Start the activity. When started from the web, it is started as a new task
	 * with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_SINGLE_TOP.
	 *
	 * @param activity
	 *            activity
	 */
	public static void startActivityWithFlag(final Intent intent, final Activity activity, final boolean isFromWeb) {
		// Web-started intents are launched from the application context with
		// FLAG_ACTIVITY_NEW_TASK and SINGLE_TOP. setFlags replaces any flags set earlier,
		// including NEW_TASK|CLEAR_TASK from the trigger-type-2 stack reset.
		if (isFromWeb) {
			// Mark the detail screen when it is started from the launcher.
			if (activity instanceof Launcher && intent.getComponent().getClassName() != null) {
				if(intent.getComponent().getClassName().equals(DetailContentActivity.class.getName())) {
					// A DetailContentActivity started from the Launcher receives a boolean extra
					// that marks a Launcher start.
					intent.putExtra("EX_SHSHOW_VERSION_UP_FORCE_FROM_LAUNCHER", true);
				}
			}
			// The launch is skipped when isSameContentIdShowing finds the content already shown,
			// but the caller is still finished below.
			if (!isSameContentIdShowing()) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.getApplication().startActivity(intent);
			}
			// A caller that is not the task root is finished; a TopActivity at the task root is
			// kept and its logo made visible instead.
			if (!activity.isTaskRoot()) {
				activity.finish();
			} else {
				if (activity instanceof TopActivity) {
					((TopActivity)activity).setComponentVisibility(View.VISIBLE);
				}
			}
		} else {
			// In-app transitions keep the caller and launch in its own task with whatever flags
			// are already on the intent.
			activity.startActivity(intent);
		}
	}

	/**
	 * Open the WebView screen as a new task.
	 *
	 * @param activity
	 *            activity
	 * @param url
	 *            URL
	 */
	public static void openWebViewWithFlag(final Activity activity, final String url, final TransitionObject transObj) {
		// Show an error dialog for URLs that start with file://.
		if (showError01DialogIfNeeded(activity, url)) {
			return;
		}

		// Always opens WebViewActivity in a new task from the application context, passing the
		// URL, content id and content type.
		final Intent intent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("EX_WEBVIEW_URL", url);
		intent.putExtra("Content id", transObj.getContentId());
		intent.putExtra("Content-Type", transObj.getContentType());

		// Maps the BootFrom origin to the numeric ext_boot_from extra: TOP 16, TOP_SP 21, TOP_PD
		// 22, TOP_UF 23, TOP_EJ 24 and SPLASH 19; other origins add no extra. The same table is
		// repeated in several intent builders in this class and must be kept identical.
		if (transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value()){
			if (transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value())
				intent.putExtra("ext_boot_from", 16);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value())
				intent.putExtra("ext_boot_from", 21);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value())
				intent.putExtra("ext_boot_from", 22);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value())
				intent.putExtra("ext_boot_from", 23);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value())
				intent.putExtra("ext_boot_from", 24);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value())
				intent.putExtra("ext_boot_from", 19);
		}

		try {
			// Same duplicate-content check and caller finishing as startActivityWithFlag; an
			// ActivityNotFoundException is only logged.
			if (!isSameContentIdShowing()) {
				activity.getApplication().startActivity(intent);
			}
			// A task-root TopActivity shows its logo again.
			if (!activity.isTaskRoot()) {
				activity.finish();
			} else if (activity instanceof TopActivity) {
				((TopActivity)activity).setComponentVisibility(View.VISIBLE);
			}
		} catch (final ActivityNotFoundException e) {
			logError(LOG_TAG,"[openWebView] - Cannot start browser; uri = " + url);
		}
	}

	/**
	 * Shows a connection error dialog for URLs that start with file://.
	 *
	 * @return true if the dialog was shown.
	 */
	private static boolean showError01DialogIfNeeded(final Activity activity, final String url) {
		if (url.startsWith("file://")) {
			logError(LOG_TAG,"[isAvailableMemory] URL starts with file://: " + url);
			((BaseActivity) activity).mDialogManager.showConnectionErrorDialog("", false);
			return true;
		}
		return false;
	}

	/**
	 * Start the web browser as a new task.
	 *
	 *
	 * @param activity
	 *            activity
	 * @param url
	 *            URL
	 */
	public static void launchBrowserWithFlag(final Activity activity, final String url, final String contentId) {
		if (activity == null) {
			return;
		}

		// Do nothing for URLs that start with file://.
		if (showError01DialogIfNeeded(activity, url)) {
			return;
		}
		try {

			// Opens ACTION_VIEW in a new task unless the same content is showing. The analytics
			// event and the finishing of the caller run in either case. When no browser is
			// installed, the app-not-found dialog appears and the caller is not finished.
			if (!isSameContentIdShowing()) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
			}

			// Sending a URL to Google Analytics.
			final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
			ga.trackWebtoEvent(url, contentId);

			if (!activity.isTaskRoot()) {
				activity.finish();
			} else if (activity instanceof TopActivity) {
				((TopActivity)activity).setComponentVisibility(View.VISIBLE);
			}
		} catch (final ActivityNotFoundException e) {
			((BaseActivity) activity).mDialogManager.showAppNotFoundDialog();
			logError(LOG_TAG, "[launchBrowser] - Cannot start browser; uri = " + url);
		}
	}

	/**
	 * Start a Chrome Custom Tabs, falling back to a browser started as a new task.
	 *
	 *
	 * @param activity
	 *            activity
	 * @param url
	 *            URL
	 */
	public static void launchCCTWithFlag(final Activity activity, final String url, final String contentId) {
		if (activity == null) {
			return;
		}

		// Do nothing for URLs that start with file://.
		if (showError01DialogIfNeeded(activity, url)) {
			return;
		}

		// Custom Tabs are used only from Lollipop on; older systems take the plain new-task
		// browser path instead.
		if(!isLorHigher()) {
			launchBrowserWithFlag(activity, url, contentId);
			return;
		}
		try {

			if (!isSameContentIdShowing()) {
				try {
					final CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
					customTabsIntent.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
					final CustomTabsIntent intent = customTabsIntent.build();
					intent.launchUrl(activity, Uri.parse(url));

				} catch (final Exception e) {
					// Any Custom Tab failure falls back to ACTION_VIEW in a new task. If that also
					// fails, the app-not-found dialog is shown, but the method still sends the
					// analytics event and finishes the caller.
					try {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setData(Uri.parse(url));
						activity.startActivity(intent);
					} catch (final Exception e2) {
						((BaseActivity) activity).mDialogManager.showAppNotFoundDialog();
					}
				}
			}

			// Sending the URL to Google Analytics
			final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
			ga.trackWebtoEvent(url, contentId);

			if (!activity.isTaskRoot()) {
				activity.finish();
			} else if (activity instanceof TopActivity) {
				((TopActivity)activity).setComponentVisibility(View.VISIBLE);
			}
		} catch (final Exception e) {
			((BaseActivity) activity).mDialogManager.showAppNotFoundDialog();
			// Launch failures are handled above, so this outer handler covers the duplicate check,
			// the analytics call and the finishing step.
			logError(LOG_TAG, "[launchCCTWithFlag] - Cannot start Chrome Custom Tabs; uri = "
					+ url);
		}
	}

	/**
	 * Start the application with the flag.
	 *
	 * @param activity
	 *            activity
	 * @param contentId
	 *            content id
	 * @param contentName
	 *            content name
	 * @param binaryData
	 *            package name, class name and extra parameters
	 * @param transObj
	 *            transition object
	 */
	public static void startAppWithFlag(final Activity activity, final String contentId,
			final String contentName, final String[] binaryData, final TransitionObject transObj) {

		final PackageManager pm = activity.getPackageManager();
		// Package name of the context of the application, using PackageManager
		final Intent intent = pm.getLaunchIntentForPackage(binaryData[0]);

		// A null launch intent means the package is absent or has no launcher entry. In that case
		// the sub data URL, when present, opens in a browser and is tracked; otherwise nothing
		// opens. The caller is not finished on this path.
		if (intent == null) {
			if (transObj != null){
				final String greenSpotURL = transObj.getSubData();
				if (greenSpotURL != null && !TextUtils.isEmpty(greenSpotURL)) {
					launchBrowserWithFlag(activity, transObj.getSubData(), transObj.getContentId());
					final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
					ga.trackWebtoEvent(transObj.getSubData(), transObj.getContentId());
				}
			}
			return;
		} else {
			if (binaryData[1] != null && !binaryData[1].equals("")) {
				// A class name in binaryData[1] overrides the launcher component. The array must
				// hold at least two entries, which getPackageAndClassName guarantees.
				intent.setComponent(new ComponentName(binaryData[0], binaryData[1]));
			}
		}
		// Entries from index 2 onward are added as string extras in key/value pairs; see
		// setParameters.
		setParameters(intent, binaryData);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		try {
			activity.startActivity(intent);
			final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
			ga.trackActivateEvent(contentId, contentName);
		} catch (final Exception e) {
			// Retries with the plain launch intent, without the explicit class but with the same
			// extras. If that fails too, the sub data URL opens, or, when there is none, the store
			// page for the package; with transObj null nothing opens.
			try {
				final Intent intent2 = activity.getPackageManager().getLaunchIntentForPackage(binaryData[0]);
				setParameters(intent2, binaryData);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				activity.startActivity(intent2);
				final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
				ga.trackActivateEvent(contentId, contentName);
			} catch (final Exception ae) {
				if (transObj != null) {
					final String greenSpotURL = transObj.getSubData();
					if (greenSpotURL != null && !TextUtils.isEmpty(greenSpotURL)) {
						launchBrowserWithFlag(activity, greenSpotURL, transObj.getContentId());
						final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
						ga.trackWebtoEvent(greenSpotURL, transObj.getContentId());
					} else {
						final String uri = "market://details?id=" + binaryData[0];
						launchBrowser(activity, uri, transObj);
						final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
						ga.trackWebtoEvent(uri, transObj.getContentId());
					}
				}
			}
		}

		// The caller is finished, or shows its logo if it is a task-root TopActivity, whether the
		// app, the fallback URL or nothing was launched.
		if (!activity.isTaskRoot()) {
			activity.finish();
		} else if (activity instanceof TopActivity) {
			((TopActivity)activity).setComponentVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when the contentId is same to the data being displayed.
	 */
	private static boolean isSameContentIdShowing() {
		// Returns false while no previous id is stored. Otherwise the part of mPreviousContentId
		// before the first '-' is padded with leading '0' characters and tested as a substring of
		// mCurrentContentId. The loop bound shrinks as the string grows: with previous "123-4" and
		// current "000123" the gap is 3, yet only two zeros are added, giving "00123", and since
		// "000123" contains that string the result is true.
		boolean result = false;
		if (!TextUtils.isEmpty(mPreviousContentId)) {

			final String[] contentIds = mPreviousContentId.split("-",0);
			String contentId = contentIds[0];

			final int digit = mCurrentContentId.length();
			for (int i = 0; i < digit - contentId.length(); i++) {
				contentId = "0" + contentId;
			}
			if (mCurrentContentId.contains(contentId)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Transition to the target screen.
	 *
	 * @param transObj
	 *            transition object
	 * @param activity
	 *            activity
	 */
	private static void transit2TartgetScreen(final Activity activity,
			final TransitionObject transObj) {
		final int contentType = transObj.getContentType();
		logDebug(LOG_TAG , "CommonUtils.transit2TartgetScreen ===== contentType["+contentType+"]");

		final String genreId = getGenreIdFromBinaryData(transObj.getBinaryData());
		logDebug(LOG_TAG , "CommonUtils.transit2TartgetScreen ===== genreId["+genreId+"]");

		// Empty target data stops the transition before any state changes, so mCurrentContentId
		// and mPreviousContentId keep their old values.
		if (showErrorDialogIfNeeded(activity, transObj)) {
			return;
		}

		// Set before dispatch, so isSameContentIdShowing inside the handlers compares the new id
		// with the one from the previous transition.
		mCurrentContentId = transObj.getContentId();

		switch (contentType) {
		// Type 1 routing: genre 1001 opens the search screen, genres 101, 102, 103 and 104 open
		// the genre top screen, and any other genre opens the content genre screen.
		case 1:
			if (! genreId.equals("1001")) {
				if (genreId.equals("101") || genreId.equals("102")
						|| genreId.equals("103") || genreId.equals("104")) {
					processContentTypeGenreTopScreen(activity, transObj);
				} else {
					processContentTypeGenreScreen(activity, transObj);
				}
			} else {
				processContentTypeSearchScreen(activity, transObj);
			}
			break;
		case 2:
			// Type 2 routing: genre 1001 runs a server-side keyword search using the search word
			// and id parsed from the binary data; every other genre opens the list screen.
			if (! genreId.equals("1001")) {
				processContentTypeListScreen(activity, transObj);
			} else {
				final ContentListRequest sco = getScoForSearch(activity,
						getSearchWordFromBinaryData(transObj.getBinaryData()),
						getSearchIdFromBinaryData(transObj.getBinaryData()));
				processSearch(activity, sco);
			}
			break;

		case 3:
			processContentTypeDetailScreen(activity, transObj);
			break;

		// Types 4, 11 and 14 all go to processContentTypeWebView. Type 4 game links normally leave
		// transitScreen earlier through startGameActivityIfNeeded.
		case 4:
			processContentTypeWebView(activity, transObj);
			break;

		case 11:
		case 14:
			processContentTypeWebView(activity, transObj);
			break;

		case 5:
			processContentTypeBrowser(activity, transObj);
			break;

		case 15:
			processContentTypeCCT(activity, transObj);
			break;

		case 9:
			processContentTypeMembers(activity, transObj);
			break;

		case 10:
		case 13:
			processContentTypeFullScreenYoutube(activity, transObj);
			break;

		case 6:
			processContentTypeAndroidMarket(activity, transObj);
			break;
		// Unknown types open nothing, yet the previous id below is still updated for them.
		default:
			break;
		}

		// Browser (5) and Custom Tab (15) transitions never update the previous id; every other
		// type does, unknown ones included.
		if (contentType != 5 && contentType != 15) {
			mPreviousContentId = transObj.getContentId();
		}
	}

	private static boolean showErrorDialogIfNeeded(final Activity activity, final TransitionObject transObj) {
		// ContentIdに異常が発生した場合の処理

		final int contentType = transObj.getContentType();
		final String binaryData;
		// Type 3 carries its target in the content id, so emptiness is tested there; every other
		// type tests the binary data.
		if (contentType == 3) {
			binaryData = transObj.getContentId();
		} else {
			binaryData = transObj.getBinaryData();
		}
		logDebug(LOG_TAG, "binaryData = " + binaryData + " contentType = "
				+ contentType+" contentId:"+transObj.getContentId());

		if (TextUtils.isEmpty(binaryData)) {
			final String connectionErrorString = activity
					.getString(R.string.connectionError);

			final String errorCodeString = activity
					.getString(R.string.COMMON_10);

			// From a web link, the action on the error dialog ends the app through
			// endGalaApplication; inside the app a simple message is shown and the user stays
			// where they are.
			if(transObj.isIsTransitFromWeb()) {
				logError(LOG_TAG, "binaryData is empty. showUIErrorThenCloseApp");

				((BaseActivity)activity).mDialogManager.showUIErrorThenCloseApp(connectionErrorString, errorCodeString,
						new Runnable() {
					@Override
					public void run() {
						endGalaApplication(activity);
					}
				});
			} else {
				logError(LOG_TAG, "binaryData is empty. showSimpleMessage");
				((BaseActivity)activity).mDialogManager.showSimpleMessage(errorCodeString, connectionErrorString,
						3);
			}
			return true;
		}
		return false;
	}

	private static void processContentTypeGenreScreen(final Activity activity,
			final TransitionObject transObj) {
		final String binaryData = transObj.getBinaryData();

		final String genreId = getGenreIdFromBinaryData(binaryData);

		final Intent intentContentCategorySelectActivity = new Intent(
				activity.getApplicationContext(),
				ContentGenreTopActivity.class);

		// The analytics genre id takes priority over the plain genre id; neither is sent when the
		// analytics id is null and the plain one is null or empty.
		if(transObj.getGenreIdForAnalytics() != null)
			intentContentCategorySelectActivity.putExtra("EX_GID_FOR_SEND", transObj.getGenreIdForAnalytics());
		else if(transObj.getGenreId() != null && !transObj.getGenreId().isEmpty())
			intentContentCategorySelectActivity.putExtra("EX_GID_FOR_SEND", transObj.getGenreId());

		if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value()){
			if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value())
				intentContentCategorySelectActivity.putExtra("ext_boot_from", 16);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value())
				intentContentCategorySelectActivity.putExtra("ext_boot_from", 21);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value())
				intentContentCategorySelectActivity.putExtra("ext_boot_from", 22);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value())
				intentContentCategorySelectActivity.putExtra("ext_boot_from", 23);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value())
				intentContentCategorySelectActivity.putExtra("ext_boot_from", 24);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value())
				intentContentCategorySelectActivity.putExtra("ext_boot_from", 19);
		}

		intentContentCategorySelectActivity.putExtra("EX_POSITION", transObj.getPosition());

		intentContentCategorySelectActivity.putExtra("EX_LIST_CONTENT_TYPE",
				transObj.getContentType());

		intentContentCategorySelectActivity.putExtra("EX_LIST_CONTENT_GENRE_ID", genreId);

		intentContentCategorySelectActivity.putExtra("Tracking Action", GoogleAnalytics2.TrackingAction.VIEW.toString());

		// isEndActivityAndCounting sits after && and so is evaluated only for trigger type 2; only
		// those transitions advance the counter. On every twentieth such transition the task is
		// cleared and restarted with this screen, unless a web start replaces the flags.
		if(transObj.getTriggerType() == 2 && CommonUtils.isEndActivityAndCounting()){
			// activity stack drops.
			intentContentCategorySelectActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		startActivityWithFlag(intentContentCategorySelectActivity, activity, transObj.isIsTransitFromWeb());
	}


	private static void processContentTypeGenreTopScreen(final Activity activity,
			final TransitionObject transObj) {

		final String binaryData = transObj.getBinaryData();

		// Extract the genre id.
		final String genreId = getGenreIdFromBinaryData(binaryData);
		final Intent intentContentCategorySelectActivity = new Intent(
				activity.getApplicationContext(),
				GenreTopActivity.class);

		if(transObj.getGenreIdForAnalytics() != null)
			intentContentCategorySelectActivity.putExtra("EX_GID_FOR_SEND", transObj.getGenreIdForAnalytics());
		else if(transObj.getGenreId() != null && !transObj.getGenreId().isEmpty())
			intentContentCategorySelectActivity.putExtra("EX_GID_FOR_SEND", transObj.getGenreId());

		// Logged at warn level, but still silent unless Constants.LOG_DEBUG is on.
		logWarn(LOG_TAG , "call ContentGenreTopActivity activity:"+activity+" transObj:"+transObj);

		intentContentCategorySelectActivity.putExtra("EX_POSITION", transObj.getPosition());

		intentContentCategorySelectActivity.putExtra(
				"EX_LIST_CONTENT_TYPE", transObj.getContentType());

		intentContentCategorySelectActivity.putExtra("EX_LIST_CONTENT_GENRE_ID",
				genreId);

		intentContentCategorySelectActivity.putExtra("Tracking Action", GoogleAnalytics2.TrackingAction.VIEW.toString());

		if(transObj.getTriggerType() == 2 && CommonUtils.isEndActivityAndCounting()){
			//スタックを破棄
			intentContentCategorySelectActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivityWithFlag(intentContentCategorySelectActivity, activity, transObj.isIsTransitFromWeb());
	}

	private static void processContentTypeSearchScreen(final Activity activity,
			final TransitionObject transObj) {//キーワード検索
		final Intent nextScreenIntent = new Intent(activity.getApplicationContext(), SearchScreenActivity.class);

		// The search screen receives only CONTEN_ACTION 2 and the web flag; no genre, position or
		// search extras are added here.
		nextScreenIntent.putExtra("CONTEN_ACTION", 2);
		startActivityWithFlag(nextScreenIntent, activity, transObj.isIsTransitFromWeb());
	}

	private static void processContentTypeListScreen(final Activity activity,
			final TransitionObject transObj) {
		final Intent intentContentListActivity = new Intent(
				activity.getApplicationContext(), ListContentActivity.class);

		// The raw binary data is passed as taptoitemtransitToList, together with the genre id
		// stored on the TransitionObject.
		intentContentListActivity.putExtra("taptoitemtransitToList",
				transObj.getBinaryData());

		intentContentListActivity.putExtra("EX_LIST_CONTENT_GENRE_ID",
				transObj.getGenreId());

		final String genreId = getGenreIdFromBinaryData(transObj.getBinaryData());

		// Genre 1001 in the binary data means a keyword list. The search word and id are parsed
		// and sent with CONTEN_ACTION 2 and CLEAR_TOP, and they are also saved as the last search,
		// with the word trimmed only for saving.
		if(genreId.equals("1001")){
			// Compare and set the keyword and searchId
			final String searchWord = getSearchWordFromBinaryData(transObj.getBinaryData());
			intentContentListActivity.putExtra
			("TEXT_SEARCH", searchWord);

			final String searchID = getSearchIdFromBinaryData(transObj.getBinaryData());
			intentContentListActivity.putExtra
			("ID_SEARCH", searchID);

			// When you get keyword More from keyword search.
			intentContentListActivity.putExtra
			("EX_SEARCH_KIND_INDEX", 0);

			intentContentListActivity.putExtra("CONTEN_ACTION", 2);

			intentContentListActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PreferenceUtils.saveKeySearch(
					activity, searchWord.trim(), searchID);
		}else if (genreId.equals("73") || genreId.equals("70") ){//knowhow list
			// Genres 73 and 70 overwrite the genre extra put above with the parsed genre id and
			// add list genre type 2.
			intentContentListActivity.putExtra("EX_LIST_CONTENT_GENRE_ID", genreId);
			intentContentListActivity.putExtra("EX_LIST_CONTENT_GENRE_TYPE", 2);
		}

		intentContentListActivity.putExtra("EX_POSITION", transObj.getPosition());

		if(transObj.getGenreIdForAnalytics() != null)
			intentContentListActivity.putExtra("EX_GID_FOR_SEND", transObj.getGenreIdForAnalytics());

		if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value()){

			// Starts from the top or splash screens set CONTEN_ACTION 5, which replaces the 2 set
			// for genre 1001. They also add the boot-origin code and the content id, name and
			// category.
			intentContentListActivity.putExtra("CONTEN_ACTION", 5);

			if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value())
				intentContentListActivity.putExtra("ext_boot_from", 16);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value())
				intentContentListActivity.putExtra("ext_boot_from", 21);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value())
				intentContentListActivity.putExtra("ext_boot_from", 22);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value())
				intentContentListActivity.putExtra("ext_boot_from", 23);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value())
				intentContentListActivity.putExtra("ext_boot_from", 24);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value())
				intentContentListActivity.putExtra("ext_boot_from", 19);

			intentContentListActivity.putExtra("EX_LIST_CONTENT_ID", transObj.getContentId());
			intentContentListActivity.putExtra("EX_LIST_CONTENT_NAME", transObj.getContentName());
			intentContentListActivity.putExtra("EX_LIST_CONTENT_CATEGORY_ID", getCategoryFromBinaryData(transObj.getBinaryData()));

		}else if(transObj.getFromActivity() == Constants.FROM_LIST_CONTENT_ACTIVITY_VALUE){

			intentContentListActivity.putExtra("CONTEN_ACTION", 5);
			intentContentListActivity.putExtra("ext_boot_from", 17);
			// From another list screen the boot code is 17. getCategoryFromBinaryData only removes
			// a "category_id=" prefix, so the content id and name pass through unchanged unless
			// they contain that text.
			intentContentListActivity.putExtra("EX_LIST_CONTENT_ID", getCategoryFromBinaryData(transObj.getContentId()));
			intentContentListActivity.putExtra("EX_LIST_CONTENT_NAME", getCategoryFromBinaryData(transObj.getContentName()));
			intentContentListActivity.putExtra("EX_LIST_CONTENT_CATEGORY_ID", getCategoryFromBinaryData(transObj.getBinaryData()));

		}

		if(transObj.getTriggerType() == 2 && CommonUtils.isEndActivityAndCounting()){
			//スタックを破棄
			intentContentListActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivityWithFlag(intentContentListActivity, activity, transObj.isIsTransitFromWeb());
	}

	private static void processContentTypeDetailScreen(final Activity activity,
			final TransitionObject transObj) {
		final Intent intentDetailContetActivity = new Intent(activity.getApplicationContext(), DetailContentActivity.class);
		// From a web link the binary data holds the detail content id (see transitScreenById);
		// otherwise the TransitionObject's own content id is used.
		if (transObj.isIsTransitFromWeb()) {
			intentDetailContetActivity
			.putExtra("Content id", transObj.getBinaryData());
		} else {
			intentDetailContetActivity
			.putExtra("Content id", transObj.getContentId());
		}
		if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value()){
			if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value())
				intentDetailContetActivity.putExtra("ext_boot_from", 16);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value())
				intentDetailContetActivity.putExtra("ext_boot_from", 21);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value())
				intentDetailContetActivity.putExtra("ext_boot_from", 22);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value())
				intentDetailContetActivity.putExtra("ext_boot_from", 23);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value())
				intentDetailContetActivity.putExtra("ext_boot_from", 24);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value())
				intentDetailContetActivity.putExtra("ext_boot_from", 19);
		}

		putExtraForDemension(intentDetailContetActivity, transObj);

		if(transObj.getTriggerType() == 2 && CommonUtils.isEndActivityAndCounting()){
			//スタックを破棄
			intentDetailContetActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivityWithFlag(intentDetailContetActivity, activity, transObj.isIsTransitFromWeb());
	}


	/**
	 * Build the "##"-separated string of access token, IMEI, build ID and ad_id,
	 * followed by the error codes if any.
	 * @param ad_id
	 * @return the joined string
	 */
	public static String setAdId(final Context context, final String ad_id){
		// Builds the token, then "##"+IMEI, "##"+build id and "##"+ad id, then "##" and the
		// comma-joined error codes when there are any. With token "T", IMEI "I", Build.ID "B" and
		// ad id "A" the result is "T##I##B##A". A logged-out user with the phone permission denied
		// and ad id "useroptout" gets "####B####userlogout,userdeny,useroptout".
		final StringBuffer sb = new StringBuffer();

		final LoginInfo loginInfo = PreferenceUtils.getLoginInfo(context);
		StringBuilder access_token = new StringBuilder();

		boolean islogined = loginInfo.hasLoggedin();
		String errorInfo = "";
		// A logged-in user with no stored token adds e00268 and leaves the token part empty.
		if(!islogined){
			errorInfo += "userlogout";
		} else {
			final String g_access_token = loginInfo.getAccessToken();
			if(g_access_token==null || g_access_token.isEmpty()){
				errorInfo = errorInfo + "e00268";
			}
			else {
				if(access_token.length()==0)
					access_token.append(loginInfo.getAccessToken());
			}
		}

		String imei = "";
		if(hasPermission(context,Manifest.permission.READ_PHONE_STATE)){
			imei = getIMEI(context);
			// Each missing piece keeps its "##" separator so the field positions stay fixed, and
			// adds its own code, separated by a comma from any earlier one.
			if(imei==null){
				imei = "##";
				if(!errorInfo.isEmpty()){
					errorInfo += ",";
				}
				errorInfo += "e01268";
			}else{
				imei = "##" + imei;
			}
		} else {
			imei = "##";
			if(!errorInfo.isEmpty()){
				errorInfo += ",";
			}
			errorInfo += "userdeny";
		}

		String bname = "";
		// An empty Build.ID is reported with the same userdeny code as a denied phone permission.
		if(!android.os.Build.ID.isEmpty()){
			bname = "##" + android.os.Build.ID;
		}else{
			bname = "##";
			if(!errorInfo.isEmpty()){
				errorInfo += ",";
			}
			errorInfo += "userdeny";
		}


		String add_Id = "";
		// A null or empty ad id, which comes from an AdIdTask failure or a failed key fetch, adds
		// e03268. The "useroptout" marker from limited ad tracking adds useroptout in place of an
		// id.
		if(ad_id == null || ad_id.isEmpty()){
			add_Id = "##";
			if(!errorInfo.isEmpty()){
				errorInfo += ",";
			}
			errorInfo += "e03268";
		} else if(ad_id.equals("useroptout")){
			add_Id = "##";
			if(!errorInfo.isEmpty()){
				errorInfo += ",";
			}
			errorInfo += "useroptout";
		} else {
			add_Id = "##" + ad_id;
		}

		sb.append(access_token.toString());
		sb.append(imei);
		sb.append(bname);
		sb.append(add_Id);
		if(!errorInfo.isEmpty()){
			sb.append("##");
			sb.append(errorInfo);
		}
		return sb.toString();
	}

	/**
	 * set url.
	 * @param url
	 */
	public static void loadUrl(final Context context, final WebView webView, final String url, final int contentType){
		// The URL is wrapped in a throwaway TransitionObject only so isDxUrl can test it. A DX
		// link opens only after AdIdTask finishes: type 14 loads into this WebView, while other
		// types open their own screens. The context is cast to Activity.
		final TransitionObject transObj = new TransitionObject("", "", url, "", contentType, 0, 0, 0);
		if(isDxUrl(transObj)) {
			new AdIdTask((Activity)context, webView, transObj).execute();
		} else {
			webView.loadUrl(url);
		}
	}

	/**
	 * Reads the advertising id off the main thread, then requests the server public key, appends
	 * the RSA-encrypted setAdId string to the TransitionObject's binary data and opens the result
	 * according to content type. The passed TransitionObject is changed in place.
	 */
	public static class AdIdTask extends AsyncTask<Void, Void, String> {
		private Activity mActivity;
		private TransitionObject mTransObj;
		private WebView mWebView;

		/**
		 * Used by the screen handlers. mWebView stays null, so type 14 opens WebViewActivity
		 * instead of loading into a view.
		 */
		AdIdTask(final Activity activity, final TransitionObject transObj) {
			mActivity = activity;
			mTransObj = transObj;
		}

		/**
		 * Used by loadUrl, so type 14 loads the finished URL into the given WebView.
		 */
		public AdIdTask(final Activity activity, final WebView webView, final TransitionObject transObj) {
			mActivity = activity;
			mWebView = webView;
			mTransObj = transObj;
		}

		@Override
		protected String doInBackground(Void... params) {

			String ad_id = "";
			try {
				AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
				// Limited ad tracking yields the "useroptout" marker instead of an id. Any Play
				// services or IO failure leaves "", which setAdId reports as e03268.
				if(!idInfo.isLimitAdTrackingEnabled())
					ad_id = idInfo.getId();
				else
					ad_id = "useroptout";
			} catch (GooglePlayServicesNotAvailableException e) {
			} catch (IOException e) {
			} catch (GooglePlayServicesRepairableException e) {
			}

			return ad_id;
		}

		@Override
		protected void onPostExecute(final String id) {

			AsyncTaskListener onNorifyListener = new AsyncTaskListener() {
				@Override
				public void onNotify(final sharp.jp.android.makersiteappli.models.Result result) {
					try {
						String mesg;
						// A failed key request still builds the string, but with an empty ad id,
						// so e03268 is added even when an id was read.
						if(result == null || hasErrorInResult(result)) {
							mesg = setAdId(mActivity, "");
						} else {
							mesg = setAdId(mActivity, id);
						}
						// The encrypted text is appended directly to the stored binary data. If
						// building or encrypting throws, the exception is swallowed and the URL is
						// opened unchanged.
						String url = mTransObj.getBinaryData() + RSAUtils.encryptWithPublicKey(mesg, GalapagosApplication.mGalapagosService.mPublicKey, true);

						mTransObj.setBinaryData(url);
					} catch (Exception e) {}

					int contentType = mTransObj.getContentType();
					// Dispatch goes to the Base variants and to openGameWebView, none of which
					// test isDxUrl again, so this task is not started a second time.
					switch (contentType)
					{
					case 4:
						{
							final LoginInfo loginInfo = PreferenceUtils.getLoginInfo(mActivity);
							openGameWebView(mActivity, mTransObj, loginInfo);
						}
						break;
					case 11:
						{
							processContentTypeWebViewBase(mActivity, mTransObj);
						}
						break;
					case 5:
						{
							processContentTypeBrowserBase(mActivity, mTransObj);
						}
						break;
					case 15:
						{
							processContentTypeCCTBase(mActivity, mTransObj);
						}
						break;
					case 14:
						{
							if (mWebView != null) {
								mWebView.loadUrl(mTransObj.getBinaryData());
							} else {
								processContentTypeWebViewBase(mActivity, mTransObj);
							}
						}
						break;
					default:break;
					}
				}
			};

			// The key is read from mGalapagosService.mPublicKey after this request answers; the
			// Result itself only decides whether the ad id is used.
			GalapagosApplication.mGalapagosService.getPublicKey(onNorifyListener);
		}
	}

	private static void processContentTypeWebView(final Activity activity, final TransitionObject transObj) {
		// DX links detour through AdIdTask, which ends in processContentTypeWebViewBase; every
		// other link goes there directly.
		if(isDxUrl(transObj)) {
			new AdIdTask(activity, transObj).execute();
		} else {
			processContentTypeWebViewBase(activity, transObj);
		}
	}

	private static void processContentTypeWebViewBase(final Activity activity, final TransitionObject transObj) {

		// notifyDownloading acts only for genre 73 or 103 with content kind 1.
		notifyDownloading(transObj);

		final String binaryData = transObj.getBinaryData();

		// For use in Google Analytics.
		final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);

		if (transObj.isIsTransitFromWeb()) {
			openWebViewWithFlag(activity, binaryData, transObj);
		} else {
			openWebView(activity, binaryData, transObj, transObj.getContentName());
		}
		ga.trackWebtoEvent(binaryData, transObj.getContentId());
	}

	private static void processContentTypeBrowser(final Activity activity, final TransitionObject transObj) {
		// Same DX detour as processContentTypeWebView, ending in processContentTypeBrowserBase.
		if(isDxUrl(transObj)) {
			new AdIdTask(activity, transObj).execute();
		} else {
			processContentTypeBrowserBase(activity, transObj);
		}
	}

	private static void processContentTypeBrowserBase(final Activity activity, final TransitionObject transObj) {

		notifyDownloading(transObj);

		final String binaryData1 = transObj.getBinaryData();
		if (transObj.isIsTransitFromWeb()) {
			launchBrowserWithFlag(activity, binaryData1, transObj.getContentId());
		}else {
			// In-app links to the two login portals get a temporary access token appended, through
			// a login refresh followed by a token exchange; each step falls back to the bare URL
			// on failure. The chain is asynchronous, so the analytics event below is sent before
			// the browser opens.
			if(isIClubLoginUrl(binaryData1)) {
				GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {
					@Override
					public void onNotify(final sharp.jp.android.makersiteappli.models.Result result) {
						if (result != null && result.getResult() != null) {
							String accessToken = ((LoginInfo) result.getResult()).getAccessToken();
							GalapagosApplication.mGalapagosService.getTempAccessTokenFromServer(accessToken, new AsyncTaskListener() {
								@Override
								public void onNotify(final sharp.jp.android.makersiteappli.models.Result result) {
									// Without a temporary token the URL opens as it is.
									if (result == null || hasErrorInResult(result) || result.getResult() == null) {
										launchBrowser(activity, binaryData1, transObj);
										return;
									}
									String tempAccessToken = (String)result.getResult();

									launchBrowser(activity, binaryData1 + tempAccessToken, transObj);
								}
							});
						} else {
							launchBrowser(activity, binaryData1, transObj);
						}
					}
				});
			} else {
				launchBrowser(activity, binaryData1, transObj);
			}
		}
		// For use in Google Analytics.
		final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
		ga.trackWebtoEvent(binaryData1, transObj.getContentId());
	}

	private static void processContentTypeCCT(final Activity activity, final TransitionObject transObj) {
		// Same DX detour again, ending in processContentTypeCCTBase.
		if(isDxUrl(transObj)) {
			new AdIdTask(activity, transObj).execute();
		} else {
			processContentTypeCCTBase(activity, transObj);
		}
	}

	private static void processContentTypeCCTBase(final Activity activity, final TransitionObject transObj) {

		notifyDownloading(transObj);

		final String binaryData1 = transObj.getBinaryData();
		if (transObj.isIsTransitFromWeb()) {
			launchCCTWithFlag(activity, binaryData1, transObj.getContentId());
		}else {
			// Same portal-token chain as the browser variant, but it ends in launchCCT.
			if(isIClubLoginUrl(binaryData1)) {
				GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {
					@Override
					public void onNotify(final sharp.jp.android.makersiteappli.models.Result result) {
						if (result != null && result.getResult() != null) {
							String accessToken = ((LoginInfo) result.getResult()).getAccessToken();
							GalapagosApplication.mGalapagosService.getTempAccessTokenFromServer(accessToken, new AsyncTaskListener() {
								@Override
								public void onNotify(final sharp.jp.android.makersiteappli.models.Result result) {
									// Without a temporary token the URL opens as it is.
									if (result == null || hasErrorInResult(result) || result.getResult() == null) {
										launchCCT(activity, binaryData1, transObj);
										return;
									}
									String tempAccessToken = (String)result.getResult();

									launchCCT(activity, binaryData1 + tempAccessToken, transObj);
								}
							});
						} else {
							launchCCT(activity, binaryData1, transObj);
						}
					}
				});
			} else {
				launchCCT(activity, binaryData1, transObj);
			}
		}
		// For use in Google Analytics.
		final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
		ga.trackWebtoEvent(binaryData1, transObj.getContentId());
	}


	private static void processContentTypeAndroidMarket(final Activity activity, final TransitionObject transObj){
		final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
		// binaryData holds the package, then the class, then key/value pairs; see
		// getPackageAndClassName.
		final String [] binaryData = getPackageAndClassName(transObj.getBinaryData());
		final boolean isInstalld = isInstalledPackage(activity, binaryData[0]);
		final boolean isTranFromWeb = transObj.isIsTransitFromWeb();

		//Judge whether or not the installed
		if(isInstalld){// Launch application when you installed.
			// Look for an activity of the package to start.
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Looks for an ACTION_MAIN activity with CATEGORY_DEFAULT in the package.
			// existSameActivity matters only below, when getLaunchIntentForPackage returns null.
			final List availableActivities = activity.getPackageManager().queryIntentActivities(mainIntent, 0);

			boolean existSameActivity = false;
			for(int i = 0; i < availableActivities.size(); i++) {
				final ResolveInfo ri = (ResolveInfo)availableActivities.get(i);

				if(ri.activityInfo.packageName.equals(binaryData[0])) {
					mainIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
					existSameActivity = true;
					break;
				}
			}
			//アプリの直接起動or作成したACTIVITYより起動に失敗した時
			final PackageManager pm = activity.getPackageManager();
			final Intent intent = pm.getLaunchIntentForPackage(binaryData[0]);
			// Only when the package has neither a launch intent nor a matching default activity
			// does this fall back to the sub data URL or the store page. Web-started calls use the
			// new-task browser for that.
			if(intent == null && !existSameActivity){
				//直接起動できない場合はGreenSpotに飛ばす
				final String greenSpotURL = transObj.getSubData();
				if (greenSpotURL != null && !TextUtils.isEmpty(greenSpotURL)) {
					if(isTranFromWeb)
						launchBrowserWithFlag(activity, greenSpotURL, transObj.getContentId());
					else
						launchBrowser(activity, greenSpotURL, transObj);
					final GoogleAnalytics2 sub_ga = GoogleAnalytics2.getInstance(activity);
					sub_ga.trackWebtoEvent(greenSpotURL, transObj.getContentId());
				} else {
					//GreenSpotが無い場合はストアに飛ばす
					final String uri = "market://details?id=" + binaryData[0];
					if(isTranFromWeb)
						launchBrowserWithFlag(activity, uri, transObj.getContentId());
					else
						launchBrowser(activity, uri, transObj);

					ga.trackWebtoEvent(uri, transObj.getContentId());
				}
				return;
			}

			// Web starts use startAppWithFlag, which also finishes the caller. In-app starts take
			// the id and title from the content cache and use startApp, which tracks with those
			// values; one more activate event is then sent with the transition's content id.
			if(isTranFromWeb) {
				startAppWithFlag(activity, transObj.getContentId(), transObj.getContentName(), binaryData, transObj);
			} else{
				final ContentCacheDao ccd = new ContentCacheDao(activity);
				final String id = transObj.getContentId();
				final String[] idTitle = ccd.queryContentIdTitle_ForPackageName(id, WHEN_NO_DATA);

				startApp(activity, idTitle[0], idTitle[1], binaryData, transObj);

				final GoogleAnalytics2 sub_ga = GoogleAnalytics2.getInstance(activity.getApplicationContext());
				sub_ga.trackActivateEvent(transObj.getContentId(), "");
			}
		}else{// Notinstalled
			// Not installed: the sub data URL opens if present, otherwise the store page for the
			// package.
			if(transObj.getSubData() != null && !TextUtils.isEmpty(transObj.getSubData())){
				if(isTranFromWeb)
					launchBrowserWithFlag(activity, transObj.getSubData(), transObj.getContentId());
				else
					launchBrowser(activity, transObj.getSubData(), transObj);
				ga.trackWebtoEvent(transObj.getSubData(), transObj.getContentId());
			} else {
				final String uri = "market://details?id=" + binaryData[0];
				if(isTranFromWeb)
					launchBrowserWithFlag(activity, uri, transObj.getContentId());
				else
					launchBrowser(activity, uri, transObj);
				ga.trackWebtoEvent(uri, transObj.getContentId());
			}
		}
	}

	private static void processContentTypeMembers(final Activity activity, final TransitionObject transObj) {
		final Intent intent = new Intent(activity.getApplicationContext(),
				MembersInfoActivity.class);

		// Apart from the stack reset on trigger type 2, no extras are passed to the members
		// screen.
		if(transObj.getTriggerType() == 2 && CommonUtils.isEndActivityAndCounting()){
			//スタックを破棄
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivityWithFlag(intent, activity, transObj.isIsTransitFromWeb());
	}

	private static void processContentTypeFullScreenYoutube(final Activity activity,
			final TransitionObject transObj) {
		final Intent intent = new Intent(activity.getApplicationContext(), FullScreenYouTubeActivity.class);

		final String binaryData = transObj.getBinaryData();
		final String targetContentId = transObj.getContentId();
		final int giftPoint = transObj.getGiftPoint();

		// The video id is the binary data, and gift points are passed as youtube_point.
		intent.putExtra("Video ID", binaryData);

		putExtraForDemension(intent, transObj);

		intent.putExtra("Content id", targetContentId);
		intent.putExtra("EX_LIST_CONTENT_GENRE_ID", transObj.getGenreId());
		intent.putExtra("Content type", transObj.getContentType());
		intent.putExtra("youtube_point", giftPoint);

		if(transObj.getTriggerType() == 2 && CommonUtils.isEndActivityAndCounting()){
			//スタックを破棄
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		startActivityWithFlag(intent, activity, transObj.isIsTransitFromWeb());

		// For use in Google Analytics.
		final GoogleAnalytics2 ga2 = GoogleAnalytics2.getInstance(activity);
		ga2.trackYoutubeEvent(targetContentId, binaryData);
		// transitScreen records scoring only for types 4, 5, 11 and 15, so types 10 and 13 are
		// recorded only here.
		insertScoringHistory(activity, targetContentId, transObj.getScoringTarget());
	}

	/**
	 * Clears the reference to the previous content ID.
	 */
	public static void resetPreviousContentId() {
		// Lets the next web transition open even when it targets the content last shown;
		// performVersionUp calls this before transitScreenById.
		mPreviousContentId = "";
	}

	/**
	 * If you simply display the login screen.
	 */
	private static void startLoginActivity(final Activity activity, final TransitionObject transObj) {
		// The whole TransitionObject is passed as the transitObj extra. No flags are set, so
		// LoginActivity joins the caller's task.
		final Intent intent = new Intent(activity.getApplicationContext(),
				LoginActivity.class);
		intent.putExtra("Content id", transObj.getContentId());
		intent.putExtra("transitObj", transObj);

		putExtraForDemension(intent, transObj);

		activity.startActivity(intent);
	}

	private static void startPhonePermissionActivity(final Activity activity, final TransitionObject transObj) {
		// Same extras as startLoginActivity, so the permission screen receives the pending
		// transition.
		final Intent intent = new Intent(activity.getApplicationContext(),
				PhonePermissionActivity.class);
		intent.putExtra("Content id", transObj.getContentId());
		intent.putExtra("transitObj", transObj);
		putExtraForDemension(intent, transObj);
		activity.startActivity(intent);
	}

	/**
	 * Determine the genre id from the Content.
	 *
	 * @param content The Content
	 * @return Genre id
	 */
	public static String generateGenreIdFromContent(
			final Content content) {
		String genreId = null;
		// Types 3, 4, 5, 10, 11 and 15 map the top item id to a fixed genre id, such as "apps" to
		// 1, "sounds" to 8 and "knowhow" to 73; an unknown top item id leaves null. Type 2 reads
		// the genre from the binary data, and every other type gives null.
		switch (content.getContentType()) {
		case 3:
		case 4:
		case 5:
		case 10:
		case 11:
		case 15:
			if ("apps".equals(content
					.getTopItemId())) {
				genreId = "1";
			} else if ("wall_papers"
					.equals(content.getTopItemId())) {
				genreId = "2";
			} else if ("mail_materials"
					.equals(content.getTopItemId())) {
				genreId = "3";
			} else if ("sounds"
					.equals(content.getTopItemId())) {
				genreId = "8";
			} else if ("knowhow"
					.equals(content.getTopItemId())) {
				genreId = "73";
			} else if ("mixpickup"
					.equals(content.getTopItemId())) {
				// mixpickup uses the content's own numeric genre id as text, so 905 becomes "905".
				genreId = Integer.valueOf(content.getGenreId())
						.toString();
				if (genreId == null || genreId.equals("")) {
					genreId = "905";
				}
			} else if ("3d".equals(content
					.getTopItemId())) {
				genreId = "6";
			} else if ("dldic".equals(content
					.getTopItemId())) {
				genreId = "4";
			} else if ("dlfont".equals(content
					.getTopItemId())) {
				genreId = "7";
			} else if ("features".equals(content
					.getTopItemId())) {
				genreId = "900";
			}
			break;
		case 2:
			genreId = getGenreIdFromBinaryData(content.getBinaryData());
			// For example, binary data "5,6" has no genre_id= prefix, so the fallback returns
			// "5,6" and the split keeps "5".
			final String[] splitGenreId = genreId.split(",");
			genreId = splitGenreId[0];
			break;
		default:
			break;
		}
		return genreId;
	}

	public static String getGenreIdFromBinaryData(final String binaryData) {
		if (TextUtils.isEmpty(binaryData)) {
			return "";
		}

		// Captures everything after the first "genre_id=" up to the next comma, so
		// "genre_id=12,category_id=3" gives "12". Without the key, the text comes back with any
		// "genre_id=" removed, so a bare "12" stays "12"; null or empty gives "".
		final String pattern = "genre_id=([^,]+)";
		final Pattern r = Pattern.compile(pattern);
		final Matcher m = r.matcher(binaryData);
		if (m.find()) {
			return m.group(1);
		} else {
			return binaryData.replace("genre_id=", "");
		}
	}

	public static String getCategoryFromBinaryData(final String binaryData) {
		if (TextUtils.isEmpty(binaryData)) {
			return "";
		}

		// Unlike the genre parser this only removes the prefix, so "category_id=3,list_type=1"
		// gives "3,list_type=1".
		return binaryData.replace("category_id=", "");
	}

	public static String getLisTypeFromBinaryData(final String binaryData) {
		if (TextUtils.isEmpty(binaryData)) {
			return "";
		}
		// Prefix removal only; any other comma parts stay in the result.
		return binaryData.replace("list_type=", "");
	}

	public static String getContainPrFromBinaryData(final String binaryData) {
		if (TextUtils.isEmpty(binaryData)) {
			return "";
		}
		return binaryData.replace("contain_pr=", "");
	}

	public static String getSearchWordFromBinaryData(final String binaryData) {
		if (TextUtils.isEmpty(binaryData)) {
			return "";
		}

		// Same capture rule as getGenreIdFromBinaryData:
		// "genre_id=1001,search_word=cat,search_id=7" gives "cat".
		final String pattern = "search_word=([^,]+)";
		final Pattern r = Pattern.compile(pattern);
		final Matcher m = r.matcher(binaryData);
		if (m.find()) {
			return m.group(1);
		} else {
			return binaryData.replace("search_word=", "");
		}
	}

	public static String getSearchIdFromBinaryData(final String binaryData) {
		if (TextUtils.isEmpty(binaryData)) {
			return "";
		}

		// For the same input, "genre_id=1001,search_word=cat,search_id=7", this gives "7".
		final String pattern = "search_id=([^,]+)";
		final Pattern r = Pattern.compile(pattern);
		final Matcher m = r.matcher(binaryData);
		if (m.find()) {
			return m.group(1);
		} else {
			return binaryData.replace("search_id=", "");
		}
	}

	public static void startWebBrowser(final Activity activity, final String uri) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		try {
			activity.startActivity(intent);
			final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
			ga.trackWebtoEvent(uri, "direct");
		} catch (final ActivityNotFoundException e) {
			((BaseActivity) activity).mDialogManager.showAppNotFoundDialog();
		}
	}

	/**
	 * Split the comma separated binary data into trimmed parts.
	 * The last element is always an empty string.
	 *
	 * @param binaryData
	 * @return the parts
	 */
	public static String[] getPackageAndClassName(final String binaryData) {
		// The ",." sentinel stops String.split from dropping trailing empty fields and guarantees
		// at least two entries. "com.a" becomes ["com.a", ""], and "com.a, com.a.Main, k, v"
		// becomes ["com.a", "com.a.Main", "k", "v", ""] after trimming and blanking the sentinel.
		final String plusComma = binaryData + ",.";

		final String[] strs = plusComma.split(",");
		for (int i = 0; i < strs.length; i++) {
			strs[i] = strs[i].trim();
		}
		strs[strs.length - 1] = "";
		return strs;
	}

	public static void startApp(final Activity activity, final String contentId,
			final String contentName, final String[] binaryData, final TransitionObject transObj) {

		// Starts the named class with NEW_TASK and CLEAR_TOP. Unlike startAppWithFlag, the caller
		// stays open.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(binaryData[0]);
		intent.setClassName(binaryData[0], binaryData[1]);
		if (binaryData[1] != null && !binaryData[1].equals("")) {
			intent.setComponent(new ComponentName(binaryData[0], binaryData[1]));
		}
		setParameters(intent, binaryData);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			activity.startActivity(intent);

			final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
			ga.trackActivateEvent(contentId, contentName);

		} catch (final Exception e) {
			try {
				// Retries with the package's launch intent. If that intent is null, the flag call
				// throws inside this try and also reaches the fallback to the sub data URL or the
				// store page.
				final Intent intent2 = activity.getPackageManager().getLaunchIntentForPackage(binaryData[0]);
				setParameters(intent2, binaryData);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				activity.startActivity(intent2);

				final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
				ga.trackActivateEvent(contentId, contentName);

			} catch (final Exception ae) {
				if (transObj != null) {
					final String greenSpotURL = transObj.getSubData();
					if (greenSpotURL != null && !TextUtils.isEmpty(greenSpotURL)) {
						launchBrowser(activity, greenSpotURL, transObj);
						final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
						ga.trackWebtoEvent(greenSpotURL, transObj.getContentId());
					} else {
						final String uri = "market://details?id=" + binaryData[0];
						launchBrowser(activity, uri, transObj);
						final GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(activity);
						ga.trackWebtoEvent(uri, transObj.getContentId());
					}
				}
			}

		}
	}

	/**
	 * It determines the existence of SD card.
	 *
	 * @return
	 *      Yes = true，No = false
	 */
	public static boolean hasSDCard() {
		final String status = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts, so read-only or removed storage gives false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Go to TOP.
	 *
	 * @param activity
	 * @param extraName extra key
	 * @param extra extra value
	 */
	public static void goToTop(final Activity activity, final String extraName, final String extra) {

		// Clears the whole task, restarts TopActivity with ext_tna_boot_from 14 and one string
		// extra chosen by the caller, then finishes the caller.
		final Intent intent = new Intent(activity,
				TopActivity.class);
		intent.putExtra("ext_tna_boot_from", 14);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(extraName, extra);

		activity.startActivity(intent);
		activity.finish();
	}

	public static void deleteCacheData(final String pathName) {
		final File fileCache = new File(pathName);
		if (!fileCache.exists()) {
			return;
		}
		final long end, start = System.currentTimeMillis();

		// Deletes only the direct entries of the folder; a subfolder that still has files is not
		// removed, and the folder itself stays. listFiles returns null when the path is not a
		// readable directory.
		final File[] galapagosCacheFiles = fileCache.listFiles();
		if (galapagosCacheFiles != null) {

			final int size = galapagosCacheFiles.length;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (galapagosCacheFiles[i] != null
							&& galapagosCacheFiles[i].exists()) {
						galapagosCacheFiles[i].delete();
					}
				}
			}

		}

		if (galapagosCacheFiles != null) {
			end = System.currentTimeMillis();
			logDebug(LOG_TAG, " file size =  "
					+ galapagosCacheFiles.length + ";"
					+ " delete cache folder" + " time = " + (end - start));
		}else{
			logDebug(LOG_TAG, " galapagosCacheFiles is null.");
		}
	}

	public static boolean hasErrorInResult(
			final sharp.jp.android.makersiteappli.models.Result result) {
		// True only for a non-null result whose error code is non-empty and not the text "null".
		// Code "E1" gives true, while "", "null" or a null result give false.
		return !(result == null || TextUtils.isEmpty(result.getErrorCode()) || TextUtils.equals("null", result.getErrorCode()));
	}

	public static boolean isInstalledPackage(final Context context, final String str_uri) {
		boolean isExist = false;

		if(!TextUtils.isEmpty(str_uri))
		{
			final PackageManager manager = context.getPackageManager();
			// Walks every installed package and compares names exactly; a null or empty name gives
			// false without querying.
			final List<PackageInfo> infos = manager.getInstalledPackages(0);
			if(infos != null && infos.size() > 0){
				final int length = infos.size();
				for(int i = 0; i < length; i++){
					if(TextUtils.equals(str_uri, infos.get(i).packageName)){
						isExist = true;
						break;
					}
				}
			}
		}
		return isExist;
	}

	/**
	 * Open the WebView.
	 *
	 * @param activity
	 *            activity
	 * @param binaryData
	 *            url.
	 */
	public static void openWebView(final Activity activity, final String binaryData,
			final TransitionObject transObj, final String contentName) {

		if (showError01DialogIfNeeded(activity, binaryData)) {
			return;
		}

		final Intent intent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
		// In-app WebViewActivity launched with CLEAR_TOP in the caller's task; openWebViewWithFlag
		// is the variant for web starts.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EX_WEBVIEW_URL", binaryData);

		intent.putExtra("Content id", transObj.getContentId());
		intent.putExtra("Content-Type", transObj.getContentType());

		if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value()
				|| transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value()){
			if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP.value())
				intent.putExtra("ext_boot_from", 16);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_SP.value())
				intent.putExtra("ext_boot_from", 21);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_PD.value())
				intent.putExtra("ext_boot_from", 22);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_UF.value())
				intent.putExtra("ext_boot_from", 23);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.TOP_EJ.value())
				intent.putExtra("ext_boot_from", 24);
			else if(transObj.getFromActivity() == GoogleAnalytics2.BootFrom.SPLASH.value())
				intent.putExtra("ext_boot_from", 19);
		}
		putExtraForDemension(intent, transObj);
		intent.putExtra("Content title", contentName);

		intent.putExtra("Tracking Action", GoogleAnalytics2.TrackingAction.VIEW.toString());

		try {
			activity.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			logError(LOG_TAG, "[openWebView] - Cannot start browser; uri = " + binaryData);
		}
	}


	/**
	 * Open the game WebView.
	 *
	 * @param context
	 * @param transObj
	 * @param loginInfo
	 */
	private static void openGameWebView(final Context context, final TransitionObject transObj, final LoginInfo loginInfo) {

		notifyDownloading(transObj);

		final String contentId = transObj.getContentId();
		final String basicUrl = transObj.getBinaryData();

		String url = basicUrl;

		// DX URLs already carry the encrypted AdIdTask suffix and get nothing more. Other URLs,
		// when the stored login says logged in, get the access token of the passed LoginInfo
		// appended, and IMEI game links also get the URL-encoded setIMEI text, for example base +
		// "T" + "%23%23I%23%23B".
		if(!isDxUrl(transObj)) {
			final LoginInfo gloginInfo = PreferenceUtils.getLoginInfo(context);
			boolean islogined = gloginInfo.hasLoggedin();
			if(islogined) {
				if(isGameUrlforIMEI(basicUrl)) {//Add access_token and IMEI to binary Data
					final String imei = setIMEI(context);
					final StringBuilder builder = new StringBuilder();
					url = builder.append(basicUrl).
							append(loginInfo.getAccessToken()).
							append(imei).toString();
				} else {//Add access_token to binary Data
					final StringBuilder builder = new StringBuilder();
					url = builder.append(basicUrl).append(loginInfo.getAccessToken()).toString();
				}
			}
		}

		final Intent intent = new Intent(context, GameWebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EX_WEBVIEW_URL", url);
		intent.putExtra("Content id", contentId);
		// The unmodified server URL is passed separately from the final URL that carries the
		// tokens.
		intent.putExtra("EX_WEBVIEW_URL_ONLY_FROM_SERVER", basicUrl);

		putExtraForDemension(intent, transObj);

		try {
			context.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			logError(LOG_TAG, "[openGameWebView] - Cannot start browser; uri = " + url);
		}
	}

	/**
	 * Launch the browser.
	 *
	 * @param activity
	 *            activity
	 * @param url
	 *            url
	 * @param transObj
	 *            transition object
	 */
	public static void launchBrowser(Activity activity, final String url, final TransitionObject transObj) {
		if (activity == null) {
			return;
		}

		// Do nothing for URLs that start with file://.
		if (showError01DialogIfNeeded(activity, url)) {
			return;
		}

		try {
			// ACTION_VIEW in the caller's task, with the dimension extras attached. No analytics
			// event is sent here; callers send their own.
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));

			putExtraForDemension(intent, transObj);

			activity.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			((BaseActivity) activity).mDialogManager.showAppNotFoundDialog();
			logError(LOG_TAG, "[launchBrowser] - Cannot start browser; uri = " + url);
		}
	}

	/**
	 * Launch Chrome, falling back to the default browser.
	 *
	 * @param activity
	 *            activity
	 * @param url
	 *            url
	 * @param transObj
	 *            transition object
	 */
	public static void launchChrome(Activity activity, final String url, final TransitionObject transObj) {
		if (activity == null) {
			return;
		}

		// Do nothing for URLs that start with file://.
		if (showError01DialogIfNeeded(activity, url)) {
			return;
		}
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			putExtraForDemension(intent, transObj);

			// Pins the intent to one package. If that fails, the default handler resolved with
			// MATCH_DEFAULT_ONLY is used, and when there is none the not-found dialog appears.
			intent.setPackage("com.android.chrome");
			activity.startActivity(intent);
		} catch (final Exception e) {
			try {
				logDebug(LOG_TAG, "[launchChrome] - Cannot start chrome; uri = " + url);
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				String uri = url;
				intent.setData(Uri.parse(uri));
				putExtraForDemension(intent, transObj);

				ResolveInfo info = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (info != null) {
					logDebug(LOG_TAG, "[launchChrome] package name : " + info.activityInfo.packageName);
					intent.setPackage(info.activityInfo.packageName);
					activity.startActivity(intent);
				} else {
					logDebug(LOG_TAG, "[launchChrome] - Not found default browser; uri = " + url);
					((BaseActivity) activity).mDialogManager.showAppNotFoundDialog();
				}
			} catch (final Exception e1) {
				((BaseActivity) activity).mDialogManager.showAppNotFoundDialog();
				logDebug(LOG_TAG, "[launchChrome] - Cannot start default browser; uri = " + url);
			}
		}

	}

	/**
	 * Launch Chrome Custom Tabs, falling back to the browser.
	 *
	 * @param activity
	 *            activity
	 * @param url
	 *            url
	 * @param transObj
	 *            transition object
	 */
	public static void launchCCT(Activity activity, final String url, final TransitionObject transObj) {
		if (activity == null) {
			return;
		}

		// Do nothing for URLs that start with file://.
		if (showError01DialogIfNeeded(activity, url)) {
			return;
		}

		// Below Lollipop, and on any Custom Tab failure, this falls back to plain ACTION_VIEW; the
		// dimension extras are also put on the Custom Tab's inner intent.
		if(!isLorHigher()) {
			launchBrowser(activity, url, transObj);
			return;
		}

		try {
			final CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
			customTabsIntent.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
			final CustomTabsIntent intent = customTabsIntent.build();
			putExtraForDemension(intent.intent, transObj);

			intent.launchUrl(activity, Uri.parse(url));
		} catch (final Exception e) {
			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));

				putExtraForDemension(intent, transObj);

				activity.startActivity(intent);
			} catch (final Exception e2) {
				((BaseActivity) activity).mDialogManager.showAppNotFoundDialog();
				logError(LOG_TAG, "[launchCCT] - Cannot start Chrome Custom Tabs; uri = "
						+ url);
			}
		}
	}

	/**
	 * Create the folder and a .nomedia file in it.
	 *
	 * @param path
	 *            Folder path
	 */
	public static void makeNoMediaFile(final String path) {
		final File folder = new File(path);
		if (!folder.exists()) {// there is no folder
			folder.mkdirs();
		}

		// An empty .nomedia file tells the Android media scanner to skip this folder. An existing
		// file is left alone, and a create failure is only logged.
		final File noMedia = new File(path + File.separator + ".nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (final IOException e) {
				logError(LOG_TAG, e.getMessage());
			}
		}
	}

	/**
	 * Copy the file.
	 *
	 * @param inputStream
	 *            InputStream
	 * @param outputStream
	 *            OutputStream
	 * @throws IOException
	 */
	public static void copyFile(final InputStream inputStream, final OutputStream outputStream)
			throws IOException {
		final byte[] buffer = new byte[1024];
		int read;
		// Copies until the end of the stream in 1024-byte chunks. It neither flushes nor closes,
		// so the caller owns both streams.
		while ((read = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, read);
		}
	}

	/**
	 * delete file.
	 *
	 * @param path
	 *            file  path
	 */
	public static void deleteFile(final String path) {
		try {
			final File file = new File(path);
			// A missing file is ignored and a failed delete is not reported; only a
			// SecurityException is logged.
			if (file.exists()) {
				file.delete();
			}
		} catch (final SecurityException e) {
			logDebug(LOG_TAG, "Cannot delete file - " + e.getMessage());
		}
	}

	/**
	 * Determine whether the network can be used.
	 *
	 * @param context
	 *            Context
	 * @return true is can be used.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connect = true;

		// Android 12 and later inspect the capabilities of the active network, while older
		// versions use NetworkInfo. In both cases no active network means offline.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

			NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
			if (networkCapabilities == null) {
				connect = false;
			} else {
				boolean reject = false;
				if (DeviceInfo.getDeviceInfo(context).isFP()) {
					reject = new FpApiWrapper().isMobileReject(context,networkCapabilities);
				}

				// The && chain binds first, so the condition reads as (none of the eight listed
				// transports) || reject. It is offline when no listed transport is present, or
				// when the isFP wrapper rejects the mobile connection.
				if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
						&& !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
						&& !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
						&& !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)
						&& !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
						&& !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB)
						&& !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
						&& !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
						|| reject) {
					connect = false;
				}
			}
		} else {
			boolean reject = false;
			NetworkInfo mainNetworkInfo = manager.getActiveNetworkInfo();
			if (mainNetworkInfo == null) {
				connect = false;
			} else {
				if (DeviceInfo.getDeviceInfo(context).isFP()) {
					reject = new FpApiWrapper().isMobileReject(context,mainNetworkInfo);
				}
				// Below Android 12 the network must be both available and connected, and isFP
				// devices may still reject it.
				if (!mainNetworkInfo.isAvailable() ||  !mainNetworkInfo.isConnected() || reject) {
					connect = false;
				}
			}
		}

		return connect;
	}

	/**
	 * Start the login screen for result.
	 *
	 * @param activity
	 *        activity.
	 * @param contentId
	 *        work id
	 */
	public static void startLoginForResult(final Activity activity, final String contentId, final String gid, final boolean startFromLink) {
		startLoginForResultWithSound(activity, contentId, gid, startFromLink, null);
	}

	public static void startLoginForResultWithSound(final Activity activity, final String contentId, final String gid,
			final boolean startFromLink, final SoundInfo soundInfo) {
		final Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
		intent.putExtra("Content id", contentId);
		intent.putExtra("EX_LOGIN_ID", gid);
		intent.putExtra("EX_START_FROM_LINK", startFromLink);
		intent.putExtra("EX_SOUND", soundInfo);
		// The result comes back with request code 0. soundInfo may be null, which is what
		// startLoginForResult passes.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//Do not generate when the activity in memory.

		activity.startActivityForResult(intent, 0);
	}

	/**
	 *Calculation of file size.
	 *
	 *@param strSize
	 *          file size
	 */
	public static long calculateFileSize(final String strSize){

		long size = 0;

		// Units are case-insensitive with 1024 steps, and are checked in the order mb, a lone k,
		// kb, b, then a bare number. "1.5MB" gives 1572864, "2k" and "2KB" give 2048, "500b" gives
		// 500 and "300" gives 300. The long cast drops fractions, non-numeric text throws
		// NumberFormatException, and null or empty gives 0.
		if(!TextUtils.isEmpty(strSize))
		{
			if(strSize.toLowerCase().contains("mb")){
				float size_mb = Float.valueOf(strSize.toLowerCase().replace("mb", ""));
				float size_kb = size_mb * 1024;
				float size_byte = size_kb * 1024;
				size = (long) size_byte;
			}
			else if(strSize.toLowerCase().contains("k") && !strSize.toLowerCase().contains("kb")){
				float size_kb = Float.valueOf(strSize.toLowerCase().replace("k", ""));
				float size_byte = size_kb * 1024;
				size = (long) size_byte;
			}
			else if(strSize.toLowerCase().contains("kb")){
				float size_kb = Float.valueOf(strSize.toLowerCase().replace("kb", ""));
				float size_byte = size_kb  * 1024;
				size = (long) size_byte;
			}
			else if (strSize.toLowerCase().contains("b")){
				size = (long) Float.valueOf(strSize.toLowerCase().replace("b", "")).floatValue();
			}else{
				size = (long) Float.valueOf(strSize).floatValue();
			}
		}

		return size;

	}


	/**
	 *Check the external storage space.
	 *
	 *@param needFileSize
	 *          needed file size
	 */
	public static boolean isAvailableSpaceInExternal(final long needFileSize) {
		boolean ret = false;

		try {
			final StatFs sf = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			// The long cast comes before the multiplication, so block count times block size is
			// computed in 64 bits.
			final long sdcardSize = (long) sf.getAvailableBlocks()
					* sf.getBlockSize();

			// A 1 MiB margin is added, so needing 10,000,000 bytes requires at least 11,048,576
			// free. Any failure, such as unavailable external storage, answers false.
			final long needSize = needFileSize + 1024 * 1024;
			if (needSize > sdcardSize) {
				logDebug(LOG_TAG, "bytesAvailable = " + sdcardSize);
			}

			if (sdcardSize < needSize) {
				ret = false;
			} else {
				ret = true;
			}
		} catch (final Exception e) {
			ret = false;
		}

		return ret;
	}


	/**
	 *Check the internal storage space.
	 *
	 *@param needFileSize
	 *          needed file size
	 */
	public static boolean isAvailableSpaceInInternal(final long needFileSize) {
		boolean ret = false;

		try {
			final StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
			final long sdcardSize = (long) sf.getAvailableBlocks()
					* sf.getBlockSize();

			// The internal margin is 500 KiB, so 10,000,000 bytes needs at least 10,512,000 free.
			final long needSize = needFileSize + 500 * 1024;

			if (sdcardSize < needSize) {
				ret = false;
			} else {
				ret = true;
			}
		} catch (final Exception e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * End galapagos application.
	 * @param activity
	 */
	public static void endGalaApplication(final Activity activity){
		// Restarts TopActivity in a cleared task with EX_EXIT_APP set to "1"; nothing here ends
		// the process itself.
		goToTop(activity, "EX_EXIT_APP", "1");
	}

	/**
	 * Save information to the recording device
	 * @param context Context
	 * @param fileName File name
	 * @param content Save content
	 */
	public static void saveConfigWidget(final Context context, final String fileName, final String content){
		FileOutputStream out = null;
		try {
			// Writes the text in the default charset to app-private storage, replacing earlier
			// contents. Failures are ignored, so a caller cannot tell whether the setting was
			// saved.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes());
			out.flush();
		} catch(FileNotFoundException e){
		} catch(IOException e){
		}finally {
			if (out != null) try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Read the widget setting file.
	 * @param context Context
	 * @param filename Set the file name
	 * @return Settings of Widget.
	 */
	public static String getConfigWidget(final Context context, final String filename){
		String ret = null;
		try {
			// Returns null when the file is missing or cannot be read, which isConfigWidgetOn
			// treats as on.
			final FileInputStream fis = context.openFileInput(filename);
			try{
				ret = CommonUtils.convertStreamToString(fis);
			} catch(final UnexpectedException e){
			}
		} catch(final FileNotFoundException e){
		}
		return ret;
	}

	/**
	 * Check whether you have set up Widget.
	 * @param context Context
	 * @return Check the settings
	 */
	public static boolean isConfigWidgetOn(final Context context){
		final String ret = getConfigWidget(context,"configWidget.properties");

		// A missing or empty file means on. "false" in any letter case means off, "true" means on,
		// and any other text means off.
		if(TextUtils.isEmpty(ret)){
			return true;
		}
		else if(ret.equalsIgnoreCase("false")){
			return false;
		}
		else if(ret.equalsIgnoreCase("true")){
			return true;
		}
		return false;
	}

	/**
	 *  Check whether you have set up Widget.
	 * @param context Context
	 * @return Check the settings
	 */
	public static boolean isConfigInfoWidgetOn(final Context context){
		// Reads the same file with the same rules as isConfigWidgetOn, so the two return the same
		// answer.
		final String ret = getConfigWidget(context,"configWidget.properties");

		if(TextUtils.isEmpty(ret)){
			return true;
		}
		else if(ret.equalsIgnoreCase("false")){
			return false;
		}
		else if(ret.equalsIgnoreCase("true")){
			return true;
		}
		return false;
	}

	/**
	 * Save Settings for updating Widget information
	 * @param context Context
	 */
	public static void saveConfigToRefreshWidget(final Context context, boolean  bl){
		final String filename = "configWidget.properties";
		// Writes "true" or "false", the two values the readers above recognise.
		if(bl)
			saveConfigWidget(context, filename,"true");
		else
			saveConfigWidget(context, filename,"false");
	}

	/**
	 * create Folder to save cache file.
	 */
	public static void createCacheImageFolder(Context context) {
		// mkdirs also creates missing parent folders. Existing folders are left untouched, and a
		// failure is not reported.
		final File f = new File(Constants.getSdcardCacheFolder(context));
		if (!f.exists()) {
			f.mkdirs();
		}
		final File fTopItem = new File(Constants.getSdcardCacheTopItemFolder(context));
		if (!fTopItem.exists()) {
			fTopItem.mkdirs();
		}

		final File fOthers = new File(Constants.getSdcardCacheOthersFolder(context));
		if (!fOthers.exists()) {
			fOthers.mkdirs();
		}
	}

	public static boolean isMatch(final String str, final String regex) {
		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(str);
		// matches() requires the whole string to fit, unlike find(), so isMatch("ab1", "[a-z]+")
		// is false. The pattern is compiled on every call.
		return matcher.matches();
	}

	public static int getBatteryLevel(final Context context) {
		// Passing a null receiver reads the sticky ACTION_BATTERY_CHANGED broadcast once without
		// registering. The level is scaled to a percentage with integer division: level 9 on scale
		// 10 gives 90, and level 1 on scale 3 gives 33.
		final Intent batteryIntent = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		final int level = batteryIntent.getIntExtra("level", 0);
		final int scale = batteryIntent.getIntExtra("scale", 100);
		return (level * 100) / scale;
	}

	private static boolean isIClubLoginUrl(final String url) {
		// Both patterns require the URL to end with "&tempAccToken=" so the browser and Custom Tab
		// paths can append the temporary token directly; the optional "-st" host part is accepted
		// too.
		final String iClubRegex = "^https://login-portal(\\-st){0,1}\\.example/sic\\-front/.*\\&tempAccToken=$";
		final String cocoroRegex = "^https://member-portal(\\-st){0,1}\\.example/sic\\-front/.*\\&tempAccToken=$";

		// For the first login portal.
		final Pattern p1 = Pattern.compile(iClubRegex);
		final Matcher m1 = p1.matcher(url);
		// For the second login portal.
		final Pattern p2 = Pattern.compile(cocoroRegex);
		final Matcher m2 = p2.matcher(url);
		// The bitwise | runs both matchers; the result is the same as it would be with ||.
		return (m1.find() | m2.find());
	}

	public static boolean isGameUrl(final String binaryData) {
		if(binaryData == null)
			return false;

		// Three page prefixes count as game links. isGameUrlforIMEI accepts two of them and
		// isDxUrl one, so every DX link is also an IMEI link and a game link.
		if(binaryData.startsWith("https://games.example/page/")
				|| binaryData.startsWith("https://games.example/page_sp/")
				|| binaryData.startsWith("https://games.example/page_dx/"))
		{
			return true;
		}
		return false;
	}

	public static boolean isGameUrlforIMEI(final String binaryData) {
		if(binaryData == null)
			return false;

		// These two prefixes make transitScreen check READ_PHONE_STATE and make openGameWebView
		// append the setIMEI text.
		if(binaryData.startsWith("https://games.example/page_sp/")
				|| binaryData.startsWith("https://games.example/page_dx/") )
		{
			return true;
		}
		return false;
	}

	/**
	 * Whether the content links to a DX game page.
	 */
	public static boolean isDxUrl(final TransitionObject transObj) {
		if(transObj==null)
			return false;

		int contentType = transObj.getContentType();
		// Only content types 4, 5, 11, 14 and 15 can be DX, so type 3 or 10 with the same URL
		// answers false.
		if(contentType!=4 &&
				contentType!=5 &&
				contentType!=14 &&
				contentType!=11 &&
				contentType!=15)
			return false;

		final String binaryData = transObj.getBinaryData();
		if(binaryData==null)
			return false;

		if(binaryData.startsWith("https://games.example/page_dx/"))
			return true;

		return false;
	}

	public static boolean isSoundContent(String genreId, int kind) {
		// True for genre "8" with a non-ad kind; kinds 1, 2 and 3 count as ads (see isAd). genreId
		// must not be null.
		return (genreId.equals("8") && !isAd(kind));
	}

	public static void performVersionUp(Activity activity, Version version) {
		if(activity == null || version == null ) return;

		// isFP devices update through an in-app content link. The content_id query parameter is
		// passed to transitScreenById with authentication ignored, after the previous id is
		// cleared so the same content is not suppressed. Paths with any other prefix do nothing.
		if(DeviceInfo.getDeviceInfo(activity).isFP()) {
			String path =  version.getVersionUpPath();
			if(path!=null && path.startsWith("smsawis://www.maker.example/")) {
				Uri uri = Uri.parse(path);
				String content_id = uri.getQueryParameter("content_id");
				CommonUtils.resetPreviousContentId();
				CommonUtils.transitScreenById(activity, content_id, true, null);
			}
		} else {
			// Other devices open a store page chosen by the install source. The caller finishes
			// after a successful start; if no app handles the link, an error dialog finishes it on
			// confirm.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(activity);
			if(deviceInfo != null && deviceInfo.isInstallFromAmazon()){//Redirect to the Amazon
				intent.setData(Uri.parse("http://www.amazon.co.jp/gp/mas/dl/android?asin=YOUR_AMAZON_ASIN"));
			} else{//Redirect to the GooglePlay
				intent.setData(Uri.parse("market://details?id=sharp.jp.android.makersiteappli"));
			}
			try{
				activity.startActivity(intent);
				activity.finish();
			} catch (ActivityNotFoundException e) {
				final AlertDialog.Builder dialog = AlertDialogUtils.getAlertDialogBuilder(activity);
				dialog.setTitle("エラー");
				dialog.setMessage("接続できません。終了します。");
				dialog.setPositiveButton("確認", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog_1, int which) {
						activity.finish();
					}
				});
				dialog.create().show();
			}
		}
	}

	public static void initSaveVersionCodeIfNeededFp(Context context) {
		// Only records the current version code; no dialog is shown.
		performVersionUp(context, false);
	}

	public static void showBootShshowIfNeededFp(Context context) {
		// Shows UpdateDialogActivityFp when the code has grown since the last record, then records
		// the new code.
		performVersionUp(context, true);
	}

	private static void performVersionUp(Context context, boolean isUpdate) {
		int oldVersionCode = PreferenceUtils.getShshowVersionCode(context);
		PackageManager packageManager = context.getPackageManager();
		int newVersionCode = 0;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			newVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		logDebug(LOG_TAG, "VersionCode old:"+oldVersionCode+", new:" + newVersionCode);
		// A stored 0 means there is no earlier record, so the first run never shows the dialog:
		// old 0 and new 120 just store 120, while old 110 and new 120 with isUpdate show the
		// dialog and then store 120. A NameNotFoundException leaves new at 0, and 0 is then
		// stored.
		if(isUpdate  && oldVersionCode!=0 && oldVersionCode < newVersionCode) {
			Intent intent = new Intent(context, UpdateDialogActivityFp.class);
			// The context may not be an Activity, and starting an activity from a non-Activity
			// context needs FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		PreferenceUtils.setShshowVersionCodeBeforeUpdate(context, newVersionCode);
	}

	public static boolean hasPermission(Context context, String permission) {
		// PermissionChecker also considers the app-op state, so a permission that is granted but
		// whose app op is denied counts as missing.
		int res = PermissionChecker.checkSelfPermission(context, permission);

		if (res == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	private static void putExtraForDemension(Intent intent, TransitionObject transObj) {
		if(intent == null || transObj == null) return;

		// The genre id goes through getGenreIdFromBinaryData, so "genre_id=12" becomes "12" and
		// null or empty becomes "". The analytics genre id is added only when set. Order matters:
		// processContentTypeFullScreenYoutube puts the genre extra again after this call, and its
		// value wins.
		intent.putExtra("EX_LIST_CONTENT_GENRE_ID", getGenreIdFromBinaryData(transObj.getGenreId()));
		intent.putExtra("EX_POSITION", transObj.getPosition());
		if(transObj.getGenreIdForAnalytics() != null) {
			intent.putExtra("EX_GID_FOR_SEND", transObj.getGenreIdForAnalytics());
		}
	}

	/**
	 * インターネットに接続後に自動起動するようにジョブを登録します。
	 */
	public static boolean setJobSchedulerForNetwork(Context context, int id) {
		// Network jobs need Android N or later, and false tells the caller nothing was scheduled;
		// an empty PersistableBundle is passed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			logDebug(LOG_TAG, "setJobSchedulerForNetwork skip:SDK_Version is old:"+ id);
			return false;
		}
		return GalapagosJobService.setJobSchedulerForNetwork(context, id, new PersistableBundle());
	}

	/**
	 * Widget用のジョブを登録します。
	 */
	public static boolean setJobSchedulerForWidget(Context context, int id, PersistableBundle serial) {
		// Widget jobs need Android O and use the same scheduling call as network jobs, but with
		// the caller's bundle.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			logDebug(LOG_TAG, "setJobSchedulerForWidget skip:SDK_Version is old : " + id);
			return false;
		}
		return GalapagosJobService.setJobSchedulerForNetwork(context, id, serial);
	}

	/**
	 * JobSchedulerの登録を解除します。
	 */
	public static void cancelJobScheduler(Context context, int id) {
		// Below N the scheduling helpers above never schedule anything, so there is nothing to
		// cancel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			logDebug(LOG_TAG, "cancelJobScheduler skip:SDK_Version is old:"+ id);
			return;
		}
		GalapagosJobService.cancelJobScheduler(context, id);
	}

	/**
	 * JobSchedulerによってスケジュールされていたイベントの処理が完了した通知します。
	 */
	public static void callJobFinished(int id) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			logDebug(LOG_TAG, "callJobFinished skip:SDK_Version is old:"+ id);
			return;
		}
		GalapagosJobService.callJobFinished(id);
	}

	public static boolean isIdle(Context context, PowerManager pm) {
		// From Marshmallow on, the device counts as idle when it is in doze or not interactive;
		// before that only the screen state decides. The context argument is not read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!pm.isDeviceIdleMode() && pm.isInteractive()) {
				return false;
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			if(pm.isInteractive()) {
				return false;
			}
		} else {
			if(pm.isScreenOn()) {
				return false;
			}
		}
		return true;
	}

	private static Action getAppIndexAction(final String title, final String urlstr, final String id) {
		// An empty title or URL yields null, which makes startAppIndexing and endAppIndexing
		// return without touching the client.
		if ((title == null) || (title.length() == 0)) {
			return null;
		}
		if ((urlstr == null) || (urlstr.length() == 0)) {
			return null;
		}

		final Thing object = new Thing.Builder().setName(title).setUrl(Uri.parse(urlstr)).setId(id).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object).build();
	}

	/**
	 * AppIndexing 計測をstartする。
	 */
	public static void startAppIndexing(GoogleApiClient client, final String title, final String urlstr, final String id) {
		if (client == null) {
			return;
		}
		final Action action = getAppIndexAction(title, urlstr, id);
		if (action == null) {
			return;
		}
		// connect() is called here, before start, and endAppIndexing disconnects after end, so the
		// two are meant to be called as a pair with the same title, URL and id.
		client.connect();
		AppIndex.AppIndexApi.start(client, action);
	}

	public static int getFontScalePercentage(final Context context) {
		// The cast truncates toward zero; a font scale of 1.0 gives 100.
		return (int)(context.getResources().getConfiguration().fontScale*100f);
	}

	/**
	 * AppIndexing 計測をendする。
	 */
	public static void endAppIndexing(GoogleApiClient client, final String title, final String urlstr, final String id) {
		if (client == null) {
			return;
		}
		final Action action = getAppIndexAction(title, urlstr, id);
		if (action == null) {
			return;
		}
		AppIndex.AppIndexApi.end(client, action);
		client.disconnect();
	}

	public static int convertNumber(String valueName)
	{
		int retValue = -1;
		try {
			// Decimal parsing: "42" gives 42, while null, "abc" or an out-of-range value give -1,
			// which cannot be told apart from a real "-1".
			retValue = new Integer(valueName).intValue();
		} catch (NumberFormatException e) {
			return -1;
		}

		return retValue;
	}

	/**
	 * 数珠つなぎのActivity数が多いかを判断する。
	 * 呼び出し回数が20に達した場合、カウンタをリセットしてtrueを返す
	 */
	public static Boolean isEndActivityAndCounting(){
		// Every caller places this after && on trigger type 2, so only those transitions advance
		// the static counter, which is shared by all screens.
		endActivityCount ++;
		logDebug(LOG_TAG, "isEndActivityAndCounting:"+endActivityCount);
		if(endActivityCount >= END_ACTIVITY_TIMING){
			logDebug(LOG_TAG, "isEndActivityAndCounting return true");
			resetEndActivityCount();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Activity数カウンタをリセットする
	 */
	public static void resetEndActivityCount(){
		endActivityCount =0;
		logDebug(LOG_TAG, "resetEndActivityCount");
	}


	/**
	 * Content list to get the function to perform a search.
	 * @param activity
	 *            activity
	 * @param sco
	 *            ContentListRequest
	 */
	public static void processSearch(final Activity activity, final ContentListRequest sco) {

		GalapagosApplication.mGalapagosService.getContentListForListScreen(sco,new AsyncTaskListener(){

			@Override
			public void onNotify(final sharp.jp.android.makersiteappli.models.Result result) {
				// The BaseActivity's own error check runs first, then a network check; if either
				// fails, the method returns without navigating.
				if(((BaseActivity)activity).hasErrorInResult(result, false)) {
					return;
				}
				final ListScreenContent listScreenContent = (ListScreenContent) result.getResult();
				if(!((BaseActivity)activity).isNetworkConnected(true)) {
					return;
				}
				// Get the location URL.
				final String locationUrl = listScreenContent != null ? listScreenContent.getLocationUrl() : null;
				// A location URL that starts with the browser scheme has the scheme stripped and
				// opens externally. Any other location URL opens WebViewActivity with type 11 and
				// the search data, and no location URL at all opens the plain keyword list.
				final String browserScheme = "smsawis://browser/";
				final Intent intent;
				if(!TextUtils.isEmpty(locationUrl)){
					if(locationUrl.startsWith(browserScheme)) {
						final String websitelink = locationUrl.substring(browserScheme.length());
						intent = new Intent(Intent.ACTION_VIEW,Uri.parse(websitelink));
					}else {
						intent = new Intent(activity, WebViewActivity.class);
						intent.putExtra("EX_WEBVIEW_URL", locationUrl);
						intent.putExtra("Content-Type", 11);
						intent.putExtra("EX_WEBVIEW_TYPE", 0);
						intent.putExtra("TEXT_SEARCH", sco.getSearchWord());
						intent.putExtra("ID_SEARCH", sco.getSearchId());
					}
				}else{
					intent = new Intent(((BaseActivity)activity).getApplicationContext(),
							ListContentActivity.class);
					intent.putExtra("TEXT_SEARCH", sco.getSearchWord());
					intent.putExtra("ID_SEARCH", sco.getSearchId());
					intent.putExtra("CONTEN_ACTION", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Get object request for search.
	 * @param keyword
	 *            keyword of search
	 *
	 */
	public static ContentListRequest getScoForSearch(final Activity activity, final String keyword, final String id) {
		// Fixed search request: genre 1001, category 0, list type 0, contain_pr 1 and 20 items,
		// and isFP devices also set contain_ad 0. The activity must be a BaseActivity so the
		// session id can be read.
		ContentListRequest contentListRequeste = new ContentListRequest();
		contentListRequeste.setGenreId("1001");
		contentListRequeste.setCategoryId("0");
		contentListRequeste.setListType("0");
		contentListRequeste.setContainPr("1");
		contentListRequeste.setSearchWord(keyword);
		contentListRequeste.setSearchId(id);
		if(DeviceInfo.getDeviceInfo(activity).isFP())
			contentListRequeste.setContainAd("0");
		contentListRequeste.setSesstionId(((BaseActivity) activity).getSessionId());
		contentListRequeste.setLength(20);

		return contentListRequeste;
	}


	public static String setIMEI( Context context){
		final StringBuffer sb = new StringBuffer();
		String imei = "";
		// Builds "##IMEI##buildId", or "####buildId##e01268" when no IMEI is readable, or
		// "######userdeny" without the permission, then URL-encodes the result. IMEI "I" with
		// Build.ID "B" gives "%23%23I%23%23B".
		if(hasPermission(context, Manifest.permission.READ_PHONE_STATE)){
			imei = getIMEI(context);
			if (imei==null){
				imei = "####";
				imei = imei + android.os.Build.ID;
				imei = imei + "##";
				imei = imei + "e01268";
			}else{
				imei = "##" + imei;
				imei = imei + "##";
				imei = imei + android.os.Build.ID;
			}
		} else {
			imei = "######";
			imei = imei + "userdeny";
		}
		sb.append(URLEncoder.encode(imei));
		return sb.toString();
	}

	private static void setParameters(Intent intent, String[] binaryData){
		if (intent != null && binaryData != null){
			// Reads key/value pairs from index 2 and stops at a key that has no partner; pairs
			// with a null or empty key or value are skipped. With ["p", "c", "k", "v", ""] only
			// k=v is added, because the trailing blank from getPackageAndClassName has no partner.
			for (int i=2; i < binaryData.length; i=i+2){
				if ((i+1) >= binaryData.length){
					return;
				}
				if (binaryData[i] == null || binaryData[i].equals("")){
					continue;
				}
				if (binaryData[i+1] == null || binaryData[i+1].equals("")){
					continue;
				}
				intent.putExtra(binaryData[i], binaryData[i+1]);
			}
		}
	}

	/**
	 * Insert a history item scoring.
	 */
	public static void insertScoringHistory(final Context context, final String contentId, final int scoringTarget) {
		// isFP devices keep no scoring history, and targets below 1 are not recorded; each
		// qualifying call adds one row stamped with the current local time.
		if (context == null || DeviceInfo.getDeviceInfo(context).isFP()) {
			return;
		}
		logDebug(LOG_TAG, "insertScoringHistory() contentId : " + contentId + ", scoringTarget : " + scoringTarget);
		if (scoringTarget < 1) {
			return;
		}
		final ScoringHistory data = new ScoringHistory();
		data.setContentId(contentId);
		data.setScoringDate(mSdf.format(new Date(System.currentTimeMillis())));
		final ScoringHistoryDao dao = new ScoringHistoryDao(context);
		dao.insert(data);
		logDebug(LOG_TAG, "insertScoringHistory() Inserted into ScoringHistory : ContentId : [" + contentId + "], ScoringDate : [" + mSdf.format(new Date()) + "]");
		logScorigHistory(context);
	}

	/**
	 * Delete data older than six months in the past.
	 */
	public static void cleaningScoringHistory(final Context context) {
		if (context == null || DeviceInfo.getDeviceInfo(context).isFP()) {
			return;
		}
		final Date date = new Date(System.currentTimeMillis());
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The cutoff is six calendar months before now, formatted like the stored dates;
		// ScoringHistoryDao.cleaning decides which rows are removed.
		cal.add(Calendar.MONTH, -6);
		String dtStr = mSdf.format(cal.getTime());

		final ScoringHistoryDao dao = new ScoringHistoryDao(context);
		dao.cleaning(dtStr);
		logScorigHistory(context);
	}

	/**
	 * Get information for all history scoring.
	 */
	public static ArrayList<ScoringHistory> getScoringHistories(final Context context) {
		// Returns null, not an empty list, for a null context or an isFP device.
		if (context == null || DeviceInfo.getDeviceInfo(context).isFP()) {
			return null;
		}
		final ScoringHistoryDao dao = new ScoringHistoryDao(context);
		return dao.getAllData();
	}

	/**
	 * Delete all history of scoring.
	 */
	public static void deleteScoringHistories(final Context context) {
		if (context == null || DeviceInfo.getDeviceInfo(context).isFP()) {
			return;
		}
		final ScoringHistoryDao dao = new ScoringHistoryDao(context);
		dao.deleteAllData();
		logScorigHistory(context);
	}

	private static void logScorigHistory(final Context context) {
		if(!DebugConfig.DEBUG) {
			return;
		}
		// Runs only in debug builds; all rows are read and the result is discarded.
		final ScoringHistoryDao dao = new ScoringHistoryDao(context);
		dao.getAllData();
	}

	private static String getMemoryInfo()
	{
		DecimalFormat df1 = new DecimalFormat("#,###KB");
		DecimalFormat df2 = new DecimalFormat("##.#");
		String newline = "\n";
		long mbfree = 0L;
		long mbtotal = 0L;
		long mbmax = 0L;
		long mbuse = 0L;

		// Values are in KB. Used is total minus free, and the percentage is of the total heap, not
		// the maximum: total 65536 and free 16384 give "use = 49,152KB (75%)".
		mbfree = Runtime.getRuntime().freeMemory() / 1024L;
		mbtotal = Runtime.getRuntime().totalMemory() / 1024L;
		mbmax = Runtime.getRuntime().maxMemory() / 1024L;
		mbuse = mbtotal - mbfree;

		String memoryTotal = newline + "Total   = " + df1.format(mbtotal);
		memoryTotal = memoryTotal + newline;
		memoryTotal = memoryTotal + "Free    = " + df1.format(mbfree);
		memoryTotal = memoryTotal + newline;
		memoryTotal = memoryTotal + "use     = " + df1.format(mbuse) + " (" + df2.format((double) (100L * mbuse) / mbtotal) + "%)";
		memoryTotal = memoryTotal + newline;
		memoryTotal = memoryTotal + "can use = " + df1.format(mbmax);

		return memoryTotal;
	}

	public static void viewMemoryInfo(Activity activity) {
		// All three lines go through logDebug, so nothing appears unless Constants.LOG_DEBUG is
		// on.
		logDebug(LOG_TAG, "[MemoryInfo]---------- start --------");
		logDebug(LOG_TAG, "[MemoryInfo]" + activity + getMemoryInfo());
		logDebug(LOG_TAG, "[MemoryInfo]---------- end ----------");
	}

	public static boolean isQorHigher() {
		// Each version check compares SDK_INT with the platform constant and is true on that
		// release and every later one.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	public static boolean isRorHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	public static boolean isSorHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
	}

	public static boolean isMorHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isLorHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isSH() {
		// Exact, case-sensitive comparison with Build.MANUFACTURER.
		return (Build.MANUFACTURER.equals("SHARP"));
	}

	public static String getGender(String gender) {
		int result;
		// Maps the code first to an index and then to a label: "1" gives male and "2" gives
		// female, while "0" and any other code give unknown. A null argument throws, as any switch
		// on a null String does.
		switch(gender) {
			case "1":
				result = 0;
				break;
			case "2":
				result = 1;
				break;
			case "0":
				result = 2;
				break;
			default:
				result = -1;
				break;
		}

		switch(result) {
			case 0:
				return "male";
			case 1:
				return "female";
			default:
				return "unknown";
		}
	}

	public static boolean hasUsageStatsPermission(final Context context) {
		final AppOpsManager appOpsManager =
				(AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

		// checkOpNoThrow reports this uid's usage-stats app op. MODE_DEFAULT defers to the
		// ordinary permission check, MODE_ALLOWED gives true and any other mode gives false.
		final int mode = appOpsManager.checkOpNoThrow(
				AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(),
				context.getPackageName());

		if (mode == AppOpsManager.MODE_DEFAULT) {
			return (context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == android.content.pm.PackageManager.PERMISSION_GRANTED);
		}

		return (mode == AppOpsManager.MODE_ALLOWED);
	}

	private static void notifyDownloading(final TransitionObject transObj) {
		final String genreId = transObj.getGenreId();
		final String contentId = transObj.getContentId();
		final int contentKind = transObj.getContentKind();
		if (genreId == null || genreId.isEmpty())
			return;
		// Only genre 73 or 103 with content kind 1 is reported, and the server always receives
		// genre "73"; an access result of 1 is only logged.
		if (!(genreId.equals("73") || genreId.equals("103")) || (contentKind != 1))
			return;

		GalapagosApplication.mGalapagosService.notifyDownloading("73", contentId,
				null, new AsyncTaskListener() {
					@Override
					public void onNotify(sharp.jp.android.makersiteappli.models.Result result) {
						HeaderReponse headerResponse = (HeaderReponse) result.getResult();
						if (headerResponse != null && headerResponse.getAccessResult() == 1) {
							logDebug(LOG_TAG, "[notifyDownloading] Access result: NG, Error code: " + headerResponse.getErrorCode());
						}
					}
				});
	}

	public static int getDownloadItemNum(final ArrayList<Content> contentList) {
		// Counts every item except those of kind 8 or 11, so kinds [1, 8, 3, 11] give 2.
		int itemNum = contentList.size();
		for (int i = 0; i < contentList.size(); ++i) {
			int kind = contentList.get(i).getKind();
			if (kind == 8 || kind == 11) {
				--itemNum;
			}
		}
		return itemNum;
	}

	public static boolean isClickEvent() {
		long clickTime = System.currentTimeMillis();
		// A click less than 1000 ms after the last accepted one is rejected without moving the
		// reference time. Clicks at t, t+600 and t+1100 give true, false, true, because t+1100 is
		// measured from t.
		if (clickTime - mOldClickTime < CLICK_DELAY) {
			return false;
		}
		mOldClickTime = clickTime;
		return true;
	}

	public static void backPressedDrawer(AppCompatActivity activity) {
		// The callback follows the activity's lifecycle. The layout must contain
		// R.id.drawer_layout, and back either closes an open end-side drawer or finishes the
		// activity.
		activity.getOnBackPressedDispatcher().addCallback(activity, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
				if (drawer.isDrawerOpen(GravityCompat.END)) {
					drawer.closeDrawer(GravityCompat.END);
				} else {
					activity.finish();
				}
			}
		});
	}

	public static boolean isAd(int kind) {
		// Kinds 1, 2 and 3 count as ads; isSoundContent relies on this.
		return ((kind == 2) ||
				(kind == 1) ||
				(kind == 3));
	}

	public static boolean isArrowkey(int event) {

		boolean ret = false;
		// Only the four D-pad directions count; DPAD_CENTER gives false.
		switch(event) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
				ret = true;
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

	public static boolean isTenkey(int event) {

		boolean ret = false;
		// Digits 0 to 9 plus pound and star count, as on a phone keypad.
		switch(event) {
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
			case KeyEvent.KEYCODE_POUND:
			case KeyEvent.KEYCODE_STAR:
				ret = true;
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

}
