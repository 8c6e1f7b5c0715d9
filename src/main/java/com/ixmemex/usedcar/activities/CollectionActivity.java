/*
 * Shows the signed-in account's collection as a paged grid, with pull-down refresh and pull-up
 * paging. Each fetch runs SyncRunnable on a new thread and passes it the account id, the page
 * number in start and pageSize. mHandler then gets what 1 with a JSON string to parse, or what 2
 * on failure. Pages collect in addList, the list the grid's adapter was built on, so notifying the
 * adapter redraws them. onResume resets to page 1, and flag records whether the current load came
 * from a pull (true) or from the screen opening (false).
 */
package com.ixmemex.usedcar.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.adapter.CollectionAdpter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.CollectionEntity;
import com.ixmemex.usedcar.fragments.DialogLoaddingActivity;
import com.ixmemex.usedcar.jsonparser.CollectionParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.ToastUtil;
import com.ixmemex.usedcar.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CollectionActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private String TAG = "CollectionActivity";
	private GridView rv;
	private CollectionAdpter collectionAdapter;
	/**
	 * Holds only the most recently parsed page; the handler replaces it each time and the grid
	 * never reads it.
	 */
	private List<CollectionEntity> list = new ArrayList<CollectionEntity>();
	/**
	 * Every page loaded since the last reset; it is passed to CollectionAdpter in onCreate, so it
	 * must be cleared and filled in place, never reassigned.
	 */
	private List<CollectionEntity> addList = new ArrayList<CollectionEntity>();
	private PullToRefreshView pullToRefreshView;
	private DialogLoaddingActivity showLoadding;
	private boolean flag;
	private ImageView default_ioc;
	private int pageSize = 20;
	/**
	 * One-based page number sent as startPage; footer pulls advance it and failed replies step it
	 * back.
	 */
	private int start = 1;
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadding.dismiss();
				CollectionParser collectionParser = new CollectionParser();
				list = collectionParser.getCollection((String) msg.obj);
				if (list.size() != 0) {
					addList.addAll(list);
				} else {
					ToastUtil.showLongToast("暂无数据", CollectionActivity.this);
					// Only an empty initial load shows the placeholder image; an empty pull just
					// raises the toast and leaves earlier rows visible.
					if (!flag) {
						findViewById(R.id.include_layout).setVisibility(
								View.VISIBLE);
						default_ioc = (ImageView) findViewById(R.id.default_ioc);
						default_ioc.setBackground(getResources().getDrawable(
								R.drawable.sc_ioc));
					}
				}
				collectionAdapter.notifyDataSetChanged();
				// Both indicators are completed whichever gesture started the fetch, so neither
				// keeps spinning.
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				break;
			case 2:
				showLoadding.dismiss();
				// Undoes the increment from onFooterRefresh so the same page is asked for again: a
				// failed request for page 3 leaves start at 2, and the next pull asks for 3 again.
				// Page 1 is never decremented.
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
		setContentView(R.layout.activity_recyclerview);
		showLoadding = DialogLoaddingActivity.getInstance(CollectionActivity.this);
		showLoadding.setMessage("加载中");
		showLoadding.setSpinnerType(2);
        rv = (GridView) findViewById(R.id.rv);
        collectionAdapter = new CollectionAdpter(CollectionActivity.this, addList);
        rv.setAdapter(collectionAdapter);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		((TextView) findViewById(R.id.title_name)).setText(R.string.my_collection);
		// The dialog is shown here, but the first fetch is started by onResume, which runs after
		// onCreate; that fetch's reply dismisses the dialog.
		showLoadding.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Clearing and restarting at page 1 means that returning from another screen reloads the
		// whole collection instead of appending duplicates.
		addList.clear();
		start = 1;
		flag = false;
		mThread();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	    MobclickAgent.onPause(this);
	}

	public void mThread() {
		String tAccountId = AppSettingUtil
				.getPreferences(CollectionActivity.this).getAccountId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("tAccountId", tAccountId);
		params.put("startPage", "" + start);
		params.put("pageSize", "" + pageSize);

		new Thread(new SyncRunnable(CollectionActivity.this, mHandler,
				Constants.GET_COLLECTION_LIST,
				params, "get")).start();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves to the next page so its rows are appended; for example, with two pages loaded,
		// start goes from 2 to 3.
		start = start + 1;
		flag = true;
		mThread();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The old rows stay on screen until the reply arrives, because the adapter is notified
		// only in the handler.
		addList.clear();
		start = 1;
		flag = true;
		mThread();
	}

}
