package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the phone
 * provides and the app's manifest does not declare. It holds no contacts of its own: a run or a
 * test registers it and inserts, changes and removes contacts and their phones. It answers the
 * URIs, columns, selections and sort orders that ContactsAccessor sends, as SQL over a small
 * in-memory database.
 */
public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_LOOKUP = 2;
	private static final int PHONES = 3;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACT_LOOKUP);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onConfigure(SQLiteDatabase db) {
				db.setForeignKeyConstraintsEnabled(true);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table contact_rows (_id integer primary key, lookup text, display_name text)");
				db.execSQL("create table phone_rows (_id integer primary key, contact_id integer"
						+ " references contact_rows(_id) on delete cascade on update cascade, data1 text, data2 text)");
				db.execSQL("create view contacts as select _id, lookup, display_name, exists (select 1 from"
						+ " phone_rows p where p.contact_id = c._id) as has_phone_number from contact_rows c");
				db.execSQL("create view phones as select p._id, p.contact_id, c.lookup, c.display_name, p.data1, p.data2"
						+ " from phone_rows p join contact_rows c on c._id = p.contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (sMatcher.match(uri)) {
		case CONTACTS:
			return mDb.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT_LOOKUP:
			// The contact that holds the lookup key; failing that, the one with the id.
			String lookupKey = uri.getPathSegments().get(2);
			Cursor cursor = mDb.query("contacts", projection, "lookup = ?", new String[] { lookupKey }, null, null, null);
			if (cursor.getCount() > 0) {
				return cursor;
			}
			cursor.close();
			return mDb.query("contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		case PHONES:
			return mDb.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDb.insertOrThrow(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String table(Uri uri) {
		switch (sMatcher.match(uri)) {
		case CONTACTS:
			return "contact_rows";
		case PHONES:
			return "phone_rows";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
