package com.galdevik.sign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.android.providers.contacts.ContactsProvider;
import com.galdevik.sign.data.GestureContactPhoneData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Plays the phone's part for the tests and the start: the contacts provider, the service that
 * Android creates and binds for the screens, the start of recorded activities and the hand-back
 * of results.
 */
public final class Host {

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void registerContacts() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Creates SignService as Android would and hands its binder to every bind of it. */
	public static SignService startService() {
		SignService service = Robolectric.setupService(SignService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app(), SignService.class), new ComponentName(app(), SignService.class),
				service.onBind(null));
		return service;
	}

	public static long addContact(String name, String lookupKey, String number, int type) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts.LOOKUP_KEY, lookupKey);
		contact.put(Contacts.DISPLAY_NAME, name);
		Uri uri = app().getContentResolver().insert(Contacts.CONTENT_URI, contact);
		long id = Long.parseLong(uri.getLastPathSegment());
		if (number != null) {
			addPhone(id, number, type);
		}
		return id;
	}

	public static void addPhone(long contactId, String number, int type) {
		ContentValues phone = new ContentValues();
		phone.put(Phone.CONTACT_ID, contactId);
		phone.put(Phone.NUMBER, number);
		phone.put(Phone.TYPE, Integer.toString(type));
		app().getContentResolver().insert(Phone.CONTENT_URI, phone);
	}

	/** Saves a sign for one of a contact's numbers, as the assign screen does; returns its id. */
	public static String assign(SignService service, long contactId, String lookupKey, String number, Gesture sign) {
		return Long.toString(service.getGestureContactManager().saveNewGestureContact(new GestureContactPhoneData(
				Long.toString(contactId), lookupKey, null, null, number, sign)));
	}

	/** The launcher's intent for the app, resolved from the manifest as a phone's launcher does. */
	public static Intent launcherIntent() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		return launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** A sign whose strokes are given as x, y pairs. */
	public static Gesture sign(float[]... strokes) {
		Gesture gesture = new Gesture();
		long time = 0;
		for (float[] stroke : strokes) {
			ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
			for (int i = 0; i + 1 < stroke.length; i += 2) {
				points.add(new GesturePoint(stroke[i], stroke[i + 1], time += 10));
			}
			gesture.addStroke(new GestureStroke(points));
		}
		return gesture;
	}

	/** A stroke of n points along a line. */
	public static float[] line(float x0, float y0, float x1, float y1) {
		int n = 16;
		float[] points = new float[2 * n];
		for (int i = 0; i < n; i++) {
			points[2 * i] = x0 + (x1 - x0) * i / (n - 1);
			points[2 * i + 1] = y0 + (y1 - y0) * i / (n - 1);
		}
		return points;
	}

	/** A round stroke; wobble moves every other point in or out. */
	public static float[] circle(float wobble) {
		float[] points = new float[64];
		for (int i = 0; i < 32; i++) {
			double angle = 2 * Math.PI * i / 31;
			float radius = 50 + (i % 2 == 0 ? wobble : -wobble);
			points[2 * i] = (float) (50 + radius * Math.cos(angle));
			points[2 * i + 1] = (float) (50 + radius * Math.sin(angle));
		}
		return points;
	}

	/** Starts the activity that from asked for, as Android would. */
	public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected a start of " + type.getName() + ", got " + next);
		}
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Hands a finished activity's result back to the activity that started it. */
	public static void returnResult(Activity caller, Activity finished) {
		Intent started = finished.getIntent();
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}
