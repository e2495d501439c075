/* Part of the stand-in server (see StubServer): this area's actions. */
package com.pelderix.roadnews.stub;

class MessageActions {
	static void register(StubServer s) {
	}
}
