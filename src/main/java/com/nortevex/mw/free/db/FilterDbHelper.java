package com.nortevex.mw.free.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for creating and upgrading the filter database. The database
 * name is MW_Filters_free.db.
 * 
 */
public final class FilterDbHelper extends SQLiteOpenHelper {

	/**
	 * Constructor.
	 * 
	 * @param context An application context.
	 */
	public FilterDbHelper(Context context) {
		// The schema version is 2. Raising it makes onUpgrade run for existing databases.
		super(context, "MW_Filters_free.db", null, 2);
	}

	/**
	 * Called when the database is created for the first time. This is where
	 * the creation of tables and the initial population of the tables should
	 * happen.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate and onUpgrade must end with the same columns. _id is the column CursorAdapter
		// requires.
		db.execSQL("CREATE TABLE filter"
				+ "(_id integer primary key autoincrement, "
				+ "Name TEXT NOT NULL, " + "Address TEXT NOT NULL, "
				+ "StartTime TEXT, " + "EndTime TEXT, "
				+ "KeyWord1 TEXT, "
				+ "KeyWord2 TEXT, " + "KeyWordOp INTEGER, "
				+ "Status INTEGER, " + "RingerMode INTEGER, "
				+ "IsRead INTEGER, "
				+ "IsDelete INTEGER  "
				+ ");");
	}
	/**
	 * Called when the database needs to be upgraded.
	 */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //alter table to add the IsRead and IsDelete columns
        if(oldVersion == 1 && newVersion == 2){
            // Version 1 tables lack these two columns, and existing rows get NULL in them. Only
            // the step from 1 to 2 is handled.
            db.execSQL("ALTER TABLE filter add IsRead INTEGER;");
            db.execSQL("ALTER TABLE filter add IsDelete INTEGER;");
        }
    }

}
