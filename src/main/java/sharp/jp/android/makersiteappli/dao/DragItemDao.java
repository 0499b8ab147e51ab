/*
 * Persists drag items in the drag_item table and rebuilds TopDragItem objects from it, resolving
 * their image references through ImageItemDao. Writes go through insert, update, delete and the
 * two single-column updaters. Reads use one select list, built in createSqlParts and repeated in
 * getAllData, and one row mapper, createTopDragItem, which expects every column of that list in
 * the cursor. checkNew combines getItem with the updaters to mark a stored item new when an
 * incoming copy carries a later last-update value. Every query closes its cursor in a finally
 * block.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopDragItem;

public class DragItemDao extends BaseDao<TopDragItem> {
    public DragItemDao(Context context) {
        super(context);
    }

    @Override
    public long insert(TopDragItem obj) {
        // An item whose _id is already stored is left untouched and -1 is returned, so insert
        // never overwrites a row; changing an existing row goes through update.
        if (!isExistItem(obj)) {
            ContentValues values = new ContentValues();
            values.put("_id", obj.getId());
            values.put("drag_item_title", obj.getTitle());
            values.put("drag_item_desc", obj.getDescription());
            values.put("drag_item_top_item_id", obj.getTopItemId());
            values.put("drag_item_is_new", obj.getNewFlag());
            values.put("drag_item_scoring_target_flag", obj.getScoringTarget());
            values.put("drag_item_content_type", obj.getContentType());
            values.put("drag_item_archive_type", obj.getArchiveType());
            values.put("drag_item_binary_data", obj.getBinaryData());
            values.put("drag_item_save_path", obj.getSavePath());
            values.put("drag_item_need_auth", obj.getNeedAuth());
            values.put("drag_item_sub_data", obj.getSubData());
            values.put("drag_item_last_update", obj.getLastUpdate());

            // The three images are handed to ImageItemDao before the row is written, and each
            // image's own getId value, not anything insertItemImage returns, is stored as the
            // reference. getThumb, getFocusImage and getPressImage must therefore be non-null. The
            // drag_item_normal_image_id column is written only by update.
            ImageItemDao itemImageDao = new ImageItemDao(this.mContext);

            ItemImage itemImage = obj.getThumb();
            itemImageDao.insertItemImage(itemImage);
            values.put("drag_item_item_image_id", itemImage.getId());

            ItemImage focusImage = obj.getFocusImage();
            itemImageDao.insertItemImage(focusImage);
            values.put("drag_item_focus_image_id", focusImage.getId());

            ItemImage pressImage = obj.getPressImage();
            itemImageDao.insertItemImage(pressImage);
            values.put("drag_item_press_image_id", pressImage.getId());

            // Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails.
            return this.mDbHelper.getDb().insert("drag_item", null, values);
        } else {
            return -1;
        }
    }

    @Override
    public long delete(TopDragItem obj) {
        // Deletes by _id and returns the number of rows removed; a null item returns -1 without
        // touching the database.
        if (obj != null)
            return this.mDbHelper.getDb().delete("drag_item", "_id = ? ", new String[] {
                obj.getId()
            });
        return -1;
    }

    public void deleteAllData(int topItemType) {
        // Removes the drag items whose parent top item has the given type, found through the
        // subquery on top_item; a drag item whose drag_item_top_item_id matches no top_item row is
        // kept.
        this.mDbHelper.getDb().execSQL(
                " delete from drag_item where drag_item_top_item_id in "
                        + " (select _id from top_item " + " where top_item_type = ?)",
                new Integer[] {
                    topItemType
                });
    }

    @Override
    public ArrayList<TopDragItem> getAllData() {
        // This select list repeats the one in createSqlParts without the where clause; both must
        // name every column that createTopDragItem reads.
        String sql = "select a._id, a.drag_item_item_image_id, a.drag_item_title, a.drag_item_size, a.drag_item_desc, a.drag_item_last_update, a.drag_item_top_item_id, a.drag_item_is_new, a.drag_item_scoring_target_flag, a.drag_item_content_type, a.drag_item_archive_type, a.drag_item_binary_data, a.drag_item_save_path, a.drag_item_need_auth, a.drag_item_sub_data, a.drag_item_normal_image_id, a.drag_item_focus_image_id, a.drag_item_press_image_id from drag_item a";
        Cursor cursor = this.mDbHelper.getDb().rawQuery(sql, null);
        ArrayList<TopDragItem> itemsList = new ArrayList<TopDragItem>();
        ImageItemDao itemImageDao = new ImageItemDao(this.mContext);
        try {
            while (cursor.moveToNext()) {
                // The thumbnail is looked up here and passed in, while createTopDragItem looks up
                // the normal, focus and press images itself, so each row costs four image queries.
                ItemImage image = itemImageDao.getItemImage(cursor
                        .getString(cursor.getColumnIndex("drag_item_item_image_id")));
                itemsList.add(createTopDragItem(cursor, itemImageDao, image));
            }
        } finally {
            cursor.close();
        }
        return itemsList;
    }

    public ArrayList<TopDragItem> getListItem(String topItemId) {
        String sqlStr = createGetListItemSQL();
        // String.valueOf turns a null id into the text "null", which is then matched literally
        // against drag_item_top_item_id.
        Cursor cursor = this.mDbHelper.getDb().rawQuery(sqlStr, new String[] {
                String.valueOf(topItemId)
        });
        ArrayList<TopDragItem> listItems = new ArrayList<TopDragItem>();

        ImageItemDao itemImageDao = new ImageItemDao(this.mContext);

        try {
            while (cursor.moveToNext()) {
                TopDragItem item = createTopDragItem(cursor, itemImageDao, itemImageDao
                        .getItemImage(cursor.getString(cursor
                                .getColumnIndex("drag_item_item_image_id"))));
                listItems.add(item);
            }
        } finally {
            cursor.close();
        }
        return listItems;
    }

    /**
     * Maps the current cursor row to a TopDragItem without moving the cursor, so the caller must
     * position it first. Columns are found by name, so their order in the select list does not
     * matter, but every name read here must be present. The thumb comes from the caller; the other
     * three images are fetched by id through itemImageDao.
     */
    private TopDragItem createTopDragItem(Cursor cursor, ImageItemDao itemImageDao,
            ItemImage itemImage) {
        TopDragItem item = new TopDragItem();

        int colIndex = 0;

        // set id
        colIndex = cursor.getColumnIndex("_id");
        item.setId(cursor.getString(colIndex));

        // set thumb
        item.setThumb(itemImage);

        colIndex = cursor.getColumnIndex("drag_item_title");
        item.setTitle(cursor.getString(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_size");
        // drag_item_size is not written by insert or update in this class; a NULL value comes back
        // from getInt as 0.
        item.setSize(cursor.getInt(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_desc");
        item.setDescription(cursor.getString(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_last_update");
        item.setLastUpdate(cursor.getString(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_top_item_id");
        item.setTopItemId(cursor.getString(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_is_new");
        item.setNewFlag(cursor.getInt(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_scoring_target_flag");
        item.setScoringTarget(cursor.getInt(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_content_type");
        item.setContentType(cursor.getInt(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_archive_type");
        item.setArchiveType(cursor.getInt(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_binary_data");
        item.setBinaryData(cursor.getString(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_save_path");
        item.setSavePath(cursor.getString(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_need_auth");
        item.setNeedAuth(cursor.getInt(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_sub_data");
        item.setSubData(cursor.getString(colIndex));

        colIndex = cursor.getColumnIndex("drag_item_normal_image_id");
        item.setNormalImage(itemImageDao.getItemImage(cursor.getString(colIndex)));

        colIndex = cursor.getColumnIndex("drag_item_focus_image_id");
        item.setFocusImage(itemImageDao.getItemImage(cursor.getString(colIndex)));

        colIndex = cursor.getColumnIndex("drag_item_press_image_id");
        item.setPressImage(itemImageDao.getItemImage(cursor.getString(colIndex)));

        return item;
    }

    public TopDragItem getItem(String dragId) {
        String sqlStr = createGetItemSQL();
        Cursor cursor = this.mDbHelper.getDb().rawQuery(sqlStr, new String[] {
                String.valueOf(dragId)
        });
        TopDragItem item = null;

        try {
            // No matching row gives null; the finally block still closes the cursor on this early
            // return.
            if (cursor.getCount() <= 0) {
                return null;
            }

            // Only the first row is mapped, since _id selects a single item.
            cursor.moveToFirst();

            ImageItemDao itemImageDao = new ImageItemDao(this.mContext);

            item = createTopDragItem(cursor, itemImageDao, itemImageDao.getItemImage(cursor
                    .getString(cursor.getColumnIndex("drag_item_item_image_id"))));
        } finally {
            cursor.close();
        }
        return item;
    }

    private String createGetListItemSQL() {
        String sqlStr = createSqlParts();
        // The prefix ends in "where a.", so the appended condition must start with a bare column
        // name; here the query ends "where a.drag_item_top_item_id = ?".
        sqlStr += "drag_item_top_item_id = ?";
        return sqlStr;
    }

    private String createGetItemSQL() {
        String sqlStr = createSqlParts();
        // Produces "where a._id = ?", matching one row by its id.
        sqlStr += "_id = ?";
        return sqlStr;
    }

    /**
     * Returns true when a row with obj's _id exists, and false for a null item or no match; insert
     * relies on it to skip ids already stored.
     */
    public boolean isExistItem(TopDragItem obj) {
        boolean isExist = false;
        if (obj != null) {
            String sql = "select _id from drag_item a" + " where a._id = ? ";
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

    @Override
    public void update(TopDragItem prevLink, TopDragItem nextLink) {
        // prevLink selects the row by its id and nextLink supplies the new values, so the row's
        // _id itself can be changed.
        if ((nextLink == null) || (prevLink == null)) {
            return;
        }

        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(nextLink.getId())) {
            values.put("_id", nextLink.getId());
        }

        values.put("drag_item_title", nextLink.getTitle());
        values.put("drag_item_desc", nextLink.getDescription());
        // Image references are written only when the new id is non-empty; a null or empty id keeps
        // the stored reference rather than clearing it. The image objects themselves must be
        // non-null.
        if (!TextUtils.isEmpty(nextLink.getThumb().getId())) {
            values.put("drag_item_item_image_id", nextLink.getThumb().getId());
        }
        values.put("drag_item_last_update", nextLink.getLastUpdate());
        values.put("drag_item_top_item_id", nextLink.getTopItemId());
        values.put("drag_item_is_new", nextLink.getNewFlag());
        values.put("drag_item_scoring_target_flag", nextLink.getScoringTarget());
        values.put("drag_item_content_type", nextLink.getContentType());
        values.put("drag_item_archive_type", nextLink.getArchiveType());
        values.put("drag_item_binary_data", nextLink.getBinaryData());
        values.put("drag_item_save_path", nextLink.getSavePath());
        values.put("drag_item_need_auth", nextLink.getNeedAuth());
        values.put("drag_item_sub_data", nextLink.getSubData());

        if (!TextUtils.isEmpty(nextLink.getNormalImage().getId())) {
            values.put("drag_item_normal_image_id", nextLink.getNormalImage().getId());
        }
        if (!TextUtils.isEmpty(nextLink.getFocusImage().getId())) {
            values.put("drag_item_focus_image_id", nextLink.getFocusImage().getId());
        }
        if (!TextUtils.isEmpty(nextLink.getPressImage().getId())) {
            values.put("drag_item_press_image_id", nextLink.getPressImage().getId());
        }

        // Concatenating with "" turns a null prevLink id into the text "null".
        this.mDbHelper.getDb().update("drag_item", values, "_id = ?",
                new String[] {
                    "" + prevLink.getId()
                });
    }

   /**
    * Returns 1 when the item should show as new and 0 otherwise, including for a null item or one
    * not stored. For a stored item, a later incoming last-update value rewrites the stored value
    * and sets the new flag; otherwise the stored flag decides.
    */
   public int checkNew(TopDragItem obj) {
        if(obj == null){
            return 0;
        }
        TopDragItem objItem = getItem(obj.getId());
        if (objItem != null) {
            // String.compareTo compares character by character, so "9" counts as later than "10";
            // last-update values need a fixed-width format for this to follow time. Both the
            // incoming and the stored value must be non-null.
            if (obj.getLastUpdate().compareTo(objItem.getLastUpdate()) > 0) {
                updateLastUpdate(obj.getId(), obj.getLastUpdate());
                updateNewFlag(obj.getId(), 1);
                return 1;
            } else if (objItem.getNewFlag() == 1) {
                return 1;
            }
        }
        return 0;
    }

    public void updateNewFlag(String dragId, int newFlag) {
        // A null or empty id makes this a no-op; otherwise only the new-flag column of the
        // matching row changes.
        if (!TextUtils.isEmpty(dragId)) {
            ContentValues values = new ContentValues();
            values.put("drag_item_is_new", newFlag);

            this.mDbHelper.getDb().update("drag_item", values, "_id = ?",
                    new String[] {
                            dragId
                    });
        }
    }

    public void updateLastUpdate(String dragId, String lastUpdate) {
        // Same guard as updateNewFlag; only the last-update column of the matching row changes.
        if (!TextUtils.isEmpty(dragId)) {
            ContentValues values = new ContentValues();
            values.put("drag_item_last_update", lastUpdate);

            this.mDbHelper.getDb().update("drag_item", values, "_id = ?",
                    new String[] {
                            dragId
                    });
        }
    }

    private String createSqlParts() {
        // This column list must stay in step with the names createTopDragItem reads and with the
        // select in getAllData.
        String sqlStr = "select a._id, a.drag_item_item_image_id, a.drag_item_title, a.drag_item_size, a.drag_item_desc, a.drag_item_last_update, a.drag_item_top_item_id, a.drag_item_is_new, a.drag_item_scoring_target_flag, a.drag_item_content_type, a.drag_item_archive_type, a.drag_item_binary_data, a.drag_item_save_path, a.drag_item_need_auth, a.drag_item_sub_data, a.drag_item_normal_image_id, a.drag_item_focus_image_id, a.drag_item_press_image_id from drag_item a where a.";
        return sqlStr;
    }

    @Override
    public void insertList(ArrayList<TopDragItem> list) {

    }

}
