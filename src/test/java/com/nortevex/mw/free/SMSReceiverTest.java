/*
 * Sends SMS_RECEIVED as an ordered broadcast with PDUs built here, and checks what the app's
 * receiver does with stored filters: whether it aborts the broadcast, what reaches the SMS store,
 * the ringer mode it sets and the service it starts to restore it. Abortion is seen by a second
 * receiver registered at priority -1, which runs after receivers of higher priority only when none
 * of them aborted. The clock is set per test for the time windows, and filters are stored through
 * Filters before each broadcast.
 */
package com.nortevex.mw.free;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import host.Start;

import static com.nortevex.mw.free.Filters.filter;
import static com.nortevex.mw.free.Filters.idle;
import static com.nortevex.mw.free.Filters.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

	private static final String BANK = "+15550001111";

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	/** Broadcasts that passed the manifest's receiver, i.e. were not aborted. */
	private int passed;

	@Before
	public void phone() {
		Start.phoneStores();
		IntentFilter after = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		after.setPriority(-1);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passed++;
			}
		}, after);
	}

	/** Delivers an SMS as the phone does (an ordered SMS_RECEIVED broadcast, one PDU a part); true when aborted. */
	private boolean receive(String sender, boolean flash, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(sender, flash, parts[i]);
		}
		// idle delivers the ordered broadcast before passed is compared; an unchanged count means
		// a receiver ahead aborted it.
		int before = passed;
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus), null);
		idle();
		return passed == before;
	}

	private boolean aborted(String sender, String text) {
		return receive(sender, false, text);
	}

	/** A GSM SMS-DELIVER PDU; flash sets message class 0. */
	private static byte[] pdu(String sender, boolean flash, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		// A number, with or without a leading plus, is written as semi-octets with a type byte set
		// by the plus; anything else as an alphanumeric sender in 7-bit packing.
		if (sender.matches("\\+?[0-9]+")) {
			String digits = sender.replace("+", "");
			out.write(digits.length());
			out.write(sender.startsWith("+") ? 0x91 : 0x81);
			// Digits are swapped in pairs, with 0xF filling an odd last half: "123" gives 0x21
			// then 0xF3.
			for (int i = 0; i < digits.length(); i += 2) {
				int low = digits.charAt(i) - '0';
				int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
				out.write(high << 4 | low);
			}
		} else {
			byte[] name = septets(sender);
			// Here the length is in semi-octets: "Bank" is 4 septets, 28 bits, so (28+3)/4 = 7.
			out.write((sender.length() * 7 + 3) / 4);
			out.write(0xD0);
			out.write(name, 0, name.length);
		}
		out.write(0x00);
		out.write(flash ? 0x10 : 0x00);
		out.write(new byte[] { 0x62, 0x21, 0x61, 0, 0, 0, 0 }, 0, 7);
		out.write(text.length());
		byte[] body = septets(text);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	/** GSM 7-bit packing; letters, digits and space have their ASCII codes there. */
	private static byte[] septets(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0;
		int acc = 0;
		for (char c : text.toCharArray()) {
			// Each character adds 7 bits above those still pending, and whole bytes are written
			// from the low end. "Hi" fills 14 bits, writing one byte in the loop and the last 6
			// bits after it, two bytes in all.
			acc |= c << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xFF);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(acc);
		}
		return out.toByteArray();
	}

	private static void clockAt(int hour, int minute) {
		Calendar at = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the clock lands exactly on the minute.
		at.clear();
		at.set(1970, Calendar.JANUARY, 2, hour, minute);
		assertTrue(SystemClock.setCurrentTimeMillis(at.getTimeInMillis()));
	}

	private static ContentValues acting(String address, String action) {
		ContentValues f = filter("Bank", address);
		// The action column, IsRead or IsDelete, is set to 1 on a filter that otherwise acts on
		// any text at any time.
		f.put(action, 1);
		return f;
	}

	private Cursor smsStore() {
		return app.getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "address", "body", "read", "seen" }, null, null, null);
	}

	@Test
	public void storeAsReadKeepsTheJoinedMessageReadAndAborts() {
		store(acting(BANK, "IsRead"));

		// Two PDUs form one message: it is stored as one row with the parts joined and both read
		// and seen set to 1.
		assertTrue(receive(BANK, false, "Your code ", "is 1234"));

		Cursor sms = smsStore();
		assertTrue(sms.moveToFirst());
		assertEquals(BANK + " Your code is 1234 1 1",
				sms.getString(0) + " " + sms.getString(1) + " " + sms.getInt(2) + " " + sms.getInt(3));
		assertEquals(1, sms.getCount());
	}

	@Test
	public void deleteAbortsAndStoresNothing() {
		store(acting(BANK, "IsDelete"));
		assertTrue(aborted(BANK, "Sale today"));
		assertEquals(0, smsStore().getCount());
	}

	@Test
	public void ringerModeIsSetAndRestoredAboutFiveSecondsLater() {
		ContentValues vibrate = filter("Bank", BANK);
		vibrate.put("RingerMode", AudioManager.RINGER_MODE_VIBRATE);
		store(vibrate);

		assertFalse(aborted(BANK, "Hello"));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		// The receiver also starts SilentSMSIntentService, whose run takes at least 5000 ms of the
		// clock before the ringer is back to normal.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SilentSMSIntentService.class.getName(), started.getComponent().getClassName());

		long begin = System.currentTimeMillis();
		Robolectric.buildIntentService(SilentSMSIntentService.class, started).create().startCommand(0, 1);
		assertTrue(System.currentTimeMillis() - begin >= 5000);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void addressIsMatchedWholeIgnoringCaseOnlyOnActiveFilters() {
		// "bank" matches the sender "Bank", so case is ignored; BANK's exact filter is inactive
		// and "+1555000" is only a prefix, so BANK is not aborted.
		store(acting("bank", "IsDelete"));
		ContentValues inactive = acting(BANK, "IsDelete");
		inactive.put("Status", 0);
		store(inactive);
		store(acting("+1555000", "IsDelete"));

		assertTrue(aborted("Bank", "Hello"));
		assertFalse(aborted(BANK, "Hello"));
	}

	@Test
	public void onlyTheFirstMatchingFilterActs() {
		ContentValues other = acting(BANK, "IsDelete");
		other.put("KeyWord1", "sale");
		store(other);
		ContentValues ringer = filter("Bank", BANK);
		ringer.put("RingerMode", AudioManager.RINGER_MODE_SILENT);
		store(ringer);
		store(acting(BANK, "IsDelete"));

		// Filters are tried in row order: the first needs "sale" and fails, the second matches and
		// only sets the ringer silent, so the third, a delete filter, never acts.
		assertFalse(aborted(BANK, "Hello"));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void timeWindowAllDayAndAcrossMidnight() {
		ContentValues night = acting(BANK, "IsDelete");
		// A window from 22:00 to 06:00 wraps midnight: 01:00 and 23:00 fall inside it, 12:00 does
		// not.
		night.put("StartTime", "22:00");
		night.put("EndTime", "06:00");
		store(night);
		ContentValues allDay = acting("+15550002222", "IsDelete");
		allDay.put("StartTime", "09:30");
		allDay.put("EndTime", "09:30");
		store(allDay);

		clockAt(1, 0);
		assertTrue(aborted(BANK, "Hello"));
		clockAt(12, 0);
		assertFalse(aborted(BANK, "Hello"));
		assertTrue(aborted("+15550002222", "Hello"));
		clockAt(23, 0);
		assertTrue(aborted(BANK, "Hello"));
	}

	@Test
	public void keywordsOrAndExclusiveOr() {
		// From these cases: op 0 acts when either keyword is found, 1 when both are (case
		// ignored), 2 when exactly one is; an empty keyword counts as not found unless both are
		// empty.
		assertTrue(keywords("", "", 1));
		assertTrue(keywords("nothing", "code", 0));
		assertFalse(keywords("nothing", "", 0));
		assertFalse(keywords("code", "", 1));
		assertTrue(keywords("CODE", "pin", 1));
		assertTrue(keywords("code", "", 2));
		assertFalse(keywords("code", "pin", 2));
	}

	/** Whether a delete filter with these keywords acts on "Your code and pin". */
	private boolean keywords(String first, String second, int op) {
		// Dropping the database leaves this filter the only one.
		app.deleteDatabase("MW_Filters_free.db");
		ContentValues f = acting(BANK, "IsDelete");
		f.put("KeyWord1", first);
		f.put("KeyWord2", second);
		f.put("KeyWordOp", op);
		store(f);
		return aborted(BANK, "Your code and pin");
	}

	@Test
	public void flashMessageIsNeitherStoredNorDeletedButSetsTheRinger() {
		ContentValues read = acting(BANK, "IsRead");
		read.put("RingerMode", AudioManager.RINGER_MODE_VIBRATE);
		store(read);
		store(acting("+15550002222", "IsDelete"));

		assertFalse(receive(BANK, true, "Flash"));
		assertEquals(0, smsStore().getCount());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertFalse(receive("+15550002222", true, "Flash"));
		// The second filter keeps filter()'s RingerMode 0, AudioManager.RINGER_MODE_SILENT, so
		// even a flash message that is neither stored nor deleted sets it.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}
}
