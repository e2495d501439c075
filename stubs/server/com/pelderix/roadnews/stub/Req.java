/* Part of the stand-in server (see StubServer): a request as the app sent it. */
package com.pelderix.roadnews.stub;

import org.java_websocket.WebSocket;
import org.json.JSONObject;

public class Req {
	public final JSONObject p;
	public final WebSocket conn;

	Req(JSONObject p, WebSocket conn) {
		this.p = p;
		this.conn = conn;
	}

	public String userid() {
		return p.optString("userid");
	}
}
