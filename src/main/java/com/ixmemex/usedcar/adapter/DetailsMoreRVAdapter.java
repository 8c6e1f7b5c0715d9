/*
 * Shows a list of extra car details, each with a description and a photo. The photo URL is
 * Constants.SERVER_PHOTO plus the entry's image path, and it is loaded through Universal Image
 * Loader with shared display options.
 */
package com.ixmemex.usedcar.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.domain.CarMore;

import java.util.List;

public class DetailsMoreRVAdapter extends RecyclerView.Adapter<DetailsMoreRVAdapter.DetailsMoreViewHolder> {

    List<CarMore> carMoreList;
    /**
     * Built once in the constructor: img_def_home is shown for an empty or failed URL, images are
     * cached in memory and on disk, and RGB_565 halves memory per pixel compared with ARGB_8888.
     */
    private final DisplayImageOptions options;

    public DetailsMoreRVAdapter(List<CarMore> carMoreList){
        this.carMoreList = carMoreList;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_def_home)
                .showImageOnFail(R.drawable.img_def_home)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public DetailsMoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so each row takes the list's layout
        // params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.details_more_item, viewGroup, false);
        DetailsMoreViewHolder pvh = new DetailsMoreViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(DetailsMoreViewHolder detailsMoreViewHolder, int i) {
        detailsMoreViewHolder.docs.setText(carMoreList.get(i).getDescription());
        // The image path is sent through the view tag and appended to the server root, so it has
        // to start with "/"; a null path leaves the URL null, which shows the empty-URI image.
        detailsMoreViewHolder.photo.setTag(carMoreList.get(i).getImageUrl());
        Object imgTag = detailsMoreViewHolder.photo.getTag();
        String imgUrl = imgTag == null ? null : Constants.SERVER_PHOTO + imgTag;
        // With no listener passed, a failed load only shows the img_def_home placeholder.
        ImageLoader.getInstance().displayImage(imgUrl, detailsMoreViewHolder.photo, options, null);
    }

    @Override
    public int getItemCount() {
        // The count follows the list given at construction, so an empty list shows no rows.
        return carMoreList.size();
    }

    /**
     * Caches the description text and photo views so each bind sets them without searching the
     * layout again.
     */
    public static class DetailsMoreViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView docs;
        ImageView photo;

        DetailsMoreViewHolder(View itemView) {
            super(itemView);
            docs = (TextView)itemView.findViewById(R.id.tv_docs);
            photo = (ImageView) itemView.findViewById(R.id.photo);
        }
    }
}
