/*
 * Installs a custom title layout on an activity, sets its text from a string resource and makes
 * the left button finish that activity.
 */
package com.ixmemex.usedcar.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixmemex.usedcar.R;

public class CustomTitleBar {
	private static Context mContext;
	private static TextView title;
	private static Button btn_left;
	private static Activity mActivity;
	
	public static void setTitleBar(final Activity activity, int resid){
		// The static fields keep only the latest activity and views; each call replaces them.
		mActivity = activity;
		// The activity must already have requested FEATURE_CUSTOM_TITLE, so the title views exist
		// for the lookups below.
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		title = (TextView) activity.findViewById(R.id.title);
		title.setText(resid);
		btn_left = (Button) activity.findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.back_ioc);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
