/*
 * A ListView whose only header is a FrameLayout holding a full-size image. setmHeaderHeight fixes
 * the resting height and setHeaderView then adds the header at that height, so the two must be
 * called in that order. Pulling down from the top stretches the header by half the drag, and on
 * release it jumps back to the resting height.
 */
package com.pelderix.roadnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 下拉放大头部的ListView：唯一的头部是一个容器，底层是一张图片，上面可以再放自己的视图。
 * 列表在顶端时向下拉，头部随手指变高（图片跟着放大），松手后回到原高度。
 */
public class PullToZoomListView extends ListView {

	private FrameLayout mHeaderContainer;
	private ImageView mHeaderImage;
	private int mHeaderHeight;
	private float mLastY = -1;

	public PullToZoomListView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderContainer = new FrameLayout(context);
		mHeaderImage = new ImageView(context);
		mHeaderContainer.addView(mHeaderImage, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// 头部的背景图片
	public ImageView getHeaderView() {
		return mHeaderImage;
	}

	// 头部容器，可往里添加视图
	public FrameLayout getHeaderContainer() {
		return mHeaderContainer;
	}

	public void setmHeaderHeight(int height) {
		mHeaderHeight = height;
	}

	// 以mHeaderHeight的高度把头部加到列表上
	public void setHeaderView() {
		setHeaderHeight(mHeaderHeight);
		addHeaderView(mHeaderContainer);
	}

	private void setHeaderHeight(int height) {
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// This is set here when a move arrives without a down first. mLastY is not advanced on
			// moves, so dy is the total drag since the finger went down.
			if (mLastY < 0) {
				mLastY = ev.getY();
			}
			// 列表在顶端且向下拉时，头部按拉动距离的一半变高
			float dy = ev.getY() - mLastY;
			// A top of at least 0 means the header row is fully shown. A 200 px drag down then
			// grows the header by 100 px, and returning true keeps the list from scrolling
			// meanwhile.
			if (getFirstVisiblePosition() == 0 && mHeaderContainer.getTop() >= 0 && dy > 0) {
				setHeaderHeight(mHeaderHeight + (int) (dy / 2));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// There is no animation: the header returns to its resting height at once.
			if (mHeaderContainer.getHeight() > mHeaderHeight) {
				setHeaderHeight(mHeaderHeight);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
