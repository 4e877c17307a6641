/*
 * Drives the filter editor, FilterView, under Robolectric: typing into its fields, picking times
 * through its time picker dialogs, choosing spinner items and check boxes, then saving, and
 * filling address and name from the SMS inbox screen or the contacts picker. Results of those
 * screens are handed back with receiveResult, as the phone would deliver them, and saved rows are
 * read back with Filters.rows. The PhoneDialogs shadow is applied so showDialog runs as on a phone
 * and the time picker appears; host.Start.phoneStores registers the SMS and contacts providers the
 * pickers read.
 */
package com.nortevex.mw.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import host.Start;

import static com.nortevex.mw.free.Filters.filter;
import static com.nortevex.mw.free.Filters.idle;
import static com.nortevex.mw.free.Filters.rows;
import static com.nortevex.mw.free.Filters.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneDialogs.class)
public class FilterViewTest {

	private static FilterView newFilter() {
		// ACTION NEW opens an empty editor, with no MW_FILTER_ID given.
		return Robolectric.buildActivity(FilterView.class, new Intent().putExtra("ACTION", "NEW")).setup().get();
	}

	/** Name, address, keywords, operator, ringer mode and both boxes as the editor shows them. */
	static String shown(FilterView v) {
		return text(v, R.id.editFilterName) + " " + text(v, R.id.editAddress) + " "
				+ text(v, R.id.editKeyWord1) + " " + text(v, R.id.editKeyWord2) + " "
				+ ((Spinner) v.findViewById(R.id.spinnerKeyWordOp)).getSelectedItemPosition() + " "
				+ ((Spinner) v.findViewById(R.id.spinnerRingerType)).getSelectedItemPosition() + " "
				+ ((CheckBox) v.findViewById(R.id.checkIsRead)).isChecked() + " "
				+ ((CheckBox) v.findViewById(R.id.checkIsDelete)).isChecked();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Idle after the click and after the positive button lets posted work finish before the
	 * dialog, and then the button text, is read.
	 */
	private static void pickTime(FilterView v, int button, int hour, int minute) {
		v.findViewById(button).performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Select, then the given item of the sources dialog (0 SMS inbox, 1 contacts). */
	private static ShadowActivity.IntentForResult select(FilterView v, int source) {
		v.findViewById(R.id.btnSelect).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(source);
		// Returns the intent FilterView started for a result, with its request code, so the test
		// can build the screen it names or answer it.
		return shadowOf(v).getNextStartedActivityForResult();
	}

	@Test
	public void saveStoresANewFilterWithPickedTimesAndOptions() {
		FilterView v = newFilter();
		type(v, R.id.editFilterName, "Night");
		type(v, R.id.editAddress, "+15550001111");
		pickTime(v, R.id.btnStartTime, 22, 15);
		pickTime(v, R.id.btnEndTime, 6, 0);
		assertTrue(text(v, R.id.btnStartTime).startsWith("10:15"));
		assertTrue(text(v, R.id.btnEndTime).startsWith("6:00"));
		type(v, R.id.editKeyWord1, "code");
		type(v, R.id.editKeyWord2, "pin");
		((Spinner) v.findViewById(R.id.spinnerKeyWordOp)).setSelection(2);
		((Spinner) v.findViewById(R.id.spinnerRingerType)).setSelection(1);
		v.findViewById(R.id.checkIsRead).performClick();
		v.findViewById(R.id.checkIsDelete).performClick();

		v.findViewById(R.id.btnSave).performClick();

		// A valid save finishes the activity and toasts the apply message.
		assertTrue(v.isFinishing());
		assertEquals(v.getString(R.string.msgFilterDataApply), ShadowToast.getTextOfLatestToast());
		// Times are stored as 24-hour text with two-digit hours, 22:15 and 06:00, though the
		// button shows 6:00; a new filter is stored active, Status=1.
		assertEquals("Name=Night Address=+15550001111 StartTime=22:15 EndTime=06:00 KeyWord1=code KeyWord2=pin"
				+ " KeyWordOp=2 RingerMode=1 IsRead=1 IsDelete=1 Status=1\n",
				rows("Name", "Address", "StartTime", "EndTime", "KeyWord1", "KeyWord2", "KeyWordOp",
						"RingerMode", "IsRead", "IsDelete", "Status"));
	}

	@Test
	public void saveRefusesAnEmptyNameOrAddressAndAFourthFilter() {
		FilterView v = newFilter();
		type(v, R.id.editAddress, "+15550001111");
		v.findViewById(R.id.btnSave).performClick();
		assertEquals(v.getString(R.string.msgFilterDataEmptyName), ShadowToast.getTextOfLatestToast());

		type(v, R.id.editFilterName, "Night");
		// An address of only a space counts as empty.
		type(v, R.id.editAddress, " ");
		v.findViewById(R.id.btnSave).performClick();
		assertEquals(v.getString(R.string.msgFilterDataEmptyAddress), ShadowToast.getTextOfLatestToast());
		// Refused saves leave the editor open and store nothing.
		assertFalse(v.isFinishing());
		assertEquals("", rows("Name"));

		store(filter("A", "1"));
		store(filter("B", "2"));
		store(filter("C", "3"));
		// Three rows now exist, so this save, with name and address both valid, is refused and the
		// table keeps only A, B and C.
		type(v, R.id.editAddress, "+15550001111");
		v.findViewById(R.id.btnSave).performClick();
		assertEquals("Name=A\nName=B\nName=C\n", rows("Name"));
	}

	@Test
	public void inboxSenderFillsAddressAndName() {
		Start.phoneStores();
		// The contact's number is stored with formatting; the inbox still shows the name, so the
		// lookup matches the number without it.
		contact("Anna", "+1 555-000-1111");
		// Three messages from two senders: the inbox lists each sender once.
		for (String sender : new String[] { "+15550002222", "+15550001111", "+15550002222" }) {
			ContentValues sms = new ContentValues();
			sms.put("address", sender);
			sms.put("body", "hello");
			RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), sms);
		}

		// Each pass opens a fresh editor and picks row 0, then row 1; the contact and messages
		// stay stored across passes.
		for (int row = 0; row < 2; row++) {
			FilterView v = newFilter();
			ShadowActivity.IntentForResult request = select(v, 0);
			// Request code 2 marks the inbox source; the contacts source uses 1.
			assertEquals(2, request.requestCode);
			SMSInboxView inbox = Robolectric.buildActivity(SMSInboxView.class, request.intent).setup().get();
			idle();
			ListView senders = inbox.getListView();
			assertEquals(2, senders.getChildCount());
			assertEquals("+15550001111 Anna", text(senders, 0));
			// A sender with no contact has an empty second line.
			assertEquals("+15550002222 ", text(senders, 1));

			// Clicking a row sets RESULT_OK and a result intent on the inbox screen, which is then
			// handed to the editor.
			senders.performItemClick(senders.getChildAt(row), row, senders.getItemIdAtPosition(row));
			assertEquals(Activity.RESULT_OK, shadowOf(inbox).getResultCode());
			shadowOf(v).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(inbox).getResultIntent());
			// With a contact the name field gets the contact's name; without one it gets the
			// sender's number.
			assertEquals(row == 0 ? "+15550001111 Anna" : "+15550002222 +15550002222",
					text(v, R.id.editAddress) + " " + text(v, R.id.editFilterName));
		}
	}

	private static String text(ListView list, int row) {
		android.view.View view = list.getChildAt(row);
		return ((TextView) view.findViewById(android.R.id.text1)).getText() + " "
				+ ((TextView) view.findViewById(android.R.id.text2)).getText();
	}

	@Test
	public void pickedContactFillsNumberAndName() {
		Start.phoneStores();
		FilterView v = newFilter();
		ShadowActivity.IntentForResult pick = select(v, 1);
		assertEquals(1, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("vnd.android.cursor.dir/phone_v2", pick.intent.getType());

		// A cancelled pick leaves both fields empty, so the joined text is a single space.
		shadowOf(v).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(" ", text(v, R.id.editAddress) + " " + text(v, R.id.editFilterName));

		shadowOf(v).receiveResult(pick.intent, Activity.RESULT_OK, contact("Anna", "+1 (555) 000-1111"));
		// Spaces, brackets and dashes are removed from the picked number.
		assertEquals("+15550001111 Anna", text(v, R.id.editAddress) + " " + text(v, R.id.editFilterName));

		Locale before = Locale.getDefault();
		// Under the ru_RU default locale the leading 8 of a local number becomes +7, giving
		// +79123456789; the finally block restores the locale so later tests are not affected.
		Locale.setDefault(new Locale("ru", "RU"));
		try {
			shadowOf(v).receiveResult(pick.intent, Activity.RESULT_OK, contact("Ivan", "8 912 345-67-89"));
		} finally {
			Locale.setDefault(before);
		}
		assertEquals("+79123456789 Ivan", text(v, R.id.editAddress) + " " + text(v, R.id.editFilterName));
	}

	/** What the phone's contact picker answers: the data Uri of the chosen number. */
	private static Intent contact(String name, String number) {
		// display_name and data1 are the columns the contacts provider keeps; the returned Uri
		// names the inserted row, data/<id>, which FilterView queries.
		ContentValues row = new ContentValues();
		row.put("display_name", name);
		row.put("data1", number);
		return new Intent().setData(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://com.android.contacts/data"), row));
	}
}
