/*
 * Tests the person tab and the screens it opens (name edit, favourites, invites and settings)
 * under Robolectric against the stub server. favourites seeds a user's list in server.data under
 * the server's lock before any screen reads it. Each test then starts MainActivity or opens a
 * single screen, acts through clicks, and checks both the views and server.data. Screens started
 * from the tab are followed from main, and the name edit's result is handed back by hand through
 * receiveResult.
 */
package com.pelderix.roadnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderix.roadnews.setting.EditNameActivity;
import com.pelderix.roadnews.setting.SettingActivity;
import com.pelderix.roadnews.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonTest extends AppDriver {

	/**
	 * Creates the favorites object when it is missing and replaces the user's list with the given
	 * ids, in the given order.
	 */
	private void favourites(String userid, String... newsids) throws Exception {
		synchronized (server) {
			if (!server.data.has("favorites"))
				server.data.put("favorites", new JSONObject());
			server.data.getJSONObject("favorites").put(userid, new JSONArray(Arrays.asList(newsids)));
		}
	}

	/** The person tab: the red dot, the name, favourites, invites; then sign-out from the menu's settings. */
	@Test
	public void personTab() throws Exception {
		signIn("u2");
		favourites("u2", "n2", "n5");
		MainActivity main = startMain();
		// the socket is tied to the user once the user's info has come back (InitSocket follows it)
		idleFor(2100);
		TextView menuName = (TextView) main.menu.findViewById(R.id.username);
		waitFor("the user info", () -> menuName.getText().length() > 0);
		Thread.sleep(300);
		// A money message for u2 shows the red dot on the main screen, and opening the person tab
		// hides it again.
		server.addMessage("u2", new JSONObject().put("message_type", "money").put("message", "RN1,8866,1893456000000"));
		TextView point = (TextView) main.findViewById(R.id.point);
		waitFor("the red dot", () -> point.getVisibility() == View.VISIBLE);

		main.findViewById(R.id.ll4).performClick();
		waitFor("the person tab", () -> main.findViewById(R.id.grp) != null);
		assertEquals(View.GONE, point.getVisibility());
		// The tab's views are reached through editName's parent, because the side menu also has a
		// username view.
		View tab = (View) main.findViewById(R.id.editName).getParent();
		TextView name = (TextView) tab.findViewById(R.id.username);
		assertEquals("小美", name.getText().toString());
		assertEquals("御姐", ((TextView) tab.findViewById(R.id.grp)).getText().toString());

		// a new name shows on return
		tab.findViewById(R.id.editName).performClick();
		EditNameActivity edit = follow(main, EditNameActivity.class);
		((EditText) edit.findViewById(R.id.username)).setText("小美美");
		edit.findViewById(R.id.save).performClick();
		waitFor("the name saved", edit::isFinishing);
		// The edit screen's result is delivered to main by hand here. The new name then shows on
		// the tab and is stored on the server.
		shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("小美美", name.getText().toString());
		assertEquals("小美美", server.user("u2").getString("username"));

		// favourites, the latest first; a row opens the news page
		tab.findViewById(R.id.favorites).performClick();
		Favorites fav = follow(main, Favorites.class);
		ListView list = (ListView) fav.findViewById(R.id.listView);
		waitFor("the favourites", () -> list.getAdapter().getCount() == 2);
		// Row 0 is n5, the later of the two seeded ids, because the list shows the latest first.
		assertEquals(server.news("n5").getString("title"), ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(fav).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("n5", opened.getStringExtra("newsId"));

		// invites: the code (copied on long press), the invited users with their money codes, the share sheet
		tab.findViewById(R.id.invite).performClick();
		InviteShowActivity inv = follow(main, InviteShowActivity.class);
		ListView invited = (ListView) inv.findViewById(R.id.invitelist);
		waitFor("the invites", () -> invited.getAdapter() != null);
		TextView code = (TextView) inv.findViewById(R.id.inviteCode);
		assertEquals("AB12", code.getText().toString());
		assertEquals(2, invited.getAdapter().getCount());
		View row = invited.getAdapter().getView(0, null, invited);
		assertEquals("路人甲", ((TextView) row.findViewById(R.id.username)).getText().toString());
		assertEquals("RN20240101", ((TextView) row.findViewById(R.id.moncode)).getText().toString());
		// A long press copies the invite code to the clipboard. Item 5 of the share sheet then
		// copies a link in its place and closes the sheet.
		code.performLongClick();
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("AB12", clip.getText().toString());
		inv.findViewById(R.id.inviteBtn).performClick();
		assertTrue(inv.as.isShowing());
		GridView sheet = find(inv.as.getWindow().getDecorView(), GridView.class);
		sheet.performItemClick(null, 5, 5);
		assertEquals("http://e.eqxiu.com/s/qTdqhHmd", clip.getText().toString());
		assertFalse(inv.as.isShowing());

		// the menu's settings: sign-out leads back to sign-in
		main.menu.findViewById(R.id.open_setting).performClick();
		SettingActivity setting = follow(main, SettingActivity.class);
		setting.findViewById(R.id.logout).performClick();
		// Sign-out starts the login screen, clears the signed-in state and finishes main.
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertFalse(UserUtil.isLogin(context));
		assertTrue(main.isFinishing());
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		signIn("u2");
		EditNameActivity edit = open(EditNameActivity.class,
				new Intent(context, EditNameActivity.class).putExtra("username", "小美").putExtra("grp", "yujie"));
		((EditText) edit.findViewById(R.id.username)).setText("老王");
		edit.findViewById(R.id.save).performClick();
		waitFor("the refusal", () -> "用户名已经被别人抢先使用，请换个名字".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertEquals("小美", server.user("u2").getString("username"));
	}

	@Test
	public void removingAFavourite() throws Exception {
		signIn("u2");
		favourites("u2", "n2", "n5");
		// MainActivity sets up the image loader before any screen shows
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		Favorites fav = open(Favorites.class, new Intent(context, Favorites.class));
		ListView list = (ListView) fav.findViewById(R.id.listView);
		waitFor("the favourites", () -> list.getAdapter().getCount() == 2);
		// The long-click listener is called directly for row 0, which is n5. Confirming removes
		// it, leaving only n2 on the server.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the row gone", () -> list.getAdapter().getCount() == 1);
		synchronized (server) {
			assertEquals("[\"n2\"]", server.data.getJSONObject("favorites").getJSONArray("u2").toString());
		}
	}

	/** A favourites row reused for another news shows that news' read state and emotion, not the last one's. */
	@Test
	public void favouriteRowReused() throws Exception {
		signIn("u2");
		favourites("u2", "n4", "n5");	// n5's top emotion is sb, n4 has none
		context.getSharedPreferences("setting", 0).edit().putString("newsIds", "n5").commit();
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		Favorites fav = open(Favorites.class, new Intent(context, Favorites.class));
		ListView list = (ListView) fav.findViewById(R.id.listView);
		waitFor("the favourites", () -> list.getAdapter().getCount() == 2);
		// Row 0 is n5, which is read and has an emotion, and its view is built fresh. That view is
		// then reused for row 1, n4, which must show a transparent background and hide the
		// emotion.
		View read = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, read.findViewById(R.id.emotion).getVisibility());
		View row = list.getAdapter().getView(1, read, list);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.findViewById(R.id.itemLayout).getBackground()).getColor());
		assertEquals(View.GONE, row.findViewById(R.id.emotion).getVisibility());
	}

	/**
	 * The search is depth-first, checking a view before its children, and returns the first match
	 * or null.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) v).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
