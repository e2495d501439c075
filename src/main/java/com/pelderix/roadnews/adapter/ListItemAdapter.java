/*
 * Binds a news feed whose rows are maps of strings, in three kinds chosen by the "newsId" and
 * "smallImage" values: a button row, a top-news pager row, and ordinary news rows with one or
 * three thumbnails. Each ordinary row's id is recorded once in KPIUtil.content_RPV when the row is
 * bound. The pager row builds one page per entry of topNewsList, and its page changes move the
 * four indicator dots through setCurDot and the static currentIndex and post codes 17 and 16 to
 * the Handler. Tapping a pager page opens NewsDetailActivity with that page's id, date and
 * currentIndex.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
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
import com.pelderix.roadnews.util.KPIUtil;
import com.pelderix.roadnews.util.StringUtils;
import com.pelderix.roadnews.view.DecoratorViewPager;
import com.pelderix.roadnews.view.ViewPagerScroller;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemAdapter extends BaseAdapter {
	public static String TAG = "ListItemAdapter";
    /**
     * Pages of the top-news pager; replaced each time a pager row is inflated and read by index on
     * every bind of that row.
     */
    ArrayList<View> topNewsPages = new ArrayList<View>();
	private List<HashMap<String, String>> list;
    private List<HashMap<String, String>> topNewsList;
    
	private Context context;
	private LayoutInflater layoutInflater;
	private String userTag;
    private boolean isScrolling=false;
	/**
	 * Title colors: historyColor for news that CommonUtil.isRead reports as read, normalColor
	 * otherwise.
	 */
	private String historyColor = "#CFCFCF";
	private String normalColor = "#404040";
	Typeface type;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();

    public TopNewsAdapter viewPagerAdapter;
	public DecoratorViewPager viewPager;

	private Handler myHandler;

	/**
	 * Mirrors currentIndex after each page change handled by setCurDot; it starts at the same
	 * 1000.
	 */
	public int pagerIndex=1000;

	/**
	 * 四个焦点小圆点
	 */
	private ImageView[] dots;
	/**
	 * 当前焦点所在位置的下标
	 */
	private static int currentIndex = 1000;

	/**
	 * Leaves userTag, topNewsList and the Handler null, so rows of the pager kind need the other
	 * constructor.
	 */
	public ListItemAdapter(Context context, List<HashMap<String, String>> list) {
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public ListItemAdapter(Context context,
			List<HashMap<String, String>> list, String userTag,
			List<HashMap<String, String>> topNewsList, Handler handler) {
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.userTag = userTag;
		this.topNewsList = topNewsList;
		myHandler = handler;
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
	public int getItemViewType(int position) {

		// "10000" gives 1 and "00000" gives 2. Otherwise the number of comma-separated smallImage
		// URLs decides: "a,b" gives 3 and "a,b,c" gives 4.
		return list.get(position).get("newsId").equals("10000") ? 1
						: list.get(position).get("newsId").equals("00000") ? 2
								: list.get(position).get("smallImage")
										.split(",").length < 3 ? 3 : 4;
	}

	@Override
	public int getViewTypeCount() {
		// Returns 5 so that each type from getItemViewType, 1 to 4, is less than the count, which
		// ListView needs when it recycles views by type.
		return 5;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		HashMap<String, String> item = list.get(position);
		String newsId = item.get("newsId");
		// With content_RPV holding "12_34_", the searched text is "_12_34_": id "3" looks for
		// "_3_", finds nothing and is appended, while id "34" finds "_34_" and is skipped.
		if (!newsId.equals("10000") && !newsId.equals("00000")) {
			// Appends "<id>_" only when the buffer does not already hold "<id>_" as a whole entry.
			if (("_" + KPIUtil.content_RPV).indexOf("_" + newsId + "_") == -1) {
				KPIUtil.content_RPV.append(newsId + "_");
			}
		}

		// A recycled view comes from a row of the same type, and getItemViewType uses the same
		// newsId and smallImage tests as the inflation below, so the holder's fields match the
		// layout.
		if (convertView == null) {
			holder = new ViewHolder();
			if (newsId.equals("10000")) {
				convertView = layoutInflater.inflate(
						R.layout.list_item_button, null);
			} else if (newsId.equals("00000")) {

				convertView = layoutInflater.inflate(
						R.layout.viewpager_topnews, null);
				holder.viewPager = (DecoratorViewPager) convertView
						.findViewById(R.id.headviewpager);

				holder.viewPager.setNestedParent((ViewGroup) holder.viewPager
						.getParent());
				String sticknews = item.get("sticknews");
				LinearLayout ll = (LinearLayout) convertView
						.findViewById(R.id.ll);

				// The pager layout's R.id.ll container must hold at least four ImageView children;
				// each dot's tag is its index 0 to 3.
				dots = new ImageView[4];
				for (int i = 0; i < 4; i++) {
					dots[i] = (ImageView) ll.getChildAt(i);
					dots[i].setEnabled(true);
					dots[i].setTag(i);
				}

				// currentIndex is static, so a newly inflated pager row marks the page selected
				// last in any adapter; at the start 1000 % 4 = 0 disables the first dot.
				dots[currentIndex % 4].setEnabled(false);

				holder.viewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageScrollStateChanged(int state) {
								// Only a user drag sets isScrolling, so setCurrentItem calls
								// from code never send 16.
								if (state == ViewPager.SCROLL_STATE_DRAGGING) {
									isScrolling = true;
									myHandler.sendEmptyMessage(17);
								}
							}

							@Override
							public void onPageScrolled(int pos,
									float positionOffset, int positionOffsetPixels) {

							}

							@Override
							public void onPageSelected(int pos) {
								System.out.println(pos+"______");
								setCurDot(pos);
								
								// Only a selection that follows a drag resets the flag and sends
								// 16, and none is sent while a message 15 is already queued.
								if(isScrolling){
									isScrolling=false;
								if (!myHandler.hasMessages(15)) {
									myHandler.sendEmptyMessage(16);
								}
								}
							}

						});

				try {
					// sticknews must parse as JSON and hold a "content" array; otherwise the
					// exception skips building the pages, the adapter and the scroller.
					JSONObject stick = new JSONObject(sticknews);
					stick.getJSONArray("content");
					System.out.println(sticknews+"_____");
					// A pager row inflated again gets its own pages, not more pages in the old list.
					topNewsPages = new ArrayList<View>();
					for (int i = 0; i < topNewsList.size(); i++) {
						View view1 = layoutInflater.inflate(
								R.layout.viewpageritem_topnews, null);
						// The binding loop reads topNewsPages by the same index i, so topNewsPages
						// must hold at least topNewsList.size() views.
						topNewsPages.add(view1);

					}

					viewPagerAdapter = new TopNewsAdapter(
							topNewsPages);
					holder.viewPager.setAdapter(viewPagerAdapter);
					// Starts the pager at currentIndex, 1000 on first use, and keeps a reference
					// to it in the public field viewPager.
					holder.viewPager.setCurrentItem(currentIndex);
					
					viewPager = holder.viewPager;
					ViewPagerScroller scroller = new ViewPagerScroller(context);
					scroller.initViewPagerScroll(viewPager);
				} catch (JSONException e) {
				}

			} else {
				String urlStr = item.get("smallImage");
				String[] sURL = urlStr.split(",");
				//加载布局
				if (sURL.length < 3) {
					convertView = layoutInflater
							.inflate(R.layout.list_item, null);
				} else if (sURL.length >= 3) {
					convertView = layoutInflater.inflate(
							R.layout.list_item_three, null);
				}

				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.itemLayout);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.source = (TextView) convertView.findViewById(R.id.source);
				holder.createdAt = (TextView) convertView
						.findViewById(R.id.createdAt);
				holder.browse = (TextView) convertView
						.findViewById(R.id.browse);
				holder.dis = (TextView) convertView.findViewById(R.id.dis);
				holder.author = (TextView) convertView.findViewById(R.id.author);
				holder.emotion = (ImageView) convertView
						.findViewById(R.id.emotion);
				//单张图片
				if (sURL.length < 3) {
					holder.smallImage = (ImageView) convertView
							.findViewById(R.id.smallImage);

				} else if (sURL.length >= 3) {
					//多张图片
					holder.img2 = (ImageView) convertView
							.findViewById(R.id.img2);
					holder.img3 = (ImageView) convertView
							.findViewById(R.id.img3);
					holder.img4 = (ImageView) convertView
							.findViewById(R.id.img4);

				}
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//构建item布局
		if (!newsId.equals("10000")) {
			if (newsId.equals("00000")) {
				// Runs on every bind of the pager row, so each page's tag, images, texts and click
				// listener are set again from the current topNewsList entry.
				for (int i = 0; i < topNewsList.size(); i++) {
					HashMap<String, String> it = topNewsList.get(i);
					View view1 = topNewsPages.get(i);
					// The tag is the entry's "newsid" and "createAt" values joined by a comma; the
					// click listener splits it back, so neither value may contain a comma.
					view1.setTag(it.get("newsid") + "," + it.get("createAt"));
							 
				 ImageView	img=(ImageView)view1.findViewById(R.id.smallImage);
					imageLoader.displayImage(it.get("media"), img, options,
							animateFirstListener);
					 ImageView emotion=(ImageView)view1.findViewById(R.id.emotion);
					 // emotion and the comment_* fields must be non-null, because trim() on null
					 // throws. The page may have shown another news, so its icon is hidden first.
					 emotion.setVisibility(View.GONE);
					 if(!it.get("emotion").trim().equals("")){
							for (int j = 0; j < NewsDetailActivity.emotionType.length; j++) {

								if (it.get("emotion").equals(
										NewsDetailActivity.emotionType[j])) {
									emotion.setImageResource(NewsDetailActivity.emotionDrawables[j]);
									emotion.setVisibility(View.VISIBLE);
									break;
								}
							}		 
					 }
					 TextView title= (TextView) view1.findViewById(R.id.title);
					 title.setText(it.get("title"));
					 ImageView avatar=(ImageView) view1.findViewById(R.id.avatar);
					 // Avatar, username and comment are only set for non-empty values, so a page
					 // whose entry has blank comment fields keeps what those views showed before.
					 if(!it.get("comment_avatar").trim().equals("")){
						 imageLoader.displayImage(it.get("comment_avatar"), avatar, options,
									animateFirstListener);
					 }
					 TextView username=(TextView) view1.findViewById(R.id.username);
					 if(!it.get("comment_username").trim().equals("")){
						 username.setText(it.get("comment_username")+":");
					 }
					 TextView comment=(TextView) view1.findViewById(R.id.comment);
					 if(!it.get("comment_content").trim().equals("")){
					 // The comment is padded with a space on each side before
					 // StringUtils.getString builds the text shown.
					 comment.setText(StringUtils.getString(" "+it.get("comment_content")+" ", context));
					 }
					view1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(context,
									NewsDetailActivity.class);
							String[] des =((String) v.getTag()).split(",");
							intent.putExtra("newsId", des[0]);
							intent.putExtra("createdAt", des[1] );
							intent.putExtra("activity", "viewpager");
							intent.putExtra("userTag", userTag);
							// currentIndex is read at click time, so the detail screen gets the
							// page selected last, not the one current when the listener was made.
							intent.putExtra("currentIndex", String.valueOf(currentIndex));
							context.startActivity(intent);

						}
					});
				}
			} else {
				String urlStr = item.get("smallImage");
				String[] sURL = urlStr.split(",");
				String emotion = item.get("emotion");
				//一个图片的在线加载
				if (sURL.length < 3) {
					// One or two URLs show only the first, in smallImage; three or more show the
					// first three in img2, img3 and img4 and ignore the rest.
					imageLoader.displayImage(sURL[0], holder.smallImage,
							options, animateFirstListener);

				}
				//多个图片的在线加载
				else if (sURL.length > 2) {
					imageLoader.displayImage(sURL[0], holder.img2, options,
							animateFirstListener);
					imageLoader.displayImage(sURL[1], holder.img3, options,
							animateFirstListener);
					imageLoader.displayImage(sURL[2], holder.img4, options,
							animateFirstListener);
				}

				//添加标题，发布者，浏览信息，情感显示
				holder.title.setText(item.get("title"));
				//发布者信息过长时截断
				holder.source.setText(item.get("source").length() > 9 ? item
						.get("source").substring(0, 9) + "..." : item.get("source"));
				// The date is formatted by CommonUtil.toDateString; the source set just above is
				// cut to nine characters plus "...", so "abcdefghijk" shows as "abcdefghi...".
				holder.createdAt.setText(CommonUtil.toDateString(item
						.get("createdAt")));
				holder.browse.setText(item.get("browse"));

				// A non-empty emotion matching no type hides the icon, as an empty one does.
				if (!emotion.equals("")) {
					holder.emotion.setVisibility(View.GONE);
					for (int i = 0; i < NewsDetailActivity.emotionType.length; i++) {

						if (emotion.equals(NewsDetailActivity.emotionType[i])) {
							holder.emotion
									.setImageResource(NewsDetailActivity.emotionDrawables[i]);
							holder.emotion.setVisibility(View.VISIBLE);
							break;
						}
					}
				} else {
					holder.emotion.setVisibility(View.GONE);
				}
				//如果该新闻已经读过，字体设置为灰色
				if (CommonUtil.isRead(item.get("newsId"), context)) {
					holder.title.setTextColor(Color.parseColor(historyColor));
				}
				//反之，设置为深灰色
				else {
					holder.title.setTextColor(Color.parseColor(normalColor));

				}
			}
		}

		return convertView;

	}

	/**
	 * Returns the screen width in density-independent pixels: 1080 px at density 3.0 gives 360.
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
	 * Holds the views of one row; a row fills only the fields of its own kind, and the pager row
	 * fills only viewPager.
	 */
	class ViewHolder {
		RelativeLayout itemLayout;
		ImageView img2;
    	ImageView img3;
    	ImageView img4;
    	ImageView img5;
		ImageView smallImage;
		TextView title;
		TextView source;
		TextView dis;
		TextView createdAt;
		TextView browse;
		TextView author;
		TextView refresh;
		RelativeLayout imggroup;
		ImageView emotion;
		DecoratorViewPager viewPager;
	}

	/**
	 * 设置当前页面的圆点状态
	 */
	private void setCurDot(int positon) {
		// Ignores negative positions and reselection of the current page. From currentIndex 1000
		// (dot 0), position 1001 disables dot 1 and enables dot 0 again; positions map to dots
		// modulo 4, so dots must already be set by an inflated pager row.
		if (positon < 0 || currentIndex == positon) {
			return;
		}
		dots[positon % 4].setEnabled(false);
		dots[currentIndex % 4].setEnabled(true);
		currentIndex = positon;
		pagerIndex=currentIndex;
		System.out.println(pagerIndex+"++++++");
	}

	/**
	 * Returns the pager adapter made by the last pager-row inflation, or null before any.
	 */
	public TopNewsAdapter getVPAdapter() {
		return viewPagerAdapter;
	}

}
