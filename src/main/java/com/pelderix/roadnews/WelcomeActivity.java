/*
 * An activity that shows a fixed help screen. On creation it registers itself through
 * SysApplication's addActivity, inflates the welcome layout and fills four title and text pairs
 * with hard-coded strings. It colors the title bar from AppTheme.appColor, and its back image
 * closes the screen.
 */
package com.pelderix.roadnews;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.util.SysApplication;

public class WelcomeActivity extends BaseActivity{
	RelativeLayout activityTitle;
	ImageView back;
	TextView   welcomeTitle1,welcomeText1,    welcomeTitle2,welcomeText2,welcomeTitle3,welcomeText3,welcomeTitle4,welcomeText4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers before the layout is set; any later step that fails still leaves this activity
		// in SysApplication's list.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_welcome);
		initView();
	}
	public void initView(){
		welcomeTitle1=(TextView)findViewById(R.id.welcomeTitle1);
		welcomeTitle2=(TextView)findViewById(R.id.welcomeTitle2);
		welcomeTitle3=(TextView)findViewById(R.id.welcomeTitle3);
		welcomeTitle4=(TextView)findViewById(R.id.welcomeTitle4);
		
		welcomeText1=(TextView)findViewById(R.id.welcomeText1);
		welcomeText2=(TextView)findViewById(R.id.welcomeText2);
		welcomeText3=(TextView)findViewById(R.id.welcomeText3);
		welcomeText4=(TextView)findViewById(R.id.welcomeText4);
		// Each title is paired with the text view of the same number, so four fixed sections are
		// shown in order.
		welcomeTitle1.setText("1、人物标签");
		welcomeText1.setText("在这里可以切换人物标签，“科技房产控”大叔，“财经时尚控”御姐，“八卦星座控”萝莉，“游戏动漫控”正太，他们的喜好不仅仅只有这些，更多的等你去发现哦。当然，全部里还有他们没有的精彩~\n");
		welcomeTitle2.setText("2、新闻标签");
		welcomeText2.setText("提供7种标签，疯狂无限点，充分表达你对新闻的态度，点点有惊喜哦\n");
		welcomeTitle3.setText("3、快速评论");
		welcomeText3.setText("根据你点击的标签，推荐跟所点击的标签相关评论，当然，机智的你也可以自己来，说不定某天还会被小编采用做推荐评论哦\n");
		welcomeTitle4.setText("4、沙发置顶");
		welcomeText4.setText("沙发，怎么能没有你的位置？华丽丽的最新评论展示处嘛，绝不埋没你们大（si）秀（B）文（da）采（zhan），哇咔咔\n");
		 activityTitle=(RelativeLayout)findViewById(R.id.activityTitle);
		 // The color is read once at creation, so a later change to AppTheme.appColor shows only
		 // after this activity is created again.
		 activityTitle.setBackgroundColor(AppTheme.appColor);	
		 back=(ImageView)findViewById(R.id.back);
		 back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Closing the activity returns to whatever screen is below it in the back
					// stack.
					finish();
				}
		    });

	}
}
