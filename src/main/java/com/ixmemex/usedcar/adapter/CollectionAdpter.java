/*
 * Feeds a grid of saved cars, one cell per CollectionEntity. Each cell shows brand plus model,
 * registration date and mileage, and the price in ten-thousands, and loads the car picture from
 * Constants.SERVER_PHOTO plus the stored path. Cells are recycled through a ViewHold kept in the
 * view's tag, and tapping a cell opens DetailsActivity for that car's vehicle id.
 */
package com.ixmemex.usedcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.activities.DetailsActivity;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.domain.CollectionEntity;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdpter extends BaseAdapter {
    /**
     * Replaced by the list passed to the constructor, so the adapter reads the caller's list
     * directly.
     */
    private List<CollectionEntity> list = new ArrayList<CollectionEntity>();
    private Context mContext;
    private View view;
    /**
     * Placeholder on an empty or failed URL, with memory and disk caching and two-byte RGB_565
     * pixels.
     */
    private final DisplayImageOptions options;

    public CollectionAdpter(Context context, List<CollectionEntity> lists) {
        list = lists;
        mContext = context;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_bg_img)
                .showImageOnFail(R.drawable.ic_bg_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHold holder;
        // A fresh cell is inflated and its views are looked up once; a recycled cell reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHold();
            // Inflated with no parent, so the root's layout params from the XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_collection_item, null);
            holder.pic_title = (TextView) convertView.findViewById(R.id.pic_title);
            holder.pic_dw = (TextView) convertView.findViewById(R.id.pic_dw);
            holder.pic_content = (TextView) convertView.findViewById(R.id.pic_content);
            holder.pic_price = (TextView) convertView.findViewById(R.id.pic_price);
            holder.pic_car = (ImageView) convertView.findViewById(R.id.pic_car);
            convertView.setTag(holder);

        } else {
            holder = (ViewHold) convertView.getTag();

        }

        holder.pic_title.setText(list.get(position).getCarBrand() + list.get(position).getCarModel());
        holder.pic_content.setText(list.get(position).getBoarDate() + "上牌 " + list.get(position).getRoadHaul() + "公里");
        // With a price of 12.5 the label reads "￥12.5万".
        holder.pic_price.setText("￥" + list.get(position).getCarPrice() + "万");
        holder.pic_car.setTag(list.get(position).getCarPic());
        // The path is read back from the tag; a null picture path leaves the URL null, which shows
        // the empty-URI image. A relative path such as "/img/1.jpg" is joined onto the server root.
        Object imgTag = holder.pic_car.getTag();
        String imgUrl = imgTag == null ? null : Constants.SERVER_PHOTO + imgTag;
        ImageLoader.getInstance().displayImage(imgUrl, holder.pic_car, options, null);
        // Set again on each call, so a recycled cell opens the car at its current position rather
        // than the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DetailsActivity.class);
                //向DetailsActivity传递车辆ID
                intent.putExtra("carId", Integer.valueOf(list.get(position).getVehicleId().toString()));
                //启动跳转
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the cell's views between recycles; it is stored as the cell's tag.
     */
    class ViewHold {
        TextView pic_title;
        TextView pic_dw;
        TextView pic_content;
        TextView pic_price;
        ImageView pic_car;
    }
}
