/*
 * Tests posting news from the camera tab against the stub server. openAdd signs in as u1 and opens
 * NewsAddActivity. pickPhoto drives the ShotActivity that NewsAddActivity started: it answers the
 * gallery request with a real JPEG and passes the result back to NewsAddActivity. post types a
 * title, submits, and waits until the server's "news" array holds that title. pickPhoto must come
 * before post, and post must be the last step on a NewsAddActivity because it asserts that the
 * activity is finishing.
 */
package com.pelderix.roadnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.pelderix.roadnews.deprecated.NewsAddActivity;
import com.pelderix.roadnews.deprecated.ShotActivity;
import com.pelderix.roadnews.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The camera tab: MainActivity's ll2 opens NewsAddActivity, which opens its capture screen at once. */
@RunWith(RobolectricTestRunner.class)
public class PostNewsTest extends AppDriver {

	private NewsAddActivity openAdd() throws Exception {
		signIn("u1");
		return open(NewsAddActivity.class, new Intent(context, NewsAddActivity.class));
	}

	// the capture screen: the user picks a photo from the gallery, the result goes back to NewsAddActivity
	private void pickPhoto(NewsAddActivity add) throws Exception {
		// Each call takes a fresh ShotActivity from add. A second photo therefore needs a tap that
		// starts the capture screen again (img2 or img1 in the tests below) before this call.
		ShotActivity shot = follow(add, ShotActivity.class);
		shot.findViewById(R.id.shot_pick).performClick();
		Intent gallery = shadowOf(shot).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery answer must point at a real, decodable image, so a 64x48 red bitmap is
		// written as a JPEG into the cache directory. Every call writes to the same file name.
		File file = new File(context.getCacheDir(), "photo.jpg");
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Answers shot's pending ACTION_PICK with RESULT_OK and the file's URI as data, as a
		// gallery would.
		shadowOf(shot).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(shot.isFinishing());
		// Robolectric does not hand a finished activity's result to its caller, so the test relays
		// shot's result code and data by hand. Passing shot's own intent lets receiveResult match
		// the request add made when it started shot.
		shadowOf(add).receiveResult(shot.getIntent(), shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
	}

	// gives the news a title, submits it and returns it as the server keeps it
	private JSONObject post(NewsAddActivity add, String title) throws Exception {
		((EditText) add.findViewById(R.id.title)).setText(title);
		add.findViewById(R.id.sub).performClick();
		// Submitting closes the screen at once while the upload and the post go on elsewhere,
		// which is why the server is polled below.
		assertTrue(add.isFinishing());
		waitFor("the news added", () -> {
			// The server's data is changed from other threads, so it is read under its lock.
			synchronized (server) {
				// Before any news exists, optJSONArray gives null. String.valueOf turns that into
				// "null", so the check is false instead of throwing.
				return String.valueOf(server.data.optJSONArray("news")).contains(title);
			}
		});
		// The stored entry is looked up by its "title" field, so the assertions see what the
		// server kept, not what the client sent.
		return StubServer.find(server.data.getJSONArray("news"), "title", title);
	}

	@Test
	public void photoNewsIsPostedAndListed() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		// A GPS fix at 31.23, 121.47, stamped with the current time. The latitude asserted below
		// must match it to within 1e-6.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		signIn("u1");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);	// a finger on the screen
		MainActivity main = startMain();
		main.findViewById(R.id.ll2).performClick();
		NewsAddActivity add = follow(main, NewsAddActivity.class);
		pickPhoto(add);
		JSONObject n = post(add, "路口积水");
		JSONObject media = n.getJSONArray("media").getJSONObject(0);
		// Type "0" is a photo, the only kind of media this test picks.
		assertEquals("0", media.getString("type"));
		// The URL points at the media download host, showing that the photo was uploaded and the
		// server's answer was stored in the post.
		assertTrue(media.getString("URL").startsWith("http://download.app-host.example/media/"));
		assertEquals(31.23, n.getJSONObject("location").getDouble("latitude"), 1e-6);
		// back on the news tab, a pull-down lists it
		ListView all = (ListView) NewsActivity.getPage("all").getView().findViewById(R.id.listview);
		drag(all, 600, 100);
		waitFor("the news in the list", () -> {
			// Adapter items are matched by their string form containing the title, so any item
			// type whose text shows the title counts.
			for (int i = 0; i < all.getAdapter().getCount(); i++) {
				if (String.valueOf(all.getAdapter().getItem(i)).contains("路口积水"))
					return true;
			}
			return false;
		});
	}

	@Test
	public void missingTitleIsRefused() throws Exception {
		NewsAddActivity add = openAdd();
		// Neither a title nor a photo is given, and the toast is the title one, so the title check
		// comes before the photo check.
		add.findViewById(R.id.sub).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		// The screen stays open after a refusal, so the user can correct the input.
		assertTrue(!add.isFinishing());
	}

	@Test
	public void noMediaIsRefused() throws Exception {
		NewsAddActivity add = openAdd();
		((EditText) add.findViewById(R.id.title)).setText("路口积水");
		add.findViewById(R.id.sub).performClick();
		// With a title but no photo picked, the photo refusal is shown instead.
		assertEquals("请插入图片", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}

	// two photos, the second picked while the first is still uploading, are both posted
	@Test
	public void twoPhotosArePosted() throws Exception {
		NewsAddActivity add = openAdd();
		pickPhoto(add);
		// img2 opens the capture screen again for the second slot while the first photo may still
		// be uploading.
		add.findViewById(R.id.img2).performClick();
		pickPhoto(add);
		JSONArray media = post(add, "两张照片").getJSONArray("media");
		assertEquals(2, media.length());
		// Distinct URLs show that both uploads were stored separately, not one upload twice.
		assertTrue(!media.getJSONObject(0).getString("URL").equals(media.getJSONObject(1).getString("URL")));
	}

	// a photo deleted before its upload has answered is left out, and the one picked after it is posted as a photo
	@Test
	public void deletedPhotoIsLeftOut() throws Exception {
		NewsAddActivity add = openAdd();
		pickPhoto(add);
		// del1 removes the first photo right after the pick, possibly before its upload has
		// answered. img1 then reopens the capture screen for the emptied slot.
		add.findViewById(R.id.del1).performClick();
		add.findViewById(R.id.img1).performClick();
		pickPhoto(add);
		JSONArray media = post(add, "删掉一张").getJSONArray("media");
		// Only the photo picked after the deletion is posted, even if the deleted photo's upload
		// finishes later.
		assertEquals(1, media.length());
		assertEquals("0", media.getJSONObject(0).getString("type"));
	}
}
