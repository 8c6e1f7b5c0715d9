/*
 * Shows a two-column grid of cars loaded page by page from the server, and lets the user narrow it
 * by keyword, car type or brand. Each of the three choosers starts a new query the same way: it
 * empties addList, sets start to 1, stores queryName and queryValue, and runs a SyncRunnable on a
 * new thread against Constants.GET_DISCOVER. Results come back through mHandler on the thread that
 * created the fragment, which appends each page to addList and builds or refreshes the grid
 * adapter. Pulling down repeats the stored query from page 1 and pulling up asks for the next
 * page, both through mThread. The type and brand lists come from locally stored files, and
 * dragging the grid slides the translucent top bar out of view or back in.
 */
package com.ixmemex.usedcar.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.activities.SearchActivity;
import com.ixmemex.usedcar.adapter.DiscoverGridAdapter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.Brand;
import com.ixmemex.usedcar.domain.Car;
import com.ixmemex.usedcar.domain.CarType;
import com.ixmemex.usedcar.domain.Person;
import com.ixmemex.usedcar.jsonparser.BrandParser;
import com.ixmemex.usedcar.jsonparser.CarParser;
import com.ixmemex.usedcar.jsonparser.CarTypeParser;
import com.ixmemex.usedcar.util.FileAccessUtil;
import com.ixmemex.usedcar.util.ListSort;
import com.ixmemex.usedcar.util.LogUtil;
import com.ixmemex.usedcar.util.PopupWindowUtil;
import com.ixmemex.usedcar.util.ToastUtil;
import com.ixmemex.usedcar.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every listener, the inner brand adapter and mHandler read and write the same fields (start,
 * pageSize, addList, queryName, queryValue, adapter), so one query's state is shared by all of
 * them. Each request starts on its own thread, but those fields are only changed in UI callbacks
 * and in handleMessage.
 */
public class DiscoverFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private String TAG = "MainFragment";

    private LinearLayout selectBar;
    /**
     * Running sum of scroll steps kept by the two scroll listener fields; once it passes 10 in
     * either direction the select bar is hidden or shown and the sum goes back to 0.
     */
    private int mScrolledDistance = 0;
    private Toolbar mToolbar;
    private RecyclerView rvBrand;
    private Button btnBrand;
    private ImageButton btnBack;
    private PopupWindowUtil popupWindowUtil;
    private SearchView mSearchView;

    /**
     * Holds only the most recently parsed page; the rows on screen live in addList.
     */
    private List<Car> carList;
    /**
     * Every row the grid shows, across all loaded pages. The grid adapter is built over this same
     * list object, so clearing it and calling notifyDataSetChanged empties the grid.
     */
    private List<Car> addList = new ArrayList<>();
    //开始和结束的触屏Y坐标及操作过程的前一个Y坐标
    private float mStartY = 0;
    private float mLastY = 0;
    /**
     * Size and sign of the last ACTION_MOVE step; on ACTION_UP a negative value (finger moving up)
     * is what lets the top bar hide.
     */
    private float mLastDeltaY;
    private DiscoverGridAdapter adapter;
    private LinearLayout mLinearLayout;
    private List<Person> persons;
    private GridView gridView;
    private Animation animShow, animHide;
    private ImageButton btnAcitonTop;
    private DialogLoaddingActivity dialogLoadding;
    private PullToRefreshView pullToRefreshView;
    private LoadingDialogFragment loadingDialogFragment;

    /**
     * Set in initView before initCartype and initCarBrand run, because both size their controls to
     * half of this width.
     */
    private int widthPixels;

    private Spinner spinnerBrand;
    private Spinner spinnerType;

    private List<CarType> carTypeList;
    private boolean flag;
    private List<Brand> carBrandList;
    /**
     * Sent as pageSize with every request, so page n covers rows (n-1)*20+1 to n*20 if the server
     * pages that way.
     */
    private int pageSize = 20;
    /**
     * One-based page number sent as pageStart. New queries and pull-down set it to 1, pull-up adds
     * 1, and a failed request takes 1 back but never goes below 1.
     */
    private int start = 1;
    // The query of the rows shown (keyword, type or brand); paging and refreshing send it again.
    private String queryName = "keyWord";
    private String queryValue = "";
    private EditText search_et;
    private Button search_but;
    private LinearLayout topBar;
    private Toolbar toolbar;
    private View rootview;
    private View popBrandView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DiscoverFragment.
     */
    public static DiscoverFragment newInstance(String param1, String param2) {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DiscoverFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_discover1, container, false);
        rootview.setBackgroundColor(getResources().getColor(R.color.white));
        mLinearLayout = (LinearLayout) rootview.findViewById(R.id.layout);
        //初始化dialogloading
        dialogLoadding = DialogLoaddingActivity.getInstance(getActivity());
        dialogLoadding.setMessage("加载中");
        dialogLoadding.setSpinnerType(2);
        // initView looks every view up through rootview, so it can only run after the inflate
        // above.
        initView();

        return rootview;
    }

    public void initView() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        widthPixels = metric.widthPixels;  // 屏幕宽度（像素）
        //加载动画
        animShow = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.view_show_form_top);
        animHide = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.view_hide_from_top);
        topBar = (LinearLayout) rootview.findViewById(R.id.top_bar);

        toolbar = (Toolbar) rootview.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        LinearLayout linearLayout = (LinearLayout) rootview.findViewById(R.id.top_bar);
        // Alpha 180 of 255 leaves the top bar background partly see-through over the grid; this is
        // the same view as topBar.
        linearLayout.getBackground().setAlpha(180);

        // 传递Toolbar对象给父类
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Makes this toolbar the activity's action bar so the menu from onCreateOptionsMenu
        // appears on it. The cast requires the host activity to be an AppCompatActivity, otherwise
        // it throws ClassCastException.
        activity.setSupportActionBar(toolbar);
        selectBar = (LinearLayout) rootview.findViewById(R.id.select_bar);
        pullToRefreshView = (PullToRefreshView) rootview.findViewById(R.id.pull_refresh_view);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        LogUtil.i(TAG, "toolbar.getHeight()=" + topBar.getMeasuredHeight());

        gridView = (GridView) rootview.findViewById(R.id.gridview);
        gridView.setNumColumns(2);
        // Moves the top bar with the finger while the grid is dragged, then on release either
        // finishes hiding it or snaps it back.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                float translationY = topBar.getTranslationY();
                //区分toolbar和Framelayout的事件处理
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartY = y;
                        mLastY = mStartY;
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtil.d(TAG, "mLastDeltaY=" + mLastDeltaY);
                        ObjectAnimator animator;
                        // Hides only when the last move went upward and the grid is past its first
                        // two positions; anything else, including a release with no move, animates
                        // back to 0. Visibility is set at once, before the 100 ms animation runs.
                        if (mLastDeltaY < 0 && gridView.getFirstVisiblePosition() > 1) {
                            LogUtil.v(TAG, "listView.first=" + gridView.getFirstVisiblePosition());
                            animator = ObjectAnimator.ofFloat(topBar, "translationY", new float[]{topBar.getTranslationY(), -topBar.getHeight()});
                            topBar.setVisibility(View.GONE);
                        } else {
                            animator = ObjectAnimator.ofFloat(topBar, "translationY", new float[]{topBar.getTranslationY(), 0});
                            topBar.setVisibility(View.VISIBLE);
                        }
                        animator.setDuration(100);
                        animator.start();
                        animator.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.linear));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: with a bar height of 120 and translation -30, moving the finger
                        // up 50 gives -80, which is applied. A further 50 up gives -130, which is
                        // outside [-120, 0], so nothing is applied and the bar stays at -80 rather
                        // than being clamped.
                        float mDeltaY = y - mLastY;
                        float newTansY = translationY + mDeltaY;

                        if (newTansY <= 0 && newTansY >= -topBar.getHeight()) {
                            topBar.setTranslationY(newTansY);
                        }
                        mLastY = y;
                        mLastDeltaY = mDeltaY;
                        break;
                }
                // Returning false leaves the event unconsumed, so the grid still scrolls normally
                // under the drag.
                return false;
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.i(TAG, "scrollState = " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtil.i(TAG, "firstVisibleItem = " + firstVisibleItem);
                LogUtil.i(TAG, "visibleItemCount = " + visibleItemCount);
                LogUtil.i(TAG, "totalItemCount = " + totalItemCount);

            }

        });

        // initCartype reads toolbar and widthPixels, and initCarBrand reads widthPixels, so these
        // calls must stay after the lookups above.
        initCartype();
        initCarBrand();
        initSearch();
    }

    private void initializeData() {
    }


    /**
     * Wires the search button. Each press starts a new keyword query from page 1 with the text of
     * search_et.
     */
    private void initSearch() {
        search_et = (EditText) rootview.findViewById(R.id.search_et);
        search_but = (Button) rootview.findViewById(R.id.search_but);
        search_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(search_et.getText().toString())) {
                    ToastUtil.showShortToast("搜索内容不能为空", getActivity());
                    dialogLoadding.show();
                } else {
                    dialogLoadding.show();
                }
                // Clearing the rows and setting start to 1 makes the handler build a new adapter
                // for the first page instead of appending to the old results.
                addList.clear();
                start = 1;
                Map<String, String> params = new HashMap<>();
                params.put("pageStart", start + "");
                params.put("pageSize", pageSize + "");
                params.put("keyWord", search_et.getText().toString());
                // Stored so pull-to-refresh and paging send this same keyword again through
                // mThread.
                queryName = "keyWord";
                queryValue = search_et.getText().toString();
                new Thread(new SyncRunnable(getActivity(), mHandler, Constants.GET_DISCOVER, params, "post")).start();
            }
        });
    }

    /**
     * 车型选择
     */
    private void initCartype() {
        spinnerType = (Spinner) rootview.findViewById(R.id.spinner_type);
        spinnerType.setGravity(Gravity.CENTER);
        // Both the spinner and its drop-down take half the screen width, matching the brand button
        // next to it.
        spinnerType.setMinimumWidth(widthPixels / 2);
        spinnerType.setDropDownWidth(widthPixels / 2);

        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Offset is half the status bar height plus 35 pixels. For example, a frame.top of 48
        // gives 24 + 35 = 59, and the toolbar height is added on top of that.
        int statusBarHeight = frame.top / 2 + 35;
        spinnerType.setDropDownVerticalOffset(toolbar.getHeight() + statusBarHeight);
        // Types are parsed from the locally stored file "type" and then ordered through ListSort
        // by their getId value with the "des" flag.
        carTypeList = new CarTypeParser().getCarTypeList(new FileAccessUtil().readFileData("type"));
        ListSort<CarType> listSort = new ListSort<>();
        listSort.Sort(carTypeList, "getId", "des");

        // ArrayAdapter shows each CarType through its toString, and the list it holds is
        // carTypeList itself, so a selected position indexes the same sorted list.
        ArrayAdapter<CarType> adapter_state = new ArrayAdapter<CarType>(getActivity(), R.layout.spinner_type_item, carTypeList);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapter_state);
        // A Spinner reports its initial selection to this listener once it has an adapter and is
        // laid out, so the first type in the list also starts a request.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dialogLoadding.show();
                addList.clear();
                start = 1;
                Map<String, String> params = new HashMap<>();
                params.put("pageStart", start + "");
                params.put("pageSize", pageSize + "");
                // The type's name, not its id, is what the server receives as carType.
                String name = carTypeList.get(position).getName();
                params.put("carType", carTypeList.get(position).getName());
                queryName = "carType";
                queryValue = name;
                new Thread(new SyncRunnable(getActivity(), mHandler, Constants.GET_DISCOVER, params, "post")).start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the brand popup: a vertical list of brands parsed from the stored file "brand", with
     * one header card per initial letter, plus the button that opens it.
     */
    private void initCarBrand() {
        /**
         * 品牌信息
         */
        popBrandView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_brand, null);
        carBrandList = new BrandParser().getBrandList(new FileAccessUtil().readFileData("brand"));
        // Collects every brand's initial, then passes the initials through a HashSet to drop
        // duplicates; the resulting order is whatever the set yields.
        List<String> abcList = new ArrayList<>();
        for (Brand brand : carBrandList) {
            abcList.add(brand.getInitial());
        }
        HashSet<String> hashSet = new HashSet<String>(abcList);
        abcList.clear();
        abcList.addAll(hashSet);
        // A header is a Brand whose name equals its initial and whose logo is null. For example,
        // brands Audi and BMW with initials A and B add two headers named "A" and "B".
        // onBindViewHolder recognizes headers by exactly this name-equals-initial test.
        for (String initial : abcList) {
            Brand brand = new Brand();
            brand.setInitial(initial);
            brand.setName(initial);
            brand.setLogoUrl(null);
            carBrandList.add(0, brand);
        }
        // Sorting by initial groups each header with its brands. The headers were inserted at the
        // front, so they come before the brands with the same initial if ListSort keeps equal
        // elements in order.
        ListSort<Brand> brandlistSort = new ListSort<>();
        brandlistSort.Sort(carBrandList, "getInitial", "des");

        btnBack = (ImageButton) popBrandView.findViewById(R.id.btn_back);
        // The listener reads popupWindowUtil only when clicked, so creating that field on the next
        // line is early enough.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowUtil.dismiss();
            }
        });
        popupWindowUtil = new PopupWindowUtil(popBrandView);

        rvBrand = (RecyclerView) popBrandView.findViewById(R.id.rv);
        rvBrand.setLayoutManager(new LinearLayoutManager(getActivity()));


        // 设置适配器
        BrandRVAdapter brandRVAdapter = new BrandRVAdapter(carBrandList, popupWindowUtil, getActivity(), rvBrand);
        rvBrand.setAdapter(brandRVAdapter);

        btnBrand = ((Button) rootview.findViewById(R.id.btn_brand));
        btnBrand.setMinimumWidth(widthPixels / 2);

        btnBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // Here frame.top is used whole, and the offset also adds the top bar height, so
                // the popup opens just below the bar.
                int statusBarHeight = frame.top;
                popupWindowUtil.showFromTop(v, 0, topBar.getHeight() + statusBarHeight);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_discover, menu);
        LogUtil.i(TAG, "onCreateOptionsMenu");


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.i(TAG, "onOptionsItemSelected");
        boolean state;
        switch (item.getItemId()) {
            // Opens SearchActivity, a separate screen from the search box wired in initSearch.
            case R.id.action_search:
                LogUtil.i(TAG, "搜索");
                startActivity(new Intent(getActivity(), SearchActivity.class));
                state = true;
                break;
            default:
                state = super.onOptionsItemSelected(item);
        }
        return state;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * 品牌选择
     */
    public class BrandRVAdapter extends RecyclerView.Adapter<BrandRVAdapter.BrandViewHolder> {

        List<Brand> brandList;
        PopupWindowUtil popupWindowUtil;
        private List<Car> carList;
        private final DisplayImageOptions options;
        Context mContext;
        private RecyclerView rv;
        private View holdView;

        public BrandRVAdapter(List<Brand> brandList) {
            this.brandList = brandList;
            options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_bg_img).showImageOnFail(R.drawable.ic_bg_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        public BrandRVAdapter(List<Brand> brandList, PopupWindowUtil popupWindowUtil, Context mContext, RecyclerView rv) {
            this.brandList = brandList;
            this.mContext = mContext;
            this.rv = rv;
            this.popupWindowUtil = popupWindowUtil;
            // Image options use the placeholder drawable for an empty URI or a failed load, cache
            // in memory and on disk, respect EXIF orientation, and decode as RGB_565, which takes
            // 2 bytes per pixel instead of the 4 that ARGB_8888 takes.
            options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ioc_bg_img).showImageOnFail(R.drawable.ioc_bg_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public BrandRVAdapter.BrandViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            holdView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_window_brand_item_cardview, viewGroup, false);
            BrandViewHolder pvh = new BrandViewHolder(holdView);
            return pvh;
        }


        @Override
        public void onBindViewHolder(final BrandViewHolder brandViewHolder, final int position) {
            brandViewHolder.name.setText(brandList.get(position).getName());
            // The logo URL is kept as the name view's tag; for header cards it is null.
            brandViewHolder.name.setTag(brandList.get(position).getLogoUrl());
            String logoUrl = brandList.get(position).getLogoUrl();
            // Headers get black 20-size text on a flat grey card, and brands get grey 16-size text
            // on a raised white card. Both branches set every property, so a recycled holder never
            // keeps the other style.
            if (brandList.get(position).getName().equals(brandList.get(position).getInitial())) {
                brandViewHolder.name.setTextColor(Color.BLACK);
                brandViewHolder.name.setTextSize(20);
                // Header cards are made non-clickable, and the inner LinearLayout that carries the
                // click listener is disabled, so tapping a header sends no query.
                brandViewHolder.cv.setClickable(false);
                brandViewHolder.linearLayout.setEnabled(false);
                brandViewHolder.cv.setCardBackgroundColor(Color.parseColor("#F0F0F0"));
                brandViewHolder.cv.setCardElevation(0);
            } else {
                brandViewHolder.name.setTextColor(Color.GRAY);
                brandViewHolder.name.setTextSize(16);
                brandViewHolder.cv.setClickable(true);
                brandViewHolder.linearLayout.setEnabled(true);
                brandViewHolder.cv.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                brandViewHolder.cv.setCardElevation(2);
            }
            // A new listener is set on each bind, replacing the old one, so a recycled holder
            // sends the brand at its current position.
            brandViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the request starts. The brand name goes to the
                    // server under the key queryStr, and that key is stored so paging repeats it.
                    popupWindowUtil.dismiss();
                    dialogLoadding.show();
                    addList.clear();
                    start = 1;
                    Map<String, String> params = new HashMap<>();
                    params.put("pageStart", start + "");
                    params.put("pageSize", pageSize + "");
                    params.put("queryStr", brandList.get(position).getName());
                    queryName = "queryStr";
                    queryValue = brandList.get(position).getName();
                    // The runnable gets the context passed to the adapter's constructor rather
                    // than getActivity.
                    new Thread(new SyncRunnable(BrandRVAdapter.this.mContext, mHandler, Constants.GET_DISCOVER, params, "post")).start();
                }
            });
        }

        @Override
        public int getItemCount() {
            return brandList.size();
        }

        class BrandViewHolder extends RecyclerView.ViewHolder {
            CardView cv;
            TextView name;
            LinearLayout linearLayout;

            BrandViewHolder(View itemView) {
                super(itemView);
                cv = (CardView) itemView.findViewById(R.id.cv_brand);
                name = (TextView) itemView.findViewById(R.id.tv_brand_name);
                linearLayout = (LinearLayout) itemView.findViewById(R.id.popu_layout);
            }
        }
    }

    /**
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Only the page number advances here; mThread sends the query of the rows shown (keyword,
        // type or brand). Results are appended to addList in the handler, so the page joins the
        // rows already shown.
        // A failed request steps start back, so the next pull asks for the same page again.
        start = start + 1;
        flag = true;
        mThread();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The rows are cleared and the grid is notified before the request, so the old results
        // disappear while loading. Setting start to 1 makes the handler build a fresh adapter, and
        // mThread resends the stored query.
        addList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        start = 1;
        flag = true;
        mThread();
    }

    //----------------------------------------------------------------------------------------------
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When the fragment is not attached, getActivity is null and the message is dropped
            // before any view is touched.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    dialogLoadding.dismiss();
                    // msg.what 1 carries the response body as a String in msg.obj; an empty or
                    // null parse leaves addList unchanged and shows the "no data" toast; after a
                    // new query (start 1) addList is empty, so the grid is refreshed to match.
                    carList = new CarParser().getCarList((String) msg.obj);
                    if (carList != null && carList.size() != 0) {
                        // Each page is appended to addList. A first page gets a new adapter over
                        // the whole list, so the grid starts at its top; a further page only
                        // refreshes the adapter, so the grid keeps its position.
                        addList.addAll(carList);
                        if (start == 1 || adapter == null) {
                            adapter = new DiscoverGridAdapter(getContext(), addList);
                            gridView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showShortToast("暂无数据", getActivity());
                        if (start == 1 && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Both indicators are completed whichever pull started the request, and also
                    // for requests started by the choosers.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    LogUtil.i(TAG, "toolbar.getHeight()=" + topBar.getMeasuredHeight());
                    break;
                // msg.what 2 hides the loading dialog, steps a failed page back and completes the
                // pull-to-refresh indicators.
                case 2:
                    dialogLoadding.dismiss();
                    // Example: a pull-up raises start from 2 to 3 and the request fails, so start
                    // goes back to 2 and the next pull-up asks for page 3 again. A failure at
                    // start 1 leaves it at 1.
                    if (start > 1) {
                        start = start - 1;
                    }
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //----------------------------------------------------------------------------------------------


    /**
     * ListView的滚动监听器
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int dx, int dy, int dstate) {
            // position comes from the fourth onScroll argument, and val, which is position*100
            // capped at 255, is only logged. For example, 2 gives 200 and 3 gives 300, which is
            // capped to 255.
            int position = dstate;
            int val = position * 100;
            if (val > 255) {
                val = 255;
            }
            LogUtil.i(TAG, "onScrolled==" + position + " / " + val);
            if (position == 0) {
                selectBar.setVisibility(View.VISIBLE);
            } else {
                // The check reads the sum from earlier callbacks and this callback's dy is added
                // only afterwards. For example, steps of 4, 4 and 4 bring the sum to 12, and the
                // bar is hidden on the next callback, after which the sum restarts at 0.
                if (mScrolledDistance > 10) {
                    selectBar.animate().translationY(-selectBar.getHeight()).setInterpolator(new AccelerateInterpolator(100));
                    selectBar.setVisibility(View.GONE);
                    mScrolledDistance = 0;
                } else if (mScrolledDistance < -10) {
                    selectBar.setVisibility(View.VISIBLE);
                    selectBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                    mScrolledDistance = 0;
                }
            }
            //仅当item空间被滚动的时候调用。
            if (dy > 0 || dy < 0) {
                mScrolledDistance += dy;
            }
        }
    };

    /**
     * RecyclerView的滚动监听器
     */
    RecyclerView.OnScrollListener rvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The RecyclerView must use a GridLayoutManager or a subclass of it, otherwise this
            // cast throws ClassCastException. A plain LinearLayoutManager would fail here.
            int position = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int val = position * 100;
            if (val > 255) {
                val = 255;
            }
            LogUtil.i(TAG, "onScrolled==" + position + " / " + val);
            if (position == 0) {
                selectBar.setVisibility(View.VISIBLE);
            } else {
                // Same rule as the list listener: more than 10 pixels down hides the bar, more
                // than 10 up shows it, and either change resets the sum, so the next change needs
                // another 10 pixels of travel.
                if (mScrolledDistance > 10) {
                    selectBar.animate().translationY(-selectBar.getHeight()).setInterpolator(new AccelerateInterpolator(100));
                    selectBar.setVisibility(View.GONE);
                    mScrolledDistance = 0;
                } else if (mScrolledDistance < -10) {
                    selectBar.setVisibility(View.VISIBLE);
                    selectBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                    mScrolledDistance = 0;
                }
            }
            //仅当item空间被滚动的时候调用。
            if (dy > 0 || dy < 0) {
                mScrolledDistance += dy;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // btnBrand and spinnerType are set in initView, and onCreateView always runs before
        // onResume, so both views exist here. The toolbar, brand button and type spinner get a
        // black background again on every resume.
        mToolbar = (Toolbar) rootview.findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
        btnBrand.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
        spinnerType.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
    }

    /**
     * Repeats the stored query for the page held in start. It is used only by the two pull
     * callbacks, which set start first, and its result arrives at mHandler like any other request.
     */
    public void mThread() {
        Map<String, String> params = new HashMap<>();
        params.put("pageStart", start + "");
        params.put("pageSize", pageSize + "");
        // Paging and refreshing send the query of the rows shown: keyword, type or brand.
        params.put(queryName, queryValue);
        new Thread(new SyncRunnable(getActivity(), mHandler, Constants.GET_DISCOVER, params, "post")).start();
    }

}
