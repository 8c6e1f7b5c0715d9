/*
 * Shows the user's orders as two tabs in a FragmentTabHost: car orders in OrderFragment and coupon
 * orders in CouponsFragment. The title bar reads my_order, and a click on the back area closes the
 * screen through onClick.
 */
package com.ixmemex.usedcar.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.fragments.CouponsFragment;
import com.ixmemex.usedcar.fragments.OrderFragment;

/**
 * 我的订单：车辆订单、优惠券订单两个标签
 */
public class OrdersActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		((TextView) findViewById(R.id.title_name)).setText(R.string.my_order);
		FragmentTabHost mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call, because it binds the host to the support fragment
		// manager and to the realtabcontent container where the selected tab's fragment is placed.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("car").setIndicator(getString(R.string.order_tab_car)),
				OrderFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("coupon").setIndicator(getString(R.string.order_tab_coupon)),
				CouponsFragment.class, null);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		}
	}
}
