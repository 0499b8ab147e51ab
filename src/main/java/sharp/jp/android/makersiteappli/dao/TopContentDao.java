/*
 * Stores and reads the top-screen data in two SQLite tables: header rows in top_item and content
 * rows in top_content, which point back to a header through content_top_item_id. Writes run
 * insertList → insert → insertContent: insertList wraps the whole batch in one transaction, and
 * insertContent skips a content already stored under the same _id and top item id. Reads run
 * getAllData or getListTopContent, which call getCategoryItem once per header to attach its
 * contents, while getTopItemHeadOnly loads a single header without contents. Deletes clear all
 * contents, remove headers by type, or remove contents whose top item ids are picked by a numeric
 * type. Every statement goes through mDbHelper.getDb() from the base class.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/**
 * Implements the base DAO operations for TopItem<Content>, where the TopItem is the top_item row
 * and its item list is the matching top_content rows.
 */
public class TopContentDao extends BaseDao<TopItem<Content>> {

    /**
     * Tag passed to every CommonUtils log call in this class.
     */
    private static final String LOG_TAG = "TopContentDao";

    public TopContentDao(Context context) {
        super(context);
    }

    /**
     * Returns -1 without writing when isExistContent finds the same (_id, top item id) pair;
     * otherwise returns SQLiteDatabase.insert's result, which is also -1 when the insert fails, so
     * callers cannot tell a skipped duplicate from a failed write by the value alone.
     */
    public long insertContent(Content content) {
        if (isExistContent(content)) {
            return -1;
        }
        CommonUtils.logInfo(LOG_TAG, "insert top content: ");
        CommonUtils.logInfo(LOG_TAG, "+++ id: " + content.getId());
        // content.getThumb() is dereferenced here and again below with no null check, so any
        // content passed in must carry a thumb image; contents built by getCategoryItem always do.
        CommonUtils.logInfo(LOG_TAG, "+++ url: " + content.getThumb().getId());
        ContentValues values = new ContentValues();
        // Optional text fields are put only when non-empty, so null and "" both leave the column
        // out of the insert and it takes the table's default.
        if (!TextUtils.isEmpty(content.getId())) {
            values.put("_id", content.getId());
        }
        if (!TextUtils.isEmpty(content.getTopItemId())) {
            values.put("content_top_item_id", content.getTopItemId());
        }
        // Numeric fields are written unconditionally, even when they hold their default values.
        values.put("content_type", content.getContentType());
        values.put("content_kind", content.getKind());
        values.put("content_height", content.getHeight());

        values.put("content_archive_type", content.getArchiveType());
        values.put("content_genre_id", content.getGenreId());

        // The full binary data string is also written to the debug log.
        if (!TextUtils.isEmpty(content.getBinaryData())) {
            values.put("content_binary_data", content.getBinaryData());
            CommonUtils.logDebug(LOG_TAG,
                    "CONTENT_BINARY_DATA:" + content.getBinaryData());
        }
        if (!TextUtils.isEmpty(content.getSubData())) {
            values.put("content_sub_data", content.getSubData());
        }

        if (!TextUtils.isEmpty(content.getSavePath())) {
            values.put("content_save_path", content.getSavePath());
        }

        values.put("content_need_auth", content.getNeedAuth());

        ItemImage thumb = content.getThumb();
        if (!TextUtils.isEmpty(thumb.getPath())) {
            values.put("content_image_path", thumb.getPath());
        }

        if (!TextUtils.isEmpty(thumb.getLastUpdate())) {
            values.put("content_image_last_update", thumb.getLastUpdate());
        }
        // Unlike the thumb's path and last-update, its id is always put, even when null or empty.
        values.put("content_image_id", content.getThumb().getId());

        if (!TextUtils.isEmpty(content.getLastUpdate())) {
            values.put("content_last_update", content.getLastUpdate());
        }

        values.put("content_rank", content.getRank());
        values.put("content_new_flag", content.getNewFlag());
        values.put("content_up_down_flag", content.getUpdownFlag());

        if (!TextUtils.isEmpty(content.getTitle())) {
            values.put("content_title", content.getTitle());
        }

        if (!TextUtils.isEmpty(content.getDescription())) {
            values.put("content_desc", content.getDescription());
        }
        if (!TextUtils.isEmpty(content.getComplement())) {
            values.put("content_complement", content.getComplement());
        }
        values.put("content_size", content.getSize());

        // The badge is optional. Its three columns are written only when present and non-empty.
        // getCategoryItem rebuilds a badge only when content_badge_image_id is non-null, so a
        // badge stored with an empty id but a path is not read back: id "" is skipped here, the
        // column stays unset, and the read sees no badge.
        if (content.getBadgeImage() != null) {
            if (!TextUtils.isEmpty(content.getBadgeImage().getId())) {
                values.put("content_badge_image_id", content.getBadgeImage().getId());
            }
            if (!TextUtils.isEmpty(content.getBadgeImage().getPath())) {
                values.put("content_badge_image_path", content.getBadgeImage().getPath());
            }
            if (!TextUtils.isEmpty(content.getBadgeImage().getLastUpdate())) {
                values.put("content_badge_image_last_update", content.getBadgeImage().getLastUpdate());
            }
        }

        // A gift point of -1 leaves ad_point out of the insert.
        if (content.getGiftPoint() != -1) {
            values.put("ad_point", content.getGiftPoint());
        }

        values.put("content_scoring_target_flag",
                content.getScoringTarget());

        // The row id returned here is SQLite's row id, which is not necessarily the content's _id
        // string.
        return mDbHelper.getDb().insert(
                "top_content",
                null, values);
    }

    /**
     * Inserts the header row, then each of its contents. Contents are written only when the header
     * insert returned a positive row id; a failed header insert (-1) leaves its contents
     * unwritten. The return values of insertContent are ignored, so skipped duplicates and failed
     * content rows do not change the result.
     */
    @Override
    public long insert(TopItem<Content> item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("top_item_size", item.getSize());
        values.put("top_item_type", item.getType());
        values.put("top_item_position", item.getPosition());
        values.put("top_item_title",
                item.getContentTitle());
        values.put("top_item_link_title",
                item.getLinkTitle());
        values.put("top_item_description",
                item.getContentDescription());
        values.put("top_item_content_type",
                item.getContentType());
        values.put("top_item_binary_data",
                item.getContentBinaryData());
        values.put("top_item_last_update",
                item.getContentLastUpdate());
        long id = mDbHelper.getDb().insert(
                "top_item",
                null, values);
        // insert contents
        ArrayList<Content> list = item.getItems();
        // id is the row id from SQLiteDatabase.insert, not the item's _id string; the check only
        // tells whether the header row was stored.
        if (list != null && id > 0) {
            for (Content content : list) {
                try {
                    // Overwrites the caller's Content object so it points at this header. This
                    // link is what getCategoryItem later filters on.
                    content.setTopItemId(item.getId());
                    // A NumberFormatException from one content skips only that content and the
                    // loop continues with the next.
                    insertContent(content);
                } catch (NumberFormatException e) {
                }
            }
        }
        return id;
    }

    /**
     * Finds the row by the old item's id and writes newItem's header values into it. _id is
     * replaced only when newItem's id is non-empty. top_content rows are not touched, so when _id
     * changes, existing contents still carry the old content_top_item_id and are no longer
     * returned by getCategoryItem for the new id.
     */
    @Override
    public void update(TopItem<Content> item, TopItem<Content> newItem) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(newItem.getId())) {
            values.put("_id", newItem.getId());
        }
        values.put("top_item_size", newItem.getSize());
        values.put("top_item_position", newItem.getPosition());
        values.put("top_item_type", newItem.getType());
        values.put("top_item_title",
                newItem.getContentTitle());
        values.put("top_item_link_title",
                newItem.getLinkTitle());
        values.put("top_item_description",
                newItem.getContentDescription());
        values.put("top_item_content_type",
                newItem.getContentType());
        values.put("top_item_binary_data",
                newItem.getContentBinaryData());
        values.put("top_item_last_update",
                newItem.getContentLastUpdate());

        // String concatenation turns the id into text, and a null id becomes the literal "null".
        mDbHelper.getDb().update(
                "top_item", values,
                "_id = ?",
                new String[] { "" + item.getId() });
    }

    /**
     * Removes only the header row matched by _id and returns the number of rows SQLite reports
     * deleted. Its top_content rows remain; clear them with deleteTopContent or
     * deleteAllTopContents.
     */
    @Override
    public long delete(TopItem<Content> item) {
        return mDbHelper.getDb().delete(
                "top_item",
                "_id = ? ",
                new String[] { item.getId() });
    }

    /**
     * Removes every content row whatever its top item id, including contents with no top item;
     * top_item rows are kept.
     */
    public long deleteAllTopContents() {
        CommonUtils.logInfo(LOG_TAG,
                "deleteAllData from TABLE_TOP_CONTENT");
        return mDbHelper.getDb().delete(
                "top_content", null, null);
    }

    /**
     * Removes all headers of the given type in a single statement. Their contents are left in
     * place; deleteTopContent removes those by type.
     */
    public void deleteTopItem(int type) {
        mDbHelper
                .getDb()
                .execSQL(
                        " delete from top_item where top_item_type = ? ",
                        new Integer[] { type });
    }

    /**
     * Maps a header type to one or more fixed content_top_item_id values and deletes the matching
     * contents; headers are not touched. Example: type 9 runs one delete for "wall_papers", while
     * type 4 runs four, one per entry of topContentId. Types with no case, such as 1, 6 or 17,
     * delete nothing.
     */
    public void deleteTopContent(int type) {
        // Ids cleared together by type 4. They are the same four strings deleted one at a time by
        // cases 8 to 11, so a change to one list belongs in the other too.
        String[] topContentId = {"apps",
                "wall_papers",
                "mail_materials",
                "sounds"
        };
        switch (type) {
            case 3:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "features" });
                break;
            case 4:
                int topContentIdSize = topContentId.length;
                // Runs one statement per id, with no transaction here; if a later execSQL throws,
                // the earlier deletes stay applied.
                for (int index = 0; index < topContentIdSize; index++) {
                    mDbHelper
                            .getDb()
                            .execSQL(
                                    " delete from top_content where content_top_item_id = ? ",
                                    new String[] { topContentId[index] });
                }
                break;
            case 5:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "splash" });
                break;
            case 7:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "knowhow" });
                break;
            case 8:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "apps" });
                break;
            case 9:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "wall_papers" });
                break;
            case 10:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "mail_materials" });
                break;
            case 11:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "sounds" });
                break;
            case 12:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "dlfont" });
                break;
            case 13:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "dldic" });
                break;
            case 14:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "support1" });
                break;
            case 15:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "support2" });
                break;
            case 16:
                mDbHelper
                        .getDb()
                        .execSQL(
                                " delete from top_content where content_top_item_id = ? ",
                                new String[] { "prod_lineup" });
                break;
            // Unknown types are a silent no-op.
            default:
                break;
        }
    }

    /**
     * Returns every header with its contents, in whatever order SQLite yields, because the query
     * has no ORDER BY; top_item_position is loaded but not used for sorting. An empty table gives
     * an empty list.
     */
    @Override
    public ArrayList<TopItem<Content>> getAllData() {
        String sql = "select a._id"
                + ", a.top_item_size"
                + ", a.top_item_type"
                + ", a.top_item_position"
                + ", a.top_item_title"
                + ", a.top_item_link_title"
                + ", a.top_item_description"
                + ", a.top_item_content_type"
                + ", a.top_item_binary_data"
                + ", a.top_item_last_update"
                + " from top_item a";
        // The cursor stays open while getCategoryItem runs its own query for each row, and the
        // finally block closes it even if reading a row throws.
        Cursor cursor = mDbHelper.getDb().rawQuery(sql, null);
        ArrayList<TopItem<Content>> topItemList =
                new ArrayList<TopItem<Content>>();
        TopItem<Content> item = null;
        try {
            while (cursor.moveToNext()) {
                item = new TopItem<Content>();
                item.setId(cursor.getString(cursor.
                        getColumnIndex("_id")));
                item.setSize(cursor.getInt(cursor.
                        getColumnIndex("top_item_size")));
                item.setPosition(cursor.getInt(cursor.
                        getColumnIndex("top_item_position")));
                item.setType(cursor.getInt(cursor.
                        getColumnIndex("top_item_type")));
                item.setContentTitle(cursor.getString(cursor.
                        getColumnIndex("top_item_title")));
                item.setLinkTitle(cursor.getString(cursor.
                        getColumnIndex("top_item_link_title")));
                item.setContentDescription(cursor.getString(cursor.
                        getColumnIndex("top_item_description")));
                item.setContentType(cursor.getInt(cursor.
                        getColumnIndex("top_item_content_type")));
                item.setContentBinaryData(cursor.getString(cursor.
                        getColumnIndex("top_item_binary_data")));
                item.setContentLastUpdate(cursor.getString(cursor.
                        getColumnIndex("top_item_last_update")));
                // Loads only the contents whose content_top_item_id equals this item's _id. It
                // runs one extra query per top_item row.
                item.setItems(getCategoryItem(item.getId()));
                topItemList.add(item);
            }
        } finally {
            cursor.close();
        }
        return topItemList;
    }

    /**
     * Get the contents of the given top item, or the contents without
     * a top item when categoryId is null.
     */
    public ArrayList<Content> getCategoryItem(String categoryId) {
        // SQL is chosen per branch so that the null case binds no arguments.
        String sql ;
        String[] args = null;
        if (categoryId != null) {
            // Both branches select the same column list; only the where clause differs.
            sql = "select a._id, a."
                    + "content_top_item_id, a."
                    + "content_type, a."
                    + "content_archive_type, a."
                    + "content_genre_id, a."
                    + "content_binary_data, a."
                    + "content_sub_data, a."
                    + "content_save_path, a."
                    + "content_need_auth, a."
                    + "content_size, a."
                    + "content_image_path, a."
                    + "content_image_last_update, a."
                    + "content_image_id, a."
                    + "content_last_update, a."
                    + "content_rank, a."
                    + "content_new_flag, a."
                    + "content_up_down_flag, a."
                    + "content_title, a."
                    + "content_desc, a."
                    + "content_complement, a."
                    + "content_kind, a."
                    + "content_height, a."
                    + "content_badge_image_path, a."
                    + "content_badge_image_last_update, a."
                    + "content_badge_image_id, a."
                    + "content_scoring_target_flag, a."
                    + "ad_point"
                    + " from top_content a"
                    + " where content_top_item_id"
                    + " = ?";
            // Example: categoryId "apps" returns only rows stored with content_top_item_id "apps",
            // as linked by insert.
            args = new String[] { categoryId };
        } else {
            // In SQL, "= NULL" is never true, so contents without a top item need "is null", and
            // args stays null because there is no placeholder to bind.
            sql = "select a._id, a."
                + "content_top_item_id, a."
                + "content_type, a."
                + "content_archive_type, a."
                + "content_genre_id, a."
                + "content_binary_data, a."
                + "content_sub_data, a."
                + "content_save_path, a."
                + "content_need_auth, a."
                + "content_size, a."
                + "content_image_path, a."
                + "content_image_last_update, a."
                + "content_image_id, a."
                + "content_last_update, a."
                + "content_rank, a."
                + "content_new_flag, a."
                + "content_up_down_flag, a."
                + "content_title, a."
                + "content_desc, a."
                + "content_complement, a."
                + "content_kind, a."
                + "content_height, a."
                + "content_badge_image_path, a."
                + "content_badge_image_last_update, a."
                + "content_badge_image_id, a."
                + "content_scoring_target_flag, a."
                + "ad_point"
                + " from top_content a"
                + " where content_top_item_id is null";
        }

        // When no row matches, the loop never runs and an empty list is returned, never null.
        Cursor cursor = mDbHelper.getDb().rawQuery(sql, args);
        ArrayList<Content> categoryList = new ArrayList<Content>();
        try {
        while (cursor.moveToNext()) {
            // Each row becomes a new Content filled column by column by name, so the select list
            // must contain every column read below or getColumnIndex returns -1.
            Content content = new Content();
            content.setId(cursor.getString(cursor
                    .getColumnIndex("_id")));
            content.setTopItemId(cursor.getString(cursor
                    .getColumnIndex("content_top_item_id")));
            content.setContentType(cursor.getInt(cursor
                    .getColumnIndex("content_type")));
            content.setBinaryData(cursor.getString(cursor
                    .getColumnIndex("content_binary_data")));
            content.setSubData(cursor.getString(cursor
                    .getColumnIndex("content_sub_data")));
            content.setSavePath(cursor.getString(cursor
                    .getColumnIndex("content_save_path")));
            content.setNeedAuth(cursor.getInt(cursor
                    .getColumnIndex("content_need_auth")));
            content.setSize(cursor.getInt(cursor
                            .getColumnIndex("content_size")));
            // A thumb object is created for every row, even when all three image columns are null,
            // so a content read here can be passed back to insertContent, which dereferences
            // getThumb().
            ItemImage image = new ItemImage();
            image.setPath(cursor.getString(cursor
                    .getColumnIndex("content_image_path")));
            image.setLastUpdate(cursor.getString(cursor
                    .getColumnIndex("content_image_last_update")));
            image.setId(cursor.getString(cursor
                    .getColumnIndex("content_image_id")));
            content.setThumb(image);
            content.setLastUpdate(cursor.getString(cursor
                    .getColumnIndex("content_last_update")));
            content.setRank(cursor.getInt(cursor
                    .getColumnIndex("content_rank")));
            content.setNewFlag(cursor.getInt(cursor
                    .getColumnIndex("content_new_flag")));
            content.setUpdownFlag(cursor.getInt(cursor
                    .getColumnIndex("content_up_down_flag")));
            content.setGenreId(cursor.getInt(cursor
                    .getColumnIndex("content_genre_id")));
            content.setTitle(cursor.getString(cursor
                    .getColumnIndex("content_title")));
            content.setDescription(cursor.getString(cursor
                    .getColumnIndex("content_desc")));
            content.setComplement(cursor.getString(cursor
                    .getColumnIndex("content_complement")));
            content.setKind(cursor.getInt(cursor
                            .getColumnIndex("content_kind")));
            content.setHeight(cursor.getInt(cursor
                            .getColumnIndex("content_height")));
            // setBadgeImage is called only when the badge id column is non-null, so a row with a
            // badge path but no badge id comes back without a badge.
            if (cursor.getString(cursor
                    .getColumnIndex("content_badge_image_id")) != null) {
                ItemImage badgeImage = new ItemImage();
                badgeImage.setId(cursor.getString(cursor
                        .getColumnIndex("content_badge_image_id")));
                badgeImage.setPath(cursor.getString(cursor
                        .getColumnIndex("content_badge_image_path")));
                badgeImage.setLastUpdate(cursor.getString(cursor
                        .getColumnIndex("content_badge_image_last_update")));
                content.setBadgeImage(badgeImage);
            }
            content.setGiftPoint(cursor.getInt(cursor
                    .getColumnIndex("ad_point")));
            content.setScoringTarget(cursor.getInt(cursor
                    .getColumnIndex("content_scoring_target_flag")));
            categoryList.add(content);
        }
        } finally {
            cursor.close();
        }
        return categoryList;
    }

    /**
     * @param topItemType type of the top items to load
     * @return list of TopItem with their contents
     */
    public ArrayList<TopItem<Content>> getListTopContent(int topItemType) {
        // Same header columns as getAllData, limited to one type. The type is bound as text, for
        // example 4 becomes "4".
        String sql = "select a._id"
                + ", a.top_item_size"
                + ", a.top_item_type"
                + ", a.top_item_position"
                + ", a.top_item_title"
                + ", a.top_item_link_title"
                + ", a.top_item_description"
                + ", a.top_item_content_type"
                + ", a.top_item_binary_data"
                + ", a.top_item_last_update"
                + " from top_item a" + " where "
                + "a.top_item_type = ?";
        Cursor cursor = mDbHelper.getDb().rawQuery(sql,
                new String[] { String.valueOf(topItemType) });
        // Returns null only if rawQuery returns no cursor; when no header has this type, the
        // result is an empty list.
        if (cursor == null) {
            return null;
        }
        ArrayList<TopItem<Content>> list = new ArrayList<TopItem<Content>>();
        TopItem<Content> item = null;
        try {
        while (cursor.moveToNext()) {
            item = new TopItem<Content>();
            item.setId(cursor.getString(cursor
                    .getColumnIndex("_id")));
            item.setSize(cursor.getInt(cursor
                    .getColumnIndex("top_item_size")));
            item.setPosition(cursor.getInt(cursor
                    .getColumnIndex("top_item_position")));
            // Set from the argument instead of the column, since the where clause already limits
            // rows to this type.
            item.setType(topItemType);
            item.setContentTitle(cursor.getString(cursor
                    .getColumnIndex("top_item_title")));
            item.setLinkTitle(cursor.getString(cursor
                    .getColumnIndex("top_item_link_title")));
            item.setContentDescription(cursor.getString(cursor
                    .getColumnIndex("top_item_description")));
            item.setContentType(cursor.getInt(cursor
                    .getColumnIndex("top_item_content_type")));
            item.setContentBinaryData(cursor.getString(cursor
                    .getColumnIndex("top_item_binary_data")));
            item.setContentLastUpdate(cursor.getString(cursor
                    .getColumnIndex("top_item_last_update")));
            // Reads _id from the cursor again; it is the same value just stored in the item, and
            // one getCategoryItem query runs per header.
            item.setItems(getCategoryItem(cursor.getString(cursor
                    .getColumnIndex("_id"))));
            list.add(item);
        }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * @param id id of the top item
     * @return TopItem<Content> without its contents
     */
    public TopItem<Content> getTopItemHeadOnly(String id) {
        // Reads only the header columns and never calls getCategoryItem, so the returned item's
        // contents are left as TopItem's default.
        String sql = "select a._id"
                + ", a.top_item_size"
                + ", a.top_item_type"
                + ", a.top_item_position"
                + ", a.top_item_title"
                + ", a.top_item_link_title"
                + ", a.top_item_description"
                + ", a.top_item_content_type"
                + ", a.top_item_binary_data"
                + ", a.top_item_last_update"
                + " from top_item a"
                + " where a._id = ?";

        Cursor cursor = mDbHelper.getDb().rawQuery(sql,
                new String[] { id });
        if (cursor == null) {
            return null;
        }
        // Stays null when no row has this _id. If several rows share the id, each one overwrites
        // item and the last is returned.
        TopItem<Content> item = null;
        try {
        while (cursor.moveToNext()) {
            item = new TopItem<Content>();
            item.setId(cursor.getString(cursor
                    .getColumnIndex("_id")));
            item.setSize(cursor.getInt(cursor
                    .getColumnIndex("top_item_size")));
            item.setPosition(cursor.getInt(cursor
                    .getColumnIndex("top_item_position")));
            item.setType(cursor.getInt(cursor
                    .getColumnIndex("top_item_type")));
            item.setContentTitle(cursor.getString(cursor
                    .getColumnIndex("top_item_title")));
            item.setLinkTitle(cursor.getString(cursor
                    .getColumnIndex("top_item_link_title")));
            item.setContentDescription(cursor.getString(cursor
                    .getColumnIndex("top_item_description")));
            item.setContentType(cursor.getInt(cursor
                    .getColumnIndex("top_item_content_type")));
            item.setContentBinaryData(cursor.getString(cursor
                    .getColumnIndex("top_item_binary_data")));
            item.setContentLastUpdate(cursor.getString(cursor
                    .getColumnIndex("top_item_last_update")));
        }
        } finally {
            cursor.close();
        }
        return item;
    }

    /**
     * A null or empty list returns before any transaction is opened.
     */
    @Override
    public void insertList(ArrayList<TopItem<Content>> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Begin the transaction
        mDbHelper.getDb().beginTransaction();
        // SQLiteDatabase.insert reports failures by returning -1 rather than throwing, so one bad
        // row does not stop the batch. Only an SQLException raised elsewhere, such as by the
        // duplicate-check query, skips setTransactionSuccessful. endTransaction then rolls back
        // every header and content in the batch, and the exception is swallowed, so the caller
        // cannot see the failure. Other runtime exceptions still propagate after the rollback.
        try {
            for (TopItem<Content> item : list) {
                insert(item);
            }
            mDbHelper.getDb().setTransactionSuccessful();
        } catch (SQLException e) {
            // Do nothing
        } finally {
            // End the transaction
            mDbHelper.getDb().endTransaction();
        }
    }
    
    /**
     * The check is keyed on the pair (_id, content_top_item_id), not on _id alone. Example: with
     * content "A" stored under "apps", inserting "A" under "apps" returns true and is skipped,
     * while "A" under "sounds" returns false and an insert is attempted. A null content returns
     * false.
     */
    private boolean isExistContent(Content content) {
        if (content != null) {
            String topItemId = content.getTopItemId();
            // The null branch again uses "is null" because "= ?" can never match a NULL column;
            // the argument array below shrinks to one element to fit.
            String sql = "select _id" +
                    " from top_content" +
                    " a where a._id" +
                    " = ? " + " AND a.content_top_item_id" +
                    (topItemId == null ? " is null" : " = ?");
            Cursor cursor = mDbHelper.getDb().rawQuery(sql, topItemId == null
                    ? new String[] {content.getId()}
                    : new String[] {content.getId(), topItemId});
            try {
                // Only whether a row exists matters; the selected _id is never read. The finally
                // block closes the cursor on both return paths.
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }
}
