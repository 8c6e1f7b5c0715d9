/*
 * Shows a long toast on each broadcast it receives when neither the mobile nor the Wi-Fi network
 * reports itself connected.
 */
package com.ixmemex.usedcar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixmemex.usedcar.common.MAppliction;
import com.ixmemex.usedcar.util.ToastUtil;

/**
 * 监听网络连接的广播接收器
 *
 */
public class NetConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is used for both the service lookup and the toast, not the
		// context passed to onReceive.
		ConnectivityManager connectMgr = (ConnectivityManager) MAppliction
				.getAppContext().getSystemService(
						MAppliction.getAppContext().CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo, as on a device without that network type, counts as disconnected;
		// one connected type is enough to stay silent.
		if ((mobNetInfo == null || !mobNetInfo.isConnected())
				&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			ToastUtil.showLongToast("哎呦！网络出现故障。",MAppliction.getAppContext());
		}

	}
}
