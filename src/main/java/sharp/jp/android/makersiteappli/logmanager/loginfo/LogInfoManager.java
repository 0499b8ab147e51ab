/*
 * Keeps the unexpired LogInfo entries together with a JSON array holding the same entries in the
 * same order, and stores that array as a string through LogPreferenceUtil. Entries come either
 * from a given array or from the stored string, and expired ones are dropped on load. Collection
 * calls fan out to each entry and merge the results; saveCollectStatus then writes each entry's
 * settings flag back into the JSON and saves it.
 */
package sharp.jp.android.makersiteappli.logmanager.loginfo;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.dto.PreferenceDTO;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;

public class LogInfoManager {
	private static final String TAG = LogInfoManager.class.getSimpleName();
	private Context mContext;
	/**
	 * Index i here matches index i of mList for loaded entries; response entries are appended
	 * after them, so saveCollectStatus can use one index for both.
	 */
	private JSONArray mArray;
	private ArrayList<LogInfo> mList;

	/**
	 * Any malformed entry throws out of this constructor, since LogInfo requires id and
	 * expirationEndDate.
	 */
	public LogInfoManager(Context context, JSONArray array) throws JSONException {
		mContext = context;
		mArray = new JSONArray();
		mList = new ArrayList<LogInfo>();
		this.init(array);
	}

	public LogInfoManager(Context context) {
		mContext = context;
		mList = new ArrayList<LogInfo>();
		mArray = new JSONArray();
		String data = LogPreferenceUtil.getLogInfo(mContext);

		JSONArray array;

		if (data == null) {
			Config.Log(TAG, "LogInfo is empty!");

		} else {
			try {
				array = new JSONArray(data);
				this.init(array);
			} catch (Exception e) {
				// A parse failure is only logged; entries that init added before the failing one
				// remain.
				Config.Log(TAG, "LogInfo is not valid!");
			}
		}
	}

	private void init(JSONArray array) throws JSONException {

		for (int i = 0; i < array.length(); i++) {

			LogInfo info = new LogInfo(array.getJSONObject(i));

			// Adding to both lists only for valid entries keeps them aligned; an expired stored
			// entry is dropped here and disappears from storage at the next save.
			if (info.isValidDate()) {
				mList.add(info);
				mArray.put(array.getJSONObject(i));
			}
		}

	}

	public void saveToPreferenceFromResponse(JSONArray array) {
		ArrayList<Integer> idList = getIdList();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				int id = obj.getInt("id");
				long expDate = obj.getLong("expirationEndDate");

				if (System.currentTimeMillis() > expDate) {
					Config.Log(TAG, "LogInfo expired! id=" + id);
				} else {
					// New ids go only into mArray, not mList, so they are stored but take effect
					// after the next load.
					if (!idList.contains(id)) {
						mArray.put(obj);
						Config.Log(TAG, "new LogInfo. id=" + id);

					} else {
						Config.Log(TAG, "already LogInfo. id=" + id);
					}
				}
			}
		} catch (Exception e) {
		}

		// Runs even if an entry threw, so entries appended before the failure are still saved.
		LogPreferenceUtil.setLogInfo(mContext, mArray.toString());
	}

	public void saveCollectStatus() {

		try {
			for (int i = 0; i < mList.size(); i++) {

				LogInfo obj = mList.get(i);

				if (obj.isSettingsCompleted()) {
					// Only true is written; flags still false are left as stored.
					mArray.getJSONObject(i).put("isSettingsCompleted", true);
					Config.Log(TAG, "id=" + obj.getId() + " isSettingsCompleted false -> true");
				}
			}
			LogPreferenceUtil.setLogInfo(mContext, mArray.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Integer> getIdList() {
		ArrayList<Integer> idList = new ArrayList<Integer>();

		for (LogInfo info : mList) {
			idList.add(info.getId());
		}

		return idList;
	}

	public ArrayList<PreferenceDTO> collectPreference(Context context) {

		ArrayList<PreferenceDTO> preferenceList = new ArrayList<PreferenceDTO>();

		for (LogInfo info : mList) {

			ArrayList<PreferenceDTO> pref = info.collectPreference(context);

			if (!pref.isEmpty()) {
				preferenceList.addAll(pref);
			}
		}

		return preferenceList;
	}

	public boolean isThermalTarget(String targetPackage) {

		for (LogInfo info : mList) {

			if (info.isThermalTarget(targetPackage)) {

				return true;
			}
		}

		return false;
	}

	public ArrayList<UsageStatusDTO> collectUsageStatus(Context context, int daysAgo) {

		ArrayList<UsageStatusDTO> usageStatusList = new ArrayList<UsageStatusDTO>();

		for (LogInfo info : mList) {

			ArrayList<UsageStatusDTO> usage = info.collectUsageStatus(context, daysAgo);

			if (!usage.isEmpty()) {
				usageStatusList.addAll(usage);
			}
		}

		return usageStatusList;
	}


	public String toString() {
		String string = "";

		for (LogInfo info : mList) {

			if (string.equals("")) {
				string += info.toString();
			} else {
				string = string + "\n" + info.toString();
			}
		}

		return string;
	}
}
