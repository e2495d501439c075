/*
 * Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (master.flame.danmaku.danmaku.loader.android):
 * gives the loader for a danmaku file format; only the Bilibili XML format (TAG_BILI).
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
	public static final String TAG_BILI = "bili";

	/** The loader for tag, or null for a format this stand-in does not read. */
	public static ILoader create(String tag) {
		if (TAG_BILI.equalsIgnoreCase(tag)) {
			// Makes a new loader on every call, where the library hands back one shared
			// BiliDanmakuLoader instance.
			return new BiliLoader();
		}
		return null;
	}

	/** Reads the whole file as UTF-8 text; BiliDanmukuParser parses it. */
	private static class BiliLoader implements ILoader {
		private String xml;

		@Override
		public void load(InputStream stream) throws IllegalDataException {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = stream.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				// Reads the whole stream into a String now, where the library's loader only wraps
				// the stream as its data source.
				xml = out.toString("UTF-8");
			} catch (IOException e) {
				throw new IllegalDataException(e);
			}
		}

		@Override
		public IDataSource<String> getDataSource() {
			return new IDataSource<String>() {
				@Override
				public String data() {
					return xml;
				}
			};
		}
	}
}
