package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (billing; the Alipay SDK is not served). It takes no money and
 * always answers unpaid (user cancelled, resultStatus 6001), unless a test's own call sets
 * another answer with setResultStatus.
 */
public class PayTask {

	private static final String CANCELLED = "6001";
	private static volatile String resultStatus = CANCELLED;
	private static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		lastOrderInfo = orderInfo;
		// Pays nothing and shows no loading view, unlike Alipay's.
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}

	/** For tests only: the status the next payments answer; null restores "user cancelled". */
	public static void setResultStatus(String status) {
		resultStatus = status == null ? CANCELLED : status;
	}

	/** For tests only: the order string of the last payment. */
	public static String lastOrderInfo() {
		return lastOrderInfo;
	}
}
