package com.ixmemex.usedcar.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 友好提示消息工具类
 */
public class ToastUtil {

	/**
	 * Shared by the short-toast methods so repeated calls replace the text of one toast instead of
	 * queueing new ones.
	 */
	private static Toast mToast = null;

	/**
	 * 显示较长的消息
	 * 
	 * @param strMessage
	 *            :要显示的消息字符串
	 * @param cxt
	 *            :当前context上下文对象
	 */
	public static void showLongToast(final CharSequence strMessage, Context cxt) {

		// Long toasts are not reused; each call queues a separate toast.
		Toast.makeText(cxt, strMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示较短的消息
	 * 
	 * @param strMessage
	 *            :要显示的消息字符串
	 * @param cxt
	 *            :当前context上下文对象
	 */
	public static void showShortToast(final CharSequence strMessage, Context cxt) {
		if (mToast == null) {
			// The first context passed is kept for the app's lifetime inside the cached toast, so
			// later contexts are ignored.
			mToast = Toast.makeText(cxt, strMessage, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(strMessage);
		}
		mToast.show();
	}

	/**
	 * 显示较长的消息
	 * 
	 * @param cxt
	 *            :当前context上下文对象
	 * @param resourceId
	 *            :要显示的string源ID
	 */
	public static void showLongToast(Context cxt, int resourceId) {

		showLongToast(cxt.getResources().getText(resourceId), cxt);
	}

	/**
	 * 显示较短的消息
	 * 
	 * @param cxt
	 *            :当前context上下文对象
	 * @param resourceId
	 *            :要显示的string源ID
	 */
	public static void showShortToast(Context cxt, int resourceId) {

		showShortToast(cxt.getResources().getText(resourceId), cxt);
	}

	public static void showMessage(Context context, String msg) {
		// Uses the application context so the toast does not hold the calling activity.
		Toast toast = Toast.makeText(context.getApplicationContext(), msg,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
