/*
 * Stand-in for the Sina Weibo SDK's ImageObject (com.sina.weibo.sdk.api), which no registry here
 * serves: the image of a Weibo post.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		image = bitmap;
	}
}
