package com.galdevik.sign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStateBroadcastReceiver";

	private static boolean msIsNoCallLog = false;
	

	public static void setNoCallLog() {
		msIsNoCallLog = true;
	}

	/**
	 * Only the idle state acts; the ringing and off-hook branches read the number and do nothing
	 * with it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		//TelephonyManager is the class which assists with tracking call state
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		//if the phone state is ringing, look up the incoming number
		if(telephony.getCallState() == TelephonyManager.CALL_STATE_RINGING){
			String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);            
		}
		
		
		//if the call state is idle, then the call ended. If the "callLog" option is set, go to the home screen
		else if(telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE){
			String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// A request through setNoCallLog(), or the stored "callLog" preference, goes home once.
			msIsNoCallLog |= sharedPrefs.getBoolean("callLog",false);
			if(msIsNoCallLog){
				msIsNoCallLog = false;
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				// NEW_TASK is needed to start an activity from a receiver context.
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(home);
			}
		}
		
		//if the call state is off hook, then the user is in a call
		else if (telephony.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK ){
			String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		}
	}
}
