/*
 * Stand-in for the Sina Weibo SDK's TextObject (com.sina.weibo.sdk.api), which no registry here
 * serves: the text of a Weibo post.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
