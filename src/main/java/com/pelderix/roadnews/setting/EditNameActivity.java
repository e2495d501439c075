/*
 * Screen for renaming the current user over the shared WebSocket. The field starts with the
 * "username" extra, and save sends an "UpdateUserInfo" request with the user id, phone, new name
 * and the "grp" extra. The server's reply reaches the IActionHandler registered in initSocket,
 * which stores it in result and posts a message so myHandler handles it on the main thread. Code
 * "200" saves the name, returns it to the caller and closes the screen; "409" reports the name as
 * taken. onDestroy clears the registration so later replies no longer reach this finished screen.
 */
package com.pelderix.roadnews.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelderix.roadnews.BaseActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.deprecated.SettingFragment;
import com.pelderix.roadnews.entity.ActionMsg;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

/**
 * 作用：编辑用户名界面
 */
public class EditNameActivity extends BaseActivity {
    CommonUtil comUtil;
    NetUtil netUtil;

    private RelativeLayout activityTitle;
    private InputMethodManager manager;
    private EditText username;
    private Button save;
    private ImageView back;
    private WebSocketClient wsc;
    public String result;
    private static final int UPDATE_USER_RESULT = 1;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper. Work
     * on the reply therefore runs there rather than on the socket thread.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_USER_RESULT:
                try {
                    JSONObject obj = new JSONObject(result);
                    Log.e("editName", result);
                    // Any other code leaves the screen open with no message, and an unparsable
                    // reply shows "修改失败".
                    if (obj.getString("code").equals("200")) {
                        SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("username", username.getText().toString());
                        editor.commit();
                        // The caller gets the new name both through the "setting" preferences and
                        // as the "username" extra of this result.
                        Intent intent = new Intent(getApplicationContext(), SettingFragment.class);
                        intent.putExtra("username", username.getText().toString());
                        setResult(ActionMsg.UPDTE_USERNAME_CODE, intent);
                        hideKeyboard();
                        finish();

                    } else if (obj.getString("code").equals("409")) {
                        comUtil.showToastShort("用户名已经被别人抢先使用，请换个名字");
                    }
                } catch (Exception e) {
                    comUtil.showToastShort("修改失败");
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_edit_name);
        initView();
        initSocket();

    }

    public void initView() {
        activityTitle = (RelativeLayout) findViewById(R.id.activityTitle);
        // ALWAYS_VISIBLE opens the keyboard on entry and ADJUST_RESIZE shrinks the layout to fit
        // it. This is why both exit paths call hideKeyboard before finish.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        comUtil = new CommonUtil(getApplicationContext());
        netUtil = new NetUtil(getApplicationContext());
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        username = (EditText) findViewById(R.id.username);
        // Requires the launching intent to carry extras; getExtras returns null otherwise and this
        // line throws.
        username.setText(getIntent().getExtras().getString("username"));
        Editable etext = username.getText();
        // Puts the cursor after the last character so typing continues the current name.
        Selection.setSelection(etext, etext.length());
        save = (Button) findViewById(R.id.save);
        save.setTextColor(Color.parseColor(Constants.getAppColor()));
        save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A name equal to the user's phone number is refused locally and never sent.
                if (username.getText().toString().equals(UserUtil.getPhone(getApplicationContext()))) {
                    comUtil.showToast("用户名违法");
                } else {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("action", "UpdateUserInfo");
                        params.put("userid", UserUtil.getId(getApplicationContext()));
                        params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                        params.put("username", username.getText());
                        params.put("grp", getIntent().getStringExtra("grp"));
                        Log.e("Editname", CommonUtil.toAction(params)+"");
                        // This only sends the request; the outcome arrives later through the
                        // "UpdateUserInfo" handler. Any exception thrown while building or sending
                        // the request shows "网络异常".
                        wsc.send(CommonUtil.toAction(params).toString());
                    } catch (Exception e) {
                        comUtil.showToastShort("网络异常");
                    }
                }
            }
        });

    }

    public void initSocket() {
        wsc = WebSocketUtil.getInstance();
        WebSocketUtil.registerAction("UpdateUserInfo", new IActionHandler() {
            @Override
            public void handleMsg(String res) {
                // The reply is written to result before the message is posted, so handleMessage
                // reads the matching text.
                result = res;
                myHandler.sendEmptyMessage(UPDATE_USER_RESULT);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only warns; the screen stays usable even when offline.
        if (!netUtil.isNetworkConnected()) {
            comUtil.showToastShort("网络异常");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebSocketUtil.registerAction("UpdateUserInfo", null);
    }

    private void hideKeyboard() {
        // Dismissing the keyboard needs the focused view's window token, so nothing happens when
        // no view has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
