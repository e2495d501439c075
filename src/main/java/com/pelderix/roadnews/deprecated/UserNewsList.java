/*
 * Shows one user's profile: the name, avatar and news count, followed by a paged list of that
 * user's news, for the user id in the intent extra "id". The requests run as a chain of myHandler
 * messages: CONNECTED sends GetUserInfo, its reply fills the header and triggers
 * GETUSERNEWSLENGTH, and that count reply arrives as INITDATA. This sets isList and sends the
 * first GETUSERNEWSLIST page. Both the count request and the list request use the GetNewsList_user
 * action, so isList tells their replies apart. Scrolling to the bottom requests further pages of
 * 10 until a short page sets isFull.
 */
package com.pelderix.roadnews.deprecated;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.NewsDetailActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.adapter.ListItemAdapter;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.DensityUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;
import com.pelderix.roadnews.view.CircleImageView;
import com.pelderix.roadnews.view.PullToZoomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNewsList extends Activity {

	private static final String TAG = "UserNewsList";
	/**
	 * Shared by the avatar icon and the enlarged avatar view: stub, empty and error drawables,
	 * with memory and disc caching.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();
	/**
	 * Message codes for myHandler; the chain runs CONNECTED, GETUSERINFO, GETUSERNEWSLENGTH,
	 * INITDATA, GETUSERNEWSLIST, then INITDATA again for each page.
	 */
	private static final int CONNECTED = 5;
	private static final int GETUSERNEWSLIST = 1;
	private static final int GETUSERINFO = 3;
	private static final int INITDATA = 2;
	private static final int GETUSERNEWSLENGTH = 4;
	private RelativeLayout rl;
	private String avatarStr;
	private RelativeLayout activityTitle;
	private TextView username, num;
	private TextView back;

	private PullToZoomListView lv;
	private LinearLayout loading;	
	/**
	 * Static so the static SetEmotion can reach them; initview replaces them on each creation.
	 */
	private static ArrayList<HashMap<String, String>> data;
	private static ListItemAdapter la;
	private String result, aimuserid;
	private CommonUtil comUtil;
	private NetUtil netUtil;
	private WebSocketClient wsc;
	private CircleImageView icon;
	private ImageView big;
	private static int ClickItemIndex;
	/**
	 * Static and shared by all instances; after setIsClick(false), the next row tap only resets it
	 * to true and opens nothing.
	 */
	private static Boolean isClick = true;
	/**
	 * False until the count reply has been handled; afterwards every INITDATA reply is parsed as a
	 * list page.
	 */
	private Boolean isList = false;
	/**
	 * index_page is the zero-based page, sent as skip index_page*10, so page 2 skips 20; firstitem
	 * is the first visible position recorded when scrolling stops.
	 */
	private int newsCount = 0, index_page = 0, firstitem;
	/**
	 * Read from the "ld" extra, defaulting to 0, and sent as "time" with both the count and list
	 * requests.
	 */
	private long currentTime;
	/**
	 * Set once a page returns fewer than 10 news items; after that, reaching the bottom only shows
	 * a toast.
	 */
	private Boolean isFull=false;
	@Override
	protected void onStart() {
		super.onStart();
		if (!netUtil.isNetworkConnected()) {
			comUtil.showToastShort("网络异常");
		}
	}

	public void initSocket() {
		wsc = WebSocketUtil.getInstance();
		WebSocketUtil.registerAction("GetNewsList_user", new IActionHandler() {

			@Override
			public void handleMsg(String msg) {
				Log.e("return msg:", msg);
				// The reply text travels in Message.obj and is cast back to String in the INITDATA
				// case.
				myHandler.obtainMessage(INITDATA, msg).sendToTarget();
			}

		});
		WebSocketUtil.registerAction("GetUserInfo", new IActionHandler() {

			@Override
			public void handleMsg(String msg) {
				myHandler.obtainMessage(GETUSERINFO, msg).sendToTarget();
			}
		});

		// Sent after both reply handlers are registered, so the user-info reply cannot arrive
		// unhandled.
		myHandler.sendEmptyMessage(CONNECTED);
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETUSERNEWSLIST://  接口使用的是每页10条新闻
				Log.e(TAG, "getusernewslist");
				try {
					JSONObject pa = new JSONObject();
					pa.put("event", "action");
					JSONObject params = new JSONObject();
					params.put("action", "GetNewsList_user");
					params.put("userid", UserUtil.getId(getApplicationContext()));
					params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
					params.put("aimuserid", aimuserid);
					params.put("type", "0");
					params.put("skip", String.valueOf(index_page * 10));
					params.put("limit", "10");
					params.put("method", "LIST");
					params.put("time", currentTime);
					pa.put("params", params);
					Log.e(TAG, pa.toString());
					wsc.send(pa.toString());

				} catch (Exception e) {
					comUtil.showToastShort("网络异常");
				}
				break;
			case CONNECTED:
				try {
					JSONObject params = new JSONObject();
					params.put("action", "GetUserInfo");
					params.put("userid", UserUtil.getId(getApplicationContext()));
					params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
					params.put("aimuserid", aimuserid);
					Log.e("connected", ""+ CommonUtil.toAction(params));
					wsc.send(CommonUtil.toAction(params).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case INITDATA:
				// This shares result with the GETUSERINFO case, which overwrites it with the
				// user-info reply.
				result = (String) msg.obj;
				System.out.println(result);
				if (isList) {
					Log.e(TAG, "总算到我了");
					try {

						if (new JSONObject(result).get("code").toString()
								.equals("200")) {

							initData();
						} else {
							comUtil.showToastShort("获取信息失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					try {
						if (new JSONObject(result).get("code").toString()
								.equals("200")) {
							JSONObject object = new JSONObject(result);
							JSONObject content = object
									.getJSONObject("content");
							// In the count reply, "news" is an integer, not the array that a list
							// reply carries.
							newsCount = content.getInt("news");
							num.setText(String.valueOf(newsCount));
							Log.e(TAG, String.valueOf(newsCount) + "newscount");
							isList = true;
							// The first page is requested only after the count is known, with
							// index_page still 0.
							myHandler.sendEmptyMessage(GETUSERNEWSLIST);
						} else {
							comUtil.showToastShort("获取信息失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			case GETUSERINFO:
				result = (String) msg.obj;
				try {
					JSONObject object = new JSONObject(result);
					JSONObject content = object.getJSONObject("content");
					System.out.println("999" + result);
					username.setText(content.getString("username"));
					avatarStr = content.getString("avatar");
					System.out.println("UserNewsList"
							+ content.getString("avatar"));
					Log.e(TAG, content.getString("avatar"));
					imageLoader.displayImage(content.getString("avatar"), icon,
							options, animateFirstListener);

					// The count is requested only after the header has been filled from the
					// user-info reply.
					myHandler.sendEmptyMessage(GETUSERNEWSLENGTH);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case GETUSERNEWSLENGTH:
				Log.e(TAG, "getusernewslength");
				try {
					JSONObject pa = new JSONObject();
					pa.put("event", "action");
					JSONObject params = new JSONObject();
					params.put("action", "GetNewsList_user");
					params.put("userid", UserUtil.getId(getApplicationContext()));
					params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
					params.put("aimuserid", aimuserid);
					params.put("type", "0");
					// For the LENGTH request, skip is fixed at "0"; only "method" distinguishes it
					// from a first-page LIST request.
					params.put("skip", "0");
					params.put("limit", "10");
					params.put("method", "LENGTH");
					params.put("time", currentTime);
					pa.put("params", params);
					Log.e(TAG, pa.toString());
					wsc.send(pa.toString());

				} catch (Exception e) {
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_usernewslist);
		aimuserid = getIntent().getStringExtra("id");
		Log.e(TAG, aimuserid);
		// Without an "ld" extra, time 0 is sent with the requests.
		currentTime = getIntent().getLongExtra("ld", 0);
		Log.e(TAG, String.valueOf(currentTime));
		initview();
		initSocket();

	}

	@SuppressWarnings("deprecation")
	private void initview() {

		activityTitle = (RelativeLayout) findViewById(R.id.topLayout);
		activityTitle.setBackgroundColor( Color.parseColor( Constants.getAppColor()));

		lv = (PullToZoomListView) findViewById(R.id.lv);
		loading=(LinearLayout)findViewById(R.id.loading);

		data = new ArrayList<HashMap<String, String>>();
		la = new ListItemAdapter(getApplicationContext(), data);
		
		lv.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		lv.getHeaderView().setImageResource(R.drawable.bgpi);
		// The header height is 160dp converted to pixels for the current screen density.
		lv.setmHeaderHeight(DensityUtil.dip2px(this, 160));
		View mHeaderView = getLayoutInflater().inflate(R.layout.activity_usernewslisthead, null);
		lv.getHeaderContainer().addView(mHeaderView);
		lv.setHeaderView();
		
		num = (TextView) findViewById(R.id.nums);
		username = (TextView) findViewById(R.id.username);
		icon = (CircleImageView) findViewById(R.id.icon);
		big = (ImageView) findViewById(R.id.big);
		rl = (RelativeLayout) findViewById(R.id.rl);
		// Hides the header layout and shows the enlarged avatar; avatarStr is null until the
		// user-info reply has arrived.
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl.setVisibility(View.GONE);
				big.setVisibility(View.VISIBLE);
				Log.e("avatarStr", "" + avatarStr);
				imageLoader
						.displayImage(avatarStr, big, options, animateFirstListener);
			}
		});
		// Any touch on the enlarged image hides it and restores the header; returning false leaves
		// the event unconsumed.
		big.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				big.setScaleType(ImageView.ScaleType.FIT_CENTER);
				big.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
				return false;
			}
		});
		// Tapping the header layout shows the large view with the bgpi background drawable instead
		// of the avatar.
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl.setVisibility(View.GONE);
				big.setVisibility(View.VISIBLE);
				big.setImageDrawable(getResources().getDrawable(
						R.drawable.bgpi));
			}
		});
		comUtil = new CommonUtil(getApplicationContext());
		netUtil = new NetUtil(getApplicationContext());

		la = new ListItemAdapter(getApplicationContext(), data);
		lv.setAdapter(la);
		lv.setOnItemClickListener(new ListItemClickListener());

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserNewsList.this.finish();
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean isLastRow = false;

			// A page loads only when scrolling stops on the last row and the list is not at its
			// top; when every row fits on screen, firstitem stays 0, so no extra page is
			// requested.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					firstitem = lv.getFirstVisiblePosition();
				}

				if (isLastRow && scrollState == SCROLL_STATE_IDLE
						&& firstitem != 0) {
					if (!isFull) {
						// The page index rises before sending, so the second page goes out with
						// skip 10.
						index_page++;
						Log.e("", "refresh");
						myHandler.sendEmptyMessage(GETUSERNEWSLIST);
						// Cleared so a later idle state cannot repeat the request until onScroll
						// sees the last row again.
						isLastRow = false;
					} else {
						
						comUtil.showToast("没有更多新闻了");	
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row counts as visible when the first visible index plus the visible
				// count reaches the total; an empty list never qualifies.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& (totalItemCount > 0))
					isLastRow = true;
				else
					isLastRow = false;

			}
			
		});
	}

	public class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Log.e("ISCLICK", "_" + String.valueOf(isClick));
			if (isClick) {
				Intent i = new Intent(getApplicationContext(), NewsDetailActivity.class);
				// Rows are offset by one, so position 1 maps to data index 0; the same index is
				// kept for SetEmotion.
				i.putExtra("newsId", data.get(position-1).get("newsId"));
				ClickItemIndex = position-1;
				i.putExtra("activity", "user");
				startActivity(i);

			} else {
				isClick = true;
			}
		}
	}


	private void initData() {
		try {

			JSONObject object = new JSONObject(result);
			JSONObject content = object.getJSONObject("content");
			JSONArray arr = content.getJSONArray("news");
			// A page of exactly 10 on the last page leaves isFull false, so one more request
			// returns an empty page and sets it.
			if(arr.length() < 10)  isFull = true;
//			数据是每页最高10条 不满10说明到底咯
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("newsId", obj.getString("id"));
				map.put("title", obj.getString("title"));
					map.put("authorname", obj.getString("authorname"));
					map.put("addr", obj.getJSONObject("location").getString("addr"));
					
					// Here source is always "1", with author and address kept in their own keys
					// instead of being joined.
					map.put("source", "1");
				// The time is stored already formatted by CommonUtil.toDateString, and the view
				// count gets a text prefix.
				map.put("createdAt",CommonUtil.toDateString(obj.getString("createdAt")));
				map.put("browse", "浏览 " + obj.getString("browse"));

				// 获取并设置缩略图
				JSONArray mediaArr = new JSONArray(obj.getString("media"));
				String urlStr = "";
				for (int j = 0; j < mediaArr.length(); j++) {
					if (mediaArr.getJSONObject(j).getInt("type") == 0) {
						urlStr += mediaArr.getJSONObject(j).getString("URL")
								+ ",";
					} else {
						urlStr += mediaArr.getJSONObject(j).getString("sURL")
								+ ",";
					}
				}
				map.put("smallImage", urlStr);
				map.put("emotion", obj.optString("emotion"));
				data.add(map);
			}
			
			la.notifyDataSetChanged();
			
		} catch (Exception e) {
			// Only the failure path hides the loading view; the adapter is notified either way by
			// the next call.
			loading.setVisibility(View.GONE);
			comUtil.showToastShort("加载失败");
			e.printStackTrace();
		}
		la.notifyDataSetChanged();
	}

	/**
	 * Lets other screens suppress the next row tap; see isClick.
	 */
	public static void setIsClick(Boolean flag) {
		isClick = flag;
	}
	/**
	 * Rewrites the emotion of the last tapped row and refreshes the list; it throws if data is
	 * empty.
	 */
	public static void SetEmotion(String type) {
		data.get(ClickItemIndex).put("emotion",type);
		la.notifyDataSetChanged();
	}
}
