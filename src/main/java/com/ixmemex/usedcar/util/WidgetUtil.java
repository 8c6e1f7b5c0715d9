/*
 * Shared focus listener that hides an EditText's hint while the field is focused by storing the
 * hint in the view tag, then restores it when focus is lost. It casts the view, so it may only be
 * attached to EditText.
 */
package com.ixmemex.usedcar.util;

import android.view.View;
import android.widget.EditText;

/**
 * 控件工具
 */
public class WidgetUtil {

	/**
	 * 输入框获得焦点时隐藏提示，失去焦点时恢复
	 */
	public static View.OnFocusChangeListener edtFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			if (hasFocus) {
				editText.setTag(editText.getHint());
				editText.setHint("");
			} else if (editText.getTag() != null) {
				editText.setHint(editText.getTag().toString());
			}
		}
	};
}
