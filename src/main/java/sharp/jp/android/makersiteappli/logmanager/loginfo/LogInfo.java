/*
 * Holds one temporary log-collection entry parsed from JSON: an id, an expiry time in epoch
 * milliseconds, a settings-done flag, and lists of settings, thermal package names and activities.
 * Each query checks expiry first and returns false or an empty list once the entry has lapsed.
 * collectPreference reads every setting once and then sets the flag in memory, so later calls
 * return nothing; LogInfoManager writes that flag back to the stored JSON.
 */
package sharp.jp.android.makersiteappli.logmanager.loginfo;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.dto.PreferenceDTO;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;
import sharp.jp.android.makersiteappli.logmanager.utils.CalendarUtils;

public class LogInfo {
	private static final String TAG = LogInfo.class.getSimpleName();
	private int mId;
	private String mTag;
	/**
	 * Epoch milliseconds; the entry counts as expired once the compared time reaches this value,
	 * equality included.
	 */
	private long mExpirationEndDate;
	private boolean mIsSettingsCompleted;
	private ArrayList<Setting> mSettings;
	private ArrayList<String> mThermals;
	private ArrayList<Activity> mActivities;

	public static final String TEMP_THERMAL_PACKAGE_NAME = "jp.co.welrirel.android.temp_thermal";
	public static final String TEMP_ACTIVITY_PACKAGE_NAME = "jp.co.welrirel.android.temp_activity";
	public static final String TEMP_SETTING_PACKAGE_NAME = "jp.co.welrirel.android.temp_setting";

	public LogInfo(JSONObject info) throws JSONException {
		// id and expirationEndDate are required: a missing or non-numeric value throws
		// JSONException out of the constructor, unlike the optional keys below.
		mId = info.getInt("id");
		mTag = TAG + "-" + mId;
		mExpirationEndDate = info.getLong("expirationEndDate");

		try {
			// A missing or non-boolean value leaves the flag false, so settings will be collected.
			mIsSettingsCompleted = info.getBoolean("isSettingsCompleted");
		} catch (Exception e) {
			mIsSettingsCompleted = false;
		}

		//setting
		mSettings = new ArrayList<Setting>();

		try {

			// A missing array, or an entry without uri or name, ends the loop in the catch;
			// entries added before the bad one stay, so two good entries followed by a broken
			// third leave two settings.
			JSONArray array = info.getJSONArray("setting");

			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Setting obj = new Setting(json.getString("uri"), json.getString("name"));
				mSettings.add(obj);
			}
		} catch (Exception e) {

			Config.Log(mTag, "No value for setting");

		}
		//thermal
		mThermals = new ArrayList<String>();

		try {

			JSONArray array = info.getJSONArray("thermal");

			for (int i = 0; i < array.length(); i++) {

				String obj = array.getString(i);
				mThermals.add(obj);
			}

		} catch (Exception e) {

			Config.Log(mTag, "No value for thermal");
		}

		//activity
		mActivities = new ArrayList<Activity>();


		try {

			JSONArray array = info.getJSONArray("activity");

			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Activity obj = new Activity(json.getString("packageName"), json.getString("className"));
				mActivities.add(obj);
			}
		} catch (Exception e) {

			Config.Log(mTag, "No value for activity");
		}

		Config.Log(mTag, toString());

	}

	public int getId() {
		return mId;
	}

	public boolean isSettingsCompleted() {
		return mIsSettingsCompleted;
	}

	private boolean isValidDateForSettings(Context context) {
		if (System.currentTimeMillis() >= mExpirationEndDate) {
			Config.Log(mTag, "TempLog expired! date=" + getExpirationEndDateString());
		}
		if (mIsSettingsCompleted) {
			Config.Log(mTag, "TempLog uploaded!");
		}

		// Both conditions are needed: a completed entry is skipped even before expiry, and an
		// expired one is skipped even if never completed.
		return !mIsSettingsCompleted && System.currentTimeMillis() < mExpirationEndDate;
	}

	public ArrayList<PreferenceDTO> collectPreference(Context context) {

		ArrayList<PreferenceDTO> preferenceList = new ArrayList<PreferenceDTO>();

		if (!isValidDateForSettings(context)) {

			return preferenceList;
		}

		for (Setting setting : mSettings) {

			PreferenceDTO pref = new PreferenceDTO();
			pref.setPackageName(TEMP_SETTING_PACKAGE_NAME);
			pref.setPrefKey(setting.getName());
			pref.setPrefValue(setting.getValue(context));
			preferenceList.add(pref);

		}

		// Settings are collected only once
		mIsSettingsCompleted = true;

		return preferenceList;
	}

	private String getExpirationEndDateString() {
		// DateFormat.format accepts the long as epoch milliseconds and renders it in the default
		// time zone; used only for log text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(mExpirationEndDate);
	}

	public boolean isValidDate() {
		if (System.currentTimeMillis() >= mExpirationEndDate) {
			Config.Log(mTag, "TempLog expired! date=" + getExpirationEndDateString());
		}

		return System.currentTimeMillis() < mExpirationEndDate;
	}

	public boolean isThermalTarget(String packageName) {
		if (isValidDate()) {
			return mThermals.contains(packageName);
		} else {
			return false;
		}
	}

	private boolean isValidDate(int daysAgo) {
		// Compares the time CalendarUtils.getLogCreateTime returns for daysAgo, rather than the
		// current time, against the expiry.
		long logCreateTime = CalendarUtils.getLogCreateTime(daysAgo);
		if (logCreateTime >= mExpirationEndDate) {
			Config.Log(mTag, "TempLog expired! date=" + getExpirationEndDateString() + " daysAgo=" + daysAgo);
		}
		return logCreateTime < mExpirationEndDate;
	}

	public ArrayList<UsageStatusDTO> collectUsageStatus(Context context, int daysAgo) {

		ArrayList<UsageStatusDTO> usageStatusList = new ArrayList<UsageStatusDTO>();

		if (!isValidDate(daysAgo)) {

			return usageStatusList;
		}

		for (Activity activity : mActivities) {
			UsageStatusDTO usageStatusDTO = new UsageStatusDTO();
			usageStatusDTO.setPackageName(TEMP_ACTIVITY_PACKAGE_NAME);
			// The package name goes in the key and the class name in the value, while every row
			// carries the same fixed package constant.
			usageStatusDTO.setUsageKey(activity.getPackageName());
			usageStatusDTO.setUsageValue(activity.getClassName());
			// The count is prefixed with "i@", so a launch count of 3 is stored as "i@3".
			usageStatusDTO.setUsageValueNum("i@" + activity.getLaunchCount(context, daysAgo));

			usageStatusList.add(usageStatusDTO);
		}

		return usageStatusList;
	}


	public String toString() {
		return "[id=" + mId + " endDate=" + getExpirationEndDateString() + " isSettingsCompleted=" + mIsSettingsCompleted + " settings=" + mSettings.size() + " thermal=" + mThermals.size() + " activity=" + mActivities.size() + "]";
	}


}
