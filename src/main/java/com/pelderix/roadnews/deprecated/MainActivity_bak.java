/*
 * Runs the main four-tab screen. On create it sends a user without a valid login to the login
 * screen; otherwise it sets up the image loader, the tab buttons and a default news fragment, and,
 * when online, checks for a newer version that it can download, check the signer of and install.
 * On resume it registers websocket action handlers and starts a looper thread that sends
 * user-info, unread-count and socket-init requests after two seconds. Replies and pushes are
 * relayed as numbered codes to myHandler, which updates the badge, preferences and dialogs on the
 * main thread. KPI records are merged into the static actionKPIs and sent on stop or on a double
 * back press; the double press then also flushes content_RPV and exits the app.
 */
package com.pelderix.roadnews.deprecated;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import android.widget.TextView;

import com.pelderix.roadnews.LoginActivity;
import com.pelderix.roadnews.NewsActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.ActionKPI;
import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.entity.VersionInfo;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity_bak extends FragmentActivity {

	/**
	 * Static, so it outlives this instance: once set, no later resume in the same process sends
	 * the GetUserInfo request (CONNECTED) again.
	 */
	private static Boolean IsGetUserInfo = false;
	/**
	 * Lets switchNav skip tinting the selected label on its first call, which comes from onCreate;
	 * later calls tint it with the app color.
	 */
	private static Boolean isFirst = false;
	public static String TAG = "MainActivity";
	/**
	 * Message codes for myHandler, which switches on msg.what, so every code must stay distinct.
	 */
	private static final int GETMESSAGECOUNT = 2;
	private static final int GETUSERINFO = 3;
	private static final int CONNECTED = 4;
	private static final int INIT_SOCKET = 5;
	private static final int NEW_MESSAGE = 6;
	private static final int REPORT_RPV = 7;
	private static final int DOWNLOAD_EXCEPTION = 8;
	private static final int SD_EXCEPTION = 9;
	private static final int DOWNLOAD_FAILED = 10;
	private static final int NEW_INVITE = 11;
	public static final int KPI_APPTIME = 12;
	private static final int INITDATA = 1;
	/**
	 * Unread badge. Its text is a plain number, except that initData can set "99+".
	 */
	public static TextView msgCount;
	private TextView point;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	private LinearLayout tutorial1;
	/**
	 * Latest GetMessageCount reply. The socket callback stores it before posting INITDATA, and
	 * both INITDATA and initData parse it.
	 */
	String message_result;
	/**
	 * Latest GetUserInfo reply, parsed when GETUSERINFO is handled.
	 */
	String result;
	private CommonUtil comUtil;
	/**
	 * Accumulates comma-joined KPI fields from setAPPKPI until KPI_APPTIME sends them and replaces
	 * it with an empty ActionKPI.
	 */
	public static ActionKPI actionKPIs;
	private InputMethodManager manager;
	private NewsActivity newsActivity;
	private MessageActivity_bak msgActivity;
	private SettingFragment settingFragment;
	FragmentManager fm;
	FragmentTransaction transaction;
	/**
	 * Tab index i in this array, bottomNavImgID, bottomNavImgResID and bottomNavImgOnResID refers
	 * to the same tab. Indices 0 to 3 match ll1 to ll4.
	 */
	static int[] bottomNavTextID = { R.id.text1, R.id.text2, R.id.text3,
			R.id.text4 };
	/**
	 * The last selected tab, kept in static fields so that the static NotifyBotton_On can recolor
	 * it. Both views are null until switchNav first runs.
	 */
	private static int chooseBottom = 0;
	private static ImageView chooseImg = null;
	private static TextView chooseTv = null;

	/**
	 * Selected-state icons. Three of them come from Constants, so they follow the theme; the array
	 * is rebuilt in onCreate and in setBotton_On.
	 */
	private static int[] bottomNavImgOnResID;
	private WebSocketClient wsc;
	/**
	 * Inputs to MyOnPageChangeListener: one step of the indicator is offset*2+bmpW pixels, and
	 * currIndex is the page it last moved to.
	 */
	private int offset = 0;
	private int bmpW;
	private int currIndex = 0;
	/**
	 * Filled by getUpdateInfo on the AsyncTask thread. The update dialog and its download button
	 * read it later.
	 */
	VersionInfo verInfo = null;
	int[] bottomNavImgID = { R.id.bottomNavImg1, R.id.bottomNavImg2,
			R.id.bottomNavImg3, R.id.bottomNavImg4 };
	int[] bottomNavImgResID = { R.drawable.news, 
			R.drawable.camera,R.drawable.message,
			R.drawable.person };

	/**
	 * Created by initVariable only when the network was up in onCreate. The download path and the
	 * download-error cases use it.
	 */
	ProgressDialog progressDlg;
	// 版本更新
	private String packageName = "";
	/**
	 * File name prefix for the ".download" temporary file and the final ".apk".
	 */
	private String localFilePreName = "";
	/**
	 * Bound to the main thread in initVariable, so that down() can run UI work from the download
	 * thread.
	 */
	Handler mainHandler;
	private NetUtil netUtil;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // 在Activity中初始化;
	
		// Image loader setup: pool of 4 threads in FIFO order at reduced priority, one cached size
		// per image in memory, MD5-named disk files, disk images limited to 300x300.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheExtraOptions(300, 300, null)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())  
				.threadPoolSize(4)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs()
				.build();

		// Must run before any fragment asks ImageLoader for images.
		ImageLoader.getInstance().init(configuration);
		Log.e(TAG, "Main activity onCreateView--------");

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		netUtil = new NetUtil(getApplicationContext());
		comUtil = new CommonUtil(getApplicationContext());
		actionKPIs = new ActionKPI();
		// 判断用户是否已经登录
		if (!UserUtil.isLogin(getApplicationContext())) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (!UserUtil.isNameRight(getApplicationContext())) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.putExtra("name", UserUtil.getUsername(getApplicationContext()));
			intent.putExtra("avatar", UserUtil.getAvatar(getApplicationContext()));
			startActivity(intent);
			finish();
		} else {
			// Only this branch inflates the layout, so views and tabs exist only for a user who
			// passed both checks.
			setContentView(R.layout.activity_main);
			InitTextView();
			// Has to be built before switchNav(0), which indexes this array.
			bottomNavImgOnResID = new int[] {Constants.getDrawable_News_On(),
					R.drawable.camera_on,
					Constants.getDrawable_Msg_On(), Constants.getDrawable_Per_On()};
			if (netUtil.isNetworkConnected()) { // 网络连接可用
				// 初始化预设变量值
				initVariable();
				// Runs only after initVariable has created progressDlg and mainHandler, both of
				// which the update download needs.
				new checkNewestVersionAsyncTask().execute();
			}
			// Highlights the news tab. Because isFirst is still false, its label keeps its default
			// color on this first call.
			switchNav(0);
			hideKeyboard();
		}
	}

	private void InitTextView() {

		packageName = getApplicationContext().getPackageName();
		// Keeps the last segment of the package name as the download file prefix, for example
		// "com.pelderix.roadnews" gives "roadnews".
		localFilePreName = packageName
				.substring(packageName.lastIndexOf(".") + 1);
		msgCount = (TextView) findViewById(R.id.msgCount);
		point = (TextView) findViewById(R.id.point);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll4 = (LinearLayout) findViewById(R.id.ll4);

		// Each listener carries its tab index for switchNav. onClick itself picks its branch by
		// view id.
		ll1.setOnClickListener(new MyOnClickListener(0));
		ll2.setOnClickListener(new MyOnClickListener(1));
		ll3.setOnClickListener(new MyOnClickListener(2));
		ll4.setOnClickListener(new MyOnClickListener(3));
		SharedPreferences settings = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		tutorial1 = (LinearLayout) findViewById(R.id.tutorial1);
		// The tutorial overlay shows until tapped; the tap stores "gone", so an empty value means
		// it has not been seen yet.
		if (settings.getString("tutorial1", "").equals("")) {
			tutorial1.setVisibility(View.VISIBLE);
		}
		tutorial1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tutorial1.setVisibility(View.GONE);
				SharedPreferences settings = getSharedPreferences("setting",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("tutorial1", "gone");
				editor.commit();
			}
		});
		// Loads the news fragment and leaves fm set, which every later tab click relies on.
		setDefaultFragment();
	}

	/**
	 * Registers four websocket actions. Each callback only stores its text or sets a flag and
	 * posts a code to myHandler, so view and preference work runs on the main thread. onResume
	 * calls this, so the registration repeats on every resume.
	 */
	private void registerAction() {
		WebSocketUtil.registerAction("KPIAPPTime", new IActionHandler() {

			@Override
			public void handleMsg(String msg) {
				Log.e("kpi_apptime", msg);
			}

		});
		WebSocketUtil.registerAction("GetMessageCount", new IActionHandler() {

			@Override
			public void handleMsg(String msg) {
				Log.e("msg count:", msg);
				message_result = msg;
				myHandler.sendEmptyMessage(INITDATA);
			}

		});
		WebSocketUtil.registerAction("GetUserInfo", new IActionHandler() {

			@Override
			public void handleMsg(String msg) {
				result = msg;
				myHandler.sendEmptyMessage(GETUSERINFO);
			}

		});

		WebSocketUtil.registerAction("NewMessage", new IActionHandler() {

			@Override
			public void handleMsg(final String msg) {
				Log.e("server action", msg);
				JSONObject data;
				try {
					data = new JSONObject(msg);
					// A push with a "money" key is an invite reward: it sets the AppTheme money
					// flag and shows the settings dot. Any other push adds one to the badge. A
					// push that is not JSON is logged and dropped.
					if(data.has("money")){  //有邀请奖励
						AppTheme.setMoney(true);
						myHandler.sendEmptyMessage(NEW_INVITE);
					}else{
						myHandler.sendEmptyMessage(NEW_MESSAGE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Uses replace without a back-stack entry. It stores fm and transaction in fields that the tab
	 * listener later reuses.
	 */
	private void setDefaultFragment() {
		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		newsActivity = new NewsActivity();
		transaction.replace(R.id.mainFragment, newsActivity);
		transaction.commit();
	}

	/**
	 * Marks the tab at index (0 to 3) as selected and resets the others. Example: switchNav(2)
	 * tints text3 and shows the message on-icon, then sets tabs 0, 1 and 3 to dark gray with
	 * normal icons.
	 */
	private void switchNav(int index) {
		chooseBottom = index;
		
		TextView t = (TextView) findViewById(bottomNavTextID[index]);
		if (!isFirst) {
			isFirst = true;
		} else {
			t.setTextColor(Color.parseColor(Constants.getAppColor()));
		}
		ImageView img = (ImageView) findViewById(bottomNavImgID[index]);
		chooseImg = img;
		chooseTv = t;
		img.setImageDrawable(getResources().getDrawable(
				bottomNavImgOnResID[index]));
		for (int i = 0; i < bottomNavImgID.length; i++) {
			if (i != index) {
				TextView t1 = (TextView) findViewById(bottomNavTextID[i]);
				ImageView img1 = (ImageView) findViewById(bottomNavImgID[i]);
				t1.setTextColor(getResources().getColor(R.color.darkgray));
				img1.setImageDrawable(getResources().getDrawable(
						bottomNavImgResID[i]));
			}
		}
	}

	/**
	 * Only queues hide operations on the current transaction field, so it must run after onClick
	 * begins a transaction and before that transaction commits.
	 */
	private void hideFragment() {

		if (newsActivity != null) {
			transaction.hide(newsActivity);
		}
		if (msgActivity != null) {
			transaction.hide(msgActivity);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}

	}

	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			// A fresh transaction per click. All adds, hides and shows below commit together at
			// the end.
			transaction = fm.beginTransaction();

			switch (v.getId()) {
			case R.id.ll1:
				if (newsActivity == null) {
					newsActivity = new NewsActivity();

				}
				// First use adds the news fragment; after that the other fragments are hidden and
				// news is shown.
				if (!newsActivity.isAdded()) {
					transaction.add(R.id.mainFragment, newsActivity);
				} else {
					hideFragment();
					transaction.show(newsActivity);
				}
				break;
			// The camera tab opens NewsAddActivity instead of a fragment. The empty transaction
			// still commits and switchNav(1) still runs.
			case R.id.ll2:
				Intent intent = new Intent(MainActivity_bak.this,
						NewsAddActivity.class);
				startActivity(intent);
				break;
			case R.id.ll3:
				if (msgActivity == null) {
					msgActivity = new MessageActivity_bak();
				}
				if (!msgActivity.isAdded()) {
					transaction.add(R.id.mainFragment, msgActivity);
				}
				hideFragment();
				transaction.show(msgActivity);
				// A non-"0" badge flags the message fragment to refresh. Its onResume is called
				// directly only when its data is already loaded.
				if (!msgCount.getText().equals("0")) {
					msgActivity.newMsg = true;
					if(msgActivity.data != null)msgActivity.onResume();
					
				}
				MessageActivity_bak.setTitleColor();
				break;

			case R.id.ll4:
				if (settingFragment == null) {
					settingFragment = new SettingFragment();

				}
				if (!settingFragment.isAdded()) {
					transaction.add(R.id.mainFragment, settingFragment);
				}
				hideFragment();
				transaction.show(settingFragment);
				SettingFragment.setTitleColor();
				// Hides the invite dot that NEW_INVITE shows.
				point.setVisibility(View.GONE);
				break;
				
			}

			transaction.addToBackStack(null);
			transaction.commit();
			switchNav(index);
		}

	}

	private void initVariable() {
		mainHandler = new Handler();
		// Horizontal, determinate progress bar. downFile sets its maximum to the content length.
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDlg.setIndeterminate(false);

	}

	/**
	 * Runs on the AsyncTask thread. It parses the server's version JSON and takes version, url and
	 * date from the object under key "1" into verInfo. Any exception (network, parse, missing key)
	 * returns false.
	 */
	private Boolean getUpdateInfo() {
		Boolean b = false;
		try {
			JSONObject versionJson = new JSONObject(
					VersionUtil.getVersionFromServer());

			if (versionJson == null || versionJson.equals("[]")
					|| versionJson.equals("")) {
				b = false;
			} else {
				JSONObject obj = versionJson.getJSONObject("1");

				verInfo = new VersionInfo(obj.getString("version"),
						obj.getString("url"), obj.getString("date"));
				b = true;
			}
		} catch (Exception e) {
			Log.e("update err", e.getMessage());
			b = false;
		}
		return b;
	}

	private void doNewVersionUpdate() {
		VersionUtil.getVerCode(getApplicationContext());
		String verName = VersionUtil.getVerName(getApplicationContext());
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append("\n发现新版本：");
		sb.append(verInfo.getVersion());
		sb.append("\n是否更新？");
		// Positive button: downloads only if an SD card exists and the network is up, otherwise it
		// shows a toast. Negative button: does nothing. Touching outside does not dismiss the
		// dialog.
		Dialog dialog = new AlertDialog.Builder(MainActivity_bak.this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 下载apk，并且自动更新
								if (!CommonUtil.ExistSDCard()) {
									comUtil.showToast("没有找到SD卡，无法下载");
								} else {
									progressDlg.setTitle("正在下载");
									progressDlg.setMessage("请稍候...");
									if (netUtil.isNetworkConnected()) {
										downFile(verInfo.getUrl());
									} else {
										comUtil.showNetExceptionToast();
									}
								}
							}

						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();// 创建

		// 显示版本更新通知对话框
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void notNewVersionDlgShow() {
		VersionUtil.getVerCode(this);
		String verName = VersionUtil.getVerName(this);

		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append("\n已是最新版,无需更新!");
		// Its only button finishes this activity.
		Dialog dialog = new AlertDialog.Builder(MainActivity_bak.this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * Shows the progress dialog, then downloads on a new thread. The file is accepted only when
	 * the bytes read equal the declared content length and the APK's signer matches. Every outcome
	 * reaches the UI through myHandler or down().
	 */
	private void downFile(final String url) {
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					//服务器下载验证用户名密码
					String credentials = "DOWNLOAD_USER:DOWNLOAD_PASSWORD";
				    // NO_WRAP keeps the encoded user:password pair on one line, as an HTTP header
				    // value requires.
				    String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				    get.addHeader("Authorization", "Basic " + base64EncodedCredentials);
					
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// Requires free space of at least twice the content length: a length of
					// 5,000,000 needs a free size of 10,000,000 or more.
					if(CommonUtil.getSDFreeSize() < length*2){
						myHandler.sendEmptyMessage(SD_EXCEPTION);
					}else{
						progressDlg.setMax((int) length);

						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						int count = 0;
						File downloadFile = null;
						if (is != null) {
							File file = new File(Constants.APP_DIRNAME);
							// 目录不存则创建目录
							if (!file.exists()) {
								Boolean success = file.mkdir();
								if (!success) {
									Log.e(TAG, "创建目录失败，请查看SD卡是否正常");
									progressDlg.cancel();
									return;
								}
							}
							// .download为下载文件
							downloadFile = new File(Constants.APP_DIRNAME,
									localFilePreName + ".download");
							fileOutputStream = new FileOutputStream(
									downloadFile);
							// Copies in 128-byte chunks. The progress bar advances only when the
							// server sent a positive length.
							byte[] buf = new byte[128];
							int ch = -1;
							// 读取
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								if (length > 0) {
									progressDlg.setProgress(count);
								}
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						// Example: 4,000,000 bytes read against a declared length of 4,000,000
						// passes; any other count reports a download exception.
						if (count != length) {
							myHandler.sendEmptyMessage(DOWNLOAD_EXCEPTION);
						} else {
							// 下载完成重命名,.apk
							File apkFile = new File(
									Constants.APP_DIRNAME, localFilePreName
											+ ".apk");
							downloadFile.renameTo(apkFile);
							// The renamed APK is installed only if its signer matches the
							// installed app; otherwise it is deleted.
							if (isSameSigner(apkFile)) {
								down();
							} else {
								apkFile.delete();
								myHandler.sendEmptyMessage(DOWNLOAD_EXCEPTION);
							}
						}
					}

				} catch (ClientProtocolException e) {
					Log.e(TAG, "ClientProtocolException");
					myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, "IOException");
					myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * True only when the archive parses, names this app's package, carries signatures, and its
	 * signature array equals the installed one element by element in the same order. A missing
	 * installed package gives false.
	 */
	private boolean isSameSigner(File apk) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !packageName.equals(archive.packageName)
					|| archive.signatures == null) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void down() {
		// Moves the dialog cancel and the install start from the download thread to the main
		// thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				progressDlg.cancel();
				update();
			}
		});
	}

	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(new File(Constants.APP_DIRNAME, localFilePreName
						+ ".apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Compares the server's "date" value, parsed as an int, with the local version code. Example:
	 * "25" against version code 24 yields true, which shows the update dialog.
	 */
	class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b = true;
			if (getUpdateInfo()) {
				int vercode = VersionUtil.getVerCode(getApplicationContext());
				if (Integer.valueOf(verInfo.getDate()).intValue() > vercode) {
					b = true;
				} else {
					b = false;
				}
			} else {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// 有新版本，弹出提示
				doNewVersionUpdate();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the main
	 * looper whatever thread posted the code.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The reply's "code" must be the string "200"; any other value shows a toast instead
			// of updating the badge.
			case INITDATA:
				try {
					JSONObject data = new JSONObject(message_result);
					if (data.getString("code").equals("200")) {
						initData();
					} else {
						comUtil.showToastShort("获取消息失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			// Requests unread messages with read_type "0". wsc must already have been set by the
			// onResume thread.
			case GETMESSAGECOUNT:
				try {
					JSONObject params = new JSONObject();
					params.put("action", "GetMessageCount");
					params.put("userid", UserUtil.getId(getApplicationContext()));
					params.put("phone_num",
							UserUtil.getPhone(getApplicationContext()));
					params.put("read_type", "0");
					wsc.send(CommonUtil.toAction(params).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case GETUSERINFO:
				try {

					Log.e("user info:", result);
					JSONObject ret = new JSONObject(result);
					JSONObject content = ret.getJSONObject("content");
					content.getString("username");
					content.getString("grp");
					SharedPreferences settings = getSharedPreferences("setting",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("phone", content.getString("phone_num"));
					editor.putString("isLogin", "login");
					editor.putString("userid", content.getString("_id"));
					editor.putString("username", content.getString("username"));
					editor.putString("avatar", content.getString("avatar"));
					editor.putString("grp", content.getString("grp"));
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 获取用户基本信息
			case CONNECTED:
				// Requests this user's own profile: userid and aimuserid are the same id.
				try {
					JSONObject params = new JSONObject();
					params.put("action", "GetUserInfo");
					params.put("userid", UserUtil.getId(getApplicationContext()));
					params.put("aimuserid",
							UserUtil.getId(getApplicationContext()));
					params.put("phone_num",
							UserUtil.getPhone(getApplicationContext()));
					Log.e("connected",CommonUtil.toAction(params)+"");
					wsc.send(CommonUtil.toAction(params).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case INIT_SOCKET:
				// Announces this user's id to the socket.
				try {
					JSONObject params = new JSONObject();
					params.put("action", "InitSocket");
					params.put("userid", UserUtil.getId(getApplicationContext()));
					wsc.send(CommonUtil.toAction(params).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case NEW_MESSAGE:
				// 收到消息推送
				newMessage();
				break;
			case KPI_APPTIME:
				// REPORT_RPV is queued first but runs only after this case returns, so it follows
				// the KPI send.
				myHandler.sendEmptyMessage(REPORT_RPV);
				// Sends only when some action name has been accumulated. After sending, both list
				// KPIs and the accumulator are reset, so nothing is sent twice.
				if (!actionKPIs.getAction_name().equals("")) {
					try {
						JSONObject params = new JSONObject();
						params.put("action", "KPIAPPTime");
						params.put("userid",
								UserUtil.getId(getApplicationContext()));
						params.put("phone_num",
								UserUtil.getPhone(getApplicationContext()));
						params.put("cli_action_code", actionKPIs.getCode());
						params.put("action_name", actionKPIs.getAction_name());
						params.put("receive_time",
								actionKPIs.getReceive_time());
						params.put("send_time", actionKPIs.getSend_time());
						params.put("display_time",
								actionKPIs.getDisplay_time());
						Log.e(TAG + "__KPI_SEND", CommonUtil.toAction(params)
								.toString());
						wsc.send(CommonUtil.toAction(params).toString());
						Constants.getnewlist_new_kpi = new ActionKPI();
						Constants.getnewlist_old_kpi = new ActionKPI();
						actionKPIs = new ActionKPI();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case REPORT_RPV:
				try {
					System.out.println("RPV");
					// Sends the RPV buffer only when non-empty, then empties it.
					if (content_RPV.length() != 0) {
						JSONObject params = new JSONObject();
						params.put("action", "KPIRPV");
						params.put("userid",
								UserUtil.getId(getApplicationContext()));
						params.put("phone_num",
								UserUtil.getPhone(getApplicationContext()));
						params.put("content", content_RPV);
						Log.e(TAG + "__REPORT_RPV",
								CommonUtil.toAction(params).toString());
						wsc.send(CommonUtil.toAction(params).toString());
						content_RPV.delete(0, content_RPV.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Exit comes here, after the KPI and RPV sends queued by the second back press.
				if(exit_system){
					finish();
					SysApplication.getInstance().exit();
				}
				break;
			case DOWNLOAD_EXCEPTION:
				// Download error codes each show a toast and close the progress dialog.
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
			case NEW_INVITE:
				point.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Static buffer shared with other code. It is emptied after every REPORT_RPV send.
	 */
	public static StringBuilder content_RPV = new StringBuilder();

	/**
	 * Reads content.message as a string. "0" leaves the badge as it is, and counts above 99 show
	 * "99+": "150" gives "99+", "7" gives "7". A non-numeric value throws before setText, so the
	 * badge stays unchanged.
	 */
	public void initData() {
		try {
			JSONObject data = new JSONObject(message_result);
			String unReadCount = data.getJSONObject("content").getString(
					"message");
			if (!unReadCount.equals("0")) {
				if (Integer.valueOf(unReadCount) > 99) {
					unReadCount = "99+";
				}
				msgCount.setText(unReadCount);
				msgCount.setVisibility(View.VISIBLE);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one to a visible badge, or starts at 1 when it is hidden, capped at 99: "5" becomes
	 * "6". A badge reading "99+" fails to parse, and the caught exception leaves it unchanged.
	 */
	public void newMessage() {
		try {
			int num = 1;
			if (msgCount.getVisibility() == View.VISIBLE) {
				String unReadCount = msgCount.getText().toString();
				num = Integer.valueOf(unReadCount) + 1;
			}
			if (num > 99) {
				num = 99;
			}
			msgCount.setText(num + "");
			msgCount.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exit needs two back presses within 2000 ms. The first shows a toast and records the time;
	 * the second sets exit_system and posts KPI_APPTIME, and the exit itself happens in
	 * REPORT_RPV. Back is always consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				comUtil.showToastShort("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				exit_system = true;
				myHandler.sendEmptyMessage(MainActivity_bak.KPI_APPTIME);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Boolean exit_system = false;
	private long exitTime = 0;

	// 强制隐藏输入法键盘
	private void hideKeyboard() {
		// 若输入法框为隐藏或者未触发输入法，则返回
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// With no focused view there is no window token, so nothing is hidden.
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}

	/**
	 * After registering handlers, when online, a new thread takes the shared socket client. If it
	 * is open, the thread prepares a looper, stores it in resumeLooper, posts the startup requests
	 * to run 2000 ms later, and blocks in Looper.loop until onPause quits it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerAction();
		if (netUtil.isNetworkConnected()) { // 网络连接可用
			// 启动websocket线程
			Thread wsThread = new Thread(new Runnable() {
				@Override
				public void run() {
					wsc = WebSocketUtil.getInstance();
					if (!CommonUtil.socketIsClosed(wsc)) {
						Looper.prepare();
						resumeLooper = Looper.myLooper();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 只做一次获取数据操作
								if (!IsGetUserInfo) {
									IsGetUserInfo = true;
									myHandler.sendEmptyMessage(CONNECTED);
								}
								// Unlike the user-info request, the unread count and socket init
								// are sent on every resume.
								myHandler.sendEmptyMessage(GETMESSAGECOUNT);
								myHandler.sendEmptyMessage(INIT_SOCKET);
							}

						}, 2000);
						Looper.loop();
					}
				}
			});
			wsThread.start();
		}
	}
	Looper resumeLooper;

	@Override
	protected void onPause() {
		super.onPause();
		// Quitting ends the resume thread. If the 2000 ms delay has not yet passed, the pending
		// startup requests are discarded.
		if (resumeLooper != null) {
			resumeLooper.quit();
		}
	}

	/**
	 * Rebuilds the selected icons from the current Constants. Only later switchNav calls show the
	 * change.
	 */
	public static void setBotton_On() {
		bottomNavImgOnResID = null;
		bottomNavImgOnResID = new int[] { Constants.getDrawable_News_On(),
				R.drawable.camera_on,
				Constants.getDrawable_Msg_On(), Constants.getDrawable_Per_On() };
		
	}

	/**
	 * Recolors the remembered tab. switchNav must have run first, or chooseImg and chooseTv are
	 * null.
	 */
	public static void NotifyBotton_On(Drawable drawable) {
		System.out.println("choose"+chooseBottom);
		chooseImg.setImageDrawable(drawable);
		chooseTv.setTextColor(AppTheme.appColor);

	}

	/**
	 * Merges both list KPI records into actionKPIs before posting KPI_APPTIME. The send itself
	 * runs after onStop returns.
	 */
	@Override
	protected void onStop(){
		setAPPKPI(Constants.getnewlist_new_kpi);
		setAPPKPI(Constants.getnewlist_old_kpi);
		myHandler.sendEmptyMessage(MainActivity_bak.KPI_APPTIME);
		super.onStop();
		Log.e(TAG,"onStop");
	}

	// 程序运行在前台或者后台
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean r=false;
		// True only when a process named exactly like the package has foreground importance. A
		// null process list gives false.
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return r;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				 r = true;
				 break;
			}
		}
		return r;
	}

	/**
	 * Appends aki's fields to the accumulator when aki has action names. Its receive and display
	 * times are padded in place with "-1," and "-2," until their counts match the action count.
	 * Example: action names "a,b,c" and receive time "10," become "10,-1,-1,". Because split drops
	 * trailing empty parts, an empty string is padded too: "" becomes "-1,-1,-1,".
	 */
	public static void setAPPKPI(ActionKPI aki) {
		if (!aki.getAction_name().equals("")) {
			actionKPIs.setCode(actionKPIs.getCode() + aki.getCode());
			int leng=aki.getAction_name().split(",").length;
			System.out.println(leng+"__________"+aki.getAction_name());
			actionKPIs.setAction_name(actionKPIs.getAction_name()
					+ aki.getAction_name());
			actionKPIs.setSend_time(actionKPIs.getSend_time()
					+ aki.getSend_time());
			System.out.println(aki.getReceive_time().split(",").length+"__________"+aki.getReceive_time());
			while ( (aki.getReceive_time().split(",").length < leng) || aki.getReceive_time().equals("")){
				aki.setReceive_time(aki.getReceive_time() + "-1,");
			}
			actionKPIs.setReceive_time(actionKPIs.getReceive_time()
					+ aki.getReceive_time());
			
			while ( 	(aki.getDisplay_time().split(",").length < leng) || aki.getDisplay_time().equals(""))
				{

				aki.setDisplay_time(aki.getDisplay_time() + "-2,");
			}
			actionKPIs.setDisplay_time(actionKPIs.getDisplay_time()
					+ aki.getDisplay_time());

		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once when the listener is built, from the offset and bmpW values at that
		 * moment.
		 */
		int one = offset * 2 + bmpW;// 移动的标准位移
		int two = one * 2;// 移动的标准位移

		// 页卡切换后
		@Override
		public void onPageSelected(int arg0) {

			// Slides the indicator from one*old page to one*new page over 300 ms and keeps it
			// there. With one = 120, going from page 0 to page 2 moves it from 0 to 240.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			switchNav(currIndex);
			animation.setFillAfter(true);
			// 设置平移的时间
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * Opens the same screen as the camera tab, but does not change the selected tab.
	 */
	private class NewsAddListenter implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity_bak.this,
					NewsAddActivity.class);
			startActivity(intent);
		}

	}
}
