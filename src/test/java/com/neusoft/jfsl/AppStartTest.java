/*
 * Starts the app the way Android does, from the launcher activity the manifest declares, with
 * nothing stored. It follows the activity that start launches and checks that HomeActivity shows
 * the guide at a real size. Native graphics mode makes layout and drawing real, so sizes and the
 * optional PNG reflect the actual screen. savePng is public and is also used by
 * StartAgainstServerTest.
 */
package com.neusoft.jfsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.neusoft.jfsl.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app starts as Android starts it: the manifest's launcher, with nothing stored, opens the guide.
 * With -Dstart.png=FILE the screen reached is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherWithNothingStoredShowsTheGuide() throws Exception {
		// The launcher's class is read from the intent rather than named here, so the test follows
		// whatever the manifest currently declares.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.neusoft.jfsl");
		Activity loading = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Runs the work the loading screen posted, including the call that starts the next
		// activity.
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// visible() attaches the window so that a layout pass runs; without it the guide would
		// measure 0 by 0 and the size check would fail.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		View guide = home.findViewById(R.id.guide_flipper);
		assertTrue(guide.isShown());
		assertTrue(guide.getWidth() > 0 && guide.getHeight() > 0);

		savePng(home, System.getProperty("start.png"));
	}

	/** Draws the activity's window into a PNG file, when a path is given. */
	public static void savePng(Activity activity, String path) throws Exception {
		// With no path, or an empty one, nothing is drawn, so normal runs skip the file.
		if (path == null || path.isEmpty()) {
			return;
		}
		View root = activity.getWindow().getDecorView();
		// createBitmap refuses a zero width or height, so the activity must already be laid out,
		// as visible() ensures in the test.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
