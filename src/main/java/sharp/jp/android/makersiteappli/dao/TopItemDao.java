/*
 * Keeps TopItem rows with Item children in the top_item table, storing content fields (kind,
 * title, description, content type, binary data, last update) next to size, type and position.
 * insert writes the parent row and then passes each Item, stamped with the parent id, to ItemDao;
 * insertList wraps many inserts in one transaction. Reads copy cursor columns onto TopItem
 * setters. getAllData, getListTopItem and selectTopItemByIdAndType also fill children from
 * ItemDao.getListItem using the row's _id, while getTopItemHeadOnly returns the row alone. Cursors
 * are closed in finally blocks.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.TopItem;

/**
 * TopItem data access object.
 * 
 */
public class TopItemDao extends BaseDao<TopItem<Item>> {

    /**
     * コンテキストオブジェクト
     * @param context
     */
    public TopItemDao(Context context) {
        super(context);
    }

    /**
     * Writes all head and content columns of obj into a single top_item row, then writes its
     * children.
     */
    @Override
    public long insert(TopItem<Item> obj) {
        ContentValues values = new ContentValues();
        values.put("_id", obj.getId());
        values.put("top_item_size", obj.getSize());
        values.put("top_content_kind", obj.getContentKind());
        values.put("top_item_type", obj.getType());
        values.put("top_item_position", obj.getPosition());
        values.put("top_item_title", obj.getContentTitle());
        values.put("top_item_description", obj
                .getContentDescription());
        values.put("top_item_content_type", obj.getContentType());
        values.put("top_item_binary_data", obj
                .getContentBinaryData());
        values.put("top_item_last_update", obj
                .getContentLastUpdate());
        // The returned row id is -1 when SQLite refuses the row, for example for a duplicate _id.
        // A positive value is required before any Item is written.
        long reply = mDbHelper.getDb().insert("top_item", null, values);
        ItemDao itemDao = new ItemDao(mContext);
        ArrayList<Item> items = obj.getItems();
        // A null item list, or a parent row that failed to insert, means no children are written.
        if (items != null && reply > 0) {
            for (Item i : items) {
                // Each child is inserted on its own, and a NumberFormatException is swallowed per
                // item, so one bad Item does not stop the rest.
                try {
                    // Stamping the parent id into each Item is what links it back; getListItem
                    // later finds children by this same id.
                    i.setTopItemId(obj.getId());
                    itemDao.insert(i);
                } catch (NumberFormatException nfe) {
                }
            }
        }
        // Only the parent insert result is returned; the outcome of the child inserts is not
        // reported.
        return reply;
    }

    @Override
    public void update(TopItem<Item> obj, TopItem<Item> newObj) {

        // Every content column is overwritten from newObj, so the row ends up holding exactly what
        // newObj carries; _id is the only column left alone, and only when newObj has an empty id.
        ContentValues values = new ContentValues();

        //1. TOP_CONTENT_ID
        if (!TextUtils.isEmpty(newObj.getId())){
            values.put("_id", newObj.getId());
        }

        //2. TOP_CONTENT_SIZE
        values.put("top_item_size", newObj.getSize());

        //3. Content Kind
        values.put("top_content_kind", newObj
                .getContentKind());

        //4. POSITION
        values.put("top_item_position", newObj.getPosition());

        //5. TOP_CONTENT_TYPE
        values.put("top_item_type", newObj.getType());

        //6. TOP_ITEM_TITLE
        values.put("top_item_title", newObj.getContentTitle());

        //7. TOP_CONTENT_DESCRIPTION
        values.put("top_item_description", newObj
                .getContentDescription());

        //8. TOP_CONTENT_DATA_TYPE
        values.put("top_item_content_type", newObj
                .getContentType());

        //9. TOP_CONTENT_BINARY_DATA
        values.put("top_item_binary_data", newObj
                .getContentBinaryData());

        //10. TOP_CONTENT_LAST_UPDATE
        values.put("top_item_last_update", newObj
                .getContentLastUpdate());

        // The row is found by the old object's id; a different non-empty id in newObj changes the
        // row's key. Child Items are untouched.
        mDbHelper.getDb().update("top_item", values,
                "_id = ?", new String[] {
                    "" + obj.getId()
                        });
    }

    @Override
    public long delete(TopItem<Item> obj) {
        // Returns how many top_item rows were removed; children stored through ItemDao stay in
        // place.
        return mDbHelper.getDb().delete("top_item",
                "_id = ? ", new String[] {
                obj.getId()
                    });
    }

    public void deleteAllData(int topItemType){
        // Clears every top_item row whose type matches, with the type passed as a bound argument.
        mDbHelper.getDb().execSQL(" delete from top_item where top_item_type = ? "
                , new Integer[]{topItemType});
    }

    @Override
    public ArrayList<TopItem<Item>> getAllData() {
        String sql = "select a._id, a.top_item_size, a.top_content_kind,"
                + " a.top_item_type, a.top_item_position, a.top_item_title,"
                + " a.top_item_description, a.top_item_content_type,"
                + " a.top_item_binary_data, a.top_item_last_update"
                + " from top_item a";

        // Reads every row regardless of type. The column indexes below are resolved once from this
        // cursor and reused for every row instead of being looked up per row.
        Cursor cur = mDbHelper.getDb().rawQuery(sql, null);
        TopItem<Item> topItem = null;
        ArrayList<TopItem<Item>> topItemList = new ArrayList<TopItem<Item>>();

        //titleID
        int indexTitleId = cur.getColumnIndex("_id");
        //titleSize
        int indexTitleSize = cur.getColumnIndex("top_item_size");
        //contentKind
        int indexContentKind = cur.getColumnIndex("top_content_kind");
        //position
        int indexPosition = cur.getColumnIndex("top_item_position");
        //titleType
        int indexTitleType = cur.getColumnIndex("top_item_type");
        //titleTitle
        int indexTitleTitle = cur.getColumnIndex("top_item_title");
        //titleDescription
        int indexTitleDescription = cur.getColumnIndex("top_item_description");
        //contentType
        int indexContentType = cur.getColumnIndex("top_item_content_type");
        //contentBinary
        int indexContentBinary = cur.getColumnIndex("top_item_binary_data");
        //lastUpdate
        int indexLastUpdate = cur.getColumnIndex("top_item_last_update");

        ItemDao itemDao = new ItemDao(mContext);
        try {
            while (cur.moveToNext()) {
                topItem = new TopItem<Item>();
                //titleID
                topItem.setId(cur.getString(indexTitleId));
                //titleSize
                topItem.setSize(cur.getInt(indexTitleSize));
                //contentKind
                topItem.setContentKind(cur.getInt(indexContentKind));
                //position
                topItem.setPosition(cur.getInt(indexPosition));
                //titleType
                topItem.setType(cur.getInt(indexTitleType));
                //titleTitle
                topItem.setContentTitle(cur.getString(indexTitleTitle));
                //titleDescription
                topItem.setContentDescription(cur
                        .getString(indexTitleDescription));
                //contentType
                topItem.setContentType(cur.getInt(indexContentType));
                //contentBinary
                topItem.setContentBinaryData(cur.getString(indexContentBinary));
                //lastUpdate
                topItem.setContentLastUpdate(cur.getString(indexLastUpdate));
                // Children are loaded using the row's _id string, the same value insert copied
                // into each Item.
                topItem.setItems(itemDao.getListItem(cur.getString(indexTitleId)));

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
     * @return ArrayList<TopItem<Item>>
     */
    public ArrayList<TopItem<Item>> getListTopItem(final int item_type) {

        // The type is bound as a string argument; the ORDER BY clause appended below depends on
        // it.
        String sql = "select a._id, a.top_item_size, a.top_content_kind,"
                + " a.top_item_type, a.top_item_position, a.top_item_title,"
                + " a.top_item_description, a.top_item_content_type,"
                + " a.top_item_binary_data, a.top_item_last_update"
                + " from top_item a where a.top_item_type = ?";
        // type 2 is ordered by position, type 104 keeps the table order
        if (item_type == 2) {
            sql = sql + " order by a.top_item_position";
        } else if (item_type != 104) {
            // Every other type, for example 5, ends with "order by a._id"; type 104 gets no ORDER
            // BY clause at all.
            sql = sql + " order by a._id";
        }
        Cursor cur = mDbHelper.getDb().rawQuery(sql, new String[]{String.valueOf(item_type)});
        // A null cursor gives null instead of an empty list, so callers see either null or a list
        // that may be empty.
        if (cur == null) {
            return null;
        }
        TopItem<Item> topItem = null;
        ArrayList<TopItem<Item>> topItemList = new ArrayList<TopItem<Item>>();

        //titleID
        int indexTitleId = cur.getColumnIndex("_id");
        //titleSize
        int indexTitleSize = cur.getColumnIndex("top_item_size");
        //contentKind
        int indexContentKind = cur.getColumnIndex("top_content_kind");
        //position
        int indexPosition = cur.getColumnIndex("top_item_position");
        //titleTitle
        int indexTitleTitle = cur.getColumnIndex("top_item_title");
        //titleDescription
        int indexTitleDescription = cur.getColumnIndex("top_item_description");
        //contentType
        int indexContentType = cur.getColumnIndex("top_item_content_type");
        //contentBinary
        int indexContentBinary = cur.getColumnIndex("top_item_binary_data");
        //contentLastUpdate
        int indexLastUpdate = cur.getColumnIndex("top_item_last_update");

        // One ItemDao serves every row in the loop below.
        ItemDao itemDao = new ItemDao(mContext);
        try {
            while (cur.moveToNext()) {
                // Each row becomes a new TopItem. Its type is set from item_type because the query
                // already matched it, and rows are added in the order the SQL chose.
                topItem = new TopItem<Item>();
                //titleID
                topItem.setId(cur.getString(indexTitleId));
                //titleSize
                topItem.setSize(cur.getInt(indexTitleSize));
                //contentKind
                topItem.setContentKind(cur.getInt(indexContentKind));
                //position
                topItem.setPosition(cur.getInt(indexPosition));
                //titleType
                topItem.setType(item_type);
                //titleTitle
                topItem.setContentTitle(cur.getString(indexTitleTitle));
                //titleDescription
                topItem.setContentDescription(cur.getString(indexTitleDescription));
                //contentType
                topItem.setContentType(cur.getInt(indexContentType));
                //contentBinary
                topItem.setContentBinaryData(cur.getString(indexContentBinary));
                //contentLastUpdate
                topItem.setContentLastUpdate(cur.getString(indexLastUpdate));

                // Each row's children come from ItemDao.getListItem with that row's _id, as in
                // getAllData.
                topItem.setItems(itemDao.getListItem(cur.getString(indexTitleId)));

                topItemList.add(topItem);
            }
        } finally {
            cur.close();
        }
        return topItemList;
    }

    /**
     * Loads one top_item row by _id with all head and content columns but none of its child Items.
     */
    public TopItem<Item> getTopItemHeadOnly(String topItemId){
        String sql = "select a._id, a.top_item_size, a.top_content_kind,"
                + " a.top_item_type, a.top_item_position, a.top_item_title,"
                + " a.top_item_description, a.top_item_content_type,"
                + " a.top_item_binary_data, a.top_item_last_update"
                + " from top_item a where a._id = ?";
        Cursor cur = mDbHelper.getDb().rawQuery(sql, new String[]{topItemId});
        if (cur == null) {
            return null;
        }
        // Stays null when no row matches, and that null is then the return value.
        TopItem<Item> topItem = null;

        //titleID
        int indexTitleId = cur.getColumnIndex("_id");
        //titleSize
        int indexTitleSize = cur.getColumnIndex("top_item_size");
        //contentKind
        int indexContentKind = cur.getColumnIndex("top_content_kind");
        //position
        int indexPosition = cur.getColumnIndex("top_item_position");
        //titleType
        int indexTitleType = cur.getColumnIndex("top_item_type");
        //titleTitle
        int indexTitleTitle = cur.getColumnIndex("top_item_title");
        //titleDescription
        int indexTitleDescription = cur.getColumnIndex("top_item_description");
        //contentType
        int indexContentType = cur.getColumnIndex("top_item_content_type");
        //contentBinary
        int indexContentBinary = cur.getColumnIndex("top_item_binary_data");
        //lastUpdate
        int indexLastUpdate = cur.getColumnIndex("top_item_last_update");

        try {
            // Each row read replaces topItem, so the method returns the last row the loop read, or
            // null if it read none.
            while (cur.moveToNext()) {
                topItem = new TopItem<Item>();
                //titleID
                topItem.setId(cur.getString(indexTitleId));
                //titleSize
                topItem.setSize(cur.getInt(indexTitleSize));
                //contentKind
                topItem.setContentKind(cur.getInt(indexContentKind));
                //position
                topItem.setPosition(cur.getInt(indexPosition));
                //titleType
                topItem.setType(cur.getInt(indexTitleType));
                //titleTitle
                topItem.setContentTitle(cur.getString(indexTitleTitle));
                //titleDescription
                topItem.setContentDescription(cur.getString(indexTitleDescription));
                //contentType
                topItem.setContentType(cur.getInt(indexContentType));
                //contentBinary
                topItem.setContentBinaryData(cur.getString(indexContentBinary));
                //lastUpdate
                topItem.setContentLastUpdate(cur.getString(indexLastUpdate));
            }
        } finally {
            cur.close();
        }
        return topItem;

    }

    @Override
    public void insertList(ArrayList<TopItem<Item>> arrayList) {
        // A null or empty list returns at once, before any transaction is started.
        if (arrayList == null || arrayList.size() == 0) {
            return;
        }

        // All parent inserts in this call share one transaction, so they are committed together.
        mDbHelper.getDb().beginTransaction();
        try {
            for (TopItem<Item> obj : arrayList) {
                insert(obj);
            }
            // Reached only if no SQLException escaped the loop; a caught exception skips this
            // line, and endTransaction then rolls back the parent rows written so far.
            mDbHelper.getDb().setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            mDbHelper.getDb().endTransaction();
        }
    }

    public TopItem<Item> selectTopItemByIdAndType(String id, int type) {
        // Both the id and the type must match. The type is passed as its decimal string, so 2
        // becomes "2".
        Cursor cur = mDbHelper.getDb().rawQuery(
                "select * from top_item where _id = ? AND top_item_type = ?",
                new String[] { id, "" + type });
        if (cur == null) {
            return null;
        }

        TopItem<Item> topItem = null;
        try {
            // Only the first matching row is mapped; when nothing matches, topItem stays null and
            // null is returned.
            if (cur.moveToFirst()) {
                topItem = new TopItem<Item>();
                //titleID
                topItem.setId(cur.getString(cur.getColumnIndex("_id")));
                //titleSize
                topItem.setSize(cur.getInt(cur.getColumnIndex("top_item_size")));
                //contentKind
                topItem.setContentKind(cur.getInt(cur.getColumnIndex("top_content_kind")));
                //position
                topItem.setPosition(cur.getInt(cur
                        .getColumnIndex("top_item_position")));
                //titleType
                topItem.setType(cur.getInt(cur.getColumnIndex("top_item_type")));
                //titleTitle
                topItem.setContentTitle(cur.getString(cur.getColumnIndex("top_item_title")));
                //titleDescription
                topItem.setContentDescription(
                        cur.getString(cur.getColumnIndex("top_item_description")));
                //contentType
                topItem.setContentType(cur.getInt(cur.getColumnIndex("top_item_content_type")));
                //contentBinary
                topItem.setContentBinaryData(cur.getString
                        (cur.getColumnIndex("top_item_binary_data")));
                //lastUpdate
                topItem.setContentLastUpdate(cur.getString
                        (cur.getColumnIndex("top_item_last_update")));

                // Unlike getTopItemHeadOnly, this also fills the child Items, using a new ItemDao
                // and the row's _id.
                topItem.setItems(new ItemDao(mContext).getListItem(
                        cur.getString(cur.getColumnIndex("_id"))));
            }
        } finally {
            cur.close();
        }
        return topItem;
    }
}
