/*
 * Lets the user submit a four-character invite code over the shared WebSocket and, if the code is
 * accepted, moves on to ChooseGrpActivity. initSocket runs on every onResume: it takes the shared
 * client and registers a UseInviteCode callback. That callback stores the raw reply in result and
 * posts USE_INVITE_CODE to myHandler, which reads code from the reply on the activity's thread.
 * Tapping the no-code text goes straight to ChooseGrpActivity and closes this screen.
 */
package com.pelderix.roadnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderix.roadnews.setting.ChooseGrpActivity;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteInputActivity extends Activity {
	private static final int USE_INVITE_CODE = 1;

	private TextView nocodeTv;

	private EditText codeET;
	private ImageView submit;
	private CommonUtil comUtil;
	private ImageView back;
	private String result;
	private WebSocketClient wsc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_inviteinput);
		initView();
	}

	private void initView() {

		comUtil = new CommonUtil(getApplicationContext());
		submit = (ImageView) findViewById(R.id.submit);
		nocodeTv = (TextView) findViewById(R.id.nocodeTv);
		codeET = (EditText) findViewById(R.id.code);
		back = (ImageView) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteInputActivity.this.finish();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends only when exactly four characters are entered; any other length is ignored
				// with no message.
				if (codeET.getText().length() == 4) {
					JSONObject param = new JSONObject();
					try {
						param.put("action", "UseInviteCode");
						param.put("userid", UserUtil.getId(getApplicationContext()));
						param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
						param.put("invcode", codeET.getText().toString());

						Log.e("comment action:", CommonUtil.toAction(param).toString());
						wsc.send(CommonUtil.toAction(param).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		nocodeTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ChooseGrpActivity.class);
				startActivity(intent);
				// Finishes after starting the next screen, so Back does not return to the invite
				// entry.
				finish();
			}
			
		});
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USE_INVITE_CODE:
				Log.e("result", result);

				try {
					// The reply comes from result, which the socket callback sets just before
					// posting this message. Code 200 means the code was accepted; every other code
					// shows the already-used message.
					if (new JSONObject(result).getString("code").equals("200")) {
						comUtil.showToastShort("邀请码有效");
						Intent intent = new Intent(getApplicationContext(),ChooseGrpActivity.class);
						startActivity(intent);
						InviteInputActivity.this.finish();
					} else {
						comUtil.showToastShort("你已经使用过邀请码");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}
		}
	};

	public void initSocket() {
		
		wsc = WebSocketUtil.getInstance();

		WebSocketUtil.registerAction("UseInviteCode", new IActionHandler() {

			@Override
			public void handleMsg(String msg) {
				// The reply is kept in the field, not in the message, so the handler must read it
				// from result.
				result = msg;
				myHandler.sendEmptyMessage(USE_INVITE_CODE);
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("IIA", "on resume");
		// Registering here rather than in onCreate sets wsc before the submit button can be used,
		// and sets the callback up again each time the screen returns to the front.
		initSocket();
	}
	
}
