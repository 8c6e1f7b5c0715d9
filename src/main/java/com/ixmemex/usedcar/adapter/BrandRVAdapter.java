/*
 * Binds a list of brands to card rows. Each row shows the brand name and loads its logo through
 * Universal Image Loader from Constants.SERVER_PHOTO plus the brand's logo path. A row whose name
 * equals its initial is drawn as a flat letter header with no logo, and every other row as a
 * raised brand card. The one-argument constructor serves the search screen; the four-argument one
 * also takes a popup, which a row click dismisses.
 */
package com.ixmemex.usedcar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.domain.Brand;
import com.ixmemex.usedcar.domain.Car;
import com.ixmemex.usedcar.util.PopupWindowUtil;

import java.util.HashMap;
import java.util.List;

public class BrandRVAdapter extends RecyclerView.Adapter<BrandRVAdapter.BrandViewHolder> {

    Context mContext;
    List<Brand> brandList;
    private View holdView;
    private RecyclerView rv;
    PopupWindowUtil popupWindowUtil;
    /**
     * Shared by every row: the placeholder shows for an empty or failed URL, images are cached in
     * memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
     */
    private final DisplayImageOptions options;
    private List<Car> carList;
    /**
     * Leaves mContext, rv and popupWindowUtil null, so a row click here dismisses nothing.
     */
    public BrandRVAdapter(List<Brand> brandList){
        this.brandList = brandList;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_bg_img)
                .showImageOnFail(R.drawable.ic_bg_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * The popup is kept so that tapping a row can dismiss it.
     */
    public BrandRVAdapter(List<Brand> brandList,PopupWindowUtil popupWindowUtil, Context mContext, RecyclerView rv) {
        this.brandList = brandList;
        this.mContext = mContext;
        this.rv = rv;
        this.popupWindowUtil = popupWindowUtil;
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
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the card gets the RecyclerView's
        // layout params; holdView only ever keeps the most recently created row.
        holdView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_window_brand_item_cardview, viewGroup, false);
        BrandViewHolder pvh = new BrandViewHolder(holdView);
        return pvh;
    }

    @Override
    public void onBindViewHolder(BrandViewHolder brandViewHolder, int i) {
        brandViewHolder.name.setText(brandList.get(i).getName());
        // The logo path is stored on the name view as a tag and appended to the server root; a
        // header's null logo leaves the URL null, which shows the empty-URI image.
        brandViewHolder.name.setTag(brandList.get(i).getLogoUrl());
        Object imgTag = brandViewHolder.name.getTag();
        String imgUrl = imgTag == null ? null : Constants.SERVER_PHOTO + imgTag;
        ImageLoader.getInstance().displayImage(imgUrl, brandViewHolder.logo, options, null);
        // Header rows hide the logo and the else branch shows it again, as a recycled holder may
        // have shown a header.
        if(brandList.get(i).getName().equals(brandList.get(i).getInitial())){
            brandViewHolder.name.setTextColor(Color.BLACK);
            brandViewHolder.name.setTextSize(20);
            brandViewHolder.logo.setVisibility(View.GONE);
            brandViewHolder.cv.setClickable(false);
            brandViewHolder.cv.setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            // Zero elevation flattens the header against the grey background, while brand cards
            // are raised to 2.
            brandViewHolder.cv.setCardElevation(0);
        }else{
            brandViewHolder.name.setTextColor(Color.GRAY);
            brandViewHolder.name.setTextSize(16);
            brandViewHolder.logo.setVisibility(View.VISIBLE);
            brandViewHolder.cv.setClickable(true);
            brandViewHolder.cv.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            brandViewHolder.cv.setCardElevation(2);
        }
        // A new listener replaces the old one on each bind, so a recycled row never keeps a
        // listener from its earlier position.
        brandViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the single-argument constructor leaves no popup to dismiss
                if (popupWindowUtil != null) {
                    popupWindowUtil.dismiss();
                }
                new HashMap<>();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads the list passed in, so a list changed later only shows after the adapter
        // is notified.
        return brandList.size();
    }

    /**
     * Caches the four child views of one card so binding does not search the layout again.
     */
    public static class BrandViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView name;
        ImageView logo;
        LinearLayout linearLayout;
        BrandViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv_brand);
            name = (TextView)itemView.findViewById(R.id.tv_brand_name);
            logo = (ImageView)itemView.findViewById(R.id.img_brand_logo);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.popu_layout);
        }
    }
}
