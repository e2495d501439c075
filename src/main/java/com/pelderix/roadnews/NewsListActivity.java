/*
 * Shows one group's news feed as a fragment and keeps it filled over the WebSocket client from
 * WebSocketUtil.getInstance(). Requests go out as JSON "action" messages built in myHandler.
 * Replies come back through handlers set up in registerAction, which post them to myHandler, so
 * parsing and list changes run on the handler's thread. initData puts each new batch in front of
 * the list; on the "all" tab that batch has a stick-news header and a "10000" load-more row.
 * initData_Grp appends older pages, paged by a skip built from RefreshCount and LoadOldCount. On
 * the "all" tab a Timer posts AUTO_FLIP every five seconds from onResume until onPause, which
 * pages the adapter's view pager.
 */
package com.pelderix.roadnews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.adapter.ListItemAdapter;
import com.pelderix.roadnews.adapter.TopNewsAdapter;
import com.pelderix.roadnews.entity.KPIAction;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.KPIUtil;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;
import com.pelderix.roadnews.view.DecoratorViewPager;
import com.pelderix.roadnews.view.GifView;
import com.pelderix.roadnews.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListActivity extends Fragment{
	 public String TAG="NewsListActivity";
	private View view;
	private WebSocketClient wsc;
	/*
	 * 控件
	 */
	public static final int STOP_FLIP = 17;
	public static final int START_FLIP = 16;
	public static final int AUTO_FLIP = 15;
	/**
	 * 120000 ms is two minutes. If the tab is shown again within that time of the last load, it
	 * keeps its list; after it, setUserVisibleHint checks the socket and reloads.
	 */
	private static final int INTERVAL = 120000;		//新闻列表刷新间隔
	/**
	 * 300000 ms is five minutes. Pull-to-refresh and a tap on the load-more row compare this
	 * against sticknewsLastVis before asking for stick news again.
	 */
	private static final int STICKINTERVAL = 300000;	//stick新闻刷新间隔
	/**
	 * True until the first SOCKET_CONNECTED. That first pass also requests stick news and skips
	 * removing a load-more row from the still empty list.
	 */
	private Boolean isFirstVis = true;
	private GifView loadingGif;
	private TextView warningText, refreshTimeText;
	private LinearLayout loading;
	public static DecoratorViewPager vp;
	private XListView listview;
	private ListItemAdapter la;
	private TopNewsAdapter viewPagerAdapter;
	private RelativeLayout tutorial1;
	private ImageView setting;
	private NetUtil netUtil;
	private CommonUtil comUtil;
	private InputMethodManager imm;// 输入管理器
	private int lastitem, firstitem,index_page=0; // 滑动状态控制
	public ArrayList<HashMap<String, String>> stickNewsList= new ArrayList<HashMap<String,String>>();
	private boolean moreNews=true;
	/**
	 * Count of items in the latest new-news reply. On "all" that batch's load-more row sits at
	 * NewsLength+1, behind the header; elsewhere it sits at NewsLength. Example: 10 items give
	 * header 0, news 1..10, row 11.
	 */
	private int NewsLength;
	private boolean isFresh;
	public static HashMap<String, Integer> loadingMap = new HashMap<String, Integer>();
	private final int LIMIT=10;
	private String StickNews;
	private boolean isNew;
	private String personGrp;
	private int grpType;
	/**
	 * RefreshCount starts at 1 for the first batch and grows when a full batch's load-more row is
	 * dropped before a reload. LoadOldCount grows with each older-page request, and the two
	 * together set the next skip.
	 */
	private int LoadOldCount,RefreshCount;
	/**
	 * isNewIsEnd turns true on an empty new-news reply, and isOldIsEnd when an older page is
	 * shorter than LIMIT. Only initView sets them back to false.
	 */
	private boolean isOldIsEnd,isNewIsEnd;
	private String[] emotionType=new String[]{"dou","diao","meng","han","low","sb"};
	private static int[] loadingRaws = { R.raw.loading_all, R.raw.loading_man,
			R.raw.loading_woman, R.raw.loading_girl, R.raw.loading_boy };
	static {
		// Pairs tags and animations by position, so the i-th entry of NewsActivity.userTagLetter
		// gets the i-th raw resource. initView looks up userTag here.
		for (int i = 0; i < loadingRaws.length; i++) {
			loadingMap.put(NewsActivity.userTagLetter[i], loadingRaws[i]);
		}
	}
	
	/*
	 * HandlerMessage常量
	 */
	private final int GETNEWSLIST = 1;			//获取首页新闻列表
	private final int INITDATA = 2;
	private final int UPDATE_LOCATION = 3;
	private final int WAIT_LOCATION = 4;
	private final int LOCATION_TIMEOUT = 5;
	private final int GetNewsList_new = 6;		//刷新新新闻
	private final int GetNewsList_old = 7;		//获取旧新闻
	private final int INITDATA_GRP = 8;			//初始化某分组旧新闻
	private final int SCROLL_TOP = 9;			//列表滚动到顶部
	private final int SOCKET_CONNECTED= 10;		//socket连接判断
	private final int SOCKET_FAILED= 11;		//socket连接失败
	private final int GetStickNews= 12;			//获取stick新闻
	
	/**
	 * Raw text of the reply being handled. The INITDATA and INITDATA_GRP cases store it here
	 * before initData or initData_Grp parse it.
	 */
	private String result = "";
	public String userTag = "all"; 	// ["all","boy" ,"girl", "man", "woman"]
	/*
	 * 缓存刷新时间
	 */
	private long lastVisible = 0,sticknewsLastVis=0,stickrefresh=0;
	/**
	 * Time the fragment last became visible. SOCKET_CONNECTED copies it into lastVisible, so the
	 * two-minute check counts from that moment; lastVisible starts at 0, so the first visibility
	 * always passes it.
	 */
	long refresh=0;
	int flipIndex=0;
	/**
	 * Backing list of the adapter. On "all" it starts with a "00000" header row holding the raw
	 * stick-news reply. News rows follow, newest batch first, and a "10000" row follows a new
	 * batch unless the reply was empty.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	/**
	 * The tag picks the loading animation and the adapter form, and is sent as grp with each
	 * request.
	 */
	public NewsListActivity(String userTag) {
		super();
		this.userTag = userTag;
	}

	/**
	 * Defaults to the "all" tab, the only tab with stick news and pager flipping.
	 */
	public NewsListActivity() {
		super();
		this.userTag = "all";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching, since the fragment adds the returned view to container
		// itself.
		view = inflater.inflate(
				R.layout.activity_news_list, container, false);
	    initView(view);
		return view;
	}
	
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			sticknewsLastVis = System.currentTimeMillis();	//重置stick新闻时间
			refresh=System.currentTimeMillis();
			// Registered on each visibility, before any request of this pass is sent.
			registerAction();			//注册事件
			// Example: shown at t, then again at t+90 s, no reload. At t+150 s the gap passes 120
			// s, and a thread checks the socket, then posts SOCKET_CONNECTED or SOCKET_FAILED so
			// the view work runs in myHandler.
			if (refresh - lastVisible > INTERVAL) {
				new Thread(new Runnable() {	
					@Override
					public void run() {
						// The client is fetched off the main thread and kept in wsc for the send
						// cases of myHandler.
						wsc = WebSocketUtil.getInstance();
						if(!CommonUtil.socketIsClosed(wsc))
						{
						myHandler.sendEmptyMessage(SOCKET_CONNECTED);
						}
						else
							myHandler.sendEmptyMessage(SOCKET_FAILED);									
					}
				}).start();
			}	
			stickrefresh = System.currentTimeMillis();
			if (stickrefresh - sticknewsLastVis > STICKINTERVAL) {
				myHandler.sendEmptyMessage(GetStickNews);
				sticknewsLastVis=stickrefresh;
			}
			
		}
		}
	
	//VP轮播新闻
	public void startFlip(){
		Log.e(TAG, "timer flip---");
		if (userTag.equals("all")) {
			// Each call makes a new Timer, and STOP_FLIP cancels only the one last stored. Starts
			// and stops must therefore alternate, as onResume and onPause make them.
			flipTimer = new Timer();
			flipTask = new TimerTask() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(AUTO_FLIP);
				}
			};
			// First tick after 5 s, then every 5 s. The timer thread only posts AUTO_FLIP, so the
			// pager is moved in myHandler.
			flipTimer.schedule(flipTask, 5000, 5000);
		}
	}	
		
	@Override
	public void onPause() {
		// Only the "all" tab starts a flip timer, so only it has one to stop.
		if(userTag.equals("all"))
		{
		System.out.println("STOP_FLIP");
		myHandler.sendEmptyMessage(STOP_FLIP);
		}
		super.onPause();
	}
	
	private TimerTask flipTask;
	private Timer flipTimer;

	@Override
	public void onResume() {
		//开始轮播
		if (userTag.equals("all")) {
			System.out.println(isFresh+"()()()()");
			myHandler.sendEmptyMessage(START_FLIP);
		}
		super.onResume();
	}
	
	public void initView(View view) {
		// Resets paging state each time the view is built. RefreshCount of 1 counts the first
		// batch, so the first older page asks to skip 10.
		NewsLength=0;
		isFresh=false;
		RefreshCount=1;
		LoadOldCount=0;
		isOldIsEnd=false;
		isNewIsEnd=false;
		netUtil = new NetUtil(getActivity());
		comUtil = new CommonUtil(getActivity());
		loadingGif = (GifView) view.findViewById(R.id.loadingGif);
		loadingGif.setMovieResource(loadingMap.get(userTag));
		listview = (XListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(new ListItemClickListener());
		// Only the "all" adapter gets stickNewsList and myHandler, matching the header row that
		// initData adds on that tab.
		if (userTag.equals("all")) {
			la = new ListItemAdapter(getActivity(), data, userTag, stickNewsList,
					myHandler);
		}else {
			la = new ListItemAdapter(getActivity(), data);
		}
		
		listview.setAdapter(la);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		refreshTimeText = (TextView) view.findViewById(R.id.refreshTimeText);
		warningText = (TextView) view.findViewById(R.id.warningText);
		warningText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The warning shows after SOCKET_FAILED or a failed first load, and tapping it
				// retries. With no network it only shows a toast, and a closed socket shows the
				// warning again. Otherwise it registers handlers and queues the stick-news request
				// ahead of the new-list request.
				if (!netUtil.isNetworkConnected()) {
					comUtil.showNetExceptionToast();
				} else {
					loading.setVisibility(View.VISIBLE);
					warningText.setVisibility(View.GONE);
					wsc = WebSocketUtil.getInstance();
					if(CommonUtil.socketIsClosed(wsc))
					{
						myHandler.sendEmptyMessage(SOCKET_FAILED);
					}
					else {
					    registerAction();
					    myHandler.sendEmptyMessage(GetStickNews);
						myHandler.sendEmptyMessage(GetNewsList_new);
					}
				}
			}
		});

		// 下拉刷新监听
		listview.setXListViewListener(new ListItemRefreshListener());

		// listview滑动控制
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set by onScroll while the last adapter row is on screen, and read when scrolling
			// settles.
			boolean isLastRow = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					firstitem = listview.getFirstVisiblePosition();
				}
				// 当到达最后一行且停止滚动时，加载旧新闻
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&firstitem!=0) {
					// firstitem != 0 keeps a list that fits on one screen from paging. Example:
					// with 5 rows all shown, 0 plus 5 visible equals 5, so isLastRow is true, but
					// firstitem is 0 and nothing is sent. isLastRow is then cleared, so each page
					// needs a fresh scroll to the end.
					try {					
							index_page = index_page + 1;
							isNew=false;
							if(!isOldIsEnd)
							{
							wsc = WebSocketUtil.getInstance();
							myHandler.sendEmptyMessage(GetNewsList_old);
							}
							isLastRow = false;						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 12, with 8 visible out of 20 in total, means the last row
				// is shown.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
					lastitem = firstVisibleItem + visibleItemCount;
				} else {
					isLastRow = false;
				}
			}
		});
	}
	
	//socket监听事件
	public void registerAction() {
		// The KPI receive time is stamped before the message is queued, so it marks arrival rather
		// than parsing.
		WebSocketUtil.registerAction("GetNewsList_split", new IActionHandler() {
			@Override
			public void handleMsg(String msg) {
				Log.e(TAG+"-refresh new -"+userTag, msg);
				 // The reply travels in the message and is put in result when INITDATA is handled.
				 BaseActivity.kpiUtil.setReceivetime("GetNewsList_split", System.currentTimeMillis());	
				 myHandler.obtainMessage(INITDATA, msg).sendToTarget();
			}
		});
		
		// Older-page replies go to INITDATA_GRP, which appends rows instead of putting them in
		// front.
		WebSocketUtil.registerAction("GetNewsList_splitold", new IActionHandler() {
			@Override
			public void handleMsg(String msg) {
				Log.e(TAG+"-reload old-"+userTag, msg);
				 BaseActivity.kpiUtil.setReceivetime("GetNewsList_splitold", System.currentTimeMillis());	
				 myHandler.obtainMessage(INITDATA_GRP, msg).sendToTarget();
			}
		});
		
		// Stick-news replies are only stored, not posted. initData parses StickNews later, so on
		// "all" this reply must arrive before the new-list reply is handled.
		WebSocketUtil.registerAction("GetStickNews", new IActionHandler() {
			
			@Override
			public void handleMsg(String msg) {
			    StickNews=msg;
			    System.out.println(StickNews);
			}
		});
	}
	
	// 初始化listview数据
	public void initData() {
		try {
			ArrayList<HashMap<String, String>> data1 = new ArrayList<HashMap<String, String>>();
			JSONObject json = new JSONObject(result);
			JSONObject content = json.getJSONObject("content");
			JSONArray arr = content.getJSONArray("news");
			NewsLength=arr.length();
			// An empty reply sets isNewIsEnd, which also keeps the header and load-more row out
			// below. data1 then stays empty and the merge leaves data unchanged.
			if (arr.length()==0) {
				isNewIsEnd=true;
				comUtil.showToast("没有更多新闻了");
			}
			if (!isNewIsEnd&&userTag.equals("all")) {
				// Header row with placeholder id "00000". It keeps the raw stick-news text, while
				// stickNewsList gets the parsed items.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("newsId", "00000");
				JSONObject json1 = new JSONObject(StickNews);
				JSONArray arrlist= json1.getJSONArray("content");
				stickNewsList.clear();
				// stickNewsList was just cleared, so this always holds. Exactly four stick items are read;
				// a reply with fewer makes getJSONObject throw and ends in the "加载失败" toast.
				if (stickNewsList.size()<4) {
					for (int i = 0; i < 4; i++) {
						JSONObject obj=arrlist.getJSONObject(i);
					 HashMap<String, String> map1 = new HashMap<String, String>();
					map1.put("newsid", obj.get("newsid").toString());
					map1.put("media", obj.getString("media"));
					map1.put("title",obj.getString("title").trim());
					map1.put("emotion", obj.get("emotion").toString());
					map1.put("createAt", obj.get("createdAt").toString());
					map1.put("comment_avatar",obj.getString("comment_avatar"));
					map1.put("comment_username", obj.getString("comment_username"));
					map1.put("comment_content", obj.getString("comment_content"));
					stickNewsList.add(map1);
					}
				}
				map.put("sticknews",StickNews);
				data1.add(map);
			}
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("newsId", obj.getString("id"));
				map.put("title", obj.getString("title").trim());
				map.put("source", obj.getString("source"));
				map.put("createdAt", obj.getString("createdAt"));
				map.put("browse", obj.getString("browse"));
				// media arrives as a string holding a JSON array. URLs are joined with a trailing
				// comma: type 0 uses URL and any other type uses sURL, so [type 0 "a", type 1 "b"]
				// gives "a,b,". No media gives "".
				String urlStr = "";
				JSONArray mediaArr = new JSONArray(obj.getString("media"));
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
				data1.add(map);
			}
			// Load-more row with placeholder id "10000", which ListItemClickListener matches on
			// tap.
			if (!isNewIsEnd) {
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("newsId", "10000");
				data1.add(map2);
			}
			
			// The new batch goes in front. Example on "all", after a reload removed the old row:
			// [H, a1..a10] plus reply b1..b10 becomes [H', b1..b10, R, a1..a10]. The old header at
			// index 0 is dropped so that only the new one stays.
			if (data.size() == 0) {
				data.addAll(data1);
			} else {
				if (!isNewIsEnd&&userTag.equals("all")) {
					data.remove(0);				
				}
				data1.addAll(data);
				data.clear();
				data.addAll(data1);
			}
			BaseActivity.kpiUtil.setDisplaytime("GetNewsList_split", System.currentTimeMillis());
			la.notifyDataSetChanged();
		} catch (Exception e) {
			loading.setVisibility(View.GONE);
			comUtil.showToastShort("加载失败");
			e.printStackTrace();
		}
		// Runs on success and failure alike: it hides the spinners and warning, ends the pull
		// animation, and posts SCROLL_TOP so the new batch is in view.
		loading.setVisibility(View.GONE);
		warningText.setVisibility(View.GONE);
		onLoad();
		myHandler.sendEmptyMessage(SCROLL_TOP);
	}

	// 初始化分组数据
	private void initData_Grp() {
		try {
			// Appends each older item at the end of data with the same fields and image string as
			// initData. No header or load-more row is added.
			JSONObject json = new JSONObject(result);
			JSONObject content = json.getJSONObject("content");
			JSONArray arr = content.getJSONArray("news");
			// A reply shorter than LIMIT is appended too. It marks the end: isOldIsEnd stops
			// further GetNewsList_old requests and the footer is hidden.
			if (arr.length()>0) {			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("newsId", obj.getString("id"));
				map.put("title", obj.getString("title").trim());
				map.put("source", obj.getString("source"));
				map.put("createdAt", obj.getString("createdAt"));
				map.put("browse", obj.getString("browse"));
				String urlStr = "";
				JSONArray mediaArr = new JSONArray(obj.getString("media"));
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
				map.put("emotion",obj.optString("emotion") );
				data.add(map);
			}
			BaseActivity.kpiUtil.setDisplaytime("GetNewsList_splitold", System.currentTimeMillis());
			la.notifyDataSetChanged();
			}
			if (arr.length()<LIMIT) {
				isOldIsEnd=true;
				comUtil.showToast("已全部加载");
				listview.mFooterView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			comUtil.showToastShort("加载失败");
			e.printStackTrace();
		}
		onLoad();
	}

	// 通告数据加载
	private void onLoad() {
		// Ends both the pull-down and load-more animations and stamps the current time as the last
		// refresh.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(CommonUtil.toStandardDate(System
				.currentTimeMillis() + ""));
	}
    //控件刷新监听器
	public class ListItemRefreshListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// Pull-to-refresh. With a closed socket it only stops the pull animation and shows a
			// toast.
			try {
				wsc = WebSocketUtil.getInstance();
				if (CommonUtil.socketIsClosed(wsc)) {
					// 如果socket已经 close，则连接失败
					listview.stopRefresh();
					comUtil.showNetExceptionToast();
				} else {
					index_page = 0;
					loading.setVisibility(View.GONE);
					// A full batch (NewsLength equals LIMIT, 10) left a load-more row at
					// NewsLength+1 on "all" or at NewsLength elsewhere. That row is removed, and
					// RefreshCount grows, which raises the skip of later older-page requests by
					// 10.
					if (!isNewIsEnd&&NewsLength==LIMIT) {
						RefreshCount=RefreshCount+1;
						if (userTag.equals("all")) 
							data.remove(NewsLength+1);
						else
							data.remove(NewsLength);
					}
					stickrefresh = System.currentTimeMillis();
					if (stickrefresh -sticknewsLastVis > STICKINTERVAL) {
						myHandler.sendEmptyMessage(GetStickNews);
						sticknewsLastVis = stickrefresh;
					}
					myHandler.sendEmptyMessage(GetNewsList_new);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadMore() {

		}
	}
	
	//加载更多跳转
	private int ClickItemIndex;
	public class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// List positions are one ahead of data indices, so position 0 is skipped and
			// position-1 indexes data.
			if (position != 0) {
				// A tap on a load-more row reloads like pull-to-refresh. It also resets
				// lastVisible, so the two-minute check on visibility counts from now.
				if (data.get(position-1).get("newsId").equals("10000")) {
					if (!isNewIsEnd&&NewsLength==LIMIT) {
						RefreshCount=RefreshCount+1;
						if (userTag.equals("all")) 
							data.remove(NewsLength+1);
						else
							data.remove(NewsLength);
					}
					wsc = WebSocketUtil.getInstance();
					loading.setVisibility(View.VISIBLE);
					lastVisible = stickrefresh=System.currentTimeMillis();
					if (stickrefresh-sticknewsLastVis > STICKINTERVAL) {
						myHandler.sendEmptyMessage(GetStickNews);
						sticknewsLastVis = stickrefresh;
					}
					myHandler.sendEmptyMessage(GetNewsList_new);
				}else {
					// Any other row opens its details. The data index is kept for
					// getEmotionChange.
					Intent i=new Intent(getActivity(), NewsDetailActivity.class);
					i.putExtra("newsId", data.get(position-1).get("newsId"));
					i.putExtra("createdAt", data.get(position-1).get("createdAt"));
					i.putExtra("activity", "news");
					i.putExtra("userTag", userTag);
					ClickItemIndex=position-1;
					startActivity(i);
				}
				
			}
		}
	}
	
	/**
	 * Created with the thread of the fragment's construction, so list and view changes from socket
	 * and timer callbacks all run through here.
	 */
	private Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 刷新数据
				switch (msg.what) {
				case INITDATA:
					result = (String) msg.obj;
					try {
						JSONObject json = new JSONObject(result);
						// code is compared as text, so both numeric 200 and "200" pass.
						if (json.get("code").toString().equals("200")) {
							listview.setVisibility(View.VISIBLE);
							initData();
						} else {
							comUtil.showToastShort("获取新闻失败");
							loading.setVisibility(View.GONE);
							// The warning is shown only when nothing is listed; with rows already
							// shown, the toast is all.
							if (data.size() == 0) {
								warningText.setText("加载异常");
								warningText.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case INITDATA_GRP:
					result = (String) msg.obj;
					try {
						JSONObject json = new JSONObject(result);
						if (json.get("code").toString().equals("200")) {
							initData_Grp();
						} else
							comUtil.showToastShort("获取新闻失败");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case GetNewsList_new:
					//刷新最新数据
					isNew=true;
					// Jumps to the top before sending, since the new batch lands in front.
					listview.setSelection(0);
					try {
						//发送action
						JSONObject sendData = new JSONObject();
						sendData.put("event", "action");
						JSONObject pa = new JSONObject();
						pa.put("action", "GetNewsList_split");
						pa.put("userid", UserUtil.getId(getActivity()));
						pa.put("grp", userTag);
						// personGrp is read here from the "setting" preferences, with "all" as
						// default. GetNewsList_old uses it without reading it, so an older-page
						// request relies on a new-list request handled first.
						SharedPreferences settings = getActivity()
								.getSharedPreferences("setting", android.content.Context.MODE_PRIVATE);
						personGrp = settings.getString("grp", "all");
						if (personGrp.equals(userTag)) 
							grpType=1;
						else 
							grpType=0;
						// The key is the MD5 of the user id followed by the current time in
						// milliseconds. The same key goes into a KPIAction in KPIUtil.actionList,
						// and the send time is stamped next.
						String key = CommonUtil.md5(String.valueOf(UserUtil.getId(getActivity())) + System.currentTimeMillis());
						pa.put("client_action_code", key);
						sendData.put("params", pa);						
						KPIAction kpiAction = new KPIAction(key, "GetNewsList_split");
						KPIUtil.actionList.add(kpiAction);
						BaseActivity.kpiUtil.setSendtime("GetNewsList_split", System.currentTimeMillis());	
						// wsc must already hold a client from an earlier getInstance call, since
						// this case does not fetch one.
						wsc.send(sendData.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case GetNewsList_old:
				//加载更多数据
					try {
						//发送action
						JSONObject sendData = new JSONObject();
						sendData.put("event", "action");
						JSONObject pa = new JSONObject();
						pa.put("action", "GetNewsList_splitold");
						pa.put("userid", UserUtil.getId(getActivity()));
						// skip = (RefreshCount + LoadOldCount) * 10. The first older page is
						// (1+0)*10 = 10 and the next (1+1)*10 = 20; after one full-batch reload
						// and one older page it is (2+1)*10 = 30. LoadOldCount is bumped before
						// the send, so a failed send still advances it.
						pa.put("skip", String.valueOf((RefreshCount+LoadOldCount)*LIMIT));
						LoadOldCount=LoadOldCount+1;
						pa.put("limit", "10");
						pa.put("grp", userTag);
						if (personGrp.equals(userTag)) 
							grpType=1;
						else 
							grpType=0;
						String key = CommonUtil.md5(String.valueOf(UserUtil.getId(getActivity())) + System.currentTimeMillis());
						pa.put("client_action_code", key);
						sendData.put("params", pa);						
						KPIAction kpiAction = new KPIAction(key, "GetNewsList_splitold");
						KPIUtil.actionList.add(kpiAction);
						BaseActivity.kpiUtil.setSendtime("GetNewsList_splitold", System.currentTimeMillis());	
						wsc.send(sendData.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SOCKET_CONNECTED:
					//socket已连接，显示刷新时间并刷新新闻
						if (loading != null)
							loading.setVisibility(View.VISIBLE);						
						// Shows when the list was last loaded, before lastVisible moves to this
						// visibility's time below.
						if (lastVisible != 0) {
							if (refreshTimeText != null)
								refreshTimeText.setText(CommonUtil.toDateString(lastVisible+"")+"更新");
						}
						if (isFirstVis) {
							myHandler.sendEmptyMessage(GetStickNews);
						}	
						else if (!isNewIsEnd && data.size() > 0) {
							if (userTag.equals("all")) 
								data.remove(NewsLength+1);
							else
								data.remove(NewsLength);	
						}
						isFirstVis=false;
						myHandler.sendEmptyMessage(GetNewsList_new);
						// lastVisible takes the time the fragment became visible, not the time
						// this message is handled.
						lastVisible=refresh;
						sticknewsLastVis = System.currentTimeMillis();
					break;	
				case SOCKET_FAILED:
					loading.setVisibility(View.GONE);
					// The warning text doubles as the retry control set up in initView.
					warningText.setText("点击此处，重新加载");
					warningText.setVisibility(View.VISIBLE);
					comUtil.showNetExceptionToast();
					break;	
				case SCROLL_TOP:
					listview.setSelection(0);
					break;
				case GetStickNews:
					try {
						wsc = WebSocketUtil.getInstance();
						JSONObject sendData = new JSONObject();
						sendData.put("event", "action");
						JSONObject pa = new JSONObject();
						pa.put("action", "GetStickNews");
						pa.put("userid", UserUtil.getId(getActivity()));
						pa.put("show", "1");
						sendData.put("params", pa);
						Log.e("GetStickNews", sendData.toString());
						wsc.send(sendData.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}																      
					break;
				case AUTO_FLIP:
					// pagerIndex only grows, and the pager is moved to each new value. Ticks are
					// skipped while the adapter has no pager.
					if (la.viewPager != null) {
						la.pagerIndex++;
						la.viewPager.setCurrentItem(la.pagerIndex);
					}
					break;
				case START_FLIP:
					//新闻列表界面显示时，开始vp轮播
					startFlip();
					break;
				case STOP_FLIP:
					//新闻列表界面停止时，取消vp轮播线程
					if (flipTimer!=null) 
						flipTimer.cancel();
					if (flipTask!=null) 
						flipTask.cancel();
					System.out.println("STOP_FLIP");
				default:
					break;
				}

			}

		};
		
		/**
		 * Lets a caller work on the live list, the adapter and the data index of the last row
		 * opened. data is passed by reference, so the caller's changes show once the adapter is
		 * notified.
		 */
		public interface CallBack {
			void getResult(ArrayList<HashMap<String, String>> data,
					ListItemAdapter adapter, int index);
		}
		
		public void getEmotionChange(CallBack callBack) {
			callBack.getResult(data, la, ClickItemIndex);
		}
		
		public interface VPCallBack {
			void notifyVP(ListItemAdapter adapter,ArrayList<HashMap<String, String>> data);
		}
		
		/**
		 * Hands the callback the adapter and stickNewsList, which initData refills with four stick
		 * items.
		 */
		public void NotifyVP(VPCallBack callBack) {
			callBack.notifyVP(la, stickNewsList);
		}
		
		/**
		 * Stores the pager in the static vp, which every instance of this fragment shares.
		 */
		public static void setVp(DecoratorViewPager viewPager) {
			vp = viewPager;
		}
}
