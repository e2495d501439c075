/*
 * Central static configuration: endpoint and app-ID strings, storage paths, mutable colour and
 * drawable settings, shared KPI records, and Universal Image Loader display options with a
 * listener that fades images in on first display. Every field is static, so a change made through
 * a setter is visible to every caller in the process.
 */
package com.pelderix.roadnews.entity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.pelderix.roadnews.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Constants {
	public static final String PLATFORM = "0";
	
	public static final String UPDATEURL = "http://download.app-host.example/download.php";

	public static final String WEBSOCKETURL = "ws://app-host.example:8080";
	
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	public static final int SKIP = 10;

	public static final String SHARE_URL = "http://m.share-host.example/main/getnews/";

	/**
	 * Resolved once when the class loads; DownloadTask uses it as its download folder and creates
	 * it if it is missing.
	 */
	public static final String APP_DIRNAME = Environment
			.getExternalStorageDirectory() + File.separator + "roadnews";
	
    public static final String SETTING = "setting";
	/**
	 * This colour string is separate from AppTheme.appColor; setAppColor changes only this field.
	 */
	public static String AppColor = "#DE302F";
	public static void setAppColor(String mark) {
		AppColor = mark;
	}
	
	//底部导航下单按钮drawable
	private static int Drawable_News_On = R.drawable.news_uncle;
	private static int Drawable_Msg_On = R.drawable.message_uncle;
	private static int Drawable_Per_On = R.drawable.person_uncle;
	
	public static int getDrawable_News_On() {
		return Drawable_News_On;
	}
	public static void setDrawable_News_On(int mark) {
		Drawable_News_On = mark;
	}
	public static int getDrawable_Msg_On() {
		return Drawable_Msg_On;
	}
	public static void setDrawable_Msg_On(int mark) {
		Drawable_Msg_On = mark;
	}
	public static int getDrawable_Per_On() {
		return Drawable_Per_On;
	}
	public static void setDrawable_Per_On(int mark) {
		Drawable_Per_On = mark;
	}
	
	//获取颜色
	public static String getAppColor() {
		return AppColor;
	}

	/**
	 * These four records are single shared instances, so overlapping measurements of the same
	 * action overwrite each other's times.
	 */
	public static ActionKPI getnewlist_new_kpi = new ActionKPI(); // 获取Newlist的KPI
	public static ActionKPI getnew_kpi = new ActionKPI(); // 获取具体新闻的KPI
	public static ActionKPI getnewlist_old_kpi = new ActionKPI(); // 获取Newlist的KPI
	public static ActionKPI getcommentlist_kpi = new ActionKPI(); // 获取CommentList的KPI

	public static String fileFolder = Environment.getExternalStorageDirectory()
			.getPath() + "/TestRecord";
	
	
	/** 程序运行需要服务器上创建的用户名和密码 */
	/** 用户名 */
	public static final String USRENAME = "YOUR_USERNAME";
	/** 密码 */
	public static final String PASSWORD = "YOUR_PASSWORD";

	/**
	 * Images are cached in memory and on disk, and EXIF orientation is honoured. The stub, empty
	 * and error drawables are shown while loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all listener instances share one record of URIs already
		 * animated; nothing removes entries, so each URI fades in at most once per process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap does nothing; otherwise the view is cast to ImageView, so attaching
			// this listener to another view type throws ClassCastException.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
	}
}
