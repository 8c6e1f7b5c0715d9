/*
 * A focusable, full-width popup, inflated from popup_share, that shares a vehicle video link
 * through the WeChat open SDK. The constructor creates and registers the API object and wires the
 * three buttons to onClick. The friend and moments buttons build a webpage message for fileId and
 * send it to the chat or timeline scene, and every click dismisses the popup.
 */
package com.ixmemex.usedcar.wxapi;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.util.HttpUtil;
import com.ixmemex.usedcar.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享弹窗：分享车辆视频链接给好友或朋友圈
 */
public class WXEntryActivity extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;
	private String fileId;
	private IWXAPI api;

	public WXEntryActivity(Activity activity, String fileId) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_share, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.mActivity = activity;
		this.fileId = fileId;
		api = WXAPIFactory.createWXAPI(activity, Constants.GET_WX, true);
		api.registerApp(Constants.GET_WX);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		View view = getContentView();
		view.findViewById(R.id.btn_share_friend).setOnClickListener(this);
		view.findViewById(R.id.btn_share_moments).setOnClickListener(this);
		view.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_friend:
			share(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.btn_share_moments:
			share(SendMessageToWX.Req.WXSceneTimeline);
			break;
		}
		// Runs for the cancel button too, which has no case and so only dismisses.
		dismiss();
	}

	private void share(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = HttpUtil.serverUrl(Constants.GET_VIDEO_URL) + "?fileId=" + fileId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mActivity.getString(R.string.app_name);
		msg.description = "车辆视频";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp keeps the transaction tag distinct between shares.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// One toast covers both WeChat not being installed and sendReq returning false. The
		// short-circuit means nothing is sent when it is not installed.
		if (!api.isWXAppInstalled() || !api.sendReq(req)) {
			ToastUtil.showShortToast("未安装微信，无法分享", mActivity);
		}
	}
}
