/*
 * Binds sub-comment rows, each a map of strings, to the subcommentitem layout and reuses each
 * row's ViewHolder. Each row shows the author name, avatar and formatted time. When the comment
 * targets another user, the comment text becomes a reply line with the target's name coloured.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class SubCommentAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list;
	private Context context;

	private LayoutInflater layoutInflater;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub) 
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error) 
	.cacheInMemory(true) 
	.cacheOnDisc(true)
	.considerExifParams(true)
	.build();
	ImageLoader imageLoader=ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();
	
	
	public SubCommentAdapter(Context context, List<HashMap<String, String>> list) {
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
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

	public class ViewHolder {
		public CircleImageView icon;
		public TextView username;
		public TextView comment;
		public TextView createdAt;
	}



	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> map = list.get(position);
		View row = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent but without attaching gives the row the parent's layout
			// params while leaving attachment to the list.
			row = layoutInflater.inflate(R.layout.subcommentitem, parent, false);
			holder = new ViewHolder();
			holder.icon = (CircleImageView) row.findViewById(R.id.icon);
			holder.username = (TextView) row.findViewById(R.id.username);
			holder.comment = (TextView) row.findViewById(R.id.comment);
			holder.createdAt = (TextView) row.findViewById(R.id.createdAt);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		holder.username.setText(map.get("authorname"));
		// Every map needs a "tarusername" value. An empty value shows the plain content, and a
		// non-empty value builds the reply text.
		if(map.get("tarusername").equals("")){
			holder.comment.setText(map.get("content"));
		}else{
			// The span offsets assume the two-character prefix. For target "Ann" the text is the
			// prefix, then "Ann", ":" and the content. Offsets 0–2 are coloured black, 2–5 blue
			// (#256cad) and the colon at 5–6 black, and the content keeps the view's default
			// colour.
			SpannableStringBuilder style=new SpannableStringBuilder("回复"+map.get("tarusername")+":"+map.get("content")); 
			style.setSpan(new ForegroundColorSpan(Color.BLACK),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#256cad")),2,2+map.get("tarusername").length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			style.setSpan(new ForegroundColorSpan(Color.BLACK),2+map.get("tarusername").length(),3+map.get("tarusername").length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			holder.comment.setText(style); 
		}
		
		// The avatar is loaded on every bind, so a recycled row shows the stub and then this
		// author's avatar rather than the previous one.
		imageLoader.displayImage(map.get("authoravatar"), holder.icon, options,animateFirstListener); 
		
		holder.createdAt.setText(CommonUtil.toDateString(map.get("createdAt")));
		return row;
	}

}
