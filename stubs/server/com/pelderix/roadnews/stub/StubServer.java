/*
 * Stand-in for the app's server (ws://roadnews.example:8080 and its HTTP host), which can't be had here.
 * A small working replacement written from the app's callers: one WebSocket on 127.0.0.1:8080 and HTTP on
 * 127.0.0.1:80 (stubs/hosts maps the app's host names here). State is kept in memory for the run, seeded from
 * stubs/server/data/*.json; each area's actions are in its own *Actions file.
 */
package com.pelderix.roadnews.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	public static final String HOST = "http://download.app-host.example";
	private static StubServer instance;

	public JSONObject data;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<WebSocket, String> socketUser = new ConcurrentHashMap<WebSocket, String>();
	private final Map<String, byte[]> media = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private final File dataDir = new File(System.getProperty("stub.data", "stubs/server/data"));
	private long ids = System.currentTimeMillis();
	private WebSocketServer ws;
	private HttpServer http;

	public static synchronized StubServer start() throws Exception {
		if (instance == null) {
			StubServer s = new StubServer();
			s.reset();
			s.listen();
			instance = s;
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server: ws://127.0.0.1:8080, http://127.0.0.1:80");
		Thread.currentThread().join();
	}

	private StubServer() {
		on("InitSocket", r -> {
			socketUser.put(r.conn, r.userid());
			return null;
		});
		UserActions.register(this);
		NewsActions.register(this);
		NewsPageActions.register(this);
		MessageActions.register(this);
		PersonActions.register(this);
		PostActions.register(this);
		ReportActions.register(this);
	}

	/** Loads the seed data anew: every data/*.json file's top-level keys. */
	public synchronized void reset() throws Exception {
		JSONObject d = new JSONObject();
		File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
		Arrays.sort(files);
		for (File f : files) {
			JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = part.keys(); it.hasNext();) {
				String k = it.next();
				d.put(k, part.get(k));
			}
		}
		data = d;
		media.clear();
		counts.clear();
	}

	public void on(String action, Action handler) {
		actions.put(action, handler);
	}

	public static JSONObject reply(String code, Object content) throws Exception {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("content", content == null ? "" : content);
		return o;
	}

	private void listen() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final Exception[] failed = new Exception[1];
		ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 8080)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				conn.send("{\"message\":\"welcome\"}");
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				socketUser.remove(conn);
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				try {
					handle(conn, message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				ex.printStackTrace();
				if (conn == null) {
					// the server itself failed, e.g. the port is taken
					failed[0] = ex;
					started.countDown();
				}
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		ws.setReuseAddr(true);
		ws.start();
		started.await();
		if (failed[0] != null) {
			throw failed[0];
		}
		// Java-WebSocket's selector, as it finishes writing a connection's queue, can take back the write
		// interest that a send from another thread has just asked for, and that reply then waits for the next
		// send. So any connection still holding data is asked for again, every 50 ms.
		Thread writes = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(50);
					for (WebSocket c : ws.getConnections()) {
						if (c.hasBufferedData()) {
							ws.onWriteDemand(c);
						}
					}
				} catch (Exception e) {
					// a connection closed meanwhile; the next round looks again
				}
			}
		}, "stub-server-writes");
		writes.setDaemon(true);
		writes.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	private void handle(WebSocket conn, String message) throws Exception {
		String action = "";
		try {
			JSONObject params = new JSONObject(message).getJSONObject("params");
			action = params.optString("action");
			Action a = actions.get(action);
			if (a == null) {
				System.out.println("stub server: no handler for " + action);
				return;
			}
			JSONObject out;
			synchronized (this) {
				out = a.handle(new Req(params, conn));
			}
			if (out != null) {
				out.put("action", action);
				conn.send(out.toString());
			}
		} catch (Exception e) {
			System.out.println("stub server: " + action + " failed: " + e);
			e.printStackTrace();
			conn.send("{\"action\":" + JSONObject.quote(action) + ",\"code\":\"500\",\"content\":\"\"}");
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			send(ex);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void send(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/octet-stream";
		synchronized (this) {
			if (path.equals("/download.php")) {
				body = new JSONObject().put("1", data.getJSONObject("version")).toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			} else if (path.endsWith(".apk")) {
				body = apk();
				type = "application/vnd.android.package-archive";
			} else if (path.startsWith("/media/") && media.containsKey(path.substring(7))) {
				body = media.get(path.substring(7));
			} else if (path.startsWith("/media/") && new File(dataDir.getParentFile(), path).isFile()) {
				body = Files.readAllBytes(new File(dataDir.getParentFile(), path).toPath());
			} else {
				body = null;
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}

	/** A stand-in package for the update: a zip with the version it stands for. */
	private byte[] apk() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// The zip holds only version.json, with no AndroidManifest.xml or compiled code, so
		// Android's package installer will not install it even though it is served as an APK. Only
		// the version it carries can be read back from it, which is unlike a real update package.
		zip.putNextEntry(new ZipEntry("version.json"));
		zip.write(data.getJSONObject("version").toString().getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	public JSONObject user(String id) throws Exception {
		return find(arr(data, "users"), "_id", id);
	}

	public JSONObject news(String id) throws Exception {
		return find(arr(data, "news"), "id", id);
	}

	public static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	public static JSONArray arr(JSONObject o, String key) throws Exception {
		if (!o.has(key)) {
			o.put(key, new JSONArray());
		}
		return o.getJSONArray(key);
	}

	public static JSONObject obj(JSONObject o, String key) throws Exception {
		if (!o.has(key)) {
			o.put(key, new JSONObject());
		}
		return o.getJSONObject(key);
	}

	public synchronized String newId() {
		return Long.toString(++ids, 36);
	}

	public long now() {
		return System.currentTimeMillis();
	}

	public String mediaUrl(String file) {
		return HOST + "/media/" + file;
	}

	public String saveMedia(String base64, String ext) {
		String file = newId() + "." + ext;
		media.put(file, Base64.getMimeDecoder().decode(base64));
		return mediaUrl(file);
	}

	public void push(String userid, JSONObject msg) {
		for (Map.Entry<WebSocket, String> e : socketUser.entrySet()) {
			if (e.getValue().equals(userid) && e.getKey().isOpen()) {
				e.getKey().send(msg.toString());
			}
		}
	}

	public synchronized void addMessage(String userid, JSONObject message) throws Exception {
		message.put("messageid", newId());
		message.put("userid", userid);
		message.put("createdAt", now());
		message.put("read", false);
		arr(data, "messages").put(message);
		JSONObject push = reply("200", message);
		push.put("action", "NewMessage");
		if (message.optString("message_type").equals("money")) {
			push.put("money", true);
		}
		push(userid, push);
	}

	public synchronized int count(String kind) {
		return counts.containsKey(kind) ? counts.get(kind) : 0;
	}

	public synchronized void countUp(String kind) {
		counts.put(kind, count(kind) + 1);
	}
}
