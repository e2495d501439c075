/*
 * Drives the auto-rotating banner of NewsActivity. Each MSG_UPDATE_IMAGE moves the static pager
 * one page on and posts the next update MSG_DELAY milliseconds later, MSG_BREAK_SILENT restarts
 * that cycle, and MSG_PAGE_CHANGED syncs the page counter from msg.arg1. The activity is held only
 * weakly, and the queue checked and refilled is NewsActivity.handler.
 */
package com.pelderix.roadnews.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelderix.roadnews.NewsActivity;

import java.lang.ref.WeakReference;

/**
 * Describtion:轮播图的消息处理线程
 */

public class ViewPagerHandler extends Handler {
	private static String LOG_TAG = "ViewPagerHandler";

	// 消息动作，图片轮播
	public static final int MSG_UPDATE_IMAGE = 1;
	/**
	 * No case handles this value, so it only triggers the removal of pending updates below, which
	 * stops rotation until MSG_BREAK_SILENT arrives.
	 */
	public static final int MSG_KEEP_SILENT = 2;
	protected static final int MSG_BREAK_SILENT = 3;
	public static final int MSG_PAGE_CHANGED = 4;

	// 轮播间隔时间
	public static final long MSG_DELAY = 3000;

	// 使用Weakreference管理防止内存溢出
	private WeakReference<NewsActivity> weakReference;
	/**
	 * Counts up without wrapping; MSG_PAGE_CHANGED resets it to the page actually shown.
	 */
	private int currentItem = 0;

	public ViewPagerHandler(WeakReference<NewsActivity> wk) {
		weakReference = wk;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.e(LOG_TAG, "receive message " + msg.what);
		NewsActivity activity = weakReference.get();
        if (activity == null) {
            //Activity已经回收，无需再处理UI了
            return ;
        } else {
            // 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
            if (NewsActivity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
                NewsActivity.handler.removeMessages(MSG_UPDATE_IMAGE);
                System.out.println("移除");
            }
            switch (msg.what) {
	            case MSG_UPDATE_IMAGE:
	                Log.e("执行", "__");
	                currentItem++;
	                // Uses the static NewsActivity.vp; the weakly held activity is only checked
	                // for null.
	                NewsActivity.vp.setCurrentItem(currentItem);
	                // 准备下次播放
	                NewsActivity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
	                break;
	            case MSG_BREAK_SILENT:
	                // 用户停止滑动后，重新开始轮播
	                NewsActivity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
	                break;
	            case MSG_PAGE_CHANGED:
	                // 记录当前的页号，避免播放的时候页面显示不正确。
	                currentItem = msg.arg1;
	                break;
            }
        }
	}

}
