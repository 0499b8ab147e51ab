/*
 * Stores and reads rows of the top_item table whose children are TopDragItem records, keeping only
 * size, type and position for each row. Writes go through insert, which adds the parent row and
 * then hands each child to DragItemDao after stamping it with the parent id; insertList runs many
 * inserts in one transaction. Reads turn cursor rows into TopItem objects; getAllData and
 * getListTopTitle also fill the children from DragItemDao.getListItem using the same id, while
 * getTopItem returns the row alone. Each query closes its cursor in a finally block.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TopItem;

public class TopDragItemDao extends BaseDao<TopItem<TopDragItem>> {

    /**
     * コンテキストオブジェクト
     * @param context
     */
    public TopDragItemDao(Context context) {
        super(context);
    }

    @Override
    public long insert(TopItem<TopDragItem> obj) {
        ContentValues values = new ContentValues();
        values.put("_id", obj.getId());
        values.put("top_item_size", obj.getSize());
        values.put("top_item_type", obj.getType());
        values.put("top_item_position", obj.getPosition());
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be written,
        // for example because the _id already exists. That reply decides whether the children
        // below are written.
        long reply = mDbHelper.getDb().insert("top_item", null,
                values);
        ArrayList<TopDragItem> dragItems = obj.getItems();
        DragItemDao dragitem = new DragItemDao(mContext);
        // Children are written only after the parent row exists: with a reply of -1, or a null
        // list, no child is inserted.
        if (dragItems != null && reply > 0) {
            for (TopDragItem items : dragItems) {
                // A NumberFormatException from one child is caught inside the loop, so the
                // remaining children are still inserted.
                try {
                    // Each child is tied to its parent by copying the parent's id into it before
                    // DragItemDao.insert stores it.
                    items.setTopItemId(obj.getId());
                    dragitem.insert(items);
                } catch (NumberFormatException nfe) {
                }
            }
        }
        // The result reflects only the parent row, not how many children were stored.
        return reply;
    }

    @Override
    public void update(TopItem<TopDragItem> obj,
            TopItem<TopDragItem> newObj) {
        ContentValues values = new ContentValues();
        // The key is replaced only when the new object has a non-empty id; otherwise the row keeps
        // its old _id. Child items are not changed here.
        if (!TextUtils.isEmpty(newObj.getId())){
            values.put("_id", newObj.getId());
        }
        values.put("top_item_size", newObj.getSize());
        values.put("top_item_position", newObj.getPosition());
        values.put("top_item_type", newObj.getType());
        // The row to change is found by the old object's id, so a new id in newObj renames that
        // row's key.
        mDbHelper.getDb().update("top_item", values,
                "_id = ?", new String[] {
                    "" + obj.getId()
                        });
    }

    @Override
    public long delete(TopItem<TopDragItem> obj) {
        // Returns the number of top_item rows removed; the child rows that insert wrote are not
        // deleted here.
        return mDbHelper.getDb().delete("top_item",
                "_id = ? ", new String[] {
                obj.getId()
                    });
    }

    public void deleteAllData(int type){
            // Removes every top_item row of the given type, with the type passed as a bound
            // argument.
            mDbHelper.getDb().execSQL(
                    " delete from top_item where top_item_type = ? "
                            , new Integer[]{type});
    }

    @Override
    public ArrayList<TopItem<TopDragItem>> getAllData() {
        String sql = "select a._id, a.top_item_size, a.top_item_type, a.top_item_position"
                + " from top_item a";
        Cursor cur = mDbHelper.getDb().rawQuery(sql, null);
        TopItem<TopDragItem> topItem = null;
        ArrayList<TopItem<TopDragItem>>  topItemList = new ArrayList<TopItem<TopDragItem>>();
        DragItemDao itemDao = new DragItemDao(mContext);
        try {
            while (cur.moveToNext()) {
                topItem = new TopItem<TopDragItem>();
                // _id is read as an integer and turned back into a string; a stored 12 becomes
                // "12". That string is also the key used to load the children below.
                topItem.setId("" + cur.getInt(cur.getColumnIndex("_id")));
                topItem.setSize(cur.getInt(cur.getColumnIndex("top_item_size")));
                topItem.setPosition(cur.getInt(cur
                        .getColumnIndex("top_item_position")));
                topItem.setType(cur.getInt(cur.getColumnIndex("top_item_type")));
                // Children are loaded for each row through DragItemDao.getListItem, so every
                // returned TopItem carries its drag items.
                topItem.setItems(itemDao.getListItem("" + cur.getInt(cur.getColumnIndex("_id"))));
                topItemList.add(topItem);
            }
        } finally {
            cur.close();
        }
        return topItemList;
    }

    /**
     * Topタイトル内容を取得
     * 
     * @return ArrayList<TopItem<TopDragItem>>
     */
    public ArrayList<TopItem<TopDragItem>> getListTopTitle(final int item_type) {
        // Only rows of item_type are selected, with the int written directly into the SQL text.
        String sql = "select a._id, a.top_item_size, a.top_item_type, a.top_item_position"
                + " from top_item a where a.top_item_type = " + item_type;

        Cursor cur = mDbHelper.getDb().rawQuery(sql, null);
        TopItem<TopDragItem> topItem = null;
        ArrayList<TopItem<TopDragItem>> topItemList = new ArrayList<TopItem<TopDragItem>>();
        DragItemDao itemDao = new DragItemDao(mContext);
        try {
            while (cur.moveToNext()) {
                topItem = new TopItem<TopDragItem>();
                topItem.setId(cur.getString(cur.getColumnIndex("_id")));
                topItem.setSize(cur.getInt(cur.getColumnIndex("top_item_size")));
                topItem.setPosition(cur.getInt(cur
                        .getColumnIndex("top_item_position")));
                // The type comes from the argument rather than the column, because every selected
                // row matched it.
                topItem.setType(item_type);
                topItem.setItems(itemDao.getListItem(
                        cur.getString(cur.getColumnIndex("_id"))));
                topItemList.add(topItem);
            }
        } finally {
            cur.close();
        }
        return topItemList;
    }

    @Override
    public void insertList(ArrayList<TopItem<TopDragItem>> arrayList) {
        // A null or empty list returns before any transaction is opened.
        if (arrayList == null|| arrayList.size() == 0) {
            return;
        }
        mDbHelper.getDb().beginTransaction();
        try {
            for (TopItem<TopDragItem> obj : arrayList) {
                insert(obj);
            }
            // Reached only when no SQLException left the loop; if one did, it is caught here and
            // endTransaction rolls back the parent rows written in this call.
            mDbHelper.getDb().setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            mDbHelper.getDb().endTransaction();
        }
    }

    /**
     * 1つのデータの存在チェック
     * 
     * @param type
     * @return int
     */
    public int getCount(int type) {
        String sql = "select * from top_item where top_item_type = " + type;
        Cursor cur = mDbHelper.getDb().rawQuery(sql, null);
        try {
            // Counts the rows of the given type; three rows of type 2 give 3, and no rows give 0.
            return cur.getCount();
        } catch (SQLException e) {
        } finally {
            cur.close();
        }
        return -1;
    }

    /**
     * 1つのデータを取得する
     * 
     * @param topItemId
     * @return TopItem<TopDragItem>
     */
    public TopItem<TopDragItem> getTopItem(String topItemId) {
        String sql = "select a._id, a.top_item_size, a.top_item_type, a.top_item_position"
                + " from top_item a where a._id = ?";
        Cursor cur = mDbHelper.getDb().rawQuery(sql, new String[] {
                String.valueOf(topItemId)
        });
        TopItem<TopDragItem> topItem = null;
        try {
            // With no row for the id, null is returned, and the finally block still closes the
            // cursor.
            if (cur.getCount() <= 0) {
                return null;
            }
            cur.moveToFirst();
            topItem = new TopItem<TopDragItem>();
            topItem.setId(cur.getString(cur.getColumnIndex("_id")));
            topItem.setSize(cur.getInt(cur.getColumnIndex("top_item_size")));
            topItem.setPosition(cur.getInt(cur
                    .getColumnIndex("top_item_position")));
            // Only the head columns are filled; unlike getAllData, no child items are loaded.
            topItem.setType(cur.getInt(cur.getColumnIndex("top_item_type")));
        } catch (SQLException e) {
            topItem = null;
        } finally {
            cur.close();
        }
        return topItem;

    }

    /**
     * DragItemの順番を更新する 
     * @param item
     * @param position
     * @return {@code int} 
     */
    protected int updateTopDragItemPos(TopItem<TopDragItem> item, int position) {
        // Returns -1 for a null item or an item with an empty id, without touching the database.
        if (item == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(item.getId())) {
            values.put("top_item_position", position);
        } else {
            return -1;
        }
        // Only top_item_position changes. The result is the number of rows updated, which is 0
        // when no row has that id.
        return mDbHelper.getDb().update("top_item", values, "_id = ?",
                new String[] {
                    ""+ item.getId()
                        });
    }
}
