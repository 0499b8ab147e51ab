/*
 * Keeps one row per advertised package in a single-table SQLite database, reached through a lazily
 * built, process-wide helper. Every static method goes through getDatabase, so the first call to
 * any of them creates the file and the table; init only forces that early and then reports success
 * through its listener. getRecord reads a row into ContentValues with the same four keys that
 * saveRecord writes back, which gives an upsert keyed on package.
 */
package jp.ne.telrabex.atadkit.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.ne.telrabex.atadkit.SdkController;

/**
 * SQLite store of the advertised packages: one row per package with its install flag (0/1),
 * click flag (0/1) and tracking state.
 */
public final class TrackingDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "atadkit_tracking.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "tracking";

    /**
     * Created once by getDatabase under the class lock and kept for the life of the process; it
     * holds the application context, so no activity is kept alive.
     */
    private static TrackingDatabase sInstance;

    /**
     * Receives the result of init as one INIT_ and one MANIFEST_ status code of SdkController.
     */
    public interface InitListener {
        void onInitialized(int status, int manifestStatus);
    }

    private TrackingDatabase(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized so that two threads calling at the same time cannot build two helpers over the
     * same file.
     */
    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (sInstance == null) {
            sInstance = new TrackingDatabase(context);
        }
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The integer columns default to 0, so a row inserted with only package starts as not
        // installed, not clicked and tracking 0.
        db.execSQL("CREATE TABLE " + TABLE + " (package TEXT PRIMARY KEY,"
                + " install INTEGER NOT NULL DEFAULT 0,"
                + " click INTEGER NOT NULL DEFAULT 0,"
                + " tracking INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens (and on first use creates) the database, then reports INIT_OK.
     */
    public static void init(Context context, InitListener listener) {
        getDatabase(context);
        Logger.log("TrackingDatabase", "init");
        // Always reports INIT_OK and MANIFEST_OK; the listener is called synchronously on the
        // caller's thread before init returns.
        listener.onInitialized(SdkController.INIT_OK, SdkController.MANIFEST_OK);
    }

    /**
     * Returns the row of the package with the keys package, install, click and tracking, or null
     * when the package is not tracked.
     */
    public static ContentValues getRecord(Context context, String packageName) {
        // package is the primary key, so at most one row matches. The columns come back in the
        // order listed, and the index reads below depend on that order.
        Cursor cursor = getDatabase(context).query(TABLE, new String[] {"package", "install", "click", "tracking"},
                "package = ?", new String[] {packageName}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("package", cursor.getString(0));
            values.put("install", cursor.getInt(1));
            values.put("click", cursor.getInt(2));
            values.put("tracking", cursor.getInt(3));
            return values;
        } finally {
            cursor.close();
        }
    }

    /**
     * Updates the given columns of the package's row, or inserts the row when there is none.
     * values must hold "package".
     */
    public static void saveRecord(Context context, ContentValues values) {
        SQLiteDatabase db = getDatabase(context);
        String[] args = new String[] {values.getAsString("package")};
        // update returns the number of rows changed, so zero means there is no row for this
        // package and it is inserted. Columns absent from values take their DEFAULT 0 on insert
        // and stay unchanged on update.
        if (db.update(TABLE, values, "package = ?", args) == 0) {
            db.insert(TABLE, null, values);
        }
    }
}
