/*
 * Checks the filter table schema that FilterDbHelper builds: a fresh database opens at version 2
 * with twelve columns, and a database built by hand at version 1 is upgraded in place, keeping its
 * row and gaining IsRead and IsDelete with no values (null).
 */
package com.nortevex.mw.free;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortevex.mw.free.db.FilterDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FilterDbHelperTest {

	private static final String V2 = "[_id, Name, Address, StartTime, EndTime, KeyWord1, KeyWord2, KeyWordOp, "
			+ "Status, RingerMode, IsRead, IsDelete]";

	/**
	 * A query with a null projection returns every column in table order, so the compared string
	 * checks the column order as well as the names.
	 */
	private static String columns(SQLiteDatabase db) {
		Cursor c = db.query("filter", null, null, null, null, null, null);
		String names = Arrays.toString(c.getColumnNames());
		c.close();
		return names;
	}

	@Test
	public void newDatabaseIsCreatedAtVersion2() {
		SQLiteDatabase db = new FilterDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		assertEquals(2, db.getVersion());
		assertEquals(V2, columns(db));
	}

	@Test
	public void version1DatabaseGainsIsReadAndIsDelete() {
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("MW_Filters_free.db"), null);
		v1.execSQL("CREATE TABLE filter (_id integer primary key autoincrement, Name TEXT NOT NULL, "
				+ "Address TEXT NOT NULL, StartTime TEXT, EndTime TEXT, KeyWord1 TEXT, KeyWord2 TEXT, "
				+ "KeyWordOp INTEGER, Status INTEGER, RingerMode INTEGER)");
		v1.execSQL("INSERT INTO filter (Name, Address) VALUES ('Bank', 'BANK')");
		// Version 1 on the same file name the helper opens makes getWritableDatabase run the
		// upgrade rather than create the table anew.
		v1.setVersion(1);
		v1.close();

		SQLiteDatabase db = new FilterDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		assertEquals(2, db.getVersion());
		assertEquals(V2, columns(db));
		assertEquals("Name=Bank IsRead=null IsDelete=null\n", Filters.rows("Name", "IsRead", "IsDelete"));
	}
}
