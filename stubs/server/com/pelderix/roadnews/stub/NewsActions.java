/*
 * Part of the stand-in server (see StubServer): the news lists of the news tab (GetNewsList_split,
 * GetNewsList_splitold, GetStickNews), computed from data "news" (seed data/news.json), newest first, by grp
 * ("all" lists every grp). GetNewsList_split hands each connection only the news it has not been sent yet for
 * that grp (a page at most): what it sent is kept in data "newsSent" {"<connection> <grp>": newest createdAt}.
 */
package com.pelderix.roadnews.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsActions {
	static final int PAGE = 10;
	static final String[] EMOTIONS = { "ai", "meng", "han", "cao", "dou", "diao", "sb" };

	static void register(StubServer s) {
		// the newest news this connection has not had yet, up to a page; none when nothing is newer
		s.on("GetNewsList_split", r -> {
			String grp = r.p.optString("grp", "all");
			JSONObject sent = s.data.optJSONObject("newsSent");
			if (sent == null) {
				sent = new JSONObject();
				s.data.put("newsSent", sent);
			}
			String key = r.conn.getRemoteSocketAddress() + " " + grp;
			long since = sent.optLong(key, Long.MIN_VALUE);
			JSONArray out = new JSONArray();
			for (JSONObject n : list(s, grp)) {
				if (out.length() == PAGE || n.getLong("createdAt") <= since) {
					break;
				}
				out.put(item(n));
			}
			if (out.length() > 0) {
				sent.put(key, out.getJSONObject(0).getLong("createdAt"));
			}
			return StubServer.reply("200", new JSONObject().put("news", out));
		});
		// older news: limit items after the newest skip ones of the grp
		s.on("GetNewsList_splitold", r -> {
			List<JSONObject> all = list(s, r.p.optString("grp", "all"));
			int skip = Integer.parseInt(r.p.optString("skip", "0"));
			int limit = Integer.parseInt(r.p.optString("limit", String.valueOf(PAGE)));
			JSONArray out = new JSONArray();
			for (int i = skip; i < all.size() && i < skip + limit; i++) {
				out.put(item(all.get(i)));
			}
			return StubServer.reply("200", new JSONObject().put("news", out));
		});
		// the top news of the "all" page, in the order of data "sticknews", each with its first comment
		s.on("GetStickNews", r -> {
			JSONArray out = new JSONArray();
			JSONArray ids = StubServer.arr(s.data, "sticknews");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject n = s.news(ids.getString(i));
				if (n == null) {
					continue;
				}
				JSONObject o = new JSONObject();
				o.put("newsid", n.getString("id"));
				JSONArray media = n.optJSONArray("media");
				JSONObject m = media == null || media.length() == 0 ? null : media.getJSONObject(0);
				o.put("media", m == null ? "" : m.optString(m.optInt("type") == 0 ? "URL" : "sURL"));
				o.put("title", n.getString("title"));
				o.put("emotion", topEmotion(n));
				o.put("createdAt", n.get("createdAt"));
				JSONObject c = firstComment(s, n.getString("id"));
				o.put("comment_avatar", c == null ? "" : c.optString("authoravatar"));
				o.put("comment_username", c == null ? "" : c.optString("authorname"));
				o.put("comment_content", c == null ? "" : c.optString("content"));
				out.put(o);
			}
			return StubServer.reply("200", out);
		});
	}

	/** The news of a grp ("all": every news), newest first. */
	static List<JSONObject> list(StubServer s, String grp) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray news = StubServer.arr(s.data, "news");
		for (int i = 0; i < news.length(); i++) {
			JSONObject n = news.getJSONObject(i);
			if (grp.equals("all") || grp.equals(n.optString("grp"))) {
				out.add(n);
			}
		}
		out.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
		return out;
	}

	/** A row of a news list: the fields the list shows, with the top emotion's name as "emotion". */
	static JSONObject item(JSONObject n) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", n.getString("id"));
		o.put("title", n.getString("title"));
		o.put("source", n.optString("source"));
		o.put("createdAt", n.get("createdAt"));
		o.put("browse", n.optInt("browse"));
		o.put("media", n.has("media") ? n.get("media") : new JSONArray());
		o.put("emotion", topEmotion(n));
		return o;
	}

	/** The emotion with the most votes ("" when none has any). */
	static String topEmotion(JSONObject n) {
		JSONObject e = n.optJSONObject("emotion");
		String top = "";
		int max = 0;
		for (String k : EMOTIONS) {
			if (e != null && e.optInt(k) > max) {
				max = e.optInt(k);
				top = k;
			}
		}
		return top;
	}

	/** The earliest comment on the news (not a reply, not deleted), or null. */
	static JSONObject firstComment(StubServer s, String newsid) throws Exception {
		JSONArray comments = StubServer.arr(s.data, "comments");
		JSONObject first = null;
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			JSONObject status = c.optJSONObject("status");
			if (c.optString("newsid").equals(newsid) && c.optString("pcommentid").equals("")
					&& !"voice".equals(c.optString("content_type"))
					&& (status == null || !status.optString("check").equals("-1"))
					&& (first == null || c.optLong("createdAt") < first.optLong("createdAt"))) {
				first = c;
			}
		}
		return first;
	}
}
