/*
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth), which no registry here serves. There is no
 * QQ app here: it takes every share and logs what would be shared; no outcome comes back.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	private static final String TAG = "Tencent";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * The activity is never used, where the QQ SDK starts QQ from it to share.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.i(TAG, "share to QQ (" + appId + "): " + describe(params));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		Log.i(TAG, "share to Qzone (" + appId + "): " + describe(params));
	}

	private static String describe(Bundle params) {
		return params.getString("title") + " | " + params.getString("summary") + " | " + params.getString("targetUrl")
				+ " | " + params.get("imageUrl");
	}
}
