/*
 * A plain holder of the signed-in user's id, username, avatar and grp fields.
 */
package com.pelderix.roadnews.model;

/**
 * 登录用户（UserUtil.login的参数）
 */
public class UserModel {
	public String id;
	public String username;
	public String avatar;
	public String grp;
}
