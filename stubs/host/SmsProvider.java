/*
 * Stand-in for the phone's SMS store (content://sms), a system provider that Robolectric does not
 * have. SQLite-backed, with only what the app calls: insert (SMSReceiver) and queries of
 * content://sms and content://sms/inbox (SMSInboxView passes raw SQL in its projection).
 */
package host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsProvider extends PhoneStore {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// type 1 is a received message, the inbox.
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, "
				+ "address TEXT, date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0, "
				+ "seen INTEGER DEFAULT 0, subject TEXT, reply_path_present INTEGER, "
				+ "service_center TEXT, body TEXT, type INTEGER DEFAULT 1)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Messages from one address share a thread.
		String address = values.getAsString("address");
		Cursor c = db.rawQuery("SELECT IFNULL((SELECT thread_id FROM sms WHERE address = ? LIMIT 1), "
				+ "(SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))", new String[] { address });
		c.moveToFirst();
		ContentValues row = new ContentValues(values);
		row.put("thread_id", c.getLong(0));
		c.close();
		return ContentUris.withAppendedId(uri, db.insert("sms", null, row));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if ("inbox".equals(uri.getLastPathSegment())) {
			selection = selection == null ? "type = 1" : "type = 1 AND (" + selection + ")";
		}
		return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}
}
