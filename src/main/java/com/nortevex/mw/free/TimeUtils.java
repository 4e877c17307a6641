package com.nortevex.mw.free;

import android.text.format.Time;

public final class TimeUtils {

	/**
	 * Converts a string in format HH:MM to a Time object.
	 * 
	 * @param timeAsAString
	 *            A time in the format HH:MM
	 * @return A Time object
	 */
	public static final Time parseTime(String timeAsAString) {
		// initialize the time object
		Time startDate = new Time();
		// The date and seconds come from the current moment and only the hour and minute are
		// replaced, so "7:05" gives today at 07:05.
		startDate.setToNow();
		startDate.allDay = false;
		// set the time time
		startDate.hour = Integer.parseInt(timeAsAString.substring(0, timeAsAString
				.indexOf(":")));
		startDate.minute = Integer.parseInt(timeAsAString.substring(timeAsAString
				.indexOf(":")+1, timeAsAString.length()));
		return startDate;
	}
    /**
     * Formats a Time object to a String in format HH:MM.
     * 
     * @param time A Time object
     * @return time in format HH:MM
     */
	public static final String formatTime(Time time) {
		// This gives a zero-padded 24-hour time such as 07:05, which parseTime reads back.
		return time.format("%H:%M");
	}

}
