/*
 * Stand-in for DanmakuFlameMaster's BaseDanmaku (master.flame.danmaku.danmaku.model): one danmaku,
 * with the fields the app and the stand-in view use.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
	/** Scrolls from right to left. */
	public static final int TYPE_SCROLL_RL = 1;

	public int type;
	/** Time on the danmaku clock (ms) from which it shows. */
	public long time;
	public CharSequence text;
	public int textColor;
	public float textSize;
	public int padding;
	public byte priority;
	public boolean isLive;
	/** Size drawn, set by the cache stuffer's measure. */
	public float paintWidth;
	public float paintHeight;
	/** What measure laid out, kept for drawing. */
	public Object obj;

	/**
	 * Concrete and built with its type, unlike the library's abstract BaseDanmaku, whose
	 * subclasses each report their own type.
	 */
	public BaseDanmaku(int type) {
		this.type = type;
	}
}
