/*
 * Stores search-keyword category rows in search_kind and reads them all back, mapping each column
 * by name onto SearchKind. insertList wraps repeated insert calls in a single transaction, and
 * deleteAllData clears the table. update is not supported and throws
 * UnsupportedOperationException. Rows are deleted by search_kind_id.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.SearchKind;

/**
 * キーワード検索リスト種別データクラス.<br>
 * 主に、キーワード検索リスト種別に関する処理を行う.
 *
 */
public class SearchKindDao extends BaseDao<SearchKind> {

    Context context = null;
    public SearchKindDao(Context context) {
        super(context);
        // Kept so that insert can get its database through DbHelper.getInstanceDbHelper; the other
        // methods use the inherited mDbHelper.
        this.context = context;
    }

    @Override
    public long insert(SearchKind searchKind) {
        // No existence check is made here, unlike ItemDao.insert. The row id comes from insert, or
        // -1 on failure.
        ContentValues values = new ContentValues();
        values.put("search_kind_title", searchKind.getSearchKindTitle());
        values.put("search_kind_id", searchKind.getSearchKindId());
        values.put("last_update", searchKind.getLastUpdate());
        values.put("example_id", searchKind.getExampleId());
        values.put("example_title", searchKind.getExampleTitle());
        values.put("keyword_id", searchKind.getKeywordId());
        values.put("keyword_text", searchKind.getKeywordText());
        values.put("hierarchy_no", searchKind.getHierarchyNo());
        return DbHelper.getInstanceDbHelper(context).getDb().insert("search_kind", null, values);
    }

    @Override
    public void update(SearchKind oldSearchKind, SearchKind newSearchKind) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long delete(SearchKind searchKind) {
        if(null != searchKind) {
            // Removes every row with that search_kind_id and returns the count, or -1 for null
            // input.
            return mDbHelper.getDb().delete("search_kind", "search_kind_id = ? ", new String[]{searchKind.getSearchKindId()});
        }

        return -1;
    }

    @Override
    public ArrayList<SearchKind> getAllData() {
        ArrayList<SearchKind> list = new ArrayList<SearchKind>();
        Cursor c = mDbHelper.getDb().rawQuery("select * from search_kind", null);

        try {
            while (c.moveToNext()) {
                list.add(createSearchKind(c));
            }
        } finally {
            c.close();
        }

        return list;
    }


    private SearchKind createSearchKind(Cursor c) {
        SearchKind searchKind = new SearchKind();
        searchKind.setSearchKindTitle(c.getString(c.getColumnIndex("search_kind_title")));
        searchKind.setSearchKindId(c.getString(c.getColumnIndex("search_kind_id")));
        searchKind.setLastUpdate(c.getString(c.getColumnIndex("last_update")));
        searchKind.setExampleId(c.getString(c.getColumnIndex("example_id")));
        searchKind.setExampleTitle(c.getString(c.getColumnIndex("example_title")));
        searchKind.setKeywordId(c.getString(c.getColumnIndex("keyword_id")));
        searchKind.setKeywordText(c.getString(c.getColumnIndex("keyword_text")));
        // hierarchy_no is read as an int; every other column is read as text.
        searchKind.setHierarchyNo(c.getInt(c.getColumnIndex("hierarchy_no")));

        return searchKind;
    }


    /**
     * キーワード検索リスト種別全削除
     */
	public void deleteAllData() {
        mDbHelper.getDb().delete("search_kind", null, null);
	}
	
    @Override
    public void insertList(ArrayList<SearchKind> search_kind) {
		// A null list is ignored. An empty list commits an empty transaction.
		if(null == search_kind) {
			return;
		}
		mDbHelper.getDb().beginTransaction();
		for (SearchKind searchKind: search_kind) {
			this.insert(searchKind);
		}
		// The inserts commit together at endTransaction because the transaction has been marked
		// successful.
		mDbHelper.getDb().setTransactionSuccessful();
		mDbHelper.getDb().endTransaction();
    }
}
