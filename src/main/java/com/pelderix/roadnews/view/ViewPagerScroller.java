/*
 * A Scroller that makes every scroll started through startScroll take mScrollDuration ms, whatever
 * duration is asked for. initViewPagerScroll puts it into a ViewPager by reflection, and this must
 * happen before the pager's scrolls are meant to use it.
 */
package com.pelderix.roadnews.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 放慢ViewPager翻页的Scroller：initViewPagerScroll把它装进ViewPager
 */
public class ViewPagerScroller extends Scroller {
	private static String TAG = "ViewPagerScroller";
	private int mScrollDuration = 1000;	// 翻一页所用的毫秒数

	public ViewPagerScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Both overloads ignore the duration they are given.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	/**
	 * ViewPager的Scroller没有公开的设置方法，只能换掉它的mScroller字段
	 */
	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mScroller.set(viewPager, this);
		} catch (Exception e) {
			// If the field is missing or cannot be set, the failure is only logged and the pager
			// keeps its own scroller.
			Log.e(TAG, "set scroller failed");
			e.printStackTrace();
		}
	}
}
