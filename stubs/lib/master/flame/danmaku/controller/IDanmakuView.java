/*
 * Stand-in for DanmakuFlameMaster's IDanmakuView (master.flame.danmaku.controller), whose version with
 * this API no registry here serves. Only the members the app calls; ui.widget.DanmakuView implements it.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

	void setCallback(DrawHandler.Callback callback);

	/** Parses what the parser holds, keeps it, and reports Callback.prepared(). */
	void prepare(BaseDanmakuParser parser);

	void enableDanmakuDrawingCache(boolean enable);

	void start();

	void pause();

	void resume();

	boolean isPrepared();

	boolean isPaused();

	void removeAllDanmakus();

	void release();

	/** Time of the danmaku clock in ms: it runs from start() and stands still while paused. */
	long getCurrentTime();

	void addDanmaku(BaseDanmaku item);
}
