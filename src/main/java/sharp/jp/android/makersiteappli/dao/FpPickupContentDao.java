/*
 * Stores GenreAds entries in the fp_pickup table and reads them back, keeping the ad and icon
 * images as columns of the same row rather than as separate image records. insert flattens one
 * object into a row. createFpPickupItem rebuilds an object from a select * cursor, and both
 * getAllData and getItem go through that mapper. insertList wraps a batch of inserts in one
 * transaction, and deleteAllData empties the table.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.Iterator;

import sharp.jp.android.makersiteappli.models.GenreAds;
import sharp.jp.android.makersiteappli.models.ItemImage;

public class FpPickupContentDao extends BaseDao<GenreAds> {

    public FpPickupContentDao(Context context) {
        super(context);
    }

    @Override
    public long insert(GenreAds obj) {
        // A null entry returns -1 without touching the database. Unlike DragItemDao.insert there
        // is no existence check, so whether a repeated _id is rejected depends on the table's
        // constraints; a failed insert returns -1.
        if (obj == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("_id", obj.getId());
        values.put("content_type", obj.getContentType());
        values.put("archive_type", obj.getArchiveType());
        values.put("binary_data", obj.getBinaryData());
        values.put("save_path", obj.getSavePath());
        values.put("need_auth", obj.getNeedAuth());
        values.put("last_update", obj.getLastUpdate());
        values.put("sub_data", obj.getSubData());
        values.put("content_title", obj.getTitle());
        values.put("content_description", obj.getDescription());
        values.put("content_copyright", obj.getCopyright());
        values.put("content_complement", obj.getComplement());
        values.put("content_height", obj.getHeight());
        values.put("content_scoring_target_flag", obj.getScoringTarget());
        values.put("new_flag", obj.getNewFlag());
        values.put("members_flag", obj.getMembersFlag());

        // ad_image
        ItemImage adImage = obj.getAdImage();
        // A null image leaves its three columns out of the values, so this insert does not set
        // them.
        if (adImage != null) {
            values.put("ad_image_id", adImage.getId());
            values.put("ad_image_path", adImage.getPath());
            values.put("ad_image_last_update", adImage.getLastUpdate());
        }

        // icon_image
        ItemImage iconImage = obj.getIconImage();
        if (iconImage != null) {
            values.put("icon_image_id", iconImage.getId());
            values.put("icon_image_path", iconImage.getPath());
            values.put("icon_image_last_update", iconImage.getLastUpdate());
        }

        return this.mDbHelper.getDb().insert("fp_pickup", null, values);
    }

    @Override
    public long delete(GenreAds obj) {
        if (obj != null)
            return this.mDbHelper.getDb().delete("fp_pickup", "_id = ? ", new String[] {
                obj.getId()
            });
        return -1;
    }

    public void deleteAllData() {
        // Removes every row, with no condition.
        this.mDbHelper.getDb().execSQL(" delete from fp_pickup");
    }

    @Override
    public ArrayList<GenreAds> getAllData() {
        // select * returns every table column, and createFpPickupItem looks each one up by name.
        String sql = "select * from fp_pickup";
        Cursor cursor = this.mDbHelper.getDb().rawQuery(sql, null);
        ArrayList<GenreAds> itemsList = new ArrayList<GenreAds>();

        try {
            while (cursor.moveToNext()) {
                GenreAds item = createFpPickupItem(cursor);
                itemsList.add(item);
            }
        } finally {
            cursor.close();
        }
        return itemsList;
    }

    /**
     * Reads the current row without moving the cursor. Each scalar column must be in the result,
     * since its index is used directly.
     */
    private GenreAds createFpPickupItem(Cursor cursor) {
        GenreAds item = new GenreAds();

        item.setId(cursor.getString(cursor.getColumnIndex("_id")));
        item.setContentType(cursor.getInt(cursor.getColumnIndex("content_type")));
        item.setArchiveType(cursor.getInt(cursor.getColumnIndex("archive_type")));
        item.setBinaryData(cursor.getString(cursor.getColumnIndex("binary_data")));
        item.setSavePath(cursor.getString(cursor.getColumnIndex("save_path")));
        item.setNeedAuth(cursor.getInt(cursor.getColumnIndex("need_auth")));
        item.setLastUpdate(cursor.getString(cursor.getColumnIndex("last_update")));
        item.setSubData(cursor.getString(cursor.getColumnIndex("sub_data")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("content_title")));
        item.setDescription(cursor.getString(cursor.getColumnIndex("content_description")));
        item.setCopyright(cursor.getString(cursor.getColumnIndex("content_copyright")));
        item.setComplement(cursor.getString(cursor.getColumnIndex("content_complement")));
        item.setHeight(cursor.getInt(cursor.getColumnIndex("content_height")));
        item.setScoringTarget(cursor.getInt(cursor.getColumnIndex("content_scoring_target_flag")));
        item.setNewFlag(cursor.getInt(cursor.getColumnIndex("new_flag")));
        item.setMembersFlag(cursor.getInt(cursor.getColumnIndex("members_flag")));

        // ad_image
        int colIndex = cursor.getColumnIndex("ad_image_id");
        // The -1 test checks whether the column is in the result set, not whether it holds a
        // value. With select * on a table that has the column, an ItemImage is built even when all
        // three image columns are NULL, and that image then has null fields.
        if (colIndex != -1) {
            ItemImage imgAd = new ItemImage();
            imgAd.setId(cursor.getString(cursor.getColumnIndex("ad_image_id")));
            imgAd.setPath(cursor.getString(cursor.getColumnIndex("ad_image_path")));
            imgAd.setLastUpdate(cursor.getString(cursor.getColumnIndex("ad_image_last_update")));
            item.setAdImage(imgAd);
        }

        // icon_image
        colIndex = cursor.getColumnIndex("icon_image_id");
        if (colIndex != -1) {
            ItemImage imgIcon = new ItemImage();
            imgIcon.setId(cursor.getString(cursor.getColumnIndex("icon_image_id")));
            imgIcon.setPath(cursor.getString(cursor.getColumnIndex("icon_image_path")));
            imgIcon.setLastUpdate(cursor.getString(cursor.getColumnIndex("icon_image_last_update")));
            item.setIconImage(imgIcon);
        }

        return item;
    }

    public GenreAds getItem(String fp_id) {
        String sql = "select * from fp_pickup where _id = ?";
        Cursor cursor = this.mDbHelper.getDb().rawQuery(sql, new String[] {
            fp_id
        });
        GenreAds item = null;

        try {
            // No matching row gives null; the cursor is still closed in finally.
            if (cursor.getCount() <= 0) {
                return null;
            }

            cursor.moveToFirst();
            item = createFpPickupItem(cursor);
        } finally {
            cursor.close();
        }
        return item;
    }

    @Override
    public void insertList(ArrayList<GenreAds> list) {
        // A null or empty list returns before any transaction is opened.
        if ((list == null) || (list.size() == 0)) {
            return;
        }

        // All inserts run in one transaction, which is committed only if setTransactionSuccessful
        // is reached.
        this.mDbHelper.getDb().beginTransaction();
        try {
            Iterator<GenreAds> localIterator = list.iterator();
            while (localIterator.hasNext()) {
                GenreAds obj = localIterator.next();
                insert(obj);
            }

            this.mDbHelper.getDb().setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            this.mDbHelper.getDb().endTransaction();
        }
    }

    @Override
    public void update(GenreAds prevLink, GenreAds nextLink) {

    }

}
