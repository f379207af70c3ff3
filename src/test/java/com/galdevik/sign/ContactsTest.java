/*
 * Checks the contacts screen and the assign screen against a provider filled in setUp. The screen
 * lists contacts that have numbers, colours those that have signs, and can narrow the list to
 * assigned numbers. The assign screen saves, redraws and deletes a sign, and the lite build caps
 * the count at three. A menu item removes every sign after confirming. Opening the screen also
 * drops the signs of deleted contacts and follows contacts whose id or lookup key changed. Results
 * are read back through the adapter, a fresh SignDbHelper and a fresh MultistrokeGestureStore, so
 * the checks cover what was written to storage.
 */
package com.galdevik.sign;

import static com.galdevik.sign.Host.circle;
import static com.galdevik.sign.Host.line;
import static com.galdevik.sign.Host.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevik.sign.data.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Used by Host.assign to store signs directly, skipping the assign screen.
	 */
	private SignService service;
	/**
	 * Provider ids; the lite test reuses bob to hold Dan's id.
	 */
	private long ann, bob;

	@Before
	public void setUp() {
		// Bob has one home number, Ann has a mobile and a work number, and Carl has none, so Carl
		// never shows up (the list has two groups, Ann at 0 and Bob at 1).
		Host.registerContacts();
		service = Host.startService();
		bob = Host.addContact("Bob", "bob", "555-0202", Phone.TYPE_HOME);
		ann = Host.addContact("Ann", "ann", "555-0101", Phone.TYPE_MOBILE);
		Host.addPhone(ann, "555-0111", Phone.TYPE_WORK);
		Host.addContact("Carl", "carl", null, 0);
	}


	/**
	 * Builds the screen through setup and idles the main looper so that posted loading ends before
	 * the adapter is read.
	 */
	private static ContactsActivity open() {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return contacts;
	}

	/**
	 * Expands the group, then asks the adapter for the child view directly, so no list layout pass
	 * is needed.
	 */
	private static View child(ContactsActivity contacts, int group, int child) {
		contacts.getExpandableListView().expandGroup(group);
		return contacts.getAdapter().getChildView(group, child, false, null, contacts.getExpandableListView());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Ann's mobile number is given a sign first, so her name, that number's row and the
	 * assigned-only view have something to show.
	 */
	@Test
	public void listsCallableContactsWithTheirNumbersAndSigns() {
		Host.assign(service, ann, "ann", "555-0101", sign(circle(0)));
		ContactsActivity contacts = open();
		ContactListAdapter adapter = contacts.getAdapter();

		assertEquals(2, adapter.getGroupCount());
		View annView = adapter.getGroupView(0, false, null, contacts.getExpandableListView());
		assertEquals("Ann", text(annView, R.id.txtName));
		// A contact with a sign has an orange name (#FF7F00); Bob has none and stays white.
		assertEquals(Color.parseColor("#FF7F00"), ((TextView) annView.findViewById(R.id.txtName)).getCurrentTextColor());
		View bobView = adapter.getGroupView(1, false, null, contacts.getExpandableListView());
		assertEquals(Color.WHITE, ((TextView) bobView.findViewById(R.id.txtName)).getCurrentTextColor());

		assertEquals(2, adapter.getChildrenCount(0));
		View signed = child(contacts, 0, 0);
		// A number row reads the number, a line break and the phone type label; only the row with
		// a sign shows an image.
		assertEquals("555-0101\nMobile", text(signed, R.id.txtText));
		assertNotNull(((ImageView) signed.findViewById(R.id.ivImage)).getDrawable());
		View unsigned = child(contacts, 0, 1);
		assertEquals("555-0111\nWork", text(unsigned, R.id.txtText));
		assertNull(((ImageView) unsigned.findViewById(R.id.ivImage)).getDrawable());

		// The assigned-contacts button swaps in a new adapter that keeps only numbers with signs,
		// so it has to be fetched again.
		contacts.findViewById(R.id.btnAssignedContacts).performClick();
		adapter = contacts.getAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals("555-0101\nMobile", text(child(contacts, 0, 0), R.id.txtText));
	}

	/**
	 * Calls onChildClick directly after expanding, then starts the AssignGestureActivity it asked
	 * for and idles so the screen can load its state.
	 */
	private static AssignGestureActivity tap(ContactsActivity contacts, int group, int child) {
		contacts.getExpandableListView().expandGroup(group);
		contacts.onChildClick(contacts.getExpandableListView(), null, group, child, child);
		AssignGestureActivity assign = Host.startNext(contacts, AssignGestureActivity.class).get();
		shadowOf(Looper.getMainLooper()).idle();
		return assign;
	}

	/**
	 * Passes the gesture to onGesturePerformed as if it were drawn on the assign overlay.
	 */
	private static void draw(AssignGestureActivity assign, Gesture sign) {
		assign.onGesturePerformed((GestureOverlayView) assign.findViewById(R.id.assign_gesture_overlay), sign);
	}

	/**
	 * Clicks a button on the assign screen, then returns its result to the contacts screen so that
	 * screen can update its adapter.
	 */
	private static void finish(ContactsActivity contacts, Activity assign, int button) {
		assign.findViewById(button).performClick();
		Host.returnResult(contacts, assign);
	}

	@Test
	public void assignsRedrawsAndDeletesASign() {
		ContactsActivity contacts = open();
		// Bob has no sign yet, so save stays disabled until something is drawn and delete stays
		// disabled throughout.
		AssignGestureActivity assign = tap(contacts, 1, 0);
		assertFalse(assign.findViewById(R.id.gesture_save_button).isEnabled());
		assertFalse(assign.findViewById(R.id.gesture_delete_button).isEnabled());
		draw(assign, sign(circle(0)));
		finish(contacts, assign, R.id.gesture_save_button);

		assertEquals("New sign created!", ShadowToast.getTextOfLatestToast());
		assertNotNull(contacts.getAdapter().getChild(1, 0).gesture);
		// The child's gestureId is the key shared by the database row, which names Bob's contact
		// id, and the gesture store read fresh from disk.
		String bobSign = contacts.getAdapter().getChild(1, 0).gestureId;
		assertEquals(Long.toString(bob), new SignDbHelper(Host.app()).getGestureById(bobSign).contactId);
		assertNotNull(new MultistrokeGestureStore(Host.app()).getGestureLibrary().getGestures(bobSign));

		assign = tap(contacts, 1, 0);
		assertTrue(assign.findViewById(R.id.gesture_delete_button).isEnabled());
		// A redraw made of two circles replaces the sign: a restarted service, which reloads from
		// storage, no longer matches a one-stroke circle at threshold 50, but it maps the
		// two-stroke sign to Bob's number.
		draw(assign, sign(circle(0), circle(0)));
		finish(contacts, assign, R.id.gesture_save_button);
		SignService restarted = Host.startService();
		assertEquals(SignService.GestureResult.RESULT_NOT_FOUND, restarted.analyzeGesture(sign(circle(1)), 50).getResultCode());
		assertEquals("555-0202", restarted.analyzeGesture(sign(circle(1), circle(1)), 50).getBestMatch().number);

		// Delete clears the adapter child's gesture and removes the database row for the old id.
		finish(contacts, tap(contacts, 1, 0), R.id.gesture_delete_button);
		assertEquals("Sign deleted", ShadowToast.getTextOfLatestToast());
		assertNull(contacts.getAdapter().getChild(1, 0).gesture);
		assertNull(new SignDbHelper(Host.app()).getGestureById(bobSign));
	}

	@Test
	public void liteBuildStopsAtThreeSigns() {
		// Three signs are stored before the flag is set: two for Ann's numbers and one for Bob's.
		Host.assign(service, ann, "ann", "555-0101", sign(circle(0)));
		Host.assign(service, ann, "ann", "555-0111", sign(circle(8)));
		Host.assign(service, bob, "bob", "555-0202", sign(line(0, 0, 100, 0)));
		// msIsLiteVersion is static, so it is reset in finally to keep it from leaking into later
		// tests.
		SharedData.msIsLiteVersion = true;
		try {
			ContactsActivity contacts = open();
			// Bob already has a sign, so a redraw keeps the total at three and save stays enabled.
			AssignGestureActivity assign = tap(contacts, 1, 0);
			draw(assign, sign(line(0, 0, 100, 0), line(0, 50, 100, 50)));
			assertTrue(assign.findViewById(R.id.gesture_save_button).isEnabled());

			// Dan is new and listed as group 2, so a sign for him would be the fourth: save stays
			// disabled and the screen shows the lite-limit message.
			bob = Host.addContact("Dan", "dan", "555-0404", Phone.TYPE_MOBILE);
			assign = tap(open(), 2, 0);
			draw(assign, sign(line(0, 0, 100, 0), line(0, 50, 100, 50)));
			assertFalse(assign.findViewById(R.id.gesture_save_button).isEnabled());
			assertTrue(text(assign.getWindow().getDecorView(), R.id.assign_gestures_textview).startsWith("Sign Lite allows up to 3"));
		} finally {
			SharedData.msIsLiteVersion = false;
		}
	}

	@Test
	public void menuRemovesAllSignsAfterConfirmingAndOpensSettings() {
		Host.assign(service, ann, "ann", "555-0101", sign(circle(0)));
		Host.assign(service, bob, "bob", "555-0202", sign(circle(8)));
		ContactsActivity contacts = open();

		// Menu.FIRST + 4 opens a confirmation; the negative button keeps both signs.
		shadowOf(contacts).clickMenuItem(android.view.Menu.FIRST + 4);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, service.getGestureContactManager().getAllAssignedContactsId().size());

		shadowOf(contacts).clickMenuItem(android.view.Menu.FIRST + 4);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.getGestureContactManager().getAllAssignedContactsId().isEmpty());
		assertTrue(new MultistrokeGestureStore(Host.app()).getGestureLibrary().getGestureEntries().isEmpty());
		assertEquals(Color.WHITE, ((TextView) contacts.getAdapter().getGroupView(0, false, null,
				contacts.getExpandableListView()).findViewById(R.id.txtName)).getCurrentTextColor());

		// Item id 13 starts SettingsActivity.
		shadowOf(contacts).clickMenuItem(13);
		assertEquals(SettingsActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openingDropsSignsOfGoneContactsAndFollowsChangedOnes() {
		// Each contact is then changed in the provider a different way: Ann is deleted, Bob's _id
		// becomes 77 and Eve's lookup key becomes eve2.
		String annSign = Host.assign(service, ann, "ann", "555-0101", sign(circle(0)));
		String bobSign = Host.assign(service, bob, "bob", "555-0202", sign(circle(8)));
		long eve = Host.addContact("Eve", "eve", "555-0505", Phone.TYPE_MOBILE);
		String eveSign = Host.assign(service, eve, "eve", "555-0505", sign(line(0, 0, 100, 0)));
		android.content.ContentResolver resolver = Host.app().getContentResolver();
		resolver.delete(Contacts.CONTENT_URI, "_id = ?", new String[] { Long.toString(ann) });
		ContentValues newId = new ContentValues();
		newId.put(Contacts._ID, 77);
		resolver.update(Contacts.CONTENT_URI, newId, "_id = ?", new String[] { Long.toString(bob) });
		ContentValues newKey = new ContentValues();
		newKey.put(Contacts.LOOKUP_KEY, "eve2");
		resolver.update(Contacts.CONTENT_URI, newKey, "_id = ?", new String[] { Long.toString(eve) });

		// Opening the screen is enough to bring stored signs in line with the changed contacts.
		open();

		SignDbHelper db = new SignDbHelper(Host.app());
		assertNull(db.getGestureById(annSign));
		assertNull(service.getMultistrokeGestureStore().getGestureLibrary().getGestures(annSign));
		assertEquals("77", db.getGestureById(bobSign).contactId);
		// Bob's row now carries id 77 and Eve's row the new lookup key, while Ann's sign is gone
		// from both the database and the store.
		assertEquals("eve2", db.getGestureById(eveSign).lookupKey);
	}
}
