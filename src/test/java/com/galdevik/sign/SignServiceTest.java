package com.galdevik.sign;

import static com.galdevik.sign.Host.line;
import static com.galdevik.sign.Host.sign;
import static org.junit.Assert.assertEquals;

import android.gesture.Gesture;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.galdevik.sign.data.GestureContactPhoneData;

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

	private GestureContactPhoneData phone(String name, String lookupKey, String number) {
		long id = Host.addContact(name, lookupKey, number, Phone.TYPE_MOBILE);
		return new GestureContactPhoneData(Long.toString(id), lookupKey, name, "Mobile", number);
	}

	@Test
	public void keepsSignsAcrossARestart() {
		GestureContactPhoneData ann = phone("Ann", "ann", "555-0101");
		ann.gesture = sign(line(0, 0, 100, 100));
		service.getGestureContactManager().saveNewGestureContact(ann);

		SignService restarted = Host.startService();
		SignService.GestureResult result = restarted.analyzeGesture(sign(line(0, 0, 100, 100)), 50);

		assertEquals(SignService.GestureResult.RESULT_EXACT, result.getResultCode());
		assertEquals("555-0101", result.getBestMatch().number);
	}
}
