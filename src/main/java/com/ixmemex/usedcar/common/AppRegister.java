/*
 * Registers the app with WeChat each time this receiver gets a broadcast, creating an API handle
 * from the receiving context and registering the id held in Constants.GET_WX.
 */
package com.ixmemex.usedcar.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixmemex.usedcar.util.LogUtil;

/**
 * 微信注册
 *
 */
public class AppRegister extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		 // 将该app注册到微信
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(Constants.GET_WX);
		
		LogUtil.i("weixinkey", Constants.GET_WX);
	}
}
