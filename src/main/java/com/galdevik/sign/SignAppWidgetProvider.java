/*
 * Sets up every instance of this app widget so that tapping its gestureButton launches
 * DialerActivity in a new task without a transition animation.
 */
package com.galdevik.sign;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class SignAppWidgetProvider extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Clicking the widget opens the dialer
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sign_appwidget);
		// Updating by ComponentName instead of by appWidgetIds applies the same views to all
		// instances of this provider.
		ComponentName me = new ComponentName(context, SignAppWidgetProvider.class);
		
		Intent intent = new Intent(context, DialerActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// With request code 0 and no flags, repeated updates get back the matching PendingIntent
		// for the same intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.gestureButton, pendingIntent);

        appWidgetManager.updateAppWidget(me, views);
	}

}
