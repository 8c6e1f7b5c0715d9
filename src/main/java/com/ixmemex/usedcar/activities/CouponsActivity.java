/*
 * Shows a coupon offer screen with a back toolbar, a call button and a buy button. Buying first
 * checks the stored account id: without one it opens LoginActivity, otherwise it posts to
 * Constants.GET_COUPONS_ADD on a background SyncRunnable and shows a loading dialog. mHandlerBuy
 * gets the reply on the main thread. On status 1 it parses the same JSON into an OrderEntity and
 * opens OrderDetailsActivity with it. Any failure shows a toast and leaves the user on this
 * screen.
 */
package com.ixmemex.usedcar.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.CouponsEntity;
import com.ixmemex.usedcar.domain.OrderEntity;
import com.ixmemex.usedcar.fragments.DialogLoaddingActivity;
import com.ixmemex.usedcar.jsonparser.MessageParser;
import com.ixmemex.usedcar.jsonparser.OrderParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.LogUtil;
import com.ixmemex.usedcar.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠劵
 */
public class CouponsActivity extends AppCompatActivity {
	private String TAG = "CouponsActivity";
	private RecyclerView rv;
	private List<CouponsEntity> list;
	private Toolbar toolbar;
	private DialogLoaddingActivity showLoadding;
	private Button btnBuy;
	private Button btnPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.back);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The toolbar's up arrow only closes this activity.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "setNavigationOnClickListener");
				CouponsActivity.this.finish();
			}
		});
		showLoadding = DialogLoaddingActivity.getInstance(CouponsActivity.this);
		showLoadding.setMessage("订单生成中...");
		showLoadding.setSpinnerType(2);
		btnPhone = (Button) this.findViewById(R.id.but_phone);
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "02100000000"));
				// The call starts only if CALL_PHONE is already granted; without it the click does
				// nothing, since no permission request is made here.
				if (ContextCompat.checkSelfPermission(CouponsActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					CouponsActivity.this.startActivity(intent);
				}

			}
		});
		btnBuy = (Button) this.findViewById(R.id.but_price);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String accountId = AppSettingUtil.getPreferences(CouponsActivity.this).getAccountId();
				// An account id equal to the empty string counts as not logged in, so no request
				// is sent and the login screen opens instead.
				if ("".equals(accountId)) {
					Intent intent = new Intent(CouponsActivity.this, LoginActivity.class);//登录界面
					CouponsActivity.this.startActivity(intent);
					ToastUtil.showShortToast("请先登入", CouponsActivity.this);
				} else {
					Map<String, String> params = new HashMap<String, String>();
					new Thread(new SyncRunnable(CouponsActivity.this, mHandlerBuy,
							Constants.GET_COUPONS_ADD, params, "post")).start();
					showLoadding.show();
				}
			}
		});
	}

	/**
	 * The field initializer runs on the main thread while the activity is built, so this handler
	 * uses the main looper and may update the UI.
	 */
	Handler mHandlerBuy = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					MessageParser messageParser = new MessageParser();
					int result = messageParser.getStatus((String) msg.obj);
					// Only status 1 from MessageParser counts as success; any other value is a
					// failure even though the reply came back as what 1.
					if (result == 1) {
						ToastUtil.showShortToast("订单已生成", CouponsActivity.this);
						OrderParser orderParser = new OrderParser();
						OrderEntity orderEntity = orderParser.getOrder((String) msg.obj);
						Intent intent = new Intent(CouponsActivity.this, OrderDetailsActivity.class);
						Bundle bundle = new Bundle();//创建数据包
						// The order travels as a Serializable extra under the key order.
						bundle.putSerializable("order", orderEntity);//往数据包放入数据
						intent.putExtras(bundle);//将数据设置到意图中
						startActivity(intent);//activity跳转
					} else {
						ToastUtil.showShortToast("订单生成失败", CouponsActivity.this);
					}
					// Dismissed on both branches, so the dialog closes whether or not the order
					// was created.
					showLoadding.dismiss();
					break;
				case 2:
					MessageParser messageParser1 = new MessageParser();
					String error = messageParser1.getMessagetxt((String) msg.obj);
					// A what 2 reply is also parsed as JSON, and its message text is shown using
					// the application context.
					ToastUtil.showShortToast(error, getApplication());
					showLoadding.dismiss();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

}
