/*
 * A ListView with pull-to-refresh and load-more. Row 0 is a header whose inner content grows with
 * the finger, and the last row is a clickable footer. A release with the header beyond
 * mHeaderHeight switches to refreshing and calls IXListViewListener.onRefresh; a footer click
 * calls onLoadMore. Callers end these with stopRefresh or stopLoadMore, and until then further
 * pulls or footer clicks are ignored.
 */
package com.pelderix.roadnews.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新和加载更多的ListView：第0行是下拉刷新的头部，最后一行是加载更多的底部（mFooterView）
 */
public class XListView extends ListView {
	/**
	 * For example, a 90 px finger move changes the header height by 90 / 1.8 = 50 px.
	 */
	private final static float OFFSET_RATIO = 1.8f;	// 手指移动距离与头部拉开高度之比
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部：mHeaderView是列表的第0行，拉开的是里面的mHeaderContent
	private LinearLayout mHeaderView, mHeaderContent;
	private TextView mHeaderHintText, mHeaderTimeText;
	private int mHeaderHeight;		// 松手即刷新所需的高度
	private boolean mPullRefreshing = false;

	// 底部
	public View mFooterView;
	private TextView mFooterHintText;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// This is 60 dp in pixels, for example 120 px at density 2.
		mHeaderHeight = (int) (60 * density);

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHintText = new TextView(context);
		mHeaderHintText.setText("下拉刷新");
		mHeaderHintText.setTextColor(Color.GRAY);
		mHeaderTimeText = new TextView(context);
		mHeaderTimeText.setTextColor(Color.GRAY);
		mHeaderTimeText.setTextSize(12);
		mHeaderContent.addView(mHeaderHintText);
		mHeaderContent.addView(mHeaderTimeText);
		mHeaderView = new LinearLayout(context);
		// The inner content starts at height 0, so the header row takes no space until it is
		// pulled.
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterHintText = new TextView(context);
		mFooterHintText.setText("加载更多");
		mFooterHintText.setTextColor(Color.GRAY);
		mFooterHintText.setGravity(Gravity.CENTER);
		mFooterHintText.setPadding(0, (int) (15 * density), 0, (int) (15 * density));
		mFooterHintText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView = mFooterHintText;
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 结束下拉刷新，收起头部
	 */
	public void stopRefresh() {
		// Clearing the flag lets the next pull work again. The header collapses fully even if no
		// refresh was running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderHintText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		mFooterHintText.setText("加载更多");
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeText.setText(time);
	}

	private void startLoadMore() {
		// Guards against a second load while one is running; only stopLoadMore clears the flag.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintText.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights, from dragging back up past the start, clamp to 0.
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 marks that no gesture is in progress, so the first event of any gesture seeds the
		// position even when no down was seen.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is measured in screen coordinates from the previous event, because mLastY
			// advances on every move.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部向下拉，或头部已拉开时，拉动头部
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// A header that is already open follows moves in both directions, so dragging back
				// up shrinks it. The hint changes once the height passes mHeaderHeight.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				mHeaderHintText.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
				// setSelection(0) pins the list to its first row while the header grows, and
				// returning true keeps ListView from scrolling.
				setSelection(0);
				return true;
			}
			break;
		default:
			// 松手或取消
			mLastY = -1;
			// This branch is reached on up and cancel, and also on secondary-finger events. A
			// release at the top with the header open either starts a refresh or collapses the
			// header.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHintText.setText("正在刷新...");
					// While refreshing, the header settles at exactly the threshold height, and
					// moves go to ListView until stopRefresh.
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
