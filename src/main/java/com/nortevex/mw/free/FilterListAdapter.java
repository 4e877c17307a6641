package com.nortevex.mw.free;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Adapter for filter sets located in <code>Activity</code> objects.
 *
 */
public final class FilterListAdapter extends CursorAdapter {

	Context context = null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Used to open the filter database.
	 * @param c
	 *            Cursor query for rows with original Filter data.
	 */
	public FilterListAdapter(Context context, Cursor c) {
		super(context, c);
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// read fields from the cursor
		String name = cursor.getString(cursor.getColumnIndex("Name"));
		TextView vName = (TextView) view.findViewById(R.id.txtItemFilterName);
		vName.setText(name);

		String address = cursor.getString(cursor.getColumnIndex("Address"));
		TextView vAddress = (TextView) view
				.findViewById(R.id.txtItemFilterAddress);
		vAddress.setText(address);

		ToggleButton vToggle = (ToggleButton) view
				.findViewById(R.id.toggleItemFilterStatus);

		// Status is stored as an INTEGER and only the value 1 counts as enabled, so any other
		// stored value shows the toggle unchecked.
		boolean status = cursor.getInt(cursor.getColumnIndex("Status")) == 1;
		vToggle.setChecked(status);
		// The row id is stored as a Long tag, because ToggleStatusListener casts the tag back to
		// Long to find the row to update.
		vToggle.setTag(cursor.getLong(cursor.getColumnIndex("_id")));
		// add ToggleButton Listener
		vToggle.setOnClickListener(new ToggleStatusListener(this));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
     // attachToRoot is false because the ListView adds the returned row itself.
     return LayoutInflater.from(context).inflate(R.layout.filter_list_item, parent, false);
	}
}
