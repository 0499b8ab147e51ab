/*
 * Keeps the downloadable_sh_apps table, keyed by package name, in step with a list of ShAppItem
 * passed in by callers. A single process-wide instance holds the application context and runs
 * every query through DbHelper's database. upsertShAppVersionList first deletes rows whose package
 * is absent from the list, then updates the rows that exist and inserts the rest. update refuses
 * an id that another package already holds, and it resets notified_counter when the newest version
 * rises. incrementNotifiedCount does a read and then a separate write of one row's counter.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.models.ShAppItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

public final class ShAppsItemDao {
	private static final String LOG_CLASS = "[ShAppsItemDao]";
	private static final String TAG_SHAPPS = "ShAppsVer";


	private DbHelper mDbHelper;
	private Context mContext;

	private static ShAppsItemDao sInstance;

	private ShAppsItemDao(Context context){
		mContext = context;
		mDbHelper = DbHelper.getInstanceDbHelper(context);
	}

	/**
	 * Returns null for a null context. The first successful call fixes the instance and stores
	 * that call's application context; contexts passed in later calls are ignored.
	 */
	public static synchronized ShAppsItemDao getInstance(Context context){
		if(context == null)
			return null;
		if(sInstance == null)
			sInstance = new ShAppsItemDao(context.getApplicationContext());

		return sInstance;
	}
	
	/**
	 * Reads every row. A row whose ShAppItem constructor throws IllegalArgumentException is logged
	 * and left out, so the list can hold fewer items than the table has rows. It is empty, never
	 * null, when the table is empty.
	 */
	public List<ShAppItem> getAll(){

		String sql = "select * from downloadable_sh_apps";
		Cursor cursor = mDbHelper.getDb().rawQuery(sql, null);
		
		List<ShAppItem> list = new ArrayList<ShAppItem>();
		try{
			while(cursor.moveToNext()){
				String pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				int notifiedCount = cursor.getInt(cursor.getColumnIndex("notified_counter"));
				int shouldNotifyCounter = cursor.getInt(cursor.getColumnIndex("should_notify_counter"));
				int preInVer = cursor.getInt(cursor.getColumnIndex("pre_in_ver"));
				int mNewestVer = cursor.getInt(cursor.getColumnIndex("newest_ver"));

				try{
					ShAppItem item = new ShAppItem(mContext, pkgName, id, notifiedCount, shouldNotifyCounter, preInVer, mNewestVer);
					list.add(item);
				}catch(IllegalArgumentException e){
					CommonUtils.logWarn(TAG_SHAPPS + LOG_CLASS, "failed getting all. pkg="+pkgName+", id="+id+", context="+mContext);
					e.printStackTrace();
				}
			}

		}finally{
			cursor.close();
		}

		return list;
	}


	/**
	 * Returns null for an empty name, when no row matches, or when the constructor rejects the
	 * stored values.
	 */
	ShAppItem getItem(String pkgName){
		if(TextUtils.isEmpty(pkgName)) return null;

		String sql = "select * from downloadable_sh_apps where pkg_name = ?";
		Cursor cursor = mDbHelper.getDb().rawQuery(sql, new String[]{pkgName});
		ShAppItem item = null;

		// The empty case is handled before the try, so the cursor has to be closed here as well.
		if(cursor.getCount() <= 0){
			cursor.close();
			return null;
		}

		try{
			// If several rows share pkg_name, only the first is read.
			cursor.moveToFirst();
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			int notifiedCounter = cursor.getInt(cursor.getColumnIndex("notified_counter"));
			int shouldNotifyCounter = cursor.getInt(cursor.getColumnIndex("should_notify_counter"));
			int preInVer = cursor.getInt(cursor.getColumnIndex("pre_in_ver"));
			int newestVer = cursor.getInt(cursor.getColumnIndex("newest_ver"));

			try{
				item = new ShAppItem(mContext, pkgName, id, notifiedCounter, shouldNotifyCounter, preInVer, newestVer);
			}catch(IllegalArgumentException e){
				CommonUtils.logWarn(TAG_SHAPPS + LOG_CLASS, "failed getting all. pkg="+pkgName+", id="+id+", context="+mContext);
				e.printStackTrace();
			}


		}finally{
			cursor.close();
		}
		return item;
	}

	/**
	 * Deletion runs before the upsert loop, so the later existence checks see the table without
	 * the dropped packages. Null entries are skipped. Failed updates and inserts are only logged,
	 * and the loop goes on.
	 */
	public void upsertShAppVersionList(List<ShAppItem> serverList){
		if(serverList == null) return;

		// 不要パッケージを DB から削除する
		List<ShAppItem> extraItems = createExtraItems(serverList);
		// createExtraItems returns null rather than an empty list when nothing needs deleting.
		if(extraItems != null && extraItems.size() != 0){
			for(ShAppItem item : extraItems){
				deletePkg(item.getPkgName());
			}
		}

		for(ShAppItem item : serverList){
			if(item == null) continue;
			if(isPkgExist(item.getPkgName())){// 既にDBにある場合
				if(update(item)==0)
					CommonUtils.logWarn(TAG_SHAPPS + LOG_CLASS, "upsertShAppVersionList: update failed. pkg = "+item.getPkgName());
			}else{// DBにない場合。新規の場合
				if(insert(item) == -1)
					CommonUtils.logWarn(TAG_SHAPPS + LOG_CLASS, "upsertShAppVersionList: insert failed. pkg = "+item.getPkgName());
			}
		
		}
	}

	
	/**
	 * Any row count above zero counts as present, so duplicate rows still give true.
	 */
	boolean isPkgExist(String pkgName){
		if(TextUtils.isEmpty(pkgName)) return false;

		String sql = "select pkg_name from downloadable_sh_apps where pkg_name = ? ";
		Cursor cursor = mDbHelper.getDb().rawQuery(sql, new String[]{pkgName});

		cursor.moveToFirst();
		if(cursor.getCount() <= 0){
			cursor.close();
			return false;
		}else{
			cursor.close();
			return true;
		}
	}

	/**
	 * Loads the _id of every row belonging to another package and compares them here, not in SQL.
	 * It returns true as soon as one equals the given id.
	 */
	boolean isIdExistOnOtherRow(String pkgName, String id) {
		if(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(id)) return false;

		String sql = "select _id from downloadable_sh_apps where pkg_name <> ? ";
		Cursor cursor = mDbHelper.getDb().rawQuery(sql, new String[]{pkgName});

		try{
			while(cursor.moveToNext()){
				String existId = cursor.getString(cursor.getColumnIndex("_id"));
				if(existId.equals(id)) {
					cursor.close();
					return true;
				}
			}
		} finally{
			cursor.close();
		}

		return false;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails or the item
	 * is null.
	 */
	long insert(ShAppItem item){
		if(item == null) return -1;

		ContentValues values = new ContentValues();
		values.put("pkg_name", item.getPkgName());
		values.put("_id", item.getId());
		values.put("should_notify_counter", item.getShouldNotifyCount());
		values.put("notified_counter", item.getNotifiedCount());
		values.put("newest_ver", item.getNewestVer());
		values.put("pre_in_ver", item.getPreInVer());
		long result = mDbHelper.getDb().insert("downloadable_sh_apps", null, values);
		return result;

	}


	/**
	 * Returns the number of rows changed. It returns 0 for a null item, for a package with no row,
	 * or when another package already holds the item's id. A changed id, notify count or preInVer
	 * is logged but still written.
	 */
	int update(ShAppItem item){
		if(item == null) return 0;

		ShAppItem oldItem = getItem(item.getPkgName());
		if(oldItem == null) return 0;


		if(isIdExistOnOtherRow(item.getPkgName(), item.getId())) {
			String errmsg = "Same id already exists, so don't update. pkg = "+item.getPkgName()+ ", id = "+item.getId();
			CommonUtils.logError(TAG_SHAPPS + LOG_CLASS, errmsg);
			return 0;
		}
		
		
		ContentValues values = new ContentValues();
		values.put("_id", item.getId());
		if(!item.getId().equals(oldItem.getId())){
			String errmsg = "you should check the id of "+item.getPkgName()+", id from item = "+item.getId()+", id from DB = "+oldItem.getId(); 
			CommonUtils.logError(TAG_SHAPPS + LOG_CLASS, errmsg);
		}

		values.put("should_notify_counter", item.getShouldNotifyCount());
		if(item.getShouldNotifyCount()!=oldItem.getShouldNotifyCount()){
			String errmsg = "you should check sholdNotifyCount of "+item.getPkgName()+", sholdNotifyCount from item = "+item.getShouldNotifyCount()+", sholdNotifyCount from DB = "+oldItem.getShouldNotifyCount(); 
			CommonUtils.logWarn(TAG_SHAPPS + LOG_CLASS, errmsg);
		}
		
		values.put("newest_ver", item.getNewestVer());
		if(item.getNewestVer() < oldItem.getNewestVer()){
			String errmsg = "you should check the verion of "+item.getPkgName()+", NewestVer. from item = "+item.getNewestVer()+", NewestVer. from DB = "+oldItem.getNewestVer(); 
			CommonUtils.logError(TAG_SHAPPS + LOG_CLASS, errmsg);
		}
		
		// Only a version increase writes notified_counter. For example, if the DB holds newest_ver
		// 3 and the item has 4, the counter is stored as 0. If the item has 3, the column is left
		// out of values and the stored count stays. The item's own notified count is never written
		// by this method.
		if(item.getNewestVer() > oldItem.getNewestVer()){
			CommonUtils.logDebug(TAG_SHAPPS + LOG_CLASS, "NotifedCount is reset to 0 in "+item.getPkgName());
			values.put("notified_counter", 0);
		}

		values.put("pre_in_ver", item.getPreInVer());
		if(item.getPreInVer()!= oldItem.getPreInVer()){
			String errmsg = "you should check the preInVer of "+item.getPkgName()+", preInVer from item = "+item.getPreInVer()+", preInVer from DB = "+oldItem.getPreInVer();
			CommonUtils.logWarn(TAG_SHAPPS + LOG_CLASS, errmsg);
		}

		int result = mDbHelper.getDb().update("downloadable_sh_apps", values, "pkg_name = ?", new String[]{item.getPkgName()});
		return result;
	}

	// DB に保持している通知済み件数を 1 増加させる。
	public int incrementNotifiedCount(String pkgName) {
		// Returns -1 for an empty name or a package with no row, and otherwise the count after the
		// increment.
		if(TextUtils.isEmpty(pkgName)) return -1;

		// 現在の通知済み件数を取得 
		String sql = "select notified_counter from downloadable_sh_apps where pkg_name = ?";
		Cursor cursor =  mDbHelper.getDb().rawQuery(sql, new String[]{ pkgName });
		cursor.moveToFirst();
		
		if(cursor.getCount() <= 0){
			cursor.close();
			return -1;
		}

		int notifiedCount;
		try{
			notifiedCount = cursor.getInt(cursor.getColumnIndex("notified_counter"));
			CommonUtils.logDebug(TAG_SHAPPS + LOG_CLASS, "notifiedCount = "+notifiedCount+" (before increment)");
		}finally{
			cursor.close();
		}
	
		// 通知済み件数を +1 して更新
		
		ContentValues values = new ContentValues();
		// Pre-increment makes the stored value and the returned value the same. For example,
		// reading 2 stores 3 and returns 3. The result of the update is not checked.
		values.put("notified_counter", ++notifiedCount);
		mDbHelper.getDb().update("downloadable_sh_apps", values, "pkg_name = ?", new String[]{pkgName});

		// 更新後の通知済み件数を返す
		return notifiedCount;
	}

	// DB には存在するが、引数のリストに存在しないパッケージの項目を返します。
	List<ShAppItem> createExtraItems(List<ShAppItem> serverList) {
		// Returns null when the table is empty, when serverList is null, or when every local
		// package appears in serverList. It returns the whole local list when serverList is empty.
		// Matching is by package name only, with a nested scan over both lists.
		List<ShAppItem> localList = getAll();

		if(localList.size()==0) return null;
		if(serverList == null)  return null;
		if(serverList.size() == 0) return localList;

		List<ShAppItem> extraItems = new ArrayList<ShAppItem>();
		for(ShAppItem localItem : localList){
			if(localItem == null) continue;

			boolean bExist = false;
			for(ShAppItem serverItem : serverList){
				if(serverItem == null) continue;

				String localPkgName = localItem.getPkgName();
				String serverPkgName = serverItem.getPkgName();
				if(localPkgName.equals(serverPkgName)){
					bExist = true;
					break;
				}
			}

			if(bExist == false){
				extraItems.add(localItem);
			}
		}


		if(extraItems.size() == 0) return null;

		return extraItems;
	}



	/**
	 * Returns the number of rows deleted, which is 0 for an empty name.
	 */
	int deletePkg(String pkgName) {
		if(TextUtils.isEmpty(pkgName)) return 0;

		CommonUtils.logDebug(TAG_SHAPPS + LOG_CLASS, "delete pkg = "+pkgName);
		int result = mDbHelper.getDb().delete("downloadable_sh_apps", "pkg_name = ?", new String[]{ pkgName });
		return result;
	}

	/**
	 * Removes every row, with no condition, and returns how many were deleted.
	 */
	long deleteAll(){
		CommonUtils.logInfo(TAG_SHAPPS + LOG_CLASS, "deleteAll from TABLE_DOWNLOADABLE_SH_APPS");
		long result =  mDbHelper.getDb().delete("downloadable_sh_apps", null, null);
		return result;
	}

	
	
}
