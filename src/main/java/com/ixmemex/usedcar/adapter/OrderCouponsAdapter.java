/*
 * Binds coupon orders to RecyclerView rows. Each row shows the title, coupon code, total price and
 * a paid or unpaid label, and tapping a row opens OrderDetailsActivity with that OrderEntity as a
 * serializable extra under the key order. The adapter keeps the caller's list reference, so
 * whoever changes that list must notify the adapter.
 */
package com.ixmemex.usedcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.activities.OrderDetailsActivity;
import com.ixmemex.usedcar.domain.OrderEntity;

import java.util.List;

/**
 * 优惠券订单列表，点击打开订单详情
 */
public class OrderCouponsAdapter extends RecyclerView.Adapter<OrderCouponsAdapter.ViewHolder> {
	private Context mContext;
	private List<OrderEntity> list;

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView textview_title, textview_price, textview_status, textview_order;

		public ViewHolder(View itemView) {
			super(itemView);
			textview_title = (TextView) itemView.findViewById(R.id.textview_title);
			textview_order = (TextView) itemView.findViewById(R.id.textview_order);
			textview_price = (TextView) itemView.findViewById(R.id.textview_price);
			textview_status = (TextView) itemView.findViewById(R.id.textview_status);
		}
	}

	public OrderCouponsAdapter(Context context, List<OrderEntity> datas) {
		this.mContext = context;
		this.list = datas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_order_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// order is final so the click listener below captures this row's entity. The listener is
		// replaced on every bind, so a recycled row opens the order it currently shows.
		final OrderEntity order = list.get(position);
		holder.textview_title.setText(order.getTitle());
		holder.textview_order.setText("优惠码:" + order.getCode());
		holder.textview_price.setText("总价:" + order.getPrice());
		// Only the exact string 1 counts as paid; null or any other value shows the unpaid label.
		holder.textview_status.setText("1".equals(order.getPayStatus()) ? "已支付" : "未支付");
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}
}
