/*
 * Builds the home screen: a banner image with a title, a recommendation list inside a scroll view,
 * a back-to-top button and swipe-to-refresh. onCreateView first starts the home-list request with
 * the loading dialog shown, then initView starts the banner thread and wires the scroll and
 * refresh listeners. Network calls run on background threads, and their results return through
 * three handlers: mHandler for the first load, mHandlerRefresh for a swipe refresh and mBanner for
 * the banner. Both list handlers replace the list's adapter with a new HomeAdapter, and only the
 * refresh path resizes the list afterwards.
 */
package com.ixmemex.usedcar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.activities.CouponsActivity;
import com.ixmemex.usedcar.adapter.HomeAdapter;
import com.ixmemex.usedcar.adapter.HomeRVAdapter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.BannerEntity;
import com.ixmemex.usedcar.domain.Person;
import com.ixmemex.usedcar.domain.Recommend;
import com.ixmemex.usedcar.jsonparser.BannerParser;
import com.ixmemex.usedcar.jsonparser.RecommendParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.HttpUtil;
import com.ixmemex.usedcar.util.LogUtil;
import com.ixmemex.usedcar.util.ToastUtil;
import com.ixmemex.usedcar.widget.ListViewForScrollView;
import com.ixmemex.usedcar.widget.ScrollViewX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment
{
	private String TAG = "MainFragment";
	private Toolbar toolbar;
	private View rootview;
	private ImageView imgBanner;
	private TextView mainTv;
	private ImageButton btnAcitonTop;
	private RecyclerView rv;
	private List<Person> persons;
	private HomeRVAdapter homeRVAdapter;

	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private ScrollViewX scrollView;
	private String jsonResults;
	private BannerEntity bannerEntity;

	private DialogLoaddingActivity showLoadding;
	private List<Recommend> recommendList;
	private RelativeLayout relativeLayout;
	private boolean flag = true;
	/**
	 * Empty or failed image URLs fall back to ic_banner. Images are cached in memory and on disk,
	 * and RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 needs.
	 */
	private DisplayImageOptions options;

	public static MainFragment newInstance(String param1, String param2)
	{
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public MainFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		rootview = inflater.inflate(R.layout.fragment_main, container, false);
		rootview.setBackgroundColor(getResources().getColor(R.color.white));
		imgBanner = (ImageView) rootview.findViewById(R.id.img_banner);
		mainTv = (TextView) rootview.findViewById(R.id.main_tv);
		showLoadding = DialogLoaddingActivity.getInstance(getActivity());
		showLoadding.setMessage("加载中");
		showLoadding.setSpinnerType(2);
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_banner).showImageOnFail(R.drawable.ic_banner) //
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true) //
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.build();

		// mHandler uses listView, which initView assigns. The reply is handled through the main
		// thread's message queue, so it runs only after onCreateView has returned.
		initializeData();
		initView();
		return rootview;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public void initView()
	{
		// The banner loads on its own thread, apart from the list request started in
		// initializeData.
		new Thread(runBanner).start();

		scrollView = (ScrollViewX) rootview.findViewById(R.id.scroll);
		listView = (ListViewForScrollView) rootview.findViewById(R.id.listview);
		btnAcitonTop = (ImageButton) rootview.findViewById(R.id.btn_action_top);
		// The button stays hidden until the scroll listener below reports an offset past 2000.
		btnAcitonTop.setVisibility(View.GONE);
		btnAcitonTop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LogUtil.i(TAG, "onClick");
				scrollView.scrollTo(0,0);
			}
		});
		scrollView.setOnScrollListener(new ScrollViewX.OnScrollListener()
		{
			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy)
			{
				LogUtil.i(TAG, "onScrollChanged = " + y);
				// A vertical offset of 2500 shows the button and one of 1500 hides it; the check
				// runs on every scroll change.
				if (y > 2000)
				{
					btnAcitonTop.setVisibility(View.VISIBLE);
				}
				else
				{
					btnAcitonTop.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStopped()
			{
			}

			@Override
			public void onScrolling()
			{
				listView.setFocusable(false);
			}
		});
		swipeRefresh = (SwipeRefreshLayout) rootview.findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Asks for the same page 1 with 100 items as the first load, but replies go to
				// mHandlerRefresh, which stops the swipe spinner instead of closing the dialog.
				Map<String, String> params = new HashMap<String, String>();
				params.put("startPage", 1 + "");
				params.put("pageSize", 100 + "");
				new Thread(new SyncRunnable(getActivity(), mHandlerRefresh, Constants.GET_HOME, params, "get")).start();
			}
		});
	}

	private void initializeData()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("startPage", 1 + "");
		params.put("pageSize", 100 + "");
		// The dialog is shown before the thread starts, so mHandler's dismiss always has an open
		// dialog to close.
		showLoadding.show();
		new Thread(new SyncRunnable(getActivity(), mHandler, Constants.GET_HOME, params, "get")).start();
		relativeLayout = (RelativeLayout) rootview.findViewById(R.id.layout_onclick);
		relativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getActivity(), CouponsActivity.class));
			}
		});
	}

	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// A what value of 1 carries the JSON reply in msg.obj and 2 marks a failure; both
			// paths close the loading dialog.
			switch (msg.what)
			{
			case 1:
				showLoadding.dismiss();
				if (flag)
				{
					flag = false;
				}
				RecommendParser recommendParser =  new RecommendParser();
				recommendList = recommendParser.getRecommendList((String) msg.obj);
				// A new adapter per reply replaces the whole list instead of appending, so reloads
				// never duplicate rows.
				HomeAdapter homeAdapter = new HomeAdapter(recommendList);
				listView.setAdapter(homeAdapter);
				break;
			case 2:
				if (flag)
				{
					flag = false;
				}
				showLoadding.dismiss();
				ToastUtil.showShortToast("失败", getActivity());
				break;
			}
			super.handleMessage(msg);
		}
	};
	Handler mHandlerRefresh = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:
				swipeRefresh.setRefreshing(false);
				if (flag)
				{
					flag = false;
				}
				RecommendParser recommendParser =  new RecommendParser();
				recommendList = recommendParser.getRecommendList((String) msg.obj);
				HomeAdapter homeAdapter = new HomeAdapter(recommendList);
				listView.setAdapter(homeAdapter);
				// The height must be set after the new adapter is attached, since
				// setListViewHeight measures the rows that adapter returns.
				setListViewHeight(listView);
				break;
			case 2:
				if (flag)
				{
					flag = false;
				}
				swipeRefresh.setRefreshing(false);
				ToastUtil.showShortToast("失败", getActivity());
				break;
			}
			super.handleMessage(msg);
		}
	};

	// loadSlideShowPictures
	private Handler mBanner = new Handler()
	{
		// Only what 1 updates the views; the 3 sent when runBanner starts and the 2 sent on
		// failure change nothing.
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// The image address is the server photo prefix joined with the banner's active
				// path; bannerEntity is assigned in runBanner before this message is sent.
				ImageLoader.getInstance().displayImage(Constants.SERVER_PHOTO + bannerEntity.getActive(), imgBanner, options, null);
				mainTv.setText(bannerEntity.getTitle());
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Runnable runBanner = new Runnable()
	{
		// Runs off the main thread, so the network call does not block the UI, and all view
		// changes are posted to mBanner. The account and session ids are put into the query
		// string, and the params map is left empty.
		public void run()
		{
			android.os.Message message = mBanner.obtainMessage();
			message.what = 3;
			mBanner.sendMessage(message);
			String accountId = AppSettingUtil.getPreferences(getActivity()).getAccountId();
			String sessionId = AppSettingUtil.getPreferences(getActivity()).getSessionId();
			Map<String, String> params = new HashMap<String, String>();
			jsonResults = HttpUtil.httpCall(Constants.GET_BANNER_IMG_URL + "?accountId=" + accountId + "&sessionId=" + sessionId, params);
			// A null or empty response skips parsing and sends what 2.
			if (jsonResults != null && !jsonResults.equals(""))
			{
				BannerParser bannerParser = new BannerParser();
				int status = bannerParser.getStatus(jsonResults);
				android.os.Message message2 = mHandler.obtainMessage();
				// Only status 1 parses and stores a banner; any other status sends what 2 and
				// keeps the previous bannerEntity.
				if (status == 1)
				{
					bannerEntity = bannerParser.getBanner(jsonResults);
					message2.what = 1;
				}
				else
					message2.what = 2;
				mBanner.sendMessage(message2);
			}
			else
			{
				android.os.Message message2 = mBanner.obtainMessage();
				message2.what = 2;
				mBanner.sendMessage(message2);
			}

		}
	};

	RecyclerView.OnScrollListener rvOnScrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState)
		{
			super.onScrollStateChanged(recyclerView, newState);
		}

	};

	ScrollViewX.OnScrollListener onScrollListener = new ScrollViewX.OnScrollListener()
	{
		@Override
		public void onScrollChanged(int w, int h, int oldw, int oldh)
		{
			LogUtil.i(TAG, "onScrollChanged== / " + h);
			toolbar.getBackground().setAlpha(0);
			// The alpha is one third of the vertical offset, capped at 255: an offset of 300 gives
			// 100, and any offset from 765 on gives full opacity.
			int i = h / 3;
			if (i > 255)
				i = 255;
			toolbar.getBackground().setAlpha(i);// 透明度
		}

		@Override
		public void onScrolling()
		{
		}

		@Override
		public void onScrollStopped()
		{
		}
	};

	/**
	 * Adds up the measured height of every row plus one divider between each pair of rows, then
	 * sets that as the list's fixed height so every row is laid out. If the list has no adapter,
	 * its height is left as it is.
	 */
	public void setListViewHeight(ListView listView)
	{
//计算子项View 的宽高
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			final int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// Passing null forces the adapter to build a fresh row view, since there is no
				// recycled view to reuse.
				View listItem = listAdapter.getView(i, null, listView);
				// A measure spec of 0 is UNSPECIFIED, so each row takes its natural height instead
				// of being limited by the list.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// For 3 rows of 100 px and a 2 px divider, the height is 300 + 2 × 2 = 304.
			params.height = totalHeight + (listView.getDividerHeight()) * (listAdapter.getCount() - 1);
			//listView.getDividerHeight()获取子项间分隔符占用的高度
			//params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
}
