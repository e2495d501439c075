/* Part of the stand-in server (see StubServer): this area's actions. */
package com.pelderix.roadnews.stub;

import org.json.JSONObject;

class PostActions {
	static void register(StubServer s) {
		// a user's own news (deprecated/NewsAddActivity), added to data "news": being the newest, the "all" list
		// shows it first; its source is "" and the news shows the place it was posted from instead
		s.on("AddNews", r -> {
			String userid = r.p.getJSONObject("source").getString("sourceadmin");
			JSONObject u = s.user(userid);
			if (u == null) {
				return StubServer.reply("404", "no such user");
			}
			JSONObject n = new JSONObject();
			n.put("id", s.newId());
			n.put("title", r.p.getString("title"));
			n.put("source", "");
			n.put("authorid", userid);
			n.put("authorname", u.getString("username"));
			n.put("createdAt", s.now());
			n.put("browse", 0);
			n.put("grp", "all");
			n.put("media", r.p.getJSONArray("media"));
			JSONObject emotion = new JSONObject();
			for (String e : NewsActions.EMOTIONS) {
				emotion.put(e, 0);
			}
			n.put("emotion", emotion);
			n.put("content", "");
			n.put("url", "");
			n.put("location", r.p.getJSONObject("location"));
			StubServer.arr(s.data, "news").put(n);
			System.out.println("stub server: AddNews " + n.getString("id") + " by " + userid + ": " + n.getString("title"));
			return StubServer.reply("200", new JSONObject().put("id", n.getString("id")));
		});
	}
}
