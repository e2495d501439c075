package com.pelderix.roadnews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the caller's own fragment list: fragments the caller adds show after
 * notifyDataSetChanged().
 */
public class FragmentpaperViewAdapater extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public FragmentpaperViewAdapater(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
