/*
 * Lists the user's coupons in a RecyclerView, paged by pulling up and reset by pulling down. Each
 * fetch posts pageStart and pageSize through SyncRunnable on a new thread. orderHandler appends
 * each non-empty page to addList and wraps addList in a fresh CouponsMeAdapter. onResume and
 * onHeaderRefresh clear addList and restart at page 1, onFooterRefresh advances the page, and a
 * failed reply steps the page back. Once a pull sets flag, later loads show neither the loading
 * dialog nor the empty placeholder.
 */
package com.ixmemex.usedcar.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.adapter.CouponsMeAdapter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.CouponsEntity;
import com.ixmemex.usedcar.fragments.DialogLoaddingActivity;
import com.ixmemex.usedcar.fragments.LoadingDialogFragment;
import com.ixmemex.usedcar.jsonparser.CouponsParser;
import com.ixmemex.usedcar.util.FullyLinearLayoutManager;
import com.ixmemex.usedcar.util.ToastUtil;
import com.ixmemex.usedcar.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券列表
 */
public class CouponsMeActivity extends AppCompatActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private String TAG = "CouponsMeActivity";
	private LoadingDialogFragment loadingDialogFragment;
	private RecyclerView rv;
	private List<CouponsEntity> list = new ArrayList<CouponsEntity>();
	private List<CouponsEntity> addList = new ArrayList<CouponsEntity>();
	private PullToRefreshView pullToRefreshView;
	private DialogLoaddingActivity showLoadding;
	private boolean flag;
	private ImageView default_ioc;
	private int pageSize = 20;
	private int start = 1;
	private Handler orderHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadding.dismiss();
				CouponsParser couponsParser = new CouponsParser();
				list = couponsParser.getCoupons((String) msg.obj);
				if (list.size() != 0) {
					addList.addAll(list);
					// A new adapter is set for every non-empty page; it shares addList, so it
					// shows every row loaded since the last reset.
					CouponsMeAdapter couponsAdapter = new CouponsMeAdapter(CouponsMeActivity.this, addList);
					rv.setAdapter(couponsAdapter);
					couponsAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showLongToast("暂无数据", CouponsMeActivity.this);
					// Only an empty load made while flag is false shows the dd_ioc placeholder; an
					// empty result after a pull just raises the toast.
					if (flag == false) {
						findViewById(R.id.include_layout).setVisibility(View.VISIBLE);
						default_ioc = (ImageView) findViewById(R.id.default_ioc);
						default_ioc.setBackground(getResources().getDrawable(
								R.drawable.dd_ioc));
					}
				}
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				break;
			case 2:
				showLoadding.dismiss();
				ToastUtil.showShortToast("失败", CouponsMeActivity.this);
				// Steps back the advance made by onFooterRefresh so the failed page is asked for
				// again on the next pull; page 1 stays at 1.
				if (start > 1) {
					start = start - 1;
				}
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				break;
			default:
				;
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupsons_me_listview);
		showLoadding = DialogLoaddingActivity.getInstance(CouponsMeActivity.this);
		showLoadding.setMessage("加载中");
		showLoadding.setSpinnerType(2);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		rv = (RecyclerView) findViewById(R.id.rv);
		FullyLinearLayoutManager llm = new FullyLinearLayoutManager(CouponsMeActivity.this);
		rv.setLayoutManager(llm);
		// Tells RecyclerView that adapter changes do not alter its own size, so it can skip
		// re-measuring itself.
		rv.setHasFixedSize(true);
		((TextView) findViewById(R.id.title_name)).setText("我的优惠劵");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume", "onResume");
		addList.clear();
		// An adapter exists only after a first non-empty page; when one does, it is notified so
		// the cleared rows disappear at once rather than when the next page arrives.
		if (rv.getAdapter() != null) {
			rv.getAdapter().notifyDataSetChanged();
		}
		// flag is not reset here, so after any pull, a reload on resume shows neither the dialog
		// nor the empty placeholder.
		start = 1;
		mThread();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		}
	}

	public void mThread() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageStart", start + "");
		params.put("pageSize", pageSize + "");
		// Showing the dialog after start() is still in order, because the handler runs on the main
		// looper and can only handle the reply after this method returns.
		new Thread(new SyncRunnable(CouponsMeActivity.this, orderHandler, Constants.GET_COUPONS_ME_LIST, params, "post")).start();
		// 仅首次加载时显示加载框，下拉/上拉刷新不显示
		if (!flag) {
			showLoadding.show();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With pages 1 and 2 loaded, start becomes 3 and the new rows are appended to addList.
		start = start + 1;
		flag = true;
		mThread();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The same reset as onResume, except that flag is set, so no dialog appears for the
		// reload.
		addList.clear();
		if (rv.getAdapter() != null) {
			rv.getAdapter().notifyDataSetChanged();
		}
		start = 1;
		flag = true;
		mThread();
	}
}
