/*
 * Plays a GIF from a raw resource with Movie. setMovieResource decodes it and restarts timing.
 * onMeasure sizes the view to the GIF's frame within the parent's limits. onDraw picks the frame
 * from the time since the first draw and asks for the next draw while the view is visible.
 */
package com.pelderix.roadnews.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放raw资源里的GIF动画（加载中的小动画）
 */
public class GifView extends View {
	private Movie mMovie;
	private long mMovieStart = 0;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置要播放的GIF，例如R.raw.loading_all
	 */
	public void setMovieResource(int movieResId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
		// Zero marks playback as not started, so the next onDraw restarts the clock; requestLayout
		// remeasures the view for the new GIF's size.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a GIF has been set.
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// The elapsed time wraps around the GIF's length. With a 1000 ms GIF, 2350 ms after the
		// first draw shows the frame at 350 ms. A zero duration always shows time 0.
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
		mMovie.draw(canvas, 0, 0);
		// 可见时继续播放下一帧
		if (getVisibility() == View.VISIBLE && duration > 0) {
			invalidate();
		}
	}
}
