/*
 * Shows the first contact in DialerActivity's gesture contact list with a countdown, then returns
 * a result to the caller. The result is DIAL_OPTION_1 when Call is pressed or the countdown runs
 * out, and DIAL_CANCEL when Cancel is pressed or the screen pauses. A background thread sleeps
 * between ticks and posts each new remaining count through the handler. The button listeners and
 * onPause finish the activity on the UI thread, and the thread checks for that after each sleep.
 * Kiwi calls follow each lifecycle step.
 */
package com.galdevik.sign;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.galdevik.sign.data.GestureContactPhoneData;

public class DialerConfirmationActivity extends BaseActivity {
	
	private final String TAG = "DialerConfirmationActivity";
	
	private SharedPreferences sharedPrefs;
	
	Button buttonCall;
	Button buttonCancel;
	TextView counterTextView;
	TextView nameTextView;
	
	LinearLayout buttonsLayout;
	
	/**
	 * Number of countdown ticks, read from the confirmationLength preference, which is stored as a
	 * string and defaults to "3".
	 */
	int confirmationDuration;
	/**
	 * Ticks done so far. The countdown thread writes it, and the posted runnables read it to show
	 * confirmationDuration minus it.
	 */
	int dialCounter = 0;
	
	
	 // Handler used to execute code on the UI thread 
    Handler handler = new Handler();

	
	@Override
	public int getLayoutXML() {
		return R.layout.dialer_confirmation_activity;
	}
	
	@Override
	public int getMenuId() {
		return 0;
	}


	
	// AmazonKiwi Callbacks
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees the result first, and the base class handles it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	public void onCreate(Bundle savedInstanceState) {
		// The helper calls super.onCreate, so the base setup is done before Kiwi.onCreate runs.
		onCreateDialerConfirmationActivity(savedInstanceState);
		Kiwi.onCreate(this, false);
	}
	public Dialog onCreateDialog(int id) {
		Dialog retval = null;
		// Kiwi may supply the dialog for this id; when it returns null, the base class builds it.
		retval = Kiwi.onCreateDialog(this, id);
		if (retval == null) {
			retval = super.onCreateDialog(id);	
		}
		return retval;
	}
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
	public void onPause() {
		// The helper calls super.onPause and finishes the activity before Kiwi is told about the
		// pause.
		onPauseDialerConfirmationActivity();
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
	
	
	
	
    protected void onCreateDialerConfirmationActivity(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Integer.parseInt throws NumberFormatException if the stored string is not a whole
        // number.
        confirmationDuration = Integer.parseInt(sharedPrefs.getString("confirmationLength", "3")); 
        
        buttonsLayout = (LinearLayout)findViewById(R.id.dialer_confirmation_layout_buttons);
        counterTextView = (TextView)findViewById(R.id.dialer_confirmation_textview_counter);
        nameTextView = (TextView)findViewById(R.id.dialer_confirmation_textview_name);
        
        buttonCall = (Button)findViewById(R.id.dialer_confirmation_button_call_accept);
        buttonCancel = (Button)findViewById(R.id.dialer_confirmation_button_cancel);
        
        // Expects DialerActivity.getGestureContacts() to hold at least one entry, and shows the
        // first entry's name and number on two lines.
        nameTextView.setText(DialerActivity.getGestureContacts().get(0).fullName + "\n" + DialerActivity.getGestureContacts().get(0).number);
        
        buttonCall.setOnClickListener(new View.OnClickListener() {  
        	
            @Override  
            public void onClick(View v) {  
            	// The countdown also accepts when it finishes.
            	setResult(DialerActivity.DIAL_OPTION_1);
            	finish();  
            }  
         }); 	
        
        buttonCancel.setOnClickListener(new View.OnClickListener()  {  
            
        	@Override  
            public void onClick(View v) {  
            	setResult(DialerActivity.DIAL_CANCEL);
            	finish();  
            }  
         }); 	
        
        
        // Count down, then accept the call
        new Thread(new Runnable() {
        
        	// The first tick waits 1.5 s and later ticks wait 1 s. With the default of 3, the
        	// counter reads 3, then 2 at 1.5 s, 1 at 2.5 s and 0 at 3.5 s, and then the call is
        	// accepted. An interrupt cuts a sleep short, but that tick still counts.
        	public int doWork() {
	            try {
	            	if(dialCounter > 0) {
	            		Thread.sleep(1000);
	            	}
	            	else {
	            		Thread.sleep(1500);
	            	}
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            return ++dialCounter;
	        }

			public void run() {
				// Views are set on the UI thread only, through the handler.
				handler.post(new Runnable() {
					public void run() {
						counterTextView.setText(Integer.toString(confirmationDuration-dialCounter));
					}
			    });
				// If confirmationDuration is 0 or less, the loop is skipped and the call is
				// accepted at once.
				while (dialCounter < confirmationDuration){
					dialCounter = doWork();
					
					// Call, Cancel or a pause finished the screen, so the countdown ends here.
					if (isFinishing()) {
						return;
					}
					
					// Update the counter
					handler.post(new Runnable() {
						public void run() {
							counterTextView.setText(Integer.toString(confirmationDuration-dialCounter));
						}
				    });
			    }
				
				// Reached only when the countdown ends before anything else finishes the screen.
				setResult(DialerActivity.DIAL_OPTION_1);
				finish();
			}
        }).start();
        
    }// END onCreateDialerConfirmationActivity
    
    
    
    protected void onPauseDialerConfirmationActivity() 
    {
        super.onPause();
        // Any pause counts as a cancel, so leaving the screen ends the confirmation.
        setResult(DialerActivity.DIAL_CANCEL);
        finish();
    }
    
}//END DialerConfirmationActivity
