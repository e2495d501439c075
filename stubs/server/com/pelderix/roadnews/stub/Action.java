/* Part of the stand-in server (see StubServer): one action's handler. */
package com.pelderix.roadnews.stub;

import org.json.JSONObject;

public interface Action {
	/** The reply without "action" (StubServer.reply), or null to send nothing. */
	JSONObject handle(Req r) throws Exception;
}
