/*
 * Clips an ImageView's drawing to the largest circle centred in the view, so any image shows as a
 * disc. The path is rebuilt on every draw, so it follows size changes.
 */
package com.pelderix.roadnews.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：只画出图片中与控件内切的圆
 */
public class CircleImageView extends ImageView {

	private Path circle = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		circle.reset();
		// For a 100 by 60 view the circle is centred at (50, 30) with radius 30, leaving 20-pixel
		// strips blank at the left and right.
		circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving first lets restore() remove the clip again once the image is drawn.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
