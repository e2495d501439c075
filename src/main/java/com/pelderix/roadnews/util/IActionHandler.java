/*
 * Callback receiving the raw server message for a registered action.
 */
package com.pelderix.roadnews.util;

/**
 * Describtion:接收到指定action后的响应操作
 */

public interface IActionHandler {
	void handleMsg(String msg);
}
