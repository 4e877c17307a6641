/*
 * Drives the filter list screen, SilentSMSFree, under Robolectric, with rows placed in the
 * database beforehand through Filters. Each test builds an activity, lets posted main-looper work
 * run, then reads the list's child views or acts on them by click, long click, context menu and
 * options menu. The editor a click would open is checked from the intent it started: its ACTION
 * extra is NEW or EDIT, and for EDIT the MW_FILTER_ID extra carries the row id. Some checks also
 * read the table back to see what the screen wrote.
 */
package com.nortevex.mw.free;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.nortevex.mw.free.Filters.filter;
import static com.nortevex.mw.free.Filters.idle;
import static com.nortevex.mw.free.Filters.rows;
import static com.nortevex.mw.free.Filters.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterListTest {

	/**
	 * setup() takes the activity through create, start and resume; idle then runs what was posted
	 * to the main looper, so rows exist before they are read.
	 */
	private static SilentSMSFree start() {
		SilentSMSFree list = Robolectric.buildActivity(SilentSMSFree.class).setup().get();
		idle();
		return list;
	}

	private static String row(SilentSMSFree list, int i) {
		android.view.View row = list.getListView().getChildAt(i);
		return ((TextView) row.findViewById(R.id.txtItemFilterName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.txtItemFilterAddress)).getText() + " "
				+ ((ToggleButton) row.findViewById(R.id.toggleItemFilterStatus)).isChecked();
	}

	/** Long-clicks a row and picks an item of its context menu (0 New, 1 Edit, 2 Delete). */
	private static void contextItem(SilentSMSFree list, int row, int item) {
		// The long click opens the row's context menu, which Robolectric keeps as the latest
		// dialog.
		list.getListView().getChildAt(row).performLongClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
	}

	private static void assertOpened(SilentSMSFree list, String action) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next start
		// in order.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(FilterView.class.getName(), next.getComponent().getClassName());
		assertEquals(action, next.getStringExtra("ACTION"));
	}

	@Test
	public void listShowsStoredFiltersByNameWithTheirStatus() {
		store(filter("Work", "+15550001111"));
		ContentValues off = filter("Bank", "BANK");
		off.put("Status", 0);
		store(off);

		SilentSMSFree list = start();

		assertEquals(2, list.getListView().getChildCount());
		// Bank is stored after Work yet shown first, so the list is ordered by name; its toggle is
		// unchecked because Status is 0.
		assertEquals("Bank BANK false", row(list, 0));
		assertEquals("Work +15550001111 true", row(list, 1));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyListShowsTheHint() {
		SilentSMSFree list = start();
		assertEquals(list.getString(R.string.msgPressMenuToAddFilter), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newOpensTheEditorUntilThreeFiltersAreStored() {
		store(filter("Work", "+15550001111"));
		SilentSMSFree list = start();
		list.onCreateOptionsMenu(new RoboMenu(list));
		shadowOf(list).clickMenuItem(R.id.mnuFilterNew);
		assertOpened(list, "NEW");
		// The context menu's New item is allowed under the same limit as the options menu.
		contextItem(list, 0, 0);
		assertOpened(list, "NEW");

		store(filter("Bank", "BANK"));
		store(filter("Home", "+15550002222"));
		// A new activity is built so the list reads the three rows now stored.
		list = start();
		list.onCreateOptionsMenu(new RoboMenu(list));
		shadowOf(list).clickMenuItem(R.id.mnuFilterNew);
		// At three filters New starts nothing and shows the version limitation alert instead.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(list.getString(R.string.msgVersionLimitationText),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void rowClickAndContextEditOpenTheEditorFilledFromTheDatabase() {
		store(filter("Bank", "BANK"));
		ContentValues night = filter("Night", "+15550001111");
		night.put("StartTime", "22:15");
		night.put("EndTime", "06:00");
		night.put("KeyWord1", "code");
		night.put("KeyWord2", "pin");
		night.put("KeyWordOp", 2);
		night.put("RingerMode", 1);
		night.put("IsRead", 1);
		long id = store(night);
		SilentSMSFree list = start();

		// Row 1 is Night because Bank sorts before it by name; context item 1 is Edit.
		contextItem(list, 1, 1);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("EDIT", edit.getStringExtra("ACTION"));
		assertEquals(id, edit.getLongExtra("MW_FILTER_ID", -1));

		ListView listView = list.getListView();
		listView.performItemClick(listView.getChildAt(1), 1, listView.getItemIdAtPosition(1));
		edit = shadowOf(list).getNextStartedActivity();
		assertEquals(FilterView.class.getName(), edit.getComponent().getClassName());
		assertEquals("EDIT", edit.getStringExtra("ACTION"));
		assertEquals(id, edit.getLongExtra("MW_FILTER_ID", -1));

		// The editor started from that intent shows the stored values: operator 2, ringer 1,
		// IsRead checked and IsDelete unchecked as filter() left it.
		FilterView editor = Robolectric.buildActivity(FilterView.class, edit).setup().get();
		assertEquals("Night +15550001111 code pin 2 1 true false", FilterViewTest.shown(editor));
		// The button shows 22:15 in a 12-hour form, so only its start, 10:15, is compared.
		assertTrue(((TextView) editor.findViewById(R.id.btnStartTime)).getText().toString().startsWith("10:15"));
		assertTrue(((TextView) editor.findViewById(R.id.btnEndTime)).getText().toString().startsWith("6:00"));
	}

	@Test
	public void deleteAsksWithTheNameAndRemovesTheRow() {
		store(filter("Bank", "BANK"));
		store(filter("Work", "+15550001111"));
		SilentSMSFree list = start();

		contextItem(list, 0, 2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The question ends with the row's name after a space.
		assertEquals(list.getString(R.string.msgFilterDeleteQuestion) + " Bank",
				shadowOf(ask).getMessage().toString());
		// idle runs the work posted by the positive button before the table and list are checked.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("Name=Work\n", rows("Name"));
		assertEquals(1, list.getListView().getAdapter().getCount());
		assertEquals("Work +15550001111 true", row(list, 0));
	}

	@Test
	public void rowToggleStoresTheStatus() {
		store(filter("Work", "+15550001111"));
		SilentSMSFree list = start();
		ToggleButton toggle = list.getListView().getChildAt(0).findViewById(R.id.toggleItemFilterStatus);

		// Each click writes the new Status at once, with no save step: 0 after the first click, 1
		// after the second.
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertEquals("Status=0\n", rows("Status"));
		toggle.performClick();
		assertEquals("Status=1\n", rows("Status"));
	}
}
