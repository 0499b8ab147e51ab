/*
 * Builds a per-day JSON log document from the local log tables and stores incoming preference and
 * usage records into those tables. getLogData nests four levels: device fields from
 * FirstLevelObject at the top, an app_data object keyed by package name, one object per package
 * keyed by table name, and arrays of row objects whose typed values are restored by
 * setConvertPrimitive and getObject. setLogManagersDataPreference and setLogManagersDataUsage drop
 * oversized or empty values before inserting. Every read and write here goes through the one
 * LogDbOpenHelper held in mHelper. The remaining methods report upload state, prune old rows and
 * broadcast random test logs.
 */
package sharp.jp.android.makersiteappli.logmanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.logmanager.AddLogReciever;
import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.DebugActivity;
import sharp.jp.android.makersiteappli.logmanager.database.dto.PreferenceDTO;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.CalendarUtils;
import sharp.jp.android.makersiteappli.logmanager.utils.LogCollector;
import sharp.jp.android.makersiteappli.logmanager.worker.LogUploadWorker;
import sharp.jp.android.makersiteappli.logmanager.worker.UploadAws;

/**
 * ログマネージャの最も上位のデータモデルクラス
 */
public class LogDataModel {


    /**
     * Third-level names serve two roles: each is passed to mHelper as a table name for insert and
     * query, and the same string becomes the JSON key under a package in getThirdLevel.
     */
    private static final String KEY3_MOVE_SCREEN = "move_screen";
    private static final String KEY3_LAUNCH_APP = "launch_app";
    private static final String KEY3_PREFERENCE = "preference";
    private static final String KEY3_USAGE_STATUS = "usage_status";
    private static final String KEY3_APP_CYCLE = "app_cycle";
    /**
     * Not a table: getThirdLevel puts the package's latest app version under this key.
     */
    private static final String KEY3_APP_VER = "app_ver";

    /**
     * Reserve tables share one column layout (two strings and a number); see keymap in
     * get4thLevelArray.
     */
    private static final String KEY3_RESERVE_1 = "reserve_1";
    private static final String KEY3_RESERVE_2 = "reserve_2";
    private static final String KEY3_RESERVE_3 = "reserve_3";

    /**
     * The context is used for version lookups, preference reads, the encoding call in getLogData
     * and the collectors started for day 1.
     */
    Context mContext;
    LogDbOpenHelper mHelper;

    public LogDataModel(Context context) {
        mContext = context;
        // Every instance works against the helper from LogDbOpenHelper.getInstance, so tables
        // written here are the same ones read back when building the log.
        mHelper = LogDbOpenHelper.getInstance(context);
    }

    public LogDbOpenHelper getHelper() {
        return mHelper;
    }

    //一階層目
    public JSONObject getLogData(int agoDay) throws JSONException {
        JSONObject object = null;

        // Only a request for day 1 triggers collection, so current values are written into the
        // tables before they are read back below. In debug builds this is skipped when the class
        // at stack frame index 3 is DebugActivity or LogUploadWorker.
        if (agoDay == 1){
            // デバッグ時はDebugActivity・LogUploadWorkerからの呼び出しでは収集しない
            if(!Config.DBG || (
                    !Thread.currentThread().getStackTrace()[3].getClassName().equals(DebugActivity.class.getName()) &&
                    !Thread.currentThread().getStackTrace()[3].getClassName().equals(LogUploadWorker.class.getName()))){
                try {
                    LogCollector.startAll(mContext, this);
                } catch (Exception e) {
                    // A collector failure is printed and ignored, so the log is still built from
                    // whatever rows are already stored.
                    e.printStackTrace();
                }
            }
        }

        object = new JSONObject();

        // The app data is built before the device fields, so a null here is carried through and
        // decides the final return.
        JSONObject secondLevel = getSecondLevel(agoDay);

        FirstLevelObject firstLevelObject = new FirstLevelObject(agoDay);

        // Android's JSONObject.put drops the key when the value is null, so string fields that
        // FirstLevelObject left unset do not appear in the output.
        object.put(KEY1_DEVICE_ID, firstLevelObject.device_id);
        object.put(KEY1_LOG_CREATE_TIME, firstLevelObject.log_create_time);
        object.put(KEY1_DEVICE_NAME, firstLevelObject.device_name);
        object.put(KEY1_DEVICE_ANDROID_VER, firstLevelObject.device_android_ver);
        object.put(KEY1_DEVICE_BUILD_VER, firstLevelObject.device_build_ver);
        object.put(KEY1_DEVICE_START_TIME, firstLevelObject.device_start_time);
        object.put(KEY1_DEVICE_ACCEPT_UPLOAD, firstLevelObject.device_accept_upload);
        object.put(KEY1_DEVICE_APPLI_TERMS_LAST_UPDATE, firstLevelObject.device_appli_terms_last_update);
        object.put(KEY1_DEVICE_ADVERTIZE_ID, firstLevelObject.device_advertise_id);
        object.put(KEY1_DEVICE_OPTOUT, firstLevelObject.device_optout);
        object.put(KEY1_APP_DATA, secondLevel);

        String data = object.toString();
        // The size limit below is checked against this encoded form, not against the raw JSON
        // text.
        String encodeData = UploadAws.deflateBase64(mContext, data);

        // Example: an encoded result of exactly 102400 bytes is rejected, while one of 102399
        // bytes passes on to the null check below.
        if (encodeData.getBytes().length >= 102400) {
            return null;
        }

        if (secondLevel != null) {
            return object;
        }
        return null;
    }

    /**
     * LogManagersDataからPreferenceのTableに保存
     * @param dtoList
     */
    public void setLogManagersDataPreference(ArrayList<PreferenceDTO> dtoList, int agoDay) {
        // Records are checked one at a time, and a failed check skips only that record. Nothing is
        // returned to report which records were dropped.
        for (PreferenceDTO dto : dtoList) {

            // Key
            if (2047  < dto.getPrefKey().getBytes().length) {
                continue;
            }
            // Valueがnullの場合にはnullを空文字に変換
            if (dto.getPrefValue() == null) {
                // Turning null into an empty string lets the byte-length check below run, and it
                // stores an empty value instead of skipping the record. The DTO passed in is
                // changed in place.
                dto.setPrefValue("");
            }
            // Value
            if (2047 < dto.getPrefValue().getBytes().length) {
                continue;
            }
            // <EMPTY_VALUE>の場合は記録しない
            if ("<EMPTY_VALUE>".equals(dto.getPrefValue())) {
                continue;
            }

            // Dao作成
            ContentValues values = new ContentValues();

            // EXTRA_PACKAGE_NAMEが指定されている場合（外部からのログの追加)
            String packageName =  dto.getPackageName();
            if (packageName != null) {
                values.put("package_name", packageName);
            } else {
                // Records without an explicit package are filed under this module's own package
                // name, which then appears as a key in app_data.
                values.put("package_name", "sharp.jp.android.makersiteappli.logmanager");
            }
            // Preference rows always get the creation time for agoDay. Unlike usage rows, a DTO
            // cannot carry its own timestamp.
            values.put(KEY4_TIMESTAMP, CalendarUtils.getLogCreateTime(agoDay));
            values.put("app_version",Config.getVersionName(mContext));
            values.put(KEY4_PREF_KEY, dto.getPrefKey());
            values.put(KEY4_PREF_VALUE, dto.getPrefValue());

            // インサートを実行
            mHelper.insert(KEY3_PREFERENCE, values);

        }
    }

    /**
     * LogManagersDataからUsageStatusのTableに保存
     * @param dtoList
     */
    public void setLogManagersDataUsage(ArrayList<UsageStatusDTO> dtoList, int agoDay) {
        // Same filtering as the preference writer, but for four fields. A record is also skipped
        // when all three value fields are empty.
        for (int i = 0; i < dtoList.size(); i++) {
            String usageKey = dtoList.get(i).getUsageKey();
            String packageName =  dtoList.get(i).getPackageName();
            String usageValue = dtoList.get(i).getUsageValue();
            String usageValueNum = dtoList.get(i).getUsageValueNum();
            String usageValueNum2 = dtoList.get(i).getUsageValueNum2();

            long timeStamp = dtoList.get(i).getTimeStamp();

            // Key
            if (2047 < usageKey.getBytes().length) {
                continue;
            }
            // Value
            if (Config.isEmptyValue(usageValue) &&
                    Config.isEmptyValue(usageValueNum) &&
                    Config.isEmptyValue(usageValueNum2)) {
                continue;
            }
            // Value
            if (2047 < usageValue.getBytes().length) {
                continue;
            }
            // Num
            if (2047 < usageValueNum.getBytes().length) {
                continue;
            }
            // Num2
            if (2047 < usageValueNum2.getBytes().length) {
                continue;
            }

            // Dao作成
            ContentValues values = new ContentValues();

            // EXTRA_PACKAGE_NAMEが指定されている場合（外部からのログの追加)
            if (packageName != null) {
                values.put("package_name", packageName);
            } else {
                values.put("package_name", "sharp.jp.android.makersiteappli.logmanager");
            }
            // EXTRA_TIMESTAMPが指定されている場合（外部からのログの追加)
            if (timeStamp != -1L) {
                values.put(KEY4_TIMESTAMP, timeStamp);
            } else {
                values.put(KEY4_TIMESTAMP, CalendarUtils.getLogCreateTime(agoDay));
            }
            values.put("app_version", Config.getVersionName(mContext));
            values.put(KEY4_USAGE_KEY, usageKey);
            values.put(KEY4_USAGE_VALUE, usageValue);
            values.put(KEY4_USAGE_VALUE_NUM, usageValueNum);
            values.put(KEY4_USAGE_VALUE_NUM2, usageValueNum2);

            // インサートを実行
            mHelper.insert(KEY3_USAGE_STATUS, values);
        }
    }

    /**
     * 二階層目
     * @return
     */
    private JSONObject getSecondLevel(int agoDay) throws JSONException {
        JSONObject object = new JSONObject();
        String[] packageArray = mHelper.getPackageArray(agoDay);

        if (packageArray == null) {
            return null;
        }

        for (String package_name : packageArray) {

            //三階層
            JSONObject thirdLevel = getThirdLevel(agoDay, package_name);

            //Packge_nameが入った二階層の完成
            object.put(package_name, thirdLevel);
        }
        return object;
    }

    /**
     * 三階層目
     * @param package_name
     * @return
     */
    private JSONObject getThirdLevel(int agoDay, String package_name) throws JSONException {

        //四階層１～８
        HashMap<String, JSONArray> levels = new HashMap<String, JSONArray>() {{
            put(KEY3_PREFERENCE, get4thLevelArray(agoDay, package_name, KEY3_PREFERENCE));
            put(KEY3_USAGE_STATUS, get4thLevelArray(agoDay, package_name, KEY3_USAGE_STATUS));
            put(KEY3_APP_CYCLE, get4thLevelArray(agoDay, package_name, KEY3_APP_CYCLE));
            put(KEY3_MOVE_SCREEN, get4thLevelArray(agoDay, package_name, KEY3_MOVE_SCREEN));
            put(KEY3_LAUNCH_APP, get4thLevelArray(agoDay, package_name, KEY3_LAUNCH_APP));
            put(KEY3_RESERVE_1, get4thLevelArray(agoDay, package_name, KEY3_RESERVE_1));
            put(KEY3_RESERVE_2, get4thLevelArray(agoDay, package_name, KEY3_RESERVE_2));
            put(KEY3_RESERVE_3, get4thLevelArray(agoDay, package_name, KEY3_RESERVE_3));
        }};

        JSONObject object = new JSONObject();
        // app_ver is written for every package. If the helper returns null, put removes the key
        // instead.
        object.put(KEY3_APP_VER, getLatestAppVersion(agoDay, package_name));


        // HashMap iteration order is not fixed, but JSON object key order carries no meaning, so
        // the result does not depend on it.
        for(String key : levels.keySet()) {
            //Tableから取ったJsonArray
            JSONArray array = levels.get(key);
            // Tables with no rows in the day's range are left out, so a package object may hold
            // only app_ver.
            if (array != null && array.length() > 0) {

                //空でない場合のみTable名をKeyとして追加
                object.put(key, array);
            }
        }
        return object;
    }

    /**
     * 四階層目の処理
     */
    private JSONArray get4thLevelArray(int agoDay, String packageName,String table) throws JSONException {
        JSONArray array = new JSONArray();

        // 対象日の時間範囲を取得
        Pair<Long, Long> timeArray = CalendarUtils.getDayTimeRange(agoDay);
        // カーソルを取得
        Cursor cursor = mHelper.query(table, packageName, timeArray);

        // Lists the columns to read for each table. A column not listed here is stored but never
        // uploaded, so a new column must be added both here and to the table.
        HashMap<String, String[]>keymap = new HashMap<String, String[]>(){{
            put(KEY3_PREFERENCE,
                    new String[]{ KEY4_TIMESTAMP,
                                  KEY4_PREF_KEY,
                                  KEY4_PREF_VALUE});
            put(KEY3_USAGE_STATUS,
                    new String[]{ KEY4_TIMESTAMP,
                            KEY4_USAGE_KEY ,
                            KEY4_USAGE_VALUE,
                            KEY4_USAGE_VALUE_NUM,
                            KEY4_USAGE_VALUE_NUM2});
            put(KEY3_LAUNCH_APP,
                    new String[]{ KEY4_TIMESTAMP,
                                  KEY4_LAUNCH,
                                  KEY4_APP_NAME,
                                  KEY4_APP_CATEGORY});
            put(KEY3_APP_CYCLE,
                    new String[]{ KEY4_TIMESTAMP,
                                  KEY4_APP_EVENT});
            put(KEY3_MOVE_SCREEN,
                    new String[]{ KEY4_TIMESTAMP,
                                  KEY4_SCREEN});
            put(KEY3_RESERVE_1,
                    new String[]{ KEY4_TIMESTAMP,
                                  KEY4_RESERVE_STR1,
                                  KEY4_RESERVE_STR2, KEY4_RESERVE_NUM1});
            put(KEY3_RESERVE_2,
                    new String[]{ KEY4_TIMESTAMP,
                                  KEY4_RESERVE_STR1 ,
                                  KEY4_RESERVE_STR2, KEY4_RESERVE_NUM1});
            put(KEY3_RESERVE_3,
                    new String[]{ KEY4_TIMESTAMP,
                                  KEY4_RESERVE_STR1 ,
                                  KEY4_RESERVE_STR2, KEY4_RESERVE_NUM1});
        }};


        // 取得行分処理。
        for (boolean isLast = cursor.moveToFirst(); isLast; isLast = cursor.moveToNext()) {
            JSONObject object = new JSONObject();
            String[] keys = keymap.get(table);

            // A table name missing from keymap yields an empty array even when rows exist, because
            // no row object is added.
            if (keys != null) {
                for (String key : keys) {
                    String str = cursor.getString(cursor.getColumnIndex(key));
                    // Each column value is read as a string and converted by setConvertPrimitive,
                    // which may leave the key out entirely.
                    setConvertPrimitive(object, key, str);
                }
                array.put(object);
            }
        }

        // The cursor is closed only after the loop. An exception thrown by a JSON put inside the
        // loop leaves it open.
        cursor.close();
        return array;
    }


    /**
     * Null and <EMPTY_VALUE> are skipped, so the key is missing from the row object. Timestamps
     * become numbers. Usage numbers and preference values written as type@value are restored to
     * typed values, and anything else is stored as the original string.
     */
    private void setConvertPrimitive(JSONObject object, String key, String value) throws JSONException {
        if(value == null || "<EMPTY_VALUE>".equals(value)) {
            return;
        }

        // 数値のデータ分解
        String usageValueSplit[] = null;

        switch (key) {
            case KEY4_TIMESTAMP:
                // 10進数に変更
                object.put(key, Long.valueOf(value));
                return;
            case KEY4_USAGE_VALUE_NUM:
            case KEY4_USAGE_VALUE_NUM2:
                // 保存する値を分割
                usageValueSplit = value.split("@");
                if(usageValueSplit.length > 1) {
                    object.put(key, getObject(usageValueSplit));
                    return;
                }
                break;

            case KEY4_PREF_VALUE:
                // 保存する値を分割
                usageValueSplit = value.split("@");
                // 数値かどうか判定
                if(usageValueSplit.length > 1) {
                    // The JSON key depends on the decoded type. Example: "i@2525" goes under
                    // pref_value_num as 2525, and "b@true" goes under pref_value_bool as true.
                    // "abc@def" has an unknown prefix, so getObject rebuilds the string and it
                    // stays under pref_value.
                    Object data = getObject(usageValueSplit);
                    //数値かBoolean型か
                    if (data instanceof Integer ||
                            data instanceof Long ||
                            data instanceof Float ||
                            data instanceof Double) {
                        object.put(KEY4_PREF_VALUE_NUM, data);
                    } else if (data instanceof Boolean) {
                        object.put(KEY4_PREF_VALUE_BOOL, data);
                    } else if (data instanceof String) {
                        object.put(KEY4_PREF_VALUE, data);
                    }
                    return;
                }
                break;
            default:
        }
        object.put(key, value);
    }

    //Stringの文字配列の変換
    private Object getObject(String[] arr) {
        // Adding @ back onto the prefix makes each case label match the tag as it is written in
        // stored values.
        switch (arr[0] + "@") {
            case "i@":
                return Integer.valueOf(arr[1]);
            case "l@":
                return Long.valueOf(arr[1]);
            case "f@":
                return Float.valueOf(arr[1]);
            case "d@":
                return Double.valueOf(arr[1]);
            case "b@":
                return Boolean.valueOf(arr[1]);
        }
        return arr[0] + "@" + arr[1];// return String
    }

    /**
     * 指定日の最新のAppVersionを取得
     */
    private String getLatestAppVersion(int agoDay, String packageName) {
        // Delegates to the helper, which picks the newest version recorded for this package on
        // that day.
        return mHelper.getLatestAppVersion(agoDay, packageName);
    }

    /* ----------------------------------------------------------------
     * 個別の値保持など
     * ---------------------------------------------------------------- */
    class FirstLevelObject {

        public long log_create_time;
        public String device_name;
        public String device_android_ver;
        public String device_build_ver;
        public long device_start_time;
        public String device_id;
        public long device_accept_upload;
        public long device_appli_terms_last_update;
        public String device_advertise_id;
        public boolean device_optout;

        // 引数のあるコンストラクタ
        FirstLevelObject(int agoDay) {
            init(agoDay);
        }

        // コンストラクタ本体
        public void init(int agoDay) {
            // These two are always set. If the helper has no first-level record for the day, every
            // field below keeps its default: null strings, zero longs and false for opt-out.
            log_create_time = CalendarUtils.getLogCreateTime(agoDay);
            device_name = Build.MODEL;
            ContentValues values = mHelper.selectFirstLevel(agoDay);
            if (values == null) {
                return;
            }
            device_android_ver = values.getAsString("device_android_ver");
            device_build_ver = values.getAsString("device_build_ver");
            device_advertise_id = values.getAsString("device_advertise_id");
            // The stored integer is read as a flag: any nonzero value means opted out. A missing
            // column would throw NullPointerException here when it is unboxed.
            device_optout = values.getAsInteger("device_optout") != 0;
            device_appli_terms_last_update = values.getAsLong("device_appli_terms_last_update");

            // The ID, start time and upload acceptance come from preferences, not from the day's
            // record, but they are still skipped by the early return above.
            device_id = LogPreferenceUtil.getDeviceId(mContext);
            device_start_time = LogPreferenceUtil.getDeviceStartTime(mContext);
            device_accept_upload = LogPreferenceUtil.getDeviceAcceptUpload(mContext);
        }

    }


    /* ----------------------------------------------------------------
     * その他
     * ---------------------------------------------------------------- */
    public boolean needToUpload() {
        // True when the helper returns at least one date, using the same query as getDatesUpload.
        return (mHelper.getNotUploadedDates(false)).length > 0;
    }

    /**
     *  10日より前のデータを削除
     */
    public void deleteOldRecordIfNeed() {
        // Passes 10 to the helper's deleteBefore. How the cutoff is measured is up to the helper.
        mHelper.deleteBefore(10);
    }

    /**
     * 未送信のログの日付を取得
     * @return　未送信のログの日付
     */
    public Long[] getDatesUpload() {
        // Returns the dates the helper reports as not yet uploaded; an empty array means nothing
        // is pending.
        return mHelper.getNotUploadedDates(false);
    }

    //テストデータの作成
    public void rundumTestDataSet(Context context, int maxCount, int maxAgo) {
        // Sends maxCount broadcasts to AddLogReciever, each a random preference, usage or launch
        // log for one of ten test packages, with a timestamp up to maxAgo+1 days in the past.
        Random rand = new Random(System.currentTimeMillis());
        String[] ACTION_ARRAY = {
                "sharp.jp.android.makersiteappli.addlog.preference",
                "sharp.jp.android.makersiteappli.addlog.usage_status",
                "sharp.jp.android.makersiteappli.addlog.launch_app"};

        for (int i = 0; i < maxCount; i++) {
            // Java's % keeps the sign of the dividend, so the remainder is in -2..2. Math.abs
            // folds it into 0..2, which picks one of the three actions.
            int typeIndex = Math.abs(rand.nextInt() % 3);

            // val_count_type_ver
            String ver = (Math.abs(rand.nextInt() % 10)) + "." + (Math.abs(rand.nextInt() % 10));

            Intent intent = new Intent();
            intent.setClass(context, AddLogReciever.class);
            intent.setAction(ACTION_ARRAY[typeIndex]);

            // pkg_ver
            intent.putExtra("EXTRA_PACKAGE_NAME", "test.package.count_" + (Math.abs(rand.nextInt() % 10)));
            //-----------ツール呼び出し間隔の設定--------------------------------------
            long ago = Math.abs(rand.nextInt() % ((maxAgo + 1) * 24 * 60 * 60 * 1000)); // maxAgo日前までさかのぼる
            long hour = System.currentTimeMillis() - ago;
            intent.putExtra("EXTRA_TIMESTAMP", hour);
            // -----------------------------------------------------------------------

            // EXTRA_APP_VERSION
            intent.putExtra("EXTRA_APP_VERSION", ver);

            // The typeIndex that picked the action also picks the extras, so each intent carries
            // only the fields its action expects.
            switch (typeIndex) {
                case 0:
                    // PreferenceDAO
                    String[] keys = new String[1];
                    keys[0] = "key_" + (Math.abs(rand.nextInt() % 10));
                    String[] values = new String[1];
                    values[0] = "val_" + (Math.abs(rand.nextInt() % 10));
                    // EXTRA_PREF_KEYS_ARRAY
                    intent.putExtra("EXTRA_PREF_KEYS_ARRAY", keys);

                    //前置詞1,2,3,4分けて入れる
                    switch (Math.abs(rand.nextInt() % 6)) {
                        case 0:
                            values = new String[1];
                            values[0] = "i@2525";// 直接文字列を入れる
                            intent.putExtra("EXTRA_PREF_VALUES_ARRAY", values);// Int
                            break;
                        case 1:
                            values = new String[1];
                            values[0] = "f@3.14";// 直接文字列を入れる
                            intent.putExtra("EXTRA_PREF_VALUES_ARRAY", values);// Float
                            break;
                        case 2:
                            values = new String[1];
                            values[0] = "l@119229603594";// 直接文字列を入れる
                            intent.putExtra("EXTRA_PREF_VALUES_ARRAY", values);// Long
                            break;
                        case 3:
                            values = new String[1];
                            values[0] = "b@true";// 直接文字列を入れる
                            intent.putExtra("EXTRA_PREF_VALUES_ARRAY", values);// Boolean
                            break;
                        default:
                            intent.putExtra("EXTRA_PREF_VALUES_ARRAY", values);// String
                            break;
                    }
                    break;
                case 1:
                    // UsageStatusDAO
                    // EXTRA_USAGE_KEY
                    intent.putExtra("EXTRA_USAGE_KEY", "usage_key_" + Math.abs(rand.nextInt() % 10));

                    //前置詞1,2,3,4分けて入れる
                    switch (Math.abs(rand.nextInt() % 6)) {
                        case 0:
                            intent.putExtra("EXTRA_USAGE_VALUE", Math.abs(rand.nextInt() % 1000));// Int
                            intent.putExtra("EXTRA_USAGE_VALUE_NUM", 777.777);// Double, USAGE_STATUS_KEY_USAGE_VALUE_NUM
                            break;
                        case 1:
                            intent.putExtra("EXTRA_USAGE_VALUE", Math.abs(rand.nextInt() % 1000000));// Int
                            intent.putExtra("EXTRA_USAGE_VALUE_NUM", 888888888L);// Long, USAGE_STATUS_KEY_USAGE_VALUE_NUM
                            break;
                        case 2:
                            intent.putExtra("EXTRA_USAGE_VALUE", Math.abs(rand.nextInt() % 2) == 0 ? "false" : "true");// "true" or "false"
                            intent.putExtra("EXTRA_USAGE_VALUE_NUM", 100);// Int
                            intent.putExtra("EXTRA_USAGE_VALUE_NUM2", 777);// Int, USAGE_STATUS_KEY_USAGE_VALUE_NUM2
                            break;
                        case 3:
                        default:
                            intent.putExtra("EXTRA_USAGE_VALUE", "usage_value_" + Math.abs(rand.nextInt() % 10));// String
                            intent.putExtra("EXTRA_USAGE_VALUE_NUM2", 444.5f);// Float, USAGE_STATUS_KEY_USAGE_VALUE_NUM2
                            break;
                    }
                    break;
                case 2:
                    // Launch
                    // EXTRA_LAUNCH
                    intent.putExtra("EXTRA_LAUNCH", "launch_value_" + Math.abs(rand.nextInt() % 10));
                    // EXTRA_APP_NAME
                    intent.putExtra("EXTRA_APP_NAME", "app_name_" + Math.abs(rand.nextInt() % 10));
                    // EXTRA_APP_CATEGORY
                    intent.putExtra("EXTRA_APP_CATEGORY", "app_category_" + Math.abs(rand.nextInt() % 10));
                    break;
                default:
                    break;
            }
            // Each record goes through AddLogReciever instead of being written directly, which
            // exercises the same path as logs from other apps.
            context.sendBroadcast(intent);
        }
    }

    /*
     *------------------------------------------------------------------
     * 定数
     *------------------------------------------------------------------
     */
    //一階層目のKEY
    private static final String KEY1_DEVICE_ID = "device_id";
    /**
     * The first-level JSON key names, applied in getLogData to FirstLevelObject fields and to the
     * app_data object.
     */
    private static final String KEY1_DEVICE_NAME = "device_name";
    private static final String KEY1_LOG_CREATE_TIME = "log_create_time";
    private static final String KEY1_APP_DATA = "app_data";
    private static final String KEY1_DEVICE_BUILD_VER = "device_build_ver";
    private static final String KEY1_DEVICE_START_TIME = "device_start_time";
    private static final String KEY1_DEVICE_ANDROID_VER = "device_android_ver";
    private static final String KEY1_DEVICE_ACCEPT_UPLOAD = "device_accept_upload";
    private static final String KEY1_DEVICE_APPLI_TERMS_LAST_UPDATE = "device_appli_terms_last_update";
    private static final String KEY1_DEVICE_ADVERTIZE_ID = "device_advertise_id";
    private static final String KEY1_DEVICE_OPTOUT = "device_optout";

    //四階層目のKEY
    private static final String KEY4_TIMESTAMP = "timestamp";
    /**
     * Column names that also serve as JSON keys in row objects. pref_value_num and pref_value_bool
     * exist only in JSON, chosen by setConvertPrimitive based on the decoded type.
     */
    private final static String KEY4_LAUNCH = "launch";
    private final static String KEY4_APP_CATEGORY = "app_category";
    private final static String KEY4_APP_NAME = "app_name";
    private final static String KEY4_APP_EVENT = "app_event";
    private final static String KEY4_PREF_KEY = "pref_key";
    private final static String KEY4_PREF_VALUE = "pref_value";
    private final static String KEY4_PREF_VALUE_NUM = "pref_value_num";
    private final static String KEY4_PREF_VALUE_BOOL = "pref_value_bool";
    private final static String KEY4_USAGE_KEY = "usage_key";
    private final static String KEY4_USAGE_VALUE = "usage_value";
    private final static String KEY4_USAGE_VALUE_NUM = "usage_value_num";
    private final static String KEY4_USAGE_VALUE_NUM2 = "usage_value_num2";
    private final static String KEY4_SCREEN = "screen";
    private final static String KEY4_RESERVE_STR1 = "reserve_value_str";
    private final static String KEY4_RESERVE_STR2 = "reserve_value_str2";
    private final static String KEY4_RESERVE_NUM1 = "reserve_value_num";

}
