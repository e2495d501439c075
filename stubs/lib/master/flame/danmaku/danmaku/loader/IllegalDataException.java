/*
 * Stand-in for DanmakuFlameMaster's IllegalDataException (master.flame.danmaku.danmaku.loader):
 * a danmaku file could not be read.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

	public IllegalDataException(Throwable cause) {
		super(cause);
	}
}
