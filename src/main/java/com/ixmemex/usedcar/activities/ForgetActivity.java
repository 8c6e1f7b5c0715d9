/*
 * Resets a member's password by phone in two steps. First the verification-code button asks the
 * server to send a code and keeps the returned authCodeId. Then the submit button posts the phone,
 * code, authCodeId and new password. Both requests run on new threads through SyncRunnable and
 * come back to the UI thread through the two Handler fields, which treat what 1 as success and 2
 * as failure. The code must be requested first, because the reset call sends whatever authCodeId
 * holds, and that is null until mHandlerCode has stored one.
 */
package com.ixmemex.usedcar.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.CountDown;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.jsonparser.MemberParser;
import com.ixmemex.usedcar.jsonparser.MessageParser;
import com.ixmemex.usedcar.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetActivity extends Activity {
	private String TAG = "ForgetActivity";
	private EditText et_phone;
	private EditText et_verificationCode;
	private EditText et_new_password;
	private Button but_verification_code_buttonl;
	/**
	 * Set only by mHandlerCode after a successful code request; a later code request replaces it,
	 * so the reset sends the newest id.
	 */
	private String authCodeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		// The layout's password view is hidden on this screen; the new password is read from
		// new_password instead.
		this.findViewById(R.id.password).setVisibility(View.GONE);
		init();
	}
	public void init() {
		et_phone = (EditText) this.findViewById(R.id.phone);
		et_verificationCode = (EditText) this
				.findViewById(R.id.verificationCode);
		et_new_password = (EditText) this.findViewById(R.id.new_password);
		but_verification_code_buttonl = (Button) this
				.findViewById(R.id.verification_code_button);
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.register_sign_in_button:
			String phone = et_phone.getText().toString();
			String verificationCode = et_verificationCode.getText().toString();
			String new_password = et_new_password.getText().toString();
			// The checks run in order and stop at the first failure: empty phone, a phone that is
			// not exactly 11 characters (so a 10-digit entry is refused), empty code, empty
			// password, then a password under 6 characters ("12345" is refused, "123456" passes).
			if (phone.equals("")) {
				ToastUtil.showShortToast("\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01",
						this);
			} else if (phone.length() != 11) {
				ToastUtil.showShortToast("\u624b\u673a\u53f7\u7801\u5fc5\u987b11\u4f4d",
						this);
			} else if (verificationCode.equals("")) {
				ToastUtil.showShortToast(
						"\u624b\u673a\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01", this);
			} else if (new_password.equals("")) {
				ToastUtil.showShortToast(
						"\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", this);
			} else if (new_password.length() < 6) {
				ToastUtil.showShortToast(
						"\u65b0\u5bc6\u7801\u957f\u5ea6\u4e0d\u591f", this);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", et_phone.getText().toString());
				params.put("authCode", et_verificationCode.getText()
						.toString());
				params.put("authCodeId", authCodeId);
				params.put("password", et_new_password.getText()
						.toString());
				// The reset sends the same memberType value as the code request below.
				params.put("memberType", "2");
				new Thread(new SyncRunnable(ForgetActivity.this, mHandler,
						Constants.GET_ME_MODIFY, params,
						"post")).start();
			}
			break;
		case R.id.verification_code_button:
			// The code request checks only the phone: an empty phone, or any length other than 11,
			// shows a toast and sends nothing.
			if ("".equals(et_phone.getText().toString())) {
				ToastUtil.showShortToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7",
						this);
			} else if (et_phone.getText().toString().length() != 11) {
				// 验证手机号码格式
				ToastUtil.showShortToast("\u624b\u673a\u53f7\u5fc5\u987b\u4e3a11\u4f4d",
						this);
			} else {
				// 2 找回密码获取验证码
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", et_phone.getText().toString());
				params.put("type", "2");
				params.put("memberType", "2");
				new Thread(new SyncRunnable(ForgetActivity.this,
						mHandlerCode, Constants.GET_CAPTCHA_OUTER, params,
						"post")).start();
				// CountDown is started on the code button with 60000 and 1000 right after the
				// request thread starts, before any reply arrives, so it runs even when the send
				// fails.
				new CountDown(but_verification_code_buttonl, 60000, 1000)
						.start();
			}
			break;
		case R.id.back_layout:
			this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取验证码的Handler
	 */
	Handler mHandlerCode = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 获取数据成功
			case 1:
				ToastUtil.showShortToast("\u4fe1\u606f\u5df2\u53d1\u9001",
						ForgetActivity.this);
				MessageParser parser = new MessageParser();
				// MessageParser.getResult takes the code id out of the JSON in msg.obj; the reset
				// request in onClick sends it back as authCodeId.
				authCodeId = parser.getResult((String) msg.obj);
				break;
			case 2:
				ToastUtil.showShortToast("\u4fe1\u606f\u53d1\u9001\u5931\u8d25",
						ForgetActivity.this);
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}

	};

	/**
	 * 重置密码
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 获取数据成功
			case 1:

				// On success the server's message text is shown and the screen closes; on failure
				// (case 2) the same text is shown and the user stays to retry.
				MemberParser memberParser = new MemberParser();
				String content = memberParser
						.getMessagetxt((String) msg.obj);
				ToastUtil.showShortToast(content, ForgetActivity.this);
				ForgetActivity.this.finish();
				break;
			case 2:
				memberParser = new MemberParser();
				content = memberParser.getMessagetxt((String) msg.obj);
				ToastUtil.showShortToast(content, ForgetActivity.this);
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}

	};
	/**
	 * 友盟统计 
	 */
	@Override
	protected void onResume() {
		// Umeng page and session tracking starts here under TAG, and onPause ends it with the same
		// TAG, so both methods must keep using one name.
		super.onResume();
		// 友盟统计Activity开始页面方法
		MobclickAgent.onPageStart(TAG);
		// 友盟统计Activity开始时间
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计Activity结束页面方法
		MobclickAgent.onPageEnd(TAG);
		// 友盟统计Activity结束时间
		MobclickAgent.onPause(this);
	}

}
