/*
 * Part of the stand-in server (see StubServer): the news page's actions. The news comes from data "news"; the
 * comments, quick comments and favourites are data "comments", "brief_comment" and "favorites" (comments.json).
 */
package com.pelderix.roadnews.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the news page's handlers on the server; each reads and changes the shared s.data in
 * place, so a change made by one action (a comment, a like, a favourite) shows in the replies of
 * later actions.
 */
class NewsPageActions {

	/** A message from user about the news: type "1" a reply, "0" a like. */
	static JSONObject message(JSONObject user, String type, String text, JSONObject news) throws Exception {
		// Builds the message stored for the receiving user; if the news has no "media", put with a
		// null value leaves the key out, so the message carries no "media" field.
		JSONObject m = new JSONObject();
		m.put("actorname", user.optString("username"));
		m.put("actoravatar", user.optString("avatar"));
		m.put("message_type", type);
		m.put("message", text);
		m.put("newsid", news.getString("id"));
		m.put("news_createdAt", news.get("createdAt"));
		m.put("title", news.optString("title"));
		m.put("media", news.opt("media"));
		return m;
	}

	static void register(final StubServer s) {
		// the news with the viewer's favourite status and its most given emotion; a view counts one more browse
		s.on("GetNews", r -> {
			JSONObject news = s.news(r.p.optString("newsid"));
			if (news == null) {
				return StubServer.reply("404", "");
			}
			// The browse count is raised on the object s.news returned before the copy is made, so
			// the reply already shows it: a news at browse 5 is answered with 6.
			news.put("browse", news.optInt("browse") + 1);
			// The viewer-specific fields go only on this copy, so favo_status and topemotion are
			// never written back into the news data.
			JSONObject n = new JSONObject(news.toString());
			n.put("favo_status", indexOf(favorites(s, r.userid()), news.getString("id")) >= 0 ? 1 : 0);
			n.put("topemotion", NewsActions.topEmotion(news));
			return StubServer.reply("200", new JSONObject().put("news", n));
		});

		// news whose most given emotion is the one asked for, most of it first
		s.on("Recommend", r -> {
			final String emotion = r.p.optString("emotion");
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray all = StubServer.arr(s.data, "news");
			for (int i = 0; i < all.length(); i++) {
				JSONObject n = all.getJSONObject(i);
				// An empty emotion must match nothing, because topEmotion gives "" for news
				// without votes and would otherwise match every such news.
				if (!emotion.equals("") && NewsActions.topEmotion(n).equals(emotion)) {
					found.add(n);
				}
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					// Sorts by descending count of that emotion: counts 7 and 3 put the news with
					// 7 first; at most three are then sent.
					return emotionCount(b, emotion) - emotionCount(a, emotion);
				}
			});
			JSONArray out = new JSONArray();
			for (int i = 0; i < found.size() && i < 3; i++) {
				JSONObject n = found.get(i);
				out.put(new JSONObject().put("newsid", n.getString("id")).put("title", n.getString("title"))
						.put("media", n.opt("media")).put("emo_num", emotionCount(n, emotion))
						.put("createdAt", n.get("createdAt")));
			}
			return StubServer.reply("200", new JSONObject().put("news", out));
		});

		// a page of the news' comments, newest first, as they stood at "time" (0: now); each with its replies
		s.on("GetCommentList", r -> {
			String newsid = r.p.optString("newsid");
			long time = r.p.optLong("time", 0);
			// With time 0 the list is cut at the current moment. The reply echoes that time, so
			// passing it back for the next skip keeps comments added since out of the list and the
			// pages from shifting.
			if (time == 0) {
				time = s.now();
			}
			int skip = r.p.optInt("skip", 0);
			int limit = r.p.optInt("limit", 10);
			List<JSONObject> top = new ArrayList<JSONObject>();
			JSONArray all = StubServer.arr(s.data, "comments");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.optString("newsid").equals(newsid) && c.optString("pcommentid").equals("")
						&& c.getLong("createdAt") <= time && (!deleted(c) || replies(s, c).size() > 0)) {
					top.add(c);
				}
			}
			Collections.sort(top, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong("createdAt"), a.optLong("createdAt"));
				}
			});
			JSONArray out = new JSONArray();
			for (int i = skip; i < top.size() && i < skip + limit; i++) {
				JSONObject c = top.get(i);
				JSONObject o = comment(c, r.userid());
				JSONArray subs = new JSONArray();
				for (JSONObject sub : replies(s, c)) {
					// A reply also carries the name of the user it answers, taken from its stored
					// tarname.
					subs.put(comment(sub, r.userid()).put("tarusername", sub.optString("tarname")));
				}
				o.put("sub_comments", subs);
				out.put(o);
			}
			// The time used for the cut goes back to the client for its next page request.
			return StubServer.reply("200", new JSONObject().put("time", time).put("comment", out));
		});

		// a new comment, or a reply (type "1") to comment "commentid", to user "tarid" in it when given;
		// a reply tells the user replied to with a message
		s.on("AddComment", r -> {
			JSONObject news = s.news(r.p.optString("newsid"));
			JSONObject user = s.user(r.userid());
			if (news == null || user == null) {
				return StubServer.reply("404", "");
			}
			JSONObject c = new JSONObject();
			c.put("id", s.newId());
			c.put("newsid", news.getString("id"));
			c.put("authorid", r.userid());
			c.put("authorname", user.optString("username"));
			c.put("authoravatar", user.optString("avatar"));
			c.put("content", r.p.optString("content"));
			c.put("content_type", "text");
			c.put("createdAt", s.now());
			c.put("like", 0);
			// New comments start as check "1"; comment() later shows "0" to their author.
			c.put("status", new JSONObject().put("check", "1"));
			JSONObject parent = null;
			if (r.p.optString("type").equals("1")) {
				parent = StubServer.find(StubServer.arr(s.data, "comments"), "id", r.p.optString("commentid"));
				// A reply to an unknown comment is refused before anything is stored, so a failed
				// request leaves the data unchanged.
				if (parent == null) {
					return StubServer.reply("404", "");
				}
				c.put("pcommentid", parent.getString("id"));
				c.put("tarid", r.p.optString("tarid"));
				c.put("tarname", r.p.optString("tarname"));
			}
			StubServer.arr(s.data, "comments").put(c);
			if (parent != null) {
				// The message goes to the named target, or to the parent's author when none is
				// given; replying to oneself sends none. For example, user A answering B under A's
				// own comment notifies B.
				String to = r.p.optString("tarid").equals("") ? parent.optString("authorid") : r.p.optString("tarid");
				if (!to.equals(r.userid())) {
					JSONObject m = message(user, "1", c.getString("content"), news);
					m.put("commentid", c.getString("id"));
					m.put("pcommentid", parent.getString("id"));
					s.addMessage(to, m);
				}
			}
			return StubServer.reply("200", "");
		});

		// the author's own comment only
		s.on("DelComment", r -> {
			JSONObject c = StubServer.find(StubServer.arr(s.data, "comments"), "id", r.p.optString("commentid"));
			if (c == null) {
				return StubServer.reply("404", "");
			}
			// Only the author may delete; anyone else gets 403 and the comment stays as it was.
			if (!c.optString("authorid").equals(r.userid())) {
				return StubServer.reply("403", "");
			}
			// Deletion only marks the comment: it stays in the data so its replies still find
			// their parent by pcommentid.
			c.put("status", new JSONObject().put("check", "-1"));
			return StubServer.reply("200", "");
		});

		// type "0": one more of an emotion on a news; type "1": one more like on a comment
		s.on("Like", r -> {
			if (r.p.optString("type").equals("1")) {
				JSONObject c = StubServer.find(StubServer.arr(s.data, "comments"), "id", r.p.optString("commentid"));
				if (c == null) {
					return StubServer.reply("404", "");
				}
				// The like is counted even when the liker or the news cannot be found; only the
				// message is skipped in that case, and also when users like their own comment.
				c.put("like", c.optInt("like") + 1);
				JSONObject user = s.user(r.userid());
				JSONObject news = s.news(c.optString("newsid"));
				if (user != null && news != null && !c.optString("authorid").equals(r.userid())) {
					s.addMessage(c.optString("authorid"), message(user, "0", "赞了你的评论", news));
				}
			} else {
				JSONObject news = s.news(r.p.optString("newsid"));
				String emo = r.p.optString("emo_type");
				// Only the names in NewsActions.EMOTIONS are counted, so an unknown emo_type
				// cannot add a key that topEmotion would never read.
				if (news == null || !Arrays.asList(NewsActions.EMOTIONS).contains(emo)) {
					return StubServer.reply("404", "");
				}
				// News without votes gets an empty emotion object on its first vote.
				if (!news.has("emotion")) {
					news.put("emotion", new JSONObject());
				}
				JSONObject e = news.getJSONObject("emotion");
				e.put(emo, e.optInt(emo) + 1);
			}
			return StubServer.reply("200", "");
		});

		// the quick comments of an emotion
		s.on("BriefComment", r -> {
			JSONObject brief = s.data.optJSONObject("brief_comment");
			JSONArray list = brief == null ? null : brief.optJSONArray(r.p.optString("emotion"));
			// A missing brief_comment table or an emotion without quick comments both give an
			// empty list.
			return StubServer.reply("200", new JSONObject().put("brief_comment", list == null ? new JSONArray() : list));
		});

		s.on("AddFavoritesNews", r -> {
			String newsid = r.p.optString("newsid");
			if (s.news(newsid) == null) {
				return StubServer.reply("404", "");
			}
			JSONArray favs = favorites(s, r.userid());
			if (indexOf(favs, newsid) >= 0) {
				// A news already among the favourites is answered 409, so the list never holds an
				// id twice.
				return StubServer.reply("409", "");
			}
			// newest favourite first
			JSONArray now = new JSONArray().put(newsid);
			for (int i = 0; i < favs.length(); i++) {
				now.put(favs.get(i));
			}
			s.data.getJSONObject("favorites").put(r.userid(), now);
			return StubServer.reply("200", "");
		});

		s.on("DelFavoritesNews", r -> {
			JSONArray favs = favorites(s, r.userid());
			int i = indexOf(favs, r.p.optString("newsid"));
			if (i >= 0) {
				// Removes from the stored list in place; an id that is not there still gets 200.
				favs.remove(i);
			}
			return StubServer.reply("200", "");
		});
	}

	/** The user's favourite news ids, newest first (kept in data). */
	static JSONArray favorites(StubServer s, String userid) throws Exception {
		return StubServer.arr(StubServer.obj(s.data, "favorites"), userid);
	}

	/**
	 * Linear search by string value; gives -1 when the id is absent.
	 */
	static int indexOf(JSONArray ids, String id) throws Exception {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	static int emotionCount(JSONObject news, String emotion) {
		JSONObject e = news.optJSONObject("emotion");
		return e == null ? 0 : e.optInt(emotion);
	}

	static boolean deleted(JSONObject c) {
		JSONObject st = c.optJSONObject("status");
		// Only check "-1" counts as deleted; a comment without status is live.
		return st != null && st.optString("check").equals("-1");
	}

	/** The live replies to a comment, oldest first. */
	static List<JSONObject> replies(StubServer s, JSONObject parent) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = StubServer.arr(s.data, "comments");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			// Deleted replies are left out here, so neither GetCommentList nor its test for live
			// replies counts them.
			if (c.optString("pcommentid").equals(parent.getString("id")) && !deleted(c)) {
				out.add(c);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("createdAt"), b.optLong("createdAt"));
			}
		});
		return out;
	}

	/** A comment as the viewer gets it: status.check "-1" deleted, "0" the viewer's own (deletable). */
	static JSONObject comment(JSONObject c, String viewer) throws Exception {
		JSONObject o = new JSONObject();
		// Copies every stored field one level deep; only status is replaced below, so the stored
		// comment keeps its own status.
		for (Iterator<String> it = c.keys(); it.hasNext();) {
			String k = it.next();
			o.put(k, c.get(k));
		}
		// Deletion is tested first, so a deleted comment of the viewer shows "-1", not "0". The
		// author sees "0". Any other viewer gets the stored check, or "1" when the comment has no
		// status or its status has no check.
		String check = deleted(c) ? "-1" : c.optString("authorid").equals(viewer) ? "0"
				: c.optJSONObject("status") == null ? "1" : c.getJSONObject("status").optString("check", "1");
		o.put("status", new JSONObject().put("check", check));
		return o;
	}
}
