/*
 * Sends blocking HTTP GET and POST requests through URLConnection and returns the whole response
 * body as one string. Both methods set the same headers and four-second connect and read timeouts,
 * then read the reply line by line. On any failure both log the exception and return an empty
 * string rather than partial content, so a caller cannot tell an empty reply from an error.
 */
package com.pelderix.roadnews.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class GetPostUtil {
	// GET brocast
	public static String sendGet(String url, String param) {
		StringBuilder result = new StringBuilder();
		BufferedReader in = null;
		boolean sendSuc = true;
		String userUrl = url;

		try {
			// A null param leaves the URL as given; otherwise param is appended after a '?' with
			// no encoding added.
			if (param != null) {
				userUrl += "?" + param;
			}

			URL realUrl = new URL(userUrl);
			URLConnection conn = realUrl.openConnection();

			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; "
							+ "Windows NT 5.1; SV1)");

			conn.setConnectTimeout(4000);
			conn.setReadTimeout(4000);
			conn.connect();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = in.readLine()) != null) {
				result.append(line);
			}
		} catch (Exception e) {
			System.out.println("发送GET请求出现异常！" + e);
			e.printStackTrace();
			result.append(e.toString());
			// The exception text appended above is discarded here, because only a successful send
			// copies result into the return value.
			sendSuc = false;
		}

		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		String re = "";
		if (sendSuc) {
			re = result.toString();
		}

		return re;
	}

	// POST brocast
	public static String sendPost(String url, String param) {
		PrintWriter out = null;
		BufferedReader in = null;
		StringBuilder result = new StringBuilder();

		try {
			URL realUrl = new URL(url);
			URLConnection conn = realUrl.openConnection();

			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; "
							+ "Windows NT 5.1; SV1)");

			conn.setConnectTimeout(4000);
			conn.setReadTimeout(4000);
			// setDoOutput must be set before getOutputStream is called; for an HTTP connection
			// writing the body is what makes the request a POST.
			conn.setDoOutput(true);
			conn.setDoInput(true);

			out = new PrintWriter(conn.getOutputStream());
			out.print(param);

			// The body is flushed before getInputStream, which sends the request and waits for the
			// reply.
			out.flush();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result.append(line);
			}
		} catch (Exception e) {
			System.out.println("发送POST请求出现异常！" + e);
			e.printStackTrace();
			// 与sendGet一样，请求失败时返回空串，不返回不完整的内容
			result.setLength(0);
		}

		finally {
			// Both streams are closed in one try; PrintWriter.close does not throw IOException, so
			// the catch only covers in.close.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return result.toString();
	}

}
