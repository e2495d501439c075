/*
 * Each page is the view at that index of the shared list. instantiateItem attaches the view to the
 * pager and destroyItem detaches it, and a page is recognised by the view itself serving as the
 * key object.
 */
package com.pelderix.roadnews.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the caller's own list of views. The caller may clear and refill the list; after
 * notifyDataSetChanged() the pages show the views the list holds then.
 */
public class EmotionPagerAdapter extends PagerAdapter {
	private List<View> views;

	public EmotionPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is added as it is, so it must not already have a parent when its page is shown,
		// or addView throws.
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 列表可能整个换掉，所以每页都重新取
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
