/*
 * ScrollView that forwards every scroll change to a listener and reports a stop by checking the
 * scroll position every 100 ms until two checks match. isAtBottom is true when there is no child
 * or when the child's bottom edge is in view.
 */
package com.ixmemex.usedcar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动、滚动停止的 ScrollView
 */
public class ScrollViewX extends ScrollView {

	private static final int STOP_CHECK_DELAY = 100;
	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onScrollChanged(int x, int y, int oldX, int oldY);

		void onScrolling();

		void onScrollStopped();
	}

	private final Runnable stopChecker = new Runnable() {
		private int lastY = -1;

		@Override
		public void run() {
			// For example, 300 followed by 300 calls onScrollStopped, while 300 followed by 340
			// records 340 and checks again. lastY is reset to -1 so the next round cannot match on
			// its first check.
			if (getScrollY() == lastY) {
				lastY = -1;
				if (onScrollListener != null) {
					onScrollListener.onScrollStopped();
				}
			} else {
				lastY = getScrollY();
				postDelayed(this, STOP_CHECK_DELAY);
			}
		}
	};

	public ScrollViewX(Context context) {
		super(context);
	}

	public ScrollViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/** 是否已滚动到底部 */
	public boolean isAtBottom() {
		View child = getChildAt(0);
		return child == null || getScrollY() + getHeight() >= child.getBottom();
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(x, y, oldX, oldY);
			onScrollListener.onScrolling();
			// Removing the pending check first restarts the 100 ms wait on each scroll event.
			removeCallbacks(stopChecker);
			postDelayed(stopChecker, STOP_CHECK_DELAY);
		}
	}
}
