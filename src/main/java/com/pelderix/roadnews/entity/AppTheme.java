/*
 * Global theme state. setTheme(type) copies the entry at index type from five parallel arrays into
 * the public colour and drawable fields that other code reads. A separate static flag is set and
 * read through setMoney and getMoney.
 */
package com.pelderix.roadnews.entity;

import android.graphics.Color;

import com.pelderix.roadnews.R;

public class AppTheme {
	
	public static int appColor = Color.parseColor("#2ca1b2");
	public static int bottomNavImg1 = R.drawable.news;
	public static int bottomNavImg2 = R.drawable.message;
	public static int bottomNavImg3 = R.drawable.person;
	public static int listImg =R.drawable.list1;
	/**
	 * The five arrays are parallel and have five entries each, so one index from 0 to 4 picks a
	 * matching colour, three navigation icons and a list image.
	 */
	private static String appColors[] = {"#2ca1b2","#8a6d8c","#e4b75c","#ef746f","#adbc77"};
	private static int bottomNavDrawables1[]={R.drawable.news_all, R.drawable.news_uncle, R.drawable.news_sis, R.drawable.news_loli, R.drawable.news_boy};
	private static int bottomNavDrawables2[]={R.drawable.message_all, R.drawable.message_uncle, R.drawable.message_sis, R.drawable.message_loli, R.drawable.message_boy};
	private static int bottomNavDrawables3[]={R.drawable.person_all, R.drawable.person_uncle, R.drawable.person_sis, R.drawable.person_loli, R.drawable.person_boy};
	private static int listImgs[] = {R.drawable.list1, R.drawable.list2, R.drawable.list3, R.drawable.list4, R.drawable.list5};
	public static int theme=0;
	
	/**
	 * A type outside 0–4 throws ArrayIndexOutOfBoundsException after theme has already been set,
	 * leaving theme out of step with the other fields.
	 */
	public static void setTheme(int type){
		theme =type;
	  appColor = Color.parseColor(appColors[type]);
	  bottomNavImg1 = bottomNavDrawables1[type];
	  bottomNavImg2 = bottomNavDrawables2[type];
	  bottomNavImg3 = bottomNavDrawables3[type];
	  listImg=listImgs[type];
	}
	public static Boolean isMoney = false;
	
	public static void setMoney(Boolean mark) {
		isMoney = mark;
	}
	
	public static Boolean getMoney() {
		return isMoney;		
	}
}
