/*
 * Performs GETs with 10-second connect and read timeouts and reads the body only for status 200.
 * The string form decodes the body as UTF-8 and turns both a non-200 status and any exception into
 * an empty string. The stream reader is also used by the asset and image helpers.
 */
package com.selsaro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetUtils {

	// 是否有可用网络
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as offline.
		return info != null && info.isConnected();
	}

	/** GET 请求，返回响应内容；任何失败返回 "" */
	public static String getRequest(String url) {
		try {
			byte[] body = getBytes(url);
			return body == null ? "" : new String(body, "UTF-8");
		} catch (Exception e) {
			Log.e("getRequest " + url + ": " + e);
			return "";
		}
	}

	/** GET 请求的响应内容，不是 200 时返回 null */
	static byte[] getBytes(String url) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? readAll(conn.getInputStream()) : null;
		} finally {
			// The connection is released in every case, whether the body was read, skipped or a
			// read threw.
			conn.disconnect();
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies 4096-byte chunks until read returns -1.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
