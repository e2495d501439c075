/*
 * Stand-in for the Sina Weibo SDK's Utility (com.sina.weibo.sdk.utils), which no registry here serves.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	/** A new unique id. */
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
