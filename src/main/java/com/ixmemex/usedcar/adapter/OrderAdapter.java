/*
 * Lists orders in a RecyclerView. Each row shows the brand, the order number, the total price and
 * a paid or unpaid label. Tapping a row opens OrderDetailsActivity with the order's fields copied
 * into intent extras. The context and list come from the constructor, and both binding and the
 * click handler read them.
 */
package com.ixmemex.usedcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.activities.OrderDetailsActivity;
import com.ixmemex.usedcar.domain.OrderEntity;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.PersonViewHolderList> {
	List<OrderEntity> list;

	/**
	 * Holds the card and four text views, found once for each inflated row.
	 */
	public class PersonViewHolderList extends RecyclerView.ViewHolder{
		CardView cv;
		TextView textview_title,textview_price,textview_status,textview_order;
		public PersonViewHolderList(View itemView) {  
            super(itemView);  
            cv = (CardView)itemView.findViewById(R.id.cv); 
            textview_title=(TextView)itemView.findViewById(R.id.textview_title);
            textview_order=(TextView)itemView.findViewById(R.id.textview_order);
            textview_price=(TextView)itemView.findViewById(R.id.textview_price);
            textview_status=(TextView)itemView.findViewById(R.id.textview_status);

        }
	}

	private Context mContext;
    /**
     * Overwritten by each onCreateViewHolder call, so it refers only to the most recently created
     * row.
     */
    private View view;


	@Override
	public PersonViewHolderList onCreateViewHolder(ViewGroup parent,int viewType) {
			// Inflating with the parent, not attached, keeps the row layout's root layout params.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_order_item,parent,false);
            PersonViewHolderList viewHolder = new PersonViewHolderList(view);
			return viewHolder;
	}
	
	@Override
	public void onBindViewHolder(PersonViewHolderList holder, final int position) {
		holder.textview_title.setText(list.get(position).getBrand());
		holder.textview_order.setText("订单编号:"+list.get(position).getOrderId());
        holder.textview_price.setText("总价:"+list.get(position).getPrice());
		// Only the exact string "1" counts as paid; any other value, including null, shows 未支付.
		// Calling equals on the literal avoids a NullPointerException when the status is null.
		if("1".equals(list.get(position).getPayStatus())){
			holder.textview_status.setText("已支付");
		}else{
			holder.textview_status.setText("未支付");
		}
        holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launched from mContext without FLAG_ACTIVITY_NEW_TASK, so the context passed to
				// the constructor must be an Activity.
				Intent intent = new Intent(mContext,OrderDetailsActivity.class);
				intent.putExtra("brand",list.get(position).getBrand());
				intent.putExtra("price",list.get(position).getPrice());
				intent.putExtra("status",list.get(position).getPayStatus());
				intent.putExtra("createTime",list.get(position).getCreateTime());
				intent.putExtra("orderId",list.get(position).getOrderId());
				intent.putExtra("model",list.get(position).getModel());
				intent.putExtra("id",list.get(position).getId());
				// Eight extras are sent in all: seven order fields, plus the constant true under
				// "flag".
				intent.putExtra("flag",true);
				mContext.startActivity(intent);
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return  list.size();
	}


	/**
	 * Stores references only; the list must be non-null because getItemCount reads its size.
	 */
	public OrderAdapter(Context context, List<OrderEntity> datas) {
		this.mContext = context;
		this.list = datas;
	}

}
