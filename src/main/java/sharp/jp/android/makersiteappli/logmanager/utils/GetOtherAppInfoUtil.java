/*
 * Collects device and app settings into a list of PreferenceDTO key/value entries.
 * getPreferenceDatas is the entry point: it creates one list and passes it to each collector in
 * turn, so entries appear in call order and, within a collector, in the order of its target array.
 * Values come from the platform Settings tables, the Settings_EX.System table, system properties,
 * content providers, stored preferences and system services. The settings readers turn any thrown
 * error into the string "<EMPTY_VALUE>" instead of failing, and some collectors leave a key out
 * when its value is missing. Several values carry a "b@", "i@" or "l@" prefix ahead of the text of
 * a boolean, integer or long.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import jp.co.welrirel.android.provider.Settings_EX;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.dto.PreferenceDTO;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class GetOtherAppInfoUtil {
	private static final String TAG = GetOtherAppInfoUtil.class.getSimpleName();
	// myaquos
	private static final String KEY_GENDER = "gender";
	private static final String KEY_BYMD = "bymd";
	private static final String KEY_ZIPCODE = "zipcode";
	private static final String KEY_COCORO_ID_LOGIN = "cocoro_id_login";
	private static final String KEY_ATTRIBUTE_FROM = "attribute_from";
	/**
	 * getMyAQUOSData reads these in this order. Every key has its own case there, and
	 * KEY_ATTRIBUTE_FROM is not read from storage but built from where the other three profile
	 * values come from.
	 */
	private static final String[] MYAQUOS_TARGETS = {KEY_GENDER, KEY_BYMD, KEY_ZIPCODE,
		KEY_COCORO_ID_LOGIN, KEY_ATTRIBUTE_FROM};

	// 拡張機能
	private static final String Settings_EX_System_PAYTRIGGER_LAUNCH_ON_HOME = "paytrigger_launch_on_home";
	private static final String Settings_EX_System_UNLOCK_WHEN_SCREEN_OFF = "unlock_when_screen_off";
	private static final String Settings_EX_System_COLOR_MATCHING_MODE = "color_matching_mode";
	private static final String Settings_EX_System_GLOVE_MODE = "glove_mode";
	private static final String Settings_EX_System_FINGERPRINT_KEY_MULTI_FINGER_ENABLE = "fingerprint_key_multi_finger_enable";
	private static final String Settings_EX_System_LOCK_NEW_NOTIFICATION = "lock_new_notification";
	/**
	 * getPreferenceDatas reads each name through getStringFromSettingsEx and adds it in array
	 * order with no package name. The named constants above are mixed into this list.
	 */
	private static final String[] SETTINGS_EX_TARGETS = {"trigger_key_for_assistant",
		"hide_navigation_bar", "screen_image_quality_adjust", "outdoor_view",
		"display_color_balance", Settings_EX_System_COLOR_MATCHING_MODE,
		"Content_adaptive_backlight_level", "hdr_movie_image_quality", "pseudo_hdr_mode",
		"hakkiri_view", "hold_screen_lights", "bright_keep", "power_key_for_assistant",
		"trigger_key_for_assistant_function", Settings_EX_System_PAYTRIGGER_LAUNCH_ON_HOME,
		"assistant_key_short_press", "assistant_key_short_press_function",
		Settings_EX_System_FINGERPRINT_KEY_MULTI_FINGER_ENABLE,
		Settings_EX_System_UNLOCK_WHEN_SCREEN_OFF, Settings_EX_System_LOCK_NEW_NOTIFICATION,
		Settings_EX_System_GLOVE_MODE};

	private static final String[] SETTINGS_SYSTEM_TARGETS = {"font_scale"};
	private static final String HIDE_NIGHT_DISPLAY_ACTIVATED = "night_display_activated";
	private static final String HIDE_NAVIGATION_MODE = "navigation_mode";
	private static final String DOZE_DOUBLE_TAP_GESTURE = "doze_pulse_on_double_tap";
	private static final String HIDE_CAMERA_DOUBLE_TAP_POWER_GESTURE_DISABLED = "camera_double_tap_power_gesture_disabled";
	private static final String DOZE_PULSE_ON_DOUBLE_TAP = "doze_pulse_on_double_tap";
	private static final String BACK_GESTURE_INSET_SCALE_LEFT = "back_gesture_inset_scale_left";
	private static final String BACK_GESTURE_INSET_SCALE_RIGHT = "back_gesture_inset_scale_right";
	private static final String DISPLAY_SIZE = "display_density_forced";
	private static final String EMERGENCY_GESTURE_ENABLED = "emergency_gesture_enabled";
	private static final String UI_NIGHT_MODE = "ui_night_mode";
	private static final String DOZE_ALWAYS_ON = "doze_always_on";
	private static final String LOCKSCREEN_USE_DOUBLE_LINE_CLOCK = "lockscreen_use_double_line_clock";
	private static final String DOZE_TAP_GESTURE = "doze_tap_gesture";
	private static final String STATE_GLANCE_LOCKSCREEN = "state_glance_lockscreen";
	/**
	 * getPreferenceDatas reads these from Settings.Secure, one entry per array element, in array
	 * order.
	 */
	private static final String[] SETTINGS_SECURE_TARGETS = {"default_input_method",
		"enabled_input_methods", HIDE_CAMERA_DOUBLE_TAP_POWER_GESTURE_DISABLED,
		HIDE_NAVIGATION_MODE, HIDE_NIGHT_DISPLAY_ACTIVATED, DOZE_DOUBLE_TAP_GESTURE,
		BACK_GESTURE_INSET_SCALE_LEFT, BACK_GESTURE_INSET_SCALE_RIGHT, DISPLAY_SIZE,
		EMERGENCY_GESTURE_ENABLED, UI_NIGHT_MODE, DOZE_ALWAYS_ON,
		LOCKSCREEN_USE_DOUBLE_LINE_CLOCK, DOZE_TAP_GESTURE, DOZE_PULSE_ON_DOUBLE_TAP,
		STATE_GLANCE_LOCKSCREEN};

	// gaming
	private static final String COL_GAMING_NOTIFICATION_DETERRENCE_MODE = "notification_deterrence_mode";
	private static final String COL_GAMING_DISPLAY_RESOLUTION = "display_resolution";
	private static final String COL_GAMING_UNINTENDED_OPERATIONS = "block_unintended_operations";
	private static final String COL_GAMING_DISABLE_FINGERPRINT_SENSOR = "disable_fingerprint_sensor";
	private static final String COL_GAMING_DISABLE_GESTURES = "disable_gestures";
	private static final String COL_GAMING_DISABLE_ILLUMINATION_SENSOR = "disable_illumination_sensor";
	private static final String COL_GAMING_DISABLE_EDGETOUCH = "disable_edgetouch";
	private static final String COL_GAMING_DISABLE_EDGETOUCH_TOP = "disable_edgetouch_top";
	private static final String COL_GAMING_DISABLE_EDGETOUCH_LEFT = "disable_edgetouch_left";
	private static final String COL_GAMING_DISABLE_EDGETOUCH_RIGHT = "disable_edgetouch_right";
	private static final String COL_GAMING_DISABLE_EDGETOUCH_BOTTOM = "disable_edgetouch_bottom";
	private static final String COL_GAMING_INCOMING_CALL_DETERRENCE = "incoming_call_deterrence";
	/**
	 * When the gaming2 package is installed, getGamingData adds only COL_GAMING_DISPLAY_RESOLUTION
	 * from this list. Otherwise it adds every key.
	 */
	public static final String[] GAMING_TARGETS = {COL_GAMING_NOTIFICATION_DETERRENCE_MODE,
		COL_GAMING_DISPLAY_RESOLUTION, COL_GAMING_UNINTENDED_OPERATIONS,
		COL_GAMING_DISABLE_FINGERPRINT_SENSOR, COL_GAMING_DISABLE_GESTURES,
		COL_GAMING_DISABLE_ILLUMINATION_SENSOR, COL_GAMING_DISABLE_EDGETOUCH,
		COL_GAMING_DISABLE_EDGETOUCH_TOP, COL_GAMING_DISABLE_EDGETOUCH_LEFT,
		COL_GAMING_DISABLE_EDGETOUCH_RIGHT, COL_GAMING_DISABLE_EDGETOUCH_BOTTOM,
		COL_GAMING_INCOMING_CALL_DETERRENCE};

	// battery
	public static final String LOW_POWER_MODE_STICKY = "low_power_sticky";
	public static final String LOW_POWER_MODE_TRIGGER_LEVEL = "low_power_trigger_level";
	public static final String LOW_POWER_MODE_STICKY_AUTO_DISABLE_ENABLED = "low_power_sticky_auto_disable_enabled";
	private static final String KEY_HEALTH_LEVEL = "health_level";
	private static final String KEY_RESTRICT_SCREEN_BRIGHTNESS = "restrict_screen_brightness";
	/**
	 * getBatteryPreference reads each key from its own source. KEY_RESTRICT_SCREEN_BRIGHTNESS
	 * comes from Settings_EX.System, the low-power keys come from Settings.Global, and
	 * KEY_HEALTH_LEVEL comes from BatteryUtil.
	 */
	public static String[] BATTERY_TARGETS = {KEY_RESTRICT_SCREEN_BRIGHTNESS, LOW_POWER_MODE_STICKY,
		LOW_POWER_MODE_TRIGGER_LEVEL, LOW_POWER_MODE_STICKY_AUTO_DISABLE_ENABLED,
		KEY_HEALTH_LEVEL};

	// time
	public static final String TIME_PACKAGE_NAME = "jp.co.welrirel.android.time";
	/**
	 * getTimePreference reads these from Settings.Global and then appends a separate time_zone
	 * entry after them.
	 */
	public static String[] TIME_TARGETS = {"auto_time", "auto_time_zone"};

	// その他
	private static final String KEY_FIRST_PICTURE_DATE = "first_picture_date";
	private static final String KEY_SYSTEM_PROP_DFONT = "persist.sys.jp.co.sharp.dfont";
	private static final String KEY_SYSTEM_PROP_ZRAM_BD_STATUS = "persist.sharp.zram_swap.bd_status";
	private static final String HAS_ENROLLED_FINGERPRINTS = "hasEnrolledFingerprints";
	private static final String COL_IS_ENROLLMENT = "is_enrollment";
	/**
	 * getProviderDatas gives each key its own source. The two system-property keys are passed
	 * straight to SystemProperties.get, so those constants are also the property names.
	 */
	public static final String[] OTHER_TARGETS = {KEY_FIRST_PICTURE_DATE, KEY_SYSTEM_PROP_DFONT,
		KEY_SYSTEM_PROP_ZRAM_BD_STATUS, HAS_ENROLLED_FINGERPRINTS, COL_IS_ENROLLMENT};

	// URI
	private static final String URI_FACECONTROL = "content://jp.co.welrirel.android.facecontrolapp/is_enrollment";
	private static final String URI_HIGHSPEED_DISPLAY = "content://jp.co.welrirel.android.providers.highspeeddisplayprovider";
	private static final String URI_GAMING = "content://jp.co.welrirel.android.gaming.provider/preferences";
	private static final String URI_GAMING2 = "content://jp.co.welrirel.android.gaming2.provider/preferences";
	private static final String KEY_HIGH_SPEED_DISPLAY = "get_high_speed_display";
	private static final String KEY_HIGH_SPEED_DISPLAY_ON = "get_high_speed_display_on";
	private static final String KEY_HIGH_SPEED_DISPLAY_OFF = "get_high_speed_display_off";
	private static final String KEY_LIVE_WALLPAPER = "live_wallpaper";
	private static final String KEY_HASH = "hash";
	private static final String KEY_BYOD = "byod";
	private static final String KEY_ERROR_LOG_SUPPORT = "error_log_support";
	/**
	 * makeSalt hashes this text with SHA-1. getHash puts the resulting hex digest in front of each
	 * phone-number hash before hashing again.
	 */
	private static final String SEED = "MyAQUOS";

	/**
	 * These choose whether getForProvider reads the column with getInt, turning it into decimal
	 * text, or with getString.
	 */
	private static final int PRIM_TYPE_INT = 0;
	private static final int PRIM_TYPE_STRING = 1;

	// 値定義
	private static final String GENDER_NOT_SET = "0";
	private static final String GENDER_MALE = "1";
	private static final String GENDER_FEMALE = "2";
	/**
	 * The attribute_from value has one character per profile field. It is FROM_EMOPAR when
	 * LogPreferenceUtil holds that field and FROM_COCORO_MEMBERS otherwise.
	 */
	private static final String FROM_COCORO_MEMBERS = "0";
	private static final String FROM_EMOPAR = "1";

	/**
	 * Returns whatever Settings_EX.System gives for the name, which may be null. Because the catch
	 * is on Throwable, errors as well as exceptions become "<EMPTY_VALUE>", so the caller can
	 * still add the entry.
	 */
	public static String getStringFromSettingsEx(ContentResolver cr, String name)
		throws java.lang.RuntimeException {
		try {
			return Settings_EX.System.getString(cr, name);
		} catch (Throwable e) {
			return "<EMPTY_VALUE>";
		}
	}

	/**
	 * Uses the same pattern for Settings.System. An unset name comes back as null, while a thrown
	 * error comes back as "<EMPTY_VALUE>", so callers can tell the two apart.
	 */
	public static String getStringFromSettingsSystem(ContentResolver cr, String name)
		throws java.lang.RuntimeException {
		try {
			return Settings.System.getString(cr, name);
		} catch (Throwable e) {
			return "<EMPTY_VALUE>";
		}
	}

	/**
	 * Uses the same pattern for Settings.Secure: null for an unset name, "<EMPTY_VALUE>" on any
	 * thrown error.
	 */
	public static String getStringFromSettingsSecure(ContentResolver cr, String name)
		throws java.lang.RuntimeException {
		try {
			return Settings.Secure.getString(cr, name);
		} catch (Throwable e) {
			return "<EMPTY_VALUE>";
		}
	}

	/**
	 * Uses the same pattern for Settings.Global. getBatteryPreference relies on the null case to
	 * put "-1" in place of a missing trigger level.
	 */
	public static String getStringFromSettingsGlobal(ContentResolver cr, String name)
		throws java.lang.RuntimeException {
		try {
			return Settings.Global.getString(cr, name);
		} catch (Throwable e) {
			return "<EMPTY_VALUE>";
		}
	}

	/**
	 * Each collector appends straight to list, and none reads back earlier entries. Reordering the
	 * calls therefore changes only the order of entries, not their values.
	 */
	public static ArrayList<PreferenceDTO> getPreferenceDatas(Context context) {
		ArrayList<PreferenceDTO> list = new ArrayList<PreferenceDTO>();
		PreferenceDTO data = null;
		ContentResolver contentResolver = context.getContentResolver();

		// The profile entries come first, tagged with the package name "sh_show".
		getMyAQUOSData(context, list);

		for (String target : SETTINGS_EX_TARGETS) {
			data = new PreferenceDTO();
			data.setPrefKey(target);
			data.setPrefValue(getStringFromSettingsEx(contentResolver, target));
			list.add(data);
		}

		for (String target : SETTINGS_SYSTEM_TARGETS) {
			data = new PreferenceDTO();
			data.setPrefKey(target);
			data.setPrefValue(getStringFromSettingsSystem(contentResolver, target));
			list.add(data);
		}

		for (String target : SETTINGS_SECURE_TARGETS) {
			data = new PreferenceDTO();
			data.setPrefKey(target);
			data.setPrefValue(getStringFromSettingsSecure(contentResolver, target));
			list.add(data);
		}

		// The battery and time collectors share the resolver created above. The later collectors
		// fetch their own from context.
		getBatteryPreference(context, contentResolver, list);
		getTimePreference(context, contentResolver, list);
		getGamingData(context, list);
		getProviderDatas(context, list);
		getHash(context, list);
		getLiveWallpaper(context, list);
		getBYOD(context, list);
		getErrorLogSupport(context, list);

		return list;
	}

	/**
	 * Appends one entry per profile key. Each value is taken from LogPreferenceUtil when present
	 * and from PreferenceUtils otherwise.
	 */
	public static void getMyAQUOSData(Context context, ArrayList<PreferenceDTO> list) {
		// myGender is a scratch variable reused for every value, not only for gender.
		String myGender = null;
		for (String target : MYAQUOS_TARGETS) {
			PreferenceDTO data = new PreferenceDTO();
			data.setPrefKey(target);
			data.setPackageName("sh_show");
			switch (target) {
				case KEY_GENDER:
					myGender = LogPreferenceUtil.getEmoparGender(context);
					// A stored gender of "0" counts as missing, like null, so
					// PreferenceUtils.getSex supplies it. The result then passes through
					// CommonUtils.getGender before it is stored.
					if (myGender == null || GENDER_NOT_SET.equals(myGender)) {
						myGender = PreferenceUtils.getSex(context);
					}
					data.setPrefValue(CommonUtils.getGender(myGender));
					break;

				case KEY_BYMD:
					myGender = LogPreferenceUtil.getEmoparBYMD(context);
					// Only null triggers the fallback here, so an empty string from
					// LogPreferenceUtil is kept as is.
					if (myGender == null) {
						myGender = PreferenceUtils.getBYMD(context);
					}
					data.setPrefValue(myGender);
					break;

				case KEY_ZIPCODE:
					myGender = LogPreferenceUtil.getEmoparZipCode(context);
					if (myGender == null) {
						myGender = PreferenceUtils.getZipCode(context);
					}
					data.setPrefValue(myGender);
					break;

				case KEY_COCORO_ID_LOGIN:
					data.setPrefValue("b@" + PreferenceUtils.getLoginInfo(context).hasLoggedin());
					break;

				case KEY_ATTRIBUTE_FROM:
					// Builds three characters in the order gender, birth date, zip code, using the
					// same missing-value rules as the cases above. Example: gender "0", birth date
					// present and zip code null give "0" + "1" + "0" = "010".
					StringBuilder sb = new StringBuilder();

					myGender = LogPreferenceUtil.getEmoparGender(context);
					if (myGender != null && !GENDER_NOT_SET.equals(myGender)) {
						sb.append(FROM_EMOPAR);
					} else {
						sb.append(FROM_COCORO_MEMBERS);
					}

					myGender = LogPreferenceUtil.getEmoparBYMD(context);
					if (myGender != null) {
						sb.append(FROM_EMOPAR);
					} else {
						sb.append(FROM_COCORO_MEMBERS);
					}

					myGender = LogPreferenceUtil.getEmoparZipCode(context);
					if (myGender != null) {
						sb.append(FROM_EMOPAR);
					} else {
						sb.append(FROM_COCORO_MEMBERS);
					}
					data.setPrefValue(sb.toString());
					break;

				// Reached only by a key that has no case. The continue skips list.add, so no entry
				// without a value is added.
				default:
					Config.Log(TAG, "Invalid target name. name = " + target);
					continue;
			}
			list.add(data);
		}
	}

	/**
	 * Chooses the provider once, then reads each gaming key from the first row of that provider.
	 */
	public static void getGamingData(Context context, ArrayList<PreferenceDTO> list) {
		boolean isGaming2 = isGaming2(context);
		// gamingUri is null when neither provider is usable. getForProvider then returns
		// "<EMPTY_VALUE>" without running a query.
		String gamingUri = getGamingProviderUri(context);

		for (String target : GAMING_TARGETS) {
			PreferenceDTO data = null;
			String col = target;
			String result = null;
			boolean needAdd = true;

			switch (col) {
				case COL_GAMING_NOTIFICATION_DETERRENCE_MODE:
				case COL_GAMING_INCOMING_CALL_DETERRENCE:
				case COL_GAMING_DISABLE_FINGERPRINT_SENSOR:
				case COL_GAMING_DISABLE_ILLUMINATION_SENSOR:
				case COL_GAMING_DISABLE_EDGETOUCH:
				case COL_GAMING_DISABLE_EDGETOUCH_TOP:
				case COL_GAMING_DISABLE_EDGETOUCH_LEFT:
				case COL_GAMING_DISABLE_EDGETOUCH_RIGHT:
				case COL_GAMING_DISABLE_EDGETOUCH_BOTTOM:
				case COL_GAMING_UNINTENDED_OPERATIONS:
				case COL_GAMING_DISABLE_GESTURES:
					// With gaming2 installed these keys are dropped entirely rather than added
					// with an empty value.
					if (!isGaming2) {
						result = getForProvider(context, gamingUri, col, PRIM_TYPE_STRING);
					} else {
						needAdd = false;
					}
					break;
				case COL_GAMING_DISPLAY_RESOLUTION:
					result = getForProvider(context, gamingUri, col, PRIM_TYPE_STRING);
					break;
				default:
					Config.Log(TAG, "Invalid target name. name = " + target);
					continue;
			}

			// Entries carry the gaming2 package name only when that package is installed.
			// Otherwise the package name is left unset.
			if (needAdd) {
				data = new PreferenceDTO();
				if (isGaming2) {
					data.setPackageName("jp.co.welrirel.android.gaming2");
				}
				data.setPrefKey(target);
				data.setPrefValue(result);

				list.add(data);
			}
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * leaves result false.
	 */
	public static boolean isGaming2(Context context) {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getApplicationInfo("jp.co.welrirel.android.gaming2", PackageManager.GET_META_DATA);
			result = true;
		} catch (PackageManager.NameNotFoundException ignoreException) {
		}
		return result;
	}

	/**
	 * gaming2 is chosen without probing. Otherwise the older provider is queried once, and its URI
	 * is returned only if the query gives a cursor, so null means neither provider is usable. The
	 * probe cursor is closed at once, and getForProvider queries again later.
	 */
	public static String getGamingProviderUri(Context context) {
		String ret = null;
		if (isGaming2(context)) {
			ret = URI_GAMING2;
		} else {
			Uri uri = Uri.parse(URI_GAMING);
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				ret = URI_GAMING;
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Appends entries for the remaining keys. Most add one entry after the switch, while the cases
	 * that end in continue either add nothing or add their own entries.
	 */
	public static void getProviderDatas(Context context, ArrayList<PreferenceDTO> list) {
		for (String target : OTHER_TARGETS) {
			PreferenceDTO data = null;
			String result = null;

			String col = target;
			switch (col) {
				case KEY_FIRST_PICTURE_DATE:
					// The oldest DCIM picture date is handed to LogPreferenceUtil, and the value
					// read back from it is what gets logged. The stored value, not this scan
					// alone, therefore decides the entry.
					long firstPictureDate = getMostOldPictureAddDate(context);
					LogPreferenceUtil.setFirstPictureDateIfNeed(context, firstPictureDate);
					result = "l@" + LogPreferenceUtil.getFirstPictureDate(context);
					break;
				case KEY_SYSTEM_PROP_ZRAM_BD_STATUS:
					result = SystemProperties.get(col);
					// An empty or missing property leaves the entry out. KEY_SYSTEM_PROP_DFONT
					// below is added even when empty.
					if (result == null || result.isEmpty()) {
						continue;
					}
					break;
				case KEY_SYSTEM_PROP_DFONT:
					result = SystemProperties.get(col);
					break;
				case KEY_HIGH_SPEED_DISPLAY:
					result = getHighSpeedDisplay(context);
					break;
				case KEY_HIGH_SPEED_DISPLAY_ON:
					// Adds one entry per package name, all under the same key, then continues to
					// skip the single add after the switch. A null list adds nothing.
					ArrayList<String> arrayListOn = getHighSpeedDisplay(context, KEY_HIGH_SPEED_DISPLAY_ON);
					if (arrayListOn != null) {
						for (String str : arrayListOn) {
							PreferenceDTO dto = new PreferenceDTO();
							dto.setPrefKey(col);
							dto.setPrefValue(str);
							list.add(dto);
						}
					}
					continue;

				case KEY_HIGH_SPEED_DISPLAY_OFF:
					ArrayList<String> arrayListOff = getHighSpeedDisplay(context, KEY_HIGH_SPEED_DISPLAY_OFF);
					if (arrayListOff != null) {
						for (String str : arrayListOff) {
							PreferenceDTO dto = new PreferenceDTO();
							dto.setPrefKey(col);
							dto.setPrefValue(str);
							list.add(dto);
						}
					}
					continue;

				case HAS_ENROLLED_FINGERPRINTS:
					// The boolean becomes "b@true" or "b@false".
					result = "b@" + Boolean.toString(hasEnrolledFingerprints(context));
					break;
				case COL_IS_ENROLLMENT:
					// getInt is used, so the value is decimal text such as "1". It is
					// "<EMPTY_VALUE>" when the provider returns no row or no cursor.
					result = getForProvider(context, URI_FACECONTROL, col, PRIM_TYPE_INT);
					break;
				default:
					Config.Log(TAG, "Invalid target name. name = " + target);
					continue;
			}

			data = new PreferenceDTO();
			data.setPrefKey(col);
			data.setPrefValue(result);

			list.add(data);
		}
	}

	/**
	 * 本体指紋登録状態を取得
	 */
	public static boolean hasEnrolledFingerprints(Context context) {
		// Stays false below API 23, where FingerprintManager is not available, and when the
		// fingerprint service is absent.
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintManager fm
				= (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			if (fm != null) {
				result = fm.hasEnrolledFingerprints();
			}
		}
		return result;
	}

	/**
	 * Returns the DATE_ADDED of the oldest image in milliseconds, or -100 when there is no cursor
	 * or no matching row.
	 */
	private static long getMostOldPictureAddDate(Context context) {
		long result = -100L;
		ContentResolver contentResolver = context.getContentResolver();

		String[] projection = {MediaStore.Images.ImageColumns.DATE_ADDED};
		// Only images whose file path contains /DCIM/ count. Ascending DATE_ADDED order puts the
		// oldest first, so reading the first row is enough.
		String selection = MediaStore.Images.Media.DATA + " LIKE ?";
		String[] selectionArgs = {"%/DCIM/%"};
		String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED;
		Cursor c = contentResolver
			.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToNext();
				int index = c.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
				String str = c.getString(index);
				// DATE_ADDED は秒単位のためミリ秒に変換
				result = Long.valueOf(str) * 1000L;
			}
			c.close();
		}

		return result;
	}

	public static String getHighSpeedDisplay(Context context) {
		return "";
	}

	/**
	 * Compares the package list stored in LogPreferenceUtil with the packages the provider
	 * reports. Returns the difference selected by col, or null when there is nothing to report.
	 */
	public static ArrayList<String> getHighSpeedDisplay(Context context, String col) {
		// An empty stored list returns null before any query is made.
		if (LogPreferenceUtil.getHighSpeedDisplay(context).isEmpty()) return null;

		// The stored value is split on single spaces, so "a b" gives the packages a and b.
		String[] setPkgList = LogPreferenceUtil.getHighSpeedDisplay(context).split(" ");
		List setPkgListAsList = Arrays.asList(setPkgList);

		ArrayList<String> availablePkgList = new ArrayList<String>();
		ArrayList<String> resultPkgList = new ArrayList<String>();

		Uri uri = Uri.parse(URI_HIGHSPEED_DISPLAY);
		Cursor cursor = null;
		// Collects the "packagename" column from every provider row. Any exception during the
		// query or the reads returns null, and the finally block still closes the cursor.
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					availablePkgList.add(cursor.getString(cursor.getColumnIndex("packagename")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Example: stored "a b" and provider rows b and c give ON = [c] and OFF = [a]. Any other
		// col value leaves the result empty and so returns null.
		if (KEY_HIGH_SPEED_DISPLAY_ON.equals(col)) {
			// 設定するアプリ - 設定してあるアプリ = on
			for (String pkg : availablePkgList) {
				if (!setPkgListAsList.contains(pkg)) {
					resultPkgList.add(pkg);
				}
			}
		} else if (KEY_HIGH_SPEED_DISPLAY_OFF.equals(col)) {
			// 設定してあるアプリ - 設定するアプリ = off
			for (String pkg : setPkgList) {
				if (!availablePkgList.contains(pkg)) {
					resultPkgList.add(pkg);
				}
			}
		}

		return resultPkgList.isEmpty() ? null : resultPkgList;
	}

	/**
	 * Reads col from the first row at uri. Returns "<EMPTY_VALUE>" for a null uri, a null cursor
	 * or an empty result, and also for an unknown type.
	 */
	public static String getForProvider(Context context, String uri, String col, int type) {
		String result = "<EMPTY_VALUE>";
		ContentResolver contentResolver = context.getContentResolver();

		if (uri == null) return result;

		Uri u = Uri.parse(uri);
		// The query runs before the try, so an exception it throws reaches the caller. Only
		// IllegalStateException thrown while reading is caught and logged, and in that case the
		// result stays "<EMPTY_VALUE>".
		Cursor cursor = contentResolver.query(u, null, null, null, null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int colIndex;
					switch (type) {
						case PRIM_TYPE_INT:
							colIndex = cursor.getColumnIndex(col);
							result = cursor.getInt(colIndex) + "";
							break;
						case PRIM_TYPE_STRING:
							colIndex = cursor.getColumnIndex(col);
							result = cursor.getString(colIndex);
							break;
						default:
							break;
					}
				}
			}
		} catch (IllegalStateException e) {
			Config.Log(null, "col = " + col + ", e =" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Adds at most one "hash" entry: a salted SHA-256 of the phone number of the first active
	 * subscription that has a non-empty number. Returns without adding anything below API 22,
	 * without READ_PHONE_STATE, or when there is no subscription list.
	 */
	public static void getHash(Context context, ArrayList<PreferenceDTO> list) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			return;
		}

		if (!PermissionController.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			return;
		}

		SubscriptionManager sManager =
			(SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		List<SubscriptionInfo> sList = sManager.getActiveSubscriptionInfoList();
		if (sList == null) {
			return;
		}

		String saltedHash;

		String input = SEED;
		String sha1 = null;

		String hash = null;
		// The salt depends only on SEED, so it is the same on every call. A null salt means SHA-1
		// was unavailable, and nothing is added.
		sha1 = makeSalt(input);

		if (sha1 == null) {
			return;
		}

		for (SubscriptionInfo sInfo : sList) {
			try {

				byte[] byteData;

				String number = sInfo.getNumber();

				// Steps: the number is hashed to hex, the salt hex is placed in front of it, and
				// that text is hashed again. Each digest call resets md, so the same instance can
				// be reused.
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				// A null number throws here. The catch logs the failure and the loop moves on to
				// the next subscription.
				byte[] mdbytes = md.digest(number.getBytes());

				hash = String.format("%040x", new BigInteger(1, mdbytes));
				Config.Log(null, "slot=" + sInfo.getSimSlotIndex());

				input = sha1 + hash;
				byteData = md.digest(input.getBytes());

				saltedHash = String.format("%040x", new BigInteger(1, byteData));

				// The first subscription with a non-empty number produces the entry, and the break
				// stops the loop. Empty numbers are only logged.
				if (! "".equals(number)) {
					PreferenceDTO data = new PreferenceDTO();
					data.setPrefKey(KEY_HASH);
					data.setPrefValue(saltedHash);
					list.add(data);
					break;
				} else {
					Config.Log(null, "Number is Empty!");
				}
			} catch (Exception e) {
				Config.Log(TAG, "getHash");
			}
		}
	}

	/**
	 * Returns the lowercase hex SHA-1 of input, or null if SHA-1 is unavailable.
	 */
	private static String makeSalt(String input) {

		String output = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] mdbytes = md.digest(input.getBytes());

			// SHA-1 produces 20 bytes, so %040x gives exactly 40 hex digits, padded with zeros
			// when the leading bits are zero. BigInteger(1, ...) reads the bytes as unsigned.
			output = String.format("%040x", new BigInteger(1, mdbytes));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return output;
	}

	public static void getLiveWallpaper(Context context, ArrayList<PreferenceDTO> list) {
		WallpaperManager manager = WallpaperManager.getInstance(context);
		if (manager == null) {
			return;
		}

		// getWallpaperInfo returns null for a static image wallpaper, so the flag is true only
		// while a live wallpaper is set.
		WallpaperInfo info = manager.getWallpaperInfo();
		boolean usingLiveWallpaper = info != null;

		PreferenceDTO data = new PreferenceDTO();
		data.setPrefKey(KEY_LIVE_WALLPAPER);
		data.setPrefValue("b@" + usingLiveWallpaper);
		list.add(data);
	}

	/**
	 * Adds "b@true" when any profile of the current user has a serial number other than 0. Adds
	 * nothing below API 21 or when UserManager is absent.
	 */
	public static void getBYOD(Context context, ArrayList<PreferenceDTO> list) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}

		boolean byod = false;
		UserManager manager = (UserManager) context.getSystemService(Context.USER_SERVICE);
		if (manager == null) {
			return;
		}
		// 自ユーザに紐づくプロファイルの一覧
		List users = manager.getUserProfiles();
		for (Object obj : users) {
			UserHandle user = (UserHandle) obj;
			if (manager.getSerialNumberForUser(user) != 0) {
				byod = true;
				break;
			}
		}

		PreferenceDTO data = new PreferenceDTO();
		data.setPrefKey(KEY_BYOD);
		data.setPrefValue("b@" + byod);
		list.add(data);
	}

	/**
	 * Always adds one entry, taken from LogManagerUtils.isErrorLogSupport, with the "b@" prefix.
	 */
	public static void getErrorLogSupport(Context context, ArrayList<PreferenceDTO> list) {
		PreferenceDTO data = new PreferenceDTO();
		data.setPrefKey(KEY_ERROR_LOG_SUPPORT);
		data.setPrefValue("b@" + LogManagerUtils.isErrorLogSupport(context));
		list.add(data);
	}

	/**
	 * Adds one entry per battery key, tagged with the battery package name. An entry is dropped
	 * only when the health level read fails.
	 */
	public static void getBatteryPreference(Context context, ContentResolver contentResolver,
											ArrayList<PreferenceDTO> list) {
		for (String target : BATTERY_TARGETS) {
			PreferenceDTO data = new PreferenceDTO();
			data.setPrefKey(target);
			data.setPackageName("jp.co.welrirel.android.battery");
			switch (target) {
				case KEY_RESTRICT_SCREEN_BRIGHTNESS:
					data.setPrefValue(getStringFromSettingsEx(contentResolver, target));
					break;
				case LOW_POWER_MODE_TRIGGER_LEVEL:
					String value = getStringFromSettingsGlobal(contentResolver, target);
					// Null, meaning the setting was never written, becomes "-1". A read error
					// stays "<EMPTY_VALUE>", so the value is "i@-1" or "i@<EMPTY_VALUE>".
					if (value == null) {
						value = "-1";
					}
					data.setPrefValue("i@" + value);
					break;
				case LOW_POWER_MODE_STICKY:
				case LOW_POWER_MODE_STICKY_AUTO_DISABLE_ENABLED:
					data.setPrefValue(getStringFromSettingsGlobal(contentResolver, target));
					break;
				case KEY_HEALTH_LEVEL:
					// The continue skips list.add, so a failed read leaves no health_level entry
					// at all.
					int value_h = BatteryUtil.getHealthLevel(context);
					// 取得失敗時(-2, -3)は送らない
					if (value_h != -2
						&& value_h != -3) {
						data.setPrefValue(String.valueOf(value_h));
					} else {
						continue;
					}
					break;
				// A key with no case is still added, with its key and package name but no value.
				default:
					break;
			}
			list.add(data);
		}
	}

	/**
	 * Adds the two global time settings and then one time_zone entry, all tagged with
	 * TIME_PACKAGE_NAME.
	 */
	public static void getTimePreference(Context context, ContentResolver contentResolver,
										 ArrayList<PreferenceDTO> list) {
		for (String target : TIME_TARGETS) {
			PreferenceDTO data = new PreferenceDTO();
			data.setPrefKey(target);
			data.setPackageName(TIME_PACKAGE_NAME);
			data.setPrefValue(getStringFromSettingsGlobal(contentResolver, target));
			list.add(data);
		}
		TimeZone timeZone = TimeZone.getDefault();
		PreferenceDTO data = new PreferenceDTO();
		data.setPrefKey("time_zone");
		data.setPackageName(TIME_PACKAGE_NAME);
		// Combines the short standard-time name, ignoring daylight time, with the zone ID. For
		// example, in an English locale Asia/Tokyo gives "JST Asia/Tokyo".
		data.setPrefValue(timeZone.getDisplayName(false, TimeZone.SHORT) + " " + timeZone.getID());
		list.add(data);
	}

}
