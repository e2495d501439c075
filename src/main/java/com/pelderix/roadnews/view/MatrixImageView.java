/*
 * Shows an image that can be pinch-zoomed and dragged. The first touch-down copies the currently
 * fitted matrix and switches to MATRIX scale type. The scale detector then zooms between that
 * fitted scale and MAX_ZOOM times it, and a one-finger move pans while zoomed in. Taps go to
 * OnSingleTapListener. While the image is zoomed in, the parent is asked not to intercept.
 */
package com.pelderix.roadnews.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图：双指缩放、单指拖动（用 Matrix），单击通知 OnSingleTapListener
 */
public class MatrixImageView extends ImageView {

	public interface OnSingleTapListener {
		void onSingleTap();
	}

	// 最多放大到适应屏幕时的几倍
	private static final float MAX_ZOOM = 4f;

	private OnSingleTapListener singleTapListener;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private Matrix matrix = new Matrix();
	// 开始触摸时图片的矩阵（适应控件时的样子），缩小到底就回到它
	private Matrix fitMatrix = new Matrix();
	/**
	 * Scale of fitMatrix, taken on the first touch; zooming stays between it and fitScale *
	 * MAX_ZOOM.
	 */
	private float fitScale = 1f;
	private float lastX, lastY;

	public MatrixImageView(Context context) {
		super(context);
		init(context);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTap();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Shrinking to or below the fitted scale snaps back exactly to the fitted matrix,
				// which also undoes any panning.
				if (scale * factor <= fitScale) {
					matrix.set(fitMatrix);
				} else {
					// Caps growth at the maximum. With fitScale 0.5 the cap is 2.0, so at scale
					// 1.8 a factor of 1.5 becomes 2.0 / 1.8 ≈ 1.11 and the scale ends at 2.0.
					factor = Math.min(factor, fitScale * MAX_ZOOM / scale);
					matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				}
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		singleTapListener = listener;
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getScaleType() != ScaleType.MATRIX) {
			// 从当前显示的样子（如 FIT_CENTER）开始变换
			fitMatrix.set(getImageMatrix());
			matrix.set(fitMatrix);
			fitScale = getScale();
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		gestureDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下的那一指继续拖动
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			// With two fingers, index 1 is the one left when index 0 lifts, and the other way
			// round; resetting the position here avoids a jump on the next move.
			lastX = event.getX(rest);
			lastY = event.getY(rest);
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning needs one finger, no pinch in progress and a zoom above the fitted scale.
			// lastX and lastY still follow the finger otherwise, so a pan that starts later does
			// not jump.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1
					&& getScale() > fitScale) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// 放大时拖动归图片，不让外层（如 ViewPager）翻页
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > fitScale);
		}
		return true;
	}
}
