/*
 * Shows the signed-in user's saved news as a paged list that is fed over a shared WebSocket, and
 * lets the user open or delete entries. onCreate builds the views first. Then initSocket registers
 * reply callbacks for two actions and queues the first page request. Every request and reply
 * passes through myHandler: it sends GET_FAVORITES requests, appends parsed rows through initData,
 * and removes a row once the server confirms a delete. The scroll listener advances the paging
 * state (page_num, more). The long-press, click, delete and SetEmotion paths all share
 * clickItemIndex to pick the row they act on.
 */
package com.pelderix.roadnews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.adapter.FavaritesItemAdapter;
import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Favorites extends BaseActivity {

	public String TAG = "Favorites";

	private RelativeLayout activityTitle;
	private InputMethodManager manager;
	private long requestTime;
	private ListView listView;

	private static final int INITDATA = 1;
	private static final int GET_FAVORITES = 2;
	private static final int DEL_RESULT = 3;

	/**
	 * Message code for showing the delete dialog; its value differs from the codes 1 to 3, so all
	 * four can share myHandler's switch.
	 */
	private final static int DEL_CONTENT = 2001;

	/**
	 * Zero-based page index. Each request skips page_num * LIMIT rows.
	 */
	private int page_num = 0;
	private int LIMIT = 10;
	/**
	 * initData clears this once a page comes back shorter than LIMIT. While it is false, scrolling
	 * to the bottom asks for nothing more.
	 */
	boolean more = true;
	/**
	 * Static together with listAdapter so that the static SetEmotion can reach the rows; InitView
	 * replaces both each time the activity is created. Each row maps newsId, title, createdAt,
	 * source, browse, smallImage and emotion to strings.
	 */
	static ArrayList<HashMap<String, String>> data;

	private WebSocketClient wsc;
	private static FavaritesItemAdapter listAdapter;

	ImageView back;

	String result;
	JSONArray resArr;
	CommonUtil comUtil;
	NetUtil netUtil;
	LinearLayout loading;
	TextView warningText;

	/**
	 * Position of the row last long-pressed or tapped. DEL_CONTENT, DEL_RESULT and SetEmotion all
	 * act on whichever row it names at the time they run.
	 */
	private static int clickItemIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_favorites);
		// InitView must run before initSocket, because initSocket queues the first page request
		// and its reply is written into data and listAdapter, which InitView creates.
		InitView();
		initSocket();
	}

	public void InitView() {

		activityTitle = (RelativeLayout) findViewById(R.id.activityTitle);
		activityTitle.setBackgroundColor(AppTheme.appColor);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		requestTime = System.currentTimeMillis();
		listView = (ListView) findViewById(R.id.listView);
		comUtil = new CommonUtil(getApplicationContext());
		netUtil = new NetUtil(getApplicationContext());
		loading = (LinearLayout) findViewById(R.id.loading);
		warningText = (TextView) findViewById(R.id.warningText);

		data = new ArrayList<HashMap<String, String>>();
		// The adapter receives myHandler as well as the list, so it can post messages into the
		// same switch.
		listAdapter = new FavaritesItemAdapter(getApplicationContext(), data, myHandler);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ListItemClickListener());
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				clickItemIndex = position;
				// Only records the position and posts DEL_CONTENT; the confirm dialog is built in
				// the handler. Returning true consumes the press, so the short-click listener does
				// not also fire.
				myHandler.sendEmptyMessage(DEL_CONTENT);
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 定义是否滚动到低端
			boolean isLastRow = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new page is requested only when the list comes to rest with its last row
				// showing and more is still true. isLastRow is reset so that one stop loads one
				// page.
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (more) {
						page_num++;
						myHandler.sendEmptyMessage(GET_FAVORITES);

						isLastRow = false;
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the visible range reaches the item count, for example first 5 plus 6
				// visible equals 11 total. An empty list never counts as being at the bottom.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
					isLastRow = true;
				} else {
					isLastRow = false;
				}
			}
		});

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Favorites.this.finish();
			}
		});

	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Handles the GetFavoritesList reply. Each socket action sends its own reply with the
			// message, which is put into result before it is parsed.
			case INITDATA:
				result = (String) msg.obj;
				try {
					if (new JSONObject(result).getString("code").equals("200")) {
						initData();
					} else {
						comUtil.showToastShort("request fail");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_FAVORITES:
				// Clears the stored reply before sending. The page itself arrives later as an
				// INITDATA message.
				result = "";
				try {
					int skip;
					// Example: page_num 3 with LIMIT 10 gives skip 30. limit is sent as a number,
					// while skip is sent as a string.
					skip = page_num * LIMIT;
					JSONObject params = new JSONObject();
					params.put("action", "GetFavoritesList");
					params.put("userid", UserUtil.getId(getApplicationContext()));
					params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
					params.put("limit", LIMIT);
					params.put("skip", skip + "");
					params.put("method", "0");

					Log.e("GET_FAVARITES_LIST :", "" + CommonUtil.toAction(params));
					wsc.send(CommonUtil.toAction(params).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case DEL_RESULT:
				result = (String) msg.obj;
				try {
					if (new JSONObject(result).getString("code").equals("200")) {
						// The row named by clickItemIndex is removed only after the server answers
						// code 200, so a refused delete leaves the list unchanged.
						data.remove(clickItemIndex);
						listAdapter.notifyDataSetChanged();
					} else {
						comUtil.showToastShort("删除失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DEL_CONTENT:
				// Confirming sends DelFavoritesNews, and the row stays until the DEL_RESULT reply
				// arrives. Cancel does nothing.
				Dialog dialog = new AlertDialog.Builder(Favorites.this).setTitle("删除提示").setMessage("您确定删除这条收藏吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								try {
									listAdapter.notifyDataSetChanged();
									JSONObject params = new JSONObject();
									params.put("action", "DelFavoritesNews");
									params.put("userid", UserUtil.getId(getApplicationContext()));
									params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
									// The id comes from the long-pressed row. On any failure here
									// nothing is sent and the user is told.
									params.put("newsid", data.get(clickItemIndex).get("newsId"));
									wsc.send(CommonUtil.toAction(params).toString());
								} catch (Exception e) {
									comUtil.showToastShort("删除失败");
								}

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				dialog.show();

				break;
			default:
				break;
			}
		}
	};

	public void initSocket() {
		// The shared client from WebSocketUtil. GET_FAVORITES and the delete dialog both send
		// their requests through it.
		wsc = WebSocketUtil.getInstance();

		// Socket callbacks only post the reply in a message, so list and view changes run in
		// myHandler on the thread that created the activity.
		WebSocketUtil.registerAction("GetFavoritesList", new IActionHandler() {

			@Override
			public void handleMsg(String msg) {
				Log.e(TAG, msg);
				myHandler.obtainMessage(INITDATA, msg).sendToTarget();
			}
		});
		WebSocketUtil.registerAction("DelFavoritesNews", new IActionHandler() {

			@Override
			public void handleMsg(String msg) {
				Log.e("delete result", msg);
				myHandler.obtainMessage(DEL_RESULT, msg).sendToTarget();
			}
		});

		// Queues the first page (page_num 0) only after both callbacks are registered, so its
		// reply has somewhere to go.
		myHandler.sendEmptyMessage(GET_FAVORITES);
	}

	public void initData() {
		try {

			// Hides the loading view on every reply before any JSON is read, so it is hidden even
			// when parsing then fails.
			loading.setVisibility(View.GONE);
			resArr = (new JSONObject(result)).getJSONObject("content").getJSONArray("news");

			// An empty reply shows the empty-list warning only for the first page. An empty later
			// page goes to the else branch, where the length check clears more and nothing is
			// added.
			if (resArr.length() == 0 && page_num == 0) {
				warningText.setVisibility(View.VISIBLE);
			} else {
				if (resArr.length() < LIMIT)
					more = false;
				for (int i = 0; i < resArr.length(); i++) {
					JSONObject obj = resArr.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("newsId", obj.getString("id"));
					map.put("title", obj.getString("title"));
					map.put("createdAt", obj.get("createdAt").toString());
					map.put("source", obj.getString("source"));
					map.put("browse", obj.getString("browse"));
					// media arrives as a JSON string, so it is parsed again here. Each entry adds
					// URL when type is 0 and sURL otherwise, each followed by a comma; two entries
					// a and b give "a,b,".
					JSONArray mediaArr = new JSONArray(obj.getString("media"));
					String urlStr = "";
					for (int j = 0; j < mediaArr.length(); j++) {
						if (mediaArr.getJSONObject(j).getInt("type") == 0)
							urlStr += mediaArr.getJSONObject(j).getString("URL") + ",";
						else
							urlStr += mediaArr.getJSONObject(j).getString("sURL") + ",";
					}
					map.put("smallImage", urlStr);
					// optString gives an empty string when emotion is absent. The other fields use
					// getString or get, so a missing one ends parsing at that row: earlier rows
					// stay in data, but the notify below is skipped.
					map.put("emotion", obj.optString("emotion"));
					data.add(map);
				}
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only shows a warning; the activity still opens and the requests are still sent.
		if (!netUtil.isNetworkConnected())
			comUtil.showToastShort("网络异常");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in initSocket by registering null under the same
		// action names.
		WebSocketUtil.registerAction("GetFavoritesList", null);
		WebSocketUtil.registerAction("DelFavoritesNews", null);
	}

	public class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent i = new Intent(Favorites.this, NewsDetailActivity.class);
			// Passes the row's news id and creation time, plus the tag "favorites", and records
			// the position so a later SetEmotion updates this row.
			i.putExtra("newsId", data.get(position).get("newsId"));
			i.putExtra("createdAt", data.get(position).get("createdAt"));
			i.putExtra("activity", "favorites");
			clickItemIndex = position;
			startActivity(i);
		}
	}

	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void SetEmotion(String type) {
		// Static so it can be called without a reference to the activity. It writes into the row
		// at clickItemIndex and refreshes the shared adapter.
		data.get(clickItemIndex).put("emotion", type);
		listAdapter.notifyDataSetChanged();
	}
}
