/*
 * Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (master.flame.danmaku.danmaku.model.android):
 * measures and draws a danmaku whose text may hold spans (images), in the steps the app overrides.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer {

	/** Lays the text out and sets paintWidth/paintHeight, padding included. */
	public void measure(BaseDanmaku danmaku, TextPaint paint) {
		CharSequence text = danmaku.text == null ? "" : danmaku.text;
		int w = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
		StaticLayout layout = new StaticLayout(text, new TextPaint(paint), Math.max(w, 1),
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		danmaku.obj = layout;
		danmaku.paintWidth = layout.getWidth() + danmaku.padding * 2;
		danmaku.paintHeight = layout.getHeight() + danmaku.padding * 2;
	}

	/** Outlines one line of text (for the stroke style). */
	public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
		canvas.drawText(lineText, left, top, paint);
	}

	/** Draws behind the text; nothing by default. */
	public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
	}

	/** Draws a measured danmaku with its top left corner at left/top. */
	public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
		drawBackground(danmaku, canvas, left, top);
		StaticLayout layout = (StaticLayout) danmaku.obj;
		DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
		if (config.danmakuStyle == DanmakuGlobalConfig.DANMAKU_STYLE_STROKEN) {
			Paint stroke = new Paint(paint);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setStrokeWidth(config.danmakuStyleValue);
			// The outline is always black here, where the library takes the stroke colour from the
			// danmaku's text shadow colour.
			stroke.setColor(0xFF000000);
			for (int i = 0; i < layout.getLineCount(); i++) {
				String line = danmaku.text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
				drawStroke(danmaku, line, canvas, left + danmaku.padding,
						top + danmaku.padding + layout.getLineBaseline(i), stroke);
			}
		}
		canvas.save();
		canvas.translate(left + danmaku.padding, top + danmaku.padding);
		layout.draw(canvas);
		canvas.restore();
	}
}
