/*
 * Checks the app's sign-matching rules on Robolectric: how the multistroke store ranks signs, how
 * the service's analysis applies the threshold and tells none, one or several matches apart, how
 * signs whose contact is gone are cleared, how the sign database hands out row ids and keeps them,
 * how phones are looked up, and how the contact list shows only signed numbers. Each test builds
 * its signs from circles and lines through the Host helpers, so the expected rankings follow from
 * how the shapes differ.
 */
package com.galdevik.sign;

import static com.galdevik.sign.Host.circle;
import static com.galdevik.sign.Host.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.galdevik.sign.data.ContactData;
import com.galdevik.sign.data.GesturePredictionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Matching, the sign database and the contacts' phones. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Replaced in setUp before every test.
	 */
	private SignService service;
	/**
	 * The service's own manager, used to check which contacts still have signs after an analysis.
	 */
	private GestureContactManager manager;

	@Before
	public void setUp() {
		// Contacts are registered before the service starts, the same order as in the other
		// classes here.
		Host.registerContacts();
		service = Host.startService();
		manager = service.getGestureContactManager();
	}


	@Test
	public void storeComparesOnlySignsOfTheSameStrokeCountBestFirst() {
		// Built straight on the application, so only the four signs added below compete.
		MultistrokeGestureStore store = new MultistrokeGestureStore(Host.app());
		store.addGesture("one", sign(circle(0)));
		store.addGesture("near", sign(circle(3)));
		store.addGesture("two", sign(circle(0), circle(0)));
		store.addGesture("twoOther", sign(circle(0), Host.line(0, 0, 100, 0)));

		// A one-stroke query is ranked only against one-stroke signs, and the expected order says
		// circle(0) matches circle(1) better than circle(3) does.
		ArrayList<GesturePredictionData> single = store.recognizeDetailed(sign(circle(1)));
		assertEquals(Arrays.asList("one", "near"), Arrays.asList(single.get(0).name, single.get(1).name));
		assertTrue(single.get(0).score > single.get(1).score);

		// the second stroke of twoOther scores too low, so it is dropped
		ArrayList<GesturePredictionData> pair = store.recognizeDetailed(sign(circle(1), circle(1)));
		// A single result shows that the one-stroke signs were never compared with a two-stroke
		// query.
		assertEquals(1, pair.size());
		assertEquals("two", pair.get(0).name);

		// Removing the best match must promote the next one-stroke sign.
		store.removeGesture("one");
		assertEquals("near", store.recognizeDetailed(sign(circle(1))).get(0).name);
	}

	@Test
	public void analysisAppliesTheThresholdAndTellsNoneSingleAndMultiple() {
		// Both contacts exist, but at first only Ann has a sign, so Bob cannot match yet.
		long ann = Host.addContact("Ann", "ann", "555-0101", Phone.TYPE_MOBILE);
		long bob = Host.addContact("Bob", "bob", "555-0202", Phone.TYPE_MOBILE);
		Host.assign(service, ann, "ann", "555-0101", sign(circle(0)));

		// a score of about 98 against 1.2 times the threshold
		assertEquals(SignService.GestureResult.RESULT_EXACT, service.analyzeGesture(sign(circle(16)), 80).getResultCode());
		// At threshold 80 the bar is 96, under the score of about 98, so the line above finds Ann;
		// at 82 the bar is 98.4, over the score, so nothing is found.
		assertEquals(SignService.GestureResult.RESULT_NOT_FOUND, service.analyzeGesture(sign(circle(16)), 82).getResultCode());
		// Nothing is found because the only stored sign has one stroke and this query has two.
		assertEquals(SignService.GestureResult.RESULT_NOT_FOUND, service.analyzeGesture(sign(circle(1), circle(1)), 50).getResultCode());

		Host.assign(service, bob, "bob", "555-0202", sign(circle(8)));
		// With threshold 50 the bar is 60, and circle(4) clears it against both circle(0) and
		// circle(8), so both are reported.
		SignService.GestureResult both = service.analyzeGesture(sign(circle(4)), 50);
		assertEquals(SignService.GestureResult.RESULT_MULTIPLE, both.getResultCode());
		assertEquals(2, both.getResultCount());
		// With both signs stored, circle(1) still resolves to Ann.
		assertEquals("555-0101", service.analyzeGesture(sign(circle(1)), 50).getBestMatch().number);

		// a close pair of which one has lost its contact is no match, and is kept
		Host.app().getContentResolver().delete(Phone.CONTENT_URI, "data1 = ?", new String[] { "555-0202" });
		assertEquals(SignService.GestureResult.RESULT_NOT_FOUND, service.analyzeGesture(sign(circle(4)), 50).getResultCode());
		// Assigned contact ids are strings, so the long id is converted before the lookup.
		assertTrue(manager.getAllAssignedContactsId().contains(Long.toString(bob)));

		// a lone match without a contact is removed
		manager.clearAllGestures();
		// After the clear, Bob's new sign is the only one stored and his phone is already deleted;
		// assign returns the sign's id.
		String lone = Host.assign(service, bob, "bob", "555-0202", sign(circle(8)));
		assertEquals(SignService.GestureResult.RESULT_NOT_FOUND, service.analyzeGesture(sign(circle(8.5f)), 50).getResultCode());
		// Both the database row and the store entry under that id must be gone.
		assertNull(new SignDbHelper(Host.app()).getGestureById(lone));
		assertNull(service.getMultistrokeGestureStore().getGestureLibrary().getGestures(lone));
	}

	@Test
	public void databaseHandsOutRowIdsAndKeepsRowsAcrossReopening() {
		SignDbHelper db = new SignDbHelper(Host.app());
		// Same lookup key and contact, different numbers: each number gets its own row.
		long first = db.addGestureReference("ann", "1", "555-0101");
		long second = db.addGestureReference("ann", "1", "555-0111");
		// Row ids follow each other for back-to-back inserts.
		assertEquals(first + 1, second);
		assertEquals(second, db.getGestureId("ann", "1", "555-0111"));
		// An unknown triple gives 0, not an exception.
		assertEquals(0, db.getGestureId("ann", "1", "555-9999"));
		// Two rows for contact 1 still give that id only once.
		assertEquals(Arrays.asList("1"), db.getAllAssignedContactsId());

		// Updating an id that has no row reports false.
		assertFalse(db.updateGesture("999", "bob", "2", "555-0202"));
		assertTrue(db.updateGesture(Long.toString(second), "bob", "2", "555-0202"));

		// A second helper on the same application must see what the first wrote.
		SignDbHelper reopened = new SignDbHelper(Host.app());
		assertEquals(2, reopened.getAllGestureContacts().size());
		assertEquals("bob", reopened.getGestureById(Long.toString(second)).lookupKey);
		// The update moved the second row to contact 2, so contact 1 keeps only the first row's
		// id.
		assertEquals(Arrays.asList(Long.toString(first)), reopened.getGestureIdsForContact("1"));
	}

	@Test
	public void phonesAreMatchedByExactNumberAndNamedByType() {
		ContactsAccessor accessor = new ContactsAccessor();
		long ann = Host.addContact("Ann", "ann", "555-0101", Phone.TYPE_WORK_MOBILE);
		// The label comes from the type code: TYPE_WORK_MOBILE gives Work Mobile.
		assertEquals("Work Mobile", accessor.getPhoneContact(Host.app().getContentResolver(), "ann", Long.toString(ann), "555-0101").type);
		// The same number without the dash finds nothing, so numbers are compared as stored.
		assertNull(accessor.getPhoneContact(Host.app().getContentResolver(), "ann", Long.toString(ann), "5550101"));

		// The type code is passed as a string; TYPE_CUSTOM falls back to Other.
		assertEquals("Home(Fax)", accessor.getPhoneType(Integer.toString(Phone.TYPE_FAX_HOME)));
		assertEquals("Other", accessor.getPhoneType(Integer.toString(Phone.TYPE_CUSTOM)));
	}

	@Test
	public void assignedOnlyListKeepsJustTheSignedNumbers() {
		// Ann ends up with four numbers, and signs go only on the first and the last.
		long ann = Host.addContact("Ann", "ann", "555-0001", Phone.TYPE_MOBILE);
		for (String number : new String[] { "555-0002", "555-0003", "555-0004" }) {
			Host.addPhone(ann, number, Phone.TYPE_HOME);
		}
		Host.assign(service, ann, "ann", "555-0001", sign(circle(0)));
		Host.assign(service, ann, "ann", "555-0004", sign(circle(8)));
		// a row whose sign is missing from the store is dropped as out of sync
		new SignDbHelper(Host.app()).addGestureReference("ann", Long.toString(ann), "555-0003");

		ArrayList<ContactData> contacts = new ArrayList<ContactData>();
		contacts.add(new ContactData(Long.toString(ann), "ann", "Ann"));
		// The final true asks for signed numbers only.
		ContactListAdapter adapter = new ContactListAdapter(Host.app(), manager, contacts, true);
		adapter.getGroupId(0);

		// Of the four numbers, 555-0002 has no row and 555-0003 has a row without a sign, so two
		// children remain.
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("555-0001", adapter.getChild(0, 0).number);
		assertEquals("555-0004", adapter.getChild(0, 1).number);
		// Only the two rows with signs are left, so the out-of-sync row was deleted, not just
		// hidden.
		assertEquals(2, new SignDbHelper(Host.app()).getAllGestureContacts().size());
	}
}
