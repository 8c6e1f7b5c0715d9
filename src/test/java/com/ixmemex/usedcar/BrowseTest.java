package com.ixmemex.usedcar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.ixmemex.usedcar.activities.CouponsActivity;
import com.ixmemex.usedcar.activities.DetailsActivity;
import com.ixmemex.usedcar.activities.MainActivity;
import com.ixmemex.usedcar.activities.SearchActivity;
import com.ixmemex.usedcar.adapter.BrandRVAdapter;
import com.ixmemex.usedcar.adapter.HomeAdapter;
import com.ixmemex.usedcar.adapter.HomeRVAdapter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.domain.Brand;
import com.ixmemex.usedcar.domain.Recommend;
import com.ixmemex.usedcar.util.FileAccessUtil;
import com.ixmemex.usedcar.util.HttpUtil;
import com.ixmemex.usedcar.widget.CustomTitleBar;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends TestSupport {
    /**
     * Grid list endpoint; its request count shows how many page loads a pull sent.
     */
    private static final String LIST = "/unsecured/discover/vehicle/list";
    /**
     * Home recommendation endpoint, counted by the refresh test.
     */
    private static final String RECOMMEND = "/unsecured/home/recommend/all";
    private MainActivity main;

    /**
     * The generic return lets callers assign the result to any view type. It reads from the
     * MainActivity most recently stored in main.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private ListView openHome() {
        main = Robolectric.setupActivity(MainActivity.class);
        ListView list = view(R.id.listview);
        // The home list is ready once its ten rows, headers and cars together, are laid out.
        await(() -> list.getChildCount() == 10);
        return list;
    }

    /** The discover tab, opened once the cached lists exist, lists the spinner's first type. */
    private void openDiscover() {
        main = Robolectric.setupActivity(MainActivity.class);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The discover tab is switched to only after the brand and type files exist in the app's
        // files directory, since the tab's lists depend on them.
        await(() -> new File(files, "brand").exists() && new File(files, "type").exists());
        main.mTabHost.setCurrentTabByTag("discover");
        await(() -> view(R.id.gridview) != null && ((GridView) view(R.id.gridview)).getAdapter() != null);
        assertEquals(asList("福特野马 2.3T 运动版", "奥迪TT 45 TFSI"), gridRows());
    }

    private List<String> gridRows() {
        GridView grid = view(R.id.gridview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads each row by asking the adapter for a fresh view rather than reading the grid's
            // children, so rows off screen count too.
            rows.add(text(grid.getAdapter().getView(i, null, grid), R.id.tv_brand));
        }
        return rows;
    }

    private List<String> reload(Runnable action) {
        GridView grid = view(R.id.gridview);
        // A finished load installs a new adapter, so waiting for the reference to change means the
        // action's load has landed.
        ListAdapter old = grid.getAdapter();
        action.run();
        await(() -> grid.getAdapter() != old);
        return gridRows();
    }

    private void search(String keyword) {
        ((TextView) view(R.id.search_et)).setText(keyword);
        view(R.id.search_but).performClick();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> brandRows(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets its own new holder, bound by hand, so all items are read without
            // scrolling the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(text(holder.itemView, R.id.tv_brand_name));
        }
        return rows;
    }

    private static Intent startedFromApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void homeShowsBannerAndRecommendationsAndOpensCarsCouponsAndTop() {
        ListView list = openHome();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows show include_item with three texts, and car rows show their title,
            // giving the mixed list asserted below.
            rows.add(row.findViewById(R.id.include_item).getVisibility() == View.VISIBLE
                    ? text(row, R.id.item_tv1) + "|" + text(row, R.id.item_tv2) + "|" + text(row, R.id.item_tv3)
                    : text(row, R.id.tv_title));
        }
        assertEquals(asList("精品推荐|准新车|三年内上牌，里程少，车况好", "奔驰C200L 运动版", "宝马320Li 时尚型",
                "奔驰GLC 260 4MATIC", "大众途观L 330TSI", "实惠之选|十万以内|省心代步，首付低", "丰田卡罗拉 1.2T",
                "吉利博越 1.8T 智联型", "大众高尔夫 1.4T 舒适型", "现代ix35 2.0L 两驱"), rows);
        ImageView banner = view(R.id.img_banner);
        // The banner text and a 64-pixel-wide bitmap arrive asynchronously, hence the wait before
        // the clicks.
        await(() -> "购车优惠券限时抢".equals(((TextView) view(R.id.main_tv)).getText().toString())
                && banner.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 64);

        // Row 0 is a header, so clicking it starts nothing. Row 1 is a car and opens its details
        // with carId 4.
        list.getChildAt(0).findViewById(R.id.cv).performClick();
        assertNull(startedFromApp());
        list.getChildAt(1).findViewById(R.id.cv).performClick();
        Intent details = startedFromApp();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(4, details.getIntExtra("carId", -1));
        view(R.id.layout_onclick).performClick();
        assertEquals(CouponsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View top = view(R.id.btn_action_top);
        View scroll = view(R.id.scroll);
        // The top button is hidden at 1900 pixels down and shown at 2500, so its threshold lies
        // between them. Clicking it scrolls back to 0 and hides it again.
        scroll.scrollTo(0, 1900);
        assertEquals(View.GONE, top.getVisibility());
        scroll.scrollTo(0, 2500);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        assertEquals(0, scroll.getScrollY());
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void pullingHomeDownReloadsTheRecommendations() throws ReflectiveOperationException {
        ListView list = openHome();
        ListAdapter old = list.getAdapter();
        int asked = SERVER.requests(RECOMMEND);
        SwipeRefreshLayout swipe = view(R.id.swipeRefresh);
        // Dragging half the layout's height puts the swipe layout into its refreshing state.
        drag(swipe, swipe.getHeight() / 2);
        assertTrue(swipe.isRefreshing());
        // Robolectric runs no view animation: call the listener the spinner's settling would call.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> list.getAdapter() != old && !swipe.isRefreshing());
        // Exactly one new recommendation request is made, and the reloaded list still has ten
        // items, with the second header at index 5.
        assertEquals(asked + 1, SERVER.requests(RECOMMEND));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("实惠之选", text(list.getAdapter().getView(5, null, list), R.id.item_tv1));
    }

    @Test
    public void keywordSearchListsMatchingCarsAndOpensOne() {
        openDiscover();
        // A keyword reload lists only the matching cars, and the second one opens details with
        // carId 3.
        assertEquals(asList("宝马320Li 时尚型", "宝马X1 sDrive20Li"), reload(() -> search("宝马")));
        GridView grid = view(R.id.gridview);
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent details = startedFromApp();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("carId", -1));

        // An empty keyword shows the empty-search toast yet still reloads, listing all 18 cars.
        assertEquals(18, reload(() -> search("")).size());
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typeSpinnerListsCarsOfTheChosenType() {
        openDiscover();
        Spinner spinner = view(R.id.spinner_type);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            types.add(spinner.getItemAtPosition(i).toString());
        }
        assertEquals(asList("跑车", "MPV", "SUV", "轿车"), types);
        // Position 2 is SUV, and selecting it reloads the grid with the six SUVs.
        assertEquals(asList("宝马X1 sDrive20Li", "奔驰GLC 260 4MATIC", "比亚迪唐 DM 2.0T", "大众途观L 330TSI",
                "吉利博越 1.8T 智联型", "现代ix35 2.0L 两驱"), reload(() -> spinner.setSelection(2, false)));
    }

    @Test
    public void brandPopupShowsLettersBeforeBrandsAndListsTheTappedBrand() {
        openDiscover();
        view(R.id.btn_brand).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView rv = popup.getContentView().findViewById(R.id.rv);
        // Each initial letter comes right before its brands, and the letters run from X down to A.
        assertEquals(asList("X", "现代", "J", "吉利", "F", "丰田", "福特", "D", "大众", "B", "宝马", "奔驰", "本田", "比亚迪",
                "A", "奥迪"), brandRows(rv));
        // Scrolling to position 8 and idling the main looper lays that row out, so its holder can
        // be found.
        rv.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        View dazhong = rv.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("大众", text(dazhong, R.id.tv_brand_name));
        assertEquals(asList("大众高尔夫 1.4T 舒适型", "大众途观L 330TSI", "大众夏朗 1.8T 舒适型"),
                reload(() -> dazhong.findViewById(R.id.popu_layout).performClick()));
        assertFalse(popup.isShowing());
    }

    @Test
    public void pullingTheGridLoadsTheNextPageAndReloadsPageOne() {
        openDiscover();
        assertEquals(18, reload(() -> search("")).size());
        GridView grid = view(R.id.gridview);
        View pull = view(R.id.pull_refresh_view);
        // Scrolls at most 50 steps of 300 pixels until the grid cannot scroll further, so the
        // pull-up below starts from the bottom.
        for (int i = 0; i < 50 && grid.canScrollVertically(1); i++) {
            grid.scrollListBy(300);
        }
        assertFalse(grid.canScrollVertically(1));
        int asked = SERVER.requests(LIST);
        // A negative drag pulls up for the next page. The server has nothing more, so one request
        // yields the no-data toast and the 18 rows stay.
        drag(pull, -150);
        await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(asked + 1, SERVER.requests(LIST));
        assertEquals(18, grid.getAdapter().getCount());

        // Pulling down while the grid is away from the top sends nothing. Once the grid is back at
        // row 0, the same pull reloads page one, the only other request counted.
        drag(pull, 150);
        assertEquals(18, grid.getAdapter().getCount());
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, reload(() -> drag(pull, 150)).size());
        assertEquals(asked + 2, SERVER.requests(LIST));
    }

    @Test
    public void searchItemOpensBrandSearchThatFiltersByInitial() {
        openDiscover();
        Toolbar toolbar = view(R.id.toolbar);
        // The toolbar's search action opens SearchActivity, where typing b lists the four brands
        // whose initial is B.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.search_src_text)).setText("b");
        assertEquals(asList("宝马", "奔驰", "本田", "比亚迪"), brandRows(search.findViewById(R.id.rv_search)));
    }

    @Test
    public void brandSearchMatchesNamesAnywhereAndInitialsAsTyped() {
        // Writing the brand file directly lets SearchActivity run without MainActivity having
        // stored it first.
        new FileAccessUtil().writeFileData("brand",
                HttpUtil.httpCall(Constants.GET_BRAND_TYPE, Collections.singletonMap("type", "1")));
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        TextView query = search.findViewById(R.id.search_src_text);
        RecyclerView rv = search.findViewById(R.id.rv_search);
        // Each case is the query, then the rows expected. F matches an initial, 马 matches inside a
        // name, the blank query shows the same single row as 马 before it, and q matches nothing.
        String[][] cases = {{"F", "丰田", "福特"}, {"马", "宝马"}, {"  ", "宝马"}, {"q"}};
        for (String[] c : cases) {
            query.setText(c[0]);
            assertEquals(c[0], asList(c).subList(1, c.length), brandRows(rv));
        }
        // submitting posts the typed query as the keyword
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("宝马", true);
        String list = "/unsecured/discover/vehicle/list";
        // Waits until the list endpoint receives the submitted text as its keyWord parameter.
        await(() -> SERVER.lastParams(list) != null && "宝马".equals(SERVER.lastParams(list).get("keyWord")));
    }

    @Test
    public void brandRowsShowEachBrandsOwnLogoAlsoInAHolderThatShowedAHeader() {
        new FileAccessUtil().writeFileData("brand",
                HttpUtil.httpCall(Constants.GET_BRAND_TYPE, Collections.singletonMap("type", "1")));
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        ((TextView) search.findViewById(R.id.search_src_text)).setText("b");
        RecyclerView rv = search.findViewById(R.id.rv_search);
        BrandRVAdapter found = (BrandRVAdapter) rv.getAdapter();
        HashSet<Integer> logos = new HashSet<>();
        // Binds the four B brands into fresh holders and waits for each logo bitmap to load.
        for (int i = 0; i < 4; i++) {
            BrandRVAdapter.BrandViewHolder holder = found.createViewHolder(rv, 0);
            found.bindViewHolder(holder, i);
            ImageView logo = holder.itemView.findViewById(R.id.img_brand_logo);
            await(() -> logo.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
            logos.add(((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0));
        }
        // Four different top-left pixel colours show each brand got its own logo.
        assertEquals(4, logos.size());

        Brand header = new Brand(), brand = new Brand();
        header.setInitial("B");
        header.setName("B");
        brand.setInitial("B");
        brand.setName("宝马");
        BrandRVAdapter adapter = new BrandRVAdapter(asList(header, brand));
        BrandRVAdapter.BrandViewHolder holder = adapter.createViewHolder(rv, 0);
        // One holder binds a header, then a brand. The header hides the logo and the brand must
        // show it again, so a holder reused from a header still shows the brand's logo.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.img_brand_logo).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.img_brand_logo).getVisibility());
    }

    @Test
    public void homeRowsWithoutAPictureShowThePlaceholder() {
        Recommend head = new Recommend(), car = new Recommend();
        head.setTitle("精品推荐");
        car.setId(4);
        car.setTitle("奔驰C200L 运动版");
        List<Recommend> items = asList(head, car);
        HomeRVAdapter rvAdapter = new HomeRVAdapter(items);
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Neither item has a picture, so for each index both the list adapter's view and the
        // recycler holder must show img_def_home; the header uses item_imgphoto and the car uses
        // imgphoto.
        for (int i = 0; i < 2; i++) {
            HomeRVAdapter.HomeViewHolder holder = rvAdapter.createViewHolder(parent, 0);
            rvAdapter.bindViewHolder(holder, i);
            for (View row : asList(new HomeAdapter(items).getView(i, null, null), holder.itemView)) {
                ImageView photo = row.findViewById(i == 0 ? R.id.item_imgphoto : R.id.imgphoto);
                assertEquals(R.drawable.img_def_home, shadowOf(photo.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void titleBarKeepsTheScreensOwnLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(android.R.style.Theme);
        // The custom title feature is requested before setContentView. The title bar must then
        // keep the view the activity set as the content's first child.
        activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        TextView own = new TextView(activity);
        activity.setContentView(own);
        CustomTitleBar.setTitleBar(activity, R.string.app_name);
        assertEquals(own, activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0));
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.title));
        activity.findViewById(R.id.btn_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedHomeRefreshStopsTheSpinner() throws ReflectiveOperationException {
        openHome();
        SwipeRefreshLayout swipe = view(R.id.swipeRefresh);
        drag(swipe, swipe.getHeight() / 2);
        assertTrue(swipe.isRefreshing());
        System.setProperty("usedcar.server", "http://127.0.0.1:1");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aFailedGridPullEndsSoTheNextPullAsksAgain() {
        openDiscover();
        View pull = view(R.id.pull_refresh_view);
        System.setProperty("usedcar.server", "http://127.0.0.1:1");
        // This pull goes to the bad address. After half a second the app is pointed back at
        // SERVER, and the next pull must send exactly one list request, so the failed pull has
        // ended.
        drag(pull, 150);
        pause(500);
        pointAppAtServer();
        int asked = SERVER.requests(LIST);
        reload(() -> drag(pull, 150));
        assertEquals(asked + 1, SERVER.requests(LIST));
    }

    @Test
    public void pullingDownAfterChoosingATypeReloadsThatType() {
        openDiscover();
        Spinner spinner = view(R.id.spinner_type);
        List<String> suv = reload(() -> spinner.setSelection(2, false));
        // A pull-down after choosing SUV reloads the same rows, so the chosen type is kept for
        // reloads.
        assertEquals(suv, reload(() -> drag(view(R.id.pull_refresh_view), 150)));
    }

    /** The old rows would stay over the emptied list, and tapping one would read past its end. */
    @Test
    public void aSearchWithoutMatchesEmptiesTheGrid() {
        openDiscover();
        search("特斯拉");
        await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        GridView grid = view(R.id.gridview);
        // Waits for the grid's children to drop to zero, not just the adapter's count.
        await(() -> grid.getChildCount() == 0);
    }

    @Test
    public void leavingWhileTheGridLoadsIsQuiet() {
        openDiscover();
        int asked = SERVER.requests(LIST);
        // The search request is counted and main is destroyed while this thread holds SERVER's
        // lock, then a second passes. With no assertions, the test passes unless something throws
        // in that time.
        synchronized (SERVER) {
            search("宝马");
            await(() -> SERVER.requests(LIST) > asked);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
        pause(1000);
    }
}
