/*
 * A plain holder with one public field per column of the message table, named the same as the
 * columns, including the generated _id.
 */
package com.pelderix.roadnews.model;

/**
 * 一条本地保存的消息（数据库message表的一行，见DBManager）
 */
public class MessageModel {
	public int _id;
	public String username;
	public String avatar;
	public String content;
	public String createdAt;
	public String title;
	public String message_type;
	public String newsId;
	public String titleImg;
	public String owner;
	public String news_createdAt;
}
