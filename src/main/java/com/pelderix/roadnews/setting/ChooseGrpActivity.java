/*
 * Screen where a logged-in user picks one of four profile types before setting an avatar. Each of
 * the four images is tied by position to an entry of userTag. Tapping an image shows only its
 * matching check mark and stores that tag, and submit forwards the tag to SetAvatarActivity as
 * "userTag". Users who are not logged in are sent to LoginActivity, and this screen closes without
 * loading its layout.
 */
package com.pelderix.roadnews.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderix.roadnews.LoginActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;

public class ChooseGrpActivity extends Activity {
    private ImageView img1,img2,img3,img4;
    private Button submit;
    private TextView back;
    private String ChooseGrpStr;
    private ImageView right1,right2,right3,right4;
    private ImageView[] rightList,imgList;
    /**
     * Indexed in step with imgList and rightList: index 2, for example, ties img3 and right3 to
     * "zhengtai".
     */
    private String[] userTag={"dashu","yujie","zhengtai","luoli"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		getWindow().peekDecorView();
		
		 if (!UserUtil.isLogin(getApplicationContext())) {
	            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
	            startActivity(intent);
	            finish();
	        }else{
		setContentView(R.layout.activity_choosegrp);
		initView();
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Null until an image is tapped, since initView resets it, so submitting without a
				// choice only shows a toast.
				if (ChooseGrpStr!=null) {
			        Intent intent = new Intent(getApplicationContext(), SetAvatarActivity.class);
			        intent.putExtra("userTag",ChooseGrpStr);
			        startActivity(intent);
			        finish();
				}else{
					Toast.makeText(getApplicationContext(), "请选择一个适合你的属性", Toast.LENGTH_LONG).show();
				}
			}
		});
		}
	}
	private void initView() {
		ChooseGrpStr=null;
		img1=(ImageView)findViewById(R.id.img1);
    	img2=(ImageView)findViewById(R.id.img2);
    	img3=(ImageView)findViewById(R.id.img3);
    	img4=(ImageView)findViewById(R.id.img4);
    	
		submit=(Button) findViewById(R.id.submit);
		right1=(ImageView)findViewById(R.id.right1);
		right2=(ImageView)findViewById(R.id.right2);
		right3=(ImageView)findViewById(R.id.right3);
		right4=(ImageView)findViewById(R.id.right4);
		rightList = new ImageView[]{right1,right2,right3,right4};
		imgList=new ImageView[]{img1,img2,img3,img4};
		for (int i = 0; i < imgList.length; i++) {
			imgList[i].setOnClickListener(new ImgClickListener(i));
		}
		back=(TextView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	 /**
	  * Any index outside 0 to 3 hides all four marks.
	  */
	 private void SetRightVis(int index) {
		for (int i = 0; i < rightList.length; i++) {
			if (i == index) {
		
				rightList[i].setVisibility(View.VISIBLE);
			} else {
		
				rightList[i].setVisibility(View.GONE);
			}
		}
	}
	public class ImgClickListener implements OnClickListener{
		int index;

		/**
		 * Each listener keeps the loop index it was built with, so a click picks the tag by
		 * position rather than from the clicked view.
		 */
		public ImgClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			SetRightVis(index);
			ChooseGrpStr=userTag[index];
			System.out.println(ChooseGrpStr);
		}
		
	}
}
