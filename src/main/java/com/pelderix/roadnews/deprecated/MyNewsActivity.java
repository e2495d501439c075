/*
 * Shows a paged list of the signed-in user's own news, fetched and deleted through the shared
 * WebSocket client. Socket callbacks only forward each raw reply to myHandler. On the main thread,
 * the handler checks the reply code, appends the parsed rows to the static data list and refreshes
 * the adapter. Scrolling to the last row while more pages are expected queues another list request
 * through the same handler. The adapter posts delete requests to that handler too, and each one is
 * confirmed in a dialog first.
 */
package com.pelderix.roadnews.deprecated;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.NewsDetailActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.adapter.FavaritesItemAdapter;
import com.pelderix.roadnews.entity.ActionMsg;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the signed-in user's own news over the shared WebSocket client. Socket replies are posted
 * to myHandler in their message; it keeps each in result and does all parsing and list updates.
 */
public class MyNewsActivity extends Activity{

	
	public String TAG = "MyNewsActivity";
	private WebSocketClient wsc;
	private long requestTime;
	private ListView listView;
	/**
	 * Static so that SetEmotion can reach the rows without an instance; each InitView replaces it
	 * with a new empty list.
	 */
	static ArrayList<HashMap<String, String>> data ;
	CommonUtil comUtil;
	NetUtil netUtil ;
	private static final int GET_NEWSLIST_USER=2;
	private static final int INITDATA=1;
	private static final int DEL_RESULT=3;
	private InputMethodManager manager;
	private RelativeLayout activityTitle;	
	JSONArray resArr;
	/**
	 * Latest raw reply text, which initData parses; it is cleared to "" before each list request.
	 */
	String result;
	private static FavaritesItemAdapter listAdapter;
	/**
	 * Position of the row last opened, which SetEmotion later updates.
	 */
	private static int ClickItemIndex;
	LinearLayout loading;
	/**
	 * Counts the pages requested by scrolling; initData uses it only to tell an empty first page
	 * from an empty later page.
	 */
	private int page_num=0;
	/**
	 * Page size sent as "limit"; a reply shorter than this sets more to false and ends paging.
	 */
	private int LIMIT=10;
	TextView warningText,back;
	boolean more = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(MyNewsActivity.this);
		setContentView(R.layout.activity_my_news);
		InitView();
		initSocket();
	}

	public void InitView(){
		activityTitle = (RelativeLayout)findViewById(R.id.activityTitle);
		activityTitle.setBackgroundColor(Color.parseColor(Constants.getAppColor()));
		manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Captured once per InitView; every page after the first sends this value as "time".
		requestTime = System.currentTimeMillis();
		listView = (ListView) findViewById(R.id.listView);
		comUtil=new CommonUtil(getApplicationContext());
		netUtil=new NetUtil(getApplicationContext());
		loading=(LinearLayout) findViewById(R.id.loading);
		warningText=(TextView)findViewById(R.id.warningText);
		data=new ArrayList<HashMap<String,String>>();
		// The adapter gets myHandler so that row actions can post DELETE_HANDLER_CODE messages
		// back here.
		listAdapter=new FavaritesItemAdapter(getApplicationContext(), data,myHandler);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ListItemClickListener());
		listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			boolean isLastRow=false;
			@Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
		        // Fetches only when scrolling settles with the last row visible, so one fling asks
		        // for one page, not one per scroll frame.
		        if(isLastRow&& scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
		        	if(!more){
		        		Log.e("", "no more");
		        	}else{
			        	page_num++;
			            myHandler.sendEmptyMessage(GET_NEWSLIST_USER);
			            // Reset so that a later idle event does not ask again until onScroll sees
			            // the last row once more.
			            isLastRow=false;
		        	}
		        }
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                int totalItemCount) {

	            // For example, with first item 3, 7 visible and 10 in total, 3+7 equals 10, so the
	            // last row is on screen. The totalItemCount > 0 check keeps an empty list from
	            // counting as scrolled to the end.
	            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
	                isLastRow = true;
	            } else {
	            	isLastRow = false;
	            }
	        }
	    });
		back=(TextView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyNewsActivity.this.finish();
			}
		});
	}

	public void initSocket(){
		wsc=WebSocketUtil.getInstance();
		WebSocketUtil.registerAction("GetNewsList_user", new IActionHandler() {
			public void handleMsg(String msg) {
				// The reply travels as the message object, so parsing and view updates happen on
				// the handler's thread, not the socket thread.
				myHandler.obtainMessage(INITDATA, msg).sendToTarget();
			}
		});
		WebSocketUtil.registerAction("DelNews", new IActionHandler() {
			public void handleMsg(String msg) {
				Log.e("delete result", msg);
				myHandler.obtainMessage(DEL_RESULT, msg).sendToTarget();
			}
		});
		// The first page goes through the same handler path as scroll-triggered pages; data is
		// empty at this point, so skip is 0.
		myHandler.sendEmptyMessage(GET_NEWSLIST_USER);
	}

	/**
	 * Expects the reply to carry content.news as an array. Any parse failure is only printed,
	 * which leaves loading hidden and the list unchanged.
	 */
	public void initData() {
		try {
			Log.e("msg data", result);
			loading.setVisibility(View.GONE);
			resArr=new JSONObject(result).getJSONObject("content").getJSONArray("news");

			// An empty reply on the first page shows the warning. An empty reply on a later page
			// goes through this branch with zero rows and stops paging. For example, 7 rows on
			// page 0 are added and set more to false.
			if (resArr.length() != 0||page_num!=0) {
				if(resArr.length()<LIMIT){
					more = false;
				}
				Log.e("resArr size:", resArr.length()+"");
				for (int i = 0; i < resArr.length(); i++) {
					
					JSONObject obj = resArr.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("newsId", obj.getString("id"));
					map.put("title", obj.getString("title"));
					// When source is empty, the author name plus the location's addr stand in;
					// optString gives "" when addr is missing.
					if(obj.getString("source").equals("")){
						map.put("source", obj.getString("authorname")+" "+obj.getJSONObject("location").optString("addr"));
					}else{
						map.put("source", obj.getString("source"));
					}
					map.put("createdAt", CommonUtil.toDateString(obj.getString("createdAt")));
					map.put("browse", "浏览 " + obj.getString("browse"));	
					// media arrives as a JSON string, not an array, so it is parsed a second time.
					JSONArray mediaArr=new JSONArray(obj.getString("media"));
					String urlStr="";
					// Type 0 entries contribute URL and others sURL, each followed by a comma; two
					// items give "a,b,".
					for(int j=0;j<mediaArr.length();j++){
						if(mediaArr.getJSONObject(j).getInt("type")==0){
							urlStr+=mediaArr.getJSONObject(j).getString("URL")+",";
						}else{
							urlStr+=mediaArr.getJSONObject(j).getString("sURL")+",";
						}
					}
					map.put("smallImage", urlStr);
					map.put("emotion", obj.optString("emotion"));
					data.add(map);
				}
				listAdapter.notifyDataSetChanged();
			} else {
				warningText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the thread that created the activity. The list replies, delete replies, page
	 * requests and adapter delete prompts all arrive here, keyed by msg.what.
	 */
	private Handler  myHandler= new Handler() {
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case INITDATA:
				result=(String) msg.obj;
				try{
					JSONObject res=new JSONObject(result);		
					// Rows are appended only for code "200"; any other code shows a toast and
					// keeps the current rows.
					if(res.getString("code").equals("200")){
						initData();
					}else{
						comUtil.showToastShort("request fail");
					}
				}catch(Exception e){
					e.printStackTrace();
				}		
				break;	
			case DEL_RESULT:
				result=(String) msg.obj;
				try {
					JSONObject res = new JSONObject(result);
					// Success is silent because the row was already removed when the user
					// confirmed.
					if (!res.getString("code").equals("200"))
						comUtil.showToastShort("删除失败");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_NEWSLIST_USER:
				result="";
				try {
					// Offset by the rows shown, so that a deleted row does not shift the next page.
					// For example, 20 rows give skip 20, which is sent as a string.
					int skip=data.size();
					JSONObject params=new JSONObject();
					params.put("action", "GetNewsList_user");
					params.put("userid", UserUtil.getId(getApplicationContext()));
					params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
					params.put("limit", LIMIT);
					params.put("type", "1");
					// The first page sends the current time; later pages send requestTime, so
					// every page after the first carries the same value.
					if(skip==0)
						params.put("time", System.currentTimeMillis());
					else
						params.put("time", requestTime);
					params.put("skip", skip+"");
					params.put("method", "LIST");
					Log.e("getNewsList action :",CommonUtil.toAction(params)+"");
					wsc.send(CommonUtil.toAction(params).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ActionMsg.DELETE_HANDLER_CODE:{
				Bundle b=msg.getData();				
				// The adapter supplies the row position and news id in the message Bundle.
				final int position=b.getInt("position");
				final String id=b.getString("newsId");
				Dialog dialog=new AlertDialog.Builder(MyNewsActivity.this).setTitle(
						"删除提示").setMessage("您确定删除这条新闻吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {											
											// The row leaves the list before the request is sent.
											// A failed DelNews reply only shows a toast and does
											// not bring the row back.
											data.remove(position);
											listAdapter.notifyDataSetChanged();
											JSONObject params=new JSONObject();
											params.put("action", "DelNews");
											params.put("userid", UserUtil.getId(getApplicationContext()));
											params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
											params.put("newsid", id);
											Log.e("delete action:",CommonUtil.toAction(params).toString());
											wsc.send(CommonUtil.toAction(params).toString());
										}catch(Exception e){
											comUtil.showToastShort("删除失败");
										}
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
								
									}
								}).create();
				dialog.show();
				break;
			}
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, but only warns; requests are still sent
		// over the socket.
		if(!netUtil.isNetworkConnected()){
			comUtil.showToastShort("网络异常");
		}
	}

	public class ListItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i=new Intent(getApplicationContext(),NewsDetailActivity.class);
			// The id comes from the clicked row, and "mynews" tells the detail screen where it was
			// opened from.
			i.putExtra("newsId", data.get(position).get("newsId"));
			i.putExtra("activity", "mynews");
			// Stored so that SetEmotion can update this row once the detail screen reports a
			// choice.
			ClickItemIndex=position;
			startActivity(i);
		}
	}
	
	private void hideKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not already hidden and some
		// view holds focus, because the window token comes from that view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Opens a blocking connection, reads the response's Date header and prints its hour, minute
	 * and second. Every exception is swallowed, so a failure prints nothing.
	 */
	public void getNetTime() {
		java.net.URL url;
		try {
			url = new java.net.URL("http://www.bjtime.cn");
			java.net.URLConnection uc = url.openConnection();
			uc.connect();
			long ld = uc.getDate();
			Date date = new Date(ld);
			System.out.print(date.getHours() + "时" + date.getMinutes() + "分"
					+ date.getSeconds() + "秒");

		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		}
	}

	/**
	 * Needs the static data and listAdapter that InitView sets up, and a ClickItemIndex that is
	 * still in range; it overwrites that row's emotion and redraws the list.
	 */
	public static void SetEmotion(String type){
		System.out.println(type+"___________");
		data.get(ClickItemIndex).put("emotion", type);
		listAdapter.notifyDataSetChanged();
	}
}
