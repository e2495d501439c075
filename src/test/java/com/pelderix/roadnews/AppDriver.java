/*
 * Base class for the Robolectric tests. Before each test it starts and resets the stub server and
 * clears MainActivity's static first-run flags. Its helpers seed a signed-in user's preferences,
 * open activities through their lifecycle, follow started intents, pump the main looper until a
 * condition holds, and send slow finger drags to a list.
 */
package com.pelderix.roadnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;

import com.pelderix.roadnews.stub.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app under Robolectric against the stub server in stubs/server. */
public abstract class AppDriver {
	protected StubServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		server.reset();
		context = RuntimeEnvironment.getApplication();
		// a new process: MainActivity's once-per-process flags start over
		try {
			Class<?> main = Class.forName("com.pelderix.roadnews.MainActivity");
			for (String name : new String[] { "IsGetUserInfo", "isFirst" }) {
				Field f = main.getDeclaredField(name);
				f.setAccessible(true);
				// The fields are static, so the target is null. They keep their values across
				// tests in one JVM unless reset here. A renamed field throws NoSuchFieldException
				// and fails the test.
				f.set(null, false);
			}
		} catch (ClassNotFoundException e) {
			// not in the build yet
		}
	}

	/** The "setting" preferences that sign-in leaves for a seeded user. */
	protected void signIn(String userid) throws Exception {
		JSONObject u = server.user(userid);
		SharedPreferences.Editor e = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		e.putString("isLogin", "login");
		e.putString("userid", userid);
		// getString throws if the seeded user lacks username or phone_num, while optString stores
		// an empty string for a missing avatar or grp.
		e.putString("username", u.getString("username"));
		e.putString("phone", u.getString("phone_num"));
		e.putString("avatar", u.optString("avatar"));
		e.putString("grp", u.optString("grp"));
		// commit writes synchronously, so the values are in place before any activity reads them.
		e.commit();
	}

	/** Runs the main looper with short sleeps until cond holds, as replies come in on the socket thread. */
	protected void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		// Gives up with a failure after 20 s of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first runs whatever has been posted to the main looper, so cond sees its
			// effects. A cond that is always true costs exactly one pass, which callers use to
			// just run pending work.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Moves the main looper's clock by ms and runs what is due. */
	protected void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the manifest's launcher activity; with a signed-in user, waits until the news tab is up. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startMain() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<T> cls = (Class<T>) Class.forName(launch.getComponent().getClassName());
		final T main = open(cls, launch);
		// getIdentifier returns 0 when no such id exists, and the wait below would then time out.
		final int mainFragment = context.getResources().getIdentifier("mainFragment", "id", context.getPackageName());
		if (!main.isFinishing()) {
			waitFor("the news tab", () -> ((FragmentActivity) main).getSupportFragmentManager()
					.findFragmentById(mainFragment) != null);
		}
		return main;
	}

	/** Builds the next activity that from started, with its Intent. */
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each start is seen by only one
		// call.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail(from.getClass().getSimpleName() + " started no activity");
		}
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	/** Builds an activity; one that finishes in onCreate goes no further, as on a device. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
		}
		return c.get();
	}

	/** A finger drag over the list by distance px in steps (negative: upwards), slow enough not to fling. */
	protected void drag(ListView list, int distance, int step) throws Exception {
		long down = SystemClock.uptimeMillis(), t = down;
		// Upward drags start 10 px above the bottom and the others 10 px below the top, so the
		// whole distance stays inside the list.
		float x = list.getWidth() / 2f, y = step < 0 ? list.getHeight() - 10 : 10;
		list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// step must be non-zero and have the sign of distance. For example, distance 300 with step
		// 50 sends six moves and ends the finger at y = 310.
		for (int moved = 0; Math.abs(moved) < Math.abs(distance); moved += step) {
			// One second between events keeps the speed at step px per second, far too slow to
			// count as a fling.
			t += 1000;
			y += step;
			list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
			waitFor("the drag", () -> true);
		}
		t += 1000;
		list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x, y, 0));
		waitFor("the drag", () -> true);
	}
}
