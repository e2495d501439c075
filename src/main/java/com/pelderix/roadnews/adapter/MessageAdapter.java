/*
 * Binds message rows, each a map of strings, to the message_item layout and reuses each row's
 * ViewHolder. The "message_type" value decides whether the heart icon or the text content is
 * shown, and which title image appears, if any. Avatars and title images load through the shared
 * ImageLoader with rounded corners. All binding runs inside one try block, so a failure in any row
 * is printed instead of being thrown.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	
	private List<HashMap<String, String>> list;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Uses the same placeholders and caching as the other adapters, plus a RoundedBitmapDisplayer
	 * that draws loaded bitmaps with 20-pixel rounded corners.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub) 
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error) 
	.cacheInMemory(true) 
	.cacheOnDisc(true)
	.considerExifParams(true).displayer(new RoundedBitmapDisplayer(20))
	.build();
	ImageLoader imageLoader=ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();
	
	
	public MessageAdapter(Context context, List<HashMap<String, String>> list) {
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


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		HashMap<String, String> item = list.get(position);
		
		// Any exception while binding is printed, for example a missing "message_type", which
		// throws on equals. The row is then returned bound only as far as the code reached.
		try {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				row = layoutInflater.inflate(R.layout.message_item, null);
				holder.username = (TextView) row.findViewById(R.id.username);
				holder.avatar = (ImageView) row.findViewById(R.id.avatar);
				holder.heart = (ImageView) row.findViewById(R.id.heart);
				holder.content = (TextView) row.findViewById(R.id.content);
				holder.createdAt = (TextView) row.findViewById(R.id.createdAt);
				holder.title = (TextView) row.findViewById(R.id.title);
				holder.titleImg = (ImageView) row.findViewById(R.id.titleImg);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			holder.username.setText(item.get("username"));
			
			holder.content.setText(StringUtils.getEmotionContent(context,
					holder.content, item.get("content")));
			
			holder.createdAt.setText(CommonUtil.toDateString(item.get("createdAt")));
			holder.title.setText(item.get("title"));
			
			
			// Type "0" rows show the heart icon in place of the text content; other rows the text.
			if(item.get("message_type").equals("0")){
				holder.heart.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
			}else{
				holder.heart.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
			}
			
			
			imageLoader.displayImage(item.get("avatar"), holder.avatar, options,animateFirstListener); 
			
			// "contains" matches any type that has "top" anywhere in it. Such rows show the item's
			// "titleImg" image only when that key is present and hide the view otherwise.
			if(item.get("message_type").contains("top")){
				if(item.get("titleImg")!= null){
					imageLoader.displayImage(item.get("titleImg"), holder.titleImg, options,animateFirstListener); 
					holder.titleImg.setVisibility(View.VISIBLE);
				}else{
					holder.titleImg.setVisibility(View.GONE);
				}
			}else if(item.get("message_type").equals("money")){
				holder.titleImg.setVisibility(View.VISIBLE);
				holder.titleImg.setImageDrawable(context.getResources().getDrawable(R.drawable.moneyshow));
			}else{
				// Hiding the view in every other case stops a recycled row from showing the
				// previous item's title image.
				holder.titleImg.setVisibility(View.GONE);
			}
			
		} catch (Exception er) {
			er.printStackTrace();
		}
		
		return row;
	}

	class ViewHolder {

		TextView username;
		ImageView avatar;
		ImageView heart;
		TextView content;
		TextView createdAt;

		TextView title;
		ImageView titleImg;
	}

}
