/*
 * MainActivity is the app's main screen. It sends users who are not logged in (or whose name check
 * fails) to LoginActivity; everyone else gets a bottom tab bar that switches fragments in
 * R.id.mainFragment, plus a left sliding menu with the avatar and username. When online, onCreate
 * runs a version check in the background. That check either shows an update dialog (download,
 * rename to .apk, launch the installer, kill the process) or posts INIT_FRAGMENT to show the news
 * fragment. onResume registers WebSocket action handlers and, after a 2 s delay on a private
 * looper thread, sends the user-info, message-count and socket-init requests. Every server reply
 * is stored in a field and handed to myHandler, so view updates happen on the main thread.
 */
package com.pelderix.roadnews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.deprecated.NewsAddActivity;
import com.pelderix.roadnews.deprecated.SettingFragment;
import com.pelderix.roadnews.entity.ActionMsg;
import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.entity.VersionInfo;
import com.pelderix.roadnews.setting.LoadImageActivity;
import com.pelderix.roadnews.setting.SettingActivity;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.VersionUtil;
import com.pelderix.roadnews.util.WebSocketUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

// 标签选择和内部跳转逻辑
public class MainActivity extends BaseActivity {
	/**
	 * Highlighted icons for the four tabs, in the same order as bottomNavImgID; static so
	 * setBotton_On can rebuild it without an instance.
	 */
	private static int[] bottomNavImgOnResID;
	/**
	 * Static, so the GetUserInfo request (CONNECTED) goes out at most once per process, no matter
	 * how many times onResume runs.
	 */
	private static Boolean IsGetUserInfo = false;
	/**
	 * The first switchNav call leaves the selected tab's text colour as the layout set it; every
	 * later call applies the app colour.
	 */
	private static Boolean  isFirst =false;
	public static String TAG = "MainActivity";
	/**
	 * myHandler message codes; each must differ from the others, including the public
	 * UPDATE_AVATAR and INIT_FRAGMENT, because handleMessage dispatches on msg.what alone.
	 */
	private static final int INITDATA = 0x001;
	private static final int GETMESSAGECOUNT = 0x002;
	private static final int GETUSERINFO = 0x003;
	private static final int CONNECTED = 0x004;
	private static final int INIT_SOCKET = 0x005;
	private static final int NEW_MESSAGE = 0x006;
	private static final int REPORT_RPV = 0x007;
	private static final int DOWNLOAD_EXCEPTION = 0x008;
	private static final int SD_EXCEPTION = 0x009;
	private static final int DOWNLOAD_FAILED = 0x00A;
	private static final int NEW_INVITE =0x00B;
	/**
	 * Text views of the tabs, parallel to bottomNavImgID; switchNav indexes both with the same tab
	 * number 0 to 3.
	 */
	static int[] bottomNavTextID =new int[]{R.id.text1,R.id.text2,R.id.text3,R.id.text4};
	public final static int UPDATE_AVATAR = 0X00D;
	public final static int INIT_FRAGMENT = 0X00E;
	/**
	 * Unread badge; it holds a number, or "99+" after initData caps it, and is hidden when there
	 * is nothing to show.
	 */
	public static TextView msgCount;
	/**
	 * Last selection recorded by switchNav, so the static NotifyBotton_On can recolour it; these
	 * stay null until switchNav has run once.
	 */
	private static int chooseBottom = 0;
	private static ImageView chooseImg = null;
	private static TextView chooseTv = null ;
	private InputMethodManager manager;
	 FragmentManager fm;
	 FragmentTransaction transaction;
	private ImageView imageView;
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Filled by getUpdateInfo on the AsyncTask's worker thread, then read on the UI thread by
	 * doNewVersionUpdate and the dialog's button.
	 */
	VersionInfo verInfo = null;
	
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	private LinearLayout tutorial1;
	
	RelativeLayout open_setting;
	RelativeLayout open_msg;
	SlidingMenu menu;
	private ImageView avatar;
	private ImageView avatar_small;
	private ImageView msgNotifyImg;
	
	
	private TextView username;
	private NetUtil netUtil;
	private CommonUtil comUtil;
	/**
	 * Taken from WebSocketUtil.getInstance() on the onResume worker thread; every send in this
	 * class goes through it after that point.
	 */
	private WebSocketClient wsc;
	/**
	 * Raw JSON replies from the socket handlers, kept here until myHandler parses them on the main
	 * thread.
	 */
	String userInfoResult;
	String message_result;
	
	
	private NewsActivity newsActivity;

	private TextView logo_text;
	RelativeLayout logoLayout;
	

	/**
	 * Tab order must match bottomNavTextID, bottomNavImgResID and bottomNavImgOnResID, since all
	 * four arrays are read with one index.
	 */
	int[] bottomNavImgID = new int[]{R.id.bottomNavImg1,R.id.bottomNavImg2,R.id.bottomNavImg3,R.id.bottomNavImg4};
	private MessageActivity msgActivity;
	private SettingFragment	settingFragment;
	private TextView point;
	/**
	 * Normal icons, put back on every tab that is not selected.
	 */
	int[] bottomNavImgResID = new int[]{R.drawable.news,R.drawable.camera,R.drawable.message,R.drawable.person};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with SysApplication, so the exit() in onKeyDown can close it
		// together with the others.
		SysApplication.getInstance().addActivity(this);
		// Sets up the ImageLoader singleton before any displayImage call; the imageLoader field
		// holds the same instance, so this setup applies to it as well.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)  
		.threadPriority(Thread.NORM_PRIORITY - 2) 
		.denyCacheImageMultipleSizesInMemory()  
		.discCacheExtraOptions(300, 300, null)  
		.discCacheFileNameGenerator(new Md5FileNameGenerator())  
		.threadPoolSize(4)  
		.tasksProcessingOrder(QueueProcessingType.FIFO) 
		.writeDebugLogs()  
		.build();
		ImageLoader.getInstance().init(configuration);
		Log.e(TAG, "Main activity onCreateView--------");
		
		// 发送活跃KPI
		kpiUtil.sendLaunchKPI("0000");
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		netUtil = new NetUtil(getApplicationContext());
		comUtil = new CommonUtil(getApplicationContext());
		
		// Three-way gate. Not logged in goes to login; logged in but failing isNameRight goes to
		// login with the stored name and avatar as extras; otherwise the main UI is built.
		// finish() takes this activity off the back stack.
		if (!UserUtil.isLogin(getApplicationContext())){
			Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
			startActivity(intent);
			finish();
		}else if (!UserUtil.isNameRight(getApplicationContext())){
			Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
			intent.putExtra("name", UserUtil.getUsername(getApplicationContext()));
			intent.putExtra("avatar", UserUtil.getAvatar(getApplicationContext()));
			startActivity(intent);
			finish();
			
			
		}else{
			setContentView(R.layout.activity_main);
			initView();
			initMenu();
			// When online, the default fragment is shown only after the version check decides
			// (through INIT_FRAGMENT or the "later" button); when offline it is shown at once.
			// initVariable must run first, because the update path uses progressDlg.
			if (netUtil.isNetworkConnected()){
				initVariable();
				new checkNewestVersionAsyncTask().execute();
			}else{
				setDefaultFragment();
			}
		}
	}
	private String packageName = "";
	private String localFilePreName = "";
	private void initView(){
		// 得到包名
		packageName = getApplicationContext().getPackageName();
		// Keeps the text after the last dot of the package name, e.g. "com.pelderix.roadnews"
		// gives "roadnews", which downFile turns into "roadnews.download" and then "roadnews.apk".
		localFilePreName = packageName.substring(packageName.lastIndexOf(".")+1);
		
		msgCount = (TextView)findViewById(R.id.msgCount);
		point = (TextView)findViewById(R.id.point);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll4 = (LinearLayout) findViewById(R.id.ll4);
		// Each listener carries its tab number for switchNav; which fragment to show is chosen
		// from the clicked view's id.
		ll1.setOnClickListener(new MyOnClickListener(0));
		ll2.setOnClickListener(new MyOnClickListener(1));
		ll3.setOnClickListener(new MyOnClickListener(2));
		ll4.setOnClickListener(new MyOnClickListener(3));
		SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
		tutorial1 = (LinearLayout) findViewById(R.id.tutorial1);
		// The tutorial overlay stays visible until a non-empty value is stored under "tutorial1";
		// tapping it stores "gone", so it is not shown again.
		if (settings.getString("tutorial1", "").equals("")){
			tutorial1.setVisibility(View.VISIBLE);
		}
		tutorial1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tutorial1.setVisibility(View.GONE);
				// 记录引导页已关闭，下次不再显示
				SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("tutorial1", "gone");
				// commit() writes synchronously, so the flag is on disk before onClick returns.
				editor.commit();
				
				
			}
		});
		logoLayout = (RelativeLayout) findViewById(R.id.logoLayout);
		logoLayout.setBackgroundColor(getResources().getColor(R.color.appColor));
		// Highlighted icons; the camera icon is fixed, the other three come from Constants
		// getters.
		bottomNavImgOnResID = new int[]{Constants.getDrawable_News_On(),R.drawable.camera_on,Constants.getDrawable_Msg_On(),Constants.getDrawable_Per_On()};
	}

	 /**
	  * Moves a tab indicator image. The distance per page is one = offset*2 + bmpW; with offset 10
	  * and bmpW 60, one is 80, so going from page 0 to page 2 slides from x=0 to x=160. one and
	  * two are computed when the listener is constructed, so offset and bmpW must already hold
	  * their final values.
	  */
	 public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}


		public void onPageSelected(int arg0) {
			// The start position uses the old currIndex, so the animation must be built before
			// currIndex is updated on the next line.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			switchNav(currIndex);
			// Without fillAfter the indicator would jump back to its start position once the 300
			// ms animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Each click opens a fresh transaction in the shared field, which hideFragment then
			// adds to. fm is only set by setDefaultFragment, so that must have run before any tab
			// is tapped.
			transaction = fm.beginTransaction();
			switch (v.getId()) {
			case R.id.ll1:{
				// The news fragment is created lazily. On the first tap it is added to the
				// container; on later taps the visible fragments are hidden and it is shown.
				if (newsActivity==null){
					newsActivity = new NewsActivity();
				}
				if (!newsActivity.isAdded()) {
					transaction.add(R.id.mainFragment,  newsActivity);
				}else{
					hideFragment();
					transaction.show(newsActivity);
				}
				break;
				}
			// The camera tab starts NewsAddActivity instead of swapping fragments; the (empty)
			// transaction is still committed and tab 1 is highlighted.
			case R.id.ll2: {
				Intent intent = new Intent(MainActivity.this,NewsAddActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.ll4: {
				if (settingFragment==null){
					settingFragment = new SettingFragment();
				}
				if (!settingFragment.isAdded()) {
					transaction.add(R.id.mainFragment,  settingFragment);
				}else{
					hideFragment();
					transaction.show(settingFragment);
				}
				// Opening the settings tab also hides the invite dot that NEW_INVITE shows.
				SettingFragment.setTitleColor();
				point.setVisibility(View.GONE);
				break;
			}
			// Tab 3 (ll3) has no case, so a tap there only commits an empty transaction and
			// highlights that tab.
			default:
				break;
			}
			// Every tab tap, including ones that change nothing, pushes a back-stack entry.
			transaction.addToBackStack(null);
			transaction.commit();
			switchNav(index);
		}

	}
	 /**
	  * Binds server action names to handlers. No handler touches a view: each stores its payload
	  * in a field and posts to myHandler, which was created on the main thread, so UI work runs on
	  * the main looper. Called from every onResume.
	  */
	 private void registerAction() {
		WebSocketUtil.registerAction("KPIAPPTime", new IActionHandler(){
				@Override
			public void handleMsg(final String message){
					Log.e("kpi_apptime",message);
			}
			});
		 WebSocketUtil.registerAction("GetMessageCount", new IActionHandler(){
				@Override
			public void handleMsg(final String message){
					Log.e("msg count:",message);
					message_result = message;
					myHandler.sendEmptyMessage(INITDATA);
			}
			});
			WebSocketUtil.registerAction("GetUserInfo", new IActionHandler(){
				@Override
			public void handleMsg(final String message){
					userInfoResult = message;
					myHandler.sendEmptyMessage(GETUSERINFO);
			}
			});
			WebSocketUtil.registerAction("NewMessage", new IActionHandler(){
				@Override
				public void handleMsg(final String message){
					Log.e("server action",message);
					// 判断新消息类型：1.新邀请；2.其他消息
					try {
						JSONObject jsonobj = new JSONObject(message);
						// A "money" key marks an invite: it sets the AppTheme flag and shows the
						// settings-tab dot. Any other payload bumps the unread count by one.
						if (jsonobj.has("money")){
							AppTheme.setMoney(true);
							// 新邀请：在设置TAB显示小红点
							myHandler.sendEmptyMessage(NEW_INVITE);
						}else {
							// 其他消息：消息数+1
							myHandler.sendEmptyMessage(NEW_MESSAGE);
						}		
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			});
			// A reply with code "200" carries the uploaded avatar's content.URL. That URL is sent
			// back as UpdateUserInfo, stored in prefs under "avatar", and only then is
			// UPDATE_AVATAR posted. Any other code is ignored, and parse errors are only logged.
			WebSocketUtil.registerAction("UploadMedia",
					new IActionHandler() {
				@Override
						public void handleMsg(String msg) {
					try {
						JSONObject result = new JSONObject(msg);
						if (result.getString("code").equals("200")) {
							JSONObject jsonobj = new JSONObject();
							jsonobj.put("action", "UpdateUserInfo");
							jsonobj.put("userid", UserUtil
									.getId(getApplicationContext()));
							jsonobj.put("phone_num", UserUtil
									.getPhone(getApplicationContext()));
							jsonobj.put("avatar", result.getJSONObject("content")
									.getString("URL"));
							wsc.send(CommonUtil.toAction(jsonobj).toString());
							
							try {
								// 保存本地数据 头像URL
								SharedPreferences settings = getSharedPreferences(
										"setting", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("avatar", result.getJSONObject("content")
										.getString("URL"));
								editor.commit();
								myHandler.sendEmptyMessage(UPDATE_AVATAR);
							} catch (Exception e) {
							}
							
							Log.e(TAG, "-------------UploadMedia return--------"
									+ result.getJSONObject("content")
											.getString("URL"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	 /**
	  * The only place fm is assigned. Each call replaces the container's content with a new
	  * NewsActivity and overwrites the newsActivity field.
	  */
	 private void setDefaultFragment()
	    {
	        fm = getSupportFragmentManager();
	        transaction = fm.beginTransaction();
	        newsActivity = new NewsActivity();
	        transaction.replace(R.id.mainFragment,  newsActivity);
	        transaction.commit();
	    }
	 /**
	  * Encodes the bitmap with CommonUtil.bitmaptoString and sends it as an UploadMedia request of
	  * type "0". The server's reply is handled by the UploadMedia action; any exception here is
	  * only logged.
	  */
	 public void sendBitmap(Bitmap bit){
			try {
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("action", "UploadMedia");
				jsonobj.put("type", "0");
				jsonobj.put("userid", UserUtil.getId(getApplicationContext()));
				jsonobj.put("media", CommonUtil.bitmaptoString(bit, 100));
				Log.e("action:",CommonUtil.toAction(jsonobj)+"");
				wsc.send(CommonUtil.toAction(jsonobj).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Highlights tab index (0 to 3) and resets the other three to dark gray text and normal
		 * icons; it also records the chosen views for NotifyBotton_On.
		 */
		private void switchNav(int index){
			chooseBottom = index;
			TextView t = (TextView) findViewById(bottomNavTextID[index]);
			if (!isFirst){
				isFirst=true;
			}else{
				t.setTextColor(Color.parseColor(Constants.getAppColor()));
			}
			
			ImageView img  = (ImageView) findViewById(bottomNavImgID[index]);
			chooseImg = img;
			chooseTv  = t;
			img.setImageDrawable(getResources().getDrawable(bottomNavImgOnResID[index]));
			for (int i=0;i<bottomNavImgID.length;i++){
				if (i!=index){
				TextView t1 = (TextView) findViewById(bottomNavTextID[i]);
				ImageView img1 = (ImageView) findViewById(bottomNavImgID[i]);
				t1.setTextColor(getResources().getColor(R.color.darkgray));
				img1.setImageDrawable(getResources().getDrawable(bottomNavImgResID[i]));	
				}
			}
		}
		/**
		 * Adds hide operations to the current shared transaction, so it must be called between
		 * beginTransaction and commit.
		 */
		private void hideFragment(){
			if (newsActivity != null) {
				transaction.hide(newsActivity);
			}
			if (settingFragment != null) {
				transaction.hide(settingFragment);
			}
		}
		/**
		 * Builds a left sliding menu that opens only from the screen edge (TOUCHMODE_MARGIN) and
		 * wraps the content view. Its views must be looked up through menu, not through the
		 * activity.
		 */
		private void initMenu(){
			menu = new SlidingMenu(this);
			menu.setMode(SlidingMenu.LEFT);
			// 设置触摸屏幕的模式
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setShadowDrawable(R.drawable.shadow);

			// 设置滑动菜单视图的宽度
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			// 设置渐入渐出效果的值
			menu.setFadeDegree(0.35f);
			/**
			 * SLIDING_WINDOW will include the Title/ActionBar in the content
			 * section of the SlidingMenu, while SLIDING_CONTENT does not.
			 */
			menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			menu.setMenu(R.layout.activity_menu);
			
			msgNotifyImg = (ImageView)menu.findViewById(R.id.msgNotifyImg);
			
			avatar = (ImageView) menu.findViewById(R.id.avatar);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,LoadImageActivity.class);
					intent.putExtra("actionFrom", "MainActivity");
					startActivityForResult(intent, ActionMsg.EDIT_AVATAR_CODE);
				}
			});
			avatar_small = (ImageView) menu.findViewById(R.id.avatar_small);
			avatar_small.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the badge is not "0", the menu's message dot is shown and newMsg is set;
					// open_msg passes newMsg on to MessageActivity and then clears it.
					if (!msgCount.getText().toString().equals("0")){
						msgNotifyImg.setVisibility(View.VISIBLE);
						newMsg = true;
					}
					// 切换侧滑菜单的显示/隐藏状态
					menu.toggle();
				}
			});
			
			username = (TextView) menu.findViewById(R.id.username);

		}

	/**
	 * Compares the server version with the local one off the UI thread. verInfo.getDate() is
	 * parsed as an integer and compared with the local version code, e.g. 25 against 24 means an
	 * update. A failed fetch returns false, and onPostExecute then posts INIT_FRAGMENT.
	 */
	class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean haveNewVersion = false;
			// 获取服务器版本数据信息
			if (getUpdateInfo()) {
				// 获取本地版本数据信息
				int vercode = VersionUtil.getVerCode(getApplicationContext());

				// 如果：服务器版本 > 本地版本
				if (Integer.valueOf(verInfo.getDate()) > vercode) {
					haveNewVersion = true;
				} else {
					haveNewVersion = false;
				}
			}
			return haveNewVersion;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so it can show the dialog directly.
			if (result) {
				doNewVersionUpdate();
			} else {
				myHandler.sendEmptyMessage(INIT_FRAGMENT);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	/**
	 * Parses the server JSON, reads the object under key "1" into verInfo, and marks a forced
	 * update when the number after the last dot of "verlow" is above the local version code. For
	 * example, "1.2.30" gives 30, which against code 28 is forced. Any exception makes it return
	 * false.
	 */
	private Boolean getUpdateInfo() {
		boolean isGetSucceed = false;
		try {
			JSONObject versionJson = new JSONObject(VersionUtil.getVersionFromServer());
			Log.e(TAG+" version info", versionJson.toString());
			if(versionJson == null || versionJson.equals("[]") || versionJson.equals("")) {
				isGetSucceed = false;
			}else{
				JSONObject obj = versionJson.getJSONObject("1");
				verInfo = new VersionInfo(obj.getString("version"),
						obj.getString("url"), obj.getString("date"));
				// 检查是否为强制升级包
				if (!obj.optString("verlow").equals("")
						&& (Integer.valueOf(obj.optString("verlow")
								.substring(
										obj.optString("verlow").lastIndexOf(
												".") + 1)) > VersionUtil
										.getVerCode(getApplicationContext()))) {
					verInfo.forcedUpdate = true;
				}
				
				isGetSucceed = true;
			}
		} catch (Exception e) {
			Log.e("update err", e.getMessage());
			isGetSucceed = false;
		}
		return isGetSucceed;
	}
	
	Dialog updateDialog = null;
	/**
	 * Shows a dialog that cannot be cancelled. For a forced update there is no "later" button, so
	 * the only choice is to update. "Update" needs both an SD card and a network connection before
	 * downFile starts.
	 */
	private void doNewVersionUpdate() {
		// 当前版本名称
		String verName = VersionUtil.getVerName(getApplicationContext());

		String str = "当前版本：" + verName 
						+ "\n发现新版本：" + verInfo.getVersion()
						+ "\n是否更新？";
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
				.setTitle("软件更新")
				.setMessage(str)
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 进行更新任务。
								if (!CommonUtil.ExistSDCard()) {
									comUtil.showToast("没有找到SD卡，无法下载");
								} else {
									// progressDlg exists here, because onCreate calls initVariable
									// before it starts the version check.
									progressDlg.setTitle("正在下载");
									progressDlg.setMessage("请稍候...");
									if (netUtil.isNetworkConnected()) {
										downFile(verInfo.getUrl());
									} else {
										comUtil.showNetExceptionToast();
									}
								}
							}
						});
		if (!verInfo.forcedUpdate) {
			builder.setNegativeButton("暂不更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Declining goes on to the normal screen, the same path as having no
							// update.
							myHandler.sendEmptyMessage(INIT_FRAGMENT);
						}
					});
		}
		updateDialog = builder.create();
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	/**
	 * A simple "already up to date" dialog whose OK button only closes it.
	 */
	private void notNewVersionDlgShow() {
		// 当前版本名称
		String verName = VersionUtil.getVerName(MainActivity.this);

		String str = "当前版本:" + verName + "\n" + "已是最新版,无需更新!";
		Dialog dialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("软件更新").setMessage(str)
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	Handler mainHandler;
	ProgressDialog progressDlg;

	/**
	 * mainHandler is created on the UI thread, so runnables posted by down() run there. The
	 * progress bar is horizontal with a known maximum.
	 */
	private void initVariable() {
		mainHandler = new Handler();

		// 构造软件下载对话框
		progressDlg = new ProgressDialog(this);
		// 设置样式为水平进度条
		progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置为确定进度
		progressDlg.setIndeterminate(false);
	}

	/**
	 * Downloads the update on a worker thread. It needs free space of at least twice the content
	 * length (a 5,000,000-byte file needs more than 10,000,000 by getSDFreeSize's measure). It
	 * writes in 128-byte chunks to a .download file and renames it to .apk only if the byte count
	 * matches the declared length.
	 */
	private void downFile(final String url) {
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
		
		new Thread() {
			public void run() {
				long size = 0;
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					// The credential string is Base64-encoded with NO_WRAP, so no newline ends up
					// in the header value, and sent as HTTP Basic authorization.
					String credentials = "<username>:<password>";
					@SuppressWarnings("deprecation")
					String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
					get.addHeader("Authorization", "Basic " + base64EncodedCredentials);
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// HttpEntity reports -1 when the length is unknown. That passes the space
					// check, skips the progress updates, and since size can never equal -1, such a
					// download always ends in DOWNLOAD_EXCEPTION.
					long length = entity.getContentLength();
					if (CommonUtil.getSDFreeSize() < length * 2){
						myHandler.sendEmptyMessage(SD_EXCEPTION);
					}else {
						progressDlg.setMax((int) length);
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						File file = null;
						if (is != null) {
							File updateDir = new File(Constants.APP_DIRNAME);
							// mkdir creates only the last directory level; if it fails, the dialog
							// is closed and the thread ends without any message to the user.
							if (!updateDir.exists() && !updateDir.mkdir()) {
								Log.e(TAG,"创建目录失败，请查看SD卡是否正常");
								progressDlg.cancel();
								return;
							}
							// Data is written under a .download name, so an incomplete file never
							// carries the .apk name that update() installs.
							file = new File(Constants.APP_DIRNAME,localFilePreName+".download");
							fileOutputStream = new FileOutputStream(file);
							// 每次读取128个字节
							byte[] buf = new byte[128];
							int ch = -1;
							int count = 0;
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								if (length > 0) {
									progressDlg.setProgress(count);
								}
							}
							size = count; // 实际下载大小
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						boolean downOk = false;
						// A shorter count means the stream ended early, e.g. 3,000,000 bytes read
						// against a declared 5,000,000.
						if (size != length) { // 实际下载大小，与服务器指定大小不一致(表示网络异常,进而下载中断)
							myHandler.sendEmptyMessage(DOWNLOAD_EXCEPTION);
						}else{
							file.renameTo(new File(Constants.APP_DIRNAME,localFilePreName+".apk"));
							downOk = true;
						}
						if (downOk) {
							down();
						}
					}
				} catch (ClientProtocolException e) {
					Log.e(TAG, "ClientProtocolException");
					myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, "IOException");
					myHandler.sendEmptyMessage(DOWNLOAD_FAILED); // 通知UI线程，网络异常
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The installer must be started from the UI thread, so the work is posted to mainHandler
	 * instead of running on the download thread.
	 */
	private void down() {
		// 更新操作需要在UI的主线程中进行
		mainHandler.post(new Runnable() {
			public void run() {
				progressDlg.cancel();
				update();
			}
		});
	}

	/**
	 * 安装下载后的软件
	 */
	void update() {
		// 设置安装及启动参数
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start as its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Points at the same file the download renamed to .apk, with the package-archive MIME type
		// so the system installer handles it.
		intent.setDataAndType(Uri.fromFile(new File(Constants.APP_DIRNAME,localFilePreName+".apk")),"application/vnd.android.package-archive");
		startActivity(intent);
		// The process is killed right after the installer intent is sent, so no further code of
		// this app runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Time of the last back press, used by the two-press exit check.
	 */
	private long exitTime = 0;
	/**
	 * Created when the activity is constructed on the main thread, so it runs on the main looper.
	 * The socket handlers, the onResume worker and the download thread all post here instead of
	 * touching views themselves.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETMESSAGECOUNT :
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("action", "GetMessageCount");
					jsonObj.put("userid", UserUtil.getId(getApplicationContext()));
					jsonObj.put("phone_num", UserUtil.getPhone(getApplicationContext()));
					// Asks the server for this user's unread count with read_type "0"; the reply
					// comes back through the GetMessageCount action as INITDATA.
					jsonObj.put("read_type", "0");
					wsc.send(CommonUtil.toAction(jsonObj).toString());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Saves phone, userid, username, avatar and grp, and marks the user as logged in.
			// Every field is read before commit(), so one missing key throws and leaves the prefs
			// unchanged. Then it shows the name and loads the avatar into both image views.
			case GETUSERINFO:{
				try {
					Log.e("user info:", userInfoResult);
					JSONObject jsonobj = new JSONObject(userInfoResult).getJSONObject("content");
					String phone =jsonobj.getString("phone_num"); 
					String userid = jsonobj.getString("_id");
					String grp = jsonobj.getString("grp"); 
					// 保存用户信息到本地
					SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("phone", phone);
					editor.putString("isLogin", "login");
					editor.putString("userid", userid);
					editor.putString("username", jsonobj.getString("username"));
					editor.putString("avatar", jsonobj.getString("avatar"));
					editor.putString("grp", grp);
					editor.commit();
					username.setText(jsonobj.getString("username"));
					
					//HTTP加载头像
					imageLoader.displayImage(jsonobj.getString("avatar"),avatar,Constants.options,animateFirstListener);
					imageLoader.displayImage(jsonobj.getString("avatar"),avatar_small,Constants.options,animateFirstListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Tells the server this socket's user id, the installed versionCode and the client
			// action code.
			case INIT_SOCKET:
				try {
					JSONObject jsonobj = new JSONObject();
					jsonobj.put("action", "InitSocket");
					jsonobj.put("userid", UserUtil.getId(getApplicationContext()));
					jsonobj.put("version",getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
					jsonobj.put("client_action_code", CommonUtil.getClient_action_code(getApplicationContext()));
					Log.e("Init socket",CommonUtil.toAction(jsonobj).toString());
					wsc.send(CommonUtil.toAction(jsonobj).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			// Requests the user's own record (aimuserid is the user's own id); the reply arrives
			// through the GetUserInfo action.
			case CONNECTED:
				try {
					JSONObject jsonobj = new JSONObject();
					jsonobj.put("action", "GetUserInfo");
					jsonobj.put("userid", UserUtil.getId(getApplicationContext()));
					jsonobj.put("aimuserid", UserUtil.getId(getApplicationContext()));
					jsonobj.put("phone_num", UserUtil.getPhone(getApplicationContext()));
					
					Log.e("connected",CommonUtil.toAction(jsonobj)+"");
					wsc.send(CommonUtil.toAction(jsonobj).toString());
		            
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Checks that the reply code is "200" before initData parses the same payload again
			// for its count.
			case INITDATA:
				//初始化数据
				try {
					JSONObject jsonobj = new JSONObject(message_result);
					String code = jsonobj.getString("code");
					if (code.equals("200")){
						initData();
					}else{
						comUtil.showToastShort("获取消息失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case NEW_MESSAGE:
				newMessage();
				break;
			case REPORT_RPV:
				break;
			// The three download failures are posted from the download thread; each shows a toast
			// and closes the progress dialog.
			case DOWNLOAD_EXCEPTION:
				comUtil.showToastLong("下载异常");
				progressDlg.cancel();
				break;
			case SD_EXCEPTION:
				comUtil.showToastLong("SD卡空间不够啦，请您先清理一下吧~");
				progressDlg.cancel();
				break;
			case DOWNLOAD_FAILED:
				comUtil.showToastLong("网络异常，下载失败");
				progressDlg.cancel();
				break;
			//显示新邀请小红点
			case NEW_INVITE:
				point.setVisibility(View.VISIBLE);
				break;
			case UPDATE_AVATAR:
				//HTTP加载头像
				imageLoader.displayImage(UserUtil.getAvatar(MainActivity.this),avatar,Constants.options,animateFirstListener);
				imageLoader.displayImage(UserUtil.getAvatar(MainActivity.this),avatar_small,Constants.options,animateFirstListener);
				break;
			case INIT_FRAGMENT:
				setDefaultFragment();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Back is ignored while the update dialog is showing. Otherwise, two presses within 2000 ms
	 * exit: presses at 0 and 1500 ms exit, presses at 0 and 2500 ms just show the toast again. On
	 * exit the KPI reports are sent first, and finally guarantees that SysApplication.exit() runs
	 * even if one of them throws.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((updateDialog != null) && (updateDialog.isShowing())){
				return isConsumed;
			}
			
			// 按两次退出程序
			if (System.currentTimeMillis() - exitTime > 2000) {
				comUtil.showToastShort("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				isConsumed = true;
				
			try{
				// 发送闪退KPI
				kpiUtil.sendLaunchKPI("0001");
			
				kpiUtil.sendRPV();
				kpiUtil.sendActionKPI();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				SysApplication.getInstance().exit();
			}
			}
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}
	/**
	 * Shows content.message on the badge. "0" leaves the badge as it is, a value over 99 becomes
	 * "99+" (e.g. "150"), and anything else is shown as sent (e.g. "7"). Non-numeric text fails to
	 * parse and is only logged.
	 */
	public void initData(){
		try {
			JSONObject jsonobj = new JSONObject(message_result);
			String str = jsonobj.getJSONObject("content").getString("message");
			if (!str.equals("0")){
				if (Integer.valueOf(str)>99){
					str="99+";
				}
				msgCount.setText(str);
				msgCount.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds one to the badge: a visible "4" becomes "5", and a hidden badge starts at "1". Text
	 * that is not a plain number, such as "99+", fails to parse, so the badge is left unchanged.
	 */
	public void newMessage(){
		try {
			int count = 1;
			if ((msgCount.getVisibility()==View.VISIBLE)&&(!msgCount.getText().toString().equals("99"))){
				 count = Integer.valueOf(msgCount.getText().toString())+1;	
			}
			msgCount.setText(count+"");
			msgCount.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Hides the soft keyboard only when the window's input mode is not STATE_HIDDEN and some view
	 * has focus.
	 */
	private void hideKeyboard() {
		if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
	        if(getCurrentFocus() != null)
	            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}
	
	/**
	 * Rebuilds the highlighted-icon table from the Constants getters; icons already on screen
	 * change only at the next switchNav.
	 */
	public static void setBotton_On(){
		bottomNavImgOnResID = null;
		bottomNavImgOnResID = new int[]{Constants.getDrawable_News_On(),R.drawable.camera_on,Constants.getDrawable_Msg_On(),Constants.getDrawable_Per_On()};
	}
	
	/**
	 * Recolours the selected tab with a new drawable and AppTheme.appColor; switchNav must have
	 * run before, or chooseImg is null.
	 */
	public static void NotifyBotton_On(Drawable drawable){
		System.out.println("choose"+chooseBottom);
		chooseImg.setImageDrawable(drawable);
		chooseTv.setTextColor(AppTheme.appColor);
		
	}

	/**
	 * Reloads the avatars and re-registers the socket actions. If online, it starts a thread that
	 * gets the socket and, when it is open, runs a looper that sends the start-up requests through
	 * myHandler after 2000 ms.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.displayImage(UserUtil.getAvatar(MainActivity.this),avatar,Constants.options,animateFirstListener);
		imageLoader.displayImage(UserUtil.getAvatar(MainActivity.this),avatar_small,Constants.options,animateFirstListener);
		registerAction();
		if (netUtil.isNetworkConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					wsc = WebSocketUtil.getInstance();
					if (CommonUtil.socketIsClosed(wsc)== false){
						// A Handler created on this thread needs a Looper; it is kept in
						// resumeLooper so onPause can quit it, which ends loop() and the thread.
						Looper.prepare();
						resumeLooper = Looper.myLooper();
				        new Handler().postDelayed(new Runnable(){
				            public void run() {
								// The user-info request is sent on the first connected resume
								// only, while the message count and socket init are sent on every
								// one.
								if (!IsGetUserInfo) {
									IsGetUserInfo = true;
									myHandler.sendEmptyMessage(CONNECTED);
								}
								myHandler.sendEmptyMessage(GETMESSAGECOUNT);
								myHandler.sendEmptyMessage(INIT_SOCKET);
							}
				        }, 2000);
						Looper.loop();
					}
	            }}).start();
		}
	}
	/**
	 * Set when the menu avatar is tapped with unread messages; read and cleared by open_msg.
	 */
	boolean newMsg;
	Looper resumeLooper;

	@Override
	protected void onPause() {
		super.onPause();
		// Quitting drops any still-pending delayed runnable, so pausing within 2 s of onResume
		// cancels that round of requests.
		if (resumeLooper != null) {
			resumeLooper.quit();
		}
	}

	ImageLoader imageLoader = ImageLoader.getInstance();
	// ImageLoadingListener监听器
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * The View parameter fits the layout onClick convention; it opens SettingActivity.
	 */
	public void open_setting(View v){
		Intent intent = new Intent(MainActivity.this,SettingActivity.class);
		startActivity(intent);
		
	}
	/**
	 * Passes newMsg on and resets it, then clears the menu dot and resets the badge to a hidden
	 * "0".
	 */
	public void open_msg(View v){
		Intent intent = new Intent(MainActivity.this,MessageActivity.class);
		intent.putExtra("newMsg", newMsg);
		newMsg =false;
		startActivity(intent);
		msgNotifyImg.setVisibility(View.GONE);
		msgCount.setText("0");
		msgCount.setVisibility(View.GONE);
		
	}
	/**
	 * Handles only EDIT_AVATAR_CODE with non-null data. The returned "bitmap" bytes are decoded
	 * and shown at once in both avatar views, then uploaded; the server's URL reply arrives later
	 * through the UploadMedia action.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null){
			switch (requestCode) {
			// 上传头像
			case ActionMsg.EDIT_AVATAR_CODE: {
				byte[] b = data.getExtras().getByteArray("bitmap");
				Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				if (bitmap != null) {
					avatar.setImageBitmap(bitmap);
					avatar_small.setImageBitmap(bitmap);
				}
				MainActivity.this.sendBitmap(bitmap);
				break;
			}
			default:
				break;
			}
		}
	}
}
