/*
 * Fills one invite_item row per map in the list: the avatar from the "useravatar" URL through the
 * shared ImageLoader, then the name, content and creation time, and a money block showing
 * "moncode", "validkey" and "expiry". Row views are recycled, and their child views are cached in
 * a ViewHolder stored as the row's tag, so findViewById runs only once for each inflated row.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

/**
 * 邀请列表：被邀请的用户及其现金码（moncode为"0"表示没有）
 */
public class InviteAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<HashMap<String, String>> list;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();

	class ViewHolder {
		ImageView useravatar;
		TextView username;
		TextView content;
		TextView createdAt;
		LinearLayout money;
		TextView moncode;
		TextView validkey;
		TextView expiry;
	}

	public InviteAdapter(Context context, List<HashMap<String, String>> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the layout_ attributes on the row's root are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.invite_item, null);
			holder = new ViewHolder();
			holder.useravatar = (ImageView) convertView.findViewById(R.id.useravatar);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.createdAt = (TextView) convertView.findViewById(R.id.createdAt);
			holder.money = (LinearLayout) convertView.findViewById(R.id.money);
			holder.moncode = (TextView) convertView.findViewById(R.id.moncode);
			holder.validkey = (TextView) convertView.findViewById(R.id.validkey);
			holder.expiry = (TextView) convertView.findViewById(R.id.expiry);
			convertView.setTag(holder);
		} else {
			// A reused row always carries a holder here, because every row this adapter creates
			// gets its tag in the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		imageLoader.displayImage(map.get("useravatar"), holder.useravatar, Constants.options, animateFirstListener);
		holder.username.setText(map.get("username"));
		holder.content.setText(map.get("content"));
		holder.createdAt.setText(CommonUtil.toDateString(map.get("createdAt")));
		// Rows are reused, so both branches set the visibility: a row that hid its money block for
		// a "0" code must show it again for an invite that has a code. In the hidden case the old
		// texts stay in place, but they are not seen.
		if (map.get("moncode").equals("0")) {
			holder.money.setVisibility(View.GONE);
		} else {
			holder.money.setVisibility(View.VISIBLE);
			holder.moncode.setText(map.get("moncode"));
			holder.validkey.setText(map.get("validkey"));
			holder.expiry.setText("有效期截止" + CommonUtil.toStardarDay(map.get("expiry")));
		}
		return convertView;
	}
}
