/*
 * Stand-in for the Sina Weibo SDK's WeiboMessage (com.sina.weibo.sdk.api), which no registry here
 * serves: a Weibo message of one part.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public WebpageObject mediaObject;
}
