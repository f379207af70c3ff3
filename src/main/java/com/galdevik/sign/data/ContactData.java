/*
 * Plain mutable holder for one contact's id, lookup key and display name, with three status flags
 * and a list of per-phone gesture entries; both constructors start every flag false and the list
 * empty.
 */
package com.galdevik.sign.data;

import java.util.ArrayList;

public class ContactData {
	public String contactId;
	public String lookupKey;
	public String fullName;
	
	public boolean hasLookedUpForGestures;
	public boolean hasCountAnyGesture;
	
	public boolean hasAnyGesture;
	
	/**
	 * Each constructor creates this list, so callers can add entries without a null check.
	 */
	public ArrayList<GestureContactPhoneData> gestureContacts;
	
	public ContactData() {
		this.contactId = null;
		this.lookupKey = null;
		this.fullName = null;
		
		this.hasLookedUpForGestures = false;
		this.hasCountAnyGesture = false;
		this.hasAnyGesture = false;
		
		this.gestureContacts = new ArrayList<GestureContactPhoneData>();
	}
	
	public ContactData(String theContactId, String theLookupKey, String theFullName) {
		this.contactId = theContactId;
		this.lookupKey = theLookupKey;
		this.fullName = theFullName;
		
		this.hasLookedUpForGestures = false;
		this.hasCountAnyGesture = false;
		this.hasAnyGesture = false;
		
		this.gestureContacts = new ArrayList<GestureContactPhoneData>();
	}
}
