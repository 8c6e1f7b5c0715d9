/*
 * Base parser for the response envelope, reading the top-level status, result and message keys.
 * Each method parses the string again on every call. On failure getStatus returns 0 and the other
 * two return null.
 */
package com.ixmemex.usedcar.jsonparser;

import org.json.JSONObject;

public class MessageParser {
	public int getStatus(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			return jsonObject.getInt("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached for malformed input, so 0 works as a failure status for callers that check
		// for 1.
		return 0;
	}
	public String getResult(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			return jsonObject.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public String getMessagetxt(String strJson) {
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			return jsonObject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
