/*
 * Part of the stand-ins for the phone's SMS and contacts stores (SmsProvider, ContactsProvider):
 * the app only inserts and queries, so the other provider calls are not there.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

abstract class PhoneStore extends ContentProvider {

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
