/*
 * Lets a ListView sit inside a ScrollView by measuring it tall enough for all its rows, so it
 * never scrolls itself and the outer ScrollView scrolls it instead.
 */
package com.pelderix.roadnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：高度量到所有行，由外面的 ScrollView 滚动
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context) {
		super(context);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加上足够大的高度，ListView 就量出全部行的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a measure spec,
		// whose top two bits hold the mode. The width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
