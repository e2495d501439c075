/*
 * Adds nothing to FragmentAdapter; it only passes the manager and the list to its constructor, so
 * every paging rule is FragmentAdapter's.
 */
package com.pelderix.roadnews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages over the caller's own fragment list, as FragmentAdapter: fragments the caller adds show after
 * notifyDataSetChanged().
 */
public class FragmentpaperViewAdapater extends FragmentAdapter {

	public FragmentpaperViewAdapater(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}
