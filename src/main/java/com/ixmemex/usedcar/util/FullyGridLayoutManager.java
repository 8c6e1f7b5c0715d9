/*
 * GridLayoutManager subclass that adds no behaviour. Both constructors pass straight to the
 * parent, and showing every item in a scroll container depends on RecyclerView's own auto-measure.
 */
package com.ixmemex.usedcar.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 在滚动容器中显示全部条目的 GridLayoutManager（依靠 RecyclerView 的自动测量）
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}
}
