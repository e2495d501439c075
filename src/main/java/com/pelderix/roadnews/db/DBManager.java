/*
 * Stores and reads rows of the message table. add inserts a batch of MessageModel objects in one
 * transaction; query, queryMessage and queryTheCursor read rows back newest first by _id.
 * queryMessage returns only a page of rows, and only those with no owner or owned by the current
 * user id. The constructor opens one writable handle through DBHelper, every method uses it, and
 * closeDB must be the last call.
 */
package com.pelderix.roadnews.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelderix.roadnews.model.MessageModel;
import com.pelderix.roadnews.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	public String TAG = "DBManager";
	private DBHelper helper;
	/**
	 * Opened once in the constructor and shared by every method; it stays open until closeDB.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept so queryMessage can look up the current user id each time it runs rather than once at
	 * construction.
	 */
	private Context context;
	
	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
		this.context = context;
	}

	/**
	 * add messages
	 * 
	 * @param messages
	 */
	public void add(List<MessageModel> messages) {
		db.beginTransaction();	// 开始事务
		try {
			for (MessageModel message : messages) {
				// The first column gets null and the ten placeholders bind by position, so the
				// array order must follow the table's column order, not the order of the fields in
				// MessageModel.
				db.execSQL("INSERT INTO message VALUES(null, ?, ?, ? , ? , ?, ?, ?, ?, ?, ?)",	// 插入数据库
					new Object[]{message.username, message.avatar, message.content, 
						message.createdAt, message.title, message.message_type, 
						message.newsId, message.titleImg, message.owner, message.news_createdAt});
			}
			db.setTransactionSuccessful();	// 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			// Running in finally means a throwing insert ends the transaction without the success
			// flag, so the whole batch rolls back and none of it is kept; an empty list commits
			// nothing.
			db.endTransaction();		// 处理完成
		}
	}	
	
	/**
	 * query all messages, return list
	 * 
	 * @return List<MessageModel>
	 */
	public List<MessageModel> query() {
		ArrayList<MessageModel> messages = new ArrayList<MessageModel>();
		Cursor c = queryTheCursor();	//获取游标,获取表中的所有数据
		while (c.moveToNext()) {	//移动到数据对象中
			MessageModel message = new MessageModel();			
			message._id = c.getInt(c.getColumnIndex("_id"));
			message.username = c.getString(c.getColumnIndex("username"));
			message.avatar = c.getString(c.getColumnIndex("avatar"));
			message.content = c.getString(c.getColumnIndex("content"));
			message.createdAt = c.getString(c.getColumnIndex("createdAt"));
			message.title = c.getString(c.getColumnIndex("title"));
			message.titleImg = c.getString(c.getColumnIndex("titleImg"));
			message.message_type = c.getString(c.getColumnIndex("message_type"));
			message.newsId = c.getString(c.getColumnIndex("newsId"));
			message.news_createdAt = c.getString(c.getColumnIndex("news_createdAt"));
			messages.add(message);
		}
		c.close();	//查询完毕关闭游标
		return messages;	//返回数据集合
	}
	 
	/**
	 * query a page of messages that have no owner or belong to the current user
	 * 
	 * @return List<MessageModel>
	 */
	public List<MessageModel> queryMessage(int limit, int offset) {
		ArrayList<MessageModel> messages = new ArrayList<MessageModel>();
		// A null owner marks a message shown to every user; other rows match only when owner
		// equals the user id as a string. Newest first, so limit 10 offset 20 returns the 21st to
		// 30th newest matching rows.
		Cursor c = db.rawQuery("SELECT * FROM message WHERE owner is null or owner=? order by _id desc limit "+limit+" offset "+offset,
				new String[]{String.valueOf(UserUtil.getId(context))});
		while (c.moveToNext()) {	//移动到数据对象中
			MessageModel message = new MessageModel();			
			message._id = c.getInt(c.getColumnIndex("_id"));
			message.username = c.getString(c.getColumnIndex("username"));
			message.avatar = c.getString(c.getColumnIndex("avatar"));
			message.content = c.getString(c.getColumnIndex("content"));
			message.createdAt = c.getString(c.getColumnIndex("createdAt"));
			message.title = c.getString(c.getColumnIndex("title"));
			message.titleImg = c.getString(c.getColumnIndex("titleImg"));
			message.message_type = c.getString(c.getColumnIndex("message_type"));
			message.newsId = c.getString(c.getColumnIndex("newsId"));
			message.owner = c.getString(c.getColumnIndex("owner"));
			message.news_createdAt = c.getString(c.getColumnIndex("news_createdAt"));
			messages.add(message);
		}
		c.close();	//查询完毕关闭游标
		return messages;	//返回数据集合
	}

	/**
	 * query all messages, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it, as query does after reading every
		// row.
		Cursor c = db
				.rawQuery("SELECT * FROM message order by _id desc", null);
		return c;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		// Closes the shared handle, and no method reopens it, so every later call on this manager
		// uses a closed database.
		db.close();
	}
}
