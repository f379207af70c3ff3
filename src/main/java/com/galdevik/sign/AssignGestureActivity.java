/*
 * Lets the user draw a sign (a gesture) for one contact phone entry passed in the intent extras,
 * and then save, replace or delete its record. On create the activity starts and binds
 * SignService, and the connection callback supplies the GestureContactManager and
 * MultistrokeGestureStore that the save, delete and lite-limit paths use. Each accepted drawing
 * becomes newGesture and enables Save. Save either replaces the existing gesture or creates a new
 * record, then returns the gesture and its id with RESULT_OK. Delete removes the record and
 * returns ContactsActivity.RESULT_DELETE.
 */
package com.galdevik.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.galdevik.sign.data.GestureContactPhoneData;
import com.galdevik.sign.data.SharedData;

/**
 * Draw a gesture for the specified contact.
 */
public class AssignGestureActivity extends BaseActivity implements GestureOverlayView.OnGesturePerformedListener
{
	String contactId = null;
	String lookupKey = null;
	String contactName = null;
	String contactNumber = null;
	/**
	 * Not read from the extras, so it keeps its null value when a new record is created.
	 */
	String phoneType = null;
	/**
	 * String id of the stored record. It comes from the extras, or from the numeric id returned by
	 * the first save.
	 */
	String gestureId = null;
	/**
	 * The gesture already assigned, taken from the extras. A non-null value selects the replace
	 * and delete paths.
	 */
	Gesture existingGesture = null;
	/**
	 * The latest accepted drawing. Only onGesturePerformed sets it, and it is what Save stores and
	 * returns.
	 */
	Gesture newGesture = null;

	/**
	 * Values for setButtonState. Any other value leaves the button unchanged.
	 */
	private static final int BUTTON_STATE_SAVABLE = 0;
	private static final int BUTTON_STATE_NOT_SAVABLE = 1;

	ImageButton backButton;
	Button saveButton;
	Button deleteButton;
	TextView textView;
	TextView textViewLower;
	GestureOverlayView gestureOverlay;
	ImageView gestureImage;

	/**
	 * Both stay null until onServiceConnected runs. mGestureContactManager is cleared again on
	 * destroy.
	 */
	private GestureContactManager mGestureContactManager;
	private MultistrokeGestureStore mMultiStrokeGestureStore;
	private SignService mBoundService;
	/**
	 * True from doBindService until doUnbindService, so unbindService is called at most once per
	 * bind.
	 */
	private boolean mIsBound = false;

	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Connected to the service: take its gesture contact manager and gesture store.
			mBoundService = ((SignService.SignBinder) service).getService();
			mGestureContactManager = mBoundService.getGestureContactManager();
			mMultiStrokeGestureStore = mBoundService.getMultistrokeGestureStore();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// Only the service reference is cleared here; the manager and store keep their last
			// values.
			mBoundService = null;
		}
	};

	public GestureContactManager getGestureContactManager()
	{
		return this.mGestureContactManager;
	}
	public MultistrokeGestureStore getMultistrokeGestureStore()
	{
		return this.mMultiStrokeGestureStore;
	}

	@Override
	public int getMenuId()
	{
		return 0;
	}

	@Override
	public int getLayoutXML()
	{
		return R.layout.assign_gesture_activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(final Bundle icicle)
	{
		this.onCreateAssignGestureActivity(icicle);
		Kiwi.onCreate(this, false);
	}

	protected void onCreateAssignGestureActivity(final Bundle icicle)
	{
		super.onCreate(icicle);

		// Binding completes later, in onServiceConnected. Until then getGestureContactManager and
		// getMultistrokeGestureStore return null.
		doBindService();

		textView = (TextView)findViewById(R.id.assign_gestures_textview);
		textViewLower = (TextView)findViewById(R.id.assign_gestures_textviewlower);
		backButton = (ImageButton)findViewById(R.id.assign_back_button);
		saveButton = (Button)findViewById(R.id.gesture_save_button);
		deleteButton = (Button)findViewById(R.id.gesture_delete_button);
		gestureOverlay = (GestureOverlayView)findViewById(R.id.assign_gesture_overlay);
		gestureOverlay.addOnGesturePerformedListener(this);
		gestureImage = (ImageView)findViewById(R.id.gesture_imageview);

		final Bundle extras = getIntent().getExtras();
		// isEmpty is called on the extras directly, so a bundle must be present. An empty bundle
		// leaves every contact field null.
		if (!extras.isEmpty())
		{
			this.existingGesture = (Gesture)extras.get(GestureContactPhoneData.EXTRA_NAME_CONTACT_GESTURE);
			this.gestureId = extras.getString(GestureContactPhoneData.EXTRA_NAME_GESTURE_ID);
			this.contactName = extras.getString(GestureContactPhoneData.EXTRA_NAME_CONTACT_NAME);
			this.contactNumber =  extras.getString(GestureContactPhoneData.EXTRA_NAME_CONTACT_NUMBER);
			this.contactId = extras.getString(GestureContactPhoneData.EXTRA_NAME_CONTACT_ID);
			this.lookupKey = extras.getString(GestureContactPhoneData.EXTRA_NAME_CONTACT_LOOKUP_KEY);
		}

		// With an existing sign, its image is shown and Delete is enabled. Otherwise Delete is
		// disabled and dimmed with faded text (alpha 150) and a faded shadow (alpha 120), matching
		// the disabled Save style.
		if (this.existingGesture != null)
		{
			this.setGestureImage(this.existingGesture);
			deleteButton.setEnabled(true);
		}
		else
		{
			deleteButton.setEnabled(false);
			deleteButton.setTextColor(Color.argb(150, 255, 255, 255));
			deleteButton.setShadowLayer(3, -3, 3, Color.argb(120, 0, 0, 0));
		}
		
		// Save stays disabled until a gesture of at most MAX_STROKES strokes is drawn.
		this.setButtonState(BUTTON_STATE_NOT_SAVABLE);

		String infoText = null;
		// The number is used when the contact has no name.
		if (this.contactName != null)
		{
			infoText = "Draw in the space below to create a sign for " + this.contactName;
		}
		else
		{
			infoText = "Draw in the space below to create a sign for " + this.contactNumber;
		}
		textView.setText(infoText);
		if (this.existingGesture != null)
		{
			textViewLower.setText("(if you don't like the existing sign, just draw another)");
		}

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AssignGestureActivity.this.finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// For an existing sign, only its gesture is swapped and gestureId stays as passed
				// in. Otherwise a new record is built from the contact fields and newGesture. Save
				// is enabled only after a drawing is accepted, so newGesture is set by then.
				if (AssignGestureActivity.this.existingGesture != null)
				{
					AssignGestureActivity.this.replaceGesture();
				}
				else
				{
					// create gesture record
					final long gestureId = AssignGestureActivity.this.getGestureContactManager().saveNewGestureContact(
							new GestureContactPhoneData(
									AssignGestureActivity.this.contactId,
									AssignGestureActivity.this.lookupKey,
									AssignGestureActivity.this.contactName,
									AssignGestureActivity.this.phoneType,
									AssignGestureActivity.this.contactNumber,
									AssignGestureActivity.this.newGesture));
					// A negative id means no record was created: the screen stays open and says so.
					if (gestureId >= 0)
					{
						AssignGestureActivity.this.gestureId = Long.toString(gestureId);
					}
					else
					{
						Toast.makeText(v.getContext(), "Error saving sign", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// The caller gets the drawn gesture and the record id as a String. For example, a
				// new record with id 42 is returned as "42".
				final Intent data = new Intent();
				data.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_GESTURE, AssignGestureActivity.this.newGesture);
				data.putExtra(GestureContactPhoneData.EXTRA_NAME_GESTURE_ID, AssignGestureActivity.this.gestureId);
				AssignGestureActivity.this.setResult(Activity.RESULT_OK, data);

				AssignGestureActivity.this.finish();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Delete is enabled only when existingGesture is non-null.
				if (AssignGestureActivity.this.existingGesture != null)
				{
					if (AssignGestureActivity.this.getGestureContactManager().deleteGestureContact(AssignGestureActivity.this.gestureId))
					{
						// RESULT_DELETE is set only after the record was actually deleted.
						AssignGestureActivity.this.setResult(ContactsActivity.RESULT_DELETE);

						AssignGestureActivity.this.finish();
					}
					else
					{
						// A failed delete only logs. The screen stays open and no result is set.
						Log.v("AssignGestureActivity", "Attempted to delete nonexistent gesture contact");
					}
				}
				else
				{
					Toast.makeText(v.getContext(), "Error deleting sign", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public Dialog onCreateDialog(final int id)
	{
		final Dialog dialog = Kiwi.onCreateDialog(this, id);

		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override
	public void onDestroy()
	{
		this.onDestroyAssignGestureActivity();
		Kiwi.onDestroy(this);
	}

	protected void onDestroyAssignGestureActivity()
	{
		// The manager reference is dropped, then the service is unbound, and only then does the
		// base onDestroy run.
		if (mGestureContactManager != null)
		{
			this.mGestureContactManager = null;
		}
		doUnbindService();
		super.onDestroy();
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
	{
		// In the full version, any drawing within MAX_STROKES is accepted. In the lite version, a
		// new sign is refused once the store holds three or more entries, but redrawing an
		// existing sign is still allowed.
		if (!SharedData.msIsLiteVersion)
		{
			// A gesture over MAX_STROKES strokes is rejected. The previous newGesture and the save
			// state are left as they were.
			if (gesture.getStrokesCount() <= MultistrokeGestureStore.MAX_STROKES)
			{
				this.newGesture = gesture;
				this.setButtonState(BUTTON_STATE_SAVABLE);

				this.setGestureImage(gesture);

				textViewLower.setText("(if you don't like this sign, just draw another)");
			}
			else
			{
				Toast.makeText(this, "Signs are limited to 8 or fewer strokes. Please try again.", Toast.LENGTH_LONG).show();
			}
		}
		else // lite version cannot store more than 3 gestures
		{
			// This counts gesture entries in the whole store. With 3 entries and no
			// existingGesture, the drawing is ignored, newGesture and Save stay as they were, and
			// the upper text becomes a link.
			if (this.getMultistrokeGestureStore().getGestureLibrary().getGestureEntries().size() >= 3 &&
					this.existingGesture == null)
			{
				// LinkMovementMethod makes the anchor in the HTML text respond to taps.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setText(Html.fromHtml("Sign Lite allows up to 3 contacts to have signs at one time. " +
						"To add more signs, " +
						"consider <a href='" +
						"http://market.android.com/details?id=com.galdevik.sign" +
						"'>downloading the unlimited full version of Sign</a>."
						));
			}
			else if (gesture.getStrokesCount() <= MultistrokeGestureStore.MAX_STROKES)
			{
				this.newGesture = gesture;
				this.setButtonState(BUTTON_STATE_SAVABLE);

				this.setGestureImage(gesture);

				textViewLower.setText("(if you don't like this sign, just draw another)");
			}
			else
			{
				Toast.makeText(this, "Signs are limited to 8 or fewer strokes. Please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Keeps the record id and gives that record newGesture as its gesture. Save calls it when a
	 * sign already exists.
	 */
	final void replaceGesture()
	{
		mGestureContactManager.replaceGesture(this.gestureId, this.newGesture);
	}

	/**
	 * The savable state enables Save with white text and a solid black shadow. The not-savable
	 * state disables it with semi-transparent text (alpha 150) and shadow (alpha 120).
	 */
	private void setButtonState(int state)
	{
		switch (state)
		{
		case BUTTON_STATE_SAVABLE:
		{
			this.saveButton.setEnabled(true);
			this.saveButton.setTextColor(Color.WHITE);
			this.saveButton.setShadowLayer(3, 0, 3, Color.BLACK);
		}
		break;
		case BUTTON_STATE_NOT_SAVABLE:
		{
			this.saveButton.setEnabled(false);
			this.saveButton.setTextColor(Color.argb(150, 255, 255, 255));
			this.saveButton.setShadowLayer(3, 0, 3, Color.argb(120, 0, 0, 0));
		}
		break;
		default:
			break;
		}
	}

	private void setGestureImage(Gesture gesture)
	{
		// Renders a 128 by 128 pixel bitmap with zero inset, in the gesture_color resource.
		final int gestureSize = 128;
		final Bitmap gestureBitmap = gesture.toBitmap(gestureSize, gestureSize, 0, this.getResources().getColor(R.color.gesture_color));
		this.gestureImage.setImageBitmap(gestureBitmap);
	}

	void doBindService()
	{
		// The service is started as well as bound, so it keeps running after this activity
		// unbinds, until it is stopped.
		final Intent startServiceIntent = new Intent(this.getApplicationContext(), SignService.class);
		this.getApplicationContext().startService(startServiceIntent);

		// Establish a connection with the service.
		this.bindService(new Intent(this, SignService.class), mConnection, Context.BIND_AUTO_CREATE);
		// Marks that doUnbindService must release the connection.
		mIsBound = true;
	}

	void doUnbindService()
	{
		if (mIsBound)
		{
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	/**
	 * Each of these callbacks runs the base class first and then the matching Kiwi method.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		Kiwi.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Kiwi.onResume(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Kiwi.onStart(this);

	}

	@Override
	public void onStop()
	{
		super.onStop();

		Kiwi.onStop(this);

	}
}
