/*
 * Signs a user in with a phone number and a verification code sent over the shared websocket. The
 * two buttons build GETVALIDKEY and SIGNUPORLOGIN requests and pass them to send, which drops them
 * with a toast when the network or the socket is down. Replies arrive through handlers registered
 * in onResume. These store the raw text and post a code to myHandler, so parsing runs on the main
 * thread. A successful login is saved through UserUtil and then leads to onboarding or
 * MainActivity. An intent carrying a name extra skips the form and goes straight to onboarding.
 */
package com.pelderix.roadnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelderix.roadnews.entity.ActionMsg;
import com.pelderix.roadnews.model.UserModel;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

/**
 * 手机号+验证码登录（首次登录即注册）。用户名仍是手机号的用户登录后进入新用户引导：
 * 邀请码 -> 选择属性 -> 设置昵称头像 -> 主界面
 */
public class LoginActivity extends Activity {
	public static String TAG = "LoginActivity";
	/**
	 * Codes posted to myHandler by the socket handlers in onResume, so that replies are parsed on
	 * the main thread.
	 */
	private static final int GET_VALIDKEY = 1;
	private static final int SIGNUP_OR_LOGIN = 2;

	private EditText phoneET;
	private EditText keyET;
	private Button getKey;
	private Button login;
	private CommonUtil comUtil;
	private NetUtil netUtil;
	private WebSocketClient wsc;
	/**
	 * Latest raw reply text for each action, written by the socket handler just before it posts
	 * its code.
	 */
	private String keyResult;
	private String loginResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		comUtil = new CommonUtil(getApplicationContext());
		netUtil = new NetUtil(getApplicationContext());
		// 已登录，但用户名还是手机号（MainActivity带name和avatar启动）：直接进入新用户引导
		if (getIntent().hasExtra("name")) {
			startOnboarding();
			return;
		}
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		phoneET = (EditText) findViewById(R.id.phone);
		keyET = (EditText) findViewById(R.id.validkey);
		getKey = (Button) findViewById(R.id.getKey);
		login = (Button) findViewById(R.id.login);

		getKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneET.getText().toString().trim();
				if (phone.equals("")) {
					comUtil.showToastShort("请输入手机号");
					return;
				}
				try {
					JSONObject param = new JSONObject();
					param.put("action", ActionMsg.GETVALIDKEY);
					param.put("phone_num", phone);
					send(param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneET.getText().toString().trim();
				String key = keyET.getText().toString().trim();
				if (phone.equals("") || key.equals("")) {
					comUtil.showToastShort("请输入手机号和验证码");
					return;
				}
				try {
					JSONObject param = new JSONObject();
					param.put("action", ActionMsg.SIGNUPORLOGIN);
					param.put("phone_num", phone);
					param.put("validkey", key);
					send(param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Checks the network first, then the shared socket. Either failure shows the same toast, and
	 * the request is dropped rather than queued.
	 */
	private void send(JSONObject param) {
		if (!netUtil.isNetworkConnected()) {
			comUtil.showNetExceptionToast();
			return;
		}
		wsc = WebSocketUtil.getInstance();
		if (CommonUtil.socketIsClosed(wsc)) {
			comUtil.showNetExceptionToast();
			return;
		}
		Log.e(TAG, CommonUtil.toAction(param).toString());
		wsc.send(CommonUtil.toAction(param).toString());
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VALIDKEY:
				try {
					if (new JSONObject(keyResult).getString("code").equals("200")) {
						comUtil.showToastShort("验证码已发送");
					} else {
						comUtil.showToastShort("获取验证码失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SIGNUP_OR_LOGIN:
				try {
					JSONObject obj = new JSONObject(loginResult);
					if (obj.getString("code").equals("200")) {
						// A 200 reply must carry the user under content. A missing field throws
						// inside loginDone; the error is only printed and the form stays open.
						loginDone(obj.getJSONObject("content"));
					} else {
						comUtil.showToastShort("验证码错误");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 保存登录用户到本地，再进入引导或主界面
	 */
	private void loginDone(JSONObject user) throws Exception {
		// All fields are read before UserUtil.login, so a reply that lacks any of them stores
		// nothing.
		UserModel u = new UserModel();
		u.id = user.getString("_id");
		u.username = user.getString("username");
		u.avatar = user.getString("avatar");
		u.grp = user.getString("grp");
		String phone = user.getString("phone_num");
		UserUtil.login(getApplicationContext(), phone, u);

		// isNameRight is checked after saving, so it sees the user that was just stored.
		if (!UserUtil.isNameRight(getApplicationContext())) {
			startOnboarding();
		} else {
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}
	}

	private void startOnboarding() {
		startActivity(new Intent(LoginActivity.this, InviteInputActivity.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handlers are registered on every resume, so returning to this screen installs them again
		// for both actions.
		WebSocketUtil.registerAction(ActionMsg.GETVALIDKEY, new IActionHandler() {
			@Override
			public void handleMsg(String msg) {
				keyResult = msg;
				myHandler.sendEmptyMessage(GET_VALIDKEY);
			}
		});
		WebSocketUtil.registerAction(ActionMsg.SIGNUPORLOGIN, new IActionHandler() {
			@Override
			public void handleMsg(String msg) {
				loginResult = msg;
				myHandler.sendEmptyMessage(SIGNUP_OR_LOGIN);
			}
		});
	}
}
