/*
 * Backs a general list adapter. Each inflated row carries its ViewHolder as its tag, so a recycled
 * row hands back the same holder. getView looks each child view up by id once per row, and the
 * setters reach views through that cache. Images are loaded through the shared Universal Image
 * Loader instance.
 */
package com.pelderix.roadnews.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用适配器的项：保存一项的布局，按id缓存其中的子视图
 */
public class ViewHolder {
	/**
	 * Child views keyed by id, filled lazily by getView and kept for as long as the row they were
	 * found in.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what get() reads back when the list passes this row in again as convertView.
		mConvertView.setTag(this);
	}

	/**
	 * convertView为空时新建一项，否则复用它上面的ViewHolder
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A non-null convertView must be a row made here, because its tag is cast back to
		// ViewHolder.
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public void setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
	}

	/**
	 * 显示url处的图片；没有协议头的按本地文件路径处理
	 */
	public void setImageByUrl(int viewId, String url) {
		if (!url.contains("://")) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId));
	}
}
