/*
 * Robolectric checks of app-wide paths: the launcher entry and the getting-started guide, the
 * guide's move of an older sign store from external storage, the quick-start and help/about
 * settings, the home-screen widget, and the phone-state broadcast after a call. Before each test,
 * setUp registers the contacts provider and starts SignService through Host, so every screen that
 * binds gets that same service instance. Screens are driven with Host.startNext, and the main
 * looper is idled so posted work runs before the asserts read the service, prefs or files.
 */
package com.galdevik.sign;

import static com.galdevik.sign.Host.circle;
import static com.galdevik.sign.Host.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The Config makes ProviderUpdates the shadow of AppWidgetManager for every test in this class,
 * which is what lets the widget test see views that its provider pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.ProviderUpdates.class)
public class AppTest {

	/** The phone's widget service: an update by provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		/**
		 * Resolves the provider to the ids of the widgets made for it and hands the views to the
		 * per-id overload, so getViewFor returns the pushed views.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * The instance Host started; tests read its gesture store and its foreground notification from
	 * it.
	 */
	private SignService service;
	private SharedPreferences prefs;

	/**
	 * The provider is registered before the service starts, and prefs is the default
	 * SharedPreferences that the app's screens read and write.
	 */
	@Before
	public void setUp() {
		Host.registerContacts();
		service = Host.startService();
		prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	/**
	 * Resolves the launcher intent from the manifest, checks that it names DialerActivity, and
	 * runs that activity through setup with the same intent.
	 */
	private static DialerActivity launch() {
		Intent launch = Host.launcherIntent();
		assertEquals(DialerActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(DialerActivity.class, launch).setup().get();
	}

	@Test
	public void launcherOpensTheDialerWithGettingStartedOnFirstStartAndAfterAnUpdate() {
		// Clicking "later" leaves the guide on, so the next launch starts it again.
		DialerActivity dialer = launch();
		Host.startNext(dialer, GettingStartedActivity.class).get()
				.findViewById(R.id.getting_started_button_later).performClick();

		// Closing the guide turns it off: the launch after it starts no activity.
		Host.startNext(launch(), GettingStartedActivity.class).get()
				.findViewById(R.id.getting_started_button_close).performClick();
		assertNull(shadowOf(launch()).getNextStartedActivity());

		// Storing an older LAST_VERSION such as "0.9" brings the guide back for one launch; the
		// launch after that starts nothing again.
		prefs.edit().putString("LAST_VERSION", "0.9").commit();
		Host.startNext(launch(), GettingStartedActivity.class);
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void gettingStartedMigratesTheLegacyStoreOfKnownContacts() {
		// Ann exists in the provider, so her sign must survive the move, while "gone" points at
		// contact id 999, which was never added, so its sign must be dropped.
		long ann = Host.addContact("Ann", "ann", "555-0101", Phone.TYPE_MOBILE);
		SignDbHelper db = new SignDbHelper(Host.app());
		String annId = Long.toString(db.addGestureReference("ann", Long.toString(ann), "555-0101"));
		String goneId = Long.toString(db.addGestureReference("gone", "999", "555-0909"));
		// The legacy file is placed under the external storage directory, so storage has to read
		// as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File legacy = new File(Environment.getExternalStorageDirectory(), "/com.galdevik.sign/dialgestures");
		legacy.getParentFile().mkdirs();
		MultistrokeGestureStore legacyStore = new MultistrokeGestureStore(legacy);
		// Each legacy gesture is keyed by the row id returned from addGestureReference, which is
		// how it is matched to its contact.
		legacyStore.addGesture(annId, sign(circle(0)));
		legacyStore.addGesture(goneId, sign(circle(8)));
		legacyStore.save();

		// Creating the guide starts the move; idling the main looper lets posted work finish
		// before the store is checked.
		Robolectric.buildActivity(GettingStartedActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(service.getMultistrokeGestureStore().getGestureLibrary().getGestures(annId));
		assertNull(service.getMultistrokeGestureStore().getGestureLibrary().getGestures(goneId));
		// The legacy file is renamed to dialgestures_legacy beside it, not left in place.
		assertFalse(legacy.exists());
		assertTrue(new File(legacy.getParentFile(), "dialgestures_legacy").exists());
	}

	/**
	 * Walks the preference list for items whose key equals key and clicks each at its position; an
	 * unknown key clicks nothing. It returns settings so a call can feed Host.startNext.
	 */
	private static SettingsActivity clickSetting(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		return settings;
	}

	@Test
	public void settingsToggleQuickStartAndOpenHelpAndAbout() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Idling lets the preference list fill before its adapter is scanned.
		shadowOf(Looper.getMainLooper()).idle();

		clickSetting(settings, "quickStart");
		assertTrue(prefs.getBoolean("quickStart", false));
		// Turning quickStart on puts the service in the foreground; the notification's content
		// intent is unwrapped to check that it opens DialerActivity.
		Intent opens = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
		assertEquals(DialerActivity.class.getName(), opens.getComponent().getClassName());
		// A second click turns the setting off, and the service leaves the foreground.
		clickSetting(settings, "quickStart");
		assertTrue(shadowOf(service).isForegroundStopped());

		HelpActivity help = Host.startNext(clickSetting(settings, "help"), HelpActivity.class).get();
		// Only the first link span of each text view is checked.
		URLSpan[] demo = ((Spanned) ((TextView) help.findViewById(R.id.help_demo_link)).getText()).getSpans(0, 1000, URLSpan.class);
		assertEquals("http://demo-video.example/watch", demo[0].getURL());
		URLSpan[] contact = ((Spanned) ((TextView) help.findViewById(R.id.help_contact)).getText()).getSpans(0, 1000, URLSpan.class);
		assertEquals("mailto:help@support.example", contact[0].getURL());
		help.findViewById(R.id.help_back_button).performClick();
		assertTrue(help.isFinishing());

		AboutActivity about = Host.startNext(clickSetting(settings, "about"), AboutActivity.class).get();
		about.findViewById(R.id.about_back_button).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void widgetButtonOpensTheDialer() {
		AppWidgetManager manager = AppWidgetManager.getInstance(Host.app());
		// createWidget makes a widget of SignAppWidgetProvider with the sign_appwidget layout and
		// returns its id.
		int id = shadowOf(manager).createWidget(SignAppWidgetProvider.class, R.layout.sign_appwidget);

		shadowOf(manager).getViewFor(id).findViewById(R.id.gestureButton).performClick();

		// The click is started from the application context, so the started intent is read from
		// the app's shadow, not from an activity.
		Intent opened = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(DialerActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void homeScreenComesUpAfterACallWhenCallLogIsSet() {
		TelephonyManager telephony = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// An idle call state tells the receiver that a call has ended.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

		Host.app().sendBroadcast(phoneState);
		shadowOf(Looper.getMainLooper()).idle();
		// With callLog unset, the broadcast starts no activity.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		// Once callLog is true, the same broadcast starts an intent in the home category.
		prefs.edit().putBoolean("callLog", true).commit();
		Host.app().sendBroadcast(phoneState);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(Host.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
