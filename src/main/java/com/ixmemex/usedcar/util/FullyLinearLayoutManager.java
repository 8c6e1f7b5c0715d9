/*
 * LinearLayoutManager subclass with only a pass-through constructor; showing every item depends on
 * RecyclerView's own auto-measure.
 */
package com.ixmemex.usedcar.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 在滚动容器中显示全部条目的 LinearLayoutManager（依靠 RecyclerView 的自动测量）
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
	}
}
