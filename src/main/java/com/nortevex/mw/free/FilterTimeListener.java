/*
 * Stores the hour and minute picked in a time dialog on the given FilterView, then has that view
 * redraw its time button with them.
 */
package com.nortevex.mw.free;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Time setter listener for <code>FilterView</code>.
 * 
 */
final class FilterTimeListener implements TimePickerDialog.OnTimeSetListener {

	private FilterView view;

	/**
	 * Constructor.
	 * 
	 * @param view
	 *            <code>FilterView</code> to act on
	 */
	FilterTimeListener(FilterView view) {
		this.view = view;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The "this." prefix is required because the parameter named view hides the field.
		this.view.selectedHour = hourOfDay;
		this.view.selectedMinute = minute;
		this.view.setTimeButton(this.view.timeField, this.view.selectedHour,
				this.view.selectedMinute);
	}
}
