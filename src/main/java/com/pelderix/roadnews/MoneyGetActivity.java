/*
 * Shows a cash-claim code received in the "code" extra as comma-separated parts: the code, a
 * second value for vaildnum and an expiry date, with a back button that finishes the activity.
 * ToDBC is a standalone static helper that turns full-width characters into their ASCII forms.
 */
package com.pelderix.roadnews;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.SysApplication;

/**
 * 领取现金页面
 */
public class MoneyGetActivity extends Activity {
	private ImageView back;
	private RelativeLayout activityTitle;
	private TextView detail;
	private TextView dead;
    private TextView codenum;
	private TextView vaildnum;
	private String[] code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_moneyget);
		this.initView();

	}

	private void initView() {
		dead = (TextView) findViewById(R.id.dead);
		detail = (TextView) findViewById(R.id.detail);
		System.out.println(getIntent().getStringExtra("code"));
		// The extra must exist and split into at least three parts; "x,y,z" gives "x" for codenum,
		// "y" for vaildnum and "z" for the expiry date.
		code=(getIntent().getStringExtra("code").split(","));

		activityTitle = (RelativeLayout) findViewById(R.id.activityTitle);

		back = (ImageView) findViewById(R.id.back);

		activityTitle.setBackgroundColor(AppTheme.appColor);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		codenum = (TextView) findViewById(R.id.codenum);
		codenum.setText(code[0]);
		vaildnum = (TextView) findViewById(R.id.vaildnum);
		vaildnum.setText(code[1]);
		dead.setText("有效期截止" + CommonUtil.toStardarDay(code[2]));

	}

	/**
	 * Maps the ideographic space 12288 to an ASCII space and lowers each char from 65281 to 65374
	 * by 65248, so '！' (65281) becomes '!' (33); other chars stay unchanged.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

}
