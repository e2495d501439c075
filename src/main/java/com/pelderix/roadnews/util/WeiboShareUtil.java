/*
 * Shares a news item to Weibo through the Weibo SDK. The constructor creates and registers the
 * share API and keeps the title, description, link and thumbnail. share checks the installed
 * client, then sends either a text-plus-webpage message or, for older clients, a webpage-only one,
 * and shows a toast when the client cannot take SDK shares. Both request kinds use the current
 * time in milliseconds as their transaction id and build a new webpage object each time.
 */
package com.pelderix.roadnews.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * Describtion:微博分享功能工具类
 * 使用时:创建该对象（传入activity、标题、描述、链接和缩略图），
 * 需要setOnClickListener的地方调用 shareUtil.share()实现分享到微博的操作
 * 
 * */

public class WeiboShareUtil {
	private IWeiboShareAPI mWeiboShareAPI = null;
	private Activity activity;
	private String redirectURL;
	private String title;
	private String desc;
	private Bitmap thumpBitmap;
	
	// 构造函数：传入上下文activity和新闻分享描述
	public WeiboShareUtil(Activity activity, String title, String desc, String URL, Bitmap bitmap) {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
		// Registration runs in the constructor, so every instance is registered before share can
		// be called.
		mWeiboShareAPI.registerApp();
		this.activity = activity;
		this.title = title;
		this.desc = desc;
		this.redirectURL = URL;
		this.thumpBitmap = bitmap;
	}

	/**
	 * 执行分享操作
	 * */
	public void share() {
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			// Clients reporting 10351 or higher get the multi-part message; lower ones get the
			// single webpage message, which leaves out the title text object.
			if (supportApi >= 10351) {
				sendMultiMessage();
			} else {
				sendSingleMessage();
			}

		} else {
			Toast.makeText(activity, "微博客户端未安装，或微博客户端不支持 SDK分享或微博客户端是非官方版本。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 多组件分享 暂时为文本和网页链接的分享方式（扩展分享内容在该方法获取）
	 * */
	private void sendMultiMessage() {
		// 1.初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// 文本
		weiboMessage.textObject = getTextObj();
		
		// 网页
		weiboMessage.mediaObject = getWebpageObj();
		
		// 2.初始化微博分享的请求模版请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the id of this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3.发送请求
		mWeiboShareAPI.sendRequest(activity, request);
	}

	/**
	 * 发送单个微博分享（只分享网页消息）
	 * */
	private void sendSingleMessage() {
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getWebpageObj();
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(activity, request);
	}

	/** 
     * 创建多媒体（网页）消息对象。
	 * */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A new GUID on each call, so repeated shares never reuse an identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = desc;
		// Uses the bitmap given to the constructor; sharing a different thumbnail needs a new
		// instance.
		mediaObject.setThumbImage(thumpBitmap);
		
		mediaObject.actionUrl = redirectURL;
		
		return mediaObject;
	}
	
	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// The text part holds only the title; desc is sent only inside the webpage object.
		textObject.text = title;

		return textObject;
	}
}
