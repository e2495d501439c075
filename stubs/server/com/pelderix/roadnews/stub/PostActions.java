/* Part of the stand-in server (see StubServer): this area's actions. */
package com.pelderix.roadnews.stub;

class PostActions {
	static void register(StubServer s) {
	}
}
