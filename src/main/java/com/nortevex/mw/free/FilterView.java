/*
 * Edits one row of the "filter" table: display name, sender address, a daily time window, two
 * keywords joined by an operator, a ringer mode and read/delete flags. onStart branches on the
 * "ACTION" extra, loading the row named by MW_FILTER_ID for EDIT or resetting both times to 00:00
 * for NEW. The time buttons open a shared TimePickerDialog seeded through a Bundle. The select
 * button leads to a contact or SMS-inbox picker whose answer arrives in onActivityResult. Save
 * validates the form, then inserts or updates the row depending on whether filterId is still -1.
 */
package com.nortevex.mw.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.nortevex.mw.free.db.FilterDbHelper;

import java.util.Date;
import java.util.Locale;

public class FilterView extends Activity implements View.OnClickListener {

	/**
	 * Listener handed to the time picker built in onCreateDialog; it is constructed with a
	 * reference to this activity.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener =
            new FilterTimeListener(this);

    /**
     * Row id being edited. -1 means the form describes a new row; after a successful insert it
     * holds the new row id.
     */
    private Long filterId;
    /**
     * Set to START or END just before the picker opens, recording which button asked for a time.
     */
    String timeField;
    private Time startTime;
    private Time endTime;

    /**
     * While true, onStart keeps the name and address already in the form instead of reloading them
     * from the database. It becomes true once a picker returns an address and false when a new
     * pick begins.
     */
    private Boolean addressFilled;
    int selectedHour;
    int selectedMinute;

	/**
	 * Stores hour and minute into startTime or endTime with today's date and shows them on the
	 * matching button in the device's 12- or 24-hour format. buttonFlag must be START or END, case
	 * ignored, and it also picks which field is updated; startTime and endTime are created in
	 * onCreate, so this must run after it.
	 */
	final void setTimeButton(String buttonFlag, Integer hour, Integer minute) {
    	        
        Button btn = null;
        Time newTime = new Time();
        
    	newTime.setToNow();
    	newTime.hour = hour;
    	newTime.minute = minute;
    	
    	if (buttonFlag.equalsIgnoreCase("START")) {
    		btn = (Button)findViewById(R.id.btnStartTime);
    		startTime.set(newTime);    		    	
    	}
    	else if (buttonFlag.equalsIgnoreCase("END")) {
    		btn = (Button)findViewById(R.id.btnEndTime);
    		endTime.set(newTime);    		    		
    	}
    	
    	// The value is converted to a Date because the locale time formatter formats Date objects.
    	Date timeDate = new Date(newTime.toMillis(false));
    	btn.setText(DateFormat.getTimeFormat(this).format(timeDate));

    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries a picked contact URI; code 2 carries the "address" and "person"
        // extras that SMSInboxView returns.
        switch (requestCode) {
            case 1:// Contact

              if (resultCode == RESULT_OK) {
                Uri selectedContactUri = data.getData();

                // You now have the Uri to query - let's use a cursor...
                Cursor cursor = getContentResolver().query(selectedContactUri,
                             new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER
                                         , ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                // Only the first row is read; the projection asks for the phone number and the
                // display name.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        		// The character class removes everything that is neither a digit nor a plus, so "8
        		// (912) 345-67-89" becomes "89123456789".
        		String number = cursor.getString(idx).trim().replaceAll("[[:space:][[^0-9]&&[^+]]]", "");
                
                Locale locale = Locale.getDefault();
                String country = (locale.getCountry()).toString();
                // With a Russian default locale, an 11-digit number starting with 8 gets the +7
                // prefix, so "89123456789" becomes "+79123456789". replaceFirst touches only the
                // first 8, which here is the leading one.
                if (country.equalsIgnoreCase("RU")) {
                	if (number.length() == 11 && number.substring(0, 1).equalsIgnoreCase("8")) {
                		number = number.replaceFirst("8", "+7");
                	}
                }
                
                ((EditText)findViewById(R.id.editAddress)).setText(number);
                
        		// The display name becomes the suggested filter name, still editable before
        		// saving.
        		String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        		((EditText)findViewById(R.id.editFilterName)).setText(name);
        		
        		addressFilled = true;
              }

              break;
              
            case 2:
        		if (resultCode == RESULT_OK) {
        			// Only the address is trimmed; the person text is used as returned.
        			String address = data.getStringExtra("address");
        			((EditText)findViewById(R.id.editAddress)).setText(address.trim());
        			
        			String name = data.getStringExtra("person");
            		((EditText)findViewById(R.id.editFilterName)).setText(name);

            		addressFilled = true;
                }
            	break;
            	
            default:
                break;
        }
	}
    
	/**
	 * Dispatches on the clicked view id. The time buttons and the select button only open dialogs,
	 * while save writes to the database and closes the activity.
	 */
	public void onClick(View v) {
	    
		Bundle bundle = new Bundle();
		
		switch (v.getId()) {

			case R.id.btnStartTime:

				// The picker opens at the currently stored time: dialog id 0 is created once in
				// onCreateDialog and reset from this bundle in onPrepareDialog.
				timeField = "START";
	        	bundle.putInt("TIME_HOUR", startTime.hour);
	        	bundle.putInt("TIME_MINUTE", startTime.minute);

	        	showDialog(0, bundle);
				break;
				
			case R.id.btnEndTime:

				timeField = "END";
	        	bundle.putInt("TIME_HOUR", endTime.hour);
	        	bundle.putInt("TIME_MINUTE", endTime.minute);

	        	showDialog(0, bundle);
				break;
	
			case R.id.btnSelect:

				// Cleared so that the next onStart may refill name and address from the stored row
				// until the picker delivers a new one.
				addressFilled = false;
				
				Intent intent = new Intent();		            	
			    intent.setClass(this, SMSInboxView.class);
				
		        AlertDialog.Builder builder = new AlertDialog.Builder(FilterView.this);
		        builder.setTitle(R.string.txtSelectAddressSources);
		        // The list items come from the arrayAdsressSources resource; PickerDialogListener
		        // receives the intent already aimed at SMSInboxView.
		        builder.setItems(R.array.arrayAdsressSources, new PickerDialogListener(this, intent));
		        builder.show();

			    break;
			    
			case R.id.btnSave:
				
				// Name and address must both be non-blank after trimming. If either is blank, a
				// toast names the first empty field, name before address, and the break leaves
				// without saving.
				if (((EditText)findViewById(R.id.editFilterName)).getText().toString().trim().length() > 0 &&
					((EditText)findViewById(R.id.editAddress)).getText().toString().trim().length() > 0	) {
				}
				else {
					if (((EditText)findViewById(R.id.editFilterName)).getText().toString().trim().length() == 0) {
						Toast.makeText(this, getResources().getText(R.string.msgFilterDataEmptyName),
					    		Toast.LENGTH_SHORT).show();
					} else if (((EditText)findViewById(R.id.editAddress)).getText().toString().trim().length() == 0) {
						Toast.makeText(this, getResources().getText(R.string.msgFilterDataEmptyAddress),
					    		Toast.LENGTH_SHORT).show();
					}
					
					break;
				}
				
				ContentValues values = new ContentValues();

				values.put("Name", ((EditText)findViewById(R.id.editFilterName)).getText().toString());
				values.put("Address", ((EditText)findViewById(R.id.editAddress)).getText().toString());
	        	
				// Each time is rebuilt with today's date plus the chosen hour and minute before
				// TimeUtils.formatTime stores it; SMSReceiver later compares only the time of day.
				Time newTime = new Time();
		    	newTime.setToNow();		    	
		    	newTime.hour = startTime.hour;
		    	newTime.minute = startTime.minute;
		    	startTime.set(newTime);
				values.put("StartTime", TimeUtils.formatTime(startTime));
				
		    	newTime.hour = endTime.hour;
		    	newTime.minute = endTime.minute;
		    	endTime.set(newTime);
				values.put("EndTime", TimeUtils.formatTime(endTime));
				
	        	values.put("KeyWord1", ((EditText)findViewById(R.id.editKeyWord1)).getText().toString());
	        	values.put("KeyWord2", ((EditText)findViewById(R.id.editKeyWord2)).getText().toString());
	        	// Spinner positions are stored as they are: SMSReceiver reads KeyWordOp 0, 1 and 2
	        	// as or, and, exclusive or.
	        	values.put("KeyWordOp", ((Spinner)findViewById(R.id.spinnerKeyWordOp)).getSelectedItemPosition());

	        	Spinner ringer = (Spinner)findViewById(R.id.spinnerRingerType);
	        	// The position is later passed straight to AudioManager.setRingerMode, so the
	        	// spinner's entries must follow its constants: 0 silent, 1 vibrate, 2 normal.
	        	values.put("RingerMode", ringer.getSelectedItemPosition());

	        	values.put("IsRead", ((CheckBox)findViewById(R.id.checkIsRead)).isChecked() ? 1 : 0);
	        	values.put("IsDelete", ((CheckBox)findViewById(R.id.checkIsDelete)).isChecked() ? 1 : 0);

	    		FilterDbHelper dbHelper = new FilterDbHelper(this);
	    		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    		
	    		// A new row starts with Status 1, the only status SMSReceiver matches. It is
	    		// inserted only while the table holds fewer than 3 rows; at 3 or more, nothing is
	    		// written.
	    		if (filterId == -1L) {
	        		values.put("Status", 1);
	            	Cursor cursor = db.query("filter", null, null, null, null, null, null);
	            	if (cursor.getCount() < 3) {
	            		// insert returns the new row id, or -1 if the insert fails.
	            		filterId = db.insert("filter", null, values);
	            	}
	            	cursor.close();
	        	} else {
	        		// Status is not in values, so an update keeps the row's current status.
	        		db.update("filter", values, "_id = ?", new String[] {filterId.toString()});
	        	}

	    		db.close();
	    		
	    		finish();
	    		
            	Toast.makeText(this, getResources().getText(R.string.msgFilterDataApply),
	        		Toast.LENGTH_SHORT).show();
	        	
				break;
		}
	}
    
	/**
	 * Resets the state to a new filter with no picked address and routes all four buttons' clicks
	 * to onClick; onStart then fills the form from the launching intent.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_view);
        
        addressFilled = false;
        
        filterId = -1L;
        
        timeField = "";
        startTime = new Time();
        endTime = new Time();
		
        ((Button)findViewById(R.id.btnStartTime)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnEndTime)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnSave)).setOnClickListener(this);
        
        ((Button)findViewById(R.id.btnSelect)).setOnClickListener(this);
	}
	
	@Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = null;
        switch(id) {
        case 0:
            // Created once for id 0 and then reused by the activity. The 0:00 time is replaced in
            // onPrepareDialog before each showing, and the 24-hour setting follows the device.
            dialog = new TimePickerDialog(
            	this, timeSetListener, 0, 0,
                android.text.format.DateFormat.is24HourFormat(this));
    		break;
        }
        return dialog;
    }
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {

		// The bundle is the one passed to showDialog in onClick; a missing key reads as 0.
		Integer hod = bundle.getInt("TIME_HOUR");
		Integer moi = bundle.getInt("TIME_MINUTE");

        switch (id) {
        case 0:
        	((TimePickerDialog) dialog).updateTime(hod, moi);
    		break;
        }
    }
	
    @Override
    protected void onStart() {
        super.onStart();
	    
	    // The launching intent must carry an "ACTION" extra of EDIT or NEW; any other value leaves
	    // the form as it is. Because this runs on every start, returning from a picker also
	    // reloads the stored values in EDIT mode.
	    String action = this.getIntent().getExtras().getString("ACTION");
        
        if (action.equalsIgnoreCase("EDIT")) {
        	filterId = this.getIntent().getExtras().getLong("MW_FILTER_ID", -1L);
            
            // A negative id, including the -1 default, skips loading and leaves the form empty.
            if (filterId >= 0) {
            	// Get data from DB for chosen filter and fill UI with data
                
                FilterDbHelper dbHelper = new FilterDbHelper(this);
        		SQLiteDatabase db = dbHelper.getWritableDatabase();
            	Cursor cursor = db.query("filter", null,
            			"_id = ?", new String[] {filterId.toString()}, null, null, null);
                
            	if (cursor != null && !cursor.isClosed()) {
                	if (cursor.moveToFirst()) {
                    	// The query filters by _id, so the body runs once for the matching row.
                    	do {
                    		if (!addressFilled) {
                    			String sName = cursor.getString(cursor.getColumnIndex("Name"));
                		    	((EditText)findViewById(R.id.editFilterName)).setText(sName);
                		    	
                		    	String sAddress = cursor.getString(cursor.getColumnIndex("Address"));
                		    	((EditText)findViewById(R.id.editAddress)).setText(sAddress);
                    		}
                    		
                	    	// setTimeButton also copies the parsed hour and minute into startTime
                	    	// and endTime, so a later save keeps them unless they are changed.
                	    	Time newTime = TimeUtils.parseTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                	    	setTimeButton("START", newTime.hour, newTime.minute);
                	    	
                	    	newTime = TimeUtils.parseTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                	    	setTimeButton("END", newTime.hour, newTime.minute);

                		    String sKeyWord1 = cursor.getString(cursor.getColumnIndex("KeyWord1"));
                		    ((EditText)findViewById(R.id.editKeyWord1)).setText(sKeyWord1);
                		    
                		    String sKeyWord2 = cursor.getString(cursor.getColumnIndex("KeyWord2"));
                		    ((EditText)findViewById(R.id.editKeyWord2)).setText(sKeyWord2);

                		    Integer iKeyWordOp = cursor.getInt(cursor.getColumnIndex("KeyWordOp"));
                		    ((Spinner)findViewById(R.id.spinnerKeyWordOp)).setSelection(iKeyWordOp);

                		    Integer iRingerType = cursor.getInt(cursor.getColumnIndex("RingerMode"));
                		    ((Spinner)findViewById(R.id.spinnerRingerType)).setSelection(iRingerType);

                		    Integer iIsRead = cursor.getInt(cursor.getColumnIndex("IsRead"));
                		    ((CheckBox)findViewById(R.id.checkIsRead)).setChecked(iIsRead == 1);

                		    Integer iIsDelete = cursor.getInt(cursor.getColumnIndex("IsDelete"));
                		    ((CheckBox)findViewById(R.id.checkIsDelete)).setChecked(iIsDelete == 1);
                		    
                		} while (cursor.moveToNext());
                	}
                    
                	cursor.close();
                	db.close();
	        	}
            }
        }
        else if (action.equalsIgnoreCase("NEW")) {
    		
        	// A new filter starts with both times at 00:00; equal start and end times make
        	// SMSReceiver treat the window as the whole day.
        	setTimeButton("START", 0, 0);
    		setTimeButton("END", 0, 0);
    		
    		((Spinner)findViewById(R.id.spinnerKeyWordOp)).setSelection(0);
    		((Spinner)findViewById(R.id.spinnerRingerType)).setSelection(0);
    		
        }
        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
}
