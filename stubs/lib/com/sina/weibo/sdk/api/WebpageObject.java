/*
 * Stand-in for the Sina Weibo SDK's WebpageObject (com.sina.weibo.sdk.api), which no registry here
 * serves: a link shared to Weibo.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public Bitmap thumbImage;

	public void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}
}
