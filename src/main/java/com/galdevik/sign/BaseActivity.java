package com.galdevik.sign;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Shows the layout that the screen names. A screen that sets mHasTitle to false before
 * super.onCreate has no title bar.
 */
public abstract class BaseActivity extends Activity {

	protected boolean mHasTitle = true;

	public abstract int getLayoutXML();

	public abstract int getMenuId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!mHasTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		setContentView(getLayoutXML());
	}
}
