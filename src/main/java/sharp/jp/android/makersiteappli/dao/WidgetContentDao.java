/*
 * Stores and curates the rows of the widget_content table, reached through the inherited
 * mDbHelper. New content enters as waiting rows through insert or insertList. getAllDataUpdate
 * then promotes a few waiting rows whose publish window contains the current moment, trims the
 * published set to ten through DeleteExceededData, and reads back up to ten published, in-window
 * rows. The trimming step pairs a content-id array with a genre-id array position by position, so
 * each pair of queries feeding it repeats the same filter and ordering. Every time filter formats
 * the current moment as a fourteen-digit string and compares it as text against publish_start and
 * publish_end.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.WigetContent;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/**
 * Data access for the widget_content table. Inserts, existence checks and deletes match a row on
 * content_id and genre_id together. A publish_flag of 0 marks a row as waiting and 1 marks it as
 * published. Times are compared as strings built by SimpleDateFormat("yyyyMMddHHmmss").
 */
public class WidgetContentDao extends BaseDao<WigetContent>
{
    /**
     * Tag passed to every CommonUtils.logDebug call in this class.
     */
    private final String LOG_TAG = "WidgetContentDao";

    /**
     * コンストラクタ
     *
     * @param context
     * 	コンテキスト
     */
	public WidgetContentDao(Context context) {
		// BaseDao receives the context; the mDbHelper that every query here uses is inherited from
		// it rather than declared in this class.
		super(context);
	}

    /**
     * 挿入処理.
     *
     * @param widgetContent
     *            挿入するデータ
     * @return 挿入行のID
     */
    @Override
    public long insert(WigetContent widgetContent)
    {
        ContentValues initialValues = new ContentValues();

        // A row with the same content_id and genre_id is overwritten rather than duplicated, and 0
        // is returned in place of a row id. Because update matches on content_id alone, rows
        // holding that content_id under other genres receive the same values too.
        if (this.existsWidgetContent(
                widgetContent.getContentId(),
                widgetContent.getGenreId()))
        {
            // getWidgetContent supplies only the content id for update's where clause.
            // publish_flag and genre_id are not among update's columns, so a row that is already
            // published stays published after a re-insert.
            update(getWidgetContent(widgetContent.getContentId()), widgetContent);
            // すでにレコードがある場合は更新のみ行い、挿入はしない
            return 0;
        }

        initialValues.put("genre_id", widgetContent.getGenreId());
        initialValues.put("content_id", widgetContent.getContentId());
        initialValues.put("content_type", widgetContent.getContentType());
        initialValues.put("archive_type", widgetContent.getArchiveType());
        initialValues.put("binary_data", widgetContent.getBinaryData());
        initialValues.put("save_path", widgetContent.getSavePath());
        initialValues.put("need_auth", widgetContent.getNeedAuth());
        initialValues.put("last_update", widgetContent.getLastUpdate());
        initialValues.put("sub_data", widgetContent.getSubData());
        initialValues.put("image_id", widgetContent.getImageId());
        initialValues.put("image_path", widgetContent.getImagePath());
        initialValues.put("image_last_update", widgetContent.getImageLastUpdate());
        initialValues.put("content_title", widgetContent.getContentTitle());
        initialValues.put("content_description", widgetContent.getContentDescription());
        initialValues.put("content_complement", widgetContent.getContentComplement());
        initialValues.put("content_kind", widgetContent.getContentKind());
        initialValues.put("sex", widgetContent.getSex());
        initialValues.put("group_id", widgetContent.getGroupId());
        initialValues.put("members_flag", widgetContent.getMembersFlag());
        initialValues.put("publish_start", widgetContent.getPublishStart());
        initialValues.put("publish_end", widgetContent.getPublishEnd());
        initialValues.put("use_flag", widgetContent.getUesFlg());
        // New rows always start as waiting (0). Only upDatePublishFlg moves a row to 1, so fresh
        // content stays out of the display queries until getAllDataUpdate promotes it.
        initialValues.put("publish_flag", 0);

        // SQLiteDatabase.insert returns -1 when the insert fails, and that value is passed through
        // to the caller unchanged.
        long rowId = mDbHelper.getDb().insert("widget_content", null, initialValues);
        return rowId;
    }

    /**
     * 公開フラグ更新処理
     * @param targetData コンテンツID
     * @param genreId ジャンルID
     */
    public void upDatePublishFlg(String targetData,String genreId){
        ContentValues initialValues = new ContentValues();
        initialValues.put("publish_flag", 1);

        // Matching both keys promotes only the one genre's row for this content. Concatenating
        // with an empty string turns a null content id into the text "null" rather than a null
        // bind argument.
        mDbHelper.getDb().update("widget_content", initialValues, "content_id = ? and genre_id = ? " , new String[] {""+targetData,genreId});
    }

    /**
     * 更新処理.
     *
     * @param before
     *            更新前データ
     * @param after
     *            更新後データ
     */
    @Override
    public void update(WigetContent before, WigetContent after)
    {
        // A null on either side makes the call do nothing. In insert's existing-row path, this
        // means a failed lookup leaves the table untouched.
        if ((after != null) && (before != null)) {
            ContentValues values = new ContentValues();

            // An empty or null new id keeps the stored content_id. Every other column is written
            // unconditionally, including null and zero values, so after replaces the stored row
            // wholesale except for genre_id and publish_flag.
            if (!TextUtils.isEmpty(after.getContentId())) {
                values.put("content_id", after.getContentId());
            }
            values.put("content_type", after.getContentType());
            values.put("archive_type", after.getArchiveType());
            values.put("binary_data", after.getBinaryData());
            values.put("save_path", after.getSavePath());
            values.put("need_auth", after.getNeedAuth());
            values.put("last_update", after.getLastUpdate());
            values.put("sub_data", after.getSubData());
            values.put("image_id", after.getImageId());
            values.put("image_path", after.getImagePath());
            values.put("image_last_update", after.getImageLastUpdate());
            values.put("content_title", after.getContentTitle());
            values.put("content_description", after.getContentDescription());
            values.put("content_complement", after.getContentComplement());
            values.put("content_kind", after.getContentKind());
            values.put("sex", after.getSex());
            values.put("group_id", after.getGroupId());
            values.put("members_flag", after.getMembersFlag());
            values.put("publish_start", after.getPublishStart());
            values.put("publish_end", after.getPublishEnd());
            values.put("use_flag", after.getUesFlg());

            // Rows are matched by before's content_id only, across all genres. Only before's id is
            // read, so any object carrying the right id works as before.
            mDbHelper.getDb().update("widget_content", values,"content_id = ?",new String[] {""+before.getContentId()});
        }
    }

    /**
     * 削除処理.
     *
     * @param content
     *            削除したいデータ
     * @return 削除行の数
     */
    @Override
    public long delete(WigetContent content)
    {
        // Unlike update, delete needs both keys, so one genre's copy of a content can be removed
        // without touching the others. The genre id is bound as text through String.valueOf.
        return mDbHelper.getDb().delete("widget_content", "content_id = ? and genre_id = ? ", new String[] {content.getContentId(), String.valueOf(content.getGenreId())});
    }

    /**
     * 削除処理
     *
     * @param content_id
     * @param genreId
     * @return 削除行の数
     */
    public long oldDateDelete(String content_id,String genreId)
    {
        // Same two-key delete as delete(), taking raw strings. DeleteExceededData calls it once
        // per index of its paired content-id and genre-id arrays. The returned row count is not
        // used there.
        return mDbHelper.getDb().delete("widget_content", "content_id = ?  and genre_id = ? ", new String[] {content_id,genreId});
    }

    /**
     * 全データ消去処理.
     *
     * @return 削除行の数
     */
    public long deleteAllData()
    {
        // A null where clause removes every row, and the number removed is returned.
        long rowsDeleted = mDbHelper.getDb().delete("widget_content", null, null);
        return rowsDeleted;
    }

    /**
     * リスト挿入処理.
     */
    @Override
    public void insertList(ArrayList<WigetContent> widgetContents)
    {
        // Null or empty input returns before any transaction is opened.
        if ((widgetContents == null) || (widgetContents.size() == 0))
        {
            return;
        }

        // One transaction around the whole batch makes all inserts and the updates that insert
        // performs commit together.
        mDbHelper.getDb().beginTransaction();
        try
        {
            for (WigetContent widgetContent : widgetContents)
            {
                insert(widgetContent);
            }

            // Reached only when every insert finished without SQLException. If this mark is not
            // set, endTransaction rolls back the whole batch, so one failing row drops the entire
            // list without an error reaching the caller.
            mDbHelper.getDb().setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            // rollback
        }
        finally
        {
            // Runs on both success and failure, committing or rolling back and releasing the
            // transaction.
            mDbHelper.getDb().endTransaction();
        }
    }

    /**
     * 表示待ちデータゲット処理
     *
     * @param isFlexState
     * @return 一覧
     */
    public ArrayList<WigetContent> getAllDataUpdate(final boolean isFlexState){
        CommonUtils.logDebug(LOG_TAG, "getAllDataUpdate");
        // Both arrays come from queries with the same filter and ordering, so index i of each
        // names the same waiting row, provided the table does not change between the two reads.
        final String[] targetDataArray = getLimitSelectData(isFlexState);
        final String[] genreIdArray = getLimitSelectgenreId(isFlexState);
        // Promotion runs before the trim, so rows promoted here already count toward the ten-row
        // cap in DeleteExceededData. Example: with isFlexState false, at most two waiting rows
        // move to published per call, and with true, at most five.
        if(targetDataArray != null){
            for(int i = 0; i < targetDataArray.length; i++){
                this.upDatePublishFlg(targetDataArray[i],genreIdArray[i]);
            }
        }
        // Trimming before the read means the returned list reflects the capped set, not rows that
        // are about to be deleted.
        DeleteExceededData();

        final Date nowDate = new Date();
        SimpleDateFormat formatter
            = new SimpleDateFormat ("yyyyMMddHHmmss");
        // The resulting list holds at most ten published, in-use rows whose window contains the
        // moment captured just above.
        final String query = createGetAllDataSQL(nowDate, formatter);
        final Cursor c = mDbHelper.getDb().rawQuery(query, null);

        final ArrayList<WigetContent> list = new ArrayList<WigetContent>();
        try {
            // Each column is looked up by name, so the column order in createGetAllDataSQL can
            // change without breaking this mapping. A renamed column would break it.
            while (c.moveToNext()) {
                final WigetContent widgetContent = new WigetContent();
                final ItemImage itemImage = new ItemImage();
                widgetContent.setGenreId(c.getInt(c.getColumnIndex("genre_id")));
                widgetContent.setContentId(c.getString(c.getColumnIndex("content_id")));
                widgetContent.setContentType(c.getInt(c.getColumnIndex("content_type")));
                widgetContent.setArchiveType(c.getInt(c.getColumnIndex("archive_type")));
                widgetContent.setBinaryData(c.getString(c.getColumnIndex("binary_data")));
                widgetContent.setSavePath(c.getString(c.getColumnIndex("save_path")));
                widgetContent.setNeedAuth(c.getInt(c.getColumnIndex("need_auth")));
                widgetContent.setLastUpdate(c.getString(c.getColumnIndex("last_update")));
                widgetContent.setSubData(c.getString(c.getColumnIndex("sub_data")));
                itemImage.setId(c.getString(c.getColumnIndex("image_id")));
                itemImage.setPath(c.getString(c.getColumnIndex("image_path")));
                itemImage.setLastUpdate(c.getString(c.getColumnIndex("image_last_update")));
                widgetContent.setImageId(c.getString(c.getColumnIndex("image_id")));
                widgetContent.setImagePath(c.getString(c.getColumnIndex("image_path")));
                widgetContent.setImageLastUpdate(c.getString(c.getColumnIndex("image_last_update")));
                widgetContent.setContentTitle(c.getString(c.getColumnIndex("content_title")));
                widgetContent.setContentDescription(c.getString(c.getColumnIndex("content_description")));
                widgetContent.setContentComplement(c.getString(c.getColumnIndex("content_complement")));
                widgetContent.setContentKind(c.getInt(c.getColumnIndex("content_kind")));
                // The query filters on publish_flag = 1, so every object built here carries 1.
                widgetContent.setPublishFlg(c.getInt(c.getColumnIndex("publish_flag")));

                CommonUtils.logDebug(LOG_TAG, "getAllUpdateData" + " : a widget content was added." );

                list.add(widgetContent);
            }
        }
        finally {
            // Closing in finally releases the cursor even when a getter throws partway through.
            c.close();
        }
        return list;
    }

    /**
     * 一括Select文の作成
     * @param nowDate
     * @param formatter
     * @return SQL文
     */
    private String createGetAllDataSQL(final Date nowDate, final SimpleDateFormat formatter) {
        // The column list matches the names getAllDataUpdate and getAllData read back with
        // getColumnIndex.
        String sql = "select "
            + "a.genre_id, "
            + "a.content_id, "
            + "a.content_type, "
            + "a.archive_type, "
            + "a.binary_data, "
            + "a.save_path, "
            + "a.need_auth, "
            + "a.last_update, "
            + "a.sub_data, "
            + "a.image_id, "
            + "a.image_path, "
            + "a.image_last_update, "
            + "a.content_title, "
            + "a.content_description, "
            + "a.content_complement, "
            + "a.content_kind, "
            + "a.publish_flag ";

        sql += "from widget_content a ";
        String wSql;
        wSql = "where use_flag = 1";
        wSql += " AND publish_flag = 1";
        // A row is shown from its publish_start second up to, but not including, its publish_end
        // second. The zero-padded fourteen-digit format makes text order equal time order. Both
        // bounds format the same Date, so they agree.
        wSql += " and publish_start <= '"+formatter.format(nowDate) + "'";
        wSql += " and publish_end" + " > '"+formatter.format(nowDate) + "'";

        sql += wSql + " ";

        String addOrder;
        addOrder = "order by ";
        addOrder += "a."+"publish_start"+" asc ,";
        // Ordering by publish_start, then content_id, gives a repeatable order. The limit of 10
        // equals the cap that DeleteExceededData enforces.
        addOrder += "a."+"content_id"+" asc  limit 10";

        sql += addOrder;

        return sql;
    }

    /**
     * 一括で全データゲット
     * @return 一覧
     */
    @Override
    public ArrayList<WigetContent> getAllData() {
        CommonUtils.logDebug(LOG_TAG, "getAllData");
        // Same read as getAllDataUpdate, but with no promotion step, so only rows already
        // published can appear. The trim still runs first.
        DeleteExceededData();

        final Date nowDate = new Date();
        SimpleDateFormat formatter
            = new SimpleDateFormat ("yyyyMMddHHmmss");

        final String query = createGetAllDataSQL(nowDate, formatter);
        final Cursor c = mDbHelper.getDb().rawQuery(query, null);

        final ArrayList<WigetContent> list = new ArrayList<WigetContent>();
        try {
            while (c.moveToNext()) {
                final WigetContent widgetContent = new WigetContent();
                final ItemImage itemImage = new ItemImage();
                widgetContent.setGenreId(c.getInt(c.getColumnIndex("genre_id")));
                widgetContent.setContentId(c.getString(c.getColumnIndex("content_id")));
                widgetContent.setContentType(c.getInt(c.getColumnIndex("content_type")));
                widgetContent.setArchiveType(c.getInt(c.getColumnIndex("archive_type")));
                widgetContent.setBinaryData(c.getString(c.getColumnIndex("binary_data")));
                widgetContent.setSavePath(c.getString(c.getColumnIndex("save_path")));
                widgetContent.setNeedAuth(c.getInt(c.getColumnIndex("need_auth")));
                widgetContent.setLastUpdate(c.getString(c.getColumnIndex("last_update")));
                widgetContent.setSubData(c.getString(c.getColumnIndex("sub_data")));
                itemImage.setId(c.getString(c.getColumnIndex("image_id")));
                itemImage.setPath(c.getString(c.getColumnIndex("image_path")));
                itemImage.setLastUpdate(c.getString(c.getColumnIndex("image_last_update")));
                widgetContent.setImageId(c.getString(c.getColumnIndex("image_id")));
                widgetContent.setImagePath(c.getString(c.getColumnIndex("image_path")));
                widgetContent.setImageLastUpdate(c.getString(c.getColumnIndex("image_last_update")));
                widgetContent.setContentTitle(c.getString(c.getColumnIndex("content_title")));
                widgetContent.setContentDescription(c.getString(c.getColumnIndex("content_description")));
                widgetContent.setContentComplement(c.getString(c.getColumnIndex("content_complement")));
                widgetContent.setContentKind(c.getInt(c.getColumnIndex("content_kind")));
                widgetContent.setPublishFlg(c.getInt(c.getColumnIndex("publish_flag")));

                CommonUtils.logDebug(LOG_TAG, "getAllData" + " : a widget content was added." );

                list.add(widgetContent);
            }
        }
        finally {
            c.close();
        }
        return list;

    }

    // 未公開で表示対象となるコンテンツIDを件数制限付きで取得
    public String[] getLimitSelectData(final boolean isFlexState) {

        Date nowDate = new Date();
        SimpleDateFormat formatter
            = new SimpleDateFormat ("yyyyMMddHHmmss");

        // Selects waiting rows (publish_flag 0) that are in use and inside their window;
        // getAllDataUpdate promotes these candidates.
        String wHereSql = "where use_flag = 1";
        wHereSql += " and publish_flag = 0";
        wHereSql += " and use_flag = 1";
        wHereSql += " and publish_start <= '"+formatter.format(nowDate) + "'"
                + " and " + "publish_end" + " > '"+formatter.format(nowDate) + "'";

        String addOrder;
        addOrder = " order by ";
        addOrder += "a."+"publish_start"+" asc, ";
        // The ordering publish_start, content_id, genre_id is repeated verbatim in
        // getLimitSelectgenreId so the two result arrays align. isFlexState raises the batch size
        // from 2 to 5.
        addOrder += "a."+"content_id"+" asc, a.genre_id asc  limit "+(isFlexState?5:2);

        String SQL = "select a.content_id from widget_content a " +wHereSql + addOrder;
        Cursor c = mDbHelper.getDb().rawQuery(SQL, null);

        // When no row matches, the method returns null rather than an empty array, so callers must
        // check for null before looping.
        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();

            String[] strBuff = new String[c.getCount()];

            // Starting from the first row, the loop reads exactly getCount rows and fills the
            // array in query order.
            for (int i = 0; i < c.getCount(); i++) {
                strBuff[i] = c.getString(0);
                c.moveToNext();
            }
            c.close();

            return strBuff;
        }

        c.close();
        return null;
    }

    // 未公開で表示対象となるジャンルIDを件数制限付きで取得
    public String[] getLimitSelectgenreId(final boolean isFlexState) {

        Date nowDate = new Date();
        SimpleDateFormat formatter
            = new SimpleDateFormat ("yyyyMMddHHmmss");

        String wHereSql = "where use_flag = 1";
        wHereSql += " and publish_flag = 0";
        wHereSql += " and use_flag = 1";
        wHereSql += " and publish_start <= '"+formatter.format(nowDate) + "'"
                + " and " + "publish_end" + " > '"+formatter.format(nowDate) + "'";

        String addOrder;
        addOrder = " order by ";
        addOrder += "a."+"publish_start"+" asc, ";
        addOrder += "a."+"content_id"+" asc, a.genre_id asc  limit "+(isFlexState?5:2);

        // Only the selected column differs from getLimitSelectData. Keep the two queries in step
        // when editing either, or the promoted pairs will mismatch.
        String SQL = "select a.genre_id from widget_content a " +wHereSql + addOrder;
        Cursor c = mDbHelper.getDb().rawQuery(SQL, null);

        if ((c != null) && (c.getCount() > 0)) {
            c.moveToFirst();

            String[] strBuff = new String[c.getCount()];

            for (int i = 0; i < c.getCount(); i++) {
                strBuff[i] = c.getString(0);
                CommonUtils.logDebug(LOG_TAG, "Limit-select:"+c.getString(0));
                c.moveToNext();
            }
            c.close();
            return strBuff;
        }
        c.close();
        return null;
    }
    /**
     * Counts published, in-use rows whose window contains now, using the same filter as
     * createGetAllDataSQL but without its limit of ten. Returns 0 when none match.
     */
    public int getWidgetContentCount() {
        Date nowDate = new Date();
        SimpleDateFormat formatter  = new SimpleDateFormat ("yyyyMMddHHmmss");

        StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append(" select a.content_id" );
        sqlBuff.append(" from widget_content a " );
        sqlBuff.append(" where use_flag = 1" );
        sqlBuff.append(" AND publish_flag = 1" );
        sqlBuff.append(" and publish_start <= " + "'"+formatter.format(nowDate) + "'" );
        sqlBuff.append(" and publish_end"+" > "+ "'"+formatter.format(nowDate)+"'");

        Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(), null);

        if ((c != null) && (c.getCount() >0)) {
            c.moveToFirst();
            c.close();
            return c.getCount();
        }

        c.close();

        return 0;
    }
    /**
     * Lists the content ids of the oldest rows in the whole table, ignoring publish_flag and
     * use_flag, ordered by publish_start, content_id and genre_id, and limited to
     * deleteLimitCount. Column 1 is content_id because publish_start is selected first. Returns
     * null when the table is empty.
     */
    public String[] getWidgetContentOldData(int deleteLimitCount) {
        StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append(" select a.publish_start,a.content_id" );
        sqlBuff.append(" from widget_content a " );
        sqlBuff.append(" order by a."+"publish_start"+" asc, a.content_id asc, a.genre_id asc " );
        sqlBuff.append(" limit " +deleteLimitCount);

        Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(), null);

        if ((c != null) && (c.getCount() >0)) {
            c.moveToFirst();

            String[] strBuff = new String[c.getCount()];

            for (int i = 0; i < c.getCount(); i++) {
                strBuff[i] = c.getString(1);
                c.moveToNext();
            }
            c.close();
            return strBuff;
        }

        c.close();
        return null;
    }

    /**
     * Genre-id counterpart of getWidgetContentOldData, with the identical order and limit. This
     * lets DeleteExceededData treat index i of both arrays as one row's key pair. Returns null
     * when the table is empty.
     */
    public String[] getWidgetContentGenreId(int deleteLimitCount) {
        StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append(" select a.publish_start,a.genre_id" );
        sqlBuff.append(" from widget_content a " );
        sqlBuff.append(" order by a."+"publish_start"+" asc, a.content_id asc, a.genre_id asc " );
        sqlBuff.append(" limit " +deleteLimitCount);

        Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(), null);

        if ((c != null) && (c.getCount() >0)) {
            CommonUtils.logDebug(LOG_TAG, "select-delete"+c.getCount()+":"+deleteLimitCount);
            c.moveToFirst();

            String[] strBuff = new String[c.getCount()];

            for (int i = 0; i < c.getCount(); i++) {

                strBuff[i] = c.getString(1);
                CommonUtils.logDebug(LOG_TAG, "-----oldData:"+c.getString(1));
                c.moveToNext();
            }
            c.close();
            return strBuff;
        }

        c.close();

        return null;
    }

//判定処理
public boolean existsWidgetContent(String content_id,int genre_id) {
   // True when a row with exactly this content_id and genre_id exists. Both values are bound as
   // text, and a null content_id is bound as the string "null".
   StringBuffer sqlBuff = new StringBuffer();
   sqlBuff.append(" select a.content_id" );
   sqlBuff.append(" from widget_content a " );
   sqlBuff.append(" where content_id = ? and genre_id = ?" );

   Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(),
           new String[] {String.valueOf(content_id), String.valueOf(genre_id)});

   if ((c != null) && (c.getCount() >0)) {
       c.close();
       return true;
   }

   c.close();

   return false;
}

//取得処理
 public WigetContent getWidgetContent(String content_id) {
    // Finds rows by content_id alone. When the id exists under several genres, the loop overwrites
    // one object, so the last row the cursor returns supplies the values. publish_flag, use_flag
    // and the publish window are not selected and stay at WigetContent's defaults. Returns null
    // when nothing matches.
    StringBuffer sqlBuff = new StringBuffer();
    sqlBuff.append(" select a.content_id, a.genre_id, a.content_id, a.content_type, a.archive_type, a.binary_data, a.save_path, a.need_auth, a.last_update, a.sub_data, a.image_id, a.image_path, a.image_last_update, a.content_title, a.content_description, a.content_complement, a.content_kind" );
    sqlBuff.append(" from widget_content a" );
    sqlBuff.append(" where content_id = ?" );
    Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(), new String[] {String.valueOf(content_id)});

    if ((c != null) && (c.getCount() >0)) {
        final WigetContent content = new WigetContent();
        while (c.moveToNext()) {
            final ItemImage itemImage = new ItemImage();
            content.setGenreId(c.getInt(c.getColumnIndex("genre_id")));
            content.setContentId(c.getString(c.getColumnIndex("content_id")));
            content.setContentType(c.getInt(c.getColumnIndex("content_type")));
            content.setArchiveType(c.getInt(c.getColumnIndex("archive_type")));
            content.setBinaryData(c.getString(c.getColumnIndex("binary_data")));
            content.setSavePath(c.getString(c.getColumnIndex("save_path")));
            content.setNeedAuth(c.getInt(c.getColumnIndex("need_auth")));
            content.setLastUpdate(c.getString(c.getColumnIndex("last_update")));
            content.setSubData(c.getString(c.getColumnIndex("sub_data")));
            itemImage.setId(c.getString(c.getColumnIndex("image_id")));
            itemImage.setPath(c.getString(c.getColumnIndex("image_path")));
            itemImage.setLastUpdate(c.getString(c.getColumnIndex("image_last_update")));
            content.setImageId(c.getString(c.getColumnIndex("image_id")));
            content.setImagePath(c.getString(c.getColumnIndex("image_path")));
            content.setImageLastUpdate(c.getString(c.getColumnIndex("image_last_update")));
            content.setContentTitle(c.getString(c.getColumnIndex("content_title")));
            content.setContentDescription(c.getString(c.getColumnIndex("content_description")));
            content.setContentComplement(c.getString(c.getColumnIndex("content_complement")));
            content.setContentKind(c.getInt(c.getColumnIndex("content_kind")));
        }
        c.close();
        return content;
    }
    c.close();

    return null;
}


    /**
     * Counts published, in-use rows regardless of their publish window. DeleteExceededData
     * compares this count with its cap of ten.
     */
    public int getWidgetPublishedContentCount() {
        StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append(" select a.content_id" );
        sqlBuff.append(" from widget_content a " );
        sqlBuff.append(" where use_flag = 1" );
        sqlBuff.append(" AND publish_flag = 1" );
        Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(), null);

        if ((c != null) && (c.getCount() >0)) {
        	c.moveToFirst();
        	CommonUtils.logDebug(LOG_TAG, "getWidgetPublishedContentCount() c.getCount()=" + c.getCount());
        	c.close();
        	return c.getCount();
        }
        c.close();

        return 0;
    }

    /**
     * Looks up genre ids for a set of content ids. It builds one content_id = ? placeholder per
     * id, joins them with or, and binds delId directly as the arguments. Example: three ids
     * produce content_id = ? or content_id = ? or content_id = ?. A content id stored under
     * several genres yields several entries, so the result can be longer than delId. Null or empty
     * input, or no match, returns null.
     */
    public String[] getWidgetContentGenreId(final String[] delId) {
        if(delId != null && delId.length > 0)
        {
            final StringBuffer sqlBuff = new StringBuffer();
            sqlBuff.append(" select a.publish_start,a.genre_id" );
            sqlBuff.append(" from widget_content a " );
            sqlBuff.append(" where ");
            for(int i=0; i<delId.length; i++){
                sqlBuff.append("content_id = ?");
                if(delId.length > i+1){
                    sqlBuff.append(" or ");
                }
            }
            sqlBuff.append(" order by a."+"publish_start"+" asc " );

            CommonUtils.logDebug(LOG_TAG, "getWidgetContentGenreId sql :: "+sqlBuff.toString());

            final Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(),delId);

            if ((c != null) && (c.getCount() >0)) {
                c.moveToFirst();

                final String[] strBuff = new String[c.getCount()];

                for (int i = 0; i < c.getCount(); i++) {

                    strBuff[i] = c.getString(1);
                    CommonUtils.logDebug(LOG_TAG, "getWidgetContentGenreId -----ContentGenreId::"+c.getString(1));
                    c.moveToNext();
                }
                c.close();
                return strBuff;
            }
            c.close();
        }
        return null;
    }

    /**
     * デフォルトウィジェットコンテンツIDの取得
     * @param deleteLimitCount
     * @return コンテンツID一覧
     */
    public String[] getDefaultWidgetContentId(final int deleteLimitCount) {
        // Selects published rows whose content_id starts with 0010, oldest publish_start first, up
        // to deleteLimitCount. DeleteExceededData removes these rows first. Returns null when none
        // match.
        final StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append(" select a.publish_start,a.content_id" );
        sqlBuff.append(" from widget_content a " );
        sqlBuff.append(" where content_id like '0010%' ");
        sqlBuff.append(" and publish_flag = 1 ");
        sqlBuff.append(" order by a."+"publish_start"+" asc, a.content_id asc, a.genre_id asc " );
        sqlBuff.append(" limit " +deleteLimitCount);

        CommonUtils.logDebug(LOG_TAG, "getDefaultWidgetContentId sql::"+sqlBuff.toString());

        final Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(), null);

        if ((c != null) && (c.getCount() >0)) {
            c.moveToFirst();

            final String[] strBuff = new String[c.getCount()];

            for (int i = 0; i < c.getCount(); i++) {

                strBuff[i] = c.getString(1);
                CommonUtils.logDebug(LOG_TAG, "getDefaultWidgetContentId -----Default Content::"+c.getString(1));
                c.moveToNext();
            }
            c.close();
            return strBuff;
        }
        c.close();
        return null;
    }

    // Genre ids of the published rows that match where, in the order getDefaultWidgetContentId
    // (publish_start) or getDelivEndWidgetContentId (publish_end) gives their content ids.
    private String[] getWidgetGenreId(final String where, final String[] whereArgs, final String orderColumn,
            final int deleteLimitCount) {
        // The where text is concatenated into the SQL, and its values go through whereArgs. The
        // ordering repeats that of the content-id query each call pairs with, so index i of both
        // arrays is one row.
        final Cursor c = mDbHelper.getDb().rawQuery(" select a.genre_id from widget_content a "
                + " where " + where + " and publish_flag = 1 "
                + " order by a." + orderColumn + " asc, a.content_id asc, a.genre_id asc limit " + deleteLimitCount, whereArgs);
        // Unlike the other list methods here, this one returns an empty array, never null, when
        // nothing matches.
        final String[] strBuff = new String[c.getCount()];
        // From the cursor's start position before the first row, moveToNext visits each row once,
        // so i ends equal to getCount.
        for (int i = 0; c.moveToNext(); i++) {
            strBuff[i] = c.getString(0);
        }
        c.close();
        return strBuff;
    }

    /**
     * 配信期間終了のコンテンツIDを取得
     * @param deleteLimitCount
     */
    public String[] getDelivEndWidgetContentId(final int deleteLimitCount)
    {
        final Date nowDate = new Date();
        SimpleDateFormat formatter
            = new SimpleDateFormat ("yyyyMMddHHmmss");
        final StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append(" select a.publish_end,a.content_id" );
        sqlBuff.append(" from widget_content a " );
        // A row whose publish_end is at or before now has left its window. This is the exact
        // complement of the upper bound the display queries use, so each published row past its
        // end second qualifies.
        sqlBuff.append(" where publish_end <= '" + formatter.format(nowDate) + "'");
        sqlBuff.append(" and publish_flag = 1 ");
        sqlBuff.append(" order by a."+"publish_end"+" asc, a.content_id asc, a.genre_id asc " );
        sqlBuff.append(" limit " +deleteLimitCount);

        CommonUtils.logDebug(LOG_TAG, "getDelivEndWidgetContentId sql::"+sqlBuff.toString());

        final Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(), null);

        // Returns null when no published row has ended.
        if ((c != null) && (c.getCount() >0)) {
            c.moveToFirst();

            final String[] strBuff = new String[c.getCount()];

            for (int i = 0; i < c.getCount(); i++) {

                strBuff[i] = c.getString(1);
                CommonUtils.logDebug(LOG_TAG, "getDelivEndWidgetContentId -----Deliv End Content::"+c.getString(1));
                c.moveToNext();
            }
            c.close();
            return strBuff;
        }
        c.close();
        return null;
    }


    /**
     * 上限を超えるデータ分を削除
     */
    public void DeleteExceededData()
    {
        CommonUtils.logDebug(LOG_TAG, "DeleteExceededData start");
        // 上限
        final int UPPER_LIMIT = 10;
        // パターン
        int nPattern = 0;

        // Only published, in-use rows count toward the cap. Example: thirteen such rows give
        // nDeleteCount 3.
        int nowCount = getWidgetPublishedContentCount();
        if(nowCount > UPPER_LIMIT)
        {
            int nDeleteCount = nowCount - UPPER_LIMIT;

            CommonUtils.logDebug(LOG_TAG, "DeleteExceededData TargetDeleteCount ["+nDeleteCount+"]");

            // 削除対象数があるあいだループ
            while(nDeleteCount > 0){
                String[] delId = null;
                String[] genreIdArray = null;
                int delCnt = 0;
                // Each pattern runs at most once, and the next one runs only while rows remain to
                // delete. Because each delCnt is at most nDeleteCount, the count never goes below
                // zero. Pattern 3 reaches default, which zeroes the count, so the loop makes at
                // most four passes.
                switch(nPattern){
                case 0:
                    // 優先順位1
                    // デフォルトコンテンツ削除
                    delId = getDefaultWidgetContentId(nDeleteCount);
                    // This uses the same filter and order as getDefaultWidgetContentId, so
                    // genreIdArray[i] is the genre of delId[i].
                    genreIdArray = getWidgetGenreId("content_id like '0010%'", null, "publish_start", nDeleteCount);
                    if(delId!=null && delId.length>0){
                        delCnt = 0;
                        for(int i = 0; i < delId.length; i++){
                            this.oldDateDelete(delId[i],genreIdArray[i]);
                            delCnt++;
                        }
                        CommonUtils.logDebug(LOG_TAG, "DeleteExceededData Delete default content count [" + delCnt + "]");
                    }
                    // delCnt counts delete calls, one per fetched id. Example continuing from 3:
                    // one default row removed leaves 2, so pattern 1 runs next.
                    nDeleteCount -= delCnt;

                    CommonUtils.logDebug(LOG_TAG, "DeleteExceededData after delete default TargetDeleteCount [" + nDeleteCount + "]");

                    if(nDeleteCount > 0){
                        // 優先順位1終了かつ、対象データをまだ削除するなら次の優先順に移行。
                        nPattern = 1;
                    }

                    break;
                case 1:
                    // 優先順位2
                    // 配信期間終了コンテンツ削除
                    delId = getDelivEndWidgetContentId(nDeleteCount);
                    // Now is formatted again here and bound as an argument, while
                    // getDelivEndWidgetContentId formats its own copy. The filter, order and limit
                    // otherwise match, so the arrays pair by index.
                    genreIdArray = getWidgetGenreId("publish_end <= ?",
                            new String[] {new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())}, "publish_end", nDeleteCount);
                    if(delId!=null && delId.length>0){
                        delCnt = 0;
                        for(int i = 0; i < delId.length; i++){
                            this.oldDateDelete(delId[i],genreIdArray[i]);
                            delCnt++;
                        }
                        CommonUtils.logDebug(LOG_TAG, "DeleteExceededData Delete deliv end content count [" + delCnt + "]");
                    }
                    // Example: with no ended rows, delCnt stays 0, the count stays at 2, and
                    // pattern 2 runs on the next pass.
                    nDeleteCount -= delCnt;

                    CommonUtils.logDebug(LOG_TAG, "DeleteExceededData after delete deliv end TargetDeleteCount [" + nDeleteCount + "]");

                    if(nDeleteCount > 0){
                        // 優先順位2終了かつ、対象データをまだ削除するなら次の優先順に移行。
                        nPattern = 2;
                    }

                    break;
                case 2:
                    // 優先順位3
                    // 公開開始日の古いコンテンツから削除
                    delId = getWidgetContentOldData(nDeleteCount);
                    // This last step takes the oldest rows of the whole table by publish_start,
                    // including waiting and unused rows, paired by the shared ordering of the two
                    // queries.
                    genreIdArray = getWidgetContentGenreId(nDeleteCount);
                    if(delId!=null && delId.length>0){
                        delCnt = 0;
                        for(int i = 0; i < delId.length; i++){
                            this.oldDateDelete(delId[i],genreIdArray[i]);
                            delCnt++;
                        }
                        CommonUtils.logDebug(LOG_TAG, "DeleteExceededData Delete old content count [" + delCnt + "]");
                    }
                    // Example: removing the two oldest rows brings the count to 0, and the loop
                    // ends without reaching default.
                    nDeleteCount -= delCnt;

                    CommonUtils.logDebug(LOG_TAG, "DeleteExceededData after delete old TargetDeleteCount [" + nDeleteCount + "]");

                    if(nDeleteCount > 0){
                        // 優先順位3終了かつ、対象データをまだ削除するなら無限ループ防止の為やめる。
                        nPattern = 3;
                    }

                    break;

                default:

                    // Reached only from pattern 3, after all three deletion steps have run.
                    // Zeroing the count ends the loop even though rows are still above the cap.
                    CommonUtils.logDebug(LOG_TAG, "DeleteExceededData Unexpected Pattern. Loop end.");

                    // 無限ループ防止の為ループ終了
                    nDeleteCount = 0;

                    break;
                }

            }

        }
    }
    /**
     * パブリッシュ済みIDの取得
     * @return コンテンツID一覧
     */
    public String[] getPublishedContentId()
    {
        // Lists the content ids of every published row, regardless of use_flag or window, sorted
        // by content_id. A content id stored under several genres appears once per row. Returns
        // null when there are none.
        final StringBuffer sqlBuff = new StringBuffer();
        sqlBuff.append(" select a.content_id" );
        sqlBuff.append(" from widget_content a " );
        sqlBuff.append(" where publish_flag = 1 " );
        sqlBuff.append(" order by a."+"content_id"+" asc " );

        CommonUtils.logDebug(LOG_TAG, "getPublishedContentId sql::"+sqlBuff.toString());

        final Cursor c = mDbHelper.getDb().rawQuery(sqlBuff.toString(), null);

        if ((c != null) && (c.getCount() >0)) {
            c.moveToFirst();

            final String[] strBuff = new String[c.getCount()];

            for (int i = 0; i < c.getCount(); i++) {

                strBuff[i] = c.getString(0);
                CommonUtils.logDebug(LOG_TAG, "getPublishedContentId -----Published Content::"+c.getString(0));
                c.moveToNext();
            }
            c.close();
            return strBuff;
        }
        c.close();
        return null;
    }


}
