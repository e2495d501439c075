/*
 * Opens roadnews.db at version 1 and, when the file is first created, builds the message table,
 * whose columns match MessageModel's fields. SQLite generates _id, so rows get an id without one
 * being supplied.
 */
package com.pelderix.roadnews.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建消息表message，列的顺序与DBManager的INSERT一致
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "roadnews.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS message"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR, avatar VARCHAR, content TEXT,"
				+ " createdAt VARCHAR, title VARCHAR, message_type VARCHAR, newsId VARCHAR, titleImg VARCHAR,"
				+ " owner VARCHAR, news_createdAt VARCHAR)");
	}

	/**
	 * Called only when DATABASE_VERSION is higher than the version stored in the database file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
