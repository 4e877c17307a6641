package com.nortevex.mw.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Listener for the picker choice dialog of <code>FilterView</code>.
 * 
 */
final class PickerDialogListener implements DialogInterface.OnClickListener {
	private FilterView view;
	private final Intent intent;

	/**
	 * Constructor.
	 * 
	 * @param view
	 *            The parent activity
	 * @param intent
	 *            Started when the first item is chosen.
	 */
	PickerDialogListener(FilterView view, Intent intent) {
		this.view = view;
		this.intent = intent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the index of the chosen item. Request codes 2 and 1 let FilterView tell the two
		// results apart, and other indices do nothing.
		switch (which) {
		case 0:
			view.startActivityForResult(intent, 2);
			break;
		case 1:
			// pick a phone number from the contacts
			Intent pickIntent = new Intent("android.intent.action.PICK",
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI);
			pickIntent.setType("vnd.android.cursor.dir/phone_v2");
			view.startActivityForResult(pickIntent, 1);
			break;
		default:
			break;
		}
	}
}
