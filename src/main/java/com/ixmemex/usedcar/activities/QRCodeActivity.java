/*
 * Displays the follow-us screen with its QR code layout, sets the title bar text and closes itself
 * when the back area is clicked through onClick.
 */
package com.ixmemex.usedcar.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixmemex.usedcar.R;

/**
 * 关注我们（二维码）
 */
public class QRCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		((TextView) findViewById(R.id.title_name)).setText(R.string.follow_us);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		}
	}
}
