/*
 * Uploads a file and text fields as a multipart/form-data POST. Each parameter becomes one part,
 * the file becomes a final part named by fileKey, and the closing boundary ends the body. A
 * non-200 reply or any exception returns null.
 */
package com.ixmemex.usedcar.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传（multipart/form-data）
 */
public class UploadFileUtil {

	private static final String TAG = "UploadFileUtil";
	private static final String LINE_END = "\r\n";

	/**
	 * 上传参数及文件，返回服务器响应，失败返回 null
	 */
	public String toUploadFile(File file, String fileKey, String url, Map<String, String> params) {
		// A random UUID serves as the boundary, so a clash with field or file content is unlikely.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpUtil.serverUrl(url)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A parameter whose key equals fileKey is skipped, leaving the file part as
					// the only part under that name.
					if (entry.getKey().equals(fileKey)) {
						continue;
					}
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			HttpUtil.copy(new FileInputStream(file), out);
			// The leading line end closes the file bytes, and the two trailing dashes mark the
			// final boundary.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return HttpUtil.read(conn.getInputStream());
		} catch (Exception e) {
			LogUtil.e(TAG, "upload " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
