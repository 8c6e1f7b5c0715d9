/*
 * Makes blocking GET and form POST requests with HttpURLConnection. encode URL-encodes the
 * parameters, serverUrl swaps the server prefix of each URL, and read decodes the response body as
 * UTF-8. Any non-200 status or exception returns null, so callers receive either the response text
 * or null. Because these calls block, Android requires them to run off the main thread.
 */
package com.ixmemex.usedcar.util;

import com.ixmemex.usedcar.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具类
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	private static final int TIMEOUT = 15000;

	/**
	 * 服务器地址可由系统属性 usedcar.server 替换（默认 Constants.SERVER_HTTP）
	 */
	public static String serverUrl(String url) {
		// If usedcar.server names another host and url starts with SERVER_HTTP, that prefix is
		// replaced and the rest of the path is kept. A null url, or one with another prefix, is
		// returned unchanged.
		String server = System.getProperty("usedcar.server", Constants.SERVER_HTTP);
		if (url != null && url.startsWith(Constants.SERVER_HTTP)) {
			return server + url.substring(Constants.SERVER_HTTP.length());
		}
		return url;
	}

	/** 表单 POST，失败返回 null */
	public static String httpPost(String url, Map<String, String> params) {
		return request("POST", url, encode(params));
	}

	/** GET，参数拼接为查询串，失败返回 null */
	public static String httpGet(String url, Map<String, String> params) {
		String query = encode(params);
		// An empty query leaves url as it is. Otherwise the query is joined with & when url
		// already contains ? and with ? when it does not, so list?page=1 plus a=2 gives
		// list?page=1&a=2.
		return request("GET", query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null);
	}

	/** GET，params 可为 null，url 可已带查询串 */
	public static String httpCall(String url, Map<String, String> params) {
		return httpGet(url, params);
	}

	static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// A null value is sent as an empty string, so the pair a=null becomes a=. A
					// null key makes URLEncoder throw.
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static String request(String method, String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// The body is read only for status 200; other statuses, such as 201 or 404, also
			// return null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(conn.getInputStream());
		} catch (Exception e) {
			LogUtil.e(TAG, method + " " + url + " : " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	/** 把 in 的内容全部写入 out，并关闭 in */
	public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
