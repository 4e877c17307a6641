/*
 * Shows the stored filters as a list sorted by name and is where they are added, edited and
 * deleted. The cursor and database fields are shared between onStart and onStop. onStart reopens
 * them and rebuilds the adapter on every start, so edits made in FilterView appear on return, and
 * onStop closes them. New and edit both launch FilterView with an "ACTION" extra, and edit also
 * passes the row id; adding is refused once the list holds 3 rows. Deletion asks for confirmation
 * and hands the row id to DeleteFilterListener.
 */
package com.nortevex.mw.free;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevex.mw.free.db.FilterDbHelper;

public class SilentSMSFree extends ListActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Open query over the filter table, valid between onStart and onStop.
	 */
	private Cursor cursor = null;
	SQLiteDatabase database = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.filter_list);
	    
    }
	
	private void addFilter() {
		
		// The count is the adapter's row count from the last onStart; FilterView checks the same
		// limit of 3 again before inserting.
		if (this.getListView().getAdapter().getCount() < 3) {
			Intent intent = new Intent();		            	
		    intent.setClass(this, FilterView.class);
		    intent.putExtra("ACTION", "NEW");
		    startActivity(intent);	
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setMessage(this.getString(R.string.msgVersionLimitationText));
	        dialog.setTitle(R.string.msgVersionLimitationTitle);
	        dialog.setNeutralButton(android.R.string.ok, null);
	        dialog.show();			
		}
		
	}
	
	private void editFilter(Long id) {
		
		Intent intent = new Intent();    	
        intent.setClass(SilentSMSFree.this, FilterView.class);
        intent.putExtra("ACTION", "EDIT");
        // The id is the row's _id, which FilterView uses to load and later update that row.
        intent.putExtra("MW_FILTER_ID", id);
        startActivity(intent);
        
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.filter_list_context_menu, menu);
	    menu.setHeaderTitle(getString(R.string.txtContextMenuTitle));
  	}
	 
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// info.id is the row's _id because the list cursor projects _id; edit and delete use it.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
	    switch (item.getItemId()) {
	    
	        case R.id.mnuFilterContextNew:
	            addFilter();
	            return true;
	    
	    	case R.id.mnuFilterContextEdit:
	        	        
	    		editFilter(info.id);
				return true;
	            
	        case R.id.mnuFilterContextDelete:
	            
	            Long fid = info.id;
	            View view = info.targetView;
	            
	            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	            
	            // The question names the filter by reading the name text of the long-pressed row
	            // view.
	            dialog.setMessage(getString(R.string.msgFilterDeleteQuestion) + " " + ((TextView)view.findViewById(R.id.txtItemFilterName)).getText());
	            dialog.setTitle(R.string.txtFilterDeleteTitle);
	            dialog.setNegativeButton(android.R.string.no, null);
	            dialog.setPositiveButton(android.R.string.yes, new DeleteFilterListener(this, fid));
	
	            dialog.show();
	            
	            return true;
	            
	    	default:
	            return super.onContextItemSelected(item);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.filter_list_menu, menu);
	  return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.mnuFilterNew:
	    		addFilter();
	    		return true;
	    		
	    	default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	public void onItemClick(AdapterView adView, View view, int row, long id) {
		
	    editFilter(id);
        
	}
	
    @Override
	protected void onStart() {
	    super.onStart();
	    
		   	 
	    try {
	 		 // Any cursor and database still open from an earlier start are closed before the new
	 		 // query.
	 		 if (cursor != null && !cursor.isClosed()) {
	             cursor.close();
	             database.close();
	 		 }
	 		 
		 	 FilterDbHelper dbHelper = new FilterDbHelper(this);
		 	 database = dbHelper.getWritableDatabase();
			 cursor = database.query("filter", 
		     	new String[]{"_id", "Name", 
			 		"Address", "Status"},
		     		null, null, null, null, "Name");
	 	}
	 	catch (Exception ex) {
	 		// Failures while opening or querying the database are printed and rethrown unchecked.
	 		ex.printStackTrace();
	 		throw new RuntimeException(ex);
	 	}

	    FilterListAdapter filterAdapter = new FilterListAdapter(this, cursor);
	    
	    ListView listView = this.getListView();
	    listView.setOnItemClickListener(this);
        listView.setAdapter(filterAdapter);

        // Registering the list lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        // An empty list gets a long toast pointing to the menu for adding a filter.
        if (listView.getCount() == 0) {
    		Toast.makeText(this, R.string.msgPressMenuToAddFilter, Toast.LENGTH_LONG).show();
    	}
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    // Closed here so that the next onStart opens a fresh query.
	    if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            database.close();
		}
	}
    
}
