/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry here
 * serves. There is no WeChat app here: the API it makes takes every request and logs what would be
 * shared.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Any request gives true here, and one without a message or media object throws on
				// this line, unlike the WeChat SDK, whose sendReq checks the request first and
				// returns false when it fails.
				Log.i(TAG, "share to WeChat " + (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
						+ " " + req.transaction + ": " + req.message.title + " | " + req.message.description + " | "
						+ req.message.mediaObject.webpageUrl + " thumb=" + (req.message.thumbImage != null));
				return true;
			}
		};
	}
}
