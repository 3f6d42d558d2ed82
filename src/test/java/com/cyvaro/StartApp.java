/*
 * Runs the Host test through JUnit from a plain main method, prints each failure's trace and exits
 * with 0 on success or 1 otherwise. Host starts from the package's launch intent and keeps
 * building whatever activity the current screen starts, so the run walks the app's opening screens
 * until one starts nothing more.
 */
package com.cyvaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;

/**
 * The README's start: Robolectric is the Android host. It starts the stand-in web service (AppTest),
 * launches the manifest's launcher activity, follows the screens the app opens, and prints the one it shows.
 */
public class StartApp {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	public static class Host extends AppTest {
		@Test
		public void run() throws Exception {
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = null;
			while (intent != null) {
				screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				// Each screen gets five seconds. The loop lets pending work run every 50 ms
				// through waitUntil with an always-true condition, and it stops as soon as the
				// screen has started another activity.
				long end = System.currentTimeMillis() + 5000;
				do {
					waitUntil(() -> true);
					Thread.sleep(50);
					intent = shadowOf(screen).getNextStartedActivity();
				} while (intent == null && System.currentTimeMillis() < end);
			}
			System.out.println("The app shows: " + screen.getClass().getSimpleName());
		}
	}
}
