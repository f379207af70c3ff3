/*
 * Shows the first two entries of DialerActivity's shared contact list as buttons, each labelled
 * with name and number. A tap sets option 1, option 2 or cancel as the result and closes the
 * screen. The SMS or DIAL code family depends on whether the launching intent carried an action.
 * Leaving the screen by any pause reports a cancel.
 */
package com.galdevik.sign;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.galdevik.sign.data.GestureContactPhoneData;

public class DialerChoiceActivity extends BaseActivity {
	
	Button buttonCall, buttonAltCall, buttonCancel;
	
	LinearLayout buttonsLayout;
	
	TextView nameTextView, counterTextView;
	
	/**
	 * Selects which result-code family every button and onPause report.
	 */
	boolean mIsSMS = false;
	
	public int getLayoutXML() {
		
		return R.layout.dialer_choice_activity;
	}
	
	public int getMenuId() {
		
		return 0;
	}
	
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
		// Kiwi sees the result first, and the superclass handles it only when Kiwi returns false.
		if( Kiwi.onActivityResult( this, requestCode, resultCode, data ) == false ) {

			super.onActivityResult( requestCode, resultCode, data );
		}
	}
	
	public void onCreate( Bundle savedInstanceState ) {
		
		onCreateDialerChoiceActivity( savedInstanceState );
		Kiwi.onCreate( this, false );
	}
	
	protected void onCreateDialerChoiceActivity( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// Any action on the launching intent switches to the SMS result codes. DialerActivity
		// sets one in text mode; in call mode it sets none, so this screen gets the DIAL codes.
		if( getIntent().getAction() != null ) {

			mIsSMS = true;
		}
		else {

			mIsSMS = false;
		}
		
		buttonsLayout = ( LinearLayout ) findViewById( R.id.dialer_choice_layout_buttons );
		
		nameTextView = ( TextView ) findViewById( R.id.dialer_choice_textview );
		
		buttonCall = ( Button ) findViewById( R.id.dialer_choice_button_call_accept1 );
		buttonAltCall = ( Button ) findViewById( R.id.dialer_choice_button_call_accept2 );
		buttonCancel = ( Button ) findViewById( R.id.dialer_choice_button_cancel );
		
		if( mIsSMS ) {

			buttonCancel.setText( "Cancel SMS" );
		}
		
		// Expects the shared list to hold at least two contacts, at indices 0 and 1, as
		// DialerActivity fills it from all matches before starting this screen.
		GestureContactPhoneData firstContact = DialerActivity.getGestureContacts().get( 0 );
		buttonCall.setText( firstContact.fullName + "\n" + firstContact.number );
		
		buttonCall.setOnClickListener( new View.OnClickListener() {

			public void onClick( View v ) {
				
				// Returns option 1, which DialerActivity maps to the entry at index 0, then
				// closes.
				if( mIsSMS ) {

					setResult( DialerActivity.SMS_OPTION_1 );
				}
				else {

					setResult( DialerActivity.DIAL_OPTION_1 );
				}
				
				finish();
			}
		} );
		
		GestureContactPhoneData secondContact = DialerActivity.getGestureContacts().get( 1 );
		buttonAltCall.setText( secondContact.fullName + "\n" + secondContact.number );
		
		buttonAltCall.setOnClickListener( new View.OnClickListener() {

			public void onClick( View v ) {
				
				// Returns option 2, which DialerActivity maps to index 1.
				if( mIsSMS ) {

					setResult( DialerActivity.SMS_OPTION_2 );
				}
				else {

					setResult( DialerActivity.DIAL_OPTION_2 );
				}
				
				finish();
			}
		} );
		
		buttonCancel.setOnClickListener( new View.OnClickListener() {

			public void onClick( View v ) {
				
				if( mIsSMS ) {

					// A cancel makes DialerActivity restart its timeout instead of calling or
					// texting.
					setResult( DialerActivity.SMS_CANCEL );
				}
				else {

					setResult( DialerActivity.DIAL_CANCEL );
				}
				
				finish();
			}
		} );
	}
	
	public Dialog onCreateDialog( int id ) {
		Dialog d = Kiwi.onCreateDialog( this, id );
		return d != null ? d : super.onCreateDialog( id );
	}
	
	public void onDestroy() {
		
		super.onDestroy();
		Kiwi.onDestroy( this );
	}
	
	public void onPause() {
		onPauseDialerChoiceActivity();
		Kiwi.onPause( this );
	}
	
	protected void onPauseDialerChoiceActivity() {
		
		super.onPause();
		
		// Any pause, such as the screen turning off or another screen coming forward, reports a
		// cancel and closes this screen, so it never stays open in the background.
		if( mIsSMS ) {

			setResult( DialerActivity.SMS_CANCEL );
		}
		else {

			setResult( DialerActivity.DIAL_CANCEL );
		}
		
		finish();
	}
	
	public void onResume() {
		
		super.onResume();
		Kiwi.onResume( this );
	}
	
	public void onStart() {
		
		super.onStart();
		Kiwi.onStart( this );
	}
	
	public void onStop() {
		
		super.onStop();
		Kiwi.onStop( this );
	}
}
