package com.nortevex.mw.free;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ToggleButton;

import com.nortevex.mw.free.db.FilterDbHelper;

/**
 * Handles update of filter status (checked or unchecked) to the database
 * 
 */
final class ToggleStatusListener implements View.OnClickListener {
	private FilterListAdapter adapter;

	/**
	 * Constructor
	 * 
	 * @param adapter
	 *            Adapter whose context is used to open the database
	 */
	ToggleStatusListener(FilterListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Called to handle update of filter status (checked or unchecked) to the
	 * database
	 */
	@Override
	public final void onClick(View v) {
		ToggleButton tb = (ToggleButton) v;
		// The tag is set in FilterListAdapter.bindView, and it must be non-null because the
		// comparison below unboxes it.
		Long id = (Long) v.getTag();
		FilterDbHelper dbHelper = new FilterDbHelper(adapter.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen() && id >= 0) {
			ContentValues cv = new ContentValues();
			// A checked button stores 1 and an unchecked one stores 0, which matches how
			// FilterListAdapter reads Status.
			int inserted = tb.isChecked() ? 1 : 0;
			cv.put("Status", inserted);
			db.update("filter", cv, "_id = ?", new String[] { id.toString() });
			db.close();
		}

	}

}
