/*
 * A fragment that lists the user's messages. On resume, when the list is empty or newMsg is set,
 * initSocket registers websocket action handlers and asks myHandler to send a GetMessageList
 * request. The reply is stored in result and posted back as INITDATA, and initData parses it into
 * string maps appended to data, the list behind the adapter. Tapping a row reports a
 * KPIClickMessage and opens a screen chosen by message_type. loadHistory pages older rows from the
 * local table through DBManager. The static title bar and counter let setTitleColor recolor the
 * bar from outside.
 */
package com.pelderix.roadnews.deprecated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.MainActivity;
import com.pelderix.roadnews.MessageReplyActivity;
import com.pelderix.roadnews.MoneyGetActivity;
import com.pelderix.roadnews.NewsDetailActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.WelcomeActivity;
import com.pelderix.roadnews.adapter.MessageAdapter;
import com.pelderix.roadnews.db.DBManager;
import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.model.MessageModel;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息
 */
@SuppressLint("ValidFragment")
public class MessageActivity_bak extends Fragment {
	public String TAG = "MessageActivity";
	/**
	 * Counts initView calls; setTitleColor treats a nonzero value as proof that activityTitle has
	 * been assigned.
	 */
	private static int initViewCount = 0;
	// 顶部bar
	private static RelativeLayout activityTitle;
	LinearLayout messageLayout;
	LinearLayout loading;
	TextView loadMore;
	CommonUtil comUtil;
	NetUtil netUtil;
	ListView msgListView;
	MessageAdapter listAdapter;
	/**
	 * Backing list of the adapter built in initView: one string map per message, keyed message_id,
	 * message_type, title, commentid, newsId and so on. Any change must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> data;
	/**
	 * Row offset into the local table used by loadHistory; 0 means paging has not started yet.
	 */
	int offset = 0;
	private static final int LIMIT = 10;
	private static final int INITDATA = 1;
	private static final int GETMESSAGELIST = 2;
	ArrayList<MessageModel> messageList;
	JSONArray resArr;
	private DBManager mgr;
	/**
	 * Latest raw GetMessageList reply, written by the socket callback and parsed by INITDATA and
	 * initData.
	 */
	String result;
	/**
	 * Set from outside to force a full reload: the next request clears the list and asks for
	 * read_type 0, and initData resets it after a successful parse.
	 */
	public boolean newMsg;
	View view;
	private InputMethodManager manager;
	InputMethodManager imm;
	ProgressBar progressBar;
	private WebSocketClient wsc;


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.e(TAG, "Message activity onCreateView");
		view = inflater.inflate(R.layout.activity_message, container, false);
		initView(view);

		return view;
	}

	/**
	 * The socket callback only posts message codes here, so parsing the reply and changing views
	 * happen inside handleMessage.
	 */
	private Handler myHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case INITDATA:
				try {
					JSONObject object = new JSONObject(result);
					// Only a code equal to the string "200" leads to initData; other codes show a
					// toast, and a reply that fails to parse is only printed.
					if (object.getString("code").equals("200")) {
						initData();
					} else {
						comUtil.showToastShort("\u8bf7\u6c42\u5931\u8d25");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case GETMESSAGELIST:
				// Cleared before each request; the GetMessageList callback overwrites it before
				// posting INITDATA.
				result = "";
				try {
					JSONObject params = new JSONObject();
					params.put("action", "GetMessageList");
					params.put("userid",
							UserUtil
									.getId(getActivity().getApplicationContext()));
					params.put(
							"phone_num",
							UserUtil.getPhone(getActivity()
									.getApplicationContext()));
					// A paging request asks for 10 messages with read_type 1, skipping as many as
					// are already shown; with 20 rows in data it sends skip 20. The newMsg branch
					// empties the list first and sends neither limit nor skip.
					if (!newMsg) {
						params.put("read_type", "1");
						params.put("limit", "10");
						params.put("skip", data.size());
					} else {
						data.clear();
						listAdapter.notifyDataSetChanged();
						params.put("read_type", "0");
					}
					Log.e("getMessage action :", ""
							+ CommonUtil.toAction(params));
					// wsc must already be set by initSocket or by the loadMore click before this
					// code runs.
					wsc.send(CommonUtil.toAction(params).toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		};
	};

	
	public void initSocket() {
		wsc = WebSocketUtil.getInstance();
		// The handler only stores the reply and posts INITDATA, keeping all parsing and view work
		// in myHandler.
		WebSocketUtil.registerAction("GetMessageList",
				new IActionHandler() {
					@Override
					public void handleMsg(String msg) {
						result = msg;
						System.out.println("mes" + msg);
						myHandler.sendEmptyMessage(INITDATA);
					}
				});
		WebSocketUtil.registerAction("KPIClickMessage",
				new IActionHandler() {
					@Override
					public void handleMsg(String msg) {
						System.out.println(msg);
					}
				});
		// Sent after both actions are registered, so the reply handler is in place before the
		// request goes out.
		myHandler.sendEmptyMessage(GETMESSAGELIST);
	}
	
	@SuppressLint("InflateParams")
	public void initView(View view) {
		initViewCount ++;
		// Kept in a static field so the static setTitleColor can reach it; it always points at the
		// most recently built title bar.
		activityTitle = (RelativeLayout) view.findViewById(R.id.activityTitle);
		activityTitle.setBackgroundColor(AppTheme.appColor);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		manager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);// 键盘隐藏
		loading = (LinearLayout) view.findViewById(R.id.loading);
		comUtil = new CommonUtil(getActivity());
		netUtil = new NetUtil(getActivity());
		messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
		// Setting a listener makes the layout clickable, so taps on it are consumed there even
		// though the listener does nothing.
		messageLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		msgListView = (ListView) view.findViewById(R.id.msgListView);
		data = new ArrayList<HashMap<String, String>>();
		listAdapter = new MessageAdapter(getActivity(), data);
		msgListView.setAdapter(listAdapter);
		messageList = new ArrayList<MessageModel>();
		loadMore = (TextView) view.findViewById(R.id.loadMore);
		// Shows the progress bar, which initData hides again, and sends another GetMessageList;
		// with newMsg false this is a skip-based page request.
		loadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				wsc = WebSocketUtil.getInstance();
				myHandler.sendEmptyMessage(GETMESSAGELIST);
			}
		});
		mgr = new DBManager(getActivity());
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The click is reported to the server before navigating; a failure is only printed
				// and navigation still happens.
				try {
					JSONObject params = new JSONObject();
					params.put("action", "KPIClickMessage");
					params.put("userid",
							UserUtil
									.getId(getActivity().getApplicationContext()));
					params
							.put("phone_num", UserUtil.getPhone(getActivity()
									.getApplicationContext()));
					params.put("messageid", data.get(position).get("message_id"));
					Log.e("KPICLICK :", ""
							+ CommonUtil.toAction(params));
					wsc.send(CommonUtil.toAction(params).toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Routes by message_type: welcome opens the welcome screen, money passes title as
				// code, and top5 passes title as dateTag. Any other type opens the news detail or
				// reply screen.
				if (data.get(position).get("message_type").equals("welcome")) {

					Intent intent = new Intent(getActivity(),
							WelcomeActivity.class);
					startActivity(intent);
				} else if (data.get(position).get("message_type")
						.equals("money")) {

					Intent intent = new Intent(getActivity(),
							MoneyGetActivity.class);
					intent.putExtra("code", data.get(position).get("title"));
					startActivity(intent);
				} else if (data.get(position).get("message_type")
						.equals("top5")) {
					Intent intent = new Intent(getActivity(),
							TopNewsActivity.class);
					intent.putExtra("dateTag", data.get(position).get(
							"title"));
					startActivity(intent);
				}

				else {
					Intent intent;
					// An empty commentid opens the news detail with newsId, news_createdAt and the
					// activity marker msg. Otherwise the whole row map, a Serializable HashMap,
					// goes to the reply screen under the key list.
					if (data.get(position).get("commentid").equals("")) {
						intent = new Intent(getActivity(),
								NewsDetailActivity.class);
						intent.putExtra("newsId", data.get(position).get(
								"newsId"));
						intent.putExtra("createdAt", data.get(position).get(
								"news_createdAt"));
						intent.putExtra("activity", "msg");
					} else {
						intent = new Intent(getActivity(),
								MessageReplyActivity.class);
						HashMap<String, String> temp = data.get(position);
						System.out.println(temp.get("content")
								+ "________________");
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", temp);
						intent.putExtras(bundle);
					}

					startActivity(intent);

				}

			}
		});

	}

	public void initData() {
		try {
			progressBar.setVisibility(View.GONE);

			// The reply must hold an array at content.message; a missing key throws and lands in
			// the catch below.
			resArr = new JSONObject(result).getJSONObject("content")
					.getJSONArray("message");

			for (int i = 0; i < resArr.length(); i++) {
				JSONObject obj = resArr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("message_id", obj.getString("messageid"));
				map.put("username", obj.getString("actorname"));
				map.put("avatar", obj.getString("actoravatar"));
				map.put("message_type", obj.getString("message_type"));
				map.put("content", obj.getString("message"));
				map.put("createdAt", obj.getString("createdAt"));
				map.put("title", obj.getString("title"));
				// pcommentid falls back to commentid and then to an empty string, so the key is
				// always present.
				if(obj.has("pcommentid")){
					map.put("pcommentid", obj.getString("pcommentid"));
				}else if(obj.has("commentid")){
					map.put("pcommentid", obj.getString("commentid"));
				}else{
					map.put("pcommentid","");
				}
				if(obj.has("news_createdAt")){
					map.put("news_createdAt", obj.getString("news_createdAt"));
				}else{
					// A missing news_createdAt gets a fixed default so the detail screen always
					// receives a value.
					map.put("news_createdAt", "10000");
				}
				// An empty media string stores an empty titleImg. Otherwise media is read as an
				// array and its first item's URL is used; an empty array leaves titleImg absent
				// from the map.
				if(!obj.getString("media").equals("")){
					if(obj.getJSONArray("media").length()!=0){
						map.put("titleImg", obj.getJSONArray("media")
								.getJSONObject(0).getString("URL"));
					}
				}	else{
						map.put("titleImg", "");
					}
					if (obj.has("commentid")) {
						map.put("commentid", obj.getString("commentid"));
					} else {
						map.put("commentid", "");
					}
					map.put("newsId", obj.getString("newsid"));
					data.add(map);
				}
			

			// Footer states: no rows disables it; a full page of LIMIT (10) rows or a newMsg
			// refresh offers older messages, enables it and clears newMsg; a shorter page marks the
			// end and disables it.
			if (data.size() == 0) {
				loadMore.setText("\u6682\u65f6\u6ca1\u6709\u6d88\u606f");
				loadMore.setClickable(false);
				return;
			} else if(resArr.length() == LIMIT || newMsg){
				loadMore.setText("\u67e5\u770b\u66f4\u65e9\u6d88\u606f...");
				loadMore.setClickable(true);
				if(newMsg){
					newMsg = false;
				}
			} else {
				loadMore.setText("\u6ca1\u6709\u66f4\u591a\u6d88\u606f\u4e86");
				loadMore.setClickable(false);
			}
			loadMore.setVisibility(View.VISIBLE);
			listAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// Any missing field stops the loop at that entry; entries added before it stay in
			// data.
			comUtil.showToast("\u52a0\u8f7d\u5931\u8d25");
			e.printStackTrace();
		}

	}

	/**
	 * load message history
	 */
	public void loadHistory() {
		// The first call starts after the rows from the last server reply. With resArr of 10,
		// offset becomes 10, the query reads the 11th to 20th newest rows, and offset then moves
		// to 20.
		if (offset == 0) {
			offset += resArr.length();
		}
		messageList = (ArrayList<MessageModel>) mgr.queryMessage(LIMIT, offset);
		// Fewer than LIMIT local rows means the table has no more pages, so the footer is
		// disabled.
		if (messageList.size() < LIMIT) {
			loadMore.setText("\u6ca1\u6709\u66f4\u591a\u6d88\u606f\u4e86");
			loadMore.setClickable(false);
		}
		for (int i = 0; i < messageList.size(); i++) {
			MessageModel message = messageList.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", message.username);
			map.put("avatar", message.avatar);
			map.put("content", message.content);
			map.put("createdAt", message.createdAt);
			map.put("title", message.title);
			map.put("message_type", message.message_type);
			map.put("newsId", message.newsId);
			map.put("titleImg", message.titleImg);
			map.put("news_createdAt", message.news_createdAt);
			data.add(map);
		}
		listAdapter.notifyDataSetChanged();
		// Advances by LIMIT whatever number of rows came back.
		offset += LIMIT;
		loading.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void hideKeyboard() {
		// The keyboard is hidden only when the window is not already set to the hidden state and
		// some view has focus.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) { // 收起软键盘
			View v = getActivity().getCurrentFocus();
			if (v != null) {
				manager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@SuppressLint("ResourceType")
	public void onResume() {
		super.onResume();
		// Returning to the fragment with rows already shown sends no request. When newMsg is set,
		// the unread badge on MainActivity is reset to 0 and hidden.
		if (newMsg || data.size() == 0) {
			initSocket();
			if (newMsg) {
				MainActivity.msgCount.setText("0");
				MainActivity.msgCount.setVisibility(View.GONE);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// mgr is created in initView, so the check covers a fragment destroyed before its view was
		// built.
		if (mgr != null) {
			mgr.closeDB();
		}
	}

	public void onStart() {
		super.onStart();

	}

	public void setUserVisibleHint(boolean isVisibleToUser) {

		// Only logs; a change in visibility triggers no loading here.
		Log.e(TAG, "setUserVisibleHint");

	}
	
	public static void setTitleColor(){
		// activityTitle is assigned only in initView, so recoloring waits until at least one view
		// has been built.
		if(initViewCount != 0){
			activityTitle.setBackgroundColor(Color.parseColor(Constants.getAppColor()));
		}
	}

	
}
