/*
 * Reads contacts and phone numbers from the Contacts content provider and turns rows into
 * ContactData and GestureContactPhoneData objects. Each method runs one or two queries and reads
 * columns by their position in its projection. Every cursor is closed before the method returns.
 * getPhoneType turns the numeric phone type codes read by both phone methods into display labels.
 */
package com.galdevik.sign;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.galdevik.sign.data.ContactData;
import com.galdevik.sign.data.GestureContactPhoneData;

import java.util.ArrayList;

/**
 * Returns lists of contacts from the Contacts Content Provider.
 */
public class ContactsAccessor
{
	private final String TAG = "ContactsAccessor";

	/**
	 * Get all contacts persisted to the data store that have phone numbers.
	 *
	 * @param resolver The ContentResolver to fetch contacts from
	 * @return An array list of contacts with callable numbers
	 */
	public ArrayList<ContactData> getAllCallableContacts(final ContentResolver resolver)
	{
		// Only contacts flagged as having a phone number are returned, sorted by display name with
		// localized collation. Columns 0, 1 and 2 are id, lookup key and name.
		final Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] {Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME},
				Contacts.HAS_PHONE_NUMBER + " = 1",
				null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		final ArrayList<ContactData> callableContacts = new ArrayList<ContactData>();
		while (cursor.moveToNext())
		{ 
			final ContactData contactData = new ContactData(cursor.getString(0), cursor.getString(1), cursor.getString(2));
			callableContacts.add(contactData);
		}

		cursor.close();

		return callableContacts;
	}

	public ContactData getContactData(final ContentResolver resolver, final String contactId)
	{
		ContactData contactData = null;

		// If contactId is not a number, the parse error is printed and -1 is kept, so the query
		// asks for _ID = -1. When no row matches, null is returned.
		long convertedContactId = -1;
		try
		{
			convertedContactId = Long.parseLong(contactId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Get full contact DisplayName
		final Cursor cursor = resolver.query(Contacts.CONTENT_URI,
				new String[] {Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME},
				Contacts._ID + " = " + convertedContactId,
				null, null);

		// Only the first matching row is used.
		if (cursor.moveToFirst())
		{
			contactData = new ContactData(cursor.getString(0), cursor.getString(1), cursor.getString(2));
		}

		cursor.close();

		return contactData;
	}

	public ArrayList<GestureContactPhoneData> getGestureContactPhonesForContact(final ContentResolver resolver, final String lookupKey, final String contactId)
	{
		final ArrayList<GestureContactPhoneData> callableContacts = new ArrayList<GestureContactPhoneData>();

		// Phone rows are selected by lookup key alone. contactId is not part of the query; it is
		// only copied into each result.
		final Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
				new String[] {lookupKey},
				null);

		while (cursor.moveToNext())
		{
			// The projection order is number, type, name, so index 2 is the name and index 1 is
			// the type code passed to getPhoneType.
			final GestureContactPhoneData gestureContactPhone = 
				new GestureContactPhoneData(contactId, lookupKey, cursor.getString(2), this.getPhoneType(cursor.getString(1)), cursor.getString(0));

			callableContacts.add(gestureContactPhone);
		}
		cursor.close();

		return callableContacts;
	}

	public GestureContactPhoneData getPhoneContact(final ContentResolver resolver, final String lookupKey, final String contactId, final String phoneNumber)
	{
		GestureContactPhoneData gestureContactPhone = null;
		// The first query resolves the contact through its lookup URI (id plus lookup key). This
		// Long.parseLong is unguarded, so a non-numeric contactId throws NumberFormatException.
		final Cursor cursor = resolver.query(
				Contacts.getLookupUri(Long.parseLong(contactId), lookupKey),
						new String[] { Phone._ID, Phone.LOOKUP_KEY }, null, null, null);

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			gestureContactPhone = new GestureContactPhoneData();
			// The _ID and lookup key from this row, not the caller's arguments, feed the second
			// query.
			gestureContactPhone.contactId = cursor.getString(0);
			gestureContactPhone.lookupKey = cursor.getString(1);
		}

		cursor.close();

		if (gestureContactPhone != null)
		{

			// The second query needs the lookup key, contact id and exact number all to match. Its
			// projection order is number, name, type, unlike getGestureContactPhonesForContact.
			final Cursor pCur = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.TYPE },
							ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ? and " + 
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? and " +
							ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
							new String[] {gestureContactPhone.lookupKey, gestureContactPhone.contactId, phoneNumber},
							null );

			// With no matching number the partial object is discarded, so the result is non-null
			// only when both queries find a row.
			if (pCur.getCount() > 0)
			{
				pCur.moveToFirst();

				gestureContactPhone.number = pCur.getString(0);
				gestureContactPhone.fullName = pCur.getString(1);
				gestureContactPhone.type = this.getPhoneType(pCur.getString(2)); 

				pCur.close();
			}
			else
			{
				pCur.close();
				gestureContactPhone = null;
			}
		}

		return gestureContactPhone;
	}

	/**
	 * Parses the provider's numeric type code and maps each listed code to a label, for example
	 * Phone.TYPE_MOBILE to "Mobile". Any other code keeps the default "Other". Integer.parseInt
	 * throws on null or non-numeric input.
	 */
	public String getPhoneType(final String type)
	{
		String phoneType = "Other";

		// Convert phone type code to readable string
		switch (Integer.parseInt(type))
		{
		case Phone.TYPE_CALLBACK:
			phoneType = "Callback";
			break;
		case Phone.TYPE_CAR:
			phoneType = "Car";
			break;
		case Phone.TYPE_COMPANY_MAIN:
			phoneType = "Company Main";
			break;
		case Phone.TYPE_FAX_HOME:
			phoneType = "Home(Fax)";
			break;
		case Phone.TYPE_FAX_WORK:
			phoneType = "Work(Fax)";
			break;
		case Phone.TYPE_HOME:
			phoneType = "Home";
			break;
		case Phone.TYPE_ISDN:
			phoneType = "ISDN";
			break;
		case Phone.TYPE_MAIN:
			phoneType = "Main";
			break;
		case Phone.TYPE_MOBILE:
			phoneType = "Mobile";
			break;
		case Phone.TYPE_MMS:
			phoneType = "MMS";
			break;
		case Phone.TYPE_OTHER:
			phoneType = "Other";
			break;
		case Phone.TYPE_OTHER_FAX:
			phoneType = "Other(Fax)";
			break;
		case Phone.TYPE_PAGER:
			phoneType = "Pager";
			break;
		case Phone.TYPE_RADIO:
			phoneType = "Radio";
			break;
		case Phone.TYPE_TELEX:
			phoneType = "Telex";
			break;
		case Phone.TYPE_TTY_TDD:
			phoneType = "TTY/TDD";
			break;
		case Phone.TYPE_WORK:
			phoneType = "Work";
			break;
		case Phone.TYPE_WORK_MOBILE:
			phoneType = "Work Mobile";
			break;
		case Phone.TYPE_WORK_PAGER:
			phoneType = "Work Pager";
			break;
		case Phone.TYPE_ASSISTANT:
			phoneType = "Assistant";
			break;
		default:
			break;
		}

		return phoneType;
	}
}
