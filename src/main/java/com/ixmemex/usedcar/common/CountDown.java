/*
 * Drives a countdown on a verification button: each tick greys and disables the button and shows
 * the seconds left, and finishing restores its colour, its label and its clickability.
 */
package com.ixmemex.usedcar.common;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.ixmemex.usedcar.R;

/**
 * 倒计时控件
 */
public class CountDown extends CountDownTimer {

	private Button btnVerification;

	public CountDown(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * Only this constructor stores a button; the two-argument form leaves btnVerification null.
	 */
	public CountDown(Button btnVerification, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.btnVerification = btnVerification;
	}

	@Override
	public void onFinish() {
		btnVerification.setBackgroundColor(Color.parseColor("#ff7f7f"));
		btnVerification.setText(R.string.reg_reget_verification_code);
		btnVerification.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btnVerification.setBackgroundColor(Color.parseColor("#cdcdcd"));
		btnVerification.setClickable(false);
		// Integer division drops the fraction, so 59,800 ms left shows 59.
		btnVerification.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

}
