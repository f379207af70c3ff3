/*
 * Walks the app's screens on Robolectric the way a launcher would. It opens the activity named by
 * the launcher intent, runs its main looper, saves a PNG of its window, then opens whichever
 * activity that screen started, until a screen starts none. Storage, contacts and the service are
 * set up before the first screen opens.
 */
package com.galdevik.sign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the app as a phone's launcher does, on Robolectric, and writes a PNG of each
 * screen that it opened under target/screens. Not a test: it asserts nothing. Run it with
 * mvn test -Dtest=Start (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Reports external storage as mounted for any screen that checks it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.registerContacts();
		Host.startService();

		Intent launch = Host.launcherIntent();
		// The start screen is whatever class the launcher intent's component names; setup takes it
		// through create, start and resume.
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		while (screen != null) {
			// Runs posted work so the drawing and any started activity reflect what the screen did
			// on opening.
			shadowOf(screen.getMainLooper()).idle();
			System.out.println("Opened " + screen.getClass().getSimpleName() + ": " + screenshot(screen));
			// Only the next started activity is followed, so a screen that starts none ends the
			// walk.
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static String screenshot(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the view is drawn onto it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Files are named by the screen's simple class name, so a screen opened twice overwrites
		// its earlier PNG.
		File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
		// The result of mkdirs is ignored, since the directory may already exist from an earlier
		// screen.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
