/*
 * Converts dp to pixels by the display density, rounding by adding 0.5 before truncation: 7dp at
 * density 1.5 is 10.5 + 0.5 = 11.0, which gives 11. dip2px is the same conversion.
 */
package com.pelderix.roadnews.util;

import android.content.Context;

/**
 * dp 与 px 的换算，以及屏幕宽度
 */
public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int dip2px(Context context, float dip) {
		return dp2px(context, dip);
	}

	public static int getScreenWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
