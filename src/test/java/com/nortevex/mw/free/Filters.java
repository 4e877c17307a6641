/*
 * Test helpers that write and read the filter table directly through FilterDbHelper, bypassing the
 * screens, and drain the main looper so posted UI work has run before a test looks.
 */
package com.nortevex.mw.free;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.nortevex.mw.free.db.FilterDbHelper;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Filter rows as FilterView stores a new one, and reads of the filter table. */
final class Filters {

	static ContentValues filter(String name, String address) {
		ContentValues v = new ContentValues();
		v.put("Name", name);
		v.put("Address", address);
		// Equal start and end times make the filter act all day, as SMSReceiverTest's time window
		// test shows, and empty keywords with operator 0 let it act on any text.
		v.put("StartTime", "00:00");
		v.put("EndTime", "00:00");
		v.put("KeyWord1", "");
		v.put("KeyWord2", "");
		v.put("KeyWordOp", 0);
		v.put("RingerMode", 0);
		v.put("IsRead", 0);
		v.put("IsDelete", 0);
		v.put("Status", 1);
		return v;
	}

	static long store(ContentValues filter) {
		SQLiteDatabase db = new FilterDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		long id = db.insert("filter", null, filter);
		db.close();
		return id;
	}

	/** The filter table's rows in id order, each as "column=value" pairs of the given columns. */
	static String rows(String... columns) {
		SQLiteDatabase db = new FilterDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.query("filter", columns, null, null, null, null, "_id");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < columns.length; i++) {
				// A NULL column reads as null and prints as "null"; an empty table yields an empty
				// string.
				s.append(i == 0 ? "" : " ").append(columns[i]).append('=').append(c.getString(i));
			}
			s.append('\n');
		}
		c.close();
		db.close();
		return s.toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
