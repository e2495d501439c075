/* Part of the stand-in server (see StubServer): this area's actions (sign-in, users, media upload, invite codes). */
package com.pelderix.roadnews.stub;

import java.util.Random;

import org.json.JSONObject;

class UserActions {
	private static final Random random = new Random();

	static void register(StubServer s) {
		// a key per phone; the real server sends it by SMS, this one prints it on its console
		s.on("GetValidKey", r -> {
			String phone = r.p.optString("phone_num");
			if (phone.equals("")) {
				return StubServer.reply("400", "no phone_num");
			}
			String key = String.format("%04d", random.nextInt(10000));
			keys(s).put(phone, key);
			System.out.println("stub server: key for " + phone + ": " + key);
			return StubServer.reply("200", "");
		});

		// the key the phone was sent; a new phone becomes a user whose username is the phone number, with a
		// default avatar, an invite code of its own and a welcome message
		s.on("SignUpOrLogin", r -> {
			String phone = r.p.optString("phone_num");
			String key = r.p.optString("validkey");
			if (phone.equals("") || !key.equals(keys(s).optString(phone, null))) {
				return StubServer.reply("403", "wrong key");
			}
			keys(s).remove(phone);
			JSONObject u = StubServer.find(StubServer.arr(s.data, "users"), "phone_num", phone);
			if (u == null) {
				u = new JSONObject();
				u.put("_id", s.newId());
				u.put("phone_num", phone);
				u.put("username", phone);
				u.put("avatar", s.mediaUrl("avatar_default.png"));
				u.put("grp", "all");
				StubServer.arr(s.data, "users").put(u);
				invcodes(s).put(newInvcode(s), u.getString("_id"));
				JSONObject welcome = new JSONObject();
				welcome.put("actorname", "路边新闻");
				welcome.put("actoravatar", "");
				welcome.put("message_type", "welcome");
				welcome.put("message", "欢迎来到路边新闻，点这里看看怎么玩");
				welcome.put("title", "使用帮助");
				welcome.put("newsid", "");
				welcome.put("media", "");
				s.addMessage(u.getString("_id"), welcome);
			}
			return StubServer.reply("200", u);
		});

		s.on("GetUserInfo", r -> {
			String id = r.p.optString("aimuserid", r.userid());
			JSONObject u = s.user(id.equals("") ? r.userid() : id);
			return u == null ? StubServer.reply("404", "no such user") : StubServer.reply("200", u);
		});

		// any of username, avatar, grp; 409 when the username belongs to another user
		s.on("UpdateUserInfo", r -> {
			JSONObject u = s.user(r.userid());
			if (u == null) {
				return StubServer.reply("404", "no such user");
			}
			if (r.p.has("username")) {
				JSONObject other = StubServer.find(StubServer.arr(s.data, "users"), "username", r.p.getString("username"));
				if (other != null && other != u) {
					return StubServer.reply("409", "username taken");
				}
			}
			for (String k : new String[] { "username", "avatar", "grp" }) {
				if (r.p.has(k)) {
					u.put(k, r.p.getString(k));
				}
			}
			return StubServer.reply("200", u);
		});

		// type "0": a photo (URL, sURL the same image); type "1": a video with its snapshot as sURL
		s.on("UploadMedia", r -> {
			JSONObject c = new JSONObject();
			if (r.p.optString("type").equals("1")) {
				c.put("URL", s.saveMedia(r.p.getString("media"), "mp4"));
				c.put("sURL", s.saveMedia(r.p.getString("snapshot"), "jpg"));
			} else {
				String url = s.saveMedia(r.p.getString("media"), "jpg");
				c.put("URL", url);
				c.put("sURL", url);
			}
			return StubServer.reply("200", c);
		});

		// another user's code, once per user; the code's owner gets an invite message
		s.on("UseInviteCode", r -> {
			JSONObject u = s.user(r.userid());
			String owner = invcodes(s).optString(r.p.optString("invcode"), null);
			if (u == null || owner == null || owner.equals(r.userid())) {
				return StubServer.reply("404", "no such code");
			}
			if (u.has("invcode_used")) {
				return StubServer.reply("409", "a code was used already");
			}
			u.put("invcode_used", r.p.getString("invcode"));
			JSONObject st = new JSONObject();
			st.put("userid", u.getString("_id"));
			st.put("useravatar", u.getString("avatar"));
			st.put("username", u.getString("username"));
			st.put("content", "使用了你的邀请码");
			st.put("createdAt", s.now());
			StubServer.arr(StubServer.obj(StubServer.obj(s.data, "invites"), owner), "inv_status").put(st);
			JSONObject m = new JSONObject();
			m.put("message_type", "money");
			m.put("actorname", u.getString("username"));
			m.put("actoravatar", u.getString("avatar"));
			m.put("message", "使用了你的邀请码");
			m.put("title", "");
			m.put("newsid", "");
			s.addMessage(owner, m);
			return StubServer.reply("200", "");
		});
	}

	/** the invite codes, {code: userid} */
	private static JSONObject invcodes(StubServer s) throws Exception {
		return StubServer.obj(s.data, "invcodes");
	}

	/** four letters or digits that no user's code has yet */
	private static String newInvcode(StubServer s) throws Exception {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				b.append(chars.charAt(random.nextInt(chars.length())));
			}
			code = b.toString();
		} while (invcodes(s).has(code));
		return code;
	}

	/** the keys sent, per phone (gone with the next reset) */
	private static JSONObject keys(StubServer s) throws Exception {
		return StubServer.obj(s.data, "validkeys");
	}
}
