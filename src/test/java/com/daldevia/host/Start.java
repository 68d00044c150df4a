/*
 * Starts the stub server and points the app at it through the daldevia.service system property. It
 * then looks up the launcher activity in the package manager, builds it, and runs the main looper
 * for a while. Finally it prints the window's visible texts and draws the decor view into a PNG
 * under target.
 */
package com.daldevia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldevia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): the stub shop server, then the launcher activity the manifest declares, run until the first
 * screen that waits for the user; prints that screen's visible texts and writes target/start.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		// The property is set before the activity is built, so the app reads this server's address
		// from its first request.
		System.setProperty("daldevia.service", server.getBaseUrl());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.daldevia");
		// The activity is chosen by the launcher intent rather than by name, so the run starts
		// wherever the manifest points.
		String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		// Sixty rounds of 100 ms looper time, each with a short real sleep, give about six seconds
		// of app time. This lets answers from background threads be posted to the main thread
		// before the screen is read.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView().getRootView();
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);
		// Width and height are kept at 1 or more because createBitmap rejects a zero size, which a
		// view that was never laid out would report.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}

	private static void printTexts(View view) {
		// A hidden or gone subtree is skipped as a whole, so only text a user could see is
		// printed. Empty TextViews are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
