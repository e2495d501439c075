/*
 * Sizes the image to the full width it is offered and derives the height from the drawable's
 * aspect ratio. With no drawable, or one of zero width, it measures as a plain ImageView.
 */
package com.pelderix.roadnews.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 撑满宽度的图片：宽度取父布局给的宽，高度按图片的宽高比展开。
 */
public class ExpandableImageView extends ImageView {

	public ExpandableImageView(Context context) {
		super(context);
	}

	public ExpandableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Multiplying before dividing keeps integer precision: at width 1080 with a 400 by 300
			// drawable, the height is 1080 * 300 / 400 = 810. The height spec is not consulted.
			int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
