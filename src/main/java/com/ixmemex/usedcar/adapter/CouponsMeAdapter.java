/*
 * Lists the user's coupons in a RecyclerView. Each card shows the coupon title, its code, the
 * creation time and a status label. The label comes from two flags, and the coupon status takes
 * precedence over the order status.
 */
package com.ixmemex.usedcar.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.domain.CouponsEntity;

import java.util.List;

public class CouponsMeAdapter extends RecyclerView.Adapter<CouponsMeAdapter.PersonViewHolderList> {
    private View view;
    private Context mContext;
    List<CouponsEntity> list;

    @Override
    public PersonViewHolderList onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the row's layout params from the XML are not applied.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_coupsons_me_item, null);
        PersonViewHolderList viewHolder = new PersonViewHolderList(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PersonViewHolderList holder, int position) {
        holder.textview_title.setText(list.get(position).getCouponTitle());
        holder.textview_order.setText("优惠码:"+list.get(position).getCouponCode());
        holder.tvDate.setText(list.get(position).getCreateTime());
        int status = list.get(position).getStatus();
        int orderStatus = list.get(position).getOrderStatus();
        // Status 1 means used whatever the order status is; for example status 1 with orderStatus
        // 1 still reads "已使用".
        if(status == 1){
            holder.tvStatus.setText("已使用");
        }else{
            // For a coupon that is not used, orderStatus 1 marks it as reserved and any other
            // value as unused.
            if(orderStatus == 1){
                holder.tvStatus.setText("已预约");
            }else{
                holder.tvStatus.setText("未使用");
            }
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public CouponsMeAdapter(Context mContext, List<CouponsEntity> list) {
        this.mContext = mContext;
        this.list = list;

    }

    /**
     * Looks up the card's views once per holder; onBindViewHolder sets text only on the title,
     * order, date and status views.
     */
    public class PersonViewHolderList extends RecyclerView.ViewHolder {
        TextView textview_title;
        TextView textview_price;
        TextView textview_order;
        TextView tvDate;
        TextView tvStatus;
        CardView cv;
        ImageView imgstatus;

        public PersonViewHolderList(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            imgstatus = (ImageView) itemView.findViewById(R.id.img_status);
            textview_title = (TextView) itemView.findViewById(R.id.textview_title);
            textview_order = (TextView) itemView.findViewById(R.id.textview_order);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);


        }


    }

}
