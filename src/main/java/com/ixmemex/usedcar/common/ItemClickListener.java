package com.ixmemex.usedcar.common;

import android.view.View;

/**
 * Callback for a list item tap, passing the item's position and its checked state.
 */
public interface ItemClickListener {
	
	/**
	 * 监听事件
	 * @param view
	 * @param position
	 * @param isCheck
	 */
	public void onClick(View view, int position, boolean isCheck);
}
