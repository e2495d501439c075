/*
 * Builds each cell as a bare square ImageView, reusing convertView when the grid passes one. Each
 * picture is looked up by name in the table that EmotionUtils.data holds for this adapter's type.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.util.EmotionUtils;

import java.util.List;

/**
 * One page of the emotion panel: a square cell per emotion name of EmotionUtils.data.get(type),
 * and after them one more cell, the delete key.
 */
public class EmotionGvAdapter extends BaseAdapter {
	private Context context;
	private List<String> emotionNames;
	private int itemWidth;
	private int type;

	public EmotionGvAdapter(Context context, List<String> emotionNames, int itemWidth, int type) {
		this.context = context;
		this.emotionNames = emotionNames;
		this.itemWidth = itemWidth;
		this.type = type;
	}

	/**
	 * With 20 names the grid shows 21 cells: positions 0 to 19 are emotions, and position 20,
	 * which equals getCount() - 1, is the delete key.
	 */
	@Override
	public int getCount() {
		// 最后一格是删除键
		return emotionNames.size() + 1;
	}

	@Override
	public String getItem(int position) {
		return emotionNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			// The size is set only when the view is created, so a recycled view keeps the
			// itemWidth square it was given then.
			iv.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		if (position == getCount() - 1) {
			iv.setImageResource(R.drawable.emotion_delete);
		} else {
			iv.setImageResource(EmotionUtils.data.get(type).get(emotionNames.get(position)));
		}
		return iv;
	}
}
