/*
 * Sets up the settings screen: it tints the title bar with AppTheme.appColor, closes on the back
 * arrow, and on logout clears the user, opens LoginActivity and calls SysApplication.exit(). The
 * screen registers itself with SysApplication in onCreate, so exit reaches this screen too.
 */
package com.pelderix.roadnews.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelderix.roadnews.BaseActivity;
import com.pelderix.roadnews.LoginActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;

/**
 * 作用：设置界面（侧滑菜单的设置入口），退出登录
 */
public class SettingActivity extends BaseActivity {
	private RelativeLayout activityTitle;
	private ImageView back;
	private Button logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		initView();
	}

	public void initView() {
		activityTitle = (RelativeLayout) findViewById(R.id.activityTitle);
		// The colour is read only once here, so a theme change made while this screen is open is
		// not shown.
		activityTitle.setBackgroundColor(AppTheme.appColor);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 登出后关闭所有界面，回到登录界面
				UserUtil.logout(getApplicationContext());
				// LoginActivity is started before exit(), so a screen is already on its way when
				// the registered ones close.
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
				SysApplication.getInstance().exit();
			}
		});
	}
}
