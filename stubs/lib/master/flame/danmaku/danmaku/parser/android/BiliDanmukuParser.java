/*
 * Stand-in for DanmakuFlameMaster's BiliDanmukuParser (master.flame.danmaku.danmaku.parser.android):
 * parses a Bilibili danmaku file, <d p="time(s),type,size,color,...">text</d> items, as read by
 * DanmakuLoaderFactory's TAG_BILI loader.
 */
package master.flame.danmaku.danmaku.parser.android;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {
	/**
	 * Finds only items written exactly as <d p="...">text</d>, with no other attribute and no '<'
	 * in the text, where the library reads the file with an XML parser.
	 */
	private static final Pattern ITEM = Pattern.compile("<d p=\"([^\"]*)\">([^<]*)</d>");

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		Object xml = mDataSource == null ? null : mDataSource.data();
		if (xml == null) {
			return result;
		}
		float density = mDisp == null ? 1.0f : mDisp.getDensity();
		Matcher m = ITEM.matcher(xml.toString());
		while (m.find()) {
			String[] p = m.group(1).split(",");
			BaseDanmaku item = DanmakuFactory.createDanmaku(Integer.parseInt(p[1]));
			item.time = (long) (Float.parseFloat(p[0]) * 1000);
			item.textSize = Float.parseFloat(p[2]) * (density - 0.6f);
			item.textColor = Integer.parseInt(p[3]) | 0xFF000000;
			item.text = Html.fromHtml(m.group(2)).toString();
			result.addItem(item);
		}
		return result;
	}
}
