/*
 * Shows the home recommendation list through a RecyclerView adapter. onCreateViewHolder inflates
 * home_item, and HomeViewHolder finds the views of both alternative layouts once; onBindViewHolder
 * then picks one layout per entry. Id 0 shows the linear layout with title, subtitle, description
 * and picture, and a tap only writes a log line. Any other id shows the frame layout with a title,
 * photo, translucent strip and gray card, and a tap opens DetailsActivity. The car id reaches the
 * click handler through the title view's tag, and images load via the Universal Image Loader
 * singleton with options built in the constructor.
 */
package com.ixmemex.usedcar.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HomeRVAdapter extends RecyclerView.Adapter<HomeRVAdapter.HomeViewHolder> {

	/**
	 * Caches the card, the frame-layout views and the linear-layout views together, so one holder
	 * can serve either kind of entry after recycling.
	 */
	public static class HomeViewHolder extends RecyclerView.ViewHolder {
		CardView cv;
		TextView title;
		ImageView photo;
		RelativeLayout rl;


		TextView item_tv1, item_tv2, item_tv3;
		ImageView imgphoto;
		FrameLayout mFrameLayout;
		LinearLayout mLinearLayout;

		HomeViewHolder(View itemView) {
			super(itemView);
			cv = (CardView)itemView.findViewById(R.id.cv);
			title = (TextView)itemView.findViewById(R.id.tv_title);
			photo = (ImageView)itemView.findViewById(R.id.imgphoto);
			rl = (RelativeLayout) itemView.findViewById(R.id.rl);


			item_tv1 = (TextView) itemView.findViewById(R.id.item_tv1);
			item_tv2 = (TextView) itemView.findViewById(R.id.item_tv2);
			item_tv3 = (TextView) itemView.findViewById(R.id.item_tv3);
			imgphoto = (ImageView) itemView.findViewById(R.id.item_imgphoto);
			mFrameLayout = (FrameLayout) itemView.findViewById(R.id.layout_item);
			mLinearLayout = (LinearLayout) itemView.findViewById(R.id.include_item);
		}
	}

	/**
	 * Held by reference; getItemCount and every bind index it directly, so it must be non-null,
	 * and changes need a notify call before they appear.
	 */
	List<Recommend> recommendList;

	private final DisplayImageOptions options;
	public HomeRVAdapter(List<Recommend> recommendList) {
		this.recommendList = recommendList;
		// The loading placeholder makes a rebound holder show the home default image until its new
		// picture arrives, rather than the previous entry's picture.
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
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// With attachToRoot false the RecyclerView attaches the view itself, while passing the
		// parent still applies the row's root layout params.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_item, viewGroup, false);
		HomeViewHolder pvh = new HomeViewHolder(v);
		return pvh;
	}

	@Override
	public void onBindViewHolder(final HomeViewHolder homeViewHolder, final int position) {
		recommendList.get(position).getId();
		// Both visibilities are set in each branch because a holder may last have shown the other
		// layout; an id-0 entry bound to a holder that last showed id 7 must hide the frame
		// layout.
		if (recommendList.get(position).getId() == 0) {
			homeViewHolder.mFrameLayout.setVisibility(View.GONE);
			homeViewHolder.mLinearLayout.setVisibility(View.VISIBLE);
			homeViewHolder.item_tv1.setText(recommendList.get(position).getTitle());
			homeViewHolder.item_tv2.setText(recommendList.get(position).getStitle());
			homeViewHolder.item_tv3.setText(recommendList.get(position).getDes());
			// A null pic leaves the URL null, which shows the empty-URI image. Otherwise the path
			// follows the host directly.
			homeViewHolder.imgphoto.setTag(recommendList.get(position).getPic());
			Object imgTag = homeViewHolder.imgphoto.getTag();
			String imgUrl = imgTag == null ? null : Constants.SERVER_PHOTO + imgTag;
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(imgUrl, homeViewHolder.imgphoto, options, null);
		} else {
			homeViewHolder.mFrameLayout.setVisibility(View.VISIBLE);
			homeViewHolder.mLinearLayout.setVisibility(View.GONE);
			homeViewHolder.title.setText(recommendList.get(position).getTitle());
			// Keeps the boxed id on the title view for the click handler to read back.
			homeViewHolder.title.setTag(recommendList.get(position).getId());
			homeViewHolder.photo.setTag(recommendList.get(position).getPic());
			Object imgTag = homeViewHolder.photo.getTag();
			String imgUrl = imgTag == null ? null : Constants.SERVER_PHOTO + imgTag;
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(imgUrl, homeViewHolder.photo, options, null);
			// Alpha 80 out of 255 leaves the strip about 31% opaque; the gray card color is
			// resolved through the item view's own context.
			homeViewHolder.rl.getBackground().setAlpha(80);
			homeViewHolder.cv.setCardBackgroundColor(homeViewHolder.itemView.getContext().getResources().getColor(R.color.gray));
		}


		// Replaced on every bind, so the captured position always matches what this holder
		// currently shows.
		homeViewHolder.cv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recommendList.get(position).getId() != 0) {
					// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required;
					// EXCLUDE_FROM_RECENTS keeps the task off the recent-apps list.
					Intent intent = new Intent(MAppliction.getAppContext(), DetailsActivity.class);
                        /*
                        * Intent.FLAG_ACTIVITY_NEW_TASK：
					 * 将会导致一个新的task开始，在一个新启动的intent的home保存你的activity。典型情况，这会导致
					 * activity中显示的启动者行为的样式。 这个标志不推荐使用新的行为方式，应该用来替代只想在已经存在的intent
					 * 中工作，但是想启动一个新的task当用户做一次从当前工作跳开时。例如，用一个通知开启一个activity时应该用此标志位。
					 */
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// The tag goes to text and back, so an id of 42 becomes "42" and then the
					// Integer 42 sent as "carId".
					intent.putExtra("carId", Integer.valueOf(homeViewHolder.title.getTag().toString()));
					MAppliction.getAppContext().startActivity(intent);
				} else {
					Log.i("aa", "aa");
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return recommendList.size();
	}
}
