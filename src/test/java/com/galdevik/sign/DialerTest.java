/*
 * Checks the gesture dialer, which matches a drawn sign against stored signs through the bound
 * SignService and then calls or texts. The contact's signs are circle(0) for Ann and circle(8) for
 * Bob. circle(1) then matches Ann alone, and circle(4) lies between the two, so both are offered.
 * The checks cover the confirmation countdown, the choice screen, call or text mode from prefs and
 * buttons, the match threshold, vibration patterns for each outcome, and the dialer closing on
 * idle time or screen off. Results are read from the next started intent, toasts and the vibrator
 * shadow.
 */
package com.galdevik.sign;

import static com.galdevik.sign.Host.circle;
import static com.galdevik.sign.Host.line;
import static com.galdevik.sign.Host.sign;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {

	/**
	 * The service Host started; its binder is also used to reconnect the dialer in one test.
	 */
	private SignService service;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.registerContacts();
		service = Host.startService();
		prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		// The guide is switched off, and the current version stored, so that no guide start sits
		// ahead of the intents that tests read.
		prefs.edit().putBoolean("SHOW_GETTING_STARTED", false).putString("LAST_VERSION", "1.0").commit();
	}

	/**
	 * Adds a contact whose lookup key is the lowercased name and whose one number is mobile, then
	 * stores the sign for that number.
	 */
	private void assign(String name, String number, Gesture sign) {
		long id = Host.addContact(name, name.toLowerCase(), number, Phone.TYPE_MOBILE);
		Host.assign(service, id, name.toLowerCase(), number, sign);
	}

	/**
	 * Idling the main looper after setup lets the dialer's binding and posted work finish before
	 * drawing.
	 */
	private DialerActivity dialer() {
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return dialer;
	}

	private static void draw(DialerActivity dialer, Gesture sign) {
		dialer.onGesturePerformed((GestureOverlayView) dialer.findViewById(R.id.gestures), sign);
	}

	/**
	 * Takes the next started intent, checks its action, and returns its data string, such as
	 * "tel:555-0101".
	 */
	private static String placed(Activity activity, String action) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void dialsAMatchedSignAfterTheCountdown() throws Exception {
		// A one-second countdown keeps the wait below short.
		prefs.edit().putString("confirmationLength", "1").commit();
		assign("Ann", "555-0101", sign(circle(0)));
		DialerActivity dialer = dialer();

		draw(dialer, sign(circle(1)));
		DialerConfirmationActivity confirmation = Host.startNext(dialer, DialerConfirmationActivity.class).get();
		assertEquals("Ann\n555-0101", ((TextView) confirmation.findViewById(R.id.dialer_confirmation_textview_name)).getText().toString());
		// Polls at most 50 times, 100 ms apart (about 5 s), idling the main looper each time so
		// the countdown thread's posted steps run until the screen finishes itself.
		for (int i = 0; i < 50 && !confirmation.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(confirmation.isFinishing());
		// Handing the result back makes the dialer place the call and then finish.
		Host.returnResult(dialer, confirmation);

		assertEquals("tel:555-0101", placed(dialer, Intent.ACTION_CALL));
		assertTrue(dialer.isFinishing());
	}

	@Test
	public void dialsAtOnceWithNoConfirmation() {
		prefs.edit().putString("confirmationLength", "0").commit();
		assign("Ann", "555-0101", sign(circle(0)));
		DialerActivity dialer = dialer();
		ComponentName name = new ComponentName(Host.app(), SignService.class);
		// The dialer's binding connection is taken so the test can cut it and restore it by hand.
		ServiceConnection connection = shadowOf(Host.app()).getBoundServiceConnections().get(0);

		// While disconnected, a drawn sign starts nothing.
		connection.onServiceDisconnected(name);
		draw(dialer, sign(circle(1)));
		assertNull(shadowOf(dialer).getNextStartedActivity());

		// Reconnecting with the service's binder restores matching; with length "0" the call
		// starts at once, with no confirmation screen.
		connection.onServiceConnected(name, service.onBind(null));
		draw(dialer, sign(circle(1)));
		assertEquals("tel:555-0101", placed(dialer, Intent.ACTION_CALL));
	}

	@Test
	public void confirmationAcceptsOrCancelsBackToTheDialer() throws Exception {
		assign("Ann", "555-0101", sign(circle(0)));
		DialerActivity dialer = dialer();
		draw(dialer, sign(circle(1)));
		// Peeking leaves the intent queued, so startNext can still take it later for the accept
		// case.
		Intent confirm = shadowOf(dialer).peekNextStartedActivity();

		// The countdown's first number is set on the UI thread, not by the countdown's own thread.
		DialerConfirmationActivity counting = Robolectric.buildActivity(DialerConfirmationActivity.class, confirm).create().get();
		TextView counter = (TextView) counting.findViewById(R.id.dialer_confirmation_textview_counter);
		// Half a second passes with the looper not idled, so the counter stays empty; idling then
		// shows "3", the default first number.
		Thread.sleep(500);
		assertEquals("", counter.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", counter.getText().toString());
		counting.finish();

		DialerConfirmationActivity accepted = Host.startNext(dialer, DialerConfirmationActivity.class).get();
		accepted.findViewById(R.id.dialer_confirmation_button_call_accept).performClick();
		// Accept returns DIAL_OPTION_1.
		assertEquals(DialerActivity.DIAL_OPTION_1, shadowOf(accepted).getResultCode());

		// Runs twice: the cancel button, then 0 to stand for pausing the screen instead; both must
		// return DIAL_CANCEL.
		for (int button : new int[] { R.id.dialer_confirmation_button_cancel, 0 }) {
			org.robolectric.android.controller.ActivityController<DialerConfirmationActivity> controller =
					Robolectric.buildActivity(DialerConfirmationActivity.class, confirm).setup();
			if (button != 0) {
				controller.get().findViewById(button).performClick();
			} else {
				controller.pause();
			}
			assertEquals(DialerActivity.DIAL_CANCEL, shadowOf(controller.get()).getResultCode());
			// The dialer's task field is read before the result comes back, to check that a cancel
			// replaces it with a new object and leaves the dialer open.
			java.util.TimerTask countdown = dialer.task;
			Host.returnResult(dialer, controller.get());
			assertFalse(dialer.isFinishing());
			assertTrue(countdown != dialer.task);
		}
		assertNull(shadowOf(dialer).getNextStartedActivity());
	}

	/**
	 * circle(4) matches both Ann and Bob, so the choice screen lists Ann on the first button and
	 * Bob on the second.
	 */
	private DialerChoiceActivity choose(DialerActivity dialer) {
		assign("Ann", "555-0101", sign(circle(0)));
		assign("Bob", "555-0202", sign(circle(8)));
		draw(dialer, sign(circle(4)));
		DialerChoiceActivity choice = Host.startNext(dialer, DialerChoiceActivity.class).get();
		assertEquals("Ann\n555-0101", ((Button) choice.findViewById(R.id.dialer_choice_button_call_accept1)).getText().toString());
		assertEquals("Bob\n555-0202", ((Button) choice.findViewById(R.id.dialer_choice_button_call_accept2)).getText().toString());
		return choice;
	}

	@Test
	public void ambiguousSignOffersBothContacts() {
		DialerActivity dialer = dialer();
		DialerChoiceActivity choice = choose(dialer);
		choice.findViewById(R.id.dialer_choice_button_cancel).performClick();
		Host.returnResult(dialer, choice);
		assertFalse(dialer.isFinishing());
		assertNull(shadowOf(dialer).getNextStartedActivity());

		draw(dialer, sign(circle(4)));
		choice = Host.startNext(dialer, DialerChoiceActivity.class).get();
		// In call mode the cancel button reads "Cancel"; picking the second button calls Bob's
		// number.
		assertEquals("Cancel", ((Button) choice.findViewById(R.id.dialer_choice_button_cancel)).getText().toString());
		choice.findViewById(R.id.dialer_choice_button_call_accept2).performClick();
		Host.returnResult(dialer, choice);

		assertEquals("tel:555-0202", placed(dialer, Intent.ACTION_CALL));
	}

	@Test
	public void ambiguousSignInTextModeTexts() {
		DialerActivity dialer = dialer();
		// The text button is pressed before drawing, so the choice screen's cancel reads "Cancel
		// SMS" and the pick sends a text.
		dialer.findViewById(R.id.button_text).performClick();
		DialerChoiceActivity choice = choose(dialer);
		assertEquals("Cancel SMS", ((Button) choice.findViewById(R.id.dialer_choice_button_cancel)).getText().toString());

		choice.findViewById(R.id.dialer_choice_button_call_accept2).performClick();
		Host.returnResult(dialer, choice);

		assertEquals("sms:555-0202", placed(dialer, Intent.ACTION_SENDTO));
	}

	@Test
	public void modeButtonsAndSettingsChooseCallOrTextAndTheThreshold() {
		// dialMode "text" sets the default mode for each new dialer, and the buttons override it
		// for that dialer only.
		prefs.edit().putString("confirmationLength", "0").putString("dialMode", "text").commit();
		assign("Ann", "555-0101", sign(circle(0)));

		DialerActivity dialer = dialer();
		draw(dialer, sign(circle(1)));
		assertEquals("sms:555-0101", placed(dialer, Intent.ACTION_SENDTO));

		dialer = dialer();
		dialer.findViewById(R.id.button_call).performClick();
		draw(dialer, sign(circle(1)));
		assertEquals("tel:555-0101", placed(dialer, Intent.ACTION_CALL));

		prefs.edit().putString("dialMode", "call").commit();
		dialer = dialer();
		dialer.findViewById(R.id.button_text).performClick();
		draw(dialer, sign(circle(1)));
		assertEquals("sms:555-0101", placed(dialer, Intent.ACTION_SENDTO));

		// With gestureThreshold at 100, circle(16) against Ann's circle(0) yields no match.
		prefs.edit().putString("gestureThreshold", "100").commit();
		dialer = dialer();
		draw(dialer, sign(circle(16)));
		assertEquals("No matches", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rejectsAndGivesFeedbackForEachOutcome() {
		prefs.edit().putBoolean("hapticFeedback", true).commit();
		assign("Ann", "555-0101", sign(circle(0)));
		assign("Bob", "555-0202", sign(circle(8)));
		DialerActivity dialer = dialer();
		// The vibrator shadow's last pattern tells the outcomes apart: two pulses for a rejection,
		// three for more than one match and one 250 ms pulse for a single match.
		org.robolectric.shadows.ShadowVibrator vibrator = shadowOf((android.os.Vibrator) dialer.getVibrator());

		draw(dialer, sign(line(0, 0, 0, 100)));
		assertEquals("No matches", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new long[] { 0, 125, 75, 125 }, vibrator.getPattern());

		// Nine vertical lines spaced 10 apart: one stroke over the limit of eight, so the sign is
		// refused and nothing starts.
		float[][] strokes = new float[9][];
		for (int i = 0; i < strokes.length; i++) {
			strokes[i] = line(10 * i, 0, 10 * i, 100);
		}
		draw(dialer, sign(strokes));
		assertEquals("Signs may not exceed 8 strokes", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new long[] { 0, 125, 75, 125 }, vibrator.getPattern());
		assertNull(shadowOf(dialer).getNextStartedActivity());

		draw(dialer, sign(circle(4)));
		assertArrayEquals(new long[] { 0, 125, 75, 125, 75, 125 }, vibrator.getPattern());
		draw(dialer, sign(circle(1)));
		assertArrayEquals(new long[] { 0, 250 }, vibrator.getPattern());
	}

	@Test
	public void closesAfterFifteenSecondsOrWhenTheScreenGoesOff() throws Exception {
		DialerActivity dialer = dialer();
		// Real sleeps, about 27 s in total: a touch at 10 s keeps the dialer open 7 s later, and
		// it has finished 17 s after the touch, which agrees with closing after 15 idle seconds.
		Thread.sleep(10000);
		dialer.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(7000);
		assertFalse(dialer.isFinishing());
		Thread.sleep(10000);
		assertTrue(dialer.isFinishing());

		dialer = dialer();
		// A screen-off broadcast closes a fresh dialer as soon as the looper runs.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialer.isFinishing());
	}
}
