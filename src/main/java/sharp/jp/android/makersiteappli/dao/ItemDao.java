/*
 * Persists Item rows in the item table and reads them back with their thumbnail images attached.
 * insert writes the thumbnail through ImageItemDao before the item row and stores the image id in
 * item_item_image_id. The readers then load that image for each row with
 * ImageItemDao.getItemImage. createSqlParts supplies the shared column list ending in "from item";
 * callers append the alias "a" and any where clause, and setItemParams maps the columns by name.
 * An existing _id is checked before insert, so inserting a known id writes nothing.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/**
 * 項目データクラス.<br>
 * 主に、カルーセル、カレンダー、リストの項目に関する処理を行う.
 * 
 */
public class ItemDao extends BaseDao<Item> {

    private final String LOG_TAG = "ItemDao";

    public ItemDao(Context context) {
        super(context);
    }


    /**
     * 項目データを新規追加.
     * @param item 項目クラス
     * @return 作成した項目ID
     */
    @Override
    public long insert(Item item) {

        // Stays -1 when the item already exists, which is the same value SQLiteDatabase.insert
        // returns on failure.
        long retId = -1;

        if (!isExistItem(item)) {

            // insert item

            ContentValues values = new ContentValues();
            String id = item.getId();
            values.put("_id", id);                                          // id
            values.put("item_title", item.getTitle());                       // title
            values.put("item_desc", item.getDescription());                 // desc
            values.put("item_type", item.getType());                        // type
            values.put("item_top_item_id", item.getTopItemId());            // top_item_id
            values.put("item_content_type", item.getContentType());         // content_type
            values.put("item_archive_type", item.getArchiveType());         // archive_type
            String binaryData = item.getBinaryData();
            values.put("item_binary_data", binaryData);                     // binary_data
            CommonUtils.logDebug(LOG_TAG, "ITEM_BINARY_DATA:" + binaryData);

            if (binaryData!=null && binaryData.contains("jp.co.dwango")) {
                CommonUtils.logDebug(LOG_TAG, "dwango");
            }

            values.put("item_save_path", item.getSavePath());               // save_path
            values.put("item_need_auth", item.getNeedAuth());               // need_auth
            values.put("item_sub_data", item.getSubData());                 // sub_data
            final ItemImage thumb = item.getThumb();							// thumb

            // The thumbnail is saved first so that its id can be linked below. insertItemImage
            // skips an image that already exists, so items sharing a thumbnail share one image
            // row. The thumbnail must be non-null, because insertItemImage reads its id.
            ImageItemDao imageItemDao = new ImageItemDao(mContext);
            imageItemDao.insertItemImage(thumb);

            // The thumbnail's own id is stored, not insertItemImage's return value, so the link is
            // the same whether or not the image row was newly inserted.
            values.put("item_item_image_id", thumb.getId());
            // item content last update
            values.put("item_last_update", item.getLastUpdate());
            //付与ポイント
            values.put("ad_point", item.getGiftPoint());
            //コンテンツ高さ
            values.put("item_content_height", item.getHeight());
            //スコアリング対象
            values.put("item_scoring_target_flag", item.getScoringTarget());

            // Returns the new row id, or -1 if the insert fails.
            retId = mDbHelper.getDb().insert("item", null, values);

        }

        return retId;
    }


    /**
     * 項目データを削除.
     * @param item 項目クラス
     * @return 削除件数、引数がnullの場合は-1
     */
    @Override
    public long delete(Item item) {
        if(null != item) {
            // Returns the number of rows removed, or -1 for null input.
            return mDbHelper.getDb().delete("item", "_id = ? ", new String[]{item.getId()});
        }

        return -1;
    }

    public void deleteAllData(int type) {
        // Only item rows are removed. Their images are deleted through ImageItemDao.deleteAllData,
        // which reads these rows and so must run first.
        mDbHelper.getDb().execSQL(" delete from item where item_type = ? ", new Integer[] { type });
    }

    /**
     * 項目データを全件取得.
     * @return ArrayList<Item> 項目リスト
     */
    @Override
    public ArrayList<Item> getAllData() {

        String sql = createSqlParts();
        //全部
        sql += " a";

        Cursor c = mDbHelper.getDb().rawQuery(sql, null);

        final ArrayList<Item> itemList = new ArrayList<Item>();
        Item item = null;
        ItemImage itemImage = null;

        final ImageItemDao daoImage = new ImageItemDao(mContext);
        try {
            while (c.moveToNext()) {
                item = new Item();
                item.setId(c.getString(c.getColumnIndex("_id")));
                String imageId = c.getString(c.getColumnIndex("item_item_image_id"));
                // Each item costs one extra image query. If no image row matches, the thumbnail is
                // left null.
                itemImage = daoImage.getItemImage(imageId);
                item.setThumb(itemImage);

                // setItemParams later sets gift point and scoring flag again from the same
                // columns, so the values do not change.
                item.setGiftPoint(c.getInt(c.getColumnIndex("ad_point")));

                item.setScoringTarget(c.getInt(c.getColumnIndex("item_scoring_target_flag")));

                setItemParams(c, item);
                itemList.add(item);
            }

        } finally {
            c.close();
        }

        return itemList;
    }

    /**
     * 指定された項目IDの項目データを全件取得.
     * @param topItemId  項目ID
     * @return ArrayList<Item> 項目リスト
     */
    public ArrayList<Item> getListItem(String topItemId) {

        String sql = createSqlParts();
        //リストでの抽出
        sql += " a where a.item_top_item_id = ?";

        Cursor c = mDbHelper.getDb().rawQuery(sql, new String[]{ String.valueOf(topItemId) });

        final ArrayList<Item> itemList = new ArrayList<Item>();
        Item item = null;
        ItemImage itemImage = null;

        final ImageItemDao daoImage = new ImageItemDao(mContext);
        try {
            while (c.moveToNext()) {
                item = new Item();
                item.setId(c.getString(c.getColumnIndex("_id")));
                String imageId = c.getString(c.getColumnIndex("item_item_image_id"));
                // Same per-row image lookup as getAllData.
                itemImage = daoImage.getItemImage(imageId);

                item.setGiftPoint(c.getInt(c.getColumnIndex("ad_point")));

                item.setScoringTarget(c.getInt(c.getColumnIndex("item_scoring_target_flag")));
                item.setThumb(itemImage);

                setItemParams(c, item);
                itemList.add(item);
            }

        } finally {
            c.close();
        }

        return itemList;
    }


    /**
     * 項目の各パラメータ設定.<br>
     * SQLのselectの項目順と合わせること
     * @param cursor 取得した項目データ
     * @param item 項目クラス
     */
    private void setItemParams(Cursor cursor, Item item) {

        // Columns are located by name, so only the presence of each name in the select list of
        // createSqlParts matters, not its position. A name missing from that list makes
        // getColumnIndex return -1, and the read fails.
        item.setTitle(cursor.getString(cursor.getColumnIndex("item_title")));                  // title
        item.setSize(cursor.getInt(cursor.getColumnIndex("item_size")));                    //size
        item.setDescription(cursor.getString(cursor.getColumnIndex("item_desc")));              // desc
        item.setLastUpdate(cursor.getString(cursor.getColumnIndex("item_last_update")));        // item update last mod
        item.setType(cursor.getInt(cursor.getColumnIndex("item_type")));                        // type
        item.setTopItemId(cursor.getString(cursor.getColumnIndex("item_top_item_id")));         // top_item_id
        item.setContentType(cursor.getInt(cursor.getColumnIndex("item_content_type")));         // content_type
        item.setArchiveType(cursor.getInt(cursor.getColumnIndex("item_archive_type")));         // archive_type
        item.setBinaryData(cursor.getString(cursor.getColumnIndex("item_binary_data")));        // binary_data
        item.setSavePath(cursor.getString(cursor.getColumnIndex("item_save_path")));            // save_path
        item.setNeedAuth(cursor.getInt(cursor.getColumnIndex("item_need_auth")));               // need_auth

        item.setSubData(cursor.getString(cursor.getColumnIndex("item_sub_data")));            //subdata

        item.setGiftPoint(cursor.getInt(cursor.getColumnIndex("ad_point")));

        item.setHeight(cursor.getInt(cursor.getColumnIndex("item_content_height")));

        //スコアリング対象
        item.setScoringTarget(cursor.getInt(cursor.getColumnIndex("item_scoring_target_flag")));
    }


    /**
     * 項目データが存在するか.
     * @param item 項目クラス
     * @return boolean true;存在する、false;存在しない
     */
    private boolean isExistItem(Item item) {
        // A null item counts as not existing. The cursor is closed on both return paths.
        if(null != item) {
            final String sql = "select _id from item a where a._id = ? ";
            Cursor cursor = mDbHelper.getDb().rawQuery(sql, new String[]{ item.getId() });

            try {
                if(cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * 項目データを更新.
     * @param oldItem  更新対象項目クラス
     * @param newItem  新項目クラス
     */
    @Override
    public void update(Item oldItem, Item newItem) {

        // Both items must be non-null, or nothing is written. The row is found by the old id and
        // re-keyed only when the new id is non-empty. item_type and item_top_item_id are not
        // written, so an update never moves an item to another type or parent.
        if((null != newItem) && (null != oldItem)) {
            ContentValues values = new ContentValues();

            if(!TextUtils.isEmpty(newItem.getId())) {
                values.put("_id", newItem.getId());                         // id
            }

            values.put("item_title", newItem.getTitle());                       // title
            values.put("item_desc", newItem.getDescription());                 // desc
            final ItemImage thumb = newItem.getThumb();							// thumb
            // The thumbnail must be non-null. Its link is changed only for a non-empty id, so an
            // empty id keeps the current image. Only the link is written; the image row itself is
            // changed through ImageItemDao.update.
            if(!TextUtils.isEmpty(thumb.getId())) {
                values.put("item_item_image_id", thumb.getId());
            }
            values.put("item_last_update", newItem.getLastUpdate());
            values.put("item_content_type", newItem.getContentType());         // content_type
            values.put("item_archive_type", newItem.getArchiveType());         // archive_type
            values.put("item_binary_data", newItem.getBinaryData());
            CommonUtils.logDebug(LOG_TAG, "ITEM_BINARY_DATA=" + newItem.getBinaryData());

            values.put("item_save_path", newItem.getSavePath());
            values.put("item_need_auth", newItem.getNeedAuth());
            // sub_data
            values.put("item_sub_data", newItem.getSubData());

            values.put("ad_point", newItem.getGiftPoint());
            values.put("item_content_height", newItem.getHeight());
            //スコアリング対象
            values.put("item_scoring_target_flag", newItem.getScoringTarget());

            mDbHelper.getDb().update("item", values, "_id = ?", new String[]{"" + oldItem.getId()});
        }
    }

    @Override
    public void insertList(ArrayList<Item> objs) {
    }


    /**
     * 項目テーブルからデータを取得するときのSQLパーツ取得.<br>
     * 呼び出し側でwhere文の対象となるテーブルの項目を指定し、SQLを完成させる。
     * @return String SQLパーツ
     */
    private String createSqlParts() {

        //項目SQLパーツ部分
        String sql = "select "+
                "a._id, "+              //0
                "a.item_item_image_id, "+           //1
                "a.item_title, "+                   //2
                "a.item_size, "+                    //3
                "a.item_desc, "+                    //4
                "a.item_last_update, "+             //5
                "a.item_type, "+                    //6
                "a.item_top_item_id, "+             //7
                "a.item_content_type, "+            //8
                "a.item_archive_type, "+            //9
                "a.item_binary_data, "+             //10
                "a.item_save_path, "+               //11
                "a.item_need_auth, "+               //12
                "a.item_sub_data, "+                //13
                "a.item_content_height, "+          //14
                "a.item_scoring_target_flag, "+     //15
                "a.ad_point "+                      //16
                "from item";                        //最後


        return sql;
    }
}
