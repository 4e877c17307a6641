/*
 * Binds each cursor row into a built-in two-line list item: the address from the cursor's second
 * column goes on the first line, and a contact name found for it goes on the second. The name
 * comes from a phone-lookup query run for every bound row through the context saved at
 * construction, and the line stays blank when no contact matches.
 */
package com.nortevex.mw.free;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Adapter for contact sets located in a dialog.
 *
 */
public final class ContactListAdapter extends CursorAdapter {
	private Context context = null;
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            An application context.
	 * @param c
	 *            Cursor whose second column holds the addresses.
	 */
	public ContactListAdapter(Context context, Cursor c) {
		super(context, c);
		this.context = context;
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// read fields from the cursor
		String address = cursor.getString(1);
		TextView vAddress = (TextView) view.findViewById(android.R.id.text1);
		vAddress
				.setText(address);
		
		// Uri.encode escapes the address so it forms one path segment of the lookup URI.
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
		String[] query = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
		Cursor wCursor = this.context.getContentResolver().query(contactUri,query,null, null, null);

		String name = "";
		if(wCursor != null && wCursor.moveToFirst() ){
			name = wCursor.getString(0);
		}
		
		TextView vName = (TextView) view.findViewById(android.R.id.text2);
		vName.setText(name);
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
     // Passing false leaves the new view unattached, since the list adds it itself.
     return LayoutInflater.from(context).inflate(android.R.layout.two_line_list_item, parent, false);
	}
}
