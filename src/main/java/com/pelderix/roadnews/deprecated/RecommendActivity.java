/*
 * Shows up to three recommended news titles in a dialog-styled screen without a title bar.
 * onCreate builds the views before the socket request goes out, so the adapter and loading view
 * exist before any reply arrives. The "Recommend" callback stores the raw reply in result and
 * signals myHandler. On a 200 code, the handler turns content.news into title rows. Tapping a row
 * opens that news in the detail screen.
 */
package com.pelderix.roadnews.deprecated;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelderix.roadnews.NewsDetailActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendActivity extends Activity{
	private ListView listView;
	SimpleAdapter adapter;
	private LinearLayout loading;
	private CommonUtil comUtil;
	private String result;
	public ArrayList<Recommend> recommends=new ArrayList<Recommend>();
	public class Recommend{
		public String newsid;
		public String title;
	}
	private WebSocketClient wsc;
	private final int INITDATA=1;
	private ImageView closeDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend);
		initView();
		initSocket();
	}

	public void initSocket(){
		wsc=WebSocketUtil.getInstance();
		WebSocketUtil.registerAction("Recommend", new IActionHandler() {
			public void handleMsg(String msg) {
				// The reply is stored in the field before the empty message is sent, so the
				// handler reads it from result instead of from the message.
				result=msg;
				myHandler.sendEmptyMessage(INITDATA);
			}
		});
		try {
			// The request is wrapped by hand: event "action", with the fields nested under
			// "params". It asks for 3 items from offset 0, with both numbers sent as strings.
			JSONObject pa=new JSONObject();
			pa.put("event", "action");
			JSONObject params=new JSONObject();
			params.put("action", "Recommend");
			params.put("userid", UserUtil.getId(this));
			params.put("skip", "0");
			params.put("limit", "3");	
			params.put("method", "GETOLD");
			params.put("grp", "all");
			pa.put("params", params);
			Log.e("GetNewsList_grp", pa.toString());
			wsc.send(pa.toString());
		} catch (Exception e1) {
				e1.printStackTrace();
				// Safe to call here because initView ran first in onCreate and set comUtil.
				comUtil.showToastShort("获取新闻失败");
		}
	}

	public void initView(){
		comUtil=new CommonUtil(this);
		loading=(LinearLayout)findViewById(R.id.loading);
		closeDialog=(ImageView)findViewById(R.id.closeDialog);
		closeDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// data is a field whose initializer runs when the object is constructed, so the adapter
		// binds a live, empty list that initData later fills.
		adapter=new SimpleAdapter(this, data, R.layout.recommend_item, new String[]{"title"},new int[]{R.id.title}); 
		listView=(ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(RecommendActivity.this,NewsDetailActivity.class);
				// The id is read from the clicked row; "msg" tells the detail screen which screen
				// opened it.
				intent.putExtra("newsId", data.get(position).get("newsId"));
				intent.putExtra("activity", "msg");
				startActivity(intent);
			}
		});
	}

	List<HashMap<String, String>> data=new ArrayList<HashMap<String,String>>();
	/**
	 * Each entry of content.news adds one row with newsId and title. The loading view is hidden
	 * only after the whole array parses, so a parse failure leaves the spinner showing.
	 */
	public void initData(){
		try {
			JSONArray arr=new JSONObject(result).getJSONObject("content").getJSONArray("news");
			for(int i=0;i<arr.length();i++){
				JSONObject obj=arr.getJSONObject(i);
				HashMap<String, String>map=new HashMap<String, String>();
				map.put("newsId", obj.getString("id"));
				map.put("title", obj.getString("title"));
				data.add(map);
			}
			loading.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private Handler  myHandler= new Handler() {
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case INITDATA:
				try{
					// Comparing through toString accepts the code whether the JSON holds it as the
					// number 200 or as the string "200".
					if(new JSONObject(result).get("code").toString().equals("200")){
						initData();
					}else{
						comUtil.showToastShort("获取新闻失败");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;				
			default:
				break;
			}
		}
	};
}
