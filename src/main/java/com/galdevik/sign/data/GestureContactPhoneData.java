/*
 * Mutable record of one contact phone number with its type and owner, optionally paired with a
 * gesture and its id. The constants are string key names for passing these fields as extras.
 */
package com.galdevik.sign.data;

import android.gesture.Gesture;

public class GestureContactPhoneData {
	
	public final static String EXTRA_NAME_GESTURE_ID = "com.galdevik.sign.gestureid";
	public final static String EXTRA_NAME_CONTACT_ID = "com.galdevik.sign.contactid";
	public final static String EXTRA_NAME_CONTACT_LOOKUP_KEY = "com.galdevik.sign.contactlookupkey";
	public final static String EXTRA_NAME_CONTACT_NAME = "com.galdevik.sign.contactname";
	public final static String EXTRA_NAME_CONTACT_NUMBER = "com.galdevik.sign.contactnumber";
	public final static String EXTRA_NAME_CONTACT_GESTURE = "com.galdevik.sign.contactgesture";
	
	public String contactId;
	public String lookupKey;
	public String fullName;
	public String gestureId;
	public Gesture gesture;
	public String type;
	
	public String number;
	
	/**
	 * Leaves lookupKey, gestureId and gesture null.
	 */
	public GestureContactPhoneData(String theContactId, String theFullName, String theType, String theNumber) {
		this.contactId = theContactId;
		this.fullName = theFullName;
		this.type = theType;
		this.number = theNumber;
	}
	
	/**
	 * Leaves gestureId and gesture null.
	 */
	public GestureContactPhoneData(String theContactId, String theLookupKey, String theFullName,
			String theType, String theNumber) {
		this.contactId = theContactId;
		this.lookupKey = theLookupKey;
		this.fullName = theFullName;
		this.type = theType;
		this.number = theNumber;
	}
	
	/**
	 * No constructor sets gestureId, so callers must assign it directly when they need it.
	 */
	public GestureContactPhoneData(String theContactId, String theLookupKey, String theFullName,
			String theType, String theNumber, Gesture theGesture) {
		this.contactId = theContactId;
		this.lookupKey = theLookupKey;
		this.fullName = theFullName;
		this.type = theType;
		this.number = theNumber;
		this.gesture = theGesture;
	}
	
	public GestureContactPhoneData() {
		this.contactId = null;
		this.lookupKey = null;
		this.fullName = null;
		this.gestureId = null;
		this.gesture = null;
		this.type = null;
		this.number = null;
	}
	
	/**
	 * Only name and number are shown; unset fields print as null, so a default-constructed object
	 * gives "fullname=null, number=null".
	 */
	@Override
	public String toString() {
		return "fullname=" + this.fullName + ", number=" + this.number;
	}
}
