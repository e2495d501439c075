/*
 * Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (not served by any registry here).
 * Only the members MainActivity calls. The menu layout sits behind the activity's content; toggle() shows
 * it (the content moves aside, leaving the behind offset of it in view) or hides it again. There is no
 * dragging and no sliding animation, so the touch mode and the fade degree are only kept.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout behind; // 菜单
	private FrameLayout above; // Activity的内容
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private float fadeDegree;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private boolean menuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/**
	 * The mode is only stored. Here the menu always opens from the left, while the library also
	 * supports a right-hand menu.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int i) {
		touchModeAbove = i;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** 菜单打开时内容露出的宽度，菜单宽度 = 总宽度 - offset */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	public void setFadeDegree(float f) {
		fadeDegree = f;
	}

	/** 把Activity的内容放到菜单上面（SLIDING_CONTENT：标题栏不随内容移动） */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is never read, so the content's children are always moved. Given
		// SLIDING_WINDOW, the library instead takes over the window's decor content.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, behind, true);
	}

	/** 切换菜单的显示/隐藏 */
	public void toggle() {
		menuShowing = !menuShowing;
		behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		above.setTranslationX(menuShowing ? getWidth() - behindOffset : 0);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 菜单打开时在内容左边画阴影
		if (menuShowing && shadow != null) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
