/*
 * Binds a list of news rows, each a map of strings, to one of four row layouts: a refresh button
 * row, a swipeable top-news pager, a single-image item or a three-image item. getItemViewType and
 * getView choose the layout with the same tests on "newsId" and on the comma-split "smallImage",
 * so recycled rows keep the right layout. The pager row builds its pages from topNewsList when it
 * is first inflated. Its page dots follow the static currentIndex through setCurDot, and every
 * adapter instance shares that index. Tapping a page opens NewsDetailActivity with that page's id
 * and time, the userTag and the current index.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.NewsDetailActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.StringUtils;
import com.pelderix.roadnews.view.DecoratorViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row map must carry "newsId". Regular rows also need "smallImage", "emotion", "title",
 * "source", "createdAt" and "browse", because getView reads these with no null checks.
 */
public class ListItemAdapter_bak extends BaseAdapter {
	Typeface type;
	public static String TAG = "ListItemAdapter";
	/**
	 * Title colours: historyColor is used for items that CommonUtil.isRead reports as read, and
	 * normalColor for all others.
	 */
	private String historyColor = "#CFCFCF";
	private String normalColor = "#404040";
	private List<HashMap<String, String>> list;
	private List<HashMap<String, String>> topNewsList;
	private Context context;
	private LayoutInflater layoutInflater;
	private String userTag;
	/**
	 * This field is static, so every adapter instance and every rebuilt pager shares it. It starts
	 * at 1000 and is taken modulo the four dots, so 1000 maps to dot 0 and 1001 to dot 1.
	 */
	private static int currentIndex = 1000;// sticknews current index
	private DecoratorViewPager viewPager;
	public TopNewsAdapter viewPagerAdapter;
	private DecoratorViewPager vp;
	/**
	 * Holds the dots of the most recently inflated pager row; setCurDot always updates this array
	 * rather than one per row.
	 */
	private ImageView[] dots;

	/**
	 * Shows the stub drawable while loading, the empty drawable for a missing URI and the error
	 * drawable on failure, and caches bitmaps in memory and on disk. Every image this adapter
	 * loads uses these options.
	 */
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
	
	public ListItemAdapter_bak(Context context, List<HashMap<String, String>> list) {
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Rows with newsId "00000" need this constructor. The other one leaves topNewsList and userTag
	 * null, and building the pager calls topNewsList.size().
	 */
	public ListItemAdapter_bak(Context context, List<HashMap<String, String>> list, String userTag, List<HashMap<String, String>> topNewsList) {
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		
		this.userTag = userTag;
		this.topNewsList = topNewsList;
	}
	
	private int count = 0;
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
	 * The type must match the layout getView inflates, or a recycled convertView arrives with the
	 * wrong holder. With "a,b" the split gives 2 URLs (type 3); with "a,b,c" it gives 3 (type 4).
	 */
	@Override
	public int getItemViewType(int position) {
		if (list.get(position).get("newsId").equals("10000")) {
			return 1;
		}else if(list.get(position).get("newsId").equals("00000")){
			return 2;
		} else if (list.get(position).get("smallImage").split(",").length < 3) {
			return 3;
		} else {
			return 4;
		}
	}

	/**
	 * This must exceed the largest type that getItemViewType returns (4), because the list widget
	 * treats view types as indexes below this count.
	 */
	@Override
	public int getViewTypeCount() { // how many layout types you want in your
									// listview
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For the refresh and pager types a recycled row is returned unchanged, so only regular
		// item rows are rebound for each position.
		View row = convertView;
		HashMap<String, String> item = list.get(position);
		if (item.get("newsId").equals("10000")) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				// The refresh row holds only its button view; nothing from the item map is bound
				// to it.
				row = layoutInflater.inflate(R.layout.list_item_button, null);
				holder.refresh = (TextView) row.findViewById(R.id.refresh);
				row.setTag(holder);
			} else {
				@SuppressWarnings("unused")
				ViewHolder holder = (ViewHolder) row.getTag();
			}
		}else if(item.get("newsId").equals("00000")){  // top news viewpager item
			
			final String sticknews = item.get("sticknews");
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				
				row = layoutInflater.inflate(R.layout.viewpager_topnews, null);
				holder.viewPager = (DecoratorViewPager) row.findViewById(R.id.headviewpager);
				holder.viewPager.setNestedParent((ViewGroup) holder.viewPager.getParent());
				LinearLayout ll = (LinearLayout) row.findViewById(R.id.ll);
				// The "ll" layout must hold at least four ImageView children, one for each
				// top-news page. Each dot starts enabled, and then the dot for currentIndex is
				// disabled to mark the current page.
				dots = new ImageView[4];    //有四张图片
				for (int i = 0; i < dots.length; i++) {
					dots[i] = (ImageView) ll.getChildAt(i);
					dots[i].setEnabled(true);
					dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
				}
				dots[currentIndex % dots.length].setEnabled(false);
			
				// This list is filled once per inflation, so a recycled pager row keeps the pages
				// that were built when it was first created.
				final ArrayList<View> topNewsPages = new ArrayList<View>();
				holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		            public void onPageSelected(int pos) {
		            	setCurDot(pos);
		            }
		             
		            @Override
		            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
		            }
		             
					@Override
					public void onPageScrollStateChanged(int state) {
					}
		      }); 
			
				try {
					// The parsed array is discarded. A sticknews value that is not valid JSON or
					// has no "content" array throws JSONException, which skips the whole page
					// build, and the pager then gets no adapter.
					new JSONObject(sticknews).getJSONArray("content");
					// Pages come from topNewsList, not from sticknews. Each entry needs every key read
					// below, because calling trim() or equals() on a missing value throws.
					for(int i=0;i<topNewsList.size();i++){
						final HashMap<String,String> it = topNewsList.get(i);
						View view1 = layoutInflater.inflate(R.layout.viewpageritem_topnews,null);
						// The click handler splits this tag at the comma, so des[0] becomes the
						// "newsId" extra and des[1] becomes the "createdAt" extra.
						view1.setTag(it.get("newsid")+","+it.get("createAt"));
						ImageView img = (ImageView) view1.findViewById(R.id.smallImage);
						imageLoader.displayImage(it.get("media"), img, options,animateFirstListener);
						
						ImageView emotion = (ImageView) view1.findViewById(R.id.emotion);
						// Page views are created fresh on every build, so the emotion icon only
						// needs to be shown on a match. emotionType and emotionDrawables are
						// paired by index.
						if(!it.get("emotion").trim().equals("")){
							for(int j = 0; j < NewsDetailActivity.emotionType.length; j++){
								if(it.get("emotion").equals(NewsDetailActivity.emotionType[j])){
									emotion.setImageResource(NewsDetailActivity.emotionDrawables[j]);
									emotion.setVisibility(View.VISIBLE);
									break;
								}
							}
						}
						
						TextView title = (TextView) view1.findViewById(R.id.title);
						title.setText(it.get("title"));
						ImageView avatar = (ImageView) view1.findViewById(R.id.avatar);
						if(!it.get("comment_avatar").trim().equals("")){
							imageLoader.displayImage(it.get("comment_avatar"), avatar, options,animateFirstListener);
						}
						TextView username = (TextView) view1.findViewById(R.id.username);
						if(!it.get("comment_username").trim().equals("")){
							username.setText(it.get("comment_username")+":");
						}
						TextView comment = (TextView) view1.findViewById(R.id.comment);
						if(!it.get("comment_content").trim().equals("")){
							comment.setText(StringUtils.getString(" "+it.get("comment_content")+" ",context));
						}
						
						view1.setOnClickListener(new View.OnClickListener() {
				
				            @Override 
				            public void onClick(View v) { 
				            	Intent intent = new Intent(context, NewsDetailActivity.class);
								String[] des = ((String)v.getTag()).split(",");
								intent.putExtra("newsId", des[0]);
								intent.putExtra("createdAt", des[1]);
								intent.putExtra("activity", "viewpager");
								intent.putExtra("userTag", userTag);
								// Sends, as a string, the shared static index at the moment of the
								// click, which is the page the pager last reported as selected.
								intent.putExtra("currentIndex", String.valueOf(currentIndex));
								
								context.startActivity(intent);
				            } 
						});
						topNewsPages.add(view1);
					}
					viewPagerAdapter = new TopNewsAdapter(topNewsPages);
					holder.viewPager.setAdapter(viewPagerAdapter);
					// Only the latest pager is kept in viewPager. viewPagerAdapter, which
					// getVPAdapter returns, likewise points to the most recently built adapter.
					viewPager = holder.viewPager;
					// The pager starts on currentIndex, so a rebuilt pager reopens at the last
					// selected position instead of at page 0.
					holder.viewPager.setCurrentItem(currentIndex);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				row.setTag(holder);
			}else{
				@SuppressWarnings("unused")
				ViewHolder holder = (ViewHolder) row.getTag();
			}
		}else {
			// Holds comma-separated URLs. Fewer than three selects the single-image layout and
			// three or more selects the three-image layout, matching types 3 and 4 from
			// getItemViewType.
			String urlStr = item.get("smallImage");
			String[] sURL = urlStr.split(",");
			String emotion = item.get("emotion");
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				if (sURL.length < 3) {
					row = layoutInflater.inflate(R.layout.list_item, null);
				} else if (sURL.length >= 3) {
					row = layoutInflater.inflate(R.layout.list_item_three, null);
				}
				holder.itemLayout = (RelativeLayout) row.findViewById(R.id.itemLayout);
				holder.title = (TextView) row.findViewById(R.id.title);
				holder.source = (TextView) row.findViewById(R.id.source);
				holder.createdAt = (TextView) row.findViewById(R.id.createdAt);
				holder.browse = (TextView) row.findViewById(R.id.browse);
				holder.dis = (TextView) row.findViewById(R.id.dis);
				holder.author = (TextView) row.findViewById(R.id.author);
				holder.emotion = (ImageView) row.findViewById(R.id.emotion);

				if (sURL.length < 3) {
					holder.smallImage = (ImageView) row.findViewById(R.id.smallImage);
				} else if (sURL.length >= 3) {
					holder.img2 = (ImageView) row.findViewById(R.id.img2);
					holder.img3 = (ImageView) row.findViewById(R.id.img3);
					holder.img4 = (ImageView) row.findViewById(R.id.img4);
				}
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			// Only the first three URLs are shown. With one or two URLs, only sURL[0] is loaded.
			if (sURL.length < 3) {
				imageLoader.displayImage(sURL[0], holder.smallImage, options,animateFirstListener); 
			} else if (sURL.length > 2) {
				imageLoader.displayImage(sURL[0], holder.img2, options,animateFirstListener); 
				imageLoader.displayImage(sURL[1], holder.img3, options,animateFirstListener); 
				imageLoader.displayImage(sURL[2], holder.img4, options,animateFirstListener); 
			}
		
			holder.title.setText(item.get("title"));

			// A source longer than nine characters is cut to nine characters plus an ellipsis. For
			// example, an 11-character source becomes its first 9 characters followed by "...".
			holder.source.setText(item.get("source").length() > 9 ? item.get("source").substring(0, 9)
					+ "..." : item.get("source"));
			holder.createdAt.setText(CommonUtil.toDateString(item
					.get("createdAt")));

			holder.browse.setText(item.get("browse"));
			
			// A null emotion throws here. An empty one, or one matching no type, hides the icon, so
			// a recycled row does not keep the previous item's icon.
			if(!emotion.equals("")){
				holder.emotion.setVisibility(View.GONE);
				for(int i =0; i < NewsDetailActivity.emotionType.length; i++){
					if(emotion.equals(NewsDetailActivity.emotionType[i])){
						holder.emotion.setImageResource(NewsDetailActivity.emotionDrawables[i]);
						holder.emotion.setVisibility(View.VISIBLE);
						break;
					}
				}
			}else{
				holder.emotion.setVisibility(View.GONE);
			}
			
			
			// The colour is set on every bind in both branches, so a recycled row never keeps the
			// previous item's colour.
			if(CommonUtil.isRead(item.get("newsId"), context)){
				holder.title.setTextColor(Color.parseColor(historyColor));
			}else{
				holder.title.setTextColor(Color.parseColor(normalColor));
			}
		}

		return row;
	}	
	/**
	 * One holder type serves all layouts, and each layout fills only the fields it has: refresh
	 * rows set only refresh, and pager rows set only viewPager.
	 */
	class ViewHolder {

		TextView refresh; // 刷新按钮
		DecoratorViewPager viewPager;
		RelativeLayout itemLayout;
		TextView title;
		TextView source;
		TextView createdAt;
		ImageView smallImage;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		ImageView img5;
		RelativeLayout imggroup;
		TextView browse;
		TextView dis;
		TextView author;
		ImageView emotion;
	}

	/**
	 * Returns the display width in density-independent pixels, truncated to an int. For example,
	 * 1080 pixels at density 3.0 gives 360.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int w_screen = dm.widthPixels;
		float density = dm.density;
		return (int) (w_screen / density);
	}
	
	/**
	 * Called from the pager's onPageSelected. It disables the dot for the new position, re-enables
	 * the previous dot, and then records the position. Negative or unchanged positions are
	 * ignored. Moving from 1000 to 1001 disables dot 1 and re-enables dot 0.
	 */
	private void setCurDot(int positon) {

		if (positon < 0 || currentIndex == positon) {
			return;
		}

		dots[positon % dots.length].setEnabled(false);
		dots[currentIndex % dots.length].setEnabled(true);

		currentIndex = positon;

	}
	
	/**
	 * Returns the adapter of the most recently built pager, or null if no pager row has been built
	 * yet.
	 */
	public TopNewsAdapter getVPAdapter(){
		return this.viewPagerAdapter;
	}
}
