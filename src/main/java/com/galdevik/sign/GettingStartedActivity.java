/*
 * Shows the getting-started screen and stores whether it should appear again. On creation it also
 * moves gestures from a legacy gesture store file on external storage into the store held by
 * SignService. The service is bound only when external storage is mounted, and the migration runs
 * in onServiceConnected. It copies each legacy gesture whose id still resolves to a contact, then
 * renames the legacy file so later connections find nothing to move. onDestroy unbinds only if a
 * bind was made.
 */
package com.galdevik.sign;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.galdevik.sign.data.GestureContactPhoneData;
import com.galdevik.sign.data.SharedData;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class GettingStartedActivity extends BaseActivity {
    
	TextView text;
	TextView text2;
	Button buttonLater;
	Button buttonDone;

	/**
	 * True from the bind request until the unbind, so doUnbindService skips unbinding when no bind
	 * was made, for example when storage was not mounted at creation.
	 */
	private boolean mIsBound = false;
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    private SignService mBoundService;

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            mBoundService = ((SignService.SignBinder)service).getService();

			// The legacy store sits under the external storage root at
			// SharedData.GESTURE_LIBRARY_PATH.
			final File legacyGestureStoreFile = new File(Environment.getExternalStorageDirectory(), SharedData.GESTURE_LIBRARY_PATH);
            if(legacyGestureStoreFile.exists())
            {
            	Log.v("Sign", "Legacy Gesture Store found!");
            	
            	try
            	{
            		// Gestures are copied into the service's current store, not into the legacy
            		// one.
            		MultistrokeGestureStore newGestureStore = mBoundService.getMultistrokeGestureStore();
            		final MultistrokeGestureStore legacyGestureStore = new MultistrokeGestureStore(legacyGestureStoreFile);
            		GestureContactManager gestureContactManager = mBoundService.getGestureContactManager();
            		
            		final Hashtable<String, Gesture> gestures = legacyGestureStore.getGesturesTable();
            			
            		Enumeration<String> gestureIds = gestures.keys();
            		while(gestureIds.hasMoreElements())
            		{
            			// the gesture id is the database row id as a string
            			String gestureId = gestureIds.nextElement();
            			
            			final Gesture gesture = gestures.get(gestureId);
            			
            			Log.v("Sign", "Verifying that Gesture with ID = " + gestureId + " has a corresponding database entry...");
            			// Returns null when the database has no row for this id or the phone
            			// contact lookup finds nothing, so such gestures are left behind and not
            			// copied.
            			GestureContactPhoneData contactInfo = gestureContactManager.getGestureContactByGestureId(gestureId);
            			if(contactInfo != null)
            			{
            				Log.v("Sign", "Adding Gesture with ID = " + gestureId + " ...");
            				
            				// Removing first leaves the id with only the legacy gesture, even if
            				// the current store already held one under that id.
            				newGestureStore.removeGesture(gestureId);
            				newGestureStore.addGesture(gestureId, gesture);
            				
            				// The store is saved after each gesture, so gestures copied before a
            				// later failure stay stored.
            				final boolean saved = newGestureStore.save();
            				if(saved)
            				{
            					Log.v("Sign", "Gesture saved");
            				}
            				else
            				{
            					Log.v("Sign", "Failed saving Gesture!");
            				}
            			}
            		}
            		
            		// rename file
    				if(legacyGestureStoreFile.renameTo(new File(Environment.getExternalStorageDirectory(), SharedData.GESTURE_LIBRARY_PATH + "_legacy")))
    				{
    					Log.v("Sign", "Legacy Gesture Store renamed");
    				}
    				else
    				{
    					// If the rename fails the file stays in place, and the next connection
    					// runs the migration again; because each id is removed before it is added,
    					// a repeat run replaces gestures instead of adding more.
    					Log.v("Sign", "Could not rename legacy Gesture Store");
    				}
            	}
            	catch(Exception ex)
            	{
            		// An exception, for example from reading the legacy file, ends the migration
            		// before the rename, so the file is tried again on the next connection.
            		ex.printStackTrace();
            	}
            }
            else
            {
            	Log.v("Sign", "No legacy Gesture Store found. Nothing else special to see here.");
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mBoundService = null;
        }
    };

    void doBindService() {
        // Establish a connection with the service.
    	getApplicationContext().startService(new Intent(getApplicationContext(), SignService.class));
        bindService(new Intent(GettingStartedActivity.this, SignService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }
    
	@Override
	public int getLayoutXML() {
		return R.layout.getting_started_activity;
	}
	
	@Override
	public int getMenuId() {
		return 0;
	}
    
	
	// Amazon Kiwi Callbacks
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}	
	}
	public void onCreate(Bundle savedInstanceState) {
		onCreateGettingStartedActivity(savedInstanceState);
		Kiwi.onCreate(this, false);
	}
	public Dialog onCreateDialog(int id) {
		Dialog retval = null;
		retval = Kiwi.onCreateDialog(this, id);
		if (retval == null) {
			retval = super.onCreateDialog(id);	
		}
		return retval;
	}
	public void onDestroy() {
		onDestroyGettingStartedActivity();
		Kiwi.onDestroy(this);
	}
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
	
	
	
    protected void onCreateGettingStartedActivity(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
               
        setTitle(R.string.getting_started_title);
        
    	// Both buttons share one editor, and each commits its flag synchronously before finishing
    	// the screen.
    	final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
    	
    	// View elements
    	text = (TextView)findViewById(R.id.getting_started_text);
    	text2 = (TextView)findViewById(R.id.getting_started_text2);
    	
    	buttonDone = (Button)findViewById(R.id.getting_started_button_close);
    	buttonDone.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	edit.putBoolean("SHOW_GETTING_STARTED", false);//disable next time.
            	edit.commit();
            			
            	finish();  
            }  
         });
    	
    	buttonLater = (Button)findViewById(R.id.getting_started_button_later);
    	buttonLater.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	edit.putBoolean("SHOW_GETTING_STARTED", true); //enable next time
            	edit.commit();
            	finish();  
            }  
         }); 
    	
    	
    	
    	// Migrate gestures from the legacy store on external storage into the current store
    	Log.v("Sign", "Beginning Gesture migration...");
    	String state = Environment.getExternalStorageState();
		// The bind, and with it the migration, happens only when external storage is mounted.
		if (state.contentEquals(Environment.MEDIA_MOUNTED))
			doBindService();
    }
    
    protected void onDestroyGettingStartedActivity() 
    {
        // The base teardown runs first, then the service is unbound.
        super.onDestroy();
        
		doUnbindService();
    }
    
}//END GettingStartedActivity
