package com.nortevex.mw.free;

import android.content.DialogInterface;
import android.database.Cursor;

/**
 * Handles deletion of filter sets registered to an <code>
 * Activity</code>.
 * 
 */
final class DeleteFilterListener implements DialogInterface.OnClickListener {
	private SilentSMSFree activity;
	private final Long filterId;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            Parent activity.
	 * @param filterId
	 *            ID to be deleted
	 */
	DeleteFilterListener(SilentSMSFree activity, Long filterId) {
		this.activity = activity;
		this.filterId = filterId;
	}

	/**
	 * Deletes the object from the database
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// The delete runs only while the activity's database is open. Requerying afterwards
		// removes the deleted row from the list.
		if (activity.database != null && activity.database.isOpen()) {
			activity.database.delete("filter", "_id = ?", new String[] { filterId
					.toString() });

			// The cast assumes the list's adapter is a FilterListAdapter.
			Cursor cursor = ((FilterListAdapter) (activity.getListView()
					.getAdapter())).getCursor();
			cursor.requery();
		}

	}
}
