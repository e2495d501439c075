/*
 * Tests sign-in and onboarding against the stub server. loginPage starts the launcher with no one
 * signed in, follows it to LoginActivity, asks for a key for a phone, and waits until the server
 * has stored one under that phone in "validkeys". signInWith types a key and taps login. The first
 * test chains sign-in, invite code, persona, avatar and name, each screen following the one that
 * just finished, then checks the server's user record and the main screen's tabs and menu. The
 * other tests cover one user's invite code used by the next user, and refusals that must leave
 * both the local and the server user unchanged.
 */
package com.pelderix.roadnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderix.roadnews.setting.ChooseGrpActivity;
import com.pelderix.roadnews.setting.LoadImageActivity;
import com.pelderix.roadnews.setting.SetAvatarActivity;
import com.pelderix.roadnews.util.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start, sign-in with a phone number and key, onboarding, and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppDriver {
	private static final String PHONE = "13900000009";

	private LoginActivity loginPage() throws Exception {
		return loginPage(PHONE);
	}

	private LoginActivity loginPage(String phone) throws Exception {
		// the launcher, with no one signed in, leads to sign-in
		MainActivity main = startMain();
		// With no signed-in user, MainActivity finishes at once and hands over to LoginActivity.
		// loginPage therefore needs a logged-out state.
		assertTrue(main.isFinishing());
		LoginActivity login = follow(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		login.findViewById(R.id.getKey).performClick();
		// The key is read from the server's data instead of from a message to the phone. The poll
		// runs until the key request has been stored.
		waitFor("the key", () -> key(phone) != null);
		return login;
	}

	private String key() {
		return key(PHONE);
	}

	private String key(String phone) {
		synchronized (server) {
			// "validkeys" is missing until a key has been sent. optString with a null fallback
			// gives null for a phone that has no key yet, so the wait in loginPage keeps polling.
			JSONObject keys = server.data.optJSONObject("validkeys");
			return keys == null ? null : keys.optString(phone, null);
		}
	}

	private void signInWith(LoginActivity login, String key) {
		((EditText) login.findViewById(R.id.validkey)).setText(key);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void newUserSignsInGoesThroughOnboardingAndLandsOnTheMainScreen() throws Exception {
		LoginActivity login = loginPage();
		signInWith(login, key());
		// LoginActivity finishing is the sign of a successful sign-in. A refused key leaves it
		// open.
		waitFor("the sign-in", login::isFinishing);
		assertTrue(UserUtil.isLogin(context));
		// Right after sign-in, before the name step, the local username is the phone number.
		assertEquals(PHONE, UserUtil.getUsername(context));

		// the invite code of u2
		InviteInputActivity invite = follow(login, InviteInputActivity.class);
		((EditText) invite.findViewById(R.id.code)).setText("AB12");
		invite.findViewById(R.id.submit).performClick();
		waitFor("the code accepted", invite::isFinishing);

		// the persona 御姐
		ChooseGrpActivity grp = follow(invite, ChooseGrpActivity.class);
		// img2 picks the persona that the server later stores as grp "yujie".
		grp.findViewById(R.id.img2).performClick();
		grp.findViewById(R.id.submit).performClick();

		// an avatar picked from the gallery, then a name
		SetAvatarActivity set = follow(grp, SetAvatarActivity.class);
		set.findViewById(R.id.avatar).performClick();
		// Tapping the avatar opens LoadImageActivity, which itself asks the gallery for an image
		// for a result. That request is what gets answered below.
		LoadImageActivity pick = follow(set, LoadImageActivity.class);
		Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
		File file = new File(context.getCacheDir(), "me.jpg");
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(pick.isFinishing());
		// The pick's result is relayed to SetAvatarActivity by hand, as in the other tests, since
		// Robolectric does not deliver it.
		shadowOf(set).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// The local avatar keeps the default image path until the upload has answered. The name is
		// set only after that, so the server record below holds the uploaded avatar.
		waitFor("the avatar uploaded", () -> !UserUtil.getAvatar(context).endsWith("avatar_default.png"));
		((EditText) set.findViewById(R.id.name)).setText("新来的");
		set.findViewById(R.id.submit).performClick();
		waitFor("the name saved", set::isFinishing);

		JSONObject me;
		// All server reads here happen under one lock, so the user record and the invites are seen
		// in the same state.
		synchronized (server) {
			// The user is looked up by the id the client stored at sign-in, which also proves that
			// id matches a server record.
			me = server.user(UserUtil.getId(context));
			assertEquals("新来的", me.getString("username"));
			assertEquals("yujie", me.getString("grp"));
			assertEquals(UserUtil.getAvatar(context), me.getString("avatar"));
			// u2, whose code it was, has the new user in its invites
			assertTrue(server.data.getJSONObject("invites").getJSONObject("u2").toString().contains(me.getString("_id")));
		}

		// the main screen: the news tab, the name in the menu that the avatar opens
		MainActivity main = follow(set, MainActivity.class);
		// The news fragment is attached after start, so the test waits until the main container
		// holds it.
		waitFor("the news tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) != null);
		idleFor(2100);
		// menu is MainActivity's SlidingMenu. With the stub SlidingMenu, its menu layout starts
		// INVISIBLE and toggle() makes it VISIBLE, so isShown goes from false to true after the
		// avatar tap.
		TextView name = (TextView) main.menu.findViewById(R.id.username);
		waitFor("the user info", () -> name.getText().length() > 0);
		assertEquals("新来的", name.getText().toString());
		assertFalse(name.isShown());
		main.findViewById(R.id.avatar_small).performClick();
		assertTrue(name.isShown());

		// the person tab and back to the news tab, which is on top again
		Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
		main.findViewById(R.id.ll4).performClick();
		idleFor(100);
		main.findViewById(R.id.ll1).performClick();
		idleFor(100);
		// Tabs are shown and hidden inside one container rather than replaced. After returning,
		// the news fragment is visible and every other fragment in mainFragment is hidden.
		assertFalse(news.isHidden());
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// getFragments can hold null entries, which are skipped.
			if (f != null && f != news && f.getId() == R.id.mainFragment) {
				assertTrue(f.isHidden());
			}
		}
	}

	@Test
	public void newUsersCodeIsTakenByTheNextNewUser() throws Exception {
		// the first new user's own code, on its invites page
		LoginActivity login = loginPage("13900000008");
		signInWith(login, key("13900000008"));
		waitFor("the sign-in", login::isFinishing);
		// The first user's id is saved now, because after logout UserUtil holds the second user.
		String owner = UserUtil.getId(context);
		InviteShowActivity inv = open(InviteShowActivity.class, new Intent(context, InviteShowActivity.class));
		TextView code = (TextView) inv.findViewById(R.id.inviteCode);
		// The code text stays empty until the invites page has fetched it.
		waitFor("the code", () -> code.getText().length() > 0);

		// the next new user enters it; its owner gets the invite message
		UserUtil.logout(context);
		login = loginPage();
		signInWith(login, key());
		waitFor("the sign-in", login::isFinishing);
		InviteInputActivity invite = follow(login, InviteInputActivity.class);
		((EditText) invite.findViewById(R.id.code)).setText(code.getText());
		invite.findViewById(R.id.submit).performClick();
		waitFor("the code accepted", invite::isFinishing);
		boolean invited = false;
		synchronized (server) {
			JSONArray messages = server.data.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				// |= keeps a match found on any message. The message must go to the code's owner,
				// have type "money", and name as its actor the second user, whose name is still
				// its phone number since it never set one.
				invited |= m.getString("userid").equals(owner) && m.getString("message_type").equals("money")
						&& m.getString("actorname").equals(PHONE);
			}
		}
		assertTrue(invited);
	}

	@Test
	public void wrongKeyIsRefused() throws Exception {
		// The threads alive before the test, so only timers started by this test are checked at
		// the end.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		LoginActivity login = loginPage();
		// A wrong key that surely differs: "1111" when the real key is "0000", otherwise "0000".
		signInWith(login, key().equals("0000") ? "1111" : "0000");
		waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused key leaves no one signed in locally.
		assertFalse(UserUtil.isLogin(context));
		// the timers of the two quick toasts, 验证码已发送 and 验证码错误, have both ended
		Thread.sleep(1500);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads "Timer-" plus a number. A still-running one
			// started during the test fails the assertion, with its name as the message.
			assertFalse(t.getName(), t.getName().startsWith("Timer-") && !before.contains(t));
		}
	}

	@Test
	public void unknownInviteCodeIsRefused() throws Exception {
		signIn("u3");
		InviteInputActivity invite = open(InviteInputActivity.class, new Intent(context, InviteInputActivity.class));
		((EditText) invite.findViewById(R.id.code)).setText("ZZ99");
		invite.findViewById(R.id.submit).performClick();
		waitFor("the refusal", () -> "你已经使用过邀请码".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open after the refusal so another code can be entered.
		assertFalse(invite.isFinishing());
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		signIn("u3");
		SetAvatarActivity set = open(SetAvatarActivity.class,
				new Intent(context, SetAvatarActivity.class).putExtra("userTag", "all"));
		((EditText) set.findViewById(R.id.name)).setText("老王");
		set.findViewById(R.id.submit).performClick();
		waitFor("the refusal", () -> "用户名已经被别人抢先使用，请换个名字".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(set.isFinishing());
		assertEquals("路人甲", UserUtil.getUsername(context)); // the refused name is not kept either
		synchronized (server) {
			// The server record keeps the old name as well.
			assertEquals("路人甲", server.user("u3").getString("username"));
		}
	}
}
