/*
 * Receives log-registration broadcasts and turns each accepted one into rows of a log database
 * table chosen by the intent action. onReceive runs its checks on the calling thread: device
 * support, required extras, the stored licence flag, then per-action ignore rules. A surviving
 * intent is handed to doActionProcess on a new thread, which maps extras into ContentValues and
 * inserts them through add. The licence-change action is the only one that sets or clears the
 * licence flag and starts or cancels the upload worker; every other action is dropped while that
 * flag is false. The mContext field set in onReceive is shared with add and the device-ID
 * callback.
 */
package sharp.jp.android.makersiteappli.logmanager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Set;

import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;
import sharp.jp.android.makersiteappli.logmanager.eps.EpsAccessUtil;
import sharp.jp.android.makersiteappli.logmanager.loginfo.LogInfoManager;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.BatteryUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;
import sharp.jp.android.makersiteappli.logmanager.worker.LogUploadWorker;

public class AddLogReciever extends BroadcastReceiver {
    /**
     * ログDB登録要求：同意ボタン押下
     */
    public static final String ACTION_PRESSED_CONSENT =
            "sharp.jp.android.makersiteappli.addlog.pressed_consent";
    public static final String ACTION_REQUEST_PREFERENCE =
            "sharp.jp.android.makersiteappli.addlog.request_preference";
    /**
     * ログDB登録要求：アプリの利用状況
     * ログ種別：USAGE_STATUS
     */
    public static final String ACTION_USAGE_STATUS =
            "sharp.jp.android.makersiteappli.addlog.usage_status";
    /**
     * ログDB登録要求：起動状態（アプリ起動時）
     * ログ種別：LAUNCH_APP
     */
    public static final String ACTION_LAUNCH_APP =
            "sharp.jp.android.makersiteappli.addlog.launch_app";
    /**
     * ログDB登録要求：画面遷移
     * ログ種別：MOVE_SCREEN
     */
    public static final String ACTION_MOVE_SCREEN =
            "sharp.jp.android.makersiteappli.addlog.move_screen";
    /**
     * ログDB登録要求：アプリの利用ライセンス
     * ログ種別：-
     */
    public static final String ACTION_CHANGE_LICENSE =
            "sharp.jp.android.makersiteappli.addlog.change_license";
    /**
     * ログDB登録要求：サービスユーザの状態
     * ログ種別：PREFERENCE
     */
    public static final String ACTION_PREFERENCE =
            "sharp.jp.android.makersiteappli.addlog.preference";
    /**
     * ログDB登録要求：アプリ起動終了
     * ログ種別：APP_CYCLE
     */
    public static final String ACTION_APP_CYCLE =
            "sharp.jp.android.makersiteappli.addlog.app_cycle";
    /**
     * ログDB登録要求：端末起動検知
     * ログ種別：USAGE_STATUS
     */
    public static final String ACTION_BOOT_COMPLETED =
            "sharp.jp.android.makersiteappli.addlog.boot_completed";
    /**
     * ログDB登録要求：予備
     * ログ種別：RESERVE_1
     */
    public static final String ACTION_RESERVE_1 =
            "sharp.jp.android.makersiteappli.addlog.reserve_1";
    /**
     * ログDB登録要求：予備
     * ログ種別：RESERVE_2
     */
    public static final String ACTION_RESERVE_2 =
            "sharp.jp.android.makersiteappli.addlog.reserve_2";
    /**
     * ログDB登録要求：予備
     * ログ種別：RESERVE_3
     */
    public static final String ACTION_RESERVE_3 =
            "sharp.jp.android.makersiteappli.addlog.reserve_3";
    /**
     * extra: パッケージ名
     */
    public static final String EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME";
    /**
     * extra: アプリバージョン
     */
    public static final String EXTRA_APP_VERSION = "EXTRA_APP_VERSION";
    /**
     * extra: タイムスタンプ
     */
    public static final String EXTRA_TIMESTAMP = "EXTRA_TIMESTAMP";
    /**
     * extra: 利用ライセンス（許諾有無）
     */
    public static final String EXTRA_LICENCE = "EXTRA_LICENCE";
    /**
     * extra: workerポリシー（REPLACE指定）
     */
    public static final String EXTRA_WORKER_POLICY_REPLACE = "EXTRA_WORKER_POLICY_REPLACE";
    /**
     * extra: 利用キー値
     */
    public static final String EXTRA_USAGE_KEY = "EXTRA_USAGE_KEY";
    /**
     * extra: 利用値1
     */
    public static final String EXTRA_USAGE_VALUE = "EXTRA_USAGE_VALUE";
    /**
     * extra: 利用値2（数値型）
     */
    public static final String EXTRA_USAGE_VALUE_NUM = "EXTRA_USAGE_VALUE_NUM";
    /**
     * extra: 利用値3（数値型）
     */
    public static final String EXTRA_USAGE_VALUE_NUM2 = "EXTRA_USAGE_VALUE_NUM2";
    /**
     * extra: 表示画面
     */
    public static final String EXTRA_SCREEN = "EXTRA_SCREEN";
    /**
     * extra: 起動状態
     */
    public static final String EXTRA_LAUNCH = "EXTRA_LAUNCH";
    /**
     * extra: preferenceキー配列
     */
    public static final String EXTRA_PREF_KEYS_ARRAY = "EXTRA_PREF_KEYS_ARRAY";
    /**
     * extra: preferenceバリュー配列
     */
    public static final String EXTRA_PREF_VALUES_ARRAY = "EXTRA_PREF_VALUES_ARRAY";
    /**
     * extra: アプリ起動終了
     */
    public static final String EXTRA_EVENT = "EXTRA_EVENT";
    /**
     * extra: 性別
     */
    public static final String EXTRA_GENDER = "EXTRA_GENDER";
    /**
     * extra: 生年月日
     */
    public static final String EXTRA_BYMD = "EXTRA_BYMD";
    /**
     * extra: 自宅郵便番号
     */
    public static final String EXTRA_ZIP_CODE = "EXTRA_ZIP_CODE";
    /**
     * extra: 制御開始時刻
     */
    public static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    /**
     * extra: 予備ストリングス
     */
    public static final String EXTRA_STR1 = "EXTRA_STR1";
    /**
     * extra: 予備ストリングス
     */
    public static final String EXTRA_STR2 = "EXTRA_STR2";
    /**
     * extra: 予備数値
     */
    public static final String EXTRA_NUM = "EXTRA_NUM";
    /**
     * extra: アプリ名
     */
    public static final String EXTRA_APP_NAME = "EXTRA_APP_NAME";
    /**
     * extra: アプリカテゴリ
     */
    public static final String EXTRA_APP_CATEGORY = "EXTRA_APP_CATEGORY";

    public static final String PACKAGE_NAME = "sharp.jp.android.makersiteappli";
    /**
     * Fully qualified receiver class; addUsageBatteryLevel pairs it with PACKAGE_NAME in
     * setClassName to address an intent back to this receiver.
     */
    public static final String CLASS_NAME = PACKAGE_NAME + ".logmanager.AddLogReciever";
    public static final String TAG = AddLogReciever.class.getSimpleName();

    /**
     * Overwritten on every onReceive and read by add and the device-ID callback instead of a
     * passed-in context, so doActionProcess relies on onReceive having run on this instance first.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        final String action = intent.getAction();

        Config.Log(TAG, "onReceive :" + intent.getAction());

        // The checks run cheapest-first and each one returns early, so a rejected broadcast never
        // starts a thread or touches the database.
        if (Config.notSupported()) {
            Config.Log(TAG, "onReceive: Not supported device.");
            return;
        }

        if (!checkExtras(intent)) {
            Config.Log(TAG, "onReceive: Invalid extras.");
            return;
        }

        // The licence-change action is exempt because it is the action that sets the licence flag;
        // gating it too would leave logging switched off for good once the flag was false.
        if (!action.equals(ACTION_CHANGE_LICENSE) &&
                !LogPreferenceUtil.getLicence(context)) {
            Config.Log(TAG, "onReceive: Worker is not running.");
            return;
        }

        // isIgnore is not a pure test: for some usage events it records battery usage and launch
        // state before it returns true.
        if (isIgnore(context, intent)) {
            Config.Log(TAG, "onReceive: Ignore this request.");
            return;
        }

        // Work runs on a fresh thread so onReceive returns quickly; each broadcast gets its own
        // thread, so inserts from separate broadcasts may interleave.
        new Thread(() -> {
            doActionProcess(context, intent);
        }).start();
    }

    private void doActionProcess(Context context, Intent intent) {
        ContentValues values = new ContentValues();
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        String appVersion = intent.getStringExtra(EXTRA_APP_VERSION);
        // A missing timestamp extra is stored as -1 rather than rejected; only the three actions
        // listed in checkExtras require it.
        long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, -1);

        // Each case builds one row for its own table; an action with no case, such as
        // ACTION_REQUEST_PREFERENCE, writes nothing.
        switch (intent.getAction()) {
            case ACTION_LAUNCH_APP: {
                // アプリ起動状況
                String launch = intent.getStringExtra(EXTRA_LAUNCH);
                String appName = intent.getStringExtra(EXTRA_APP_NAME);
                String category = intent.getStringExtra(EXTRA_APP_CATEGORY);

                values.put("package_name", packageName);
                values.put("timestamp", timestamp);
                values.put("app_version", appVersion);
                values.put("launch", launch);
                values.put("app_name", appName);
                values.put("app_category", category);
                dumpValues(ACTION_LAUNCH_APP, values);
                add("launch_app", values);
                break;
            }
            case ACTION_CHANGE_LICENSE: {
                // ライセンス変更
                boolean bLicence = intent.getBooleanExtra(EXTRA_LICENCE, false);
                // Revocation cancels the worker and clears the licence flag, then returns without
                // writing worker history or touching the device ID.
                if (!bLicence) {
                    stopWorker(context);
                    return;
                }

                boolean isReplace = false;
                boolean isWorkerPolicyReplace = intent.
                        getBooleanExtra(EXTRA_WORKER_POLICY_REPLACE, false);
                // With the REPLACE extra the running worker is cancelled here and isReplace is
                // passed on, so startWorkerIfNeed is told to replace rather than keep the existing
                // one.
                if (isWorkerPolicyReplace) {
                    LogUploadWorker.cancelWorker(context);
                    isReplace = true;
                }

                // bLicence is always true at this point, so the history entry always has the empty
                // prefix and ends in REPLACE or KEEP.
                LogPreferenceUtil.setWorkerHistory(context,
                        "【" + (bLicence ? "" : "非") + "許諾通知を受信】" + (isReplace ? "REPLACE" : "KEEP"));

                // デバイスIDの更新が必要な場合
                if (LogPreferenceUtil.getDeviceIdUpdateFlg(context)) {
                    // When an ID is already stored it is passed to the lookup; otherwise null is
                    // sent, and the callback log reports which case applied.
                    boolean isSetDeviceID = LogPreferenceUtil.isSetDeviceId(context);
                    EpsAccessUtil.getDeviceId(context, isSetDeviceID ? LogPreferenceUtil.getDeviceId(context) : null, (id, result) -> {
                        Config.Log(TAG, "get DeviceID id = " + id + ", resultCode = " + result + ", isModelChange = "+ isSetDeviceID);
                        // 0: 取得成功
                        if (result == 0L) {
                            // The update flag is cleared only on result 0, so a failed lookup
                            // leaves it set and the next licence broadcast tries again.
                            LogPreferenceUtil.setDeviceIdUpdateFlg(context, false);
                            LogPreferenceUtil.setDeviceId(mContext, id);
                            LogPreferenceUtil.setDeviceIdUpdateTime(context);
                        }
                    });
                }
                // The worker is started without waiting for the device-ID callback, which may
                // complete later.
                startWorker(context, isReplace);
                break;
            }
            case ACTION_USAGE_STATUS: {
                // アプリ毎の利用状況
                String usageKey = intent.getStringExtra(EXTRA_USAGE_KEY);
                String usageValue = intent.getStringExtra(EXTRA_USAGE_VALUE);
                String usageValueNum = LogManagerUtils.getStringOfNum(intent, EXTRA_USAGE_VALUE_NUM);
                String usageValueNum2 = LogManagerUtils.getStringOfNum(intent, EXTRA_USAGE_VALUE_NUM2);

                // A null or oversized key drops the whole event silently. Byte length is used, so
                // 700 three-byte characters (2100 bytes) exceed the 2047 limit even though the
                // string is only 700 characters long.
                if (usageKey == null || 2047 < usageKey.getBytes().length) {
                    return;
                }
                // checkExtras accepts an event that has only a numeric value, so the text value
                // can be absent here and is stored as a placeholder instead of null.
                if (usageValue == null)
                    usageValue = "<EMPTY_VALUE>";
                // 2バイトコードもあるので、文字数ではなくバイト数でカウントする
                if (2047 < usageValue.getBytes().length ||
                        2047 < usageValueNum.getBytes().length ||
                        2047 < usageValueNum2.getBytes().length) {
                    return;
                }
                values.put("package_name", packageName);
                values.put("timestamp", timestamp);
                values.put("app_version", appVersion);
                values.put("usage_key", usageKey);
                values.put("usage_value", usageValue);
                values.put("usage_value_num", usageValueNum);
                values.put("usage_value_num2", usageValueNum2);
                dumpValues(ACTION_USAGE_STATUS, values);
                add("usage_status", values);
                break;
            }
            case ACTION_MOVE_SCREEN: {
                // 画面遷移状態
                String screen = intent.getStringExtra(EXTRA_SCREEN);

                values.put("package_name", packageName);
                values.put("timestamp", timestamp);
                values.put("app_version", appVersion);
                values.put("screen", screen);
                // The label passed to dumpValues only affects debug output; the row still goes to
                // the move_screen table.
                dumpValues(ACTION_LAUNCH_APP, values);
                add("move_screen", values);
                break;
            }
            case ACTION_PREFERENCE: {
                // サービス利用状況
                if ("jp.co.welrirel.android.emopar".equals(packageName)) {
                    // エモパーの場合、ユーザプロファイルを保持
                    String gender = intent.getStringExtra(EXTRA_GENDER);
                    String bymd = intent.getStringExtra(EXTRA_BYMD);
                    String zipcode = intent.getStringExtra(EXTRA_ZIP_CODE);
                    String startTime = intent.getStringExtra(EXTRA_START_TIME);
                    LogPreferenceUtil.setAttribute(context, gender, bymd, zipcode, startTime);
                }

                String []keys = intent.getStringArrayExtra(EXTRA_PREF_KEYS_ARRAY);
                String []values2 = intent.getStringArrayExtra(EXTRA_PREF_VALUES_ARRAY);
                // A missing key array is recorded in worker history and produces no rows; a
                // missing value array is not tested separately.
                if (keys == null) {
                    LogPreferenceUtil.setWorkerHistory(context, "Illegal request. from " + packageName);
                    break;
                }

                // Keys and values are paired by index. A pair whose key is too long, or whose
                // value is null or too long, is logged to worker history and skipped while the
                // remaining pairs are still inserted, one row each.
                for (int i = 0; i < keys.length; i ++) {
                    // DBに追加
                    if (2047 < keys[i].getBytes().length) {
                        LogPreferenceUtil.setWorkerHistory(context,
                                "【ACTION_PREFERENCE要求の無視】key: " + keys[i]);
                        continue;
                    }

                    if (values2[i] == null || 2047 < values2[i].getBytes().length) {
                        LogPreferenceUtil.setWorkerHistory(context,
                                "【ACTION_PREFERENCE要求の無視】key: " + keys[i]);
                    }
                    else {
                        // A fresh ContentValues for each row keeps one pair's columns from
                        // carrying over into the next insert.
                        values = new ContentValues();
                        values.put("package_name", packageName);
                        values.put("timestamp", timestamp);
                        values.put("app_version", appVersion);
                        values.put("pref_key", keys[i]);
                        values.put("pref_value", values2[i]);
                        dumpValues(ACTION_PREFERENCE, values);
                        add("preference", values);
                    }
                }
                break;
            }
            case ACTION_APP_CYCLE: {
                // アプリ起動終了
                String event = intent.getStringExtra(EXTRA_EVENT);
                values.put("package_name", packageName);
                values.put("timestamp", timestamp);
                values.put("app_version", appVersion);
                values.put("event", event);
                dumpValues(ACTION_LAUNCH_APP, values);
                add("app_cycle", values);
                break;
            }
            case ACTION_BOOT_COMPLETED: {
                // Boot rows are built only from local data: this app's logmanager package, the
                // current time and this app's version, with fixed key and placeholder values,
                // written to the same table as usage events.
                values.put("package_name", PACKAGE_NAME + ".logmanager");
                values.put("timestamp", System.currentTimeMillis());
                values.put("app_version", Config.getVersionName(context));
                values.put("usage_key", "boot_completed");
                values.put("usage_value", "unknown");
                values.put("usage_value_num", "<EMPTY_VALUE>");
                values.put("usage_value_num2", "<EMPTY_VALUE>");
                dumpValues(ACTION_USAGE_STATUS, values);
                add("usage_status", values);
                break;
            }
            // The three reserve actions share one column layout and differ only in target table; a
            // missing EXTRA_NUM is stored as -1.
            case ACTION_RESERVE_1: {
                // 予備領域１
                values.put("package_name", packageName);
                values.put("timestamp", timestamp);
                values.put("app_version", appVersion);
                values.put("reserve_value_str", intent.getStringExtra(EXTRA_STR1));
                values.put("reserve_value_str2", intent.getStringExtra(EXTRA_STR2));
                values.put("reserve_value_num", intent.getLongExtra(EXTRA_NUM, -1));
                dumpValues(ACTION_LAUNCH_APP, values);
                add("reserve_1", values);
                break;
            }
            case ACTION_RESERVE_2: {
                // 予備領域２
                values.put("package_name", packageName);
                values.put("timestamp", timestamp);
                values.put("app_version", appVersion);
                values.put("reserve_value_str", intent.getStringExtra(EXTRA_STR1));
                values.put("reserve_value_str2", intent.getStringExtra(EXTRA_STR2));
                values.put("reserve_value_num", intent.getLongExtra(EXTRA_NUM, -1));
                dumpValues(ACTION_LAUNCH_APP, values);
                add("reserve_2", values);
                break;
            }
            case ACTION_RESERVE_3: {
                // 予備領域３
                values.put("package_name", packageName);
                values.put("timestamp", timestamp);
                values.put("app_version", appVersion);
                values.put("reserve_value_str", intent.getStringExtra(EXTRA_STR1));
                values.put("reserve_value_str2", intent.getStringExtra(EXTRA_STR2));
                values.put("reserve_value_num", intent.getLongExtra(EXTRA_NUM, -1));
                dumpValues(ACTION_LAUNCH_APP, values);
                add("reserve_3", values);
                break;
            }
            case ACTION_PRESSED_CONSENT: {
                // The consent time is passed to a conditional setter, and the history line logs
                // whatever value is stored afterwards, which may be an earlier acceptance.
                LogPreferenceUtil.setDeviceAcceptUploadIfNeed(
                        context, System.currentTimeMillis());
                LogPreferenceUtil.setWorkerHistory(context, "【同意ボタン】クリック :" +
                        LogPreferenceUtil.getDeviceAcceptUpload(context));
                break;
            }
        }
    }

    /**
     * The licence flag is set before the worker starts, so later broadcasts pass the licence gate
     * in onReceive.
     */
    private void startWorker(Context context, boolean replace) {
        LogPreferenceUtil.setLicence(context, true);

        LogUploadWorker.startWorkerIfNeed(context, replace);
    }

    /**
     * Cancels the worker first, then clears the flag that onReceive uses to drop every action
     * other than a licence change.
     */
    private void stopWorker(Context context) {
        // ライセンス失効
        LogUploadWorker.cancelWorker(context);

        LogPreferenceUtil.setLicence(context, false);
    }

    /**
     * Prints every column of a row to the debug log; it returns at once unless Config.DBG is set,
     * so release builds pay only the flag check.
     */
    public void dumpValues(String action, ContentValues values) {
        if (!Config.DBG)
            return;

        Set<String> keys = values.keySet();
        Config.Log(TAG,"Recive action :" + action);
        for (String key:keys) {
            Config.Log(TAG, "Recive param :" + key + " = " + values.get(key));
        }
    }

    /**
     * Only the preference, usage and launch actions have required extras; any other action passes
     * unchecked. The map is rebuilt on every call.
     */
    private boolean checkExtras(Intent intent) {
        String action = intent.getAction();
        HashMap<String, String[]> extraList = new HashMap<String, String[]>() {{
            put(ACTION_PREFERENCE, new String[] {
                    EXTRA_PACKAGE_NAME, EXTRA_APP_VERSION, EXTRA_TIMESTAMP,
                    EXTRA_PREF_KEYS_ARRAY, EXTRA_PREF_VALUES_ARRAY});
            put(ACTION_USAGE_STATUS, new String[] {
                    EXTRA_PACKAGE_NAME, EXTRA_APP_VERSION, EXTRA_TIMESTAMP, EXTRA_USAGE_KEY});
            put(ACTION_LAUNCH_APP, new String[] {
                    EXTRA_PACKAGE_NAME, EXTRA_APP_VERSION, EXTRA_TIMESTAMP,
                    EXTRA_LAUNCH, EXTRA_APP_NAME, EXTRA_APP_CATEGORY});
        }};
        if (!extraList.containsKey(action))
            return true;

        String[] m = extraList.get(action);
        if (m == null)
            return false;

        for (String s : m) {
            if (!intent.hasExtra(s)) {
                Config.Log(TAG, "Not has extras. (" + s + ")");
                return false;
            }
        }

        // Usage events also need at least one of the three value extras. An intent with only
        // EXTRA_USAGE_VALUE_NUM passes, and doActionProcess then stores the text value as a
        // placeholder.
        if (action.equals(ACTION_USAGE_STATUS)) {
            if (!intent.hasExtra(EXTRA_USAGE_VALUE) &&
                    !intent.hasExtra(EXTRA_USAGE_VALUE_NUM) &&
                    !intent.hasExtra(EXTRA_USAGE_VALUE_NUM2)) {
                Config.Log(TAG, "Not has extras. (" + ACTION_USAGE_STATUS + ")");
                return false;
            }
        }

        return true;
    }

    /**
     * Inserts through the shared helper instance obtained from mContext, not from a caller's
     * context.
     */
    private void add(String table, ContentValues values) {
        LogDbOpenHelper dbHelper = LogDbOpenHelper.getInstance(mContext);
        dbHelper.insert(table, values);
    }

    private boolean isIgnore(Context context, Intent intent) {
        // Launch events are always dropped here. Usage events are dropped when they have no
        // package name, or when they are launch reports from the package prefix checked below; all
        // other actions fall out of the switch and are kept.
        switch (intent.getAction()) {
            case ACTION_LAUNCH_APP: {
                return true;
            }
            case ACTION_USAGE_STATUS: {
                String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                String key = intent.getStringExtra(EXTRA_USAGE_KEY);

                if (packageName == null)
                    return true;

                if (packageName.startsWith("jp.co.welrirel.android.gaming") &&
                        "launch_app".equals(key)) {
                    // The order matters: addUsageBatteryLevel reads the previous launch's name and
                    // timestamp before the two setters below overwrite them with this launch's
                    // values.
                    addThermal(context, intent);
                    addUsageBatteryLevel(context, intent);
                    LogPreferenceUtil.setLaunchAppName(context,
                            intent.getStringExtra(EXTRA_USAGE_VALUE));
                    LogPreferenceUtil.setLaunchAppTimestamp(context,
                            intent.getLongExtra(EXTRA_TIMESTAMP, -1));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs a shell cat of a sysfs thermal file, waits for it to exit, and parses the first output
     * line as an integer. Exec errors, interruption, and empty or non-numeric output all reach the
     * caller as exceptions.
     */
    public int getSkinThermal () throws Exception{
        //温度の現在値取得
        Process sh = Runtime.getRuntime().exec("cat /sys/class/thermal/skin_therm/temp");
        sh.waitFor();
        //取得した値リーダーにセット
        BufferedReader reader = new BufferedReader(new InputStreamReader(sh.getInputStream()));
        String line = reader.readLine();
        return Integer.parseInt(line);
    }

    /**
     * Delegates the per-package decision to a new LogInfoManager on each call.
     */
    private boolean isThermalTarget (Context context, String packageName) {
        return new LogInfoManager(context).isThermalTarget(packageName);
    }

    public void addThermal(Context context, Intent intent) {
    }

    /**
     * Compares the battery snapshot saved at the previous launch report with the current battery
     * state and queues a usage row when the level has dropped. The previous package name and
     * timestamp are read here and replaced by isIgnore after this method returns.
     */
    public void addUsageBatteryLevel(Context context, Intent intent) {
        String packageName = LogPreferenceUtil.getLaunchAppName(context);
        long timestamp = LogPreferenceUtil.getLaunchAppTimestamp(context);
        int batteryLevel = LogPreferenceUtil.getLaunchAppBatteryLevel(context);
        int plugged = LogPreferenceUtil.getLaunchAppBatteryPlugged(context);
        long now = intent.getLongExtra(EXTRA_TIMESTAMP, -1);

        int chargeType = BatteryUtil.getChargeType(context);
        int batteryLevelNow = BatteryUtil.getBatteryLevel(context);

        // The current level and charge type are saved before any early return, so the next launch
        // is always compared against this moment even when this comparison is skipped.
        LogPreferenceUtil.setLaunchAppBatteryLevel(context, batteryLevelNow);
        LogPreferenceUtil.setLaunchAppBatteryPlugged(context, chargeType);

        // No row is written when there is no earlier launch on record, or when the device was
        // charging then or is charging now, since a level drop would then not reflect app use.
        if (packageName.equals("") ||
                timestamp == -1 ||
                batteryLevel == -1 ||
                plugged > 0 ||
                chargeType > 0)
            return;

        // Example: a saved level of 80 and a current level of 75 give 5 and are logged; 80 to 79
        // gives 1, which is below 2 and dropped. A negative elapsed time, from a stored timestamp
        // later than now, is dropped too.
        int usageBattery = batteryLevel - batteryLevelNow;
        long usageTime = now - timestamp;

        if (usageBattery < 2 || usageTime < 0)
            return;

        // The intent is addressed to this receiver but is passed straight to doActionProcess
        // instead of being broadcast, so the extras, licence and ignore checks in onReceive are
        // not applied to it.
        Intent addIntent = new Intent();
        addIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
        addIntent.setAction(ACTION_USAGE_STATUS);
        addIntent.putExtra(EXTRA_PACKAGE_NAME, "jp.co.welrirel.android.battery");
        addIntent.putExtra(EXTRA_APP_VERSION, Config.getVersionName(context));
        addIntent.putExtra(EXTRA_USAGE_KEY, "usage_level");
        // The launched package goes in the value column, while the package column holds a fixed
        // battery identifier, so all battery-usage rows share one package name.
        addIntent.putExtra(EXTRA_USAGE_VALUE, packageName);
        addIntent.putExtra(EXTRA_TIMESTAMP, now);
        addIntent.putExtra(EXTRA_USAGE_VALUE_NUM, usageBattery);
        addIntent.putExtra(EXTRA_USAGE_VALUE_NUM2, usageTime);
        Config.Log(TAG, "UsageBattery packageName=" + packageName
                + "UsageBatteryLevel=" + usageBattery + " usageTime=" + usageTime);

        new Thread(() -> doActionProcess(context, addIntent)).start();
    }
}
