/*
 * Keeps image cache records in image_cach_info, one row per image id with its last-update date and
 * local file path. insertItemImage adds a record only when its id is new, update rewrites a record
 * chosen by the old id, and getItemImage and getAllData read records back into ItemImage objects.
 * isExistItemImage is the existence test that insertItemImage relies on.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.ItemImage;

public class ImageCacheInfoDao extends BaseDao<ItemImage> {

    public ImageCacheInfoDao(Context context) {
        super(context);
    }

    public String insertItemImage(ItemImage obj) {
        // Returns two kinds of value. For a new id it returns the row id from
        // SQLiteDatabase.insert as text, or "-1" if the insert fails; for an id already stored it
        // returns the caller's own id and leaves the row unchanged. obj must be non-null, because
        // a null one reaches the getters on the insert path.
        if (!isExistItemImage(obj)) {
            ContentValues values = new ContentValues();
            values.put("last_update_date", obj.getLastUpdate());
            values.put("_id", obj.getId());
            values.put("local_path", obj.getPath());
            return String.valueOf(this.mDbHelper.getDb().insert("image_cach_info", null, values));
        } else {
            return obj.getId();
        }
    }

    @Override
    public void update(ItemImage prevLink, ItemImage nextLink) {
        // Returns unless both items are non-null; prevLink's id picks the row, and nextLink's id
        // replaces _id only when it is non-empty.
        if (!((nextLink != null) & (prevLink != null)))
            return;

        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(nextLink.getId())) {
            values.put("_id", nextLink.getId());
        }
        values.put("last_update_date", nextLink.getLastUpdate());
        values.put("local_path", nextLink.getPath());

        // Concatenating with "" turns a null prevLink id into the text "null".
        this.mDbHelper.getDb().update("image_cach_info", values, "_id = ?",
                new String[] {
                        "" + prevLink.getId()
                });
    }

    @Override
    public long insert(ItemImage obj) {
        return -1;
    }

    @Override
    public long delete(ItemImage obj) {
        if (obj != null) {
            return this.mDbHelper.getDb().delete("image_cach_info", "_id = ? ", new String[] {
                obj.getId()
            });
        }
        return -1;
    }

    @Override
    public ArrayList<ItemImage> getAllData() {
        String sql = "select a._id, a.last_update_date, a.local_path from image_cach_info a";
        Cursor cursor = this.mDbHelper.getDb().rawQuery(sql, null);
        ArrayList<ItemImage> itemsList = new ArrayList<ItemImage>();

        try {
            while (cursor.moveToNext()) {
                ItemImage item = new ItemImage();
                // _id is read with getInt and turned back into text, so a stored id of 42 comes
                // back as "42"; getItemImage reads the same column with getString.
                item.setId(cursor.getInt(cursor.getColumnIndex("_id")) + "");
                item.setLastUpdate(cursor.getString(cursor.getColumnIndex("last_update_date")));
                item.setPath(cursor.getString(cursor.getColumnIndex("local_path")));
                itemsList.add(item);
            }
        } finally {
            cursor.close();
        }
        return itemsList;
    }

    public void deleteAllData() {
        // A null where clause deletes every row.
        this.mDbHelper.getDb().delete("image_cach_info", null, null);
    }

    /**
     * Returns false for a null image or an id with no row; insertItemImage uses it to avoid adding
     * a second row for the same id.
     */
    private boolean isExistItemImage(ItemImage obj) {
        boolean isExist = false;
        if (obj != null) {
            String sql = "select a._id from image_cach_info a" + " where a._id = ? ";
            Cursor cursor = this.mDbHelper.getDb().rawQuery(sql, new String[] {
                obj.getId()
            });
            try {
                int count = cursor.getCount();
                if (count > 0) {
                    isExist = true;
                }
            } finally {
                cursor.close();
            }
        }
        return isExist;
    }

    private String getItemImageId(ItemImage obj) {
        String id = "";

        if (obj != null) {
            String sql = "select a._id from image_cach_info a" + " where a._id = ? ";
            Cursor cursor = this.mDbHelper.getDb().rawQuery(sql, new String[] {
                obj.getId()
            });
            try {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    id = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }

    public ItemImage getItemImage(String itemId) {
        // Columns are read by position below, so this select order (id, date, path) must be kept.
        String sqlStr = "select a._id, a.last_update_date, a.local_path";
        sqlStr += " from image_cach_info a where a._id = ?";

        Cursor cursor = this.mDbHelper.getDb().rawQuery(sqlStr, new String[] {
                String.valueOf(itemId)
        });
        try {
            // Only the first match is returned; no match gives null, after the cursor is closed.
            if (cursor.moveToNext()) {
                ItemImage imageItem = new ItemImage();
                imageItem.setId(cursor.getString(0));
                imageItem.setLastUpdate(cursor.getString(1));
                imageItem.setPath(cursor.getString(2));
                return imageItem;
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    @Override
    public void insertList(ArrayList<ItemImage> list) {

    }

}
