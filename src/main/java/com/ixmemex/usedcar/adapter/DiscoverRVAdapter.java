/*
 * Shows car rows through a RecyclerView adapter. onCreateViewHolder inflates discover_item into
 * the parent without attaching it, and DiscoverViewHolder looks up the card, the photo and five
 * text views once. onBindViewHolder fills those views from carList at the given position on every
 * bind. The photo URL is the server photo prefix plus the car's picture path, loaded through the
 * Universal Image Loader singleton with options built once in the constructor. Tapping the card
 * starts DetailsActivity with the car's vehicle id.
 */
package com.ixmemex.usedcar.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.activities.DetailsActivity;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.MAppliction;
import com.ixmemex.usedcar.domain.Car;
import com.ixmemex.usedcar.util.LogUtil;

import java.util.List;

public class DiscoverRVAdapter extends RecyclerView.Adapter<DiscoverRVAdapter.DiscoverViewHolder> {

    /**
     * Keeps view references so binding avoids repeated findViewById calls; every id must exist in
     * discover_item, or the field stays null and the first setText on it throws.
     */
    public static class DiscoverViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ImageView photo;
        TextView brand,gearbox,boarDate,roadHaul,price;

        DiscoverViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            photo = (ImageView)itemView.findViewById(R.id.photo);
            brand=(TextView) itemView.findViewById(R.id.tv_brand);
            gearbox=(TextView) itemView.findViewById(R.id.tv_gearbox);
            boarDate=(TextView) itemView.findViewById(R.id.tv_boardate);
            roadHaul=(TextView) itemView.findViewById(R.id.tv_road);
            price=(TextView) itemView.findViewById(R.id.tv_price);
        }
    }

    /**
     * Package-private and held by reference; getItemCount reads its size directly, so a null list
     * fails as soon as the RecyclerView asks for a count, and edits show only after a notify call.
     */
    List<Car> carList;
    private final DisplayImageOptions options;
    public DiscoverRVAdapter(List<Car> carList) {
        this.carList = carList;
        // Decodes to two-byte RGB_565 bitmaps, caches in memory and on disk, honours EXIF
        // rotation, and falls back to the discover default image for a missing path or a failed
        // load.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_def_discover)
                .showImageOnFail(R.drawable.img_def_discover)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public DiscoverViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false resolves the row's root layout params against
        // the RecyclerView and leaves attaching the view to the RecyclerView itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discover_item, viewGroup, false);
        DiscoverViewHolder pvh = new DiscoverViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(DiscoverViewHolder discoverViewHolder, final int position) {
        // Values are concatenated with no spacing; for example a price of 85000 renders as
        // "85000元" and a mileage of 12000 as "12000公里".
        discoverViewHolder.brand.setText(carList.get(position).getCarBrand()+carList.get(position).getCarModel());//品牌型号
        discoverViewHolder.gearbox.setText(carList.get(position).getGearBox());//手动或则自动
        discoverViewHolder.boarDate.setText(carList.get(position).getBoarDate() + "上牌,");//年月型号
        discoverViewHolder.roadHaul.setText(carList.get(position).getRoadHaul() + "公里");//公里数
        discoverViewHolder.price.setText(carList.get(position).getCarPrice() + "元");//单价

        // The picture path is stored as the tag and read back; a null path leaves the URL null,
        // which shows the empty-URI image.
        discoverViewHolder.photo.setTag(carList.get(position).getCarPic());
        Object imgTag = discoverViewHolder.photo.getTag();
        String imgUrl = imgTag == null ? null : Constants.SERVER_PHOTO + imgTag;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(imgUrl, discoverViewHolder.photo, options, null);

        // The listener is set on the card and replaced on each bind, so the captured position is
        // the one this holder currently displays.
        discoverViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("setOnClickListener","setOnClickListener");
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK must be set,
                // since Android requires it outside an Activity; EXCLUDE_FROM_RECENTS keeps the
                // new task out of the recent-apps list.
                Intent intent = new Intent(MAppliction.getAppContext(), DetailsActivity.class);
                /*
                 * Intent.FLAG_ACTIVITY_NEW_TASK：
				 * 将会导致一个新的task开始，在一个新启动的intent的home保存你的activity。典型情况，这会导致
				 * activity中显示的启动者行为的样式。 这个标志不推荐使用新的行为方式，应该用来替代只想在已经存在的intent
				 * 中工作，但是想启动一个新的task当用户做一次从当前工作跳开时。例如，用一个通知开启一个activity时应该用此标志位。
				 */
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Sends the vehicle id under "carId", the same key the other adapters in this
                // package use when they open DetailsActivity.
                intent.putExtra("carId", carList.get(position).getVehicleId());
                MAppliction.getAppContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }


}
