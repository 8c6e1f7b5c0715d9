/*
 * Binds a list of cars to rows of a grid-style AdapterView. Each row shows brand and model,
 * gearbox, registration date, mileage and price, and loads the car's photo through the Universal
 * Image Loader singleton using one set of display options. getView inflates a row only when no
 * recycled view is handed in, and it keeps the child lookups in a holder stored in the view's tag.
 * Every call rebinds all fields from carList at that position. Tapping a row opens DetailsActivity
 * with the car's vehicle id.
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
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.activities.DetailsActivity;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.MAppliction;
import com.ixmemex.usedcar.domain.Car;
import com.ixmemex.usedcar.util.LogUtil;

import java.util.List;

public class DiscoverGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference; getCount reads its size on every call, so the list must be non-null, and
	 * edits to it appear only after the adapter is told its data changed.
	 */
	private List<Car> carList;
	private Context mContext;
	private final DisplayImageOptions options;

	public DiscoverGridAdapter(Context context,List<Car> carList) {
		inflater=LayoutInflater.from(context);
		this.mContext=context;
		this.carList=carList;
		// Built once and reused for every row. RGB_565 stores two bytes per pixel instead of four,
		// which halves bitmap memory but drops alpha. Memory and disk caching let a row scrolled
		// back into view be served from cache.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.img_def_discover)
				.showImageOnFail(R.drawable.img_def_discover)   // 加载图片出现问题，会显示该图片
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder discoverViewHolder;
		// A null convertView means there is no row to reuse, so one is inflated and its six child
		// views are looked up once and kept in the holder; a recycled view gives back its holder
		// from the tag instead.
		if (convertView==null) {
			discoverViewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.discover_item, null);
			discoverViewHolder.photo=(ImageView) convertView.findViewById(R.id.photo);
			discoverViewHolder.brand=(TextView) convertView.findViewById(R.id.tv_brand);
			discoverViewHolder.gearbox=(TextView) convertView.findViewById(R.id.tv_gearbox);
			discoverViewHolder.boarDate=(TextView) convertView.findViewById(R.id.tv_boardate);
			discoverViewHolder.roadHaul=(TextView) convertView.findViewById(R.id.tv_road);
			discoverViewHolder.price=(TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(discoverViewHolder);
		}else{
			discoverViewHolder=(ViewHolder) convertView.getTag();
		}
		// Brand and model are joined with no separator, so "Audi" and "A4" show as "AudiA4".
		discoverViewHolder.brand.setText(carList.get(position).getCarBrand()+carList.get(position).getCarModel());//品牌型号
		discoverViewHolder.gearbox.setText(carList.get(position).getGearBox());//手动或则自动

		discoverViewHolder.boarDate.setText(carList.get(position).getBoarDate() + "上牌,");//年月型号

		discoverViewHolder.roadHaul.setText(carList.get(position).getRoadHaul() + "公里");//公里数

		discoverViewHolder.price.setText(carList.get(position).getCarPrice() + "元");//单价


		// The photo tag carries the picture path, which is appended to the host. A null picture
		// path leaves the URL null, which shows the empty-URI image.
		discoverViewHolder.photo.setTag(carList.get(position).getCarPic());
		Object imgTag = discoverViewHolder.photo.getTag();
		String imgUrl = imgTag == null ? null : Constants.SERVER_PHOTO + imgTag;
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(imgUrl, discoverViewHolder.photo, options, null);

		//item的点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i("setOnClickListener","setOnClickListener");
				// The activity is started from the application context, and Android requires
				// FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
				// EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
				Intent intent = new Intent(MAppliction.getAppContext(), DetailsActivity.class);
				/*
				 * Intent.FLAG_ACTIVITY_NEW_TASK：
				 * 将会导致一个新的task开始，在一个新启动的intent的home保存你的activity。典型情况，这会导致
				 * activity中显示的启动者行为的样式。 这个标志不推荐使用新的行为方式，应该用来替代只想在已经存在的intent
				 * 中工作，但是想启动一个新的task当用户做一次从当前工作跳开时。例如，用一个通知开启一个activity时应该用此标志位。
				 */
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				intent.putExtra("carId", carList.get(position).getVehicleId());
				MAppliction.getAppContext().startActivity(intent);
			}
		});


		return convertView;
	}


	private class ViewHolder {
		ImageView task_img;
		TextView task_tvName;
		TextView task_dec;
		ImageView photo;
		TextView brand,gearbox,boarDate,roadHaul,price;


	}
}
