/*
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser (master.flame.danmaku.danmaku.parser): turns a
 * data source into danmakus for the screen the view gives it (setDisplayer).
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
	protected IDataSource<?> mDataSource;
	protected IDisplayer mDisp;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer disp) {
		mDisp = disp;
		return this;
	}

	public IDisplayer getDisplayer() {
		return mDisp;
	}

	/** Parses the data source; the view calls it once it has given the displayer. */
	public Danmakus getDanmakus() {
		// Parses again on every call, where the library keeps its first result and releases the
		// data source.
		return parse();
	}

	protected abstract Danmakus parse();
}
