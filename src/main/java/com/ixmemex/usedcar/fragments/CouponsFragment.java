/*
 * Shows a paged list fetched from the coupons endpoint, with pull-down to reload and pull-up to
 * load the next page. Each fetch runs a SyncRunnable on a new thread with the current page number
 * and page size. The reply comes back to mHandler, which parses it with OrderParser and appends
 * the items to addList, the same list the adapter draws from. onResume and a header pull start
 * again from page 1 with an empty list, while a footer pull moves to the next page and a failed
 * reply moves it back. flag turns true on the first pull gesture and is never cleared here, so the
 * empty-state picture appears only for loads before any pull.
 */
package com.ixmemex.usedcar.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.adapter.OrderCouponsAdapter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.CouponsEntity;
import com.ixmemex.usedcar.domain.OrderEntity;
import com.ixmemex.usedcar.jsonparser.OrderParser;
import com.ixmemex.usedcar.util.FullyLinearLayoutManager;
import com.ixmemex.usedcar.util.ToastUtil;
import com.ixmemex.usedcar.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponsFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private String TAG = "CouponsActivity";

    private Toolbar toolbar;
    private Button btnPhone;
    private Button btnBuy;
    private RecyclerView rv;
    private List<CouponsEntity> list;
    private OrderCouponsAdapter orderCouponsAdapter;
    private View rootview;
    private PullToRefreshView pullToRefreshView;
    private List<OrderEntity> mOrderList;
    private DialogLoaddingActivity showLoadding;
    /**
     * The adapter holds this exact list instance, so it is only cleared or appended to in place,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<OrderEntity> addList = new ArrayList<OrderEntity>();
    private int pageSize = 20;
    /**
     * A 1-based page number sent as startPage; together with the fixed pageSize of 20 it selects
     * which page the server returns.
     */
    private int start = 1;
    private ImageView default_ioc;
    private boolean flag;

    public static CouponsFragment newInstance() {
         CouponsFragment fragment = new CouponsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public CouponsFragment() {
        // Required empty public constructor
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.activity_order_listview, container, false);
        pullToRefreshView = (PullToRefreshView) rootview.findViewById(R.id.pull_refresh_view);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        rv = (RecyclerView)rootview. findViewById(R.id.rv);
        FullyLinearLayoutManager llm = new FullyLinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        // The adapter gets addList itself rather than a copy of it, which is why later changes
        // need only a notify call.
        orderCouponsAdapter = new OrderCouponsAdapter(getActivity(), addList);
        rv.setAdapter(orderCouponsAdapter);

        // The dialog is set up here but not shown in this class; the handler only dismisses it.
        showLoadding = DialogLoaddingActivity.getInstance(getActivity());
        showLoadding.setMessage("订单生成中...");
        showLoadding.setSpinnerType(2);
        return rootview;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads from page 1, and clearing first keeps earlier pages
        // from showing twice.
        addList.clear();
        orderCouponsAdapter.notifyDataSetChanged();
        start = 1;
        mThread();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After page 1 has loaded, a pull-up sets start to 2 before the request reads it.
        start += 1;
        this.flag = true;
        mThread();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        addList.clear();
        orderCouponsAdapter.notifyDataSetChanged();
        start = 1;
        this.flag = true;
        mThread();
    }

    /**
     * The parameters are read from start at call time, so callers must set the page before
     * calling; the request is sent as a POST.
     */
    public void mThread() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("startPage", "" + start);
        params.put("pageSize", "" + pageSize);
        new Thread(new SyncRunnable(getActivity(), mHandler, Constants.GET_COUPONS_LIST, params, "post")).start();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Replies that arrive after the fragment has left its activity are dropped, since the
            // toasts and resources below need an activity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1://优惠券列表
                    showLoadding.dismiss();
                    OrderParser orderParser = new OrderParser();
                    mOrderList = orderParser.getOrderList((String) msg.obj);
                    // An empty or unparsable page adds nothing, but a page number already advanced
                    // by a footer pull stays advanced.
                    if (mOrderList == null || mOrderList.size() == 0) {
                        ToastUtil.showShortToast("暂无数据", getActivity());
                        if (!flag) {
                            rootview.findViewById(R.id.include_layout).setVisibility(View.VISIBLE);
                            default_ioc = (ImageView) rootview.findViewById(R.id.default_ioc);
                            default_ioc.setBackground(getActivity().getResources().getDrawable(R.drawable.dd_ioc));
                        }
                    } else {
                        addList.addAll(mOrderList);
                    }
                    orderCouponsAdapter.notifyDataSetChanged();
                    // Both completions are called because the handler cannot tell which gesture
                    // started the request.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    break;
                case 2://失败
                    showLoadding.dismiss();
                    ToastUtil.showShortToast("失败", getActivity());
                    // For example, a footer pull moves start from 1 to 2 and the request fails, so
                    // start goes back to 1 and the next pull asks for page 2 again; start never
                    // drops below 1.
                    if (start > 1) {
                        start -= 1;
                    }
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    break;

            }
            super.handleMessage(msg);
        }
    };

}
