/*
 * Starts an Alipay payment as soon as the object is constructed. It builds the quoted order
 * string, runs PayTask.pay on a new thread, and posts the raw result to a Handler, which shows a
 * success or an incomplete toast depending on the status that getResultStatus extracts.
 */
package com.ixmemex.usedcar.alipaypay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.util.HttpUtil;
import com.ixmemex.usedcar.util.ToastUtil;

/**
 * 支付宝支付：构造即发起支付，结果以提示告知用户
 */
public class AlipayPay {

	/** 支付成功 */
	private static final String RESULT_PAID = "9000";

	private Activity mActivity;

	/**
	 * The Handler is created without a Looper argument, so it binds to the thread that constructs
	 * AlipayPay. Construction must therefore happen on a Looper thread, such as the main thread,
	 * where the toasts appear.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (RESULT_PAID.equals(getResultStatus((String) msg.obj))) {
				ToastUtil.showShortToast("支付成功", mActivity);
			} else {
				ToastUtil.showShortToast("支付未完成", mActivity);
			}
		}
	};

	public AlipayPay(Activity activity, String subject, String price, String orderId) {
		this.mActivity = activity;
		final String orderInfo = getOrderInfo(subject, price, orderId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(mActivity).pay(orderInfo, true);
				mHandler.sendMessage(mHandler.obtainMessage(1, result));
			}
		}).start();
	}

	private String getOrderInfo(String subject, String price, String orderId) {
		return "subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + price
				+ "\"&out_trade_no=\"" + orderId + "\"&notify_url=\"" + HttpUtil.serverUrl(Constants.GET_ZFB_URL)
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	/** 结果形如 resultStatus={9000};memo={...};result={...} */
	private static String getResultStatus(String result) {
		if (result != null) {
			for (String part : result.split(";")) {
				// For resultStatus={9000};memo={};result={} the first part matches and yields
				// 9000. A null result, or a result with no matching part, yields null, which the
				// handler treats as not paid.
				if (part.startsWith("resultStatus={") && part.endsWith("}")) {
					return part.substring("resultStatus={".length(), part.length() - 1);
				}
			}
		}
		return null;
	}
}
