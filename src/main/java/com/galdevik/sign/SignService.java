package com.galdevik.sign;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.galdevik.sign.data.GestureContactPhoneData;
import com.galdevik.sign.data.GesturePredictionData;

import java.util.ArrayList;

/**
 * @brief Background service used by Sign UI Activities
 * 
 *        SignService manages access to common resources, such as the
 *        MultistrokeGestureStore, initializes the runtime components, and runs
 *        the service in the foreground.
 */
public class SignService extends Service {
	/**
	 * Foreground notification id; startForeground requires it to be non-zero.
	 */
	private int NOTIFICATION = 7531;

	private final IBinder mBinder = new SignBinder();
	private GestureContactManager mGestureContactManager;
	private MultistrokeGestureStore mMultistrokeStore;

	/**
	 * @brief Result container for gesture analysis result sets
	 * 
	 *        Container for variable size resultset for gesture analysis. Result
	 *        is dependent on querying code, gesture agreement, etc. Results are
	 *        ordered by strongest agreement first, weakest agreement last.
	 */
	public class GestureResult {
		public static final int RESULT_EXACT = 1;
		public static final int RESULT_MULTIPLE = 2;
		public static final int RESULT_NOT_FOUND = 0;

		private ArrayList<GestureContactPhoneData> resultList = new ArrayList<GestureContactPhoneData>();
		private int resultCode;

		public GestureResult(int code) {
			resultCode = code;
		}

		/**
		 * Null values are dropped. Callers compare getResultCount with the expected count to
		 * detect gesture ids that have no contact.
		 */
		public void addResult(GestureContactPhoneData gesValue) {
			if (gesValue != null) {
				resultList.add(gesValue);
			}
		}

		public ArrayList<GestureContactPhoneData> getAllMatches() {
			return resultList;
		}

		public GestureContactPhoneData getBestMatch() {
			return getResultCount() > 0 ? resultList.get(0) : null;
		}

		public int getResultCode() {
			return resultCode;
		}

		public int getResultCount() {
			return resultList.size();
		}
	}

	/**
	 * @brief Binder used to link SignService with UI
	 */
	public class SignBinder extends Binder {
		/**
		 * Package-private, so only code in this package can reach the service through the binder.
		 */
		SignService getService() {
			return SignService.this;
		}
	}

	private Handler mHandler = new Handler();

	/**
	 * The handler belongs to the thread that creates the service. The store is therefore built on
	 * that thread, right after onCreate returns.
	 */
	private Runnable mDataAccessRunnable = new Runnable() {
		public void run() {
			try
			{
				mMultistrokeStore = new MultistrokeGestureStore(getApplicationContext());
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * @brief Analyze a gesture to see if it matches a stored one
	 * 
	 *        Analyzes a captured gesture and returns the closest match
	 *        available. The returned GestureResult may be empty, contain an
	 *        exact match, or contain multiple values.
	 * 
	 * @param gesture
	 *            The gesture to analyze
	 * @param threshold
	 *            The level of agreement needed to consider a gesture similar
	 *            enough to be considered correct
	 * @return The matching result; its result code is RESULT_NOT_FOUND if
	 *         there is no match.
	 */
	public GestureResult analyzeGesture(Gesture gesture, int threshold) {

		GestureResult output = null;
		try {
			// The threshold grows by a factor of 1.2 per stroke, then truncates. Example:
			// threshold 2 with 3 strokes gives 1.728 * 2 = 3.456, so 3.
			int adjustedThresh = (int) (Math.pow(1.2, gesture.getStrokesCount())
					* threshold);
			MultistrokeGestureStore store = getMultistrokeGestureStore();
			ArrayList<GesturePredictionData> preds = store
					.recognizeDetailed(gesture);

			// There were no potential matches to the gesture
			if (preds.isEmpty()) {
				output = new GestureResult(GestureResult.RESULT_NOT_FOUND);
				return output;
			}

			// Only the prediction at index 0 is compared, and the code treats it as the strongest.
			// If it does not exceed the threshold, output stays null and becomes RESULT_NOT_FOUND
			// below.
			if (preds.get(0).score > adjustedThresh) {
				int size = preds.size();
				
				// We have at least one gesture prediction strong enough to be considered true
				if (size == 1) {
					// Analysis found only one potential result, so check to see if the returned 
					// name matches a known gesture
					GestureContactPhoneData gc = getGestureContactManager().getGestureContactByGestureId(preds.get(0).name);
					if (gc != null) {
						output = new GestureResult(GestureResult.RESULT_EXACT);
						output.addResult(gc);
						if (output.getResultCount() != 1) {
							output.resultCode = GestureResult.RESULT_NOT_FOUND;
						}
					} else {
						Log.v("SignService",
								"Could not find matching contact. Removing Gesture entry with ID = "
										+ preds.get(0));
						// The gesture name has no contact record, so its entry is removed. Later
						// matches cannot return it.
						getGestureContactManager().deleteGestureContact(preds.get(0).name);
						output = new GestureResult(GestureResult.RESULT_NOT_FOUND);
					}
				} else if (size > 1) {
					// We have multiple potential matches.

					// If the first and second values are closer together than
					// 15%, then return both
					// answers to the user
					double score = preds.get(0).score / (preds.get(0).score + preds.get(1).score);
					double scoreB = preds.get(1).score / (preds.get(0).score + preds.get(1).score);
					if (Math.abs(score - scoreB) < .15) {

						GestureContactPhoneData gc = getGestureContactManager().getGestureContactByGestureId(preds.get(0).name);
						GestureContactPhoneData gc2 = getGestureContactManager().getGestureContactByGestureId(preds.get(1).name);
						output = new GestureResult(
								GestureResult.RESULT_MULTIPLE);
						output.addResult(gc);
						output.addResult(gc2);
						// If either id has no contact, the whole result becomes not found rather
						// than a single match. Unlike the single-prediction case, no entry is
						// deleted here.
						if (output.getResultCount() != 2) {
							output.resultCode = GestureResult.RESULT_NOT_FOUND;
						}
					} else {
						// We have a clear winner, so return it
						GestureContactPhoneData gc = getGestureContactManager().getGestureContactByGestureId(preds.get(0).name);

						output = new GestureResult(GestureResult.RESULT_EXACT);
						output.addResult(gc);
						if (output.getResultCount() != 1) {
							output.resultCode = GestureResult.RESULT_NOT_FOUND;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception is shown as a toast. The method still returns a result, never null.
			Log.e("com.galdevik.sign", "Failed to analyze gesture", e);
			Toast.makeText(this, "error: " + e.toString(), Toast.LENGTH_SHORT)
					.show();
		}

		// There was either an error or no match was found
		if (output == null) {
			output = new GestureResult(GestureResult.RESULT_NOT_FOUND);
		}

		return output;
	}

	/**
	 * @brief Returns the GestureContactManager for this application, creating
	 *        it on first use.
	 * 
	 * @return The initialized GestureContactManager
	 */
	public GestureContactManager getGestureContactManager() {
		// Built on first call and handed the same store that getMultistrokeGestureStore returns at
		// that moment.
		if (mGestureContactManager == null)
			mGestureContactManager = new GestureContactManager(new SignDbHelper(
					getApplicationContext()), getContentResolver(),
					getMultistrokeGestureStore());
		return mGestureContactManager;
	}

	/**
	 * @brief Returns the Multistroke Gesture Store for this application
	 */
	public MultistrokeGestureStore getMultistrokeGestureStore() {
		// mDataAccessRunnable assigns the field without checking it. A store built here before
		// that runnable runs is therefore replaced by a new instance.
		if (mMultistrokeStore == null) {
			mMultistrokeStore = new MultistrokeGestureStore(
					getApplicationContext());
		}
		return mMultistrokeStore;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Goes foreground only when the quickStart preference is set; the default is false.
		if (sharedPrefs.getBoolean("quickStart", false)) {
			this.runInForeground();
		}

		// Removing first keeps at most one pending store creation in the queue.
		mHandler.removeCallbacks(mDataAccessRunnable);
		mHandler.post(mDataAccessRunnable);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.INSERT_OR_EDIT");
		try {
			filter.addDataType("vnd.android.cursor.item/contact");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Passing true also removes the notification.
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed. The intent may
		// then be null, and it is not read here.
		return START_STICKY;
	}

	/**
	 * @brief Runs the service in the foreground with a notification that
	 *        opens the speed dialer
	 */

	@SuppressWarnings("deprecation")
	public void runInForeground() {
		Notification notification = new Notification(R.drawable.icon, "Sign",
				System.currentTimeMillis());
		// Tapping the notification opens DialerActivity, with request code 0 and no flags.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, DialerActivity.class), 0);

		notification.setLatestEventInfo(this, "Sign is standing by",
				"Select to open speed dialer.", contentIntent);
		startForeground(NOTIFICATION, notification);
	}

	public void stopForeground() {
		this.stopForeground(true);
	}

}
