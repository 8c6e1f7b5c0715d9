/*
 * Loading dialog kept as one instance per Context. getInstance looks the Context up in a
 * WeakHashMap and builds the dialog on first use, so repeated calls from one activity reuse and
 * update the same dialog. setMessage changes its text and setSpinnerType shows or hides the
 * progress bar.
 */
package com.ixmemex.usedcar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmemex.usedcar.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载对话框，每个 Context 一个
 */
public class DialogLoaddingActivity extends Dialog {

	/** 只显示文字 */
	public static final int SPINNER_NONE = 1;

	private static final Map<Context, DialogLoaddingActivity> instances = new WeakHashMap<Context, DialogLoaddingActivity>();

	private TextView tvMessage;
	private ProgressBar progressBar;

	private DialogLoaddingActivity(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.fragment_diglog_loading);
		tvMessage = (TextView) findViewById(R.id.loading_message);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
	}

	/**
	 * synchronized keeps concurrent lookups and inserts on the shared map from racing.
	 */
	public static synchronized DialogLoaddingActivity getInstance(Context context) {
		DialogLoaddingActivity dialog = instances.get(context);
		if (dialog == null) {
			dialog = new DialogLoaddingActivity(context);
			instances.put(context, dialog);
		}
		return dialog;
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	/** 1 只显示文字，其他值同时显示旋转进度条 */
	public void setSpinnerType(int type) {
		// For example, type 1 hides the bar and leaves only the text, while 0 or 2 shows it.
		progressBar.setVisibility(type == SPINNER_NONE ? View.GONE : View.VISIBLE);
	}
}
