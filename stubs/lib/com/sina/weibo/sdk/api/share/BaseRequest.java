/*
 * Stand-in for the Sina Weibo SDK's BaseRequest (com.sina.weibo.sdk.api.share), which no registry
 * here serves: what the share requests have in common.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	/** Tells one request from another. */
	public String transaction;
}
