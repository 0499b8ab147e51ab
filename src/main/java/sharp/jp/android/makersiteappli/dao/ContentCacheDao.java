/*
 * Caches server content records in the content_cache table and chooses which cached records are
 * shown. Records enter through the two-argument insert, which takes the category id from the
 * ContentListRequest and starts every row unpublished, with flag 0 and date 0. updateForPublish
 * marks a chosen batch as published, stamped with today's local midnight from getTodayInfo.
 * getNonObsoletePublishedContents later keeps only those rows whose publish date plus an effective
 * term still reaches today, and resetPublishedData returns every row to unpublished. All read
 * queries turn rows back into Content objects through convertToContent.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

public class ContentCacheDao extends BaseDao<Content> {

	/**
	 * Tag passed to CommonUtils.logDebug for the binary data traces.
	 */
	private static final String LOG_TAG = "ContentCacheDao";

	public ContentCacheDao(Context context)
	{
		super(context);
	}

	/**
	 * Deletes only rows matching both the content id and the genre id, so the same content id
	 * stored under another genre is kept.
	 */
	public void delete(String contentId, int genreId)
	{
		mDbHelper.getDb().delete("content_cache", 
        		"content_cache_content_id = ? and content_cache_genre_id = ? ", 
				new String[] { contentId, String.valueOf(genreId)});
	}

	/**
	 * Passing a null where clause removes every row in content_cache.
	 */
	public void deleteAll()
	{
		mDbHelper.getDb().delete("content_cache", null, null);
	}

	/**
	 * A null or empty list returns at once. All rows are written in one transaction. If a
	 * SQLException is caught, setTransactionSuccessful is skipped, so endTransaction rolls back
	 * every row of the batch.
	 */
	public void insert(final ArrayList<Content> contentList, ContentListRequest request) 
	{
		if (contentList == null || contentList.size() == 0) {
			return;
		}
		mDbHelper.getDb().beginTransaction();
		
		try {
			
			for (Content content : contentList) {
				
				insert(content, request);
				
			}
			mDbHelper.getDb().setTransactionSuccessful();
		
		} catch (SQLException e) {
		} finally {
			mDbHelper.getDb().endTransaction();
		}
	}


	/**
	 * Builds one row from the content. Text fields that are null or empty are not put, so their
	 * columns take whatever the table gives them, while numeric fields are always put. Returns the
	 * row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insert(final Content content, ContentListRequest request) {
		ContentValues values = new ContentValues();
		//id
		if (!TextUtils.isEmpty(content.getId())) {
			values.put("content_cache_content_id", content.getId());
		}
		//コンテンツタイプ
		values.put("content_cache_content_type", content.getContentType());
		//種別
		values.put("content_cache_kind", content.getKind());
		//高さ
		values.put("content_cache_height", content.getHeight());
		//アーカイブタイプ
		values.put("content_cache_archive_type", content.getArchiveType());
		//バイナリーデータ
		String binData = content.getBinaryData();
		// An empty value is not stored; getSharpPackageNameList and the two LIKE lookups below
		// read this column.
		if (!TextUtils.isEmpty(binData)) {
			values.put("content_cache_binary_data", binData);
			CommonUtils.logDebug(LOG_TAG, "CONTENT_CACHE_CONTENT_BINARY_DATA=" + binData);
		}
		//サブデータ
		if (!TextUtils.isEmpty(content.getSubData())) {
			values.put("content_cache_sub_data", content.getSubData());
		}
		//保存用パス
		if (!TextUtils.isEmpty(content.getSavePath())) {
			values.put("content_cache_save_path", content.getSavePath());
		}
		//認証要不要フラグ
		values.put("content_cache_need_auth", content.getNeedAuth());
		//サムネイル
		ItemImage contentImage = content.getThumb();
		// Without a thumbnail the three image columns are not set, and
		// getNextPublishedContentsByRandom filters on the image id and path.
		if (contentImage != null) {
			//サムネイル通信パス
			if (!TextUtils.isEmpty(contentImage.getPath())) {
				values.put("content_cache_image_path", contentImage.getPath());
			}
			//サムネイルの最終更新日
			if (!TextUtils.isEmpty(contentImage.getLastUpdate())) {
				values.put("content_cache_image_last_update", contentImage.getLastUpdate());
			}
			//サムネイル ID
			values.put("content_cache_image_id", contentImage.getId());
		}
		//最終更新日
		if (!TextUtils.isEmpty(content.getLastUpdate())) {
			values.put("content_cache_last_update", content.getLastUpdate());
		}
		//ランキング順位
		values.put("content_cache_rank", content.getRank());
		//新着フラグ
		values.put("content_cache_new_flag", content.getNewFlag());
		//アップダウンフラグ
		values.put("content_cache_updown_flag", content.getUpdownFlag());
		//タイトル
		if (!TextUtils.isEmpty(content.getTitle())) {
			values.put("content_cache_content_title", content.getTitle());
		}
		//説明
		if (!TextUtils.isEmpty(content.getDescription())) {
			values.put("content_cache_content_description", content.getDescription());
		}
		//補足説明
		if (!TextUtils.isEmpty(content.getComplement())) {
			values.put("content_cache_complement", content.getComplement());
		}
		//性別
		values.put("content_cache_sex", content.getSex());
		//グループ ID
		values.put("content_cache_group_id", content.getGroupId());
		//会員専用フラグ
		values.put("content_cache_members_flag", content.getMembersFlag());
		//公開期限
		if (!TextUtils.isEmpty(content.getDerivDatetimeEnd())) {
			values.put("content_cache_deriv_date_time_end", content.getDerivDatetimeEnd());
		}
		//有効フラグ
		values.put("content_cache_use_flag", content.getUseFlag());

		//カテゴリ ID
		if (request != null && !TextUtils.isEmpty(request.getCategoryId())) {
			values.put("content_cache_category_id", request.getCategoryId());
		}

		//ジャンル
		values.put("content_cache_genre_id", content.getGenreId());
		//掲載フラグ
		values.put("content_cache_publish_flag", 0);
		//掲載日付
		values.put("content_cache_publish_date", 0);
		//スコアリング対象フラグ
		values.put("content_cache_scoring_target_flag", content.getScoringTarget());

		return mDbHelper.getDb().insert("content_cache", null, values);
	}

	/**
	 * Returns published rows for the given sex or sex 0 whose publish date plus effectiveTermms is
	 * at least today's midnight, both in epoch milliseconds, ordered oldest publish date first,
	 * then by content id. Example: a row published at midnight of day D with a term of 86400000
	 * still matches on D+1, where D + 86400000 >= D + 86400000, but not on D+2.
	 */
	public ArrayList<Content> getNonObsoletePublishedContents(int sex, long effectiveTermms) {
		//掲載日付から有効期間を過ぎていない掲載済みのもの
		long today = getTodayInfo();
		// The term and today are written into the SQL text as numbers; only sex is a bound
		// argument.
		String publishCheck = " and (content_cache_publish_date + " + effectiveTermms + ") >= " + today;
		String sql = "select * from content_cache a where " +  
				"(a.content_cache_sex = ? or a.content_cache_sex = 0) and " + 
				"content_cache_publish_flag = 1" + publishCheck +
				" order by content_cache_publish_date asc , " + 
						"content_cache_content_id asc ";
		
		Cursor cursor = mDbHelper.getDb().rawQuery(sql, new String[] {
				String.valueOf(sex)});

		ArrayList<Content> contentList = new ArrayList<Content>();
		try {
			while (cursor.moveToNext()) {
				contentList.add(convertToContent(cursor));
			}
		} finally {
			cursor.close();
		}
		
		return contentList;
	}

	/**
	 * Returns up to limit unpublished rows for exactly this sex, in ascending content id. Unlike
	 * the other sex filters, this one does not also accept sex 0.
	 */
	public ArrayList<Content> getNextPublishedContentsByTiming(int sex, long limit) {
		//掲載ステータスが"掲載前"のもの。引数の性別と一致するもの
		String sql = "select * from content_cache a where " +  
				"a.content_cache_sex = ? and " + 
				"content_cache_publish_flag = 0" +
				" order by content_cache_content_id asc " + " limit " + limit;
		Cursor cursor = mDbHelper.getDb().rawQuery(sql, new String[] {
				String.valueOf(sex)});
		
		ArrayList<Content> contentList = new ArrayList<Content>();
		try {
			while (cursor.moveToNext()) {
				contentList.add(convertToContent(cursor));
			}
		} finally {
			cursor.close();
		}
		
		return contentList;//ソートは昇順
	}

	/**
	 * Reads up to limit rows with no filter and no order clause, so the order is whatever SQLite
	 * yields.
	 */
	public ArrayList<Content> getContents(int sex, long limit) {
		String sql = "select * from content_cache limit " + limit;
		Cursor cursor = mDbHelper.getDb().rawQuery(sql, null);
		
		ArrayList<Content> contentList = new ArrayList<Content>();
		try {
			while (cursor.moveToNext()) {
				contentList.add(convertToContent(cursor));
			}
		} finally {
			cursor.close();
		}
		
		return contentList;//ソートはなし
	}

	/**
	 * Picks up to limit random rows for the sex or sex 0 whose last update lies between 365 days
	 * before today's midnight and today's midnight, and whose image id and path are not empty
	 * strings. The bounds are compared as text in the yyyy-MM-dd hh:mm:ss pattern, so stored
	 * last-update values must use the same layout for the range to hold.
	 */
	public ArrayList<Content> getNextPublishedContentsByRandom(int sex,
			long limit) {
		//直近一年のコンテンツをイメージ画像が存在するもので選択
		//コンテンツ更新日が一年前以前のものは除く
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		long todayInfo = getTodayInfo();
		Date date = new Date(todayInfo);
		
		String nowDateTimeStr = simpleDateFormat.format(date);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, -365);// コンテンツ更新日の検索対象を1年分とする
		
		String pastDateTimeStr = simpleDateFormat.format(cal.getTime());
		
		// RANDOM() gives each row a new key on every run, so ordering by rand_ can return a
		// different set on each call.
		String sql = "select RANDOM() as rand_, a.* from content_cache a where " +  
				"(a.content_cache_sex = ? or a.content_cache_sex = 0) " +
				" and content_cache_last_update >= ? " +
				" and content_cache_last_update <= ? " +
				" and content_cache_image_id <> '' " +
				" and content_cache_image_path <> '' " +
				" order by rand_ " +
				" limit " + limit;
		Cursor cursor = mDbHelper.getDb().rawQuery(sql, new String[] {
				String.valueOf(sex),
				pastDateTimeStr,
				nowDateTimeStr});
		
		ArrayList<Content> contentList = new ArrayList<Content>();
		try {
			while (cursor.moveToNext()) {
				contentList.add(convertToContent(cursor));
			}
		} finally {
			cursor.close();
		}
		
		return contentList;

	}

	/**
	 * Sets publish flag and date to 0 on every row, so none count as published.
	 */
	public void resetPublishedData() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("content_cache_publish_flag", 0);
		contentValues.put("content_cache_publish_date", 0);
		mDbHelper.getDb().update("content_cache", 
				contentValues, null, null);
	}
	
	
	/**
	 * A null or empty list does nothing. Inside one transaction, every row's flag is first set to
	 * 0. Then each given content, matched by id and genre, gets flag 1 and today's midnight as its
	 * publish date. Older rows keep their old dates, but with flag 0
	 * getNonObsoletePublishedContents no longer returns them. If a SQLException is caught, the
	 * whole batch is rolled back.
	 */
	public void updateForPublish(ArrayList<Content> contents) {
		if (contents == null || contents.size() == 0) {
			return;
		}
		mDbHelper.getDb().beginTransaction();
		
		try {
			long todayInfo = getTodayInfo();
			ContentValues contentValues = new ContentValues();
			contentValues.put("content_cache_publish_flag", 0);
			mDbHelper.getDb().update("content_cache", 
					contentValues, null, null);

			// The same ContentValues is reused, so it is cleared to drop the flag-0 entry before
			// the published values are put.
			contentValues.clear();
			contentValues.put("content_cache_publish_flag", 1);
			contentValues.put("content_cache_publish_date", todayInfo);
			
			for (Content content : contents) {
			
				mDbHelper.getDb().update("content_cache", 
						contentValues, 
						"content_cache_content_id = ? and content_cache_genre_id = ? ", 
		        				new String[] {content.getId(), String.valueOf(content.getGenreId())});
			}
			
			mDbHelper.getDb().setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			mDbHelper.getDb().endTransaction();
		}
		
		
	}
	
	/**
	 * content_cache と item からアプリ系コンテンツのバイナリーデータ一覧を取得する
	 */
	public List<String> getSharpPackageNameList() {
		List<String> list = new ArrayList<String>();
		// The union merges binary data from content_cache and item for content types 6 and 3 and
		// drops duplicate strings across the two tables.
		Cursor cursor = mDbHelper
				.getDb()
				.rawQuery(
						"select content_cache_binary_data from content_cache a where "
								+ "a.content_cache_content_type = ? or "
								+ "content_cache_content_type = ? "
								+ " union "
								+ "select item_binary_data from item a where "
								+ "a.item_content_type = ? or "
								+ "item_content_type = ? ",
								new String[] { "6", "3", "6", "3" });
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
				CommonUtils.logDebug(LOG_TAG, "TABLE_CONTENT_CACHE.binData="
						+ cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Returns {content id, title} only when exactly one row's binary data contains packageName.
	 * Zero matches, several matches, or a null or empty name return project_status unchanged.
	 */
	public String[] queryContentIdTitle_ForPackageName(String packageName, String[] project_status) {
		String[] result = project_status;
		if (packageName != null && !(packageName.length() == 0)) {
			String query = "select content_cache_content_id,content_cache_content_title"
					+ " from content_cache a where "
					+ "a.content_cache_binary_data like ?";

			Cursor cursor = mDbHelper.getDb().rawQuery(query, new String[] { "%" + packageName + "%" });
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					String[] strResult = { cursor.getString(0),
							cursor.getString(1) };
					result = strResult;
				}
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the first row with this content id, or null. When the id exists under several
	 * genres, whichever row SQLite returns first is used.
	 */
	public Content getContentById(String contentId) {
		String query = "select * from content_cache a "
				+ " where a.content_cache_content_id = ? ";

		Cursor cursor = mDbHelper.getDb().rawQuery(query, new String[] {
				contentId });
		try {
			if (cursor.moveToNext()) {
				return convertToContent(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Matches the first row whose binary data starts with contentId. It then sets the result's id
	 * to contentId, its type to 100 and its content type to 6. Returns null when no row matches.
	 */
	public Content getContentBinaryData(String contentId) {
		String query = "select * from content_cache a "
				+ "where a.content_cache_binary_data"
				+ " like ? ";

		Cursor cursor = mDbHelper.getDb().rawQuery(query,
				new String[] { contentId + "%" });
		try {
			if (cursor.moveToNext()) {
				Content content = convertToContent(cursor);
				if (content != null) {
					content.setId(contentId);
					content.setType(100);
					content.setContentType(6);
				}
				return content;
			}
		} finally {
			cursor.close();
		}

		return null;
	}

	/**
	 * Copies one cursor row into a new Content by column name, so it works for any select * over
	 * content_cache, including the random query with its extra rand_ column. Publish flag, publish
	 * date and category id are not copied back.
	 */
	private Content convertToContent(Cursor cursor) {
		Content content = new Content();

		String id = cursor.getString(cursor.getColumnIndex("content_cache_content_id"));
		int contentType = cursor.getInt(cursor.getColumnIndex("content_cache_content_type"));
		String binaryData = cursor.getString(cursor.getColumnIndex("content_cache_binary_data"));
		String subData = cursor.getString(cursor.getColumnIndex("content_cache_sub_data"));
		String savePath = cursor.getString(cursor.getColumnIndex("content_cache_save_path"));
		int needAuth = cursor.getInt(cursor.getColumnIndex("content_cache_need_auth"));
		//コンテンツ画像
		ItemImage image = new ItemImage();
		image.setPath(cursor.getString(cursor.getColumnIndex("content_cache_image_path")));
		image.setLastUpdate(cursor.getString(cursor.getColumnIndex("content_cache_image_last_update")));
		image.setId(cursor.getString(cursor.getColumnIndex("content_cache_image_id")));

		String lastUpdate = cursor.getString(cursor.getColumnIndex("content_cache_last_update"));
		int rank = cursor.getInt(cursor.getColumnIndex("content_cache_rank"));
		int newFlag = cursor.getInt(cursor.getColumnIndex("content_cache_new_flag"));
		int updownFlag = cursor.getInt(cursor.getColumnIndex("content_cache_updown_flag"));
		String title = cursor.getString(cursor.getColumnIndex("content_cache_content_title"));
		String descr = cursor.getString(cursor.getColumnIndex("content_cache_content_description"));
		String complement = cursor.getString(cursor.getColumnIndex("content_cache_complement"));
		int kind = cursor.getInt(cursor.getColumnIndex("content_cache_kind"));
		int height = cursor.getInt(cursor.getColumnIndex("content_cache_height"));
		int sex = cursor.getInt(cursor.getColumnIndex("content_cache_sex"));
		
		String groupId = cursor.getString(cursor.getColumnIndex("content_cache_group_id"));
		int membersFlag = cursor.getInt(cursor.getColumnIndex("content_cache_members_flag"));
		String derivDateTimeEnd = cursor.getString(cursor.getColumnIndex("content_cache_deriv_date_time_end"));
		int useFlag = cursor.getInt(cursor.getColumnIndex("content_cache_use_flag"));
		
		int genreId = cursor.getInt(cursor.getColumnIndex("content_cache_genre_id"));
		
		int scoringTarget = cursor.getInt(cursor.getColumnIndex("content_cache_scoring_target_flag"));
		

		content.setId(id);
		content.setContentType(contentType);
		content.setBinaryData(binaryData);
		content.setSubData(subData);
		content.setSavePath(savePath);
		content.setNeedAuth(needAuth);
		content.setThumb(image);
		content.setLastUpdate(lastUpdate);
		content.setRank(rank);
		content.setNewFlag(newFlag);
		content.setUpdownFlag(updownFlag);
		content.setTitle(title);
		content.setDescription(descr);
		content.setComplement(complement);
		content.setKind(kind);
		content.setHeight(height);
		content.setSex(sex);
		content.setGroupId(groupId);
		content.setMembersFlag(membersFlag);
		content.setDerivDatetimeEnd(derivDateTimeEnd);
		content.setUseFlag(useFlag);
		content.setGenreId(genreId);
		content.setScoringTarget(scoringTarget);
		
		
		return content;
	}
	
	/**
	 * Returns today's local midnight in epoch milliseconds. Clearing HOUR leaves the AM/PM field
	 * in place, so HOUR_OF_DAY is also set to 0. Example: at 15:30 the result is 00:00:00.000 of
	 * the same day.
	 */
	public static long getTodayInfo() {
		// 本日
		Calendar todayCal = Calendar.getInstance();
		// 現在時刻をセットしてから時刻部分をクリアする
		todayCal.setTimeInMillis(System.currentTimeMillis());
		
		todayCal.clear(Calendar.HOUR);
		todayCal.clear(Calendar.MINUTE);
		todayCal.clear(Calendar.SECOND);
		todayCal.clear(Calendar.MILLISECOND);
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		long todayDateTimeMs = todayCal.getTimeInMillis();
		return todayDateTimeMs;
	}

	@Override
	public long insert(Content model) {
		 return 0;
	}

	@Override
	public long delete(Content model) {
		return 0;
	}

	@Override
	public void update(Content oldModel, Content newModel) {
		
	}

	@Override
	public ArrayList<Content> getAllData() {
		return null;
	}

	@Override
	public void insertList(ArrayList<Content> list) {
		
	}
}
