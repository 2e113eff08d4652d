/*
 * Sends requests through URLConnection, using a null body to mean GET and a non-null body to mean
 * POST; either way the reply is read as UTF-8 with 15 s connect and 30 s read timeouts.
 */
package com.syvolin.https;

import com.syvolin.utils.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Blocking GET and url-encoded POST that return the body text, or "" when the request fails.
 */
public class MyHttpHelper {

	public static String sendGet(String url) {
		return sendGet(url, "");
	}

	// url和param直接相连，所以url须自带"?"或以"&"续接
	public static String sendGet(String url, String param) {
		return send(url + param, null);
	}

	public static String sendPost(String url, String param) {
		// A null param becomes an empty body, which still selects POST in send.
		return send(url, param == null ? "" : param);
	}

	private static String send(String url, String body) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("accept", "*/*");
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			StringBuilder result = new StringBuilder();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
				// readLine drops the line breaks, so a multi-line reply comes back joined into one
				// line.
				for (String line; (line = in.readLine()) != null; ) result.append(line);
			}
			return result.toString();
		} catch (Exception e) {
			// Any failure, such as a bad URL, a timeout or an error status, ends here with an
			// empty string, which callers' JSON parsers then reject.
			L.l("======http error: " + e);
			return "";
		}
	}
}
