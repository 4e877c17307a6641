/*
 * The start: what the phone does when the app's icon is tapped. Under Robolectric (the host) it
 * starts the activity that the manifest names for MAIN/LAUNCHER, with the phone's SMS and contacts
 * stand-ins registered, and prints what that screen shows: its rows and its toast.
 * Run it with: mvn -q test-compile exec:exec
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	/** Registers the stand-ins for the phone's own stores, as the phone has them. */
	public static void phoneStores() {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	@Test
	public void tapIcon() throws Exception {
		phoneStores();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("[" + screen.getTitle() + "]");
		ListView list = screen.findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			android.view.View row = rows.getView(i, null, list);
			System.out.println(((TextView) row.findViewById(com.nortevex.mw.free.R.id.txtItemFilterName)).getText()
					+ "  " + ((TextView) row.findViewById(com.nortevex.mw.free.R.id.txtItemFilterAddress)).getText()
					+ "  " + ((TextView) row.findViewById(com.nortevex.mw.free.R.id.toggleItemFilterStatus)).getText());
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
