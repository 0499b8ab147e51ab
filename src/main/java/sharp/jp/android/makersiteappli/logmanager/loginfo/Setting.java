/*
 * Looks up one named value through a content provider URI, returning a placeholder text when
 * nothing can be read.
 */
package sharp.jp.android.makersiteappli.logmanager.loginfo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

class Setting {
	private static final String TAG = Setting.class.getSimpleName();
	private Uri uri;
	private String name;

	public Setting(String uri, String name) {

		this.uri = Uri.parse(uri);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue(Context context) {
		Cursor cursor = null;
		// Returned when the query throws, yields a null cursor, or matches no row.
		String value = "<EMPTY_VALUE>";

		try {
			String selection = "name = ?";

			String[] selectionArgs = new String[]{name};

			// The name is bound as a selection argument; a null projection returns all columns, so
			// index 2 depends on the provider's column order.
			cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

			// Takes column index 2 of the last matching row
			if (cursor != null && cursor.moveToFirst()) {
				do {
					value = cursor.getString(2);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			return value;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return value;
	}

}
