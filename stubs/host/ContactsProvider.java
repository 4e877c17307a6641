/*
 * Stand-in for the phone's contacts store (content://com.android.contacts), a system provider that
 * Robolectric does not have. SQLite-backed, one row per phone number (display_name, data1 = the
 * number), with only what the app calls: the phone lookup of ContactListAdapter
 * (phone_lookup/<number>) and the query of one data row (data/<id>) that FilterView makes on the
 * contact picker's answer. Rows are added with insert on data.
 */
package host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends PhoneStore {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT, "
				+ "normalized_number TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("normalized_number", PhoneNumberUtils.normalizeNumber(values.getAsString("data1")));
		return ContentUris.withAppendedId(uri, db.insert("data", null, row));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
			// The number is compared as the phone does, without its formatting.
			return db.query("data", projection, "normalized_number = ?", new String[] {
					PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()) }, null, null, sortOrder);
		}
		return db.query("data", projection, "_id = ?",
				new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
	}
}
