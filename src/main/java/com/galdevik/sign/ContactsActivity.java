/*
 * Shows the phone's contacts in an expandable list, either every callable contact or only those
 * with an assigned sign, and opens an assignment screen when a child row is tapped. On create it
 * starts and binds the sign service. Only when that connection arrives does it take the gesture
 * contact manager, sync it and simulate a tap on the all-contacts button to build the first
 * adapter. A child tap records which row was chosen, and the assignment screen's result later
 * updates that same row in place. Each lifecycle callback, dialog request and activity result also
 * passes through Kiwi.
 */
package com.galdevik.sign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.galdevik.sign.data.ContactData;
import com.galdevik.sign.data.GestureContactPhoneData;

import java.util.ArrayList;

public class ContactsActivity extends ExpandableListActivity {

	/**
	 * Request code for the assignment screen; onActivityResultContactsActivity acts only on
	 * results that carry it.
	 */
	public static final int REQUEST_ASSIGNMENT_ACTIVITY = 1;

	public static final int RESULT_SAVE_CLOSE = 2;
	/**
	 * Result code the assignment screen returns when a sign was removed, handled apart from
	 * RESULT_OK (-1).
	 */
	public static final int RESULT_DELETE = 3;

	/**
	 * Menu.FIRST is 1, so this id is 5.
	 */
	private static final int MENU_CLEAR_GESTURES = Menu.FIRST + 4;
	private static final int SETTINGS_MENU = 13;
	
	/**
	 * Lazily built list for the assigned view. Null means it is rebuilt from the manager on the
	 * next assigned-button tap, so each change to assignments resets it to null.
	 */
	private ArrayList<ContactData> mAssignContacts = null;

	/**
	 * Saved on a child tap because the result arrives later. They are looked up again in whichever
	 * adapter is current when the result comes back.
	 */
	private int lastClickedGroupId;
	private int lastClickedChildId;
	private ExpandableListView lastParent;
	private View lastClickedChildView;

	private ExpandableListView expandableListView;
	private ImageButton backButton;
	private SignService mBoundService;
	private GestureContactManager mGestureContactManager;
	private Button btnAllContacts;
	private Button btnAssignedContacts;
	private ContactListAdapter adapter;

	private Button btnLastButtonClicked;
	private RelativeLayout rlContainer;


	/**
	 * Shared by both tab buttons and also called directly with a button to switch or refresh the
	 * current view.
	 */
	private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Remembered so that later code can refresh whichever view is showing.
			btnLastButtonClicked = (Button) v;

			// set up the button bg, shading and text properties
			btnAllContacts.setBackgroundResource(R.drawable.blue_button);
			// Both buttons are reset first, then only the tapped one gets the highlighted
			// background and white glow.
			btnAllContacts.setShadowLayer(0, 0, 0,
					android.graphics.Color.BLACK);
			btnAssignedContacts.setBackgroundResource(R.drawable.blue_button);
			btnAssignedContacts.setShadowLayer(0, 0, 0,
					android.graphics.Color.BLACK);

			btnLastButtonClicked
					.setBackgroundResource(R.drawable.blue_button_on);
			btnLastButtonClicked.setShadowLayer(12, 2, 2,
					android.graphics.Color.WHITE);

			// The all-contacts adapter is rebuilt on every tap and gets false as its last
			// argument, while the assigned view gets true.
			if (btnLastButtonClicked == btnAllContacts) {
				adapter = new ContactListAdapter(ContactsActivity.this,
						mGestureContactManager,
						mGestureContactManager.getAllCallableContacts(), false);
				setListAdapter(adapter);
			} else {

				// Each stored contact id is resolved through ContactsAccessor, and ids whose
				// lookup returns null are dropped. For example, three ids with one lookup
				// returning null give a two-entry list.
				if (mAssignContacts == null) {
					ArrayList<String> assignedContactsId = mGestureContactManager
							.getAllAssignedContactsId();
					mAssignContacts = new ArrayList<ContactData>();

					for (String contactId : assignedContactsId) {
						ContactsAccessor contactAccessor = new ContactsAccessor();
						ContactData contact = contactAccessor.getContactData(
								ContactsActivity.this.getContentResolver(),
								contactId);
						if (contact != null) {
							mAssignContacts.add(contact);
						}
					}
				}
				adapter = new ContactListAdapter(ContactsActivity.this,
						mGestureContactManager, mAssignContacts, true);
				setListAdapter(adapter);
			}
		}
	};

	private boolean mIsBound = false;
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			mBoundService = ((SignService.SignBinder) service).getService();

			mGestureContactManager = mBoundService.getGestureContactManager();

			// The sync runs before the first list is built.
			mGestureContactManager.syncGestureContacts();

			// Builds the initial all-contacts adapter. Before this the adapter field is null.
			mButtonOnClickListener.onClick(btnAllContacts);

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			// Only the service reference is cleared, and the manager field keeps its last value.
			mBoundService = null;
		}

	};
	
	void doBindService() {
		
		// The service is started as well as bound, so it is not tied only to this binding.
		getApplicationContext().startService(new Intent(getApplicationContext(), SignService.class));
		bindService(new Intent(this, SignService.class), mConnection, Context.BIND_AUTO_CREATE);
				// Set right after the bind request, before any connection has arrived.
				mIsBound = true;
	}
	
	

	void doUnbindService() {
		// The flag keeps unbindService from running twice or before a bind.
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	

	public ContactListAdapter getAdapter() {
		return adapter;
	}




	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		lastParent = parent;
		lastClickedChildView = v;
		lastClickedGroupId = groupPosition;
		lastClickedChildId = childPosition;

		// Passes the tapped child's number, name, id and lookup key. The gesture and its id are
		// added only when the child already has one.
		Intent i = new Intent();
		i.setClass(getApplicationContext(), AssignGestureActivity.class);
		i.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_NUMBER,
				adapter.getChild(groupPosition, childPosition).number);
		i.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_NAME,
				adapter.getChild(groupPosition, childPosition).fullName);
		i.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_ID,
				adapter.getChild(groupPosition, childPosition).contactId);
		i.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_LOOKUP_KEY,
				adapter.getChild(groupPosition, childPosition).lookupKey);
		

		if (adapter.getChild(groupPosition, childPosition).gesture != null) {
			i.putExtra(GestureContactPhoneData.EXTRA_NAME_CONTACT_GESTURE,
					adapter.getChild(groupPosition, childPosition).gesture);
			i.putExtra(GestureContactPhoneData.EXTRA_NAME_GESTURE_ID,
					adapter.getChild(groupPosition, childPosition).gestureId);
		}

		// Keeps the assignment screen out of the back stack once the user leaves it.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(i, REQUEST_ASSIGNMENT_ACTIVITY);
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees each result first, and this activity handles it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultContactsActivity(requestCode, resultCode, data);
		}
	}

	protected void onActivityResultContactsActivity(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
		switch (requestCode) {
		case REQUEST_ASSIGNMENT_ACTIVITY:
			
			// Writes the new gesture into the remembered child and marks its group. The group is
			// then collapsed and expanded to redraw its rows.
			if (resultCode == RESULT_OK) {

				Gesture g = (Gesture) data.getExtras().get(
						GestureContactPhoneData.EXTRA_NAME_CONTACT_GESTURE);
				String gestureId = data.getExtras().getString(
						GestureContactPhoneData.EXTRA_NAME_GESTURE_ID);

				adapter.getChild(lastClickedGroupId, lastClickedChildId).gesture = g;
				adapter.getChild(lastClickedGroupId, lastClickedChildId).gestureId = gestureId;
				adapter.getGroup(lastClickedGroupId).hasAnyGesture = true;

				lastParent.collapseGroup(lastClickedGroupId);
				lastParent.expandGroup(lastClickedGroupId);
				
				// When the new sign was made from the all-contacts view, the cached assigned list
				// is dropped so that it now includes this contact.
				if (btnLastButtonClicked == btnAllContacts) {
					mAssignContacts = null;
				}
				
				Toast.makeText(this, "New sign created!", Toast.LENGTH_SHORT)
						.show();
			}
			// Clears the child's gesture and both group flags, then redraws the group.
			if (resultCode == RESULT_DELETE) {

				adapter.getChild(lastClickedGroupId, lastClickedChildId).gesture = null;
				adapter.getChild(lastClickedGroupId, lastClickedChildId).gestureId = null;
				adapter.getGroup(lastClickedGroupId).hasCountAnyGesture = false;
				adapter.getGroup(lastClickedGroupId).hasAnyGesture = false;

				lastParent.collapseGroup(lastClickedGroupId);

				lastParent.expandGroup(lastClickedGroupId);
				adapter.notifyDataSetChanged();
				// The assigned list is always dropped here, and it is rebuilt at once only when
				// the assigned view is showing.
				mAssignContacts = null;
				if (btnLastButtonClicked == btnAssignedContacts) {
					mButtonOnClickListener.onClick(btnAssignedContacts);
				}
				
				
				Toast.makeText(this, "Sign deleted", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity setup runs before Kiwi.onCreate.
		onCreateContactsActivity(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	protected void onCreateContactsActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binding is asynchronous. The connection callback, which uses btnAllContacts, runs on the
		// main thread after this method has assigned the buttons.
		doBindService();

		setContentView(R.layout.contact_main_activity);

		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);

		// list view initialization
		expandableListView = getExpandableListView();

		// set up button click listener
		btnAllContacts = (Button) findViewById(R.id.btnAllContacts);
		btnAllContacts.setOnClickListener(mButtonOnClickListener);
		btnAssignedContacts = (Button) findViewById(R.id.btnAssignedContacts);
		btnAssignedContacts.setOnClickListener(mButtonOnClickListener);

		backButton = (ImageButton) findViewById(R.id.contacts_main_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				
			}
		});
		
		

	}
	
	@Override
	public Dialog onCreateDialog(int dialogId) {

		// Kiwi may supply the dialog for this id, and only when it returns null does the default
		// apply.
		Dialog dialog = Kiwi.onCreateDialog(this, dialogId);
		if (dialog != null) {
			return dialog;
		}

		return super.onCreateDialog(dialogId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the clear-all item (id 5) and the settings item (id 13).
		menu.add(Menu.NONE, MENU_CLEAR_GESTURES, Menu.NONE,
				"Remove All Signs");
		
		menu.add(Menu.NONE, SETTINGS_MENU, Menu.NONE,
				"Settings").setIcon(R.drawable.button_settings);

		return super.onCreateOptionsMenu(menu);
	}

	

	@Override
	public void onDestroy() {
		// Activity teardown and unbinding run before Kiwi.onDestroy.
		onDestroyContactsActivity();
		Kiwi.onDestroy(this);
	}

	 
	protected void onDestroyContactsActivity(){
		  
	  // Drops this activity's reference to the manager, which is owned by the bound service.
	  if (mGestureContactManager != null) {
		  mGestureContactManager = null;
  }
   doUnbindService();
	  super.onDestroy();
	 }
	 


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case MENU_CLEAR_GESTURES:
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			// Cannot be cancelled, so the user must pick Yes or No.
			alt_bld.setMessage(
					"Are you sure you want to delete all signs? This action "
							+ "is non-recoverable.")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Clears every stored gesture, drops the cached assigned list
									// and re-runs the current view so that the list shows no
									// signs.
									mGestureContactManager.clearAllGestures();
									mAssignContacts = null;
									mButtonOnClickListener
											.onClick(btnLastButtonClicked);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.cancel();
								}
							});

			AlertDialog alert = alt_bld.create();
			alert.show();
			break;
		case SETTINGS_MENU:
			i = new Intent(this, SettingsActivity.class);
			// Reuses an existing settings screen in the task by clearing the activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;

		}

		// The default handling still runs after either item is processed.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Kiwi is called after the superclass in each of these lifecycle callbacks.
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}

}
