/*
 * Keeps a single SQLite table that maps each gesture row id to a contact lookup key, a raw contact
 * id and a phone number. The constructor opens the database and creates the table if needed, and
 * every other method uses that shared handle until close() is called. Read methods turn cursor
 * rows into GestureContactPhoneData in column order id, lookup key, contact id, number. Most of
 * them catch query errors and return an empty list, 0, null or a null cursor instead of throwing.
 */
package com.galdevik.sign;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdevik.sign.data.GestureContactPhoneData;

import java.util.ArrayList;

public class SignDbHelper {
	private static final String DATABASE_NAME = "SignContacts";
	private static final String DATABASE_TABLE = "Gestures";

	public static final String GESTURE_ID = "_id";
	public static final String CONTACT_LOOKUP_KEY = "contactlookup";
	public static final String CONTACT_ID = "contactrawid";
	public static final String PHONE_NUMBER = "phonenumber";

	/**
	 * The _id column auto-increments, so new rows get ids from 1 upward. The contact id is stored
	 * as an integer but is read back with getString, so callers see it as text.
	 */
	private static final String TABLE_CREATE = "create table " + DATABASE_TABLE
			+ "(" + GESTURE_ID + " integer primary key autoincrement, " + CONTACT_LOOKUP_KEY + " text, " + CONTACT_ID
			+ " integer, " + PHONE_NUMBER + " text);";

	private final String TAG = "SignDb";

	private SQLiteDatabase db;

	/**
	 * Opens the database in private mode. The table is created only when a trial query
	 * throws, so an existing table and its rows survive across runs.
	 */
	public SignDbHelper(Context context) {
		// MODE_PRIVATE keeps the database file readable only by this app's user id.
		db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		Cursor c = null;
		try {
			// Querying the table fails if it does not exist yet
			c = db.query(DATABASE_TABLE, null, null, null, null, null, null);
			if(c != null) {
				c.close();
			}
		} catch (Exception e) {
			// Any exception from the trial query counts as a missing table. If the create
			// statement itself fails, that exception leaves the constructor uncaught.
			db.execSQL(TABLE_CREATE);
		}
		finally
		{
			if(c != null) {
				c.close();
			}
		}
	}

	public void close() {
		db.close();
	}

	public void deleteAllGestures() {
		// Deletes every row but keeps the table, so later inserts work without recreating it.
		db.delete(DATABASE_TABLE, null, null);
	}

	public void deleteGesture(String id) {
		db.delete(DATABASE_TABLE, GESTURE_ID + "=?", new String[] { id });
	}
	
	public ArrayList<String> getAllAssignedContactsId() {
		
		ArrayList<String> arrContactRawId = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// The first argument, true, makes the query DISTINCT, so a contact with several
			// gestures is listed once. For example, rows with contact ids 5, 5 and 9 yield ["5",
			// "9"].
			cursor = db.query(true, DATABASE_TABLE, new String[] { CONTACT_ID },
			null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				arrContactRawId.add(cursor.getString(0));
			}
			cursor.close();
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return arrContactRawId;
	}
	
	public ArrayList<GestureContactPhoneData> getAllGestureContacts() {
		// This may be null when the query failed, which the null check below turns into an empty
		// list.
		Cursor gc = getAllGestureReferences();
		ArrayList<GestureContactPhoneData> decodedGestures = new ArrayList<GestureContactPhoneData>();
		if (gc != null){
			while (gc.moveToNext()) {
				GestureContactPhoneData gcc = new GestureContactPhoneData();
				gcc.gestureId = gc.getString(0);
				gcc.lookupKey = gc.getString(1);
				gcc.contactId = gc.getString(2);
				gcc.number = gc.getString(3);
				decodedGestures.add(gcc);
			}
			gc.close();
		}
		return decodedGestures;
	}

	/**
	 * The caller owns the returned cursor and must close it. It is null when the query throws
	 * SQLException.
	 */
	public Cursor getAllGestureReferences() {
		Cursor cursor = null;
		try {
			cursor = db.query(DATABASE_TABLE, new String[] { GESTURE_ID,
					CONTACT_LOOKUP_KEY, CONTACT_ID, PHONE_NUMBER }, null, null,
					null, null, null);
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return cursor;
	}

	public GestureContactPhoneData getGestureById(String gestureId) {
		Cursor cursor = null;
		try{
			cursor = db.query(DATABASE_TABLE, new String[] { GESTURE_ID,
					CONTACT_LOOKUP_KEY, CONTACT_ID, PHONE_NUMBER }, GESTURE_ID
					+ "= ?", new String[] { gestureId }, null, null, null, null);
	
			// Only the first matching row is used. The return inside try still runs the finally
			// block, so the cursor is closed on every path.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				GestureContactPhoneData gcc = new GestureContactPhoneData();
				gcc.gestureId = cursor.getString(0);
				gcc.lookupKey = cursor.getString(1);
				gcc.contactId = cursor.getString(2);
				gcc.number = cursor.getString(3);
	
				return gcc;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
			if(cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	public long getGestureId(String lookupKey, String rawContactId,
			String number) {
		Cursor cursor = null;
		// A result of 0 means no match or a failed query. Auto-increment ids start at 1, so 0
		// never names a real row.
		long id = 0;
		try {
			cursor = db.query(DATABASE_TABLE, new String[] { GESTURE_ID },
					CONTACT_ID + " = ? and " + CONTACT_LOOKUP_KEY + " = ? and "
							+ PHONE_NUMBER + " = ?", new String[] {
							rawContactId, lookupKey, number }, null, null,
					null, null);

			// When several rows hold the same three values, the id comes from whichever row the
			// query returns first.
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		finally
		{
			if(cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	public ArrayList<String> getGestureIdsForContact(String rawcontactid) {
		ArrayList<String> arrGestureId = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.query(DATABASE_TABLE, new String[] { GESTURE_ID,
					CONTACT_LOOKUP_KEY, CONTACT_ID, PHONE_NUMBER },
					CONTACT_ID + " = ?", new String[] { rawcontactid }, null, null, null, null);
			while (cursor.moveToNext()) {
				arrGestureId.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if(cursor != null) {
				cursor.close();
			}
		}
		return arrGestureId;
	}

	public ArrayList<GestureContactPhoneData> getGesturesContactPhone(
			String lookupKey, String rawContactId) {
		ArrayList<GestureContactPhoneData> gestureContactInfoList = new ArrayList<GestureContactPhoneData>();
		Cursor cursor = null;
		try {
			// Rows are selected by raw contact id alone. The cursor is closed only in the finally
			// block.
			cursor = db.query(DATABASE_TABLE, new String[] { GESTURE_ID,
					CONTACT_LOOKUP_KEY, CONTACT_ID, PHONE_NUMBER },
					CONTACT_ID + " = ?", new String[] { rawContactId }, null, null, null, null);
			while (cursor.moveToNext()) {
				GestureContactPhoneData gesCon = new GestureContactPhoneData();
				gesCon.gestureId = cursor.getString(0);
				gesCon.lookupKey = cursor.getString(1);
				gesCon.contactId = cursor.getString(2);
				gesCon.number = cursor.getString(3);
				gestureContactInfoList.add(gesCon);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return gestureContactInfoList;
	}
	
	public ArrayList<GestureContactPhoneData> getGesturesContactPhone(
			String lookupKey, String contactrawid, String destNumber) {
		ArrayList<GestureContactPhoneData> gestureContactInfoList = new ArrayList<GestureContactPhoneData>();
		Cursor cursor = null;
		try {
			// Both the contact id and the phone number must match exactly as strings.
			cursor = db.query(DATABASE_TABLE, new String[] { GESTURE_ID,
					CONTACT_LOOKUP_KEY, CONTACT_ID, PHONE_NUMBER },
					CONTACT_ID + " = ?  AND "+PHONE_NUMBER + " = ?", new String[] { contactrawid, destNumber }, null, null, null, null);
			while (cursor.moveToNext()) {
				GestureContactPhoneData gesCon = new GestureContactPhoneData();
				gesCon.gestureId = cursor.getString(0);
				gesCon.lookupKey = cursor.getString(1);
				gesCon.contactId = cursor.getString(2);
				gesCon.number = cursor.getString(3);
				gestureContactInfoList.add(gesCon);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cursor != null) {
				cursor.close();
			}
		}
		return gestureContactInfoList;
	}

	public long addGestureReference(String lookupKey, String rawContactId,
			String number) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONTACT_LOOKUP_KEY, lookupKey);
		initialValues.put(CONTACT_ID, rawContactId);
		initialValues.put(PHONE_NUMBER, number);
		long rowId = db.insert(DATABASE_TABLE, null, initialValues);
		// insert returns -1 on failure, which this maps to 0. On success the id is fetched again
		// by value. If an older row already has the same three values, its id may be returned
		// instead of the new row's id.
		return rowId > 0 ? getGestureId(lookupKey, rawContactId, number) : 0;
	}

	public boolean updateGesture(String gestureId, String lookupKey,
			String contactId, String number) {
		ContentValues args = new ContentValues();
		args.put(CONTACT_LOOKUP_KEY, lookupKey);
		args.put(CONTACT_ID, contactId);
		args.put(PHONE_NUMBER, number);
		// The result is true when at least one row changed and false when the gesture id is not in
		// the table.
		return db.update(DATABASE_TABLE, args, GESTURE_ID + "=?",
				new String[] { gestureId }) > 0;
	}

}
