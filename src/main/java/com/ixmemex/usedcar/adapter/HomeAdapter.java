/*
 * Binds recommendation entries to list rows, each holding two alternative layouts inside the
 * home_item card. An entry whose id is 0 shows the included linear layout with title, subtitle,
 * description and a picture, and tapping it only writes a log line. Any other id shows the frame
 * layout with a title and photo over a translucent strip on a gray card, and tapping it opens
 * DetailsActivity. The id travels from bind to click through the title view's tag. Rows are
 * recycled through a holder kept in the view's tag, and images load via the Universal Image Loader
 * singleton.
 */
package com.ixmemex.usedcar.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.activities.DetailsActivity;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.MAppliction;
import com.ixmemex.usedcar.domain.Recommend;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

    /**
     * Created from the application context when the adapter is built, so the constructor needs no
     * context; views inflated this way take the application theme rather than an Activity's.
     */
    private LayoutInflater inflater = LayoutInflater.from(MAppliction.getAppContext());

    private final DisplayImageOptions options;
    List<Recommend> recommendList;
    public HomeAdapter(List<Recommend> recommendList) {
        this.recommendList=recommendList;
        // Unlike the discover adapters, these options also show the home placeholder while a load
        // is in progress, so a recycled row shows the placeholder instead of its previous picture.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_def_home)
                .showImageForEmptyUri(R.drawable.img_def_home)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_def_home)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在硬盘中
                .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return recommendList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Recommend entry itself, while getItemId returns only the index.
        return recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // On first inflation all ten child views of both layouts are looked up once and stored,
        // because any row may later be rebound to either kind of entry.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.home_item, null);
            holder.cv = (CardView) convertView.findViewById(R.id.cv);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.photo = (ImageView) convertView.findViewById(R.id.imgphoto);
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.item_tv1 = (TextView) convertView.findViewById(R.id.item_tv1);
            holder.item_tv2 = (TextView) convertView.findViewById(R.id.item_tv2);
            holder.item_tv3 = (TextView) convertView.findViewById(R.id.item_tv3);
            holder.imgphoto = (ImageView) convertView.findViewById(R.id.item_imgphoto);
            holder.mFrameLayout = (FrameLayout) convertView.findViewById(R.id.layout_item);
            holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.include_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the visibility of both layouts because a recycled row may arrive
        // showing the other one. For example, a row last bound to id 7 shows the frame layout, so
        // rebinding it to an id-0 entry must hide that frame and reveal the linear layout.
        if (recommendList.get(position).getId() == 0) {
            holder.mFrameLayout.setVisibility(View.GONE);
            holder.mLinearLayout.setVisibility(View.VISIBLE);
            holder.item_tv1.setText(recommendList.get(position).getTitle());
            holder.item_tv2.setText(recommendList.get(position).getStitle());
            holder.item_tv3.setText(recommendList.get(position).getDes());
            // A null pic leaves the URL null, which shows the empty-URI image. The path is appended
            // to the host as-is.
            holder.imgphoto.setTag(recommendList.get(position).getPic());
            Object imgTag = holder.imgphoto.getTag();
            String imgUrl = imgTag == null ? null : Constants.SERVER_PHOTO + imgTag;
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(imgUrl, holder.imgphoto, options, null);
        } else {
            holder.mFrameLayout.setVisibility(View.VISIBLE);
            holder.mLinearLayout.setVisibility(View.GONE);
            holder.title.setText(recommendList.get(position).getTitle());
            // The id is stored on the title view so the click handler can read it back as a boxed
            // value.
            holder.title.setTag(recommendList.get(position).getId());
            holder.photo.setTag(recommendList.get(position).getPic());
            Object imgTag = holder.photo.getTag();
            String imgUrl = imgTag == null ? null : Constants.SERVER_PHOTO + imgTag;
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(imgUrl, holder.photo, options, null);
            // Alpha runs from 0 to 255, so 80 leaves the strip's background about 31% opaque.
            holder.rl.getBackground().setAlpha(80);
            holder.cv.setCardBackgroundColor(MAppliction.getAppContext().getResources().getColor(R.color.gray));
        }

        //item的点击事件
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendList.get(position).getId() != 0) {
                    // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK;
                    // EXCLUDE_FROM_RECENTS keeps the new task off the recent-apps list.
                    Intent intent = new Intent(MAppliction.getAppContext(), DetailsActivity.class);
                    /*
                    * Intent.FLAG_ACTIVITY_NEW_TASK：
					 * 将会导致一个新的task开始，在一个新启动的intent的home保存你的activity。典型情况，这会导致
					 * activity中显示的启动者行为的样式。 这个标志不推荐使用新的行为方式，应该用来替代只想在已经存在的intent
					 * 中工作，但是想启动一个新的task当用户做一次从当前工作跳开时。例如，用一个通知开启一个activity时应该用此标志位。
					 */
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // The tag is turned into text and parsed back, so an id of 42 goes 42 → "42" →
                    // 42 and is sent as an Integer extra.
                    intent.putExtra("carId", Integer.valueOf(holder.title.getTag().toString()));
                    MAppliction.getAppContext().startActivity(intent);
                } else {
                    Log.i("aa", "aa");
                }
            }
        });

        return convertView;
    }


    /**
     * Holds the views of both alternative layouts together, since one row can switch between them
     * when it is recycled.
     */
    private class ViewHolder {
        CardView cv;
        TextView title;
        ImageView photo;
        RelativeLayout rl;


        TextView item_tv1, item_tv2, item_tv3;
        ImageView imgphoto;
        FrameLayout mFrameLayout;
        LinearLayout mLinearLayout;

    }
}
