/*
 * Keeps a local SQLite log store for app events, organised by log day: event rows go into per-kind
 * tables keyed by package and timestamp, and a daily_info table holds one row per day with device
 * details and upload state. Callers normally get the shared instance through getInstance and write
 * through insert, which adds a daily_info row for the event's day the first time that day is seen.
 * Readers list days that have rows with getFirstLevelDates or getNotUploadedDates, read a day's
 * header with selectFirstLevel, and pull events by package and time range. An upload moves a day's
 * uploaded column from 0 to 2 through uploading, then to 1 through uploaded, or back to 0 with a
 * reason through setUploadedResult. Every access goes through getWritableDatabaseWrapper, which
 * caches one handle in a static field and may rebuild a file that cannot be opened.
 */
package sharp.jp.android.makersiteappli.logmanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.CalendarUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class LogDbOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME   = "LogDB.db";
    public static final int    DATABASE_VERSION = 1;
    
    public static final String TABLE_PREFERENCE   = "preference";
    public static final String TABLE_APP_CYCLE    = "app_cycle";
    public static final String TABLE_MOVE_SCREEN  = "move_screen";
    public static final String TABLE_LAUNCH_APP   = "launch_app";
    public static final String TABLE_USAGE_STATUS = "usage_status";
    public static final String TABLE_RESERVE_1    = "reserve_1";
    public static final String TABLE_RESERVE_2    = "reserve_2";
    public static final String TABLE_RESERVE_3    = "reserve_3";
    
    /**
     * Holds one row per log day, keyed by log_create_time; insert fills it on demand and the
     * upload methods update it, and callers reach it only through this class's methods.
     */
    private static final String TABLE_DAILY_INFO  = "daily_info";  // for inner usage
    
    /**
     * Tables walked, in this order, by getLatestAppVersion, getPackageArray, deleteBefore and
     * deleteAll; app_cycle, move_screen and the three reserve tables created in onCreate are
     * outside these four methods. The first two skip daily_info because it has no package or
     * version columns.
     */
    private static final String[] SUPPORTED_TABLES = {
        TABLE_DAILY_INFO,
        TABLE_PREFERENCE, 
        TABLE_USAGE_STATUS, 
        TABLE_LAUNCH_APP
    };
    
    public static final String COLUMN_PREF_KEY = "pref_key";
    public static final String COLUMN_PREF_VALUE = "pref_value";
    public static final String COLUMN_SCREEN = "screen";
    public static final String COLUMN_USAGE_KEY = "usage_key";
    public static final String COLUMN_USAGE_VALUE = "usage_value";
    public static final String COLUMN_USAGE_VALUE_NUM = "usage_value_num";
    public static final String COLUMN_USAGE_VALUE_NUM2 = "usage_value_num2";
    public static final String COLUMN_LAUNCH = "launch";
    public static final String COLUMN_APP_NAME      = "app_name";
    public static final String COLUMN_APP_CATEGORY  = "app_category";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_APP_VERSION = "app_version";
    public static final String COLUMN_EVENT = "event";
    public static final String COLUMN_RESERVE_STR1 = "reserve_value_str";
    public static final String COLUMN_RESERVE_STR2 = "reserve_value_str2";
    public static final String COLUMN_RESERVE_NUM  = "reserve_value_num";
    
    protected static final String COLUMN_ANDROID_VER    = "device_android_ver";
    protected static final String COLUMN_BUILD_VER      = "device_build_ver";
    protected static final String COLUMN_DEVICE_OPTOUT  = "device_optout";
    protected static final String COLUMN_DEVICE_ADVERTISE_ID  = "device_advertise_id";
    protected static final String COLUMN_DEVICE_APPLI_TERMS_LAST_UPDATE  = "device_appli_terms_last_update";
    
    private static final String COLUMN_LOG_CREATE_TIME  = "log_create_time";
    private static final String COLUMN_UPLOADED_TIMESTAMP    = "uploaded_timestamp";
    private static final String COLUMN_UPLOADED_RESULT       = "uploaded_result";
    
    private static final String COLUMN_UPLOADED = "uploaded";
    
    private static final String _ID = "_id";
    
    private static final String TAG = "LogDbOpenHelper";
    
    /**
     * Values of the uploaded column in daily_info: a new row gets 0 from the column default,
     * uploading sets 2, uploaded sets 1 and setUploadedResult sets 0 again.
     */
    private static final int NOT_UPLOADED     = 0;
    private static final int UPLOADED         = 1;
    private static final int UPLOADING        = 2;
    
    /**
     * Used to delete the database file during recovery and to read preferences for new daily_info
     * rows; when built through getInstance it is the application context.
     */
    private Context mContet;
    private static LogDbOpenHelper sInstance = null; 
    
    /**
     * Lazily builds the one shared helper; synchronized so two threads cannot both see null and
     * create two instances. Passing the application context keeps the instance from holding on to
     * whichever component called first.
     */
    public static synchronized LogDbOpenHelper getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new LogDbOpenHelper(context.getApplicationContext());
        }
        return sInstance;
    }
    
    public LogDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContet = context;
    }
    /**
     * instead of getWritableDatabase
     * if file broke, then repair
     */
    private SQLiteDatabase getWritableDatabaseWrapper() {
        // Returns the handle cached in sDatabase, storing only the first one obtained. If opening
        // throws with a message containing the quoted text, the file is deleted and reopened, so
        // SQLiteOpenHelper runs onCreate again and every stored log is lost. Any other exception
        // is swallowed and the cached value, possibly null, is returned, which is why each caller
        // checks for null.
        try{
            SQLiteDatabase tmp = super.getWritableDatabase();
            
            if(sDatabase == null) {
                sDatabase = tmp;
            }
            
        }catch (Exception e) {
            if(e.getMessage().contains("Could not open the database")) {
                this.mContet.deleteDatabase(DATABASE_NAME);
                sDatabase = super.getWritableDatabase();
            }
        }
        return sDatabase;
    }
    
    /**
     * Static, so the cached handle is shared by every instance of this helper, not only the
     * singleton.
     */
    static SQLiteDatabase sDatabase;
    
    /**
     * Checks intervals 0 to 10, or 1 to 10 when today is excluded, and collects each log create
     * time that already has a daily_info row whatever its upload state. With invludeToday false
     * that is ten lookups, and the result keeps loop order, interval 1 first.
     */
    public Long[] getFirstLevelDates(boolean invludeToday) {
        ArrayList<Long> arrayList= new ArrayList<Long>();
        
        int start = (invludeToday ? 0 : 1);
        for(int i = start; i <= 10 ; i ++) {
            Long time = CalendarUtils.getLogCreateTime(i);
            boolean exist = existFirstLevelColumn(time, false);
            if(exist) {
                arrayList.add(time);
            }
        }
        return arrayList.toArray(new Long[]{});

    }
        
    /**
     * Same scan as getFirstLevelDates, but a day counts only while its daily_info row has uploaded
     * = 0, so days marked uploading (2) or uploaded (1) are left out.
     */
    public Long[] getNotUploadedDates(boolean invludeToday) {
        ArrayList<Long> dateList= new ArrayList<Long>();

        int start = (invludeToday ? 0 : 1);
        for(int i = start; i <= 10 ; i ++) {
            Long time = CalendarUtils.getLogCreateTime(i);
            boolean exist = existFirstLevelColumn(time, true);
            if(exist) {
                dateList.add(time);
            }
        }
        return dateList.toArray(new Long[]{});
        
    }
    
    /**
     * Returns the uploaded_timestamp of the daily_info row whose log_create_time equals logTime,
     * or -1 when no handle is available or no such row exists.
     */
    public synchronized Long getUploadedTimestamp(long logTime) {
        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return -1L;
        Cursor cr = db.query(TABLE_DAILY_INFO,  
                new String[] {COLUMN_UPLOADED_TIMESTAMP},  
                COLUMN_LOG_CREATE_TIME + " = ? ",  
                new String[] {String.valueOf(logTime)},
                null,
                null,
                null
        );
        
        if(!cr.moveToFirst()) {
            cr.close();
            return -1L;
        }
        int index = cr.getColumnIndex(COLUMN_UPLOADED_TIMESTAMP);
        long timestamp = cr.getLong(index);
        cr.close();
        return timestamp;
    }
    
    /**
     * Returns the stored upload result text for that day, or an empty string for no handle, no
     * row, SQL NULL or the literal text null.
     */
    public synchronized String getUploadedResult(long logTime) {
        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return "";
        Cursor cr = db.query(TABLE_DAILY_INFO,  
                new String[] {COLUMN_UPLOADED_RESULT},  
                COLUMN_LOG_CREATE_TIME + " = ? ",  
                new String[] {String.valueOf(logTime)},
                null,
                null,
                null
        );
        
        if(!cr.moveToFirst()) {
            cr.close();
            return "";
        }
        int index = cr.getColumnIndex(COLUMN_UPLOADED_RESULT);
        String result = cr.getString(index);
        cr.close();
        if(result == null || result.equals("null")) {
            result = "";
        }
        return result;
    }

    
    /**
     * log_create_time is the primary key, so each day has at most one row; uploaded defaults to 0,
     * the NOT_UPLOADED value, which is how a new day shows up in getNotUploadedDates.
     */
    private final static String CREATE_DAILY_INFO_TABLE_ENTRIES =
            "CREATE TABLE " + TABLE_DAILY_INFO + " ("
            + COLUMN_LOG_CREATE_TIME                 + " INTEGER PRIMARY KEY,"
            + COLUMN_ANDROID_VER                     + " TEXT,"
            + COLUMN_BUILD_VER                       + " TEXT,"
            + COLUMN_DEVICE_OPTOUT                   + " INTEGER,"
            + COLUMN_DEVICE_ADVERTISE_ID             + " TEXT,"
            + COLUMN_DEVICE_APPLI_TERMS_LAST_UPDATE  + " INTEGER,"
            + COLUMN_UPLOADED_TIMESTAMP              + " INTEGER,"
            + COLUMN_UPLOADED_RESULT                 + " TEXT,"
            + COLUMN_UPLOADED                        + " INTEGER DEFAULT 0"
            + ")";
    
    /**
     * Every event table shares _id, package_name, timestamp and app_version; query,
     * getLatestAppVersion and getPackageArray filter on these.
     */
    private final static String CREATE_PREFERENCE_TABLE_ENTRIES =
            "CREATE TABLE " + TABLE_PREFERENCE + " ("
            + _ID                    + " INTEGER PRIMARY KEY,"
            + COLUMN_PACKAGE_NAME    + " TEXT,"
            + COLUMN_TIMESTAMP       + " INTEGER,"
            + COLUMN_APP_VERSION     + " TEXT,"
            + COLUMN_PREF_KEY        + " TEXT,"
            + COLUMN_PREF_VALUE      + " TEXT"
            + ")";

    private final static String CREATE_CYCLE_TABLE_ENTRIES =
            "CREATE TABLE " + TABLE_APP_CYCLE + " ("
            + _ID                    + " INTEGER PRIMARY KEY,"
            + COLUMN_PACKAGE_NAME    + " TEXT,"
            + COLUMN_TIMESTAMP       + " INTEGER,"
            + COLUMN_APP_VERSION    + " TEXT,"
            + COLUMN_EVENT           + " TEXT"
            + ")";

    private final static String CREATE_MOVE_SCREEN_TABLE_ENTRIES =
            "CREATE TABLE " + TABLE_MOVE_SCREEN + " ("
            + _ID                    + " INTEGER PRIMARY KEY,"
            + COLUMN_PACKAGE_NAME    + " TEXT,"
            + COLUMN_TIMESTAMP       + " INTEGER,"
            + COLUMN_APP_VERSION    + " TEXT,"
            + COLUMN_SCREEN          + " TEXT"
            + ")";

    private final static String CREATE_LAUNCH_APP_TABLE_ENTRIES =
            "CREATE TABLE " + TABLE_LAUNCH_APP + " ("
            + _ID                    + " INTEGER PRIMARY KEY,"
            + COLUMN_PACKAGE_NAME    + " TEXT,"
            + COLUMN_TIMESTAMP       + " INTEGER,"
            + COLUMN_APP_VERSION    + " TEXT,"
            + COLUMN_LAUNCH          + " TEXT,"
            + COLUMN_APP_NAME        + " TEXT,"
            + COLUMN_APP_CATEGORY    + " TEXT"
            + ")";

    private final static String CREATE_USAGE_STATUS_TABLE_ENTRIES =
            "CREATE TABLE " + TABLE_USAGE_STATUS + " ("
            + _ID                    + " INTEGER PRIMARY KEY,"
            + COLUMN_PACKAGE_NAME    + " TEXT,"
            + COLUMN_TIMESTAMP       + " INTEGER,"
            + COLUMN_APP_VERSION    + " TEXT,"
            + COLUMN_USAGE_KEY       + " TEXT,"
            + COLUMN_USAGE_VALUE     + " TEXT,"
            + COLUMN_USAGE_VALUE_NUM + " INTEGER,"
            + COLUMN_USAGE_VALUE_NUM2 + " INTEGER"
            + ")";
    
    private final static String CREATE_RESERVE_1_TABLE_ENTRIES =
            "CREATE TABLE " + TABLE_RESERVE_1 + " ("
            + _ID                    + " INTEGER PRIMARY KEY,"
            + COLUMN_PACKAGE_NAME    + " TEXT,"
            + COLUMN_TIMESTAMP       + " INTEGER,"
            + COLUMN_APP_VERSION    + " TEXT,"
            + COLUMN_RESERVE_STR1    + " TEXT,"
            + COLUMN_RESERVE_STR2    + " TEXT,"
            + COLUMN_RESERVE_NUM     + " INTEGER"
            + ")";
    
    private final static String CREATE_RESERVE_2_TABLE_ENTRIES =
            "CREATE TABLE " + TABLE_RESERVE_2 + " ("
            + _ID                    + " INTEGER PRIMARY KEY,"
            + COLUMN_PACKAGE_NAME    + " TEXT,"
            + COLUMN_TIMESTAMP       + " INTEGER,"
            + COLUMN_APP_VERSION    + " TEXT,"
            + COLUMN_RESERVE_STR1    + " TEXT,"
            + COLUMN_RESERVE_STR2    + " TEXT,"
            + COLUMN_RESERVE_NUM     + " INTEGER"
            + ")";
    
    private final static String CREATE_RESERVE_3_TABLE_ENTRIES =
            "CREATE TABLE " + TABLE_RESERVE_3 + " ("
            + _ID                    + " INTEGER PRIMARY KEY,"
            + COLUMN_PACKAGE_NAME    + " TEXT,"
            + COLUMN_TIMESTAMP       + " INTEGER,"
            + COLUMN_APP_VERSION    + " TEXT,"
            + COLUMN_RESERVE_STR1    + " TEXT,"
            + COLUMN_RESERVE_STR2    + " TEXT,"
            + COLUMN_RESERVE_NUM     + " INTEGER"
            + ")";
    
    /**
     * Runs when the file does not exist yet, including after the recovery path in
     * getWritableDatabaseWrapper deletes it, and creates all nine tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DAILY_INFO_TABLE_ENTRIES);
        db.execSQL(CREATE_PREFERENCE_TABLE_ENTRIES);
        db.execSQL(CREATE_CYCLE_TABLE_ENTRIES);
        db.execSQL(CREATE_MOVE_SCREEN_TABLE_ENTRIES);
        db.execSQL(CREATE_LAUNCH_APP_TABLE_ENTRIES);
        db.execSQL(CREATE_USAGE_STATUS_TABLE_ENTRIES);
        db.execSQL(CREATE_RESERVE_1_TABLE_ENTRIES);
        db.execSQL(CREATE_RESERVE_2_TABLE_ENTRIES);
        db.execSQL(CREATE_RESERVE_3_TABLE_ENTRIES);
    }
   
    
    
    /**
     * Writes one row, then for any table other than daily_info works out how many days ago its
     * timestamp lies and makes sure that day has a daily_info row. Rows for those tables must
     * carry a Long timestamp. The nested insert into daily_info stops at the table check, so it
     * never recurses further.
     */
    public synchronized void insert(String table, ContentValues cv) {
        
        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return ;
        
        db.insert(table, null, cv);
        
        // Make sure the date of this log has a daily_info record
        if(!table.equals(TABLE_DAILY_INFO)) {
            int logStorageInterval = CalendarUtils.howManyDaysAgo(cv.getAsLong(COLUMN_TIMESTAMP));
            setFirstLevelRecordIfNeed(logStorageInterval);
        }
    }
    
    /**
     * Adds the daily_info row for the interval only when none exists, capturing the release and
     * build IDs, the opt-out flag as 1 or 0, the advertising ID and the terms update time as they
     * are when that day's first log arrives. Called from insert, so it runs under the same lock.
     */
    private void setFirstLevelRecordIfNeed(int interval) {
        long createTime = CalendarUtils.getLogCreateTime(interval);
        ContentValues cv = new ContentValues();
        if(!existFirstLevelColumn(createTime, false)) {
            cv.put(COLUMN_LOG_CREATE_TIME, CalendarUtils.getLogCreateTime(interval));
            cv.put(COLUMN_ANDROID_VER,    Build.VERSION.RELEASE);
            cv.put(COLUMN_BUILD_VER,      Build.ID);
            cv.put(COLUMN_DEVICE_OPTOUT,  PreferenceUtils.getOptout(mContet)?1:0); //int
            cv.put(COLUMN_DEVICE_ADVERTISE_ID,  LogPreferenceUtil.getAdvertiseId(mContet));
            cv.put(COLUMN_DEVICE_APPLI_TERMS_LAST_UPDATE,  LogPreferenceUtil.getDeviceAppliTermsLastUpdate(mContet));
            insert(TABLE_DAILY_INFO, cv);
        }
    }
    
    /**
     * Copies every column of the interval's daily_info row into a ContentValues keyed by column
     * name, or returns null for no handle or no row; the cursor is closed here, so the caller gets
     * a detached copy.
     */
    public synchronized ContentValues selectFirstLevel(int logStorageInterval) {     
        
        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return null; 
        
        Cursor cursor = db.query(TABLE_DAILY_INFO,  
                null, // 全量
                COLUMN_LOG_CREATE_TIME + " = ? ",  
                new String[] {String.valueOf(CalendarUtils.getLogCreateTime(logStorageInterval))},                          
                null,
                null,
                null
        );
        
        cursor.moveToFirst();

        if(cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        ContentValues retval = new ContentValues();
        
        int indexCreateTime = cursor.getColumnIndex(COLUMN_LOG_CREATE_TIME);
        int indexAndroidVer = cursor.getColumnIndex(COLUMN_ANDROID_VER);
        int indexBuildVer =  cursor.getColumnIndex(COLUMN_BUILD_VER);
        int indexOptOut =  cursor.getColumnIndex(COLUMN_DEVICE_OPTOUT);
        int indexUploadedTS =  cursor.getColumnIndex(COLUMN_UPLOADED_TIMESTAMP);
        int indexUploadedResult =  cursor.getColumnIndex(COLUMN_UPLOADED_RESULT);
        int indexUploaded =  cursor.getColumnIndex(COLUMN_UPLOADED);
        int indexAdvertiseId =  cursor.getColumnIndex(COLUMN_DEVICE_ADVERTISE_ID);
        int indexAppliTermLastUpdate =  cursor.getColumnIndex(COLUMN_DEVICE_APPLI_TERMS_LAST_UPDATE);
        
        retval.put(COLUMN_LOG_CREATE_TIME,                  cursor.getLong(indexCreateTime));
        retval.put(COLUMN_ANDROID_VER,                      cursor.getString(indexAndroidVer));
        retval.put(COLUMN_BUILD_VER,                        cursor.getString(indexBuildVer));
        retval.put(COLUMN_DEVICE_OPTOUT,                    cursor.getInt(indexOptOut));
        retval.put(COLUMN_UPLOADED_TIMESTAMP,               cursor.getLong(indexUploadedTS));
        retval.put(COLUMN_UPLOADED_RESULT,                  cursor.getString(indexUploadedResult));
        retval.put(COLUMN_UPLOADED,                         cursor.getInt(indexUploaded));
        retval.put(COLUMN_DEVICE_ADVERTISE_ID,              cursor.getString(indexAdvertiseId));
        retval.put(COLUMN_DEVICE_APPLI_TERMS_LAST_UPDATE,   cursor.getLong(indexAppliTermLastUpdate));
        
        cursor.close();

        return retval;
    }
    
    /**
     * Reports whether daily_info has a row for logCreateTime; when includeUploaded is true the row
     * must also have uploaded = 0, so the flag narrows the match rather than widening it. Query
     * errors are printed and reported as false.
     */
    public synchronized boolean existFirstLevelColumn(long logCreateTime, boolean includeUploaded) {
        
        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return false; 
        
        Cursor cursor = null;
        
        boolean exist = false;
        try {
            String buf[] = null;
            String cond = null;
            if(includeUploaded) {
                buf = new String[] {String.valueOf(logCreateTime), String.valueOf(NOT_UPLOADED)};
                cond = COLUMN_LOG_CREATE_TIME + " = ? AND " + COLUMN_UPLOADED + " = ? ";
            }
            else {
                buf = new String[] {String.valueOf(logCreateTime)};
                cond = COLUMN_LOG_CREATE_TIME + " = ? ";
            }

            cursor = db.query(TABLE_DAILY_INFO,  
                    null, // 全量
                    cond,  
                    buf,
                    null,
                    null,
                    null
            );
            cursor.moveToFirst();
            exist = cursor.getCount() > 0;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) cursor.close();
        }
        
        return exist;
    }
        
    /**
     * Returns an open cursor over all columns of rows in table for packageName with timestamp
     * inside timeRange, both ends inclusive, oldest first; the caller must close it. Returns null
     * when no handle is available.
     */
    public synchronized Cursor query(String table, String packageName,
            Pair<Long, Long> timeRange) {
        
        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return null; 

        Cursor cursor = db.query(table,
                null, // 全量
                COLUMN_PACKAGE_NAME + " = ? AND " + COLUMN_TIMESTAMP + " >= ? AND " + COLUMN_TIMESTAMP + " <= ?",
                new String[] {packageName, timeRange.first.toString(), timeRange.second.toString()},
                null,
                null,
                COLUMN_TIMESTAMP  // timestamp 昇順
        );
        
        return cursor;
    }
    
    /**
     * Get latest version of the package from log tables
     * @param logStorageInterval
     * @param packageName
     * @return latest version of an application
     */
    public synchronized String getLatestAppVersion(int logStorageInterval, String packageName) {
        
        // Scans preference, usage_status and launch_app for rows of packageName inside the day's
        // time range and keeps the version from the row with the largest timestamp. Grouping by
        // package name with one fixed package leaves at most one row per table. An empty string
        // comes back when no table matches.
        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return null; 

        Pair<Long, Long> range = CalendarUtils.getDayTimeRange(logStorageInterval);
        Cursor cursor;
        long lastTimestamp = 0L;
        String lastVersion = "";
        for(String table: SUPPORTED_TABLES) {
            // With the four names in SUPPORTED_TABLES, only daily_info itself passes this
            // substring test, so it is the one table skipped.
            if(TABLE_DAILY_INFO.contains(table)) {
                continue;
            }
            cursor = db.query(table, 
                    new String[] {COLUMN_APP_VERSION, COLUMN_TIMESTAMP}, 
                    COLUMN_PACKAGE_NAME + " = ? AND " + COLUMN_TIMESTAMP + " >= ? AND " + COLUMN_TIMESTAMP + " <= ?",
                    new String[] {packageName, range.first.toString(), range.second.toString()},
                    COLUMN_PACKAGE_NAME,
                    null,
                    COLUMN_TIMESTAMP
            );
            for(boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
                String current = cursor.getString(cursor.getColumnIndex(COLUMN_APP_VERSION));
                long currentTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                // Strict comparison keeps the earlier table's version on a tie. Example: a
                // preference row at 100 and a usage_status row at 250 give the usage_status
                // version, and a launch_app row also at 250 would not replace it.
                if(lastTimestamp < currentTimestamp){
                  lastVersion = current;
                  lastTimestamp = currentTimestamp;
                }
            }
            cursor.close();
        }
        return lastVersion;

    }    

    /**
     * Get array of package name, which contains in logs of a date
     * @param logStorageInterval
     * @return array of package name
     */
    public String[] getPackageArray(int logStorageInterval) {
        
        // Collects each distinct package name logged in the three event tables during the
        // interval's day. Grouping gives one row per package per table, and the contains check
        // drops repeats across tables, so a package seen in two tables appears once, in first-seen
        // order. Returns null, not an empty array, when nothing matched or no handle is available.
        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return null; 
        
        Pair<Long, Long> range = CalendarUtils.getDayTimeRange(logStorageInterval);
        Cursor cursor;
        ArrayList<String> list = new ArrayList<String>();
        for(String table: SUPPORTED_TABLES) {

            if(TABLE_DAILY_INFO.contains(table)) {
                continue;
            }

            cursor = db.query(table, 
                    new String[] {COLUMN_PACKAGE_NAME}, 
                    COLUMN_TIMESTAMP + " >= ? AND " + COLUMN_TIMESTAMP + " <= ?",
                    new String[] {range.first.toString(), range.second.toString()},
                    COLUMN_PACKAGE_NAME,
                    null,
                    COLUMN_TIMESTAMP
            );
            for(boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
                String current = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
                  if(!list.contains(current)){
                      list.add(current);
                  }
            }
            cursor.close();
        }
        if(list.isEmpty()) {
            return null;
        }
        return list.toArray(new String[]{});
    }

    /**
     * No migration steps run here; the schema comes only from onCreate, so an existing file keeps
     * the tables made when it was first created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

    }
    
    /**
     * Deletes rows whose time is before the lower bound CalendarUtils.getDayTimeRange gives for
     * interval, comparing log_create_time in daily_info and timestamp in the other supported
     * tables; the remaining five tables are not touched.
     */
    public void deleteBefore(int interval) {
        Pair<Long, Long> range = CalendarUtils.getDayTimeRange(interval);

        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return ; 
        
        for(String table: SUPPORTED_TABLES) {
            db.delete(table,
                      (table.equals(TABLE_DAILY_INFO) ?
                              COLUMN_LOG_CREATE_TIME : COLUMN_TIMESTAMP) + " < ?  ", 
                    new String[] {range.first.toString()});
        }
        
    }

    /**
     * Empties only the four supported tables; the tables themselves stay, and the other five keep
     * their rows.
     */
    public synchronized void deleteAll() {
        
        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return ;
        
        for(String table: SUPPORTED_TABLES) {
            db.execSQL("DELETE FROM " + table );
        }
    }
    
    /**
     * Marks the day's daily_info row as in progress (2), stamping the current time and a status
     * label; if the day has no row the update changes nothing.
     */
    public synchronized void uploading(int logStorageInterval) {

        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return ;
        
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_UPLOADED, UPLOADING);
        cv.put(COLUMN_UPLOADED_TIMESTAMP, System.currentTimeMillis());
        cv.put(COLUMN_UPLOADED_RESULT, "UP中");
        
        db.update(TABLE_DAILY_INFO,  
                cv,
                COLUMN_LOG_CREATE_TIME + " = ?", 
                new String[] {String.valueOf(CalendarUtils.getLogCreateTime(logStorageInterval))});
    }
    
    /**
     * Marks the day as uploaded (1) with the current time and a status label, which removes it
     * from getNotUploadedDates.
     */
    public synchronized void uploaded(int logStorageInterval) {

        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return ;
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_UPLOADED, UPLOADED);
        cv.put(COLUMN_UPLOADED_TIMESTAMP, System.currentTimeMillis());
        cv.put(COLUMN_UPLOADED_RESULT, "UP済");
        
        db.update(TABLE_DAILY_INFO,  
                cv,
                COLUMN_LOG_CREATE_TIME + " = ?", 
                new String[] {String.valueOf(CalendarUtils.getLogCreateTime(logStorageInterval))});
    }
    
    /**
     * Puts the day back to not uploaded (0) and stores errReason as the result, so
     * getNotUploadedDates lists it again; the timestamp written by uploading is left in place.
     */
    public synchronized void setUploadedResult(int logStorageInterval, String errReason ) {

        SQLiteDatabase db = getWritableDatabaseWrapper();
        if(db == null) return ; 
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_UPLOADED, NOT_UPLOADED);
        cv.put(COLUMN_UPLOADED_RESULT, errReason);
        
        db.update(TABLE_DAILY_INFO,  
                cv,
                COLUMN_LOG_CREATE_TIME + " = ?", 
                new String[] {String.valueOf(CalendarUtils.getLogCreateTime(logStorageInterval))});
    }

}
