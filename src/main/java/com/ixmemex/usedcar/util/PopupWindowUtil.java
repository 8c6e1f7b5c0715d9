/*
 * Shows the given content view in a full-screen, focusable PopupWindow at the top of the anchor's
 * window, offset by x and y, and closes it through dismiss.
 */
package com.ixmemex.usedcar.util;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 从顶部弹出的全屏弹窗
 */
public class PopupWindowUtil {

	private PopupWindow popupWindow;

	public PopupWindowUtil(View contentView) {
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// With a background drawable set, outside touches and the back key can close the popup;
		// here the background is opaque white.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popupWindow.setOutsideTouchable(true);
	}

	public void showFromTop(View anchor, int x, int y) {
		popupWindow.showAtLocation(anchor, Gravity.TOP, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
