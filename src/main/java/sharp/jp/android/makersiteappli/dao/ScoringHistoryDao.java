/*
 * Keeps a capped log of scoring events, each holding a content id and a scoring date, in
 * scoring_history. All the public methods that touch the table run inside synchronized(mLock), a
 * static lock shared by every instance, so reads, inserts and deletes from different threads and
 * instances are serialized. insert calls deleteOldestData, which takes the same lock again; Java
 * monitors are re-entrant, so this does not block. Before each insert the row count is checked
 * against RECORD_MAX and the rows with the earliest date are dropped. SQLExceptions are printed
 * rather than propagated.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.ScoringHistory;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/**
 * スコアリング履歴データクラス.<br>
 * スコアリング履歴に関する処理を行う.
 * 
 */
public class ScoringHistoryDao extends BaseDao<ScoringHistory> {

    private static final String LOG_TAG = "ScoringHistoryDao";
    /**
     * Static, so separate DAO instances still exclude each other.
     */
    private static final Object mLock = new Object(); //DBアクセス排他
    /**
     * At 10000 rows, the next insert first removes every row that carries the earliest
     * scoring_date and then adds one. The table therefore stays at or below 10000 rows.
     */
    private static final int RECORD_MAX = 10000;

    public ScoringHistoryDao(Context context) {
        super(context);
    }

    @Override
    public long insert(ScoringHistory itemHistory) {
        // Stays 0 for null input, a null database or a caught SQLException. insert itself returns
        // -1 on failure.
        long ret = 0;
        if (itemHistory != null) {
            synchronized (mLock) {
                CommonUtils.logDebug(LOG_TAG, "----- insert start -----");
                try {
                    // Trimming happens before the new row is written, so the new row can never be
                    // the one removed.
                    deleteOldestData();
                    ContentValues values = new ContentValues();
                    values.put("content_id",
                            itemHistory.getContentId());
                    values.put("scoring_date",
                            itemHistory.getScoringDate());
                    SQLiteDatabase db = mDbHelper.getDb();
                    if (db != null) {
                        ret = db.insert("scoring_history",
                                null, values);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                CommonUtils.logDebug(LOG_TAG, "----- insert end ----- id : "+ret);
            }
        }
        return ret;
    }

    @Override
    public long delete(ScoringHistory obj) {
        //Not Implemented
        return 0;
    }

    @Override
    public void update(ScoringHistory oldObj, ScoringHistory newObj) {
        //Not Implemented
    }

    @Override
    public ArrayList<ScoringHistory> getAllData() {
        // Returns an empty list when the database is null or the table is empty. If an
        // SQLException occurs mid-read, rows read before it are kept.
        ArrayList<ScoringHistory> itemHistoryList = new ArrayList<ScoringHistory>();

        synchronized (mLock) {
            CommonUtils.logDebug(LOG_TAG, "----- getAllData start -----");

            Cursor c = null;
            SQLiteDatabase db = mDbHelper.getDb();

            if (db != null) {
                String sql = "select * from scoring_history";
                c = db.rawQuery(sql, null);
                if(c!=null) {
                    CommonUtils.logDebug(LOG_TAG, "----- getAllData count("+c.getCount()+") -----");
                    try {
                        while (c.moveToNext()) {
                            ScoringHistory itemHistory = createScoringHistory(c);
                            CommonUtils.logDebug(LOG_TAG, "id:["+itemHistory.getContentId()+"], date:["+itemHistory.getScoringDate()+"]");
                            itemHistoryList.add(itemHistory);

                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        c.close();
                    }
                }
            }
            CommonUtils.logDebug(LOG_TAG, "----- getAllData end -----");
        }

        return itemHistoryList;
    }

    @Override
    public void insertList(ArrayList<ScoringHistory> objs) {
      //Not Implemented
    }

    /**
     * スコアリング履歴データを生成.
     * @param cursor カーソル
     * @return スコアリング履歴データ
     */
    private ScoringHistory createScoringHistory(Cursor cursor) {
        ScoringHistory itemHistory = new ScoringHistory();
        itemHistory.setContentId(cursor.getString(cursor.getColumnIndex("content_id")));
        itemHistory.setScoringDate(cursor.getString(cursor.getColumnIndex("scoring_date")));
        return itemHistory;
    }

    /**
     * 履歴MAXを超えた場合、古いデータを削除.
     */
    private void deleteOldestData() {
        synchronized (mLock) {
            SQLiteDatabase countDb = mDbHelper.getDb();
            // A null database counts as 0 rows, so nothing is deleted.
            long recordCount = countDb == null ? 0 : DatabaseUtils.queryNumEntries(countDb,
                    "scoring_history");
            if (recordCount >= RECORD_MAX) {
                CommonUtils.logDebug(LOG_TAG, "----- deleteOldestData start -----");
                try {
                    SQLiteDatabase db = mDbHelper.getDb();
                    if (db != null) {
                        // "Oldest" follows SQLite ordering of the stored values, and text values
                        // compare character by character. Dates must be stored in a sortable form
                        // for MIN to pick the earliest.
                        db.execSQL("delete from scoring_history "
                                + "where scoring_date = (select MIN(scoring_date) from scoring_history)");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                CommonUtils.logDebug(LOG_TAG, "----- deleteOldestData end -----");
            }
        }
    }

    /**
     * 全削除.
     */
    public void deleteAllData() {
        synchronized (mLock) {
            CommonUtils.logDebug(LOG_TAG, "----- deleteAllData start -----");
            try {
                SQLiteDatabase db = mDbHelper.getDb();
                if (db != null) {
                    // A null where clause removes every row.
                    db.delete("scoring_history", null, null);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            CommonUtils.logDebug(LOG_TAG, "----- deleteAllData end -----");
        }
    }

    /**
     * 一部削除.
     *
     * @param targetDate 削除対象日時
     */
    public void cleaning(String targetDate) {
        // A null date does nothing. Only rows with a scoring_date strictly less than targetDate
        // go, compared as stored values; a row equal to targetDate stays.
        if (targetDate != null) {
            synchronized (mLock) {
                CommonUtils.logDebug(LOG_TAG, "----- cleaning start -----");
                try {
                    SQLiteDatabase db = mDbHelper.getDb();
                    if (db != null) {
                        db.delete("scoring_history",
                                "scoring_date<?",
                                new String[] {targetDate});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                CommonUtils.logDebug(LOG_TAG, "----- cleaning end -----");
            }
        }
    }
}
