/*
 * Reads the installed app's version code and name from the package manager, and fetches the newest
 * version's description as text from the update address. Comparing them is left to callers. A
 * failed local lookup is logged and turned into a default value instead of an exception.
 */
package com.pelderix.roadnews.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.pelderix.roadnews.entity.Constants;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 版本信息：本地版本号/版本名称，服务器上的最新版本
 */
public class VersionUtil {
	public static String TAG = "VersionUtil";

	/**
	 * 本地版本号（manifest中的versionCode）
	 */
	public static int getVerCode(Context context) {
		// -1 stays as the result when the lookup of this app's own package fails.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;
	}

	/**
	 * 本地版本名称（manifest中的versionName）
	 */
	public static String getVerName(Context context) {
		// An empty name is returned when the lookup fails.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verName;
	}

	/**
	 * 从服务器获取最新版本信息（JSON文本）
	 */
	public static String getVersionFromServer() throws IOException {
		HttpClient client = new DefaultHttpClient();
		// The call blocks until the whole reply is read, so it has to run off the main thread,
		// where Android refuses network access. I/O failures reach the caller as IOException.
		HttpResponse response = client.execute(new HttpGet(Constants.UPDATEURL));
		// UTF-8 is only the fallback, used when the response names no charset of its own.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
