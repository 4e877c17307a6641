/*
 * Handles an incoming SMS broadcast by joining its PDUs into one body and looking up every filter
 * row with Status 1 whose Address equals the sender, ignoring case. Each candidate row is checked
 * against its daily time window and its keyword rule. The first row that passes decides the
 * outcome and ends the loop. Depending on that row's IsRead and IsDelete flags, the message is
 * written to the SMS store as read and the broadcast aborted, or dropped by aborting. Otherwise it
 * is let through while the ringer is switched and SilentSMSIntentService is started to switch it
 * back.
 */
package com.nortevex.mw.free;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.format.Time;

import com.nortevex.mw.free.db.FilterDbHelper;

public class SMSReceiver extends BroadcastReceiver {
 @Override
 public void onReceive(Context context, Intent intent) {

	 Long lTime = System.currentTimeMillis();
	 Long lPeriod = lTime - lTime % 1000 - 5000;
	 
	            Bundle bundle = intent.getExtras();
	            if (bundle == null) {
	                // Bad broadcast intent, ignore
	                return;
	            }

	            // A long message arrives as several PDUs. The sender comes from the first part and
	            // the bodies are concatenated in order, while message ends up holding the last
	            // part, whose class and header fields are used below.
	            Object[] pdus = (Object[])bundle.get("pdus");
	            String address = "";
	            String body = "";
	            SmsMessage message = null;
	            
	            for (int i=0; i<pdus.length; i++) {
	                
		            message = SmsMessage.createFromPdu((byte[])pdus[i]);
	                address = (i == 0) ? (message.getOriginatingAddress()) : (address);
	                body += message.getMessageBody().toString();
	            }
	            
	            FilterDbHelper dbHelper = new FilterDbHelper(context);
	    		SQLiteDatabase db = dbHelper.getReadableDatabase();
	    		
	    		StringBuilder whereClause = new StringBuilder();
	    		// upper() on the column and the upper-cased argument make the exact address
	    		// comparison case-insensitive.
	    		whereClause.append("upper(Address) = ? ");
	    		whereClause.append("and Status = 1");
            	Cursor cursor = db.query("filter", null,
            			whereClause.toString(), new String[] {address.toUpperCase()}, null, null, null);
                
            	if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                	
                	do {
                		
                		Time startTime = TimeUtils.parseTime(cursor.getString(cursor.getColumnIndex("StartTime")));
            	    	Time endTime = TimeUtils.parseTime(cursor.getString(cursor.getColumnIndex("EndTime")));
            	    	
            	    	// An end earlier than the start marks a window across midnight, so the end
            	    	// moves one day on: 22:00 to 07:00 ends at 07:00 the day after the start.
            	    	if (endTime.before(startTime)) {
            	    		endTime.monthDay++;
            	    		endTime.normalize(true);
            	    	}
            	    	
            	    	// Takes the current clock time but the start time's date, so the
            	    	// comparison is by time of day; a time of day before the start belongs
            	    	// to the next day, as the end of a window across midnight does.
            	    	Time curTime = new Time();
            	    	curTime.setToNow();
            	    	curTime.year = startTime.year;
            	    	curTime.month = startTime.month;
            	    	curTime.monthDay = startTime.monthDay;
            	    	if (curTime.before(startTime)) {
            	    		curTime.monthDay++;
            	    		curTime.normalize(true);
            	    	}
            	
            		    // The row is skipped when now falls outside the window, unless start and
            		    // end share hour and minute, which means all day. With 22:00 to 07:00,
            		    // 03:00 becomes 03:00 the next day and passes, while 12:00 becomes 12:00
            		    // the next day, after 07:00, and is skipped.
            		    if ((curTime.before(startTime) || curTime.after(endTime)) &&
            		    	!(startTime.hour == endTime.hour && startTime.minute == endTime.minute) ) continue;
            
            		    String sKeyWord1 = cursor.getString(cursor.getColumnIndex("KeyWord1"));
            		    String sKeyWord2 = cursor.getString(cursor.getColumnIndex("KeyWord2"));
            		    
            		    Integer iKeyWordOp = cursor.getInt(cursor.getColumnIndex("KeyWordOp"));
            		    
            		    Boolean isCorrespond = false;
            		    
            		    // Upper-casing keywords and body makes this a case-insensitive substring
            		    // search; an empty first keyword matches every message whatever the
            		    // operator.
            		    String sBody = body.toUpperCase();
            		    String sKeyWord1Upper = sKeyWord1.toUpperCase().trim();
            		    String sKeyWord2Upper = sKeyWord2.toUpperCase().trim();
            		    
            		    if (sKeyWord1Upper.length() > 0) {
	            		    switch (iKeyWordOp) {
		            		    // Or passes if keyword 1 appears, or if keyword 2 is non-empty and
		            		    // appears.
		            		    case 0: // Or
		            		    	isCorrespond = (sBody.contains(sKeyWord1Upper) ||
			            		    		(sKeyWord2Upper.length() > 0) && sBody.contains(sKeyWord2Upper)) ? true : false;
		            		    	break;
		            		    
		            		    // And needs both keywords present and keyword 2 non-empty, so an
		            		    // empty keyword 2 always fails here.
		            		    case 1: // And
		            		    	isCorrespond = (sBody.contains(sKeyWord1Upper) &&
			            		    		sBody.contains(sKeyWord2Upper) && (sKeyWord2Upper.length() > 0));
		            		    	break;
		            		    	
		            		    // Exclusive or passes when exactly one keyword appears; with an
		            		    // empty keyword 2 it reduces to keyword 1 appearing. Any other op
		            		    // value leaves isCorrespond false.
		            		    case 2: // Exclusive or
		            		    	isCorrespond = (sBody.contains(sKeyWord1Upper) ^
			            		    		(sBody.contains(sKeyWord2Upper) && (sKeyWord2Upper.length() > 0)));
		            		    	break;
	            		    }
            		    } else {
            		    	isCorrespond = true;
            		    }
            		    
            		    if (isCorrespond) {
            		    	
            		    	Integer iIsRead = cursor.getInt(cursor.getColumnIndex("IsRead"));
            		    	Integer iIsDelete = cursor.getInt(cursor.getColumnIndex("IsDelete"));
            		    	
            		    	ContentResolver resolver;

            		    	// Class 0 messages never take the store or drop branches and always
            		    	// fall through to the ringer branch.
            		    	if ( (iIsRead == 1) && (iIsDelete == 0) &&
            		    		 (message.getMessageClass() != SmsMessage.MessageClass.CLASS_0) ) {

	    		    			// Put SMS to inbox
	    						
	    		    			resolver = context.getContentResolver();
	    						ContentValues values = new ContentValues();

	    						// Stored as already read and seen, with the joined body and the
	    						// header fields of the last PDU.
	    						values.put("address", message.getDisplayOriginatingAddress());
	    						values.put("date", System.currentTimeMillis());
	    						values.put("protocol", message.getProtocolIdentifier());
	    						values.put("read", 1);
	    						values.put("seen", 1);
	    						
	    						if (message.getPseudoSubject().length() > 0) {
	        						values.put("subject", message.getPseudoSubject());
	    						}
	    						
	    						values.put("reply_path_present", (message.isReplyPathPresent()) ? 1 : 0);						
	    						values.put("service_center", message.getServiceCenterAddress());
	    						values.put("body", body.toString());
	    						
	    						resolver.insert(Uri.parse("content://sms"), values);
            		    		// abortBroadcast keeps an ordered broadcast from reaching
            		    		// receivers of lower priority.
            		    		abortBroadcast();

            		    	} else if ((iIsDelete == 1) && (message.getMessageClass() != SmsMessage.MessageClass.CLASS_0))  {
            		    		// With IsDelete set, the message is only withheld from later
            		    		// receivers and nothing is stored.
            		    		abortBroadcast();
            		    	} else {
            		    		
                		    	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                		    	
                		    	// The current ringer mode is saved in the service intent before it
                		    	// is changed, so the service can put it back after its delay.
                		    	intent = new Intent(context, SilentSMSIntentService.class);
                		    	intent.putExtra("MW_RINGER_MODE_SAVED", audioManager.getRingerMode());
                		    	intent.putExtra("MW_RINGER_MODE_CHANGED", true);
                			
            		    		// RingerMode holds the spinner position saved by FilterView, used
            		    		// here as an AudioManager ringer constant.
            		    		audioManager.setRingerMode(cursor.getInt(cursor.getColumnIndex("RingerMode")));

            		    		context.startService(intent);
            		    	}
            		    	
            		    	// Only the first matching row acts; later rows for the same sender are
            		    	// not checked.
            		    	break;
            		    }
            		    
            		} while (cursor.moveToNext());
                }
            	
            	if (cursor != null && !cursor.isClosed()) {
                	cursor.close();
                }
            	
            	if (db != null && db.isOpen()) {
            		db.close();
            	}
	 }
}
