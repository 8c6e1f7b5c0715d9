/*
 * Vertical container that detects a pull down when its list child is at the top and a pull up when
 * it is at the bottom. It drags the content by half the finger distance and, on release, calls the
 * header or footer listener. A refreshing flag blocks repeat calls until the owner calls
 * onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.ixmemex.usedcar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的容器，内含一个列表（GridView 或 RecyclerView）
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;
	private final int touchSlop;
	private float downY;
	/**
	 * Set while intercepting and read when the gesture ends to choose which listener to call.
	 */
	private int pullState = PULL_NONE;
	private boolean headerRefreshing;
	private boolean footerRefreshing;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
	}

	private View listView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first AbsListView or RecyclerView child drives the scroll checks; if there is
			// none, no pull is ever detected.
			if (child instanceof AbsListView || child instanceof android.support.v7.widget.RecyclerView) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getRawY();
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			View list = listView();
			float deltaY = e.getRawY() - downY;
			// canScrollVertically(-1) is false at the top. For example, with a touchSlop of 16, a
			// 20 pixel downward drag at the top sets a pull down and takes the gesture away from
			// the list.
			if (list != null && deltaY > touchSlop && !list.canScrollVertically(-1)) {
				pullState = PULL_DOWN;
			} else if (list != null && deltaY < -touchSlop && !list.canScrollVertically(1)) {
				pullState = PULL_UP;
			}
			return pullState != PULL_NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// For example, a finger moved 200 pixels down makes downY minus rawY equal -200, which
			// halves to a scrollY of -100 and shifts the content 100 pixels down.
			scrollTo(0, (int) (downY - e.getRawY()) / 2);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			// A listener runs only on release, and only when no refresh of that kind is already
			// running.
			if (pullState == PULL_DOWN && !headerRefreshing && onHeaderRefreshListener != null) {
				headerRefreshing = true;
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (pullState == PULL_UP && !footerRefreshing && onFooterRefreshListener != null) {
				footerRefreshing = true;
				onFooterRefreshListener.onFooterRefresh(this);
			}
			pullState = PULL_NONE;
			return true;
		}
		return pullState != PULL_NONE;
	}
}
