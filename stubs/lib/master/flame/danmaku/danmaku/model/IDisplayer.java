/*
 * Stand-in for DanmakuFlameMaster's IDisplayer (master.flame.danmaku.danmaku.model): what a parser
 * knows of the screen it parses for.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
	/** The screen's density (DisplayMetrics.density). */
	float getDensity();
}
