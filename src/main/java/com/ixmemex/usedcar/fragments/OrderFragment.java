/*
 * Shows the signed-in account's orders in a pull-to-refresh list, loading them from the server one
 * page at a time. onResume and a header pull clear the shown rows and go back to page 1, while a
 * footer pull moves on to the next page. Each load runs runOrders on a new thread, which stores
 * the parsed page in list and posts a message to orderHandler. The handler adds that page to
 * addList, rebuilds the adapter over addList and ends both refresh indicators. start, list,
 * addList and flag are shared by the worker thread and the handler.
 */
package com.ixmemex.usedcar.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.adapter.OrderAdapter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.domain.OrderEntity;
import com.ixmemex.usedcar.jsonparser.OrderParser;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.FullyLinearLayoutManager;
import com.ixmemex.usedcar.util.HttpUtil;
import com.ixmemex.usedcar.util.ToastUtil;
import com.ixmemex.usedcar.widget.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    private String TAG = "OrderActivity";
    private View rootview;
    private PullToRefreshView pullToRefreshView;
    private RecyclerView rv;
    /**
     * Holds only the most recent page, first from the fragment arguments and then from each
     * successful fetch.
     */
    private List<OrderEntity> list;
    /**
     * Every page fetched since the last reset, in arrival order; the adapter is built over this
     * list, not over list.
     */
    private List<OrderEntity> addList = new ArrayList<OrderEntity>();
    /**
     * Set by both pull gestures; when true, an empty page shows a toast instead of the empty-state
     * view.
     */
    private boolean flag;
    private DialogLoaddingActivity showLoadding;

    /**
     * 分页参数
     */
    private int pageSize = 20;
    /**
     * Page number sent as startPage, starting at 1; the handler's failure branch steps it back so
     * the same page is asked for again on the next footer pull.
     */
    private int start = 1;
    private ImageView default_ioc;
    private LoadingDialogFragment loadingDialogFragment;

    /**
     * Passes the initial orders through the arguments Bundle; the cast needs the list to be
     * Serializable at runtime, such as an ArrayList.
     */
    public static OrderFragment newInstance(List<OrderEntity> param1) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putSerializable("orders", (Serializable) param1);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This value only lasts until the first successful fetch, which replaces list.
            list = (List<OrderEntity>) getArguments().getSerializable("orders");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_order_listview, container, false);
        rv = (RecyclerView) rootview.findViewById(R.id.rv);
        pullToRefreshView = (PullToRefreshView) rootview.findViewById(R.id.pull_refresh_view);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        // use a linear layout manager
        FullyLinearLayoutManager llm = new FullyLinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(getActivity());
        Log.i("onResume", "onResume");
        // Clearing before the fetch empties the screen, so returning to the fragment shows fresh
        // pages rather than adding them after old ones.
        addList.clear();
        if (rv.getAdapter() != null) {
            rv.getAdapter().notifyDataSetChanged();
        }
        start = 1;
        new Thread(runOrders).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟应用内统计
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Earlier pages stay in addList and the new page is added after them; if the fetch fails
        // the handler takes start back down.
        start++;
        flag = true;
        new Thread(runOrders).start();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same reset as onResume: page 1 with no old rows left in addList.
        addList.clear();
        if (rv.getAdapter() != null) {
            rv.getAdapter().notifyDataSetChanged();
        }
        start = 1;
        new Thread(runOrders).start();
        flag = true;
    }

    /**
     * httpCall returns the response body directly, so the request runs on this worker thread and
     * not the main thread. Account and session ids are read from the stored preferences on every
     * run. The parsed page is written to the shared field list before what=1 is sent, and the
     * handler reads it from there. Any status other than 1 sends what=2, including the 0 that
     * getStatus returns for text it cannot parse.
     */
    Runnable runOrders = new Runnable() {

        @Override
        public void run() {
            Message message = orderHandler.obtainMessage();
            Map<String, String> params = new HashMap<String, String>();
            String accountId = AppSettingUtil.getPreferences(rootview.getContext()).getAccountId();
            String sessionId = AppSettingUtil.getPreferences(rootview.getContext()).getSessionId();
            params.put("accountId", accountId);
            params.put("sessionId", sessionId);
            params.put("startPage", "" + start);
            params.put("pageSize", "" + pageSize);
            String url = Constants.GET_ORDER_LIST;
            String strResult = HttpUtil.httpCall(url, params);
            OrderParser orderParser = new OrderParser();
            int status = orderParser.getStatus(strResult);
            if (status == 1) {
                list = orderParser.getOrderList(strResult);
                message.what = 1;
            } else {
                message.what = 2;
            }
            orderHandler.sendMessage(message);
        }
    };

    /**
     * Applies each worker result to the views. It returns early once the fragment has no activity,
     * because the views and resources it uses come from that activity.
     */
    private Handler orderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    OrderAdapter adapter;
                    // A non-empty page is added to addList and a new adapter is set over the whole
                    // list.
                    if (list.size() != 0) {
                        addList.addAll(list);
                        adapter = new OrderAdapter(getActivity(), addList);
                        rv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page from onResume shows the included empty-state layout with
                        // its icon; an empty page from a pull shows a toast instead.
                        if (!flag) {
                            // 数据为空显示默认视图
                            View childAt = rootview.findViewById(R.id.include_layout);
                            childAt.setVisibility(View.VISIBLE);
                            default_ioc = (ImageView) rootview.findViewById(R.id.default_ioc);
                            default_ioc.setBackground(getActivity().getResources().getDrawable(R.drawable.dd_ioc));
                        } else {
                            ToastUtil.showLongToast("暂无数据", getActivity());
                        }
                    }
                    // Both indicators are ended whichever gesture started the load, since the
                    // handler cannot tell which one did.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    break;
                case 2: {
                    ToastUtil.showShortToast("失败", getActivity());
                    // Example: a footer pull moves start from 2 to 3 and the fetch fails, so start
                    // goes back to 2 and the next footer pull asks for page 3 again; page 1 is
                    // never decremented.
                    if (start > 1) {
                        start--;
                    }
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
