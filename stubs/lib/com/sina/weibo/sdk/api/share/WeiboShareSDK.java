/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share), which no registry
 * here serves. There is no Weibo app here: the API it makes takes every share request and logs
 * what would be shared.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
	private static final String TAG = "WeiboShareSDK";

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				Log.i(TAG, "registerApp " + appKey);
				return true;
			}

			/** The stand-in takes requests of every kind. */
			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			/** The level from which text, link and image go in one message. */
			@Override
			public int getWeiboAppSupportAPI() {
				return 10351;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				if (request instanceof SendMultiMessageToWeiboRequest) {
					SendMultiMessageToWeiboRequest r = (SendMultiMessageToWeiboRequest) request;
					Log.i(TAG, "share to Weibo " + r.transaction + ": text=" + (r.multiMessage.textObject == null ? null
							: r.multiMessage.textObject.text) + " " + describe(r.multiMessage.mediaObject)
							+ " image=" + (r.multiMessage.imageObject != null && r.multiMessage.imageObject.image != null));
				} else if (request instanceof SendMessageToWeiboRequest) {
					SendMessageToWeiboRequest r = (SendMessageToWeiboRequest) request;
					Log.i(TAG, "share to Weibo " + r.transaction + ": " + describe(r.message.mediaObject));
				}
				return true;
			}

			private String describe(WebpageObject page) {
				return page == null ? "" : "page=" + page.title + " | " + page.description + " | " + page.actionUrl;
			}
		};
	}
}
