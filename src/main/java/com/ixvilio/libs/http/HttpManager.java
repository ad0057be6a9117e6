package com.ixvilio.libs.http;

import com.ixvilio.libs.util.UnzipUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the HTTP request of a task over HttpURLConnection.
 */
public class HttpManager {
	/**
	 * 15 s to connect and 30 s between reads; a timeout arrives as an IOException.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static HttpManager sInstance = null;

	/**
	 * Synchronized, so concurrent first calls share one instance.
	 */
	public static synchronized HttpManager getHttpClient() {
		if (sInstance == null) {
			sInstance = new HttpManager();
		}
		return sInstance;
	}

	/**
	 * GETs task.baseUrl and returns the body as UTF-8 text, un-gzipped when the reply is gzip
	 * encoded.
	 * 
	 * @return the body, or null when it is empty.
	 * @throws IOException on a network failure or a reply other than 2xx.
	 */
	public String httpExecute(TaskEntity task) throws IOException {
		HttpURLConnection conn = open(task.baseUrl);
		try {
			if (task.zipType != null) {
				// The reply is decoded by its own Content-Encoding below, not by this value.
				conn.setRequestProperty("Accept-Encoding", task.zipType);
			}
			byte[] data = readBody(conn);
			String result;
			// Only gzip is unpacked; any other encoding is read as UTF-8 text.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				result = UnzipUtil.unGZip(data);
			} else {
				result = new String(data, "UTF-8");
			}
			// An empty body, or null from UnzipUtil, is returned as null.
			return result == null || result.length() == 0 ? null : result;
		} finally {
			// Runs even when reading throws.
			conn.disconnect();
		}
	}

	/**
	 * GETs url and returns the raw body, e.g. an image.
	 */
	public byte[] httpGetBytes(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Characters outside ASCII, such as a book name appended to a query, are sent percent-encoded
	 * as UTF-8.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		StringBuilder ascii = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Bytes of non-ASCII characters are negative in Java and each becomes %XX, e.g. "书"
			// (E4 B9 A6) is sent as %E4%B9%A6. ASCII bytes pass as they are.
			ascii.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static byte[] readBody(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any status outside 200-299 is thrown before the body is read.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
