/*
 * Stand-in for DanmakuFlameMaster's DrawHandler (master.flame.danmaku.controller): only its Callback,
 * which the app hands to the danmaku view.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		/** Called when the view has its danmakus and may be started. */
		void prepared();

		/** Called on every frame the view draws, with the danmaku clock. */
		void updateTimer(DanmakuTimer timer);
	}
}
