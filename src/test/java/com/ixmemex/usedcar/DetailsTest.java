/*
 * Drives the car details screen and the favourites list under Robolectric against the shared
 * SERVER from TestSupport. The tests check what the screens show, what the server records, and
 * which activities and toasts follow. Most tests enter through open(), which builds
 * DetailsActivity for one car id and waits until the model text is bound, so later assertions see
 * loaded details. A media player create listener, installed before each test, keeps the newest
 * player and every player made; the video tests read these to check data sources, states and
 * release. Tests that need a member call registerAndLogin first, and the others exercise the
 * logged-out paths.
 */
package com.ixmemex.usedcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.ixmemex.usedcar.activities.CollectionActivity;
import com.ixmemex.usedcar.activities.DetailsActivity;
import com.ixmemex.usedcar.activities.LoginActivity;
import com.ixmemex.usedcar.activities.OrderDetailsActivity;
import com.ixmemex.usedcar.adapter.DetailsMoreRVAdapter;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.domain.CarMore;
import com.ixmemex.usedcar.domain.Member;
import com.ixmemex.usedcar.domain.OrderEntity;
import com.ixmemex.usedcar.util.HttpUtil;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends TestSupport {
    /**
     * Request path of the favourites list. Comparing its request count before and after a pull
     * shows whether the pull reached the server.
     */
    private static final String QUERY = "/discover/car/favorite/query";
    /**
     * Kept from open() so the video tests can drive lifecycle and configuration changes on the
     * same activity instance.
     */
    private ActivityController<DetailsActivity> controller;
    /**
     * Newest MediaPlayer, set by the create listener. After a stop and restart it points at the
     * replacement player, not the first one.
     */
    private MediaPlayer player;
    /**
     * Every player created during the test, in creation order. The release test walks it to check
     * that each older player has ended.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void keepPlayer() {
        // The create listener is static shadow state, so it is installed again before each test. A
        // seek delay of -1 leaves seek completion to the test instead of firing it automatically.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            shadow.setSeekDelay(-1);
            player = p;
            players.add(p);
        });
    }

    /**
     * Setup runs create, start and resume. The wait on tv_model means the car details have arrived
     * and been bound, so callers can assert on them at once. It also stores the controller.
     */
    private DetailsActivity open(int carId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("carId", carId);
        controller = withLatency(() -> Robolectric.buildActivity(DetailsActivity.class, intent).setup());
        DetailsActivity details = controller.get();
        await(() -> text(details, R.id.tv_model).length() > 0);
        return details;
    }

    /**
     * Returns the drawable resource the toolbar favourite icon was created from. In these tests
     * R.drawable.ysc marks a favourited car and R.drawable.sc one that is not favourited.
     */
    private static int favouriteIcon(DetailsActivity details) {
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId();
    }

    /**
     * Seeds a favourite through HttpUtil directly, bypassing the UI. The member's account id goes
     * in both accountId and tAccountId, along with the session id, the car id and flag "true".
     */
    private static void favourite(Member m, int carId) {
        Map<String, String> p = new HashMap<>();
        p.put("accountId", String.valueOf(m.getAccountId()));
        p.put("tAccountId", String.valueOf(m.getAccountId()));
        p.put("sessionId", m.getSessionId());
        p.put("carId", String.valueOf(carId));
        p.put("flag", "true");
        HttpUtil.httpPost(Constants.GET_FAVORITE_ADD, p);
    }

    @Test
    public void detailsShowTheCarItsGridPhotosAndFavouriteStateAndTheToolbarFadesIn() {
        Member m = registerAndLogin();
        // Car 3 is made a favourite before opening, so the icon must start as ysc rather than sc.
        favourite(m, 3);
        DetailsActivity d = open(3);
        assertEquals("宝马X1 sDrive20Li", text(d, R.id.tv_model));
        assertEquals("￥172000", text(d, R.id.tv_price));
        assertEquals("南京市江宁区双龙大道88号", text(d, R.id.tv_address));
        assertEquals("025-55500202", text(d, R.id.tv_tell));
        assertEquals(R.drawable.ysc, favouriteIcon(d));
        // rv holds the key/value spec grid (nine entries for this car), and rvlist holds the extra
        // photos with their descriptions (two here).
        RecyclerView grid = d.findViewById(R.id.rv), more = d.findViewById(R.id.rvlist);
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals("上牌时间", text(grid.getChildAt(0), R.id.tv_key));
        assertEquals("2016-09", text(grid.getChildAt(0), R.id.tv_value));
        assertEquals(2, more.getAdapter().getItemCount());
        assertEquals("轮胎花纹深度良好", text(more.getChildAt(1), R.id.tv_docs));

        Toolbar toolbar = d.findViewById(R.id.toolbar);
        // The toolbar background starts fully transparent. Scrolling the page down by 300 px must
        // raise its alpha to 100, so the toolbar fades in with scrolling.
        assertEquals(0, toolbar.getBackground().getAlpha());
        d.findViewById(R.id.scroll).scrollTo(0, 300);
        assertEquals(100, toolbar.getBackground().getAlpha());
    }

    @Test
    public void favouriteAddsAndRemovesTheCarAtTheServerAndInTheFavouritesList() {
        Member m = registerAndLogin();
        // Car 7 has no favourite yet, so the icon starts as sc. The first click adds the favourite
        // and the second click removes it.
        DetailsActivity d = open(7);
        assertEquals(R.drawable.sc, favouriteIcon(d));
        shadowOf(d).clickMenuItem(R.id.action_favorite);
        await(() -> favouriteIcon(d) == R.drawable.ysc);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The server's favourites for this account must hold exactly car 7 after the first click.
        assertEquals(List.of(7), List.copyOf(SERVER.favourites(m.getAccountId())));

        // A separate favourites list is opened while the details screen stays open, so the removal
        // can later be seen in both places.
        ActivityController<CollectionActivity> lc = Robolectric.buildActivity(CollectionActivity.class).setup();
        GridView grid = lc.get().findViewById(R.id.rv);
        await(() -> grid.getAdapter().getCount() == 1);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("本田奥德赛 2.4L 至尊版", text(row, R.id.pic_title));
        assertEquals("￥18.6万", text(row, R.id.pic_price));

        shadowOf(d).clickMenuItem(R.id.action_favorite);
        await(() -> favouriteIcon(d) == R.drawable.sc);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(SERVER.favourites(m.getAccountId()).isEmpty());
        // Pausing and resuming the list makes it fetch again. With no favourites left it shows
        // include_layout and its adapter count is zero.
        lc.pause().resume();
        View empty = lc.get().findViewById(R.id.include_layout);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void favouritesListPagesByPullingAndOpensTheTappedCar() {
        Member m = registerAndLogin();
        favourite(m, 5);
        favourite(m, 8);
        CollectionActivity list = Robolectric.setupActivity(CollectionActivity.class);
        GridView grid = list.findViewById(R.id.rv);
        View pullView = list.findViewById(R.id.pull_refresh_view);
        await(() -> grid.getAdapter().getCount() == 2);

        // The two seeded favourites fit in the first page. A pull up by -300 therefore asks the
        // server for the next page, gets nothing, and toasts that there is no data. The count
        // stays at 2 and the empty view stays hidden.
        int asked = SERVER.requests(QUERY);
        drag(pullView, -300);
        await(() -> SERVER.requests(QUERY) > asked && "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.include_layout).getVisibility());

        // A third favourite is added behind the list's back. Pulling down by 300 reloads from the
        // start and brings the count to 3.
        favourite(m, 10);
        drag(pullView, 300);
        await(() -> grid.getAdapter().getCount() == 3);

        // The first cell is car 10, the most recent favourite. Tapping it must start
        // DetailsActivity with carId 10.
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("carId", -1));
    }

    @Test
    public void bookCreatesAnOrderAndOpensItsDetails() {
        Member m = registerAndLogin();
        DetailsActivity d = open(4);
        // Booking posts an order; the screen change happens only after the reply. The stored
        // order's orderNo must match the OrderEntity passed to OrderDetailsActivity under the
        // "order" extra.
        d.findViewById(R.id.but_price).performClick();
        await(() -> shadowOf(d).peekNextStartedActivity() != null);
        Map<String, String> stored = SERVER.orders(m.getAccountId()).get(0);
        assertEquals("278000", stored.get("price"));
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), started.getComponent().getClassName());
        OrderEntity order = (OrderEntity) started.getSerializableExtra("order");
        assertEquals(stored.get("orderNo"), order.getOrderId());
        assertEquals("C200L 运动版", order.getModel());
        assertEquals("预定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutFavouriteAndBookGoToLogin() {
        // No member is logged in. Both favourite and book start LoginActivity straight away,
        // without a request round trip.
        DetailsActivity d = open(2);
        shadowOf(d).clickMenuItem(R.id.action_favorite);
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登入", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.but_price).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersWeChatAndSaysWhenItIsNotInstalled() {
        DetailsActivity d = open(6);
        // The share menu opens a PopupWindow. Its friend button toasts that WeChat is not
        // installed and then dismisses the popup.
        shadowOf(d).clickMenuItem(R.id.action_share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_share_friend).performClick();
        assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }

    /** Car 9's video as the stand-in names it. */
    private static DataSource video() {
        // Built from SERVER's current port. DataSource equality compares this URL string, so it
        // has to equal the address the activity gets back for car 9.
        return DataSource.toDataSource("http://127.0.0.1:" + SERVER.port() + "/video/f1009.mp4");
    }

    private DetailsActivity openVideo(boolean wifi) {
        // Media info of 60000 ms with a preparation delay of -1 means prepareAsync never finishes
        // by itself. The player stays PREPARING until a test calls invokePreparedListener.
        ShadowMediaPlayer.addMediaInfo(video(), new ShadowMediaPlayer.MediaInfo(60000, -1));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The wifi flag picks both the detailed and the coarse state of the Wi-Fi network. The
        // play button checks this before fetching the video address.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        DetailsActivity d = open(9);
        // onResume starts the fresh player; a real one stays idle, the shadow calls it started
        shadowOf(player).setState(ShadowMediaPlayer.State.IDLE);
        return d;
    }

    @Test
    public void videoOnWifiPlaysTheServersUrlAndTurnsLandscape() {
        DetailsActivity d = openVideo(true);
        d.findViewById(R.id.btn_play).performClick();
        // The video address is fetched asynchronously, so the data source appears only after the
        // reply. The spinner view_prepare shows while preparing.
        await(() -> shadowOf(player).getDataSource() != null);
        assertEquals(video(), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        assertEquals(View.VISIBLE, d.findViewById(R.id.view_prepare).getVisibility());

        // The land button requests landscape. The configuration change is then delivered by hand,
        // as Robolectric would not rotate on its own.
        d.findViewById(R.id.btn_land).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
        Configuration land = new Configuration(d.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        // The same instance must survive the change, so the activity handles the rotation itself.
        // In landscape it hides the description block layout_decs.
        assertSame(d, controller.get());
        assertEquals(View.GONE, d.findViewById(R.id.layout_decs).getVisibility());
    }

    @Test
    public void videoPlaysAgainAfterItEndsAndSaysWhenItsLinkFails() {
        DetailsActivity d = openVideo(true);
        View play = d.findViewById(R.id.btn_play);
        play.performClick();
        await(() -> shadowOf(player).getDataSource() != null);
        // Completion is simulated by setting the state and firing the listener. Pressing play
        // again must take the player back to PREPARING instead of leaving it completed.
        shadowOf(player).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        shadowOf(player).invokeCompletionListener();
        play.performClick();
        await(() -> shadowOf(player).getState() != ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());

        // From here on, setting this data source throws IOException. The next play must toast a
        // load failure and hide the preparing spinner.
        ShadowMediaPlayer.addException(video(), new IOException("unreadable"));
        play.performClick();
        await(() -> "视频加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, d.findViewById(R.id.view_prepare).getVisibility());
    }

    @Test
    public void videoComingBackAfterPlayingUsesOneNewPlayerAndReleasesTheOld() {
        openVideo(true).findViewById(R.id.btn_play).performClick();
        await(() -> shadowOf(player).getDataSource() != null);
        // The player is prepared and 5000 ms into the video before the activity goes through
        // pause, stop, restart, start and resume.
        shadowOf(player).invokePreparedListener();
        shadowOf(player).setCurrentPosition(5000);
        controller.pause().stop().restart().start().resume();
        await(() -> shadowOf(player).getDataSource() != null);
        // Only the newest player may still be live. Every earlier one must have reached END, which
        // means it was released.
        for (MediaPlayer p : players) {
            assertTrue(p == player || shadowOf(p).getState() == ShadowMediaPlayer.State.END);
        }
    }

    @Test
    public void favouriteAndCallBeforeTheDetailsArriveDoNothing() {
        registerAndLogin();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("carId", 3);
        // The clicks happen while the test holds SERVER's monitor, before the details are shown.
        // Favourite and call must then start no activity at all, neither login nor dialling.
        synchronized (SERVER) {
            DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
            // Runs main-looper work due within 100 ms, so any callbacks queued by setup have
            // already run before the clicks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shadowOf(d).clickMenuItem(R.id.action_favorite);
            d.findViewById(R.id.but_phone).performClick();
            assertNull(shadowOf(d).getNextStartedActivity());
        }
    }

    @Test
    public void videoOffWifiOnlyWarns() {
        DetailsActivity d = openVideo(false);
        // Request count of the video-address endpoint before the click. Off Wi-Fi the click must
        // leave it unchanged and give the player no data source.
        int asked = SERVER.requests("/unsecured/get/car/videourl");
        d.findViewById(R.id.btn_play).performClick();
        // Only the network-type warning is shown, and the preparing spinner stays hidden.
        assertEquals(d.getString(R.string.net_type_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d.findViewById(R.id.view_prepare).getVisibility());
        assertEquals(asked, SERVER.requests("/unsecured/get/car/videourl"));
        assertNull(shadowOf(player).getDataSource());
    }

    @Test
    public void callDialsTheContactOnlyWithThePermission() {
        DetailsActivity d = open(1);
        View call = d.findViewById(R.id.but_phone);
        // Without CALL_PHONE the first click starts a permission request for just that permission.
        // After the grant, the same click starts ACTION_CALL to car 1's tel: number.
        call.performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(d).getNextStartedActivity().getAction());
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, shadowOf(d).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:021-55500101", dial.getData().toString());
    }

    @Test
    public void morePhotoWithoutAnAddressShowsThePlaceholder() {
        // A CarMore with a description but no image address. Binding it must fall back to the
        // img_def_home placeholder. The FrameLayout only serves as a parent for inflating the
        // holder.
        CarMore more = new CarMore();
        more.setDescription("轮胎花纹深度良好");
        DetailsMoreRVAdapter adapter = new DetailsMoreRVAdapter(Collections.singletonList(more));
        DetailsMoreRVAdapter.DetailsMoreViewHolder holder =
                adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        ImageView photo = holder.itemView.findViewById(R.id.photo);
        assertEquals(R.drawable.img_def_home, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }
}
