/*
 * Reports whether the device has a usable network by asking ConnectivityManager for its active
 * network.
 */
package com.pelderix.roadnews.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	private Context context;

	/* 构造函数：输入上下文 */
	public NetUtil(Context c) {
		this.context = c;
	}

	/**
	 * 判断是否有网络连接
	 * */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network means false; otherwise isAvailable decides, which is not the same as
		// being connected.
		if (ni != null) {
			return ni.isAvailable();
		}
		return false;
	}

}
