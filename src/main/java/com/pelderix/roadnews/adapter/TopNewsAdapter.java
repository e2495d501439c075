/*
 * Gives the carousel a practically endless page count and maps each page back onto the list with
 * position % size, so paging forward wraps around. For example, with 3 views, page 7 shows view 1.
 */
package com.pelderix.roadnews.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 置顶新闻轮播的适配器：页数不设上限，第position页显示views中的第position%size个
 */
public class TopNewsAdapter extends PagerAdapter {
	private List<View> views;

	public TopNewsAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// 没有页面时为0，否则可以一直向后翻
		return views.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position % views.size());
		// 同一个View可能还挂在别处，先摘下再加入
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page's view from this container only; instantiateItem handles the case where
		// the view still sits in another parent.
		container.removeView((View) object);
	}
}
