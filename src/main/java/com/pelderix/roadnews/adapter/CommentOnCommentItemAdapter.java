/*
 * Shows the sub-comments of one comment as rows with the author's name, an optional target name
 * and the content after a colon. It reads an externally held list of string maps that
 * CommentItemAdapter fills and grows in place.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

public class CommentOnCommentItemAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	
	
	private List<HashMap<String, String>> list;
	private Context context;
	private CommonUtil comUtil;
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
	
	
	/**
	 * Cached child views of one inflated row.
	 */
	public class ViewHolder {
		/**用户昵称*/
		public TextView username;
		public TextView tarname;
		public LinearLayout tarLayout;
		/**评论内容*/
		public TextView comment;
	}
	
	public CommentOnCommentItemAdapter(Context context,List<HashMap<String, String>> list) {
		this.list = list;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.comUtil = new CommonUtil(context);
	}
	
	private	String userid;
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		
		
		HashMap<String, String> map = list.get(position);
		
		CommentOnCommentItemAdapter.ViewHolder holder;
		
		if (convertView == null) {
			// Inflating with a null parent means the row's root layout params are not resolved
			// against the ListView.
			convertView = layoutInflater.inflate(R.layout.comment_on_comment_item, null);
	
			holder = new CommentOnCommentItemAdapter.ViewHolder();
			
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.tarname = (TextView)  convertView.findViewById(R.id.tarname);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			
			holder.tarLayout = (LinearLayout) convertView.findViewById(R.id.tarLayout);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.username.setText(map.get("username"));
		
		// Every map needs "tarusername"; an empty one hides the target section.
		if (!map.get("tarusername").equals("")) {
			holder.tarname.setText(map.get("tarusername"));
			holder.tarLayout.setVisibility(View.VISIBLE);
		}else {
			holder.tarLayout.setVisibility(View.GONE);
		}
		
		// The colon prefix is added here, so "content" itself holds only the text.
		holder.comment.setText(": "+map.get("content"));
		
		
		return convertView;
	}

	}
