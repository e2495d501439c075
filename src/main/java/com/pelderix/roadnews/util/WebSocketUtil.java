/*
 * Holds one shared WebSocket client, building a new one and blocking until it connects whenever
 * the current one is missing or closed. Each incoming message is parsed as JSON and routed by its
 * "action" field to the handler registered for that action. An "UploadMedia" reply is also stored
 * for getPath and signals NewsAddActivity. onError and onClose null the instance, so the next
 * getInstance opens a fresh connection.
 */
package com.pelderix.roadnews.util;

import android.util.Log;

import com.pelderix.roadnews.deprecated.NewsAddActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class WebSocketUtil {
	public static String TAG = "WebSocketUtil"; // log日志用
	/**
	 * volatile so that the first, unlocked check sees a client published inside the lock.
	 */
	private volatile static WebSocketClient instance;// 单例模式，防止多次连接socket服务器
	/* actionhandler的map集:KEY:actioncode,VALUE:处理actioncode的actionhandler */
	private static Map<String, IActionHandler> handlerMap = new HashMap<String, IActionHandler>();
	private static String path; // 最近一次UploadMedia的回复，NewsAddActivity的上传任务读取

	public static WebSocketClient getInstance() {
		if (CommonUtil.socketIsClosed(instance)) {
			// 双重加锁
			synchronized (WebSocketUtil.class) {
				try {
					// This second check inside the lock stops two threads that both saw a closed
					// socket from each opening a connection.
					if (CommonUtil.socketIsClosed(instance)) {
						instance = new WebSocketClient(new URI("ws://roadnews.example:8080")) {

							@Override
							public void onOpen(ServerHandshake response) {
								// websocket连接成功，打印log
								Log.e("webSocket:", "onOpen");
							}

							@Override
							public void onMessage(String msg) {
								try {
									// 接收到服务器端响应结果，解析相应数据
									String action = new JSONObject(msg).getString("action");
									if (action.equals("UploadMedia")) {
										NewsAddActivity.setIsEnd();
										// The whole reply text is stored, and it still goes on to
										// any handler registered for UploadMedia below.
										path = msg;
										NewsAddActivity.setIsRunning();
									}
									if(handlerMap.get(action)!=null){
										IActionHandler handler = handlerMap.get(action);
										handler.handleMsg(msg);
									}
								} catch (Exception e) {
									// 忽略包含welcome的消息，其余无法解析或处理出错的消息连同异常打印log
									if(!msg.contains("welcome") )
										Log.e("wsc error:", msg, e);
								}
							}

							@Override
							public void onError(Exception e) {
								e.printStackTrace();
								Log.e(TAG, " on error");
								instance = null;
							}

							@Override
							public void onClose(int code, String reason, boolean remote) {
								// websocket关闭，连接断开提示
								Log.e(TAG, "onClose");
								instance = null;
							}
						};
						// connectBlocking waits for the handshake; if it fails, getInstance can
						// return a client that never connected, or null once onError or onClose
						// has run.
						instance.connectBlocking();
					}
				} catch (Exception e) {
					Log.e(TAG, "webSocket init error");
					e.printStackTrace();
				}
			}
		}

		return instance;
	}

	/**
	 * 注册监听事件
	 * @param action  监听的action
	 * @param handler 该action对应的相关处理
	 */
	public static void registerAction(String action, IActionHandler handler){
		handlerMap.put(action, handler);
	}
	
	public static String getPath() {
		return path;
	}
	
}
