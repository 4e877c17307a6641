/*
 * Lists the SMS inbox grouped by conversation, one row per distinct thread_id sorted by address,
 * and returns the tapped sender to the caller. The result intent carries "address" from the cursor
 * and "person" from the row's second text line, with the address used as a fallback when that line
 * is empty.
 */
package com.nortevex.mw.free;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class SMSInboxView extends ListActivity implements AdapterView.OnItemClickListener {
	 /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);

	    ListView lView = getListView();
	    
	    Uri mSmsinboxQueryUri = Uri.parse("content://sms/inbox");
	    // thread_id is aliased to _id because list cursor adapters require an _id column; column 1
	    // is then the address.
	    String[] mColumns = {"distinct thread_id as _id", "address"};
	    
    	Cursor cursor = getContentResolver().query(mSmsinboxQueryUri, mColumns, null, null, "address");
	        
	    ContactListAdapter contactAdapter = new ContactListAdapter(this, cursor);
	    
	    lView.setOnItemClickListener(this);
        lView.setAdapter(contactAdapter);
        
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	protected void onStart() {
	    super.onStart();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	}

	public void onItemClick(AdapterView adView, View view, int row, long id)
	{
	    Cursor selectedCursor = (Cursor)adView.getItemAtPosition(row);
	    
	    Intent intent = new Intent();
	    intent.putExtra("address", selectedCursor.getString(1));
	    
	    TextView text2 = (TextView)view.findViewById(android.R.id.text2);
	    String sPerson = text2.getText().toString();
	    // When the row's second text line is empty, the raw address is returned as the person as
	    // well.
	    if (sPerson.length() == 0) {
	    	sPerson = selectedCursor.getString(1);
	    }
	    
	    intent.putExtra("person", sPerson);
	    
	    setResult(RESULT_OK, intent);
	    finish();
	    
	}
	
}
