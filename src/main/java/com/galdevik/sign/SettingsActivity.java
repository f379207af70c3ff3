/*
 * Shows the app's preference screen and ties it to SignService. The service is started and bound
 * when the screen is created and unbound when it is destroyed, and the quickStart preference moves
 * it into or out of the foreground through the bound reference. Every lifecycle callback, along
 * with activity results and dialogs, is also passed to Kiwi. When SharedData.msIsLiteVersion is
 * set, an extra preference that opens the store listing is appended, and the Help and About
 * preferences open their own activities.
 */
package com.galdevik.sign;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.amazon.android.Kiwi;
import com.galdevik.sign.data.SharedData;

public class SettingsActivity extends PreferenceActivity {

	public static final String  DIAL_MODE_CALL = "call";
	public static final String 	DIAL_MODE_TEXT = "text";
	public static final int 	VIEW_MODE_TRANSLUCENT = 0;
	public static final int 	VIEW_MODE_OPAQUE = 1;
	
	/**
	 * This flag is true between doBindService and doUnbindService, so unbindService is called at
	 * most once for each bind.
	 */
	private boolean 	mIsBound = false;
	SignService 		mBoundService;
	
	void doBindService() {
	    // Starting the service as well as binding it keeps the service running after this activity
	    // unbinds, until it is stopped.
	    getApplicationContext().startService(new Intent(getApplicationContext(), SignService.class));
	    
		bindService(new Intent(this, 
							   SignService.class), 
					mConnection, 
					 Context.BIND_AUTO_CREATE);
	    mIsBound = true;
	}

	void doUnbindService() {
	    // unbindService throws IllegalArgumentException for a connection that is not bound, and
	    // this flag prevents that call.
	    if (mIsBound) {
	      unbindService(mConnection);
	      mIsBound = false;
	    }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Kiwi gets the result first; the superclass sees it only when Kiwi reports it unhandled.
	    if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
	        super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // onCreateSettingsActivity calls super.onCreate, so the framework setup is finished before
	    // Kiwi.onCreate runs.
	    onCreateSettingsActivity(savedInstanceState);
	    Kiwi.onCreate(this, false);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
	    // Kiwi may supply the dialog for this id; otherwise the default dialog is used.
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    return dialog != null ? dialog : super.onCreateDialog(id);
	}
	 
	/**
	 * mBoundService is set while the connection is up; it is null before the first connection and
	 * after a disconnect.
	 */
	private  ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder readBinder) {
	        // This is called when the connection with the service has been
	        // established, giving us the service object we can use to
	        // interact with the service.  Because we have bound to a explicit
	        // service that we know is running in our own process, we can
	        // cast its IBinder to a concrete class and directly access it.
	        mBoundService = ((SignService.SignBinder)readBinder).getService();
	    }

	    public void onServiceDisconnected(ComponentName className) {
	        // This is called when the connection with the service has been
	        // unexpectedly disconnected.
	        mBoundService = null;
	    }
	};
	
	
	protected void onCreateSettingsActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Binding only starts here; mBoundService is filled in later by mConnection once the
		// service connects.
		doBindService();
		
		addPreferencesFromResource(R.xml.preferences);
	    if (SharedData.msIsLiteVersion) {
		    Preference pref = new Preference(getApplicationContext());
		    pref.setTitle("Upgrade to Premium");
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse("market://details?id=com.galdevik.sign"));
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    pref.setIntent(intent);
		    // Order 6 places this entry among the screen's preferences according to their order
		    // values.
		    pref.setOrder(6);
		    getPreferenceScreen().addPreference(pref);
	    }
	    
		//  Toggle the foreground service method.
	    Preference quickStart = findPreference("quickStart");
	    quickStart.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences sharedPrefs = PreferenceManager
		                .getDefaultSharedPreferences(getApplicationContext());
				// The stored quickStart value decides the action: false stops the service's
				// foreground mode and true starts it.
				if(!sharedPrefs.getBoolean("quickStart", false)){
					mBoundService.stopForeground();
				}
				else {
					mBoundService.runInForeground();
				}
				
				// Returning false leaves the click unhandled here, so the preference's default
				// click behaviour still runs.
				return false;
			}
	    });
	    
	    //  Launch Help activity.
	    Preference help = findPreference("help");
	    help.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				Intent intentHelp = new Intent(getApplicationContext(), HelpActivity.class);
				startActivity(intentHelp);
				
				return false;
			}
	    });
	    
	  //  Launch About activity.
	    Preference about = findPreference("about");
	    about.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				Intent intentAbout = new Intent(getApplicationContext(), AboutActivity.class);
				startActivity(intentAbout);
				
				return false;
			}
	    });
	}
	@Override
	public void onDestroy() {
	    onDestroySettingsActivity();
	    Kiwi.onDestroy(this);
	}
	
	protected void onDestroySettingsActivity() {
		// super.onDestroy runs before the unbind, and Kiwi.onDestroy runs after both.
		super.onDestroy();
		
		doUnbindService();
	}
	
	/**
	 * Each of the remaining lifecycle callbacks calls the superclass first and then forwards the
	 * event to Kiwi.
	 */
	@Override
	public void onPause() {
	    super.onPause();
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
