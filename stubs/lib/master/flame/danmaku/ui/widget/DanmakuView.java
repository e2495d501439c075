/*
 * Stand-in for DanmakuFlameMaster's danmaku view (master.flame.danmaku.ui.widget), whose version with
 * the app's API no registry here serves. A plain View: it keeps the danmakus it is given and draws
 * each one from its time on, scrolling from right to left across the view, one line below the other.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
	/** Time (ms) a danmaku takes to cross the view at scroll speed factor 1. */
	private static final long DURATION = 3800;

	private DrawHandler.Callback mCallback;
	private final List<BaseDanmaku> mDanmakus = new ArrayList<BaseDanmaku>();
	private final DanmakuTimer mTimer = new DanmakuTimer();
	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private boolean mPrepared = false;
	private boolean mReleased = false;
	private boolean mPaused = true;
	private boolean mDrawingCache = false;
	/** Uptime at which the danmaku clock stood at 0 (while running). */
	private long mStartTime = 0;
	/** The danmaku clock while paused. */
	private long mPausedTime = 0;

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		mCallback = callback;
	}

	@Override
	public void prepare(BaseDanmakuParser parser) {
		parser.setDisplayer(new IDisplayer() {
			@Override
			public float getDensity() {
				return getResources().getDisplayMetrics().density;
			}
		});
		synchronized (mDanmakus) {
			mDanmakus.addAll(parser.getDanmakus().items);
		}
		// like the library, the view is prepared (and says so) after prepare() has returned
		post(new Runnable() {
			@Override
			public void run() {
				if (mReleased) {
					return;
				}
				mPrepared = true;
				if (mCallback != null) {
					mCallback.prepared();
				}
			}
		});
	}

	@Override
	public void enableDanmakuDrawingCache(boolean enable) {
		// Only stored; nothing here reads it, where the library draws danmakus through cached
		// bitmaps when it is on.
		mDrawingCache = enable;
	}

	@Override
	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		mPaused = false;
		postInvalidate();
	}

	@Override
	public void pause() {
		if (!mPaused) {
			mPausedTime = getCurrentTime();
			mPaused = true;
		}
	}

	@Override
	public void resume() {
		if (mPaused) {
			mStartTime = SystemClock.uptimeMillis() - mPausedTime;
			mPaused = false;
			postInvalidate();
		}
	}

	@Override
	public boolean isPrepared() {
		return mPrepared;
	}

	@Override
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	public void removeAllDanmakus() {
		synchronized (mDanmakus) {
			mDanmakus.clear();
		}
		postInvalidate();
	}

	@Override
	public void release() {
		removeAllDanmakus();
		mReleased = true;
		mPrepared = false;
		mPaused = true;
		mCallback = null;
	}

	@Override
	public long getCurrentTime() {
		return mPaused ? mPausedTime : SystemClock.uptimeMillis() - mStartTime;
	}

	@Override
	public void addDanmaku(BaseDanmaku item) {
		synchronized (mDanmakus) {
			mDanmakus.add(item);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing runs on the UI thread in onDraw, where the library draws from its own handler
		// thread; every danmaku scrolls right to left whatever its type, and duplicate merging is
		// never applied.
		long now = getCurrentTime();
		mTimer.currMillisecond = now;
		if (mCallback != null) {
			mCallback.updateTimer(mTimer);
		}
		DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
		long duration = (long) (DURATION * config.scrollSpeedFactor);
		boolean more = false;
		int shown = 0;
		float top = 0;
		synchronized (mDanmakus) {
			Iterator<BaseDanmaku> it = mDanmakus.iterator();
			while (it.hasNext()) {
				BaseDanmaku item = it.next();
				if (item.time > now) {
					more = true;
					continue;
				}
				long elapsed = now - item.time;
				if (elapsed > duration) {
					it.remove();
					continue;
				}
				more = true;
				if (config.maximumVisibleSize > 0 && shown >= config.maximumVisibleSize) {
					continue;
				}
				if (item.obj == null) {
					mPaint.setTextSize(item.textSize);
					mPaint.setColor(item.textColor);
					config.cacheStuffer.measure(item, mPaint);
				}
				// Rows go top down in list order and start again at the top when the next would
				// pass the bottom edge, so danmakus can overlap, where the library places each one
				// in a free row.
				if (top + item.paintHeight > getHeight()) {
					top = 0;
				}
				float left = getWidth() - (getWidth() + item.paintWidth) * elapsed / duration;
				config.cacheStuffer.drawDanmaku(item, canvas, left, top, mPaint);
				top += item.paintHeight;
				shown++;
			}
		}
		if (more && !mPaused) {
			postInvalidateOnAnimation();
		}
	}
}
