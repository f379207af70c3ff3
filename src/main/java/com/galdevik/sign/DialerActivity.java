/*
 * Runs a gesture-driven dialer screen: a sign drawn on the overlay is sent to the bound
 * SignService, and the match result leads to a call, a text, or a choice or confirmation screen.
 * Matched contacts are stored in a static list before any child screen starts;
 * DialerChoiceActivity reads that list, and results come back under request code 1 as index-based
 * result codes. Any user interaction resets a 15 second timer. The screen closes when that timer
 * fires, when the screen turns off, or after a call or text is launched. Each lifecycle callback
 * runs the dialer's own step and then the matching Kiwi hook.
 */
package com.galdevik.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.galdevik.sign.data.GestureContactPhoneData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DialerActivity extends Activity implements GestureOverlayView.OnGesturePerformedListener {
	
	/**
	 * Result codes DialerChoiceActivity returns in call mode; onActivityResultDialerActivity maps
	 * option 1 and 2 to list indices 0 and 1 and cancel to a timeout reset.
	 */
	public static final int DIAL_OPTION_1 = 5;
	public static final int DIAL_OPTION_2 = 6;
	public static final int DIAL_CANCEL = 7;
	
	/**
	 * SMS counterparts, returned when the choice screen was started with an action; their values
	 * are distinct from the DIAL codes, so one handler tells the two families apart.
	 */
	public static final int SMS_OPTION_1 = 81;
	public static final int SMS_OPTION_2 = 82;
	public static final int SMS_CANCEL = 83;
	
	/**
	 * Patterns alternate wait and vibrate times in milliseconds and are played once (repeat index
	 * -1): no match is 0 wait, 125 on, 75 off, 125 on, so two pulses; multiple matches give three
	 * pulses; a match is one 250 ms pulse.
	 */
	private static final long [] VIBRATE_NO_MATCH = new long [] {0, 125, 75, 125};
	private static final long [] VIBRATE_MULTIPLE_MATCHES = new long [] {0, 125, 75, 125, 75, 125};
	private static final long [] VIBRATE_MATCH = new long [] {0, 250};
	
	private final String TAG = DialerActivity.class.getSimpleName();
	
	/**
	 * Holds the contacts from the latest gesture result and is replaced before any child screen
	 * starts, so the index in a returned result code points into this list.
	 */
	private static ArrayList<GestureContactPhoneData> sGestureContacts = new ArrayList<GestureContactPhoneData>();
	
	public static ArrayList<GestureContactPhoneData> getGestureContacts() {
		return sGestureContacts;
	}
	
	private SharedPreferences mSharedPrefs;
	
	/**
	 * Reloaded from the hapticFeedback preference in onCreate and onResume, so a change made in
	 * settings applies on return.
	 */
	private boolean isHapticEnabled = false;
	
	private Vibrator mVibrator;
	
	private static final int DIAL_MODE_CALL = 0;
	private static final int DIAL_MODE_TEXT = 1;
	
	/**
	 * Holds DIAL_MODE_CALL or DIAL_MODE_TEXT. It decides whether a match calls or texts and
	 * whether the choice screen gets an action.
	 */
	private int dialMode;
	
	private GestureOverlayView gestureView;
	
	private ImageButton
		buttonBack,
		buttonSettings,
		buttonManageContacts;
	
	private ImageView
		buttonCall,
		buttonText;
	
	/**
	 * 15000 ms, so the dialer closes after 15 seconds without interaction.
	 */
	private static final long DIAL_SCREEN_TIMEOUT = 15000;
	
	// Closes the dialer when the screen timeout elapses
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			
			finish();
		}
	};
	/**
	 * A daemon timer thread, so it does not keep the process alive; one Timer is reused for every
	 * timeout and cancelled in onDestroy.
	 */
	Timer timer = new Timer( true );
	
	private SignService mBoundService;
	private boolean mIsBound = false;
	
	/**
	 * mBoundService stays null until connection and after disconnection; onGesturePerformed
	 * ignores signs while it is null.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
        
		public void onServiceConnected( ComponentName className, IBinder service ) {
            
        	mBoundService = ( ( SignService.SignBinder ) service ).getService();
        }

        public void onServiceDisconnected( ComponentName className ) {
            
        	mBoundService = null;
        }
    };
	
	/**
	 * ACTION_CALL with a tel: URI places the call directly instead of opening the dial pad, and
	 * the dialer then finishes.
	 */
	private void makeCall( String number ) {
		
		Intent callIntent = new Intent( Intent.ACTION_CALL );
		callIntent.setData( Uri.parse( "tel:" + number ) );
		callIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( callIntent );
		finish();
	}
	
	/**
	 * Reset the screen timeout
	 */
	private void resetTimeout() {
		
		// Cancel and purge remove the pending task from the timer's queue. A new TimerTask is
		// built because a cancelled task cannot be scheduled again, so each reset restarts the
		// full 15 seconds.
		task.cancel();
		timer.purge();
		task = new TimerTask() {
		
			@Override
			public void run() {
		
				finish();
			}
		};
		timer.schedule( task, DIAL_SCREEN_TIMEOUT );
	}
	
	/**
	 * The selected mode gets its "on" image and the other button gets its normal selector. Any
	 * other value is stored but leaves both images unchanged.
	 */
	final void setDialMode( int aCallTextMode ) {
		
		dialMode = aCallTextMode;
		
		if( dialMode == DIAL_MODE_CALL ) {
			
			buttonCall.setImageResource( R.drawable.call_btn_on );
			buttonText.setImageResource( R.drawable.text_btn_bg_selector );
		}
		else if( dialMode == DIAL_MODE_TEXT ) {
			
			buttonCall.setImageResource( R.drawable.call_btn_bg_selector );
			buttonText.setImageResource( R.drawable.text_btn_on );
		}
	}
	
	private static void setGestureContacts( GestureContactPhoneData agc ) {
		
		// Replacing the list with one entry puts the single match at index 0.
		getGestureContacts().clear();
		getGestureContacts().add( agc );
	}
	
	private static void setGestureContacts( ArrayList<GestureContactPhoneData> gcList ) {
		
		// Copies the matches into the shared list instead of keeping the caller's list.
		getGestureContacts().clear();
		getGestureContacts().addAll( gcList );
	}
	
	void doBindService() {
		
		// Starting the service as well as binding it; BIND_AUTO_CREATE creates it if needed.
		// mIsBound is set right away so doUnbindService unbinds only once.
		getApplicationContext().startService( new Intent( getApplicationContext(), SignService.class ) );
		bindService( new Intent( this, SignService.class ), mConnection, Context.BIND_AUTO_CREATE );
        mIsBound = true;
	}
	
	void doUnbindService() {
		
		if( mIsBound ) {
			
			unbindService( mConnection );
			mIsBound = false;
		}
	}
	
	private BroadcastReceiver mScreenOffIntentReceiver;
	
	BroadcastReceiver getScreenOffIntentReceiver() {
		
		// Built once and reused, because unregisterReceiver must receive the same instance that
		// was registered.
		if( mScreenOffIntentReceiver == null ) {
			
			mScreenOffIntentReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive( Context context, Intent intent ) {

					String action = intent.getAction();

					if( action.equals( Intent.ACTION_SCREEN_OFF ) ) {

						finish();
					}
				}
			};
		}
		
		return mScreenOffIntentReceiver;
	}
	
	public Vibrator getVibrator() {
		
		if( mVibrator == null ) {
			
			mVibrator = ( Vibrator ) getSystemService( Context.VIBRATOR_SERVICE );
		}
		
		return mVibrator;
	}
	
	public void initiateChooseContact( ArrayList<GestureContactPhoneData> gcList ) {
		
		setGestureContacts( gcList );
		
		// In text mode ACTION_SENDTO is set only as a signal for the choice screen to return SMS
		// codes. The result arrives in onActivityResultDialerActivity under request code 1.
		Intent choiceIntent = new Intent( this, DialerChoiceActivity.class );
		if( dialMode == DIAL_MODE_TEXT ) {
			
			choiceIntent.setAction( Intent.ACTION_SENDTO );
		}
		startActivityForResult( choiceIntent, 1 );
	}
	
	public void initiateContact( GestureContactPhoneData agc ) {
		
		setGestureContacts( agc );
		
		// The preference is stored as a string. A value of 0 calls at once without confirmation,
		// and a non-numeric value would throw NumberFormatException.
		int buttonCount = Integer.parseInt( mSharedPrefs.getString( "confirmationLength", "3" ) );
		
		if( dialMode == DIAL_MODE_CALL ) {
			
			if( buttonCount == 0 ) {
				
				makeCall( agc.number );
			}
			else {
				
				Intent dialerConfirmationIntent = new Intent( this, DialerConfirmationActivity.class );
				startActivityForResult( dialerConfirmationIntent, 1 );
			}
		}
		else if( dialMode == DIAL_MODE_TEXT ) {

			// Text mode skips confirmation: it opens the messaging screen for the number and
			// closes the dialer.
			Intent smsIntent = new Intent( Intent.ACTION_SENDTO );
			smsIntent.setData( Uri.parse( "sms:" + agc.number ) );
			smsIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			startActivity( smsIntent );
			finish();
		}
	}
	
	/**
	 * Only request code 1 is handled. An unlisted result code, such as the platform's cancel code
	 * from a back press, does nothing and leaves the timer as it was.
	 */
	protected void onActivityResultDialerActivity( int requestCode, int resultCode, Intent data ) {
		
		if( requestCode == 1 ) {
			
			if( resultCode == DIAL_OPTION_1 ) {
				
				makeCall( getGestureContacts().get( 0 ).number );
			}
			else if( resultCode == DIAL_OPTION_2 ) {
				
				makeCall( getGestureContacts().get( 1 ).number );
			}
			else if( resultCode == DIAL_CANCEL ) {
				
				resetTimeout();
			}
			else if( resultCode == SMS_OPTION_1 ) {
				
				Intent smsIntent = new Intent( Intent.ACTION_SENDTO );
				smsIntent.setData( Uri.parse( "sms:" + getGestureContacts().get( 0 ).number ) );
				smsIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				startActivity( smsIntent );
				finish();
			}
			else if( resultCode == SMS_OPTION_2 ) {
				
				Intent smsIntent = new Intent( Intent.ACTION_SENDTO );
				smsIntent.setData( Uri.parse( "sms:" + getGestureContacts().get( 1 ).number ) );
				smsIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				startActivity( smsIntent );
				finish();
			}
			else if( resultCode == SMS_CANCEL ) {
				
				resetTimeout();
			}
		}
	}
	
	public void onCreateDialerActivity( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState );
		
		// The service is bound first so it can be connected by the time a sign is drawn.
		doBindService();
		
		setContentView( R.layout.dialer_activity );
		
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences( this );
		
		IntentFilter filter = new IntentFilter();
		filter.addAction( Intent.ACTION_SCREEN_OFF );
		
		registerReceiver( getScreenOffIntentReceiver(), filter );
		
		gestureView = ( GestureOverlayView ) findViewById( R.id.gestures );
		
		buttonBack = ( ImageButton ) findViewById( R.id.main_back_button );
		buttonSettings = ( ImageButton ) findViewById( R.id.button_settings );
		buttonManageContacts = ( ImageButton ) findViewById( R.id.button_manage_contacts );
		
		buttonCall = ( ImageView ) findViewById( R.id.button_call );
		buttonText = ( ImageView ) findViewById( R.id.button_text );
		
		buttonCall.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {

				setDialMode( DIAL_MODE_CALL );
			}
		} );
		
		buttonText.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {

				setDialMode( DIAL_MODE_TEXT );
			}
		} );
		
		gestureView.addOnGesturePerformedListener( this );
		
		buttonBack.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				
				finish();
			}
		} );
		
		buttonManageContacts.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {

				Intent intent = new Intent( DialerActivity.this, ContactsActivity.class );
				startActivity( intent );
			}
		} );
		
		buttonSettings.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {

				Intent intent = new Intent( DialerActivity.this, SettingsActivity.class );
				startActivity( intent );
			}
		} );
		
		// The preference is compared case-insensitively with the SettingsActivity constants, and
		// an unknown value falls back to call mode.
		String dialModePreference = mSharedPrefs.getString( "dialMode", SettingsActivity.DIAL_MODE_CALL );
		
		if( dialModePreference.equalsIgnoreCase( SettingsActivity.DIAL_MODE_CALL ) ) {
			
			setDialMode( DIAL_MODE_CALL );
		}
		else if( dialModePreference.equalsIgnoreCase( SettingsActivity.DIAL_MODE_TEXT ) ) {
			
			setDialMode( DIAL_MODE_TEXT );
		}
		else {
			
			// Default mode is call
			setDialMode( DIAL_MODE_CALL );
		}
		
		isHapticEnabled = mSharedPrefs.getBoolean( "hapticFeedback", false );
		
		// First timeout; onStart replaces it through resetTimeout.
		timer.schedule( task, DIAL_SCREEN_TIMEOUT );
		
		String versionCode = "";
		
		try {
			
			versionCode = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
		} 
		catch( PackageManager.NameNotFoundException e ) {
			
			e.printStackTrace();
		}
		
		boolean shouldShowGettingStarted = false;
		
		// A versionName that differs from the stored LAST_VERSION, as on first run or after an
		// update, is saved with a synchronous commit and triggers the getting-started screen.
		if( !mSharedPrefs.getString( "LAST_VERSION", "" ).equals( versionCode ) ) {
			
			shouldShowGettingStarted = true;
			
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putString( "LAST_VERSION", versionCode );
			editor.commit();
		}
		
		// The getting-started screen also appears on every create while SHOW_GETTING_STARTED is
		// true, which is its value when unset.
		if( shouldShowGettingStarted || mSharedPrefs.getBoolean( "SHOW_GETTING_STARTED", true ) ) {
			
			Intent gettingStartedIntent = new Intent();
			gettingStartedIntent.setClass( getApplicationContext(), GettingStartedActivity.class );
			startActivity( gettingStartedIntent );
		}
	}
	
	protected void onDestroyDialerActivity() {
		
		super.onDestroy();
		
		// Cancelling the timer ends its thread and discards any pending timeout.
		timer.cancel();
		
		doUnbindService();
	}
	
	@Override
	public void onGesturePerformed( GestureOverlayView overlay, Gesture gesture ) {
		
		// At most MAX_STROKES strokes reach matching; a longer sign is rejected before the service
		// is asked.
		if( gesture.getStrokesCount() > MultistrokeGestureStore.MAX_STROKES ) {
			
			if( isHapticEnabled ) {
				
				getVibrator().vibrate( VIBRATE_NO_MATCH, -1 );
			}
			
			Toast.makeText( this, "Signs may not exceed 8 strokes", Toast.LENGTH_LONG ).show();
		}
		else {

			// The threshold is read fresh for each sign, with a default of 50, and is passed
			// unchanged to analyzeGesture.
			int threshold = Integer.parseInt( mSharedPrefs.getString( "gestureThreshold", "50" ) );
			
			// Without a connected service there are no signs to match, so the sign is ignored.
			if( mBoundService == null ) {
				
				return;
			}
			
			SignService.GestureResult gr = mBoundService.analyzeGesture( gesture, threshold );
			
			// Not found gives two pulses and a toast; exact goes to the single best match;
			// multiple sends all matches to the choice screen.
			if( gr.getResultCode() == SignService.GestureResult.RESULT_NOT_FOUND ) {
				
				if( isHapticEnabled ) {
					
					getVibrator().vibrate( VIBRATE_NO_MATCH, -1 );
				}
				
				Toast.makeText( this, "No matches", Toast.LENGTH_SHORT ).show();
			}
			else if( gr.getResultCode() == SignService.GestureResult.RESULT_EXACT ) {
				
				if( isHapticEnabled ) {
					
					getVibrator().vibrate( VIBRATE_MATCH, -1 );
				}
				
				initiateContact( gr.getBestMatch() );
			}
			else if( gr.getResultCode() == SignService.GestureResult.RESULT_MULTIPLE ) {
				
				if( isHapticEnabled ) {
					
					getVibrator().vibrate( VIBRATE_MULTIPLE_MATCHES, -1 );
				}
				
				initiateChooseContact( gr.getAllMatches() );
			}
		}
	}
	
	protected void onPauseDialerActivity() {
		
		super.onPause();
		
		// Cancels the pending timeout while the screen is not in front; the receiver is
		// unregistered here and registered again in onResume.
		task.cancel();
		
		unregisterReceiver( getScreenOffIntentReceiver() );
	}
	
	protected void onResumeDialerActivity() {
		
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction( Intent.ACTION_SCREEN_OFF );
		
		registerReceiver( getScreenOffIntentReceiver(), filter );
		
		// Mode and haptic settings are reloaded so changes made in SettingsActivity show on
		// return.
		String dialModePreference = mSharedPrefs.getString( "dialMode", SettingsActivity.DIAL_MODE_CALL );
		
		if( dialModePreference.equalsIgnoreCase( SettingsActivity.DIAL_MODE_CALL ) ) {
			
			setDialMode( DIAL_MODE_CALL );
		}
		else if( dialModePreference.equalsIgnoreCase( SettingsActivity.DIAL_MODE_TEXT ) ) {
			
			setDialMode( DIAL_MODE_TEXT );
		}
		else {
			
			// Default mode is call
			setDialMode( DIAL_MODE_CALL );
		}
		
		isHapticEnabled = mSharedPrefs.getBoolean( "hapticFeedback", false );
	}
	
	protected void onStartDialerActivity() {
		
		super.onStart();
		
		// Reset the timeout when the screen first comes up
		resetTimeout();
	}
	
	@Override
	public void onUserInteraction() {
		
		super.onUserInteraction();
		
		// Any touch or key press restarts the 15 second timeout.
		resetTimeout();
	}
	
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Kiwi gets the result first, and the dialer's own handling runs only when Kiwi returns
		// false.
		if( !Kiwi.onActivityResult( this, requestCode, resultCode, data ) ) {
			onActivityResultDialerActivity( requestCode, resultCode, data );
		}
	}
	
	public void onCreate( Bundle savedInstanceState ) {
		// The dialer's own step runs first and calls super; the Kiwi hook follows. The remaining
		// lifecycle methods use the same order.
		onCreateDialerActivity( savedInstanceState );
		Kiwi.onCreate( this, false );
	}
	
	public Dialog onCreateDialog( int id ) {
		// Uses Kiwi's dialog for this id if it returns one, otherwise the default.
		Dialog d = Kiwi.onCreateDialog( this, id );
		return d != null ? d : super.onCreateDialog( id );
	}
	
	public void onDestroy() {
		onDestroyDialerActivity();
		Kiwi.onDestroy( this );
	}
	
	public void onPause() {
		onPauseDialerActivity();
		Kiwi.onPause( this );
	}
	
	public void onResume() {
		onResumeDialerActivity();
		Kiwi.onResume( this );
	}
	
	public void onStart() {
		onStartDialerActivity();
		Kiwi.onStart( this );
	}
	
	public void onStop() {
		super.onStop();
		Kiwi.onStop( this );
	}
}
