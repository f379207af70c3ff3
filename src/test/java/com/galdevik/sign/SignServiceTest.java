/*
 * Checks that a sign assigned through one service is still found by a service started afterwards,
 * as an exact match carrying the contact's number.
 */
package com.galdevik.sign;

import static com.galdevik.sign.Host.line;
import static com.galdevik.sign.Host.sign;
import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignServiceTest {

	private SignService service;

	@Before
	public void setUp() {
		Host.registerContacts();
		service = Host.startService();
	}

	@Test
	public void keepsSignsAcrossARestart() {
		long ann = Host.addContact("Ann", "ann", "555-0101", Phone.TYPE_MOBILE);
		Host.assign(service, ann, "ann", "555-0101", sign(line(0, 0, 100, 100)));

		// A second start gives a new service that has to load the sign the first one saved.
		SignService restarted = Host.startService();
		SignService.GestureResult result = restarted.analyzeGesture(sign(line(0, 0, 100, 100)), 50);

		// The identical line at threshold 50 must match exactly, not as several matches or none.
		assertEquals(SignService.GestureResult.RESULT_EXACT, result.getResultCode());
		assertEquals("555-0101", result.getBestMatch().number);
	}
}
