/*
 * Stand-in for DanmakuFlameMaster's DanmakuGlobalConfig (master.flame.danmaku.danmaku.model.android):
 * the settings the app makes through DEFAULT's chained setters, read by the stand-in view.
 */
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {
	/** Style that outlines the text (setDanmakuStyle's first argument); the value is the outline width. */
	public static final int DANMAKU_STYLE_STROKEN = 2;

	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	public int danmakuStyle;
	public float danmakuStyleValue;
	public boolean duplicateMergingEnabled;
	/** How many danmakus show at once at most (0: no limit). */
	public int maximumVisibleSize;
	/** Stretches the time a danmaku takes to cross the screen. */
	public float scrollSpeedFactor = 1.0f;
	public SpannedCacheStuffer cacheStuffer = new SpannedCacheStuffer();

	public DanmakuGlobalConfig setDanmakuStyle(int style, float value) {
		danmakuStyle = style;
		danmakuStyleValue = value;
		return this;
	}

	public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) {
		duplicateMergingEnabled = enabled;
		return this;
	}

	public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int size) {
		maximumVisibleSize = size;
		return this;
	}

	public DanmakuGlobalConfig setCacheStuffer(SpannedCacheStuffer stuffer) {
		cacheStuffer = stuffer;
		return this;
	}

	public DanmakuGlobalConfig setScrollSpeedFactor(float factor) {
		scrollSpeedFactor = factor;
		return this;
	}
}
