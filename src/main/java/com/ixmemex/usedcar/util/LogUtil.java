/*
 * Wraps android.util.Log so that each level writes only when Constants.DEBUG is true.
 * String.valueOf logs a null message as the text null.
 */
package com.ixmemex.usedcar.util;

import android.util.Log;

import com.ixmemex.usedcar.common.Constants;

/**
 * 日志工具类，仅在 Constants.DEBUG 时输出
 */
public class LogUtil {

	/**
	 * Default tag for the one-argument i.
	 */
	private static final String TAG = "UsedCar";

	public static void i(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
