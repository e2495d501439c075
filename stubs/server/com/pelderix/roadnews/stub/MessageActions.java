/* Part of the stand-in server (see StubServer): this area's actions, the user's messages and top news. */
package com.pelderix.roadnews.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MessageActions {
	static void register(StubServer s) {
		// the number of the user's unread messages, as text
		s.on("GetMessageCount", r -> {
			int unread = 0;
			for (JSONObject m : messages(s, r.userid())) {
				if (!m.optBoolean("read")) {
					unread++;
				}
			}
			return StubServer.reply("200", new JSONObject().put("message", String.valueOf(unread)));
		});
		// read_type "0": every unread message; "1": a page of all of them (limit, skip); newest first
		s.on("GetMessageList", r -> {
			List<JSONObject> all = messages(s, r.userid());
			JSONArray page = new JSONArray();
			if (r.p.optString("read_type").equals("0")) {
				for (JSONObject m : all) {
					if (!m.optBoolean("read")) {
						page.put(shown(s, m));
					}
				}
			} else {
				int skip = r.p.optInt("skip");
				int limit = r.p.optInt("limit", 10);
				for (int i = skip; i < all.size() && i < skip + limit; i++) {
					page.put(shown(s, all.get(i)));
				}
			}
			return StubServer.reply("200", new JSONObject().put("message", page));
		});
		// the user opened a message: it is read from now on
		s.on("KPIClickMessage", r -> {
			for (JSONObject m : messages(s, r.userid())) {
				if (m.optString("messageid").equals(r.p.optString("messageid"))) {
					m.put("read", true);
					return StubServer.reply("200", "");
				}
			}
			return StubServer.reply("404", "");
		});
		// a comment and the replies to it (comments whose pcommentid is its id), newest reply first
		s.on("GetSubCommentList", r -> {
			JSONArray comments = StubServer.arr(s.data, "comments");
			JSONObject parent = StubServer.find(comments, "id", r.p.optString("pcommentid"));
			if (parent == null) {
				return StubServer.reply("404", "");
			}
			JSONObject pcomment = new JSONObject();
			for (String k : new String[] { "id", "authorid", "authorname", "authoravatar", "content", "createdAt" }) {
				pcomment.put(k, parent.opt(k));
			}
			pcomment.put("status", status(parent));
			List<JSONObject> replies = new ArrayList<JSONObject>();
			for (int i = 0; i < comments.length(); i++) {
				JSONObject c = comments.getJSONObject(i);
				if (c.optString("pcommentid").equals(parent.getString("id"))) {
					replies.add(c);
				}
			}
			replies.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
			JSONArray out = new JSONArray();
			for (JSONObject c : replies) {
				JSONObject o = new JSONObject();
				o.put("id", c.getString("id"));
				o.put("commentid", c.getString("id"));
				o.put("authorid", c.optString("authorid"));
				o.put("authorname", c.optString("authorname"));
				o.put("authoravatar", c.optString("authoravatar"));
				o.put("taruserid", c.optString("tarid"));
				o.put("tarusername", c.optString("tarname"));
				o.put("createdAt", c.opt("createdAt"));
				o.put("content", c.optString("content"));
				o.put("status", status(c));
				out.put(o);
			}
			return StubServer.reply("200", new JSONObject().put("pcomment", pcomment).put("comment", out));
		});
		// the news listed under a date tag in "topnews"
		s.on("GetTopNews", r -> {
			JSONArray out = new JSONArray();
			JSONArray ids = s.data.optJSONObject("topnews") == null ? null
					: s.data.getJSONObject("topnews").optJSONArray(r.p.optString("datetag"));
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject n = s.news(ids.getString(i));
				if (n != null) {
					out.put(new JSONObject(n.toString()));
				}
			}
			return StubServer.reply("200", new JSONObject().put("news", out));
		});
	}

	/** The user's messages, newest first. */
	private static List<JSONObject> messages(StubServer s, String userid) throws Exception {
		JSONArray all = StubServer.arr(s.data, "messages");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("userid").equals(userid)) {
				mine.add(all.getJSONObject(i));
			}
		}
		mine.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
		return mine;
	}

	/** A message as the list shows it: what it lacks of its news (title, time, pictures) is taken from the news. */
	private static JSONObject shown(StubServer s, JSONObject m) throws Exception {
		JSONObject o = new JSONObject(m.toString());
		JSONObject news = s.news(m.optString("newsid"));
		if (!o.has("title")) {
			o.put("title", news == null ? "" : news.optString("title"));
		}
		if (!o.has("news_createdAt") && news != null) {
			o.put("news_createdAt", String.valueOf(news.opt("createdAt")));
		}
		if (!o.has("media")) {
			o.put("media", news == null || news.optJSONArray("media") == null ? "" : news.getJSONArray("media"));
		}
		if (!o.has("newsid")) {
			o.put("newsid", "");
		}
		return o;
	}

	private static JSONObject status(JSONObject comment) throws Exception {
		JSONObject st = comment.optJSONObject("status");
		return st != null ? st : new JSONObject().put("check", "0");
	}
}
