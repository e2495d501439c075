/*
 * Opens the launcher activity and, for a set time, keeps pumping the main looper and opening each
 * activity the current one starts, printing every step. It then lays the last screen out at 480 by
 * 800 if it has no size yet. It draws that screen into a bitmap saved as a PNG and prints the text
 * of every shown TextView in view-tree order.
 */
package com.pelderix.roadnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: it asserts nothing): the stub server, then the launcher activity
 * under Robolectric, following the screens it opens for a while; what the last one shows goes to
 * target/roadnews.png and its visible texts to the console. -Droadnews.user=u1 starts as a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppDriver {
	@Test
	public void start() throws Exception {
		// An empty or unset roadnews.user leaves the app signed out.
		String user = System.getProperty("roadnews.user", "");
		if (!user.isEmpty()) {
			signIn(user);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity shown = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// roadnews.seconds sets the run length, 8 s when unset.
		long end = System.currentTimeMillis() + Long.getLong("roadnews.seconds", 8) * 1000;
		while (System.currentTimeMillis() < end) {
			waitFor("the screen", () -> true);
			// Each pass follows at most one started intent. An intent without a component is
			// skipped, and the previous activity stays open underneath the new one.
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println("start: " + shown.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
				shown = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			}
			Thread.sleep(100);
		}
		View root = shown.getWindow().getDecorView();
		// A screen that never got a window size is laid out here, so the bitmap below is not
		// zero-sized.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist
		// for the stream to open.
		File png = new File("target/roadnews.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("start: " + shown.getClass().getSimpleName() + " shows (screenshot " + png.getAbsolutePath() + "):");
		print(root);
	}

	private void print(View v) {
		// A hidden view hides its whole subtree, so the walk stops there.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
