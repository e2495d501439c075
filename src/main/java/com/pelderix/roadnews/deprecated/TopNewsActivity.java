/*
 * Shows the top-news list for the date tag passed in the starting intent, fetched over the shared
 * WebSocket connection. onCreate builds the views, then initSocket registers a "GetTopNews" reply
 * handler and posts GETNEWSLIST to myHandler, which sends the request. The reply text is kept in
 * result, and INITDATA checks its code before initData turns the "news" array into rows of the
 * static data list behind the adapter. Tapping a row opens the detail screen and records the row
 * index, so the static SetEmotion can later rewrite that row's emotion.
 */
package com.pelderix.roadnews.deprecated;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.NewsDetailActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.adapter.ListItemAdapter;
import com.pelderix.roadnews.entity.AppTheme;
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

public class TopNewsActivity extends Activity  {
	
	
	
	private TextView back;
	
	private ImageView setting;
	public String TAG="TopNewsActivity";
    private ListView listview;
    /**
     * Static together with data and ClickItemIndex so the static SetEmotion can reach them;
     * initView replaces all of them on each creation.
     */
    private static ListItemAdapter la;
    private static ArrayList<HashMap<String, String>> data;
    private LinearLayout loading;
    private TextView warningText;
    private WebSocketClient wsc;
    private NetUtil netUtil;
    private CommonUtil comUtil;
    /**
     * Index into data of the last tapped row; it stays 0 until a row is tapped.
     */
    private static  int ClickItemIndex;
    /**
     * Raw JSON of the latest GetTopNews reply, written by the socket callback and read by the
     * INITDATA case and initData.
     */
    private String result = "";
    private RelativeLayout activityTitle;
    
    private final int GETNEWSLIST = 1;
    private final int INITDATA = GETNEWSLIST + 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_news);
		initView();
		initSocket();
	}

	public void initSocket() {
		wsc = WebSocketUtil.getInstance();
		WebSocketUtil.registerAction("GetTopNews", new IActionHandler() {

			@Override
			public void handleMsg(String msg) {
				Log.e(TAG, msg);
				result = msg;
				// Going through myHandler runs the parsing and view updates on the main thread,
				// where the handler was created along with the activity.
				myHandler.sendEmptyMessage(INITDATA);
			}

		});
		// The request is posted only after the reply handler is registered, so a fast reply has
		// somewhere to go.
		myHandler.sendEmptyMessage(GETNEWSLIST);
	}
	
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETNEWSLIST:
				// 获取新闻列表
				try {
					JSONObject pa = new JSONObject();
					pa.put("event", "action");
					JSONObject params = new JSONObject();
					params.put("action", "GetTopNews");
					params.put("userid", UserUtil.getId(TopNewsActivity.this));
					// If the intent has no extras, this throws, the catch logs it and tells the user,
					// and no request is sent.
					params.put("datetag", getIntent().getExtras().get("dateTag"));
					pa.put("params", params);
					Log.e("GetNewsList", pa.toString());
					wsc.send(pa.toString());

				} catch (Exception e) {
					e.printStackTrace();
					comUtil.showToastShort("获取新闻失败");
				}
				break;
			
			case INITDATA:
				//返回新闻列表

				try {
					// The code is compared as text, so a numeric 200 and a string "200" both pass.
					if (new JSONObject(result).get("code").toString()
							.equals("200")) {
						listview.setVisibility(View.VISIBLE);
						
						initData();
					} else {
						comUtil.showToastShort("获取新闻失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			
		}
	};

	public void initData() {
		Log.e(TAG, result);
		try {

			JSONObject object = new JSONObject(result);
			JSONObject content = object.getJSONObject("content");
			JSONArray arr = content.getJSONArray("news");

			// An empty array shows a toast, hides the spinner and returns without touching the
			// adapter.
			if (arr.length() == 0) {
				comUtil.showToast("没有新闻");
				loading.setVisibility(View.GONE);
				return;
			}

			for (int i = 0; i < arr.length(); i++) {
				Log.e(TAG, "initData " + i);

				JSONObject obj = arr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("newsId", obj.getString("id"));
				map.put("title", obj.getString("title"));
				// With an empty source, the row shows author, address and distance joined by
				// spaces; for example authorname "A", addr "B" and distance "1.2" give "A B 1.2".
				if (obj.getString("source").equals("")) {
					map.put("source", obj.getString("authorname") + " "
							+ obj.getJSONObject("location").getString("addr")
							+ " " + obj.getString("distance"));
				} else {
					map.put("source", obj.getString("source"));
				}
				map.put("createdAt", obj.getString("createdAt"));
				map.put("browse", obj.getString("browse"));

				// 获取并设置缩略图
				JSONArray mediaArr = new JSONArray(obj.getString("media"));
				String urlStr = "";
				// Each media item adds its URL when type is 0 and its sURL otherwise, each
				// followed by a comma; a type-0 item then a type-1 item give "u1,s2,".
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
				
				//设置表情
				map.put("emotion", obj.optString("emotion"));
				data.add(map);
			}
			Log.e(TAG, data.size() + "");

			la.notifyDataSetChanged();

		} catch (Exception e) {
			// On a parse failure, rows added before the error stay in data, but the adapter is not
			// notified.
			loading.setVisibility(View.GONE);
			comUtil.showToastShort("加载失败");
			e.printStackTrace();
		}

		loading.setVisibility(View.GONE);
	}

	public void initView()
	{
	
		activityTitle=(RelativeLayout)findViewById(R.id.activityTitle);
		activityTitle.setBackgroundColor( AppTheme.appColor);
		netUtil = new NetUtil(this);
		comUtil = new CommonUtil(this);
		
		listview= (ListView)findViewById(R.id.listview);
        listview.setOnItemClickListener(new ListItemClickListener());
        data = new ArrayList<HashMap<String, String>>();
        la = new ListItemAdapter(TopNewsActivity.this, data);
        listview.setAdapter(la);
        loading=(LinearLayout)findViewById(R.id.loading);
        warningText=(TextView)findViewById(R.id.warningText);
        back = (TextView) findViewById(R.id.back);		
        back.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				TopNewsActivity.this.finish();
			
				
				}
        	});
	
	}
	public class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent i = new Intent(TopNewsActivity.this,
					NewsDetailActivity.class);
			
			// Positions map straight to data indexes because this list has no header row.
			i.putExtra("newsId", data.get(position).get("newsId"));
			i.putExtra("createdAt", data.get(position).get("createdAt"));
			i.putExtra("activity", "topNews");
			ClickItemIndex=position;
			startActivityForResult(i, 20);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		}
	/**
	 * Sets the emotion of the row at ClickItemIndex and refreshes the list; it throws if data is
	 * still empty.
	 */
	public static void SetEmotion(String type) {
		data.get(ClickItemIndex).put("emotion",type);
		la.notifyDataSetChanged();
	
	}
}
