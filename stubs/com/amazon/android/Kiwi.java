package com.amazon.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

/**
 * Stand-in for the app store's DRM hooks, which the store injects into the app and no registry
 * serves. Every screen forwards its lifecycle here. It consumes no result, supplies no dialog and
 * never grants a licence: a screen that asks for the licence check is refused and closed.
 */
public final class Kiwi {

	private Kiwi() {
	}

	public static void onCreate(Activity activity, boolean checkLicense) {
		if (checkLicense) {
			activity.finish();
		}
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static Dialog onCreateDialog(Activity activity, int id) {
		return null;
	}
}
