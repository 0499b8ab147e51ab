/*
 * Stores and reads image records in the item_image table through the database handle mDbHelper
 * inherited from BaseDao, and also reads single rows from badge_image. insertItemImage first
 * checks for a row with the same _id through isExistItemImage and inserts only when none is found,
 * so repeating an insert writes nothing. The readers map the three columns _id, last update and
 * image path onto ItemImage, and each cursor is closed in a finally block. deleteAllData removes
 * images by category, reaching their ids through drag_item and top_item for some types and through
 * item for the rest.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.ItemImage;

public class ImageItemDao extends BaseDao<ItemImage> {

    public ImageItemDao(Context context) {
        super(context);
    }


    /**
     * 項目画像をデータベースへ追加する.
     * @param itemImage ItemImage項目画像
     * @return 項目画像ID
     */
    public String insertItemImage(ItemImage itemImage) {

        // When the row already exists this id is returned unchanged; otherwise it is replaced by
        // the value insert returns.
        String itemImageId = itemImage.getId();

        if(!isExistItemImage(itemImage)) {

            ContentValues values = new ContentValues();

            String lastUpdate = itemImage.getLastUpdate();
            values.put("item_image_last_update", lastUpdate);
            values.put("_id", itemImageId);

            String imagePath = itemImage.getPath();
            values.put("item_image_image_path", imagePath);

            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so the caller gets
            // that number as a string, for example "-1".
            itemImageId = String.valueOf(mDbHelper.getDb().insert("item_image", null, values));
        }

        return itemImageId;
    }


    
    /**
     * 項目画像更新
     * 
     * @param oldItem  更新対象項目画像クラス
     * @param newItem  新項目画像クラス
     */
    @Override
    public void update(ItemImage oldItem, ItemImage newItem) {

        // Both items must be non-null, or nothing is written.
        boolean hasOldItem = oldItem != null;
        boolean hasNewItem = newItem != null;
        if(hasOldItem & hasNewItem) {
            ContentValues values = new ContentValues();

            // The row is found by the old id, and its _id is replaced only when the new id is
            // non-empty, so an update can re-key the row. Last update and path are always
            // overwritten, even with null.
            if(!TextUtils.isEmpty(newItem.getId())) {
                values.put("_id", newItem.getId());
            }
            values.put("item_image_last_update", newItem.getLastUpdate());
            values.put("item_image_image_path", newItem.getPath());

            mDbHelper.getDb().update("item_image", values, "_id = ?", new String[]{"" + oldItem.getId()});
        }
    }


    /**
     * 項目画像削除
     * 
     * @param itemImage  ItemImage項目画像
     * @return 削除件数、引数がnullの場合は-1
     */
    @Override
    public long delete(ItemImage itemImage) {
        if(null != itemImage) {
            // Returns the number of rows removed, which is 0 when no row has that id.
            return mDbHelper.getDb().delete("item_image", "_id = ? ", new String[]{itemImage.getId()});
        }
        return -1;
    }


    /**
     * すべて項目画像取得
     * 
     * @return 項目画像リスト
     */
    @Override
    public ArrayList<ItemImage> getAllData() {
        Cursor itemImageCursor = null;
        final String sql =  "select a._id, a.item_image_last_update, a.item_image_image_path from item_image a";
        // No filter is applied, so every image row is returned in the order the database yields
        // them.
        itemImageCursor = mDbHelper.getDb().rawQuery(sql, null);

        final ArrayList<ItemImage> imageList = new ArrayList<ItemImage>();
        ItemImage itemImage = null;
        try {
            while (itemImageCursor.moveToNext()) {
                itemImage = new ItemImage();
                // _id is read as an integer and turned back into text here, whereas getItemImage
                // reads the same column with getString.
                itemImage.setId("" + itemImageCursor.getInt(itemImageCursor.getColumnIndex("_id")));
                itemImage.setLastUpdate(itemImageCursor.getString(itemImageCursor.getColumnIndex("item_image_last_update")));
                itemImage.setPath(itemImageCursor.getString(itemImageCursor.getColumnIndex("item_image_image_path")));
                imageList.add(itemImage);
            }

        } finally {
            itemImageCursor.close();
        }

        return imageList;
    }

    /**
     * 項目画像全削除.
     */
    public void deleteAllData(int type) {
        // Types 0, 100 and 6 keep their images on drag_item rows that belong to a top_item of that
        // type, so the ids are collected through that join. Any other type finds its images
        // through item.item_item_image_id.
        if (type == 0 || type == 100 || type == 6) {
            // The loop deletes by columns 0 to 2 of this result: the item, normal and focus image
            // ids.
            final String sql = "select a.drag_item_item_image_id, " +
                    "drag_item_normal_image_id, " +
                    "drag_item_focus_image_id, " +
                    "drag_item_press_image_id" +
                    " from drag_item a inner join top_item b " +
                    "on a.drag_item_top_item_id = b._id where b.top_item_type = ? ";
            Cursor itemImageCursor = null;

            itemImageCursor = mDbHelper.getDb().rawQuery(sql, new String[]{String.valueOf(type)});
            try {
                while (itemImageCursor.moveToNext()) {
                    // An id already removed by an earlier row simply matches nothing, so images
                    // shared between drag items do no harm.
                    mDbHelper.getDb().delete("item_image", "_id=?", new String[]{itemImageCursor.getString(0)});
                    mDbHelper.getDb().delete("item_image", "_id=?", new String[]{itemImageCursor.getString(1)});
                    mDbHelper.getDb().delete("item_image", "_id=?", new String[]{itemImageCursor.getString(2)});
                }

            } finally {
                itemImageCursor.close();
            }
        }
        else {
            // One statement deletes every image referenced by an item row of this type. The item
            // rows themselves are left in place, so this must run before ItemDao.deleteAllData for
            // the same type, or the subquery finds nothing to delete.
            mDbHelper.getDb().execSQL(" delete from item_image where _id in" +
                    "  (select item_item_image_id from item " +
                    " where item_type = ?)", new Integer[] { type });
        }
    }



    @Override
    public void insertList(ArrayList<ItemImage> objs) {
    }

    private boolean isExistItemImage(ItemImage item) {

        // A null item counts as not existing. The row count decides the result, and the cursor is
        // closed on both return paths.
        if(null != item) {
            final String sql = "select a._id from item_image a where a._id = ? ";
            Cursor itemImageCursor = mDbHelper.getDb().rawQuery(sql, new String[]{ item.getId() });

            try {
                if(itemImageCursor.getCount() > 0) {
                    return true;
                }
            } finally {
                itemImageCursor.close();
            }
        }
        return false;
    }

    private String getItemImageId(ItemImage item) {

        String isExistId = "";

        if(null != item) {
            final String sql = "select a._id from item_image a where a._id = ? ";
            Cursor itemImageCursor = mDbHelper.getDb().rawQuery(sql, new String[]{ item.getId() });

            try {
                if(itemImageCursor.getCount() > 0) {
                    itemImageCursor.moveToFirst();
                    isExistId = itemImageCursor.getString(0);
                }
            } finally {
                itemImageCursor.close();
            }
        }

        return isExistId;
    }


    /**
     * 項目画像情報を取得.
     * @param itemImageId 項目画像ID
     * @return ItemImage 項目画像
     */
    public ItemImage getItemImage(String itemImageId) {
        // Returns null when no row matches. Only the first row is used.
        Cursor itemImageCursor = null;
        final String sql =  "select a._id, a.item_image_last_update, a.item_image_image_path from item_image a where a._id = ?";
        itemImageCursor = mDbHelper.getDb().rawQuery(sql, new String[]{ String.valueOf(itemImageId) });

        ItemImage itemImage = null;
        try {
            if (itemImageCursor.moveToNext()) {
                itemImage = new ItemImage();
                itemImage.setId(itemImageCursor.getString(0));
                itemImage.setLastUpdate(itemImageCursor.getString(1));
                itemImage.setPath(itemImageCursor.getString(2));
            }
        } finally {
            itemImageCursor.close();
        }

        return itemImage;
    }
    /**
     * バッヂ画像情報を取得.
     * @param itemImageId バッヂ画像ID
     * @return ItemImage バッヂ画像
     */   
    public ItemImage getBadgeImage(String itemImageId) {
        // Same columns and mapping as getItemImage, but read from badge_image. ItemImage is reused
        // as the carrier for the result.
        Cursor itemImageCursor = null;
        final String sql =  "select a._id, a.item_image_last_update, a.item_image_image_path from badge_image a where a._id = ?";
        itemImageCursor = mDbHelper.getDb().rawQuery(sql, new String[]{ String.valueOf(itemImageId) });

        ItemImage itemImage = null;
        try {
            if (itemImageCursor.moveToNext()) {
                itemImage = new ItemImage();
                itemImage.setId(itemImageCursor.getString(0));
                itemImage.setLastUpdate(itemImageCursor.getString(1));
                itemImage.setPath(itemImageCursor.getString(2));
            }
        } finally {
            itemImageCursor.close();
        }

        return itemImage;
    }
    @Override
    public long insert(ItemImage obj) {
        return -1;
    }
}
