/*
 * Collects client performance data in static shared state and reports it over the shared WebSocket
 * client. Timing records live in actionList: the set*time methods fill in the newest record with a
 * matching name, and sendActionKPI joins all records into comma-separated columns, sends them and
 * clears the list. URL visit counts gather in content_RPV until sendRPV sends and empties it,
 * while sendLaunchKPI sends one code at once. Every message carries the user id and phone read
 * through UserUtil.
 */
package com.pelderix.roadnews.util;

import android.content.Context;
import android.util.Log;

import com.pelderix.roadnews.entity.KPIAction;

import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

/**
 * Describtion:KPI性能统计工具类
 * (1).KPIAPPTime：发送自定义流程时间ACTION过程的action
 * (2).KPIRPV：发送自定义PV数据过程的action
 * (3).KPI：发送普通统计时间action
 */
public class KPIUtil {
	public static String TAG = "KPIUtil"; // log日志用
	/**
	 * Replaced with WebSocketUtil.getInstance() before each send, so a dropped connection is
	 * rebuilt; if that returns null, send throws and the surrounding catch prints it.
	 */
	public WebSocketClient wsc; // socket协议
	private Context context; // 上下文，获取手机信息
	/**
	 * Static, so every KPIUtil instance appends to and flushes the same buffer.
	 */
	public static StringBuilder content_RPV = new StringBuilder(); // 用于保存WebView不同用户访问URL次数的信息 exp:用户1：访问baidu.com 2次//无需加空格
	/**
	 * Static and shared by all instances; entries are edited in place by the set*time methods and
	 * emptied only by sendActionKPI.
	 */
	public static ArrayList<KPIAction> actionList = new ArrayList<KPIAction>(); // KPI中的action对象,用于储存发送时间信息

	/* 构造函数 */
	public KPIUtil(Context cxt) {
		this.context = cxt;

		Log.e(TAG, "KPIUtil on create-------------------------");
	}

	/**
	 * 发送数据：JSONObject KPIRPV
	 * */
	public void sendRPV() {
		try {
			wsc = WebSocketUtil.getInstance();

			if (content_RPV.length() != 0) { // 发送前判断是否有数据（拒绝发送空数据给服务器）
				JSONObject params = new JSONObject();

				// Action设置
				params.put("action", "KPIRPV");

				// KPI类相关KPI数据设置
				params.put("userid", UserUtil.getId(context));
				params.put("phone_num", UserUtil.getPhone(context));
				params.put("content", content_RPV);

				// If send throws, the catch skips the clearing below, so the buffered counts stay
				// for the next sendRPV.
				wsc.send(CommonUtil.toAction(params).toString());
				Log.e(TAG + "__REPORT_RPV", // log日志用
						CommonUtil.toAction(params).toString());
				
				// 发送完及时清零
				content_RPV.delete(0, content_RPV.length());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 发送KPI：JSONObject KPIAPPTime
	 * */
	public void sendActionKPI() {
		if (actionList == null || actionList.size() == 0) { // 非空判断（可省略）
			return;
		}
		/* 设置KPI数据 */
		StringBuilder action_code = new StringBuilder();
		StringBuilder action_name = new StringBuilder();
		StringBuilder send_time = new StringBuilder();
		StringBuilder receive_time = new StringBuilder();
		StringBuilder display_time = new StringBuilder();

		// Each record adds one value to every column, so the n-th entry of each column belongs to
		// the same action; records with codes A and B give cli_action_code "A,B," with a trailing
		// comma.
		for (int i = 0; i < actionList.size(); i++) {
			KPIAction k = actionList.get(i);
			action_code.append(k.code + ",");
			action_name.append(k.action_name + ",");
			send_time.append(k.send_time + ",");
			receive_time.append(k.receive_time + ",");
			display_time.append(k.display_time + ",");
		}
		wsc = WebSocketUtil.getInstance();

		try {
			JSONObject params = new JSONObject();

			// Action设置
			params.put("action", "KPIAPPTime"); // 发送KPIAPPTime(action)

			// KPI类通用数据设置
			params.put("userid", UserUtil.getId(context)); // 用户ID
			params.put("phone_num", UserUtil.getPhone(context)); // 用户手机号
			// Derived from md5 of the user id joined with the current time in milliseconds, so it
			// changes with each send rather than being random.
			params.put("client_action_code", CommonUtil.md5(UserUtil.getId(context) + System.currentTimeMillis())); // 每次随机生成，用于区分唯一性

			// KPI类服务相关数据设置
			params.put("cli_action_code", action_code); // action_code
			params.put("action_name", action_name); // 操作过程
			params.put("send_time", send_time); // 请求事件发送时间
			params.put("receive_time", receive_time); // 响应事件收到时间
			params.put("display_time", display_time); // 显示屏更新时间

			wsc.send(CommonUtil.toAction(params).toString());
			Log.e(TAG + "-----sendActionKPI", CommonUtil.toAction(params).toString()); // log日志用

			// Clearing runs only after a successful send; if building or sending throws, the
			// records stay and go out with later ones.
			actionList.clear(); // 发送完及时清零

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在actionList取出最后一个name为指定字符串的action，并设置（定义为发送）发起时间
	 */
	public void setSendtime(String actionname, long time) {
		// Scanning from the end makes the newest record with that name win; a name not in the list
		// is ignored.
		for (int i = actionList.size() - 1; i >= 0; i--) {
			KPIAction k = actionList.get(i);
			if (k.action_name.equals(actionname)) {
				k.send_time = String.valueOf(time);
				break;
			}
		}
	}

	/**
	 * 在actionList取出最后一个name为指定字符串的action，并设置（定义为接收）响应时间
	 */
	public void setReceivetime(String actionname, long time) {
		String receivetime = String.valueOf(time); // 请求到的系统时间
		for (int i = actionList.size() - 1; i >= 0; i--) {
			KPIAction k = actionList.get(i);
			if (k.action_name.equals(actionname)) {
				// Matches are walked newest to oldest, shifting times back: with records [A(-1),
				// B(200)] and time 300, B becomes 300, the carried 200 fills A, and the loop
				// stops. If no match holds -1, the oldest carried value is dropped.
				if (k.receive_time.equals("-1")) { // 未设置值（-1）就赋值
					k.receive_time = receivetime;
					break;
				} else {// 接收时间已经赋值，保存上一次的值，腾出本次空间
					String last = k.receive_time;
					k.receive_time = receivetime;
					receivetime = last;
				}

			}
		}
	}

	/**
	 * 在actionList取出最后一个name为指定字符串的action，并设置（定义为展示）更新时间
	 */
	public void setDisplaytime(String actionname, long time) {
		// As in setSendtime, only the newest matching record is overwritten.
		for (int i = actionList.size() - 1; i >= 0; i--) {
			KPIAction k = actionList.get(i);
			if (k.action_name.equals(actionname)) {
				k.display_time = String.valueOf(time);
				break;
			}
		}
	}

	/**
	 * 发送KPI：JSONObject KPI
	 * */
	public void sendLaunchKPI(String codeLaunch) {
		// Nothing is buffered here: the code is sent as soon as this method is called.
		wsc = WebSocketUtil.getInstance();
		try {
			JSONObject params = new JSONObject();
			params.put("action", "KPI"); // KPI类（普通统计）KPI数据设置
			params.put("userid", UserUtil.getId(context));
			params.put("phone_num", UserUtil.getPhone(context));
			params.put("client_action_code", CommonUtil.md5(UserUtil.getId(context) + System.currentTimeMillis()));
			params.put("code", codeLaunch);

			wsc.send(CommonUtil.toAction(params).toString());
			Log.e(TAG + "-----sendLaunchKPI", CommonUtil.toAction(params).toString()); // log日志用
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
