/*
 * Keeps the login session in the private "setting" SharedPreferences file and reads it back. login
 * writes the phone, id, name, avatar and grp with a "login" flag; logout blanks only the phone and
 * resets the flag. Getters return an empty string for a missing key, and isLogin needs the flag
 * plus a non-empty id, name and phone. Every method reloads the same file, so calls can come in
 * any order.
 */
package com.pelderix.roadnews.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelderix.roadnews.model.UserModel;

/**
 * 用户验证相关工具类
 */
public class UserUtil {
	/**
	 * Shared by all the static methods and reassigned on each call; it only holds the most
	 * recently loaded preferences.
	 */
	static SharedPreferences prefs;

	/* 验证登录用户，只需调用这个即可 */
	public static boolean isLogin(Context thisContext) {
		boolean loginState = false;

		prefs = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String loginOrNot = prefs.getString("isLogin", "none_login");
		String userid = prefs.getString("userid", "");
		String username = prefs.getString("username", "");
		String phone = prefs.getString("phone", "");

		// Because logout empties the phone, a logged-out user fails this check even though userid
		// and username are still stored.
		if (loginOrNot.equals("login") && !userid.equals("") && !username.equals("") && !phone.equals("")) {
			loginState = true;
		}

		return loginState;
	}

	/**
	 * 验证是否首次启动
	 * */
	public static boolean isFirstStart(Context thisContext) {
		boolean firstState = true;

		prefs = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// A missing key defaults to "yes", so only an explicit "no" ends the first-start state.
		String firstOrNot = prefs.getString("isFirstStart", "yes");

		if (firstOrNot.equals("no")) {
			firstState = false;
		}

		return firstState;
	}

	/**
	 * 验证用户名是否不同于手机号（true: 用户名不是手机号 false: 用户名与手机号相同）
	 * */
	public static boolean isNameRight(Context thisContext) {
		prefs = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String name = prefs.getString("username", "");
		String phone = prefs.getString("phone", "");

		// Two missing values are both empty and equal, giving false; after logout the phone is
		// empty, so any non-empty stored name gives true.
		return name.equals(phone) ? false : true;
	}

	public static String getPhone(Context thisContext) {
		prefs = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String phone = prefs.getString("phone", "");
		return phone;
	}

	public static String getId(Context thisContext) {
		prefs = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String userid = prefs.getString("userid", "");
		return userid;
	}

	public static String getAvatar(Context thisContext) {
		prefs = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String avatar = prefs.getString("avatar", "");
		return avatar;
	}

	public static String getUsername(Context thisContext) {
		prefs = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String username = prefs.getString("username", "");
		return username;
	}

	/**
	 * Describtion:返回用户标签（保存在grp中）
	 */
	public static String getUserTag(Context thisContext) {
		prefs = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The tag is read from the "grp" key, the same value getGrp returns.
		String usertag = prefs.getString("grp", "");
		return usertag;
	}

	/*
	 * 返回grp的值
	 */
	@SuppressWarnings("unused")
	private static String getGrp(Context thisContext) {
		prefs = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String grp = prefs.getString("grp", "");
		return grp;
	}

	/**
	 * Describtion:点击登录按钮时 登陆用户
	 */
	public static void login(Context thisContext, String phone, UserModel u) {
		SharedPreferences.Editor editor = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		editor.putString("isLogin", "login");
		editor.putString("phone", phone);
		editor.putString("userid", u.id);
		editor.putString("username", u.username);
		editor.putString("avatar", u.avatar);
		editor.putString("grp", u.grp);
		// commit writes synchronously, so isLogin sees the new state as soon as this call returns.
		editor.commit();
	}

	/**
	 * Describtion:点击登出按钮时 登出用户
	 */
	public static void logout(Context thisContext) {
		SharedPreferences.Editor editor = thisContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		// Only the phone and the flag change; userid, username, avatar and grp stay stored, so
		// getId still returns the old id after logout.
		editor.putString("phone", "");
		editor.putString("isLogin", "none_login");
		editor.commit();
	}

}
