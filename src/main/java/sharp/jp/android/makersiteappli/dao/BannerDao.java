/*
 * Stores banners in the "banner" table of the shared database from DbHelper. Each row links a
 * banner kind to a top item kept through TopItemDao. Writes save the top item first, then a banner
 * row whose _id and top_item_type copy that top item's id and type. Reads walk the banner rows,
 * rebuild each top item with TopItemDao.selectTopItemByIdAndType, and wrap it with its banner
 * kind. insertList runs several inserts inside one transaction on the same database handle.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.models.Banner;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.TopItem;

public class BannerDao  {

	/**
	 * Shared helper from DbHelper.getInstanceDbHelper; every query in this class goes through its
	 * getDb().
	 */
	private DbHelper mDbHelper;
	/**
	 * Kept so each method can build a TopItemDao on the same context.
	 */
	private Context mContext;
	
	public BannerDao(Context context) {
		this.mContext = context;
		mDbHelper = DbHelper.getInstanceDbHelper(context);
	}

	/**
	 * Returns -1 for a null banner and writes nothing. Otherwise it writes the rotating top item
	 * first, so that its id and type can fill the link columns, and returns the row id of the
	 * banner insert.
	 */
	public final long insert(final Banner banner) {
		if (banner == null) {
			return -1L;
		}
		
		TopItemDao topItemDao = new TopItemDao(mContext);
		TopItem<Item> topItem = banner.getRotates();
		topItemDao.insert(topItem);
		
		ContentValues values = new ContentValues();
		values.put("_id", topItem.getId());
		values.put("top_item_type", topItem.getType());
		values.put("banner_type", banner.getKind());
		
		return mDbHelper.getDb().insert("banner", null, values);
	}

	/**
	 * Works only on the banner's rotating top item through TopItemDao and returns that call's
	 * result; banner must be non-null.
	 */
	public final long delete(final Banner banner) {
		
		TopItemDao topItemDao = new TopItemDao(mContext);
		return topItemDao.delete(banner.getRotates());
	}

	/**
	 * Returns an empty list when no cursor comes back. Otherwise it builds one Banner per row,
	 * looking up each top item by the id and type stored in that row.
	 */
	public final ArrayList<Banner> getAllData() {
		Cursor cursor = mDbHelper.getDb().rawQuery("select * from banner", null);
		
		ArrayList<Banner> list = new ArrayList<Banner>();
		if (cursor == null) {
			return list;
		}
		
		TopItemDao topItemDao = new TopItemDao(mContext);
		String id;
        int type;
        int bannerType;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
            type = cursor.getInt(cursor.getColumnIndex("top_item_type"));
            bannerType = cursor.getInt(cursor.getColumnIndex("banner_type"));
            
            TopItem<Item> item = topItemDao.selectTopItemByIdAndType(id, type);
            Banner banner = new Banner(bannerType, item);
            list.add(banner);
		}

		cursor.close();
		return list;
	}
	
	/**
	 * A null list does nothing. A null element passes through insert and adds no row. The single
	 * transaction commits all rows together.
	 */
	public final void insertList(final ArrayList<Banner> bannerList) {
		
		if (bannerList == null) {
			return;
		}
		
		mDbHelper.getDb().beginTransaction();
		for(Banner banner: bannerList) {
			insert(banner);
		}
		
		mDbHelper.getDb().setTransactionSuccessful();
		mDbHelper.getDb().endTransaction();
	}

	/**
	 * The type is bound as text, so 2 becomes "2", and only rows with that top_item_type are
	 * returned, each rebuilt as in getAllData.
	 */
	public final List<Banner> selectType(final int type) {
		Cursor cursor = mDbHelper.getDb().rawQuery(
		        "select * from banner where top_item_type = ?",
		        new String[] { type + "" });

		List<Banner> list = new ArrayList<Banner>();
		
		TopItemDao topItemDao = new TopItemDao(mContext);
		String id;
        int topItemType;
        int bannerType;
        
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
            topItemType = cursor.getInt(cursor.getColumnIndex("top_item_type"));
            bannerType = cursor.getInt(cursor.getColumnIndex("banner_type"));
            
            TopItem<Item> topItem = topItemDao.selectTopItemByIdAndType(id, topItemType);
            Banner banner = new Banner(bannerType, topItem);
            list.add(banner);
		}

		cursor.close();
		return list;
	}

}
