/*
 * Sends the user's feedback text to Constants.GET_FEEDBACK and reports the server's reply. onClick
 * rejects empty input; otherwise it posts the content on a new SyncRunnable thread and shows a
 * loading dialog. mHandler reads the reply's message with MemberParser and shows it, and on what 1
 * it also closes the screen. onResume and onPause bracket each visit with analytics page and
 * session tracking.
 */
package com.ixmemex.usedcar.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.fragments.DialogLoaddingActivity;
import com.ixmemex.usedcar.fragments.LoadingDialogFragment;
import com.ixmemex.usedcar.jsonparser.MemberParser;
import com.ixmemex.usedcar.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */

public class FeedBackActivity extends Activity {
	private String TAG = "FeedBackActivity";
	private EditText et_feedback;
	/**
	 * Reused to hold the parsed server message in both handler branches.
	 */
	private String content;
	private LoadingDialogFragment loadingDialogFragment;
	private DialogLoaddingActivity showLoadding;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MemberParser memberParser = new MemberParser();
				content = memberParser.getMessagetxt((String) msg.obj);
				ToastUtil.showShortToast(content, FeedBackActivity.this);
				// On success the server's message is shown and the activity finishes; the dialog
				// is dismissed right after finish() in the same handler pass.
				finish();
				showLoadding.dismiss();
				break;
			case 2:
				MemberParser memberParser1 = new MemberParser();
				content = memberParser1.getMessagetxt((String) msg.obj);
				// A null or empty message falls back to a fixed local warning; "".equals(null) is
				// false, so the null check is what catches that case.
				if (!"".equals(content) && content != null) {
					ToastUtil.showShortToast(content, FeedBackActivity.this);
				} else {
					ToastUtil.showShortToast("反馈内容不能含非法字符", FeedBackActivity.this);
				}
				showLoadding.dismiss();
				break;
			default:
				;
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		((TextView) findViewById(R.id.title_name)).setText(R.string.feedback);
		showLoadding = DialogLoaddingActivity.getInstance(FeedBackActivity.this);
		showLoadding.setMessage("加载中");
		showLoadding.setSpinnerType(2);
		init();
	}

	public void init() {
		et_feedback = (EditText) findViewById(R.id.et_feedback);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_submit:
			// Only the exact empty string is rejected; text made only of whitespace is still sent.
			if ("".equals(et_feedback.getText().toString())) {
				ToastUtil.showShortToast("提交内容不能为空", FeedBackActivity.this);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("content", et_feedback.getText().toString());

				new Thread(new SyncRunnable(FeedBackActivity.this, mHandler, Constants.GET_FEEDBACK,
						params, "post")).start();
				showLoadding.show();
			}
			break;
		case R.id.back_layout:
			finish();
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so each visit is recorded as one page view and one session segment.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	    MobclickAgent.onPause(this);
	}
}
