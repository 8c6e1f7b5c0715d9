/*
 * Logs a member in with phone and password, and links out to the password-reset and registration
 * screens. The sign-in branch of onClick validates the fields, shows the loading dialog and posts
 * to Constants.GET_LOGIN on a new thread via SyncRunnable. mHandler then closes the dialog; on
 * what 1 it parses the member, saves the session id, account id, avatar and nickname through
 * AppSettingUtil, and opens MainActivity. The isTab extra decides where back goes: MainActivity
 * finishes itself before opening this screen from its me tab, so back must start a fresh
 * MainActivity rather than just close.
 */
package com.ixmemex.usedcar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.Member;
import com.ixmemex.usedcar.fragments.DialogLoaddingActivity;
import com.ixmemex.usedcar.fragments.LoadingDialogFragment;
import com.ixmemex.usedcar.jsonparser.MemberParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.LogUtil;
import com.ixmemex.usedcar.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A login screen that offers login via phone/password.
 */
public class LoginActivity extends Activity {

	private TextView tvToReg;
	private TextView tvForgetPass;
	private Button btnLoginCancel;
	private Button btnVerification;
	private Button btnLogin;
	private EditText edtPhone;
	private EditText edtPassword;
	private EditText edtVerificationCode;
	/**
	 * DisplayImageOptions类是UIL的配置类，使用建造者模式，在构造方法中进行配置。
	 */
	private DisplayImageOptions options;
	private LoadingDialogFragment loadingDialogFragment;
	/**
	 * 加载对话框
	 */
	private DialogLoaddingActivity showDiaglog;
	/**
	 * Read once in onCreate from the isTab extra, and false when the extra is absent; MainActivity
	 * sets it to true when it redirects here from its me tab.
	 */
	private boolean isTab;
	private String TAG = "LoginActivity";
	private String stringResult;
	Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate");
		setContentView(R.layout.activity_login);
		loadingDialogFragment = new LoadingDialogFragment();
		// The loading dialog is set up once here and shown only around the login request; mHandler
		// dismisses it in both the success and the failure case.
		showDiaglog = DialogLoaddingActivity.getInstance(LoginActivity.this);
		showDiaglog.setMessage("\u52a0\u8f7d\u4e2d");
		showDiaglog.setSpinnerType(2);
		isTab = getIntent().getBooleanExtra("isTab", false);

		// Only the phone and password fields are looked up here; the sign-in checks and request
		// read them directly.
		edtPhone = (EditText) this.findViewById(R.id.phone);
		edtPassword = (EditText) this.findViewById(R.id.password);
		
		((TextView) this.findViewById(R.id.title_name))
				.setText(R.string.reg_action_login_in);
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.email_sign_in_button:
			// 登录
			String phone = edtPhone.getText().toString();
			String password = edtPassword.getText().toString();
			// The phone must be non-empty and at least 11 characters, so longer input passes,
			// unlike the reset screen's exact-11 check. The password must be non-empty and at
			// least 6 characters. The first failing check shows its toast and no request is sent.
			if (phone.equals("")) {
				ToastUtil.showShortToast(
						"\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01", LoginActivity.this);
			} else if (phone.length() < 11) {
				ToastUtil.showShortToast(
						"\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef",
						LoginActivity.this);
			} else if (password.equals("")) {
				ToastUtil.showShortToast(
						"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a",
						LoginActivity.this);
			} else if (password.length() < 6) {
				ToastUtil.showShortToast(
						"\u5bc6\u7801\u957f\u5ea6\u4e0d\u591f",
						LoginActivity.this);
			} else {
				// 注释:调用接口，验证用户登陆
				Map<String, String> params = new HashMap<String, String>();
				// The server receives the phone number under the key loginName.
				params.put("loginName", edtPhone.getText().toString());
				params.put("password", edtPassword.getText().toString());
				showDiaglog.show();
				new Thread(new SyncRunnable(this, mHandler,
						Constants.GET_LOGIN, params, "post"))
						.start();

			}

			break;
		case R.id.tv_forget_pass:
			Intent intentForget = new Intent(LoginActivity.this,
					ForgetActivity.class);
			startActivity(intentForget);
			break;

		case R.id.tv_to_reg:
			Intent intentReg = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intentReg);
			break;
		case R.id.back_layout:
			// Same routing as the back key in onKeyDown, so both ways out lead to the same screen.
			if (isTab) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				this.finish();
			}
			break;

		default:
			break;

		}

	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				showDiaglog.dismiss();
				ToastUtil.showShortToast("\u767b\u9646\u6210\u529f",
						LoginActivity.this);
				MemberParser memberParser = new MemberParser();
				// The account id saved below is what MainActivity checks; an empty value there
				// sends the user back to this screen when the me tab is chosen.
				member = memberParser.getMember((String) msg.obj);
				AppSettingUtil appSettingUtil = AppSettingUtil
						.getPreferences(LoginActivity.this);
				// Each value goes through String.valueOf before it is stored, so the preferences
				// always receive strings, whatever type the Member getters return.
				appSettingUtil.setSessionId(String.valueOf(member
						.getSessionId()));
				appSettingUtil.setAccountId(String.valueOf(member
						.getAccountId()));
				appSettingUtil
						.setAvatar(String.valueOf(member.getAvatar()));
				appSettingUtil.setNickName(String.valueOf(member
						.getNickName()));
				// This activity finishes after starting MainActivity, so back from the main screen
				// does not return to the login form.
				Intent intent = new Intent(getApplication(), MainActivity.class);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
				break;
			case 2:
				// Failure only dismisses the dialog and shows a toast; the typed fields are kept
				// so the user can correct them and retry.
				showDiaglog.dismiss();
				ToastUtil.showShortToast("\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\uff0c\u767b\u9646\u5931\u8d25",
						LoginActivity.this);
				LogUtil.i("listenerLogin---- " + stringResult);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Repeats the sign-in branch's phone and password checks and shows the same toasts, but starts
	 * no request.
	 */
	View.OnClickListener listenerLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			LogUtil.i(TAG, "listenerLogin---- onClick");
			String phone = edtPhone.getText().toString();
			String password = edtPassword.getText().toString();
			if (phone.equals("")) {
				ToastUtil.showShortToast(
						"\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01",
						LoginActivity.this);
			} else if (phone.length() < 11) {
				ToastUtil.showShortToast(
						"\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef",
						LoginActivity.this);
			}

			// Check for a valid password, if the user entered one.
			else if (password.equals("")) {
				ToastUtil.showShortToast(
						"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a",
						LoginActivity.this);
			} else if (password.length() < 6) {
				ToastUtil.showShortToast(
						"\u5bc6\u7801\u957f\u5ea6\u4e0d\u591f",
						LoginActivity.this);
			}
		}

	};

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.i(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.i(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// Only the first back event is handled here (repeat count 0); held-key repeats and all
		// other keys go to super. As in the back_layout case, it starts a new MainActivity when
		// this screen was opened from the tab, otherwise it just closes, and it reports the key as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isTab) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				this.finish();
			}
			isConsumed = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

}
