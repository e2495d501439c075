/* Part of the stand-in server (see StubServer): this area's actions. */
package com.pelderix.roadnews.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stub server, person area (the person tab): GetFavoritesList (a user's favourites, from data
 * "favorites" {userid: [newsid, ...]} and data "news") and GetInviteList (the user's invite code
 * and the users who used it, from data "invites"; seed data/invites.json).
 */
final class PersonActions {
	/** The invite page's text when the user has no entry in "invites" (the app breaks the line after 6 characters). */
	static final String INTRODUCE = "邀请一位好友，双方都能领到话费红包";

	static void register(StubServer s) {
		s.on("GetFavoritesList", r -> favorites(s, r.userid(), r.p));
		s.on("GetInviteList", r -> invites(s, r.userid()));
	}

	/** One page of the favourites, the latest added first, as rows of the news list. */
	static JSONObject favorites(StubServer s, String userid, JSONObject p) throws Exception {
		if (s.user(userid) == null)
			return StubServer.reply("404", "no such user");
		int skip = Integer.parseInt(p.optString("skip", "0"));
		int limit = p.optInt("limit", 10);
		JSONObject favs = s.data.optJSONObject("favorites");
		JSONArray ids = favs == null ? null : favs.optJSONArray(userid);
		JSONArray news = new JSONArray();
		int seen = 0;
		for (int i = ids == null ? -1 : ids.length() - 1; i >= 0 && news.length() < limit; i--) {
			JSONObject n = s.news(ids.getString(i));
			if (n == null || seen++ < skip)
				continue;
			news.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title"))
					.put("source", n.optString("source")).put("createdAt", n.get("createdAt"))
					.put("browse", n.opt("browse")).put("media", n.optJSONArray("media"))
					.put("emotion", NewsActions.topEmotion(n)));
		}
		return StubServer.reply("200", new JSONObject().put("news", news));
	}

	/** The user's invite code, the text of the page and the invited users (names and avatars as they are now). */
	static JSONObject invites(StubServer s, String userid) throws Exception {
		if (s.user(userid) == null)
			return StubServer.reply("404", "no such user");
		JSONObject all = s.data.optJSONObject("invites");
		JSONObject mine = all == null ? null : all.optJSONObject(userid);
		JSONObject content = new JSONObject();
		content.put("introduce", mine == null ? INTRODUCE : mine.optString("introduce", INTRODUCE));
		content.put("invcode", mine == null ? invcode(s, userid) : mine.optString("invcode", invcode(s, userid)));
		JSONArray status = new JSONArray();
		JSONArray given = mine == null ? null : mine.optJSONArray("inv_status");
		for (int i = 0; given != null && i < given.length(); i++) {
			JSONObject row = new JSONObject(given.getJSONObject(i).toString());
			JSONObject u = s.user(row.optString("userid"));
			if (u != null) {
				row.put("username", u.optString("username"));
				row.put("useravatar", u.optString("avatar"));
			}
			status.put(row);
		}
		content.put("inv_status", status);
		return StubServer.reply("200", content);
	}

	/** The user's code in data "invcodes" {code: userid}, "" when none. */
	static String invcode(StubServer s, String userid) {
		JSONObject codes = s.data.optJSONObject("invcodes");
		if (codes != null) {
			for (Iterator<String> it = codes.keys(); it.hasNext();) {
				String code = it.next();
				if (userid.equals(codes.optString(code)))
					return code;
			}
		}
		return "";
	}
}
