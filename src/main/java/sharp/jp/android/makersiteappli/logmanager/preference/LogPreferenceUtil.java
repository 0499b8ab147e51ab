/*
 * Stores and reads log-upload settings in two private SharedPreferences files: the one named by
 * PREF_NAME, which PrefsBackupAgent registers for backup, and the one named by
 * PREF_NAME_NO_BACKUP, which it does not register. Each write goes through apply, so later reads
 * in the same process see it at once while the disk write happens asynchronously. Two sentinels
 * keep a key that was never written (-1, NOT_SET) apart from one deliberately marked as not
 * applicable (-100, NEVER_SET), and the two time getters fold the second into the first. getDump
 * gathers many keys into one readable text, and delete wipes one or both files.
 */
package sharp.jp.android.makersiteappli.logmanager.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.utils.CalendarUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * Holds no state of its own: every method takes a Context and reopens the store by name, so
 * callers need no setup step or call order.
 */
public class LogPreferenceUtil {
    public static final String PREF_NAME = "LogPreference";
    /**
     * PrefsBackupAgent lists PREF_NAME but not this name, so values written here are not restored
     * by that agent.
     */
    public static final String PREF_NAME_NO_BACKUP = "NoBackup";

    public static final String KEY_LICENCE = "log_upload_licence";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DEVICE_ID_UPDATE_FLG = "device_id_update_flg";
    public static final String KEY_DEVICE_ID_UPDATE_TIME = "device_id_update_time";
    public static final String KEY_DEVICE_START_TIME = "device_start_time";
    public static final String KEY_DEVICE_ACCEPT_UPLOAD = "device_accept_upload";
    public static final String KEY_LAST_GETLOG_TIME = "KEY_LAST_GETLOG_TIME";
    public static final String KEY_ADVERTIZE_ID = "KEY_ADVERTIZE_ID";
    public static final String KEY_WORKER_HISTORY = "KEY_WORKER_HISTORY";
    public static final String KEY_LOG_INFO = "log_info";
    public static final String KEY_HIGH_SPEED_DISPLAY = "KEY_HIGH_SPEED_DISPLAY";
    public static final String KEY_LAUNCH_APP_NAME = "launch_app_name";
    public static final String KEY_LAUNCH_APP_TIMESTAMP = "launch_app_timestamp";
    public static final String KEY_LAUNCH_APP_BATTERY_LEVEL = "launch_app_battery_level";
    public static final String KEY_LAUNCH_APP_BATTERY_PLUGGED = "launch_app_battery_plugged";
    public static final String KEY_LAUNCH_APP_THERMAL = "launch_app_thermal";

    public static final String KEY_EMOPAR_GENDER = "emopar_gender";
    public static final String KEY_EMOPAR_BYMD = "emopar_bymd";
    public static final String KEY_EMOPAR_ZIP_CODE = "emopar_zip_code";

    // Picture拡張ログ関連
    public static final String KEY_FIRST_PICTURE_DATE = "KEY_FIRST_PICTURE_DATE";
    public static final String KEY_TEMP_LOG_VERSION = "temp_log_version";

    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "2";
    public static final String GENDER_NOT_SET = "0";

    /**
     * Written when the device start time must not be recorded; getDeviceStartTime and
     * getFirstPictureDate report it as NOT_SET, so callers of those getters only ever see -1.
     */
    public static final long NEVER_SET = -100;
    /**
     * The value the long getters return for a missing key, and the value the IfNeed setters test
     * before deciding to write.
     */
    public static final long NOT_SET = -1;
    /**
     * Default for getLaunchAppThermal, kept apart from the -1 that the other int getters use.
     */
    public static final int NOT_SET_THERMAL = -9999;
    public static final int NOT_SET_INT = -1;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    public static SharedPreferences getNoBackupPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME_NO_BACKUP, Context.MODE_PRIVATE);
    }

    public static void setDeviceId(Context context, String deviceId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(KEY_DEVICE_ID, deviceId);
        editor.apply();
    }

    public static void setDeviceIdUpdateFlg(Context context, boolean flg) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putBoolean(KEY_DEVICE_ID_UPDATE_FLG, flg);
        editor.apply();
    }

    public static boolean getDeviceIdUpdateFlg(Context context) {
        // Defaults to true, so an install that never stored the flag, or whose no-backup file was
        // wiped by delete(context, true), reports true.
        return getNoBackupPreferences(context).getBoolean(KEY_DEVICE_ID_UPDATE_FLG, true);
    }

    public static void setDeviceIdUpdateTime(Context context) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putLong(KEY_DEVICE_ID_UPDATE_TIME, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * ToDo
     * return 0 でいいかどうか
     **/
    public static long getDeviceIdUpdateTime(Context context) {
        // Returns -1 until setDeviceIdUpdateTime has run; that setter stamps
        // System.currentTimeMillis rather than a value from the caller.
        return getNoBackupPreferences(context).getLong(KEY_DEVICE_ID_UPDATE_TIME, -1);
    }

    public static boolean isSetDeviceId(Context context) {
        SharedPreferences pref = getPreferences(context);
        // Tests only whether the key is present: a stored empty string counts as set, although
        // getDeviceId returns "" both then and when the key is absent.
        return pref.contains(KEY_DEVICE_ID);
    }

    public static void setLicence(Context context, boolean licence) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(KEY_LICENCE, licence);
        editor.apply();
    }

    public static void setDeviceStartTimeIfNeed(Context context) {

        //not activate if year is not enough.
        if (CalendarUtils.getYearFromTime(System.currentTimeMillis()) < 2021)
            return;

        // When the version check fails, NEVER_SET overwrites any time already stored; because
        // getDeviceStartTime then reports NOT_SET, a later call that passes the check records the
        // current time.
        if (!isMyAquosPreInstalled(context)) {
            setDeviceStartTimeNeverSet(context);
            return;
        }

        // The getter maps NEVER_SET to NOT_SET, so this branch writes when the key is absent or
        // holds either sentinel and leaves a real time alone. Example: stored -100, check passes,
        // getter returns -1, current time is written.
        long deviceStartTime = getDeviceStartTime(context);
        if (deviceStartTime == NOT_SET) {
            SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
            editor.putLong(KEY_DEVICE_START_TIME, System.currentTimeMillis());
            editor.apply();
        }
    }

    public static boolean isMyAquosPreInstalled(Context context) {
        PackageInfo pinfo;
        // Reads package metadata from an APK file at a fixed system path without installing it;
        // the result is null when that file cannot be read.
        pinfo = context.getPackageManager().getPackageArchiveInfo("/system_ext/priv-app/shshow/shshow.apk", 0);
        if (pinfo == null || Config.notSupported())
            return false;

        // Pattern.quote makes the dot literal; split takes a regular expression in which a bare
        // dot matches every character and would leave no parts.
        String[] version = pinfo.versionName.split(Pattern.quote("."), 0);
        // Accepts a major above 7, or major 7 with a minor of at least 50: "8.0" and "7.50.2" give
        // true, "7.49" gives false.
        if (Integer.parseInt(version[0]) > 7) {
            return true;
        } else if (Integer.parseInt(version[0]) == 7) {
            if (Integer.parseInt(version[1]) >= 50) {
                return true;
            }
        }
        return false;
    }


    public static void setDeviceStartTimeNeverSet(Context context) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putLong(KEY_DEVICE_START_TIME, NEVER_SET);
        editor.apply();
    }

    /**
     * Writes the given time without any condition, replacing an earlier value;
     * getDeviceAcceptUpload returns -1 until the first call.
     */
    public static void setDeviceAcceptUploadIfNeed(Context context, final long time) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(KEY_DEVICE_ACCEPT_UPLOAD, time);
        editor.apply();
    }

    public static void setFirstPictureDateIfNeed(Context context, final long time) {
        // Reads the raw value rather than calling getFirstPictureDate, so only a missing key or a
        // stored -1 allows the write; the first time given wins and later calls change nothing.
        long mTime = getNoBackupPreferences(context).getLong(KEY_FIRST_PICTURE_DATE, -1);
        if (mTime == NOT_SET) {
            SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
            editor.putLong(KEY_FIRST_PICTURE_DATE, time);
            editor.apply();
        }
    }

    public static long getFirstPictureDate(Context context) {
        long mTime = getNoBackupPreferences(context).getLong(KEY_FIRST_PICTURE_DATE, -1);

        // Same folding as getDeviceStartTime: a stored NEVER_SET is reported as NOT_SET.
        if (mTime == NEVER_SET) {
            return NOT_SET;
        } else {
            return mTime;
        }
    }

    public static String getDeviceId(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(KEY_DEVICE_ID, "");
    }

    public static boolean getLicence(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getBoolean(KEY_LICENCE, false);
    }

    public static long getDeviceStartTime(Context context) {
        long time = getNoBackupPreferences(context).getLong(KEY_DEVICE_START_TIME, -1);

        if (time == NEVER_SET) {
            return NOT_SET;
        } else {
            return time;
        }
    }

    public static long getDeviceAcceptUpload(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getLong(KEY_DEVICE_ACCEPT_UPLOAD, -1);
    }

    public static long getDeviceAppliTermsLastUpdate(Context context) {
        // Converts the terms-update text kept by PreferenceUtils into epoch milliseconds, parsed
        // with pattern yyyy-MM-dd HH:mm:ss in the device's default time zone.
        String mUpdatedTime = PreferenceUtils.getlastTermUpdate(context);

        if (mUpdatedTime == null) {
            return NOT_SET;
        }

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date time = sdf.parse(mUpdatedTime);
            return time.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure returns -1, the same value as NOT_SET, so callers cannot tell an
            // unreadable value from a missing one.
            return -1;
        }

    }

    public static void setGetLogTime(Context context) {
        // Stores whatever CalendarUtils.getLogCreateTime(0) returns now; needToGetLog compares
        // against that same call, so it stays false until the call yields a different value.
        long time = CalendarUtils.getLogCreateTime(0);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(KEY_LAST_GETLOG_TIME, time);
        editor.apply();
    }

    public static long getGetLogTime(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getLong(KEY_LAST_GETLOG_TIME, -1);
    }

    public static boolean needToGetLog(Context context) {
        long lastGetLogTime = CalendarUtils.getLogCreateTime(0);

        // True only when the licence is granted and the stored value differs from the current one;
        // a missing key reads as -1, so the first check after licensing is true unless the current
        // value is itself -1.
        return getLicence(context) && lastGetLogTime != getPreferences(context).getLong(KEY_LAST_GETLOG_TIME, -1);
    }

    public static boolean isUploadOk(Context context) {
        return PreferenceUtils.judgeUploadCollectData(context);
    }

    public static void delete(Context context, boolean deleteDeviceId) {
        SharedPreferences preferences = getPreferences(context);
        // The backup file is always cleared, which also removes the device ID, licence and
        // attributes kept there; the flag only decides whether the no-backup file (update flag and
        // time, advertising ID, launch data, log info) is wiped as well.
        preferences.edit().clear().apply();

        if (deleteDeviceId) {
            getNoBackupPreferences(context).edit().clear().apply();
        }
    }

    public static void setAdvertiseId(Context context, String advertiseId) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putString(KEY_ADVERTIZE_ID, advertiseId);
        editor.apply();
    }

    public static String getAdvertiseId(Context context) {
        SharedPreferences pref = getNoBackupPreferences(context);
        return pref.getString(KEY_ADVERTIZE_ID, "");
    }

    public static void setHighSpeedDisplay(Context context, String builder, boolean isAppend) {
        // With isAppend true, an existing non-empty value is kept and nothing is written;
        // otherwise the value is replaced. New text is never joined to old: stored "a" plus append
        // "b" leaves "a", while an empty store plus append "b" stores "b".
        if (isAppend && !getHighSpeedDisplay(context).isEmpty()) return;
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putString(KEY_HIGH_SPEED_DISPLAY, builder);
        editor.apply();
    }

    public static String getHighSpeedDisplay(Context context) {
        SharedPreferences pref = getNoBackupPreferences(context);
        return pref.getString(KEY_HIGH_SPEED_DISPLAY, "");
    }

    public static void setLaunchAppName(Context context, String appName) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putString(KEY_LAUNCH_APP_NAME, appName);
        editor.apply();
    }

    public static String getLaunchAppName(Context context) {
        SharedPreferences pref = getNoBackupPreferences(context);
        return pref.getString(KEY_LAUNCH_APP_NAME, "");
    }

    public static void setLaunchAppTimestamp(Context context, long timeStamp) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putLong(KEY_LAUNCH_APP_TIMESTAMP, timeStamp);
        editor.apply();
    }

    public static long getLaunchAppTimestamp(Context context) {
        SharedPreferences pref = getNoBackupPreferences(context);
        return pref.getLong(KEY_LAUNCH_APP_TIMESTAMP, -1);
    }

    public static void setLaunchAppBatteryLevel(Context context, int level) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putInt(KEY_LAUNCH_APP_BATTERY_LEVEL, level);
        editor.apply();
    }

    public static int getLaunchAppBatteryLevel(Context context) {
        SharedPreferences pref = getNoBackupPreferences(context);
        return pref.getInt(KEY_LAUNCH_APP_BATTERY_LEVEL, -1);
    }

    public static void setLaunchAppBatteryPlugged(Context context, int plugged) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putInt(KEY_LAUNCH_APP_BATTERY_PLUGGED, plugged);
        editor.apply();
    }

    public static int getLaunchAppBatteryPlugged(Context context) {
        SharedPreferences pref = getNoBackupPreferences(context);
        return pref.getInt(KEY_LAUNCH_APP_BATTERY_PLUGGED, -1);
    }

    public static void setLaunchAppThermal(Context context, int thermal) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putInt(KEY_LAUNCH_APP_THERMAL, thermal);
        editor.apply();
    }

    public static int getLaunchAppThermal(Context context) {
        SharedPreferences pref = getNoBackupPreferences(context);
        return pref.getInt(KEY_LAUNCH_APP_THERMAL, NOT_SET_THERMAL);
    }

    public static String getDump(Context context) {
        // Each entry is a "key:" line followed by the indented value, grouped by backed-up and
        // not-backed-up file. Long times are also shown as yyyy-MM-dd HH:mm:ss, and a sentinel
        // such as -1 is formatted too, as an instant just before the epoch.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // バックアップ対象
        String rsl = "【バックアップ対象】\n";
        boolean lic = getLicence(context);
        rsl += "log_upload_licence" + ":\n    " + lic + "\n";
        String devid = getDeviceId(context);
        rsl += "device_id" + ":\n    " + devid + "\n";
        String gen = getEmoparGender(context);
        rsl += "emopar_gender" + ":\n    " + gen + "\n";
        String bymd = getEmoparBYMD(context);
        rsl += "emopar_bymd" + ":\n    " + bymd + "\n";
        String zip = getEmoparZipCode(context);
        rsl += "emopar_zip_code" + ":\n    " + zip + "\n";

        long ul = getDeviceAcceptUpload(context);
        rsl += "device_accept_upload" + ":\n    " + ul + " -> " + sdf.format(ul) + "\n";
        long upda = getDeviceAppliTermsLastUpdate(context);
        rsl += "device_appli_terms_last_update" + ":\n    " + upda + " -> " + sdf.format(upda) + "\n";
        long getlog = getGetLogTime(context);
        rsl += "KEY_LAST_GETLOG_TIME" + ":\n    " + getlog + " -> " + sdf.format(getlog) + "\n\n";

        // バックアップ非対象
        rsl += "【バックアップ非対象】\n";
        boolean flg = getDeviceIdUpdateFlg(context);
        rsl += "device_id_update_flg" + ":\n    " + flg + "\n";
        // Reads the raw start time rather than getDeviceStartTime, so a NEVER_SET marker shows as
        // -100 instead of -1.
        long devst = getNoBackupPreferences(context).getLong(KEY_DEVICE_START_TIME, -1);
        rsl += "device_start_time" + ":\n    " + devst + " -> " + sdf.format(devst) + "\n";
        String ad = getAdvertiseId(context);
        rsl += "KEY_ADVERTIZE_ID" + ":\n    " + ad + "\n";
        String ln = getLaunchAppName(context);
        rsl += "launch_app_name" + ":\n    " + ln + "\n";
        long lt = getLaunchAppTimestamp(context);
        rsl += "launch_app_timestamp" + ":\n    " + lt + "\n";
        int lb = getLaunchAppBatteryLevel(context);
        rsl += "launch_app_battery_level" + ":\n    " + lb + "\n";
        int lp = getLaunchAppBatteryPlugged(context);
        rsl += "launch_app_battery_plugged" + ":\n    " + lp + "\n\n";

        // The stored text is split on single spaces and sorted, giving one entry per line.
        String sp = getHighSpeedDisplay(context);
        // ソートして表示
        sp = sort(sp);
        rsl += KEY_HIGH_SPEED_DISPLAY + ":\n    " + sp;

        return rsl;
    }

    public static void setAttribute(Context context, String gender, String bymd, String zipCode, String bymdBasedOnCurrentTime) {
        // All three attributes are staged in one editor and applied once, so they change together;
        // a null argument removes that key rather than keeping its old value.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (gender != null) {
            editor.putString(KEY_EMOPAR_GENDER, gender);
        } else {
            editor.remove(KEY_EMOPAR_GENDER);
        }

        // A birth date is stored only when it starts with 19 or 20 and passes isValidBYMD; any
        // other value, a rejected one included, removes the stored date.
        if (bymd != null && (bymd.startsWith("19")||bymd.startsWith("20")) && isValidBYMD(bymd, bymdBasedOnCurrentTime)) {
            editor.putString(KEY_EMOPAR_BYMD, bymd);
        } else {
            editor.remove(KEY_EMOPAR_BYMD);
        }

        if (zipCode != null) {
            editor.putString(KEY_EMOPAR_ZIP_CODE, zipCode);
        } else {
            editor.remove(KEY_EMOPAR_ZIP_CODE);
        }
        editor.apply();
    }

    // OSのバグにより発生する不正なBYMD排除用
    // 現在年月から35年前の年月(YYYY/MM)と一致する場合は不正とみなしfalse(書き込みしない)を返す
    private static boolean isValidBYMD(String bymd, String bymdBasedOnCurrentTime) {
        // With no reference value there is nothing to compare against, so the date is accepted.
        if (bymdBasedOnCurrentTime == null) return true;
        try {
            // Both strings are split on slashes, and only the first two parts, year and month, are
            // compared.
            String[] aryArg1 = bymd.split("/");
            String[] aryArg2 = bymdBasedOnCurrentTime.split("/");
            int year = Integer.parseInt(aryArg1[0]);
            int month = Integer.parseInt(aryArg1[1]);
            int currentYear = Integer.parseInt(aryArg2[0]);
            int currentMonth = Integer.parseInt(aryArg2[1]);
            // Rejects only an exact match of year plus 35 and the same month: year Y and month M
            // are rejected against Y+35/M, while Y/M+1 or Y+1/M passes.
            if ((year + 35) != currentYear || month != currentMonth) {
                return true;
            } else {
                Config.Log(null, "Invalid BYMD.");
                return false;
            }
        } catch (Exception e) {
            // Too few parts or non-numeric text ends up here, and the date is accepted rather than
            // dropped.
            e.printStackTrace();
            return true; // 異常時getしてみる
        }

    }

    // 自身のセット、通常参照時にnullでないことを確認してから参照されたい
    public static String getEmoparGender(Context context) {
        return getPreferences(context).getString(KEY_EMOPAR_GENDER, null);
    }

    public static String getEmoparBYMD(Context context) {
        return getPreferences(context).getString(KEY_EMOPAR_BYMD, null);
    }

    public static String getEmoparZipCode(Context context) {
        return getPreferences(context).getString(KEY_EMOPAR_ZIP_CODE, null);
    }

    // 何もしない
    public static void setWorkerHistory(Context context, String history) {
    }

    public static String getWorkerHistory(Context context) {
        return "";
    }

    // 必須条件が揃ってる場合のみ、Fullerにデータを渡す
    public static boolean hasAttributeForFuller(Context context) {
        String gender = getEmoparGender(context);
        // Gender falls back to PreferenceUtils.getSex when this store has none or holds
        // GENDER_NOT_SET; the birth date falls back to PreferenceUtils.getBYMD only when it is
        // absent.
        if (gender == null || GENDER_NOT_SET.equals(gender)) gender = PreferenceUtils.getSex(context);
        String bymd = getEmoparBYMD(context);
        if (bymd == null) bymd = PreferenceUtils.getBYMD(context);

        // Both values must be non-empty, together with usage-stats permission and API level 30 or
        // higher; && short-circuits, so the permission is checked only when both strings are
        // non-empty.
        return (!gender.isEmpty()) && (!bymd.isEmpty()) && CommonUtils.hasUsageStatsPermission(context) && (Build.VERSION.SDK_INT >= 30);
    }

    public static void setLogInfo(Context context, String log) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.putString(KEY_LOG_INFO, log);
        editor.apply();
    }

    public static String getLogInfo(Context context) {
        // Returns null, not "", when nothing is stored, unlike the other string getters on the
        // no-backup file.
        return getNoBackupPreferences(context).getString(KEY_LOG_INFO, null);
    }

    public static void removeLogInfo(Context context) {
        SharedPreferences.Editor editor = getNoBackupPreferences(context).edit();
        editor.remove(KEY_LOG_INFO);
        editor.apply();
    }

    // ソートして表示
    private static String sort(String string) {
        // Splitting on one space turns doubled spaces into empty entries, which sort first; empty
        // input yields a single empty entry, so the result is just a newline and indent. Each
        // entry, the last included, is followed by a newline and indent.
        String[] strings = string.split(" ");
        Arrays.sort(strings);
        List<String> list = Arrays.asList(strings);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append("\n    ");
        }
        return sb.toString();
    }
}
