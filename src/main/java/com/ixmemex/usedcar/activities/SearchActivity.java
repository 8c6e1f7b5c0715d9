/*
 * Shows a search box over a list of car brands and filters that list as the user types. The brand
 * list is parsed once from the locally stored "brand" data and then filtered on each text change
 * into a fresh BrandRVAdapter. Submitting a query starts a background SyncRunnable that posts a
 * paged keyword request to Constants.GET_DISCOVER with mHandler as its reply target. onResume and
 * onPause report the page to MobclickAgent in start/end pairs under TAG.
 */
package com.ixmemex.usedcar.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.adapter.BrandRVAdapter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.domain.Brand;
import com.ixmemex.usedcar.domain.Car;
import com.ixmemex.usedcar.domain.CarItem;
import com.ixmemex.usedcar.jsonparser.BrandParser;
import com.ixmemex.usedcar.util.FileAccessUtil;
import com.ixmemex.usedcar.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends AppCompatActivity {

    /**
     * Set as the support action bar; its navigation icon closes the screen.
     */
    private Toolbar toolbar;
    private SearchView mSearchView;
    /**
     * Full brand list loaded in initView; every text change filters from this list, so it is never
     * narrowed itself.
     */
    private List<Brand> carBrandList;
    /**
     * rv and rvSearch are both looked up from R.id.rv_search, so they refer to the same list view.
     */
    private RecyclerView rvSearch;
    private RecyclerView rv;
    private String TAG = "SearchActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initializeData();
    }

    private void initView(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.back_ioc);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "setNavigationOnClickListener");
                finish();
            }
        });

        rv = (RecyclerView) findViewById(R.id.rv_search);

        mSearchView = (SearchView) findViewById(R.id.searchView);
        // Expands the search field at once, so the user can type without tapping an icon first.
        mSearchView .onActionViewExpanded();
        mSearchView.setQueryHint("品牌拼音首字母、品牌、型号");

        // Reaches the SearchView's inner text field through the support library's own id so its
        // font size can be set.
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete)  mSearchView.findViewById(R.id.search_src_text);
        textView.setTextSize(14);

        rvSearch = (RecyclerView) findViewById(R.id.rv_search);
        rvSearch.setTop(toolbar.getHeight()+30);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSearch.setLayoutManager(layoutManager);
        // Loaded before the query listener is attached, because onQueryTextChange iterates this
        // list on the first keystroke.
        carBrandList = new BrandParser().getBrandList(new FileAccessUtil().readFileData("brand"));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtil.i(TAG,"SearchView--onQueryTextSubmit");
                Map<String, String> params = new HashMap<String, String>();
                // Asks for the first page of ten results for the submitted keyword.
                params.put("pageStart", "1");
                params.put("pageSize", "10");
                params.put("keyWord", query);
                new Thread(new SyncRunnable(SearchActivity.this,mHandler,
                        Constants.GET_DISCOVER, 

                        params,
                        "post")).start();
                // Returning false leaves the query unhandled, so the SearchView also runs its
                // default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                LogUtil.i(TAG,"SearchView--onQueryTextChange");


                List<Brand> brandList = new ArrayList<>();
                // Blank or whitespace-only text skips the update, so the list keeps the results of
                // the last non-blank query.
                if(newText.trim().length() > 0){

                    for(Brand brand : carBrandList){
                        // The name match uses the whole text and is case-sensitive.
                        int result = brand.getName().indexOf(newText);
                        // initials are stored as upper-case letters
                        String initialText = newText;
                        // Only the first character is tested and converted: "bm" gives an initial
                        // query of "B" ('b' is 98, minus 32 is 66, 'B'), so every brand whose
                        // initial contains "B" matches even if its name lacks "bm".
                        if(newText.toCharArray()[0] <= 'z' && newText.toCharArray()[0] >= 'a') {
                            initialText = String.valueOf((char) (newText.toCharArray()[0] - 32));
                        }
                        int initial = brand.getInitial().indexOf(initialText);
                        if(result > -1 ||  initial > -1) {
                            brandList.add(brand);
                        }
                    }

                    // A new adapter is built on every change rather than updating the old one, so
                    // each keystroke replaces the whole list.
                    BrandRVAdapter brandRVAdapter = new BrandRVAdapter(brandList);
                    rvSearch.setAdapter(brandRVAdapter);
                }
                return false;
            }
        });

    }

    private void initializeData(){
    }

    /**
     * Turns a Car into nine label/value rows in a fixed order for a key/value grid. The transfer
     * count is converted to text, and the last row's value is always the fixed "有" and does not
     * come from the car.
     */
    private List<CarItem> getCarItemLsit(Car car){
        List<CarItem>  carItemList = new ArrayList<CarItem>();
        CarItem carItem = new CarItem();
        carItem.setKey("上牌时间");
        carItem.setValue(car.getBoarDate());
        carItemList.add(carItem);
        carItem = new CarItem();
        carItem.setKey("行驶里程");
        carItem.setValue(car.getRoadHaul());
        carItemList.add(carItem);
        carItem = new CarItem();
        carItem.setKey("汽车颜色");
        carItem.setValue(car.getCarColor());
        carItemList.add(carItem);
        carItem = new CarItem();
        carItem.setKey("交易地区");
        carItem.setValue(car.getProvince());
        carItemList.add(carItem);
        carItem = new CarItem();
        carItem.setKey("排量");
        carItem.setValue(car.getDisplaceMent());
        carItemList.add(carItem);
        carItem = new CarItem();
        carItem.setKey("排放");
        carItem.setValue(car.getDisCharge());
        carItemList.add(carItem);
        carItem = new CarItem();
        carItem.setKey("变速箱");
        carItem.setValue(car.getGearBox());
        carItemList.add(carItem);
        carItem = new CarItem();
        carItem.setKey("过户次数");
        carItem.setValue(String.valueOf(car.getTransferTime()));
        carItemList.add(carItem);
        carItem = new CarItem();
        carItem.setKey("检测报告");
        carItem.setValue("有");
        carItemList.add(carItem);
        return carItemList;
    }

    /**
     * Created as a field initializer while the activity is built on the main thread, so it is
     * bound to that thread's looper and already exists when a submit hands it to SyncRunnable. No
     * message code has its own case, so every message goes to the base handler.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 判断标志位
                default:
                    super.handleMessage(msg);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking pairs with the onPageEnd call in onPause under the same TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
