/*
 * Stores and reads Content records in the SQLite table "content", keyed by the text column _id,
 * through the database that mDbHelper supplies. insert flattens a Content, its thumbnail ItemImage
 * and optional badge ItemImage into one row, and insertList wraps many inserts in one transaction.
 * getAllData and getContentById rebuild Content objects from rows, while the single-column getters
 * look up one field by id and fall back to a fixed default when no row matches. getAll and getById
 * hand back open cursors for the caller to read and close.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

public class ContentDao extends BaseDao<Content> {
	private final static String LOG_TAG = "ContentDao";

	public ContentDao(Context context) {
		super(context);
	}

	/** Returns -1 when a row with the same id already exists. */
	@Override
	public long insert(Content data) {
		// The existence check runs first so that a second insert with the same id is skipped
		// instead of adding a second row; SQLiteDatabase.insert also returns -1 on failure, so
		// callers cannot tell a skipped duplicate from a failed insert.
		if (!this.isExistContent(data)) {
			CommonUtils.logInfo(LOG_TAG, "insert content: ");
			CommonUtils.logInfo(LOG_TAG, "+++ id: " + data.getId());
			// getThumb() is dereferenced here and again below without a null check, so every
			// Content passed in must carry a thumbnail ItemImage.
			CommonUtils.logInfo(LOG_TAG, "+++ url: " + data.getThumb().getId());
			ContentValues cv = new ContentValues();
			// Empty text fields are left out of the ContentValues, so those columns get the table
			// defaults rather than an empty string; for example, a blank title is stored as the
			// column default, not as "".
			if (!TextUtils.isEmpty(data.getId())) {
				cv.put("_id", data.getId());
			}
			cv.put("content_type", data.getContentType());
			cv.put("content_genre_id", data.getGenreId());
			cv.put("content_kind", data.getKind());
			cv.put("content_height", data.getHeight());
			cv.put("content_archive_type", data.getArchiveType());
			if (!TextUtils.isEmpty(data.getBinaryData())) {
				cv.put("content_binary_data", data.getBinaryData());
				CommonUtils.logDebug(LOG_TAG, "CONTENT_BINARY_DATA:" + data.getBinaryData());
			}
			if (!TextUtils.isEmpty(data.getSubData())) {
				cv.put("content_sub_data", data.getSubData());
			}
			if (!TextUtils.isEmpty(data.getSavePath())) {
				cv.put("content_save_path", data.getSavePath());
			}
			cv.put("content_need_auth", data.getNeedAuth());
			ItemImage image = data.getThumb();
			if (!TextUtils.isEmpty(image.getPath())) {
				cv.put("content_image_path", image.getPath());
			}
			if (!TextUtils.isEmpty(image.getLastUpdate())) {
				cv.put("content_image_last_update", image.getLastUpdate());
			}
			cv.put("content_image_id", data.getThumb().getId());
			if (!TextUtils.isEmpty(data.getLastUpdate())) {
				cv.put("content_last_update", data.getLastUpdate());
			}
			cv.put("content_rank", data.getRank());
			cv.put("content_new_flag", data.getNewFlag());
			cv.put("content_up_down_flag", data.getUpdownFlag());
			if (!TextUtils.isEmpty(data.getTitle())) {
				cv.put("content_title", data.getTitle());
			}
			if (!TextUtils.isEmpty(data.getDescription())) {
				cv.put("content_desc", data.getDescription());
			}
			if (!TextUtils.isEmpty(data.getComplement())) {
				cv.put("content_complement", data.getComplement());
			}

			// The badge image is optional, and each of its three parts is written only when
			// non-empty; getAllData later rebuilds a badge only when content_badge_image_id is
			// non-null, so a badge saved without an id is not read back there.
			if (data.getBadgeImage() != null) {
				if (!TextUtils.isEmpty(data.getBadgeImage().getId())) {
					cv.put("content_badge_image_id", data.getBadgeImage().getId());
				}
				if (!TextUtils.isEmpty(data.getBadgeImage().getPath())) {
					cv.put("content_badge_image_path", data.getBadgeImage().getPath());
				}
				if (!TextUtils.isEmpty(data.getBadgeImage().getLastUpdate())) {
					cv.put("content_badge_image_last_update", data.getBadgeImage()
							.getLastUpdate());
				}
			}
			cv.put("ad_point", data.getGiftPoint());
			cv.put("content_scoring_target_flag", data.getScoringTarget());
			cv.put("content_size", data.getSize());

			// Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
			return mDbHelper.getDb().insert("content", null, cv);
		}
		return -1;
	}

	@Override
	public long delete(Content data) {
		CommonUtils.logInfo(LOG_TAG, "delete content data (id=" + data.getId() + ") from TABLE_CONTENT");
		// Deletes by id only and returns the number of rows removed, which is 0 when no row has
		// that id.
		return mDbHelper.getDb().delete("content", "_id = ? ",
				new String[] { data.getId() });
	}

	@Override
	public void update(Content data, Content data2) {
	}

	public long deleteAllData() {
		CommonUtils.logInfo(LOG_TAG, "deleteAllData from TABLE_CONTENT");
		// A null where clause makes SQLiteDatabase.delete remove every row and return how many
		// were removed.
		return mDbHelper.getDb().delete("content", null, null);
	}

	/**
	 * Returns false for a null Content without querying; otherwise any row with the same _id
	 * counts as existing. The cursor is closed in finally on both paths.
	 */
	private boolean isExistContent(Content content) {
		if (content != null) {
			Cursor cursor = mDbHelper.getDb().rawQuery(
					"select _id from content a where a._id = ? ", new String[] { content.getId() });
			try {
				if (cursor.getCount() > 0) {
					return true;
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	@Override
	public ArrayList<Content> getAllData() {
		ArrayList<Content> contents = new ArrayList<Content>();
		// The cursor is walked from before the first row, so an empty table yields an empty list
		// rather than null.
		Cursor cursor = mDbHelper.getDb().rawQuery(
				"select a._id, a.content_type, a.content_genre_id, a.content_archive_type, a.content_binary_data, "
						+ "a.content_sub_data, a.content_save_path, a.content_need_auth, a.content_image_path, "
						+ "a.content_image_last_update, a.content_image_id, a.content_last_update, a.content_rank, "
						+ "a.content_new_flag, a.content_up_down_flag, a.content_title, a.content_desc, "
						+ "a.content_complement, a.content_kind, a.content_height, a.content_badge_image_path, "
						+ "a.content_badge_image_last_update, a.content_badge_image_id, a.content_scoring_target_flag, "
						+ "a.ad_point, a.content_size from content a",
				null);
		try {
			while (cursor.moveToNext()) {
				Content content = new Content();
				content.setId(cursor.getString(cursor.getColumnIndex("_id")));
				content.setContentType(cursor.getInt(cursor.getColumnIndex("content_type")));
				content.setGenreId(cursor.getInt(cursor.getColumnIndex("content_genre_id")));
				content.setBinaryData(cursor.getString(cursor.getColumnIndex("content_binary_data")));
				content.setSubData(cursor.getString(cursor.getColumnIndex("content_sub_data")));
				content.setSavePath(cursor.getString(cursor.getColumnIndex("content_save_path")));
				content.setNeedAuth(cursor.getInt(cursor.getColumnIndex("content_need_auth")));
				// The thumbnail is rebuilt from the three content_image_* columns of this table,
				// unlike getContentById, which loads it through ImageItemDao.
				ItemImage image = new ItemImage();
				image.setPath(cursor.getString(cursor.getColumnIndex("content_image_path")));
				image.setLastUpdate(cursor.getString(cursor.getColumnIndex("content_image_last_update")));
				image.setId(cursor.getString(cursor.getColumnIndex("content_image_id")));
				content.setThumb(image);
				content.setLastUpdate(cursor.getString(cursor.getColumnIndex("content_last_update")));
				content.setRank(cursor.getInt(cursor.getColumnIndex("content_rank")));
				content.setNewFlag(cursor.getInt(cursor.getColumnIndex("content_new_flag")));
				content.setUpdownFlag(cursor.getInt(cursor.getColumnIndex("content_up_down_flag")));
				content.setTitle(cursor.getString(cursor.getColumnIndex("content_title")));
				content.setDescription(cursor.getString(cursor.getColumnIndex("content_desc")));
				content.setComplement(cursor.getString(cursor.getColumnIndex("content_complement")));
				content.setKind(cursor.getInt(cursor.getColumnIndex("content_kind")));
				content.setHeight(cursor.getInt(cursor.getColumnIndex("content_height")));
				// A Content whose row has a null badge id keeps whatever badge image the Content
				// constructor gives it.
				if (cursor.getString(cursor.getColumnIndex("content_badge_image_id")) != null) {
					ItemImage bImg = new ItemImage();
					bImg.setId(cursor.getString(cursor.getColumnIndex("content_badge_image_id")));
					bImg.setPath(cursor.getString(cursor.getColumnIndex("content_badge_image_path")));
					bImg.setLastUpdate(cursor.getString(cursor
							.getColumnIndex("content_badge_image_last_update")));
					content.setGiftPoint(cursor.getInt(cursor.getColumnIndex("ad_point")));
					content.setBadgeImage(bImg);
				}

				content.setScoringTarget(cursor.getInt(cursor.getColumnIndex("content_scoring_target_flag")));
				// ad_point is read for every row, whether or not a badge image was found.
				content.setGiftPoint(cursor.getInt(cursor.getColumnIndex("ad_point")));
				content.setSize(cursor.getInt(cursor.getColumnIndex("content_size")));

				contents.add(content);
			}
		} finally {
			cursor.close();
		}
		return contents;
	}

	/**
	 * The cursor is returned open and unread, so the caller must move it and close it. Its columns
	 * are a subset of the table: content_type, content_archive_type, content_sub_data,
	 * content_save_path and content_need_auth are not selected.
	 */
	public Cursor getAll() {
		StringBuffer buf = new StringBuffer();
		buf.append(" select a._id, ").append(" a.content_genre_id, ")
				.append(" a.content_kind, ").append(" a.content_height, ")
				.append(" a.content_last_update, ").append(" a.content_rank, ")
				.append(" a.content_new_flag, ").append(" a.content_up_down_flag, ")
				.append(" a.content_title, ").append(" a.content_desc, ")
				.append(" a.content_image_id, ").append(" a.content_image_path, ")
				.append(" a.content_image_last_update, ").append(" a.content_complement, ")
				.append(" a.content_binary_data, ").append(" a.content_badge_image_id, ")
				.append(" a.content_badge_image_path, ")
				.append(" a.content_badge_image_last_update, ")
				.append(" a.content_scoring_target_flag, ").append(" a.ad_point, ")
				.append(" a.content_size ").append(" from content a ");

		return mDbHelper.getDb().rawQuery(buf.toString(), null);
	}

	@Override
	public void insertList(ArrayList<Content> datas) {
		// Running all inserts in one transaction lets SQLite commit them together; endTransaction
		// in finally commits only if setTransactionSuccessful was reached, otherwise every insert
		// in the batch is rolled back.
		mDbHelper.getDb().beginTransaction();
		try {
			for (Iterator<Content> iterator = datas.iterator(); iterator.hasNext();) {
				Content content = iterator.next();
				// Duplicates do not throw here, because insert returns -1 for an existing id, so
				// they are skipped without ending the batch.
				insert(content);
			}
			mDbHelper.getDb().setTransactionSuccessful();
		} catch (SQLException e) {

		} finally {
			mDbHelper.getDb().endTransaction();
		}
	}

	public String getBinaryData(String id) {
		StringBuffer buf = new StringBuffer();
		buf.append(" select a.content_binary_data").append(" from content a ").append(" where _id = ?");

		// String.valueOf turns a null id into the text "null", so a null id matches only a row
		// whose _id is that literal text.
		Cursor cursor = mDbHelper.getDb().rawQuery(buf.toString(), new String[] { String.valueOf(id) });
		try {
			// The id is the key, so at most one row is expected; moveToFirst is needed because a
			// new cursor sits before its first row.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getString(cursor.getColumnIndex("content_binary_data"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// An empty string is returned both when no row matches and, through the same path, for
		// callers that cannot tell a missing row from an empty value.
		return "";
	}

	public int getContentType(String id) {
		StringBuffer buf = new StringBuffer();
		buf.append(" select a.content_type").append(" from content a ").append(" where _id = ?");

		Cursor cursor = mDbHelper.getDb().rawQuery(buf.toString(), new String[] { String.valueOf(id) });
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getInt(cursor.getColumnIndex("content_type"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// When no row has the given id, the result is 3 rather than an error or a sentinel such as
		// -1.
		return 3;
	}

	public String getSubData(String id) {
		StringBuffer buf = new StringBuffer();
		buf.append(" select a.content_sub_data").append(" from content a ").append(" where _id = ?");

		Cursor cursor = mDbHelper.getDb().rawQuery(buf.toString(), new String[] { String.valueOf(id) });
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getString(cursor.getColumnIndex("content_sub_data"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Returns "" when no row matches; a matching row whose column is NULL returns null
		// instead.
		return "";
	}

	/**
	 * Returns the id itself when a row exists and "" otherwise, so it serves as an existence check
	 * by id.
	 */
	public String getContentId(String id) {
		StringBuffer buf = new StringBuffer();
		buf.append(" select a._id").append(" from content a ").append(" where _id = ?");

		Cursor cursor = mDbHelper.getDb().rawQuery(buf.toString(), new String[] { String.valueOf(id) });
		// The cursor is not closed on either return path of this method.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndex("_id"));
		}
		return "";
	}

	public String getContentName(String id) {
		StringBuffer buf = new StringBuffer();
		buf.append(" select a.content_title").append(" from content a ").append(" where _id = ?");

		Cursor cursor = mDbHelper.getDb().rawQuery(buf.toString(), new String[] { String.valueOf(id) });
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getString(cursor.getColumnIndex("content_title"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Returns "" when no row matches, the same as a row with an empty title.
		return "";
	}

	public int getContentNeedAuth(String id) {
		StringBuffer buf = new StringBuffer();
		buf.append(" select a.content_need_auth").append(" from content a ").append(" where _id = ?");

		Cursor cursor = mDbHelper.getDb().rawQuery(buf.toString(), new String[] { String.valueOf(id) });
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getInt(cursor.getColumnIndex("content_need_auth"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// With no matching row the result is 0, the same value a row storing 0 would give.
		return 0;
	}

	/**
	 * Selects every column of the matching row and returns the cursor already on that row, so the
	 * caller can read it at once and must close it.
	 */
	public Cursor getById(String id) {
		StringBuffer buf = new StringBuffer();
		buf.append(" select * ").append(" from content a ").append(" where _id = ?");
		Cursor cursor = mDbHelper.getDb().rawQuery(buf.toString(), new String[] { String.valueOf(id) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			return cursor;
		}
		// Null means no row matched; in that case the cursor is not closed here.
		return null;
	}
	
	/**
	 * Builds a single Content from every column of the matching row and returns null when none
	 * matches; the cursor is closed in finally on both paths.
	 */
	public Content getContentById(String id) {
		StringBuffer buf = new StringBuffer();
		buf.append(" select * ").append(" from content a ").append(" where _id = ?");
		Cursor cursor = mDbHelper.getDb().rawQuery(buf.toString(), new String[] { String.valueOf(id) });
		try {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			Content content = new Content();
			content.setId(cursor.getString(cursor.getColumnIndex("_id")));
			// The thumbnail comes from a second query through ImageItemDao using the stored
			// content_image_id, so its path and update time come from that DAO rather than from
			// this row's image columns.
			ItemImage image = new ImageItemDao(mContext).getItemImage(cursor.getString(cursor.getColumnIndex("content_image_id")));
			content.setThumb(image);
			content.setTitle(cursor.getString(cursor.getColumnIndex("content_title")));
			content.setDescription(cursor.getString(cursor.getColumnIndex("content_desc")));
			content.setLastUpdate(cursor.getString(cursor.getColumnIndex("content_last_update")));
			// Both type and contentType are filled from the same content_type column.
			content.setType(cursor.getInt(cursor.getColumnIndex("content_type")));
			content.setContentType(cursor.getInt(cursor.getColumnIndex("content_type")));
			content.setGenreId(cursor.getInt(cursor.getColumnIndex("content_genre_id")));
			content.setArchiveType(cursor.getInt(cursor.getColumnIndex("content_archive_type")));
			content.setBinaryData(cursor.getString(cursor.getColumnIndex("content_binary_data")));
			content.setSavePath(cursor.getString(cursor.getColumnIndex("content_save_path")));
			content.setNeedAuth(cursor.getInt(cursor.getColumnIndex("content_need_auth")));
			content.setSubData(cursor.getString(cursor.getColumnIndex("content_sub_data")));
			content.setKind(cursor.getInt(cursor.getColumnIndex("content_kind")));
			content.setHeight(cursor.getInt(cursor.getColumnIndex("content_height")));
			content.setRank(cursor.getInt(cursor.getColumnIndex("content_rank")));
			content.setNewFlag(cursor.getInt(cursor.getColumnIndex("content_new_flag")));
			content.setUpdownFlag(cursor.getInt(cursor.getColumnIndex("content_up_down_flag")));
			content.setComplement(cursor.getString(cursor.getColumnIndex("content_complement")));
			content.setScoringTarget(cursor.getInt(cursor.getColumnIndex("content_scoring_target_flag")));
			content.setGiftPoint(cursor.getInt(cursor.getColumnIndex("ad_point")));
			// Badge image columns are not read here, so the returned Content has no badge image
			// from this row, unlike getAllData.
			content.setSize(cursor.getInt(cursor.getColumnIndex("content_size")));
			return content;
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}	
	
}
