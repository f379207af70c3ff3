package com.galdevik.sign;

import android.content.ContentResolver;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.util.Log;

import com.galdevik.sign.data.ContactData;
import com.galdevik.sign.data.GestureContactPhoneData;

import java.util.ArrayList;
import java.util.List;

/**
  A wrapper and layer of abstraction around SignDbHelper and ContactsAccessor
  Manages stored Gestures, retrieves Contacts, etc
*/
public class GestureContactManager {
	private final String TAG = "GestureContactManager";
	private SignDbHelper mSignDb;
	private ContentResolver mCr;
	private MultistrokeGestureStore mMultistrokeGestureStore;
	private ContactsAccessor mContactsAccessor;
	
	public GestureContactManager(SignDbHelper signDb, ContentResolver cr, MultistrokeGestureStore multistrokeGestureStore) {
		mSignDb = signDb;
		mContactsAccessor = new ContactsAccessor();
		mCr = cr;
		mMultistrokeGestureStore = multistrokeGestureStore;
	}

	public void clearAllGestures() {
		// Database rows go first, then every named gesture in the library. A single save at the
		// end persists the emptied store.
		mSignDb.deleteAllGestures();
		// Clear Gesture Store
    	GestureLibrary gestureLibrary = mMultistrokeGestureStore.getGestureLibrary();
    	
    	// duplicate to prevent concurrent modification exception
    	ArrayList<String> entries = new ArrayList<String>();
    	for (String name : gestureLibrary.getGestureEntries()) {
    		entries.add(name);
	    }
    	
    	for (int i=0; i < entries.size(); i++)
    	{
    		String name = entries.get(i);
    		mMultistrokeGestureStore.removeGesture(name);
    	}
    	mMultistrokeGestureStore.save();
	}
	
	public void close() {
		mSignDb.close();
	}
	
	public boolean deleteGestureContact(String gestureId) {
		Log.d(TAG,"deleting GestureContact - " + gestureId);
		mSignDb.deleteGesture( gestureId );
		mMultistrokeGestureStore.removeGesture(gestureId);
		mMultistrokeGestureStore.save();
		// True only when the library holds no entry under this id. Whether the database delete
		// worked is not checked.
		return (mMultistrokeGestureStore.getGestureLibrary().getGestures(gestureId) == null);
	}
	
	/**
	 * Get the ids of all contacts with assigned gestures
	 * @return list of contact ids
	 */
	public ArrayList<String> getAllAssignedContactsId() {
		return mSignDb.getAllAssignedContactsId();
	}
	
	public ArrayList<ContactData> getAllCallableContacts() {
		return mContactsAccessor.getAllCallableContacts(mCr);
	}
	
	/**
	 * Returns null when there is no database row or the contact can no longer be resolved. The
	 * data comes from contacts, with only the gesture id taken from the row.
	 */
	public GestureContactPhoneData getGestureContactByGestureId(String gestureId) {
		GestureContactPhoneData tempData = mSignDb.getGestureById(gestureId);
		GestureContactPhoneData gestureContactPhoneData = null;
		if(tempData != null) {
			gestureContactPhoneData = mContactsAccessor.getPhoneContact(mCr, tempData.lookupKey, tempData.contactId, tempData.number);
			if(gestureContactPhoneData != null) {
				gestureContactPhoneData.gestureId = tempData.gestureId;
			}
		}
		return gestureContactPhoneData;
	}
	
	/**
	 * Return all possible GestureContactPhones.
	 * If a GestureContact entry exists set the gesture ID for that GestureContactPhone
	 * @param lookupKey
	 * @param contactId
	 * @return
	 */
	public ArrayList<GestureContactPhoneData> getGestureContactsForContact(String lookupKey, String contactId) {
		// from phone
		ArrayList<GestureContactPhoneData> gestureContactPhones = mContactsAccessor.getGestureContactPhonesForContact(mCr, lookupKey, contactId);

		for (GestureContactPhoneData gcpd : gestureContactPhones) {
			
			// from db
			ArrayList<GestureContactPhoneData> gestureContactPhonesFromDb = mSignDb.getGesturesContactPhone(lookupKey, contactId, gcpd.number);
			// If several rows match one number, the last row's id wins. Only the first stored
			// gesture is used, and an empty list leaves gesture unset.
			for(GestureContactPhoneData gcphd : gestureContactPhonesFromDb) {
				gcpd.gestureId = gcphd.gestureId;
				// from library
				ArrayList<Gesture> gestures = mMultistrokeGestureStore.getGestureLibrary().getGestures(gcpd.gestureId);
				if(gestures != null) {
					if(gestures.size() > 0) {
						gcpd.gesture = gestures.get(0);
					}
				}
				else {
					// db and library out of sync
					deleteGestureContact(gcpd.gestureId);
				}
			}
		}
  
		return gestureContactPhones;
	}
	
	/**
	 * This method checks whether any of the GestureContactPhones for a contact have associated gestures.
	 * @param contactId
	 * @return
	 */
	public boolean isContactHasAnyGesture(String contactId) {
		List<String> gestureIds = mSignDb.getGestureIdsForContact( contactId );	
		
		for(String gestureId : gestureIds) {
			// Database rows with no library entry do not count as having a gesture.
			if (mMultistrokeGestureStore.getGestureLibrary().getGestures(gestureId) != null)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removing first leaves the id with only the new gesture. The store is saved, so the new
	 * gesture outlasts a restart.
	 */
	public void replaceGesture(String gestureId, Gesture gesture) {
		mMultistrokeGestureStore.removeGesture(gestureId);
		mMultistrokeGestureStore.addGesture(gestureId, gesture);
		mMultistrokeGestureStore.save();
	}
	
	/**
	 * Add the new GestureContact into the GestureStore and Sqlite Db
	 * @param gcpd
	 * @return the new gesture id, or -1 on failure
	 */
	public long saveNewGestureContact(GestureContactPhoneData gcpd) {
		// The row id becomes the gesture's name in the library, so row 42 is stored as "42". Any
		// id of 0 or less counts as failure: nothing is added, and -1 is returned.
		long gestureId = mSignDb.addGestureReference(gcpd.lookupKey, gcpd.contactId, gcpd.number);

		if(gestureId > 0) {
			mMultistrokeGestureStore.addGesture(Long.toString(gestureId), gcpd.gesture);
			gcpd.gestureId = Long.toString(gestureId);
	    	mMultistrokeGestureStore.save();
		}
		else {
			gestureId = -1;
		}
		return gestureId;
	}
	
    /**
     * Compares all the GestureContact entries with the phone's contacts,
     * removes any GestureContacts whose contact no longer exists and
     * updates the ones whose contact id or lookup key changed
     */
	public void syncGestureContacts() {
		ArrayList<GestureContactPhoneData> allGesturePhones = mSignDb.getAllGestureContacts();
		
		for(GestureContactPhoneData phoneData : allGesturePhones) {
			// Null means the contact is gone, so its row and gesture are both removed and saved at
			// once. Otherwise a changed contact id or lookup key is written back, and the number
			// is kept.
			GestureContactPhoneData tmpPhoneData = mContactsAccessor.getPhoneContact(mCr, phoneData.lookupKey, phoneData.contactId, phoneData.number);
			if(tmpPhoneData == null) {
				mSignDb.deleteGesture(phoneData.gestureId);
				mMultistrokeGestureStore.removeGesture(phoneData.gestureId);
				mMultistrokeGestureStore.save();
			}
			else if(!tmpPhoneData.contactId.equals(phoneData.contactId) || !tmpPhoneData.lookupKey.equals(phoneData.lookupKey)) {
				mSignDb.updateGesture(phoneData.gestureId, tmpPhoneData.lookupKey, tmpPhoneData.contactId, phoneData.number);
			}
		}
	}
	
	public boolean updateGestureContact( GestureContactPhoneData phone )
	{
		return mSignDb.updateGesture( phone.gestureId, phone.lookupKey, phone.contactId, phone.number );
	}
	
 }
