/*
 * Shows the signed-in user's invite code, an intro text and the list of invited users, and lets
 * the user share or copy the code. On creation a GET_INVITE_LIST message is queued on myHandler,
 * which sends a GetInviteList request over the shared web socket. The registered GetInviteList
 * handler stores the reply in result and posts INITDATA, and initData then parses it into the
 * views. The share panel (as) and the share helper (androidShare) are built lazily on the invite
 * button and are used by ShareItemClickListener.
 */
package com.pelderix.roadnews;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderix.roadnews.adapter.InviteAdapter;
import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.model.ShareItem;
import com.pelderix.roadnews.util.AndroidShare;
import com.pelderix.roadnews.util.AndroidShareUtil;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;
import com.pelderix.roadnews.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteShowActivity extends BaseActivity{
	/**
	 * Message codes for myHandler: INITDATA parses a received reply, GET_INVITE_LIST sends the
	 * request.
	 */
	private static final int INITDATA = 1;
	private static final int GET_INVITE_LIST = 2;
	private WebSocketClient wsc ;
	public String TAG = "InviteShowActivity";
	private RelativeLayout activityTitle;
	private ImageView back;
	private ImageView listimg;
	private TextView toUser;
	private Button inviteBtn;
	private TextView inviteCode;
	/**
	 * Raw text of the latest GetInviteList reply, written by the socket callback and read by
	 * myHandler and initData.
	 */
	private String result;
	private ListViewForScrollView invitelist;
	/**
	 * Rows for InviteAdapter, one map per invited user; never cleared, so each handled reply
	 * appends after earlier rows.
	 */
	private ArrayList<HashMap<String,String>> data;
	private TextView myinvite;
	private InviteAdapter ivAdapter;
	private CommonUtil comUtil;
	//分享	
	AndroidShareUtil androidShare;
	public AndroidShare as;				
	/**
	 * Order here fixes the positions handled by ShareItemClickListener.
	 */
	private List<ShareItem> mListData = new ArrayList<ShareItem>();	
	private String shareImgURL = "http://mdev.newsapp.example/assets/css/m/ico.jpg";
	private String desc = "跟我一起来玩“路边社”吧，下载后输入我的邀请码\"";
	private String redirectURL = "http://e.eqxiu.com/s/qTdqhHmd";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_inviteshow);
		initView();
	}

	private void initView(){
		invitelist  = (ListViewForScrollView) findViewById(R.id.invitelist);
		toUser = (TextView) findViewById(R.id.toUser);
		myinvite  = (TextView) findViewById(R.id.myinvite);
		myinvite.setTextColor(AppTheme.appColor);
		inviteBtn  = (Button) findViewById(R.id.inviteBtn);
		inviteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Built once and reused, so the items added to mListData in initView are the ones
				// it shows.
				if ( as == null ) {
					as = new AndroidShare(InviteShowActivity.this,myHandler,mListData,new ShareItemClickListener(),3);
				}
				// Built at the first click with the invite code shown then; initData and a Weibo
				// share drop it, so the next click builds it again.
				if ( androidShare== null ) {
					androidShare = new AndroidShareUtil(InviteShowActivity.this, "路边社|火爆内测ing",
							desc+inviteCode.getText().toString()+"\"哦", redirectURL,
							shareImgURL, CommonUtil.compressImageByMatrix(((BitmapDrawable) getResources()
									.getDrawable(R.drawable.ic_launcher)).getBitmap()));
				}
				as.show();
			}
		});
		// setCornerRadii takes an x and a y radius for each of the four corners, so eight equal
		// values round every corner by 40 pixels.
		int radius=40;
		GradientDrawable bk = new GradientDrawable();
		bk.setShape(GradientDrawable.RECTANGLE);
		bk.setCornerRadii(new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
		
		bk.setColor(AppTheme.appColor);
		inviteBtn.setBackgroundDrawable(bk);
		inviteCode  = (TextView) findViewById(R.id.inviteCode);
		inviteCode.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cm = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
				cm.setText(inviteCode.getText());
				Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long click unconsumed after the copy.
				return false;
			}
		});
		back = (ImageView) findViewById(R.id.back);
		listimg = (ImageView) findViewById(R.id.list_img2);
		activityTitle = (RelativeLayout) findViewById(R.id.activityTitle);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listimg.setImageResource(AppTheme.listImg);
		data = new ArrayList<HashMap<String, String>>();
		comUtil = new CommonUtil(this.getApplicationContext());
		// Posted, not sent at once: wsc is assigned only in initSocket, called from onResume, so
		// the send relies on onResume having run before this message is handled.
		myHandler.sendEmptyMessage(GET_INVITE_LIST);
		
		mListData.add(new ShareItem("微博", R.drawable.logo_sinaweibo));
		mListData.add(new ShareItem("微信", R.drawable.logo_wechat));
		mListData.add(new ShareItem("朋友圈", R.drawable.logo_wechatmoments));
		mListData.add(new ShareItem("QQ", R.drawable.logo_qq));
		mListData.add(new ShareItem("QQ空间", R.drawable.logo_qzone));
		mListData.add(new ShareItem("复制链接", R.drawable.logo_copy));
	}
	public void initSocket() {
		wsc = WebSocketUtil.getInstance();
		// The callback only stores the reply and posts INITDATA, so parsing and view updates run
		// on myHandler's thread rather than inside the socket code.
		WebSocketUtil.registerAction("GetInviteList", new IActionHandler() {
			@Override
			public void handleMsg(String msg) {
				result = msg;
				myHandler.sendEmptyMessage(INITDATA);
			}
		});
	}
	/**
	 * Created without a Looper while the activity is being built, so it handles messages on that
	 * thread's looper.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITDATA: {
				Log.e("result", result);
				try {
					// Any parse failure, including a missing code key, is caught and only printed;
					// no toast is shown in that case.
					if (new JSONObject(result).getString("code").equals("200")) {
						initData();
					} else {
						comUtil.showToastShort("请求数据失败");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}
			case GET_INVITE_LIST: {
				JSONObject action = new JSONObject();

				try {
					action.put("action", "GetInviteList");
					// The request carries the stored user id and phone number, wrapped by
					// CommonUtil.toAction before it is sent.
					action.put("userid", UserUtil.getId(getApplicationContext()));
					action.put("phone_num", UserUtil.getPhone(getApplicationContext()));
					Log.e("comment action:", CommonUtil.toAction(action)
							.toString());
					wsc.send(CommonUtil.toAction(action).toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
			}
		}
	};

	/**
	 * 初始化数据。
	 */
	private void initData() {
		try {
			JSONObject obj = new JSONObject(result)
					.getJSONObject("content");
			// Splits the intro around its seventh character, which is dropped: "ABCDEFGHIJ"
			// becomes "ABCDEF", a line break, then "HIJ".
			toUser.setText(obj.getString("introduce").substring(0,6)+'\n'+obj.getString("introduce").substring(7));
			inviteCode.setText(obj.getString("invcode"));
			// A helper built before the code came is built again at the next click; one in use by
			// the open panel is kept.
			if (as == null || !as.isShowing())
				androidShare = null;
			JSONArray arr = obj.getJSONArray("inv_status");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject son = arr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", son.getString("userid"));
				map.put("useravatar", son.getString("useravatar"));
				map.put("username", son.getString("username"));
				map.put("content", son.getString("content"));
				map.put("createdAt", son.getString("createdAt"));
				// Entries without moncode get "0" for moncode, validkey and expiry so every row
				// has the same keys; with moncode present, validkey and expiry must also be
				// present, or getString throws and the remaining entries are skipped.
				if(son.has("moncode")){
					map.put("moncode", son.getString("moncode"));
					map.put("validkey", son.getString("validkey"));
					map.put("expiry", son.getString("expiry"));
				}
				else{
					map.put("moncode", "0");
					map.put("validkey", "0");
					map.put("expiry", "0");
				}				
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so rows added before the failure are still shown.
		ivAdapter = new InviteAdapter(getApplicationContext(), data);
		invitelist.setAdapter(ivAdapter);
		ivAdapter.notifyDataSetInvalidated();		
	}
	
	public void onResume(){
		super.onResume();	
		Log.e(TAG, "on resume");
		// Called on every resume, so the GetInviteList handler is registered again and wsc is
		// refreshed from WebSocketUtil.
		initSocket();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the handler stops later replies from reaching this destroyed activity's handler
		// and views.
		WebSocketUtil.registerAction("GetInviteList", null);
	}
	
	
	/**
	 * 分享的点击事件。
	 */
	public class ShareItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// Positions follow the order of mListData: 0 to 4 pass the same index to share,
				// and only 0 (微博) first swaps the thumbnail to the QR code image, then drops the
				// helper so later shares get the launcher icon again; 5 copies redirectURL instead
				// of sharing.
				switch (position) {
				case 0:
					androidShare.thumpBitmap = CommonUtil.compressImageByMatrix(((BitmapDrawable) getResources()
							.getDrawable(R.drawable.qr_code)).getBitmap());
					androidShare.share(0);
					androidShare = null;
					break;
				case 1:
					androidShare.share(1);
					break;
				case 2:
					androidShare.share(2);
					break;
				case 3:
					androidShare.share(3);
					break;
				case 4:
					androidShare.share(4);
					break;
				case 5:
					comUtil.copy(redirectURL);
					comUtil.showToast("复制链接");
					break;
				default:
					break;
				}
			// The panel is dismissed for every position, including unknown ones.
			as.dismiss();
		}
	}
}
