/*
 * Sends one piece of content to one of several share SDKs: a title, description, link, image URL
 * and thumbnail bitmap, all fixed at construction. The constructor creates and registers the
 * WeChat, Weibo and Tencent clients, so it must run before share. share takes a type code from 0
 * to 4 and dispatches to a builder for that channel, which packs the stored fields into that SDK's
 * request type and hands it to the client. sendShareData separately reports a share as a JSON
 * action over the shared WebSocket connection.
 */
package com.pelderix.roadnews.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public class AndroidShareUtil {

	public static String TAG = "AndroidShareUtil";

	/**
	 * Serves as the Weibo and WeChat thumbnail and as the Weibo image, while QQ and QZone use
	 * shareImgURL instead.
	 */
	public Bitmap thumpBitmap;
	private Activity activity;
	private String title;
	private String desc;
	private String redirectURL;
	private String shareImgURL;
	private IWeiboShareAPI mWeiboShareAPI = null;
	public static final int SHARE_WEIBO = 0;
	public static final int SHARE_WX_SESSION = 1;
	public static final int SHARE_WX_TIMELINE = 2;
	public static final int SHARE_QQ = 3;
	public static final int SHARE_QZONE = 4;
	/** 分享到QQ时传入的 cflag 值 */
	private int mExtarFlag = 0x00;

	private IWXAPI wxApi;
	private Tencent mTencent;
	private WebSocketClient wsc;
	
	public AndroidShareUtil(Activity activity, String title, String desc,
			String shareURL, String shareImgURL, Bitmap bitmap) {
		this.activity = activity;
		this.title = title;
		this.desc = desc;
		this.redirectURL = shareURL;
		thumpBitmap = bitmap;
		this.shareImgURL = shareImgURL;

		// The WeChat and Weibo clients are each registered here, once per instance, before any
		// request is sent.
		wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
		// 注册第三方应用到微博客户端
		mWeiboShareAPI.registerApp();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
	}

	/**
	 * The codes match the first five positions of AndroidShare; any other value is ignored.
	 */
	public void share(int shareType) {
		switch (shareType) {
		case SHARE_WEIBO:
			// 检查微博客户端环境是否正常，否则提示用户
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				// Clients reporting 10351 or more get the combined text, page and image message;
				// older ones get the page-only message.
				if (supportApi >= 10351) {
					sendMultiMessage();
				} else {
					sendSingleMessage();
				}
			} else {
				Toast.makeText(activity, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case SHARE_WX_SESSION:
			wechatShare(0);
			break;

		case SHARE_WX_TIMELINE:
			wechatShare(1);
			break;

		case SHARE_QQ:
			shareToQQ();
			break;

		case SHARE_QZONE:
			shareToQQZone();
			break;

		default:
			break;
		}
	}

	/**
	 * 同时分享文本、网页和图片到微博。
	 */
	private void sendMultiMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();
		weiboMessage.mediaObject = getWebpageObj();
		weiboMessage.imageObject = getImageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(activity, request);
	}

	/**
	 * 只分享网页到微博。
	 */
	private void sendSingleMessage() {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();

		WebpageObject mediaObject = getWebpageObj();
		weiboMessage.mediaObject = mediaObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(activity, request);
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// Each call produces a fresh GUID, so every request builds its own page object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = desc;
		mediaObject.setThumbImage(thumpBitmap);
		mediaObject.actionUrl = redirectURL;
		return mediaObject;
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = title;
		return textObject;
	}

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(thumpBitmap);
		return imageObject;
	}

	private void wechatShare(int flag) {

		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = redirectURL;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;
			msg.setThumbImage(thumpBitmap);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;

			// flag 0 posts to a chat session; any other value, including 1 from share, posts to
			// the timeline.
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;

			wxApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}

	}

	private void shareToQQZone() {

		Bundle params = new Bundle();
		// QZone takes its images as a list, here holding the single shareImgURL, while shareToQQ
		// passes the same URL as a plain string.
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", desc);
		params.putString("targetUrl", redirectURL);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareImgURL);		
		params.putStringArrayList("imageUrl", imageUrls);

		mTencent.shareToQzone(activity, params, new BaseUiListener());
	}

	public void shareToQQ(){
		final Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl",redirectURL);
		params.putString("summary", desc);
		params.putString("imageUrl", shareImgURL);
		params.putInt("req_type", 1);
		params.putInt("cflag", mExtarFlag);

		// No listener is passed, so unlike the QZone path, the outcome of a QQ share is not
		// logged.
		mTencent.shareToQQ(activity, params, null);
	}

	/**
	 * Only logs the outcome; doComplete is an empty hook that a subclass can override to act on a
	 * successful response.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Log.e(TAG, "return yes " + response);
			doComplete(response);
		}

		protected void doComplete(Object values) {

		}

		@Override
		public void onError(UiError e) {
			Log.e(TAG, "return error ");
		}

		@Override
		public void onCancel() {
			Log.e(TAG, "result cancel ");
		}
	}
	
	/**
	 * Builds a JSON report holding the user id, the phone number and the channel as kpi. It wraps
	 * the report with CommonUtil.toAction and sends it on the socket from WebSocketUtil. Any
	 * exception, from building the JSON or from sending, is printed and swallowed, so callers get
	 * no failure signal.
	 */
	public void sendShareData(int channel){
		try {
			wsc = WebSocketUtil.getInstance();
			JSONObject json = new JSONObject();
			json.put("action", "ShareNews");
			json.put("userid", UserUtil.getId(activity));
			json.put("phone_num", UserUtil.getPhone(activity));
			json.put("kpi", channel);
			wsc.send(CommonUtil.toAction(json).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
