/*
 * Stores the gesture threshold as an int in a private preferences file named after the app's
 * package, and returns 50 when none has been saved.
 */
package com.galdevik.sign;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPref {

	private static final String THRESHOLD = "GESTURE_THRESHOLD";
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	
	public MySharedPref(Context c) {
		  mSharedPreferences = c
	                .getSharedPreferences(c.getApplicationContext().getPackageName(),
	                            Context.MODE_PRIVATE);
		  mEditor = mSharedPreferences.edit();
		
	}
		public int getThreshold () {
			return mSharedPreferences.getInt(THRESHOLD, 50);
		}
		
		public void setThreshold(int threshold) {
			mEditor.putInt(THRESHOLD, threshold);
			// commit writes synchronously, so the new value is stored before this method returns.
			mEditor.commit();
		}
}
