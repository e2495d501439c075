/*
 * Binds favourite news rows, given as string maps, into two layouts chosen by how many
 * comma-separated "smallImage" URLs a row has. Images load asynchronously through the shared
 * ImageLoader. An emotion tag becomes an icon through the two parallel arrays, and rows whose id
 * is stored in the "setting" preferences get a light background. The handler passed in is stored,
 * and getView never uses it.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class FavaritesItemAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	
	ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();
	
	/**
	 * Parallel to newsTag: a tag found at index i shows imageIDs[i], so both arrays need the same
	 * length.
	 */
	private int[] imageIDs={R.drawable.dou,R.drawable.diao,R.drawable.meng,R.drawable.han,R.drawable.low,R.drawable.sb};

	private String[] newsTag={"dou","diao","meng","han","low","sb"};
	
	private List<HashMap<String, String>> list;
	private Context context;
	private Handler myHandler;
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
	public int getItemViewType(int position) {
		// One or two URLs give type 0, the single-image layout, and three or more give type 1;
		// "a.jpg,b.jpg" splits into 2 and so is type 0.
		return  list.get(position).get("smallImage").split(",").length<3?0:1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * smallImage is set only in the single-image layout and img2 to img4 only in the three-image
	 * layout, so getView must check the same URL count before using them.
	 */
	class ViewHolder {
		//itemLayout，已读新闻置浅灰色
		RelativeLayout itemLayout;
		/**标题*/
		TextView title;
		/**缩略图*/
		ImageView smallImage;
		/**来源*/
		TextView source;
		/**已阅*/
		TextView browse;
		/**时间*/
		TextView createdAt;
		/**图组*/
		RelativeLayout imggroup;
		ImageView dustbin;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		ImageView img5;
		RelativeLayout st;
		ImageView emotion;
	}
	
	public FavaritesItemAdapter(Context context,List<HashMap<String, String>> list,Handler myHandler) {
		this.list = list;
		this.context = context;
		this.myHandler = myHandler;
		this.layoutInflater = LayoutInflater.from(context);	
	}
	/**
	 * Background color for rows already read.
	 */
	private String historyBG="#f9f9f9";
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View itemView = convertView;
		
		final HashMap<String, String> map  = list.get(position);
		
		String title 	 	= map.get("title");				//标题
		String[] sURL 		= map.get("smallImage").split(","); 			//缩略图
		String create  		= map.get("createdAt");			//发布时间
		String emotion  		= map.get("emotion");			//情绪标签

		ViewHolder holder;
		
		// The layout is picked by the same URL-count rule as getItemViewType, so a recycled view
		// always matches this row's layout.
		if (convertView == null) {
			holder = new ViewHolder();
			
			if (sURL.length<3) {
				itemView = layoutInflater.inflate(R.layout.list_item_mynews, null);
			}else if(sURL.length>=3){
				itemView = layoutInflater.inflate(R.layout.list_item_three_mynews, null);
			}
			
			holder.itemLayout 		= (RelativeLayout) itemView.findViewById(R.id.itemLayout);
			
			holder.title 			= (TextView) itemView.findViewById(R.id.title);
			holder.source 			= (TextView) itemView.findViewById(R.id.source);
			holder.createdAt 		= (TextView) itemView.findViewById(R.id.createdAt);
			holder.browse			= (TextView) itemView.findViewById(R.id.browse);
			holder.emotion            = (ImageView) itemView.findViewById(R.id.emotion);
			
			if(sURL.length<3){
				holder.smallImage 		= (ImageView) itemView.findViewById(R.id.smallImage);
			}else if(sURL.length>=3){
				holder.img2 = (ImageView) itemView.findViewById(R.id.img2);
				holder.img3 = (ImageView) itemView.findViewById(R.id.img3);
				holder.img4 = (ImageView) itemView.findViewById(R.id.img4);
			}
			itemView.setTag(holder);
		}else {
			holder = (ViewHolder) itemView.getTag();
		}
		
		//读取浅灰背景设置
		if(isRead(map.get("newsId"))){
			holder.itemLayout.setBackgroundColor(Color.parseColor(historyBG));
		}else{
			holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// The single layout shows only the first URL, and the three-image layout shows the first
		// three and ignores any more.
		if (sURL.length<3) {
			imageLoader.displayImage(sURL[0],holder.smallImage , options, animateFirstListener);
		}else if (sURL.length>=3) {
			imageLoader.displayImage(sURL[0], holder.img2, options, animateFirstListener);
			imageLoader.displayImage(sURL[1], holder.img3, options, animateFirstListener);
			imageLoader.displayImage(sURL[2], holder.img4, options, animateFirstListener);
		}
		// Text longer than 9 characters gets "..." added after the whole text.
		holder.source.setText(map.get("source").length()>9?map.get("source")+"...":map.get("source"));
		
		holder.title.setText(title);

		// Every map needs "emotion". An empty tag, or one that matches nothing, shows no icon.
		holder.emotion.setVisibility(View.GONE);
		if (!emotion.equals("")) {
			// Checks each tag in turn and stops at the first match, so the icon index is the tag's
			// position in newsTag.
			for (int i = 0; i < newsTag.length; i++) {
				if (emotion.equals(newsTag[i])) {
					holder.emotion.setImageResource(imageIDs[i]);
					holder.emotion.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		
		// The raw "createdAt" value is formatted by CommonUtil.toDateString before display.
		holder.createdAt.setText(CommonUtil.toDateString(create));
		holder.browse.setText(map.get("browse"));
		
		return itemView;
	}
	
	/**
	 * 读取浏览过的新闻
	 */
	public boolean isRead(String newsId){
		boolean isRead = false;
		SharedPreferences setting = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
		String newsIds = setting.getString("newsIds", "");
		String[] ids   = newsIds.split(",");
		for (String s : ids) {
			if (s.equals(newsId)) {
				isRead = true;
				break;
			}
		}
		return isRead;
	}
	
}
