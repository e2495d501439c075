/*
 * A ViewPager for use inside a scrolling parent. Once setNestedParent has been called, a
 * touch-down tells that parent to stop intercepting, so horizontal swipes reach the pager. The
 * parent gets the gesture back when the finger moves more vertically than horizontally or the
 * gesture ends. With no parent set, touches pass straight to ViewPager.
 */
package com.pelderix.roadnews.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 嵌在列表里的ViewPager：手指左右滑动时，不让外层（nestedParent）抢走滑动事件
 */
public class DecoratorViewPager extends ViewPager {
	private ViewGroup nestedParent;
	private float mDownX, mDownY;

	public DecoratorViewPager(Context context) {
		super(context);
	}

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNestedParent(ViewGroup nestedParent) {
		this.nestedParent = nestedParent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (nestedParent != null) {
			// Masking drops the pointer index, so secondary-finger events fall into default and
			// also release the parent.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				nestedParent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// 竖着滑时交还给外层，让列表可以上下滚动
				if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
					// For example, moving 5 px across and 20 px down from the down point hands the
					// gesture back. The parent is not blocked again until the next down.
					nestedParent.requestDisallowInterceptTouchEvent(false);
				}
				break;
			default:
				nestedParent.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
