/*
 * A fragment that holds a five-page swipeable list of news, one page per user tag, under a row of
 * five tab labels and a cursor image that slides to the selected tab. onCreateView inflates the
 * layout and hands it to initView, which places the cursor, builds the pages, sets up the adapter
 * and adds the tab and page listeners. A tab click moves the pager, and each page change recolors
 * the tabs and animates the cursor. The handler and the page list are static, so they are shared
 * across instances and replaced each time a view is built.
 */
package com.pelderix.roadnews;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderix.roadnews.adapter.FragmentAdapter;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.ViewPagerHandler;
import com.pelderix.roadnews.view.DecoratorViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsActivity extends Fragment{
	/**
	 * Replaced on every initView call, and it holds this fragment only through a WeakReference.
	 */
	public   static ViewPagerHandler handler;
	public static DecoratorViewPager vp;
	public static String TAG="NewsActivity";
	public static int themeIndex=0;
	private   static ArrayList<Fragment> mFragmentList;
	private  ViewPager viewPager;
	
	 /**
	  * Index i is the same tag everywhere: tab id, label, page position and the entries of the
	  * color and drawable arrays.
	  */
	 static String[] userTagLetter= new String[]{"all","dashu","yujie","luoli","zhengtai"};
	/**
	 * These four appearance arrays are reordered in place by getUserTagText, so their index no
	 * longer matches the tag once it has run.
	 */
	private  String[] appColor =new String[]{"#2ca1b2","#8a6d8c","#e4b75c","#ef746f","#adbc77"};
	private  int[] Drawable_News_On=new int[]{R.drawable.news_all,R.drawable.news_uncle,R.drawable.news_sis,R.drawable.news_loli,R.drawable.news_boy};
	private  int[] Drawable_Msg_On=new int[]{R.drawable.message_all,R.drawable.message_uncle,R.drawable.message_sis,R.drawable.message_loli,R.drawable.message_boy};
	private  int[] Drawable_Person_On=new int[]{R.drawable.person_all,R.drawable.person_uncle,R.drawable.person_sis,R.drawable.person_loli,R.drawable.person_boy};
	
	private  FragmentAdapter fm;

	String userTag="";
	int []userTagIDs={R.id.userTag1,R.id.userTag2,R.id.userTag3,R.id.userTag4,R.id.userTag5};
	String userTagText[]={"全部","大叔","御姐","萝莉","正太"};
	private int currentItem=0;
	private ImageView imageView;
	private int bmpW;// 图片宽度
	private int offset = 0;// 动画图片偏移量
	int currIndex = 0;// 当前页卡编号
	View view;
	public NewsActivity() {
		Log.e(TAG,"new Activity()");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
   		super.onCreateView(inflater, container, savedInstanceState);
		Log.e(TAG,"onCreateView");
		view=inflater.inflate(R.layout.activity_news, container,false);
		initView(view);
		return view;
	}
   
	@SuppressWarnings({ "deprecation" })
	public void initView(View v) {
		imageView = (ImageView) v.findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.focused1).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the cursor within one fifth of the screen; for example, 1080 px wide with a 100
		// px bitmap gives (216 - 100) / 2 = 58.
		offset = (screenW / 5 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// Sets the resting position under the first tab; the page-change animations shift the
		// cursor relative to this point.
		imageView.setImageMatrix(matrix);// 设置动画初始位置
		handler = new ViewPagerHandler(new WeakReference<NewsActivity>(this));
		viewPager = (ViewPager)v.findViewById(R.id.listPager);
		// The static list is rebuilt on every view creation, so getPage sees the pages of the
		// latest view.
		mFragmentList=new ArrayList<Fragment>();
		// Stored for getUserTagText, which matches it against userTagLetter.
		userTag=UserUtil.getUserTag(getActivity());
		// Adds the pages in tag order so that page position equals tab index; only the first tab
		// starts in the highlight color.
		for(int i=0;i<5;i++){
			TextView tab=(TextView)v.findViewById(userTagIDs[i]);
			tab.setOnClickListener(new UserTagClickListener(i));
			if(i==0){
				 tab.setText(userTagText[i]);
				 tab.setTextColor(getResources().getColor(R.color.appColor));
				 mFragmentList.add(new NewsListActivity(userTagLetter[i]));
				 continue;
			}else{
				 tab.setText(userTagText[i]);
				 mFragmentList.add(new NewsListActivity(userTagLetter[i]));
				 
			}
		}
		setTheme(0);
		fm = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
		viewPager.setAdapter( fm);
        viewPager.setCurrentItem(0);
        // A limit equal to the page count (5) keeps every page alive instead of destroying pages
        // that are off screen.
        viewPager.setOffscreenPageLimit(mFragmentList.size());

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());




	}
	/**
	 * Finds the stored tag's index, moves its color and its three drawables to index 0 and shifts
	 * the earlier entries right by one. It then returns the label, or "" if nothing matches. For
	 * "luoli" (index 3), appColor becomes #ef746f, #2ca1b2, #8a6d8c, #e4b75c, #adbc77. Each call
	 * rotates the arrays again.
	 */
	public String getUserTagText(){
		for(int i=0;i<userTagLetter.length;i++){
			if(userTag.equals(userTagLetter[i])){
				String temp=appColor[i];
				int news_on=Drawable_News_On[i];
				int mes_on=Drawable_Msg_On[i];
				int per_on=Drawable_Person_On[i];
				for(int j=i;j>0;j--){
					appColor[j]=appColor[j-1];
					Drawable_Msg_On[j]=Drawable_Msg_On[j-1];
					Drawable_News_On[j]=Drawable_News_On[j-1];
					Drawable_Person_On[j]=Drawable_Person_On[j-1];
				}
				Drawable_Msg_On[0]=mes_on;
				Drawable_News_On[0]=news_on;
				Drawable_Person_On[0]=per_on;
				appColor[0]=temp;
				setTheme(0);
				return userTagText[i];
			}
		}
		return "";
	}
	/**
	 * A linear search of the most recently built page list, comparing each page's userTag field;
	 * it returns null before any view has been built or when no page matches.
	 */
	public static   NewsListActivity getPage(String userTag){
		if(mFragmentList!=null)
			for(int i=0;i<mFragmentList.size();i++){
				if(userTag.equals(((NewsListActivity)mFragmentList.get(i)).userTag))
					return (NewsListActivity)mFragmentList.get(i);
			}
		else
			return null;
			return null;
				
		
		
	}
	/**
	 * Each tab gets its own listener holding its index. The click clears the other tabs and moves
	 * the pager, and onPageSelected then highlights the chosen tab if the page actually changes.
	 */
	public class UserTagClickListener implements View.OnClickListener{
		int index=0;
		public UserTagClickListener(int index){
			this.index=index;
		}
		@Override
		public void onClick(View v) {
			for(int i=0;i<userTagIDs.length;i++){
				if(i!=index){
					// The lookup goes through the root view stored in onCreateView, so it needs
					// that view to exist.
					TextView t=(TextView)view.findViewById(userTagIDs[i]);
					t.setTextColor(NewsActivity.this.getResources().getColor(R.color.userTagColor));
					t.setBackgroundDrawable(null);
				}
			}
			setTheme(index);
			viewPager.setCurrentItem(index);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * This is one tab slot's width, about screenW / 5; with the numbers above, 58 * 2 + 100 =
		 * 216.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int position) {
			// Resets all five tabs first, then highlights only the one at the selected position.
			for(int i=0;i<5;i++){
				TextView t=(TextView)view.findViewById(userTagIDs[i]);
				 t.setTextColor(NewsActivity.this.getResources().getColor(R.color.userTagColor));
				 t.setBackgroundDrawable(null);
			if(i==position){
				setTheme(i);
				 t.setTextColor(NewsActivity.this.getResources().getColor(R.color.appColor));
			}
			}
			// Moves the cursor from the old slot to the new one; going from page 1 to page 3
			// animates x from 216 to 648. currIndex is updated here so the next move starts where
			// this one ends, and fill-after keeps the cursor in place.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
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
	private  void setTheme(int index){
	}
}
