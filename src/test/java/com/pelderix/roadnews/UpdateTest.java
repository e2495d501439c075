/*
 * Tests MainActivity's app-wide behaviour against the stub server: the update offer, the download
 * and the hand-off to the installer when the server has a newer version, and no offer otherwise.
 * It also covers leaving the app with two back presses and the KPI reports sent on going to the
 * background and coming back. The app decides background or foreground from its own process's
 * importance, which the tests set through ShadowActivityManager. Downloads, reports and the socket
 * check run off the main thread, so each step polls server counts, Robolectric shadows or live
 * threads with waitFor.
 */
package com.pelderix.roadnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;

import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.stub.ReportActions;
import com.pelderix.roadnews.util.KPIUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppDriver {

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// Gives the server version name 1.1, which the offer dialog must show.
		ReportActions.setVersion(server, "1.1", "2", null);
		// a mounted card with room
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// The parent folder of APP_DIRNAME is created so that the download has somewhere to write
		// the apk.
		new File(Constants.APP_DIRNAME).getParentFile().mkdirs();
		signIn("u1");
		// Opened with the launcher intent, as a user starting the app would open it.
		final MainActivity main = open(MainActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本：1.1"));
		// The positive button accepts the offer and starts the download.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The download runs off the main thread, so the test waits until MainActivity starts the
		// installer.
		waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		File apk = new File(Constants.APP_DIRNAME, "roadnews.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved apk must open as a zip containing version.json, which shows the served bytes
		// were written whole.
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("version.json"));
		}
		// After the hand-off the app kills its own process. ShadowProcess records the kill instead
		// of carrying it out.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noUpdateIsOfferedWhenTheServerHasNoNewerVersion() throws Exception {
		signIn("u1");
		// Without setVersion, the server's version is not newer, so no dialog may appear.
		startMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
		signIn("u1");
		MainActivity main = startMain();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back press only warns; the activity stays.
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press comes without any clock advance, so it falls within the two seconds and
		// finishes the activity.
		assertTrue(main.isFinishing());
		// The exit report is "KPI 0001", and it must arrive exactly once.
		waitFor("the exit report", () -> server.count("KPI 0001") == 1);
	}

	@Test
	public void reportsReachTheServerWhenTheAppGoesToTheBackgroundAndBack() throws Exception {
		signIn("u1");
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().visible();
		// content_RPV fills once news has been seen, so the RPV report sent on going to the
		// background has something in it.
		waitFor("news seen", () -> KPIUtil.content_RPV.length() > 0);
		ShadowActivityManager am = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		RunningAppProcessInfo process = new RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
		// The app's own process is marked as cached before the stop, so the stop counts as going
		// to the background.
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		am.setProcesses(Arrays.asList(process));
		app.pause().stop();
		// Each of the three background reports must arrive exactly once.
		waitFor("the background reports", () -> server.count("KPI 0003") == 1 && server.count("KPIRPV") == 1
				&& server.count("KPIAPPTime") == 1);

		// The process is marked foreground again before the restart, so the resume counts as a
		// return and sends "KPI 0002".
		process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		app.restart().resume();
		waitFor("the foreground report", () -> server.count("KPI 0002") == 1);
	}

	/** The socket check that MainActivity starts on resume ends on pause, and a new one starts on the next resume. */
	@Test
	public void socketCheckThreadEndsOnPause() throws Exception {
		signIn("u1");
		// Looper threads that already exist, for example from earlier tests, are left out of every
		// check below.
		Set<Thread> before = socketChecks();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
		waitFor("the socket check", () -> !before.containsAll(socketChecks()));
		Set<Thread> first = socketChecks();
		// first keeps only the threads this activity started on its first resume.
		first.removeAll(before);
		app.pause();
		// After pause, every thread of the first check must have ended, not just stopped looping.
		waitFor("its end", () -> first.stream().noneMatch(Thread::isAlive));
		app.resume();
		// After resume, a thread that is in neither set must appear. This shows a new check was
		// started rather than the old one revived.
		waitFor("the next one", () -> socketChecks().stream().anyMatch(t -> !before.contains(t) && !first.contains(t)));
	}

	/** The threads looping in a Looper that MainActivity started. */
	private static Set<Thread> socketChecks() {
		// Each call takes a new snapshot of all stack traces and returns a new mutable set, so
		// callers may remove from it. A thread counts when its stack has Looper.loop and a frame
		// of a class nested in MainActivity (name followed by $).
		Set<Thread> out = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String frames = Arrays.toString(e.getValue());
			if (frames.contains("android.os.Looper.loop") && frames.contains(MainActivity.class.getName() + "$")) {
				out.add(e.getKey());
			}
		}
		return out;
	}
}
