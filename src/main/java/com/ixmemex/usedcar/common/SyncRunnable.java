/*
 * Performs one HTTP request off the caller's thread and hands the raw JSON back through a Handler.
 * run adds the stored session and account ids to the parameters, sends by POST or GET, and posts a
 * Message whose what is 1 when the parser reports status 1 and 2 otherwise.
 */
package com.ixmemex.usedcar.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixmemex.usedcar.jsonparser.MessageParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.HttpUtil;
import com.ixmemex.usedcar.util.LogUtil;

import java.util.Map;

/**
 * 同步线程
 */
public class SyncRunnable implements Runnable {

	private String TAG = "SyncRunnable";


    private Context mContext;
	 /* 消息处理器 */
	private Handler mHandler;

	/* 接口地址 */
	private String mRequestUrl;
	/* 请求参数 */
	private Map<String, String> mRequestParams;
	/* 请求方式 */
	private String mRequestMethod;
	/* 返回结果 */
	private String jsonResult;

	public SyncRunnable(Context context,Handler handler, String requestUrl,
			Map<String, String> requestParams, String requestMethod) {
        mContext = context;
		mHandler = handler;
		mRequestUrl = requestUrl;
		mRequestParams = requestParams;
		mRequestMethod = requestMethod;
	}

	@Override
	public void run() {
		Message message = new Message();
		MessageParser parser = new MessageParser();
        AppSettingUtil appSettingUtil  = AppSettingUtil.getPreferences(mContext);
        // Writes into the caller's map, so that map must be mutable and still holds both entries
        // afterwards.
        mRequestParams.put("sessionId",appSettingUtil.getSessionId());
        mRequestParams.put("accountId",appSettingUtil.getAccountId());

        Log.i("appSettingUtil", appSettingUtil.getAccountId());

		// Only the exact lowercase strings "post" and "get" send a request; any other value leaves
		// jsonResult as it was.
		if (mRequestMethod.equals("post")) {
			jsonResult = HttpUtil.httpPost(mRequestUrl, mRequestParams);
		} else if (mRequestMethod.equals("get")) {
			jsonResult = HttpUtil.httpGet(mRequestUrl, mRequestParams);
		}

		LogUtil.i(TAG, "jsonResult->" + mRequestUrl + "  " + jsonResult);

		// success case
		if (parser.getStatus(jsonResult) == 1) {
			message.obj = jsonResult;
			message.what = 1;
		} else {
			// Failures carry the raw response too, so the handler can read the error body.
			message.obj = jsonResult;
			message.what = 2;
		}

		mHandler.sendMessage(message);
	}
}
