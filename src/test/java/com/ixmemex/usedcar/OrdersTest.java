/*
 * Robolectric tests that drive the order list, coupon list, order details and coupon purchase
 * screens against the shared SERVER. Each test first seeds data by posting straight to the server
 * as the member, then reads what the server holds through SERVER.orders. It opens screens the way
 * a user does, by switching the main tab, clicking, and following the started intent, and compares
 * rows or details with the held maps. Replies arrive on other threads, so every check waits in
 * await, which runs the main looper until the condition holds. Paging is driven by drags: a pull
 * up at the list end loads the next page, and a pull down at the top reloads page one.
 */
package com.ixmemex.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.alipay.sdk.app.PayTask;
import com.ixmemex.usedcar.activities.CouponsActivity;
import com.ixmemex.usedcar.activities.CouponsMeActivity;
import com.ixmemex.usedcar.activities.LoginActivity;
import com.ixmemex.usedcar.activities.MainActivity;
import com.ixmemex.usedcar.activities.OrderDetailsActivity;
import com.ixmemex.usedcar.activities.OrdersActivity;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.domain.Member;
import com.ixmemex.usedcar.domain.OrderEntity;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.HttpUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends TestSupport {

    /**
     * Posts a form with the member's accountId and sessionId, or neither when m is null, plus the
     * pairs given alternately in kv. For example, post(url, m, "id", "2") sends accountId,
     * sessionId and id=2. An odd-length kv throws on kv[i + 1], and a repeated key keeps its last
     * value.
     */
    private static String post(String url, Member m, String... kv) {
        Map<String, String> p = new HashMap<>();
        if (m != null) {
            p.put("accountId", String.valueOf(m.getAccountId()));
            p.put("sessionId", m.getSessionId());
        }
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return HttpUtil.httpPost(url, p);
    }

    /**
     * Marks the order paid by posting the payment notify parameters without a session, with the
     * order's orderNo as out_trade_no.
     */
    private static void pay(Map<String, String> order) {
        post(Constants.GET_ZFB_URL, null, "out_trade_no", order.get("orderNo"), "trade_status", "TRADE_SUCCESS");
    }

    /**
     * Runs the main-looper tasks that are already due, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes the intent, so a second call sees the next one. The activity
     * is built from that same intent, so its extras reach it.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens a screen from the main screen's tab as the user does. */
    private static <T extends Activity> T fromMain(String tab, int viewId, Class<T> type) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.mTabHost.setCurrentTabByTag(tab);
        // Idling lets the tab switch commit, so the tab's views exist before findViewById looks
        // for viewId.
        idle();
        main.findViewById(viewId).performClick();
        return follow(main, type);
    }

    /**
     * Idling commits the fragment transaction, so findFragmentByTag finds the tab's fragment and
     * its view is created.
     */
    private static View tab(FragmentActivity orders, String tag) {
        ((FragmentTabHost) orders.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
        return orders.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.rv);
    }

    /** A drag of dy px on the list: dy > 0 pulls down at its top, dy < 0 pulls up at its end. */
    private static void pull(View root, int dy) {
        View pull = root.findViewById(R.id.pull_refresh_view);
        RecyclerView rv = list(root);
        // Moves to the edge the drag acts on: row 0 for a pull down and the last row for a pull
        // up. On an empty list count - 1 is -1, and Math.max keeps it at 0.
        rv.scrollToPosition(dy > 0 ? 0 : Math.max(0, count(root) - 1));
        idle();
        drag(pull, dy);
    }

    /**
     * Counts the rows the adapter holds, which can be more than the rows laid out. Returns 0
     * before an adapter is set.
     */
    private static int count(View root) {
        RecyclerView.Adapter<?> a = list(root).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    private static View row(View root, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled into view and idled first.
        list(root).scrollToPosition(position);
        idle();
        return list(root).findViewHolderForAdapterPosition(position).itemView;
    }

    /** My orders from the me tab, then the first row of the tab once it lists n orders. */
    private static OrderDetailsActivity openFromList(String tag, int n) {
        OrdersActivity orders = fromMain("me", R.id.oder_layout, OrdersActivity.class);
        View root = tab(orders, tag);
        // The adapter count can be ahead of layout. Waiting for a child as well ensures that
        // row(root, 0) finds a bound holder.
        await(() -> count(root) == n && list(root).getChildCount() > 0);
        row(root, 0).performClick();
        return follow(orders, OrderDetailsActivity.class);
    }

    /**
     * All expected values come from the server's order map: the price with its currency suffix,
     * and the order number and create time after their labels.
     */
    private static void assertDetails(Activity d, String title, Map<String, String> order, String status) {
        assertEquals(title, text(d, R.id.title));
        assertEquals(order.get("price") + "元", text(d, R.id.price));
        assertEquals(status, text(d, R.id.order_status));
        assertEquals("订单编号: " + order.get("orderNo"), text(d, R.id.order));
        assertEquals("下单时间: " + order.get("createTime"), text(d, R.id.time));
    }

    /** Waits for a toast with this text after the first `shown` toasts. */
    private static void awaitToast(int shown, String text) {
        // Checking the count as well as the text stops an earlier toast with the same text from
        // ending the wait.
        await(() -> ShadowToast.shownToastCount() > shown && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pulls up twice (page 2 of 21 rows, then nothing more), then down back to page 1. */
    private static void pageThrough(View root) {
        // The list starts at 20 rows, the first page. The first pull up adds the 21st row, and the
        // second finds no more rows and shows the empty-page toast.
        pull(root, -300);
        await(() -> count(root) == 21);
        // The count is taken just before the second pull, so only a toast from that pull is
        // accepted.
        int shown = ShadowToast.shownToastCount();
        pull(root, -300);
        awaitToast(shown, "暂无数据");
        assertEquals(21, count(root));
        // A pull down replaces the rows instead of appending, so 21 rows drop back to the 20 of
        // page one.
        pull(root, 300);
        await(() -> count(root) == 20 && list(root).getChildCount() > 0);
    }

    @Test
    public void myOrdersListsCarAndCouponOrdersWithPaging() {
        Member m = registerAndLogin();
        // i % 18 + 1 cycles the car ids 1..18 and then 1..3. For example, i = 17 gives 18 and i =
        // 18 gives 1.
        for (int i = 0; i < 21; i++) {
            post(Constants.GET_ORDER_ADD, m, "id", String.valueOf(i % 18 + 1));
            post(Constants.GET_COUPONS_ADD, m);
        }
        // Car and coupon orders alternate in the held list, 42 in all. Index 40 is the 21st car
        // order and index 41 is the 21st coupon, the newest of each.
        List<Map<String, String>> held = SERVER.orders(m.getAccountId());
        Map<String, String> lastCar = held.get(40), lastCoupon = held.get(41);

        OrdersActivity orders = fromMain("me", R.id.oder_layout, OrdersActivity.class);
        View car = tab(orders, "car");
        // The first page holds 20 of the 21 orders with the newest first, so row 0 is lastCar.
        await(() -> count(car) == 20);
        assertEquals(lastCar.get("brand"), text(row(car, 0), R.id.textview_title));
        assertEquals("订单编号:" + lastCar.get("orderNo"), text(row(car, 0), R.id.textview_order));
        assertEquals("未支付", text(row(car, 0), R.id.textview_status));
        pageThrough(car);
        row(car, 0).performClick();
        // A car row passes only its order number, as "orderId". A coupon row passes the whole
        // OrderEntity as "order", as checked below.
        Intent details = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(lastCar.get("orderNo"), details.getStringExtra("orderId"));

        View coupons = tab(orders, "coupon");
        await(() -> count(coupons) == 20);
        assertEquals("购车优惠券", text(row(coupons, 0), R.id.textview_title));
        assertEquals("优惠码:" + lastCoupon.get("code"), text(row(coupons, 0), R.id.textview_order));
        assertEquals("总价:99", text(row(coupons, 0), R.id.textview_price));
        pageThrough(coupons);
        row(coupons, 0).performClick();
        OrderEntity order = (OrderEntity) shadowOf(orders).getNextStartedActivity().getSerializableExtra("order");
        assertEquals(lastCoupon.get("orderNo"), order.getOrderId());
    }

    @Test
    public void emptyListsShowTheEmptyView() {
        registerAndLogin();
        OrdersActivity orders = fromMain("me", R.id.oder_layout, OrdersActivity.class);
        for (String tag : new String[] {"car", "coupon"}) {
            View root = tab(orders, tag);
            // The wait is on the empty view rather than the count, because the count is already 0
            // before the list loads.
            await(() -> root.findViewById(R.id.include_layout).getVisibility() == View.VISIBLE);
            assertEquals(0, count(root));
        }
        CouponsMeActivity mine = fromMain("me", R.id.yhj_layout, CouponsMeActivity.class);
        await(() -> mine.findViewById(R.id.include_layout).getVisibility() == View.VISIBLE);
        // CouponsMeActivity is not a tabbed screen, so its list is found through its window's
        // decor view.
        assertEquals(0, count(mine.getWindow().getDecorView()));
    }

    @Test
    public void orderDetailsShowCarAndCouponOrders() {
        Member m = registerAndLogin();
        post(Constants.GET_ORDER_ADD, m, "id", "2");
        post(Constants.GET_COUPONS_ADD, m);
        // Held order follows posting order: index 0 is the car order and index 1 is the coupon.
        List<Map<String, String>> held = SERVER.orders(m.getAccountId());

        OrderDetailsActivity car = openFromList("car", 1);
        // The title joins that brand text with the model stored on the server.
        assertDetails(car, "宝马" + held.get(0).get("model"), held.get(0), "待支付");
        assertEquals("立即支付", text(car, R.id.but_price));
        assertDetails(openFromList("coupon", 1), "购车优惠券", held.get(1), "待支付");
    }

    @Test
    public void detailsStatusFollowsPayStatus() {
        Member m = registerAndLogin();
        post(Constants.GET_ORDER_ADD, m, "id", "1");
        post(Constants.GET_ORDER_ADD, m, "id", "3");
        post(Constants.GET_COUPONS_ADD, m);
        List<Map<String, String>> held = SERVER.orders(m.getAccountId());
        // All three orders are paid. The second car order (held index 1, posted with id 3) is then
        // deleted while paid.
        held.forEach(OrdersTest::pay);
        post(Constants.GET_DELETE_ORDER, m, "id", held.get(1).get("id"));

        // The car tab still lists both orders with the newest first, so row 0 is the deleted
        // order, which shows the refunded status.
        OrderDetailsActivity refunded = openFromList("car", 2);
        assertEquals("已退款", text(refunded, R.id.order_status));
        OrderDetailsActivity coupon = openFromList("coupon", 1);
        assertEquals("已支付", text(coupon, R.id.order_status));
        assertEquals(View.GONE, coupon.findViewById(R.id.but_price).getVisibility());

        // Built directly with status "0" and flag true, and no order data, to reach a status the
        // list does not produce here.
        Intent other = new Intent(coupon, OrderDetailsActivity.class).putExtra("status", "0").putExtra("flag", true);
        OrderDetailsActivity invalid = Robolectric.buildActivity(OrderDetailsActivity.class, other).setup().get();
        assertEquals("失效", text(invalid, R.id.order_status));
    }

    @Test
    public void payHandsTheOrderToAlipayAndTellsTheOutcome() {
        Member m = registerAndLogin();
        post(Constants.GET_ORDER_ADD, m, "id", "5");
        Map<String, String> order = SERVER.orders(m.getAccountId()).get(0);
        OrderDetailsActivity d = openFromList("car", 1);

        // With no result status set, paying ends with the not-completed toast.
        // PayTask.lastOrderInfo then shows the order string the button built.
        int shown = ShadowToast.shownToastCount();
        d.findViewById(R.id.but_price).performClick();
        awaitToast(shown, "支付未完成");
        String info = PayTask.lastOrderInfo();
        assertTrue(info, info.contains("out_trade_no=\"" + order.get("orderNo") + "\""));
        assertTrue(info, info.contains("total_fee=\"" + order.get("price") + "\""));
        // The notify URL must point at the test server's own port.
        assertTrue(info, info.contains("notify_url=\"http://127.0.0.1:" + SERVER.port() + "/payment/alipay/mobile/notify\""));

        // The next payment is made to succeed. The finally block resets the status to null so
        // later tests get the default outcome.
        PayTask.setResultStatus("9000");
        try {
            shown = ShadowToast.shownToastCount();
            d.findViewById(R.id.but_price).performClick();
            awaitToast(shown, "支付成功");
        } finally {
            PayTask.setResultStatus(null);
        }
        // A successful payment also updates the order on the server.
        assertEquals("2", SERVER.orders(m.getAccountId()).get(0).get("payStatus"));
    }

    @Test
    public void paidOrderFromTheListCanBeCancelled() {
        Member m = registerAndLogin();
        post(Constants.GET_ORDER_ADD, m, "id", "7");
        // A paid car order gets a cancel button instead of a pay button.
        pay(SERVER.orders(m.getAccountId()).get(0));
        OrderDetailsActivity d = openFromList("car", 1);
        assertEquals("已支付", text(d, R.id.order_status));
        assertEquals("取消订单", text(d, R.id.but_price));

        int shown = ShadowToast.shownToastCount();
        d.findViewById(R.id.but_price).performClick();
        // Cancelling closes the details screen and changes payStatus on the server.
        awaitToast(shown, "订单已取消，款项将原路退回");
        assertTrue(d.isFinishing());
        assertEquals("3", SERVER.orders(m.getAccountId()).get(0).get("payStatus"));
    }

    @Test
    public void customerServiceDialogCallsTheNumber() {
        Member m = registerAndLogin();
        post(Constants.GET_ORDER_ADD, m, "id", "9");
        OrderDetailsActivity d = openFromList("car", 1);
        // The phone button opens a dialog that shows the number.
        d.findViewById(R.id.but_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打号码: 021-55501234", text(dialog.getWindow().getDecorView(), R.id.back_tv));

        // OK starts a CALL intent with a tel: URI for that number, and Cancel dismisses the
        // dialog.
        dialog.findViewById(R.id.dialog_Text_btn_OK).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:021-55501234", call.getDataString());
        dialog.findViewById(R.id.dialog_Text_btn_Cancle).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buyingACouponNeedsLoginThenOpensTheNewOrder() {
        CouponsActivity buy = fromMain("home", R.id.layout_onclick, CouponsActivity.class);
        // With no session stored, the buy button sends the user to LoginActivity instead of
        // ordering.
        buy.findViewById(R.id.but_price).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登入", ShadowToast.getTextOfLatestToast());

        // registerAndLogin writes the session into the app settings, so the same open screen can
        // now order.
        Member m = registerAndLogin();
        buy.findViewById(R.id.but_price).performClick();
        // peekNextStartedActivity does not consume the intent, so follow can still take it below.
        await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        assertEquals("订单已生成", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> held = SERVER.orders(m.getAccountId());
        assertEquals(1, held.size());
        assertDetails(follow(buy, OrderDetailsActivity.class), "购车优惠券", held.get(0), "待支付");
    }

    @Test
    public void myCouponsShowStatusWithPaging() {
        Member m = registerAndLogin();
        for (int i = 0; i < 21; i++) post(Constants.GET_COUPONS_ADD, m);
        List<Map<String, String>> held = SERVER.orders(m.getAccountId());
        // Index 19 is paid and index 20 is marked used. The newest come first, so rows 0..2 are
        // held indexes 20, 19 and 18, which matches the status array.
        pay(held.get(19));
        SERVER.useCoupon(held.get(20).get("code"));

        CouponsMeActivity mine = fromMain("me", R.id.yhj_layout, CouponsMeActivity.class);
        View root = mine.getWindow().getDecorView();
        await(() -> count(root) == 20 && list(root).getChildCount() > 0);
        assertEquals("购车优惠券", text(row(root, 0), R.id.textview_title));
        assertEquals("优惠码:" + held.get(20).get("code"), text(row(root, 0), R.id.textview_order));
        assertEquals(held.get(20).get("createTime"), text(row(root, 0), R.id.tv_date));
        String[] status = {"已使用", "已预约", "未使用"};
        for (int i = 0; i < 3; i++) assertEquals(status[i], text(row(root, i), R.id.tv_status));
        pageThrough(root);
    }

    @Test
    public void myCouponsRefreshedToNoneShowNoRows() {
        Member m = registerAndLogin();
        post(Constants.GET_COUPONS_ADD, m);
        Map<String, String> order = SERVER.orders(m.getAccountId()).get(0);
        pay(order);
        CouponsMeActivity mine = fromMain("me", R.id.yhj_layout, CouponsMeActivity.class);
        View root = mine.getWindow().getDecorView();
        await(() -> list(root).getChildCount() == 1);
        // The only coupon is deleted on the server, so the next refresh returns nothing.
        post(Constants.GET_DELETE_ORDER, m, "id", order.get("id"));
        int shown = ShadowToast.shownToastCount();
        pull(root, 300);
        awaitToast(shown, "暂无数据");
        assertEquals(0, list(root).getChildCount());
        // a failed refresh leaves the pull working
        AppSettingUtil settings = AppSettingUtil.getPreferences(mine);
        // A session the server does not know makes the refresh fail.
        settings.setSessionId("expired");
        pull(root, 300);
        // shown + 1 skips the empty-page toast already counted since shown was taken.
        awaitToast(shown + 1, "失败");
        settings.setSessionId(m.getSessionId());
        // After the session is restored, a further pull must still reach the server, which shows
        // that the failed refresh ended.
        int asked = SERVER.requests("/coupon/list/query");
        pull(root, 300);
        await(() -> SERVER.requests("/coupon/list/query") > asked);
    }

    /** The lists arrive after the screen has closed: nothing may touch the gone activity. */
    @Test
    public void leavingMyOrdersBeforeTheListsArriveIsQuiet() {
        registerAndLogin();
        int car = SERVER.requests("/order/list"), coupon = SERVER.requests("/order/coupon/list");
        // While this thread holds the SERVER lock the server holds back its answers. The requests
        // are counted as arrived, and the screen is destroyed before any reply.
        synchronized (SERVER) {
            ActivityController<OrdersActivity> orders = Robolectric.buildActivity(OrdersActivity.class).setup();
            tab(orders.get(), "coupon");
            await(() -> SERVER.requests("/order/list") > car && SERVER.requests("/order/coupon/list") > coupon);
            orders.pause().stop().destroy();
        }
        // Releasing the lock lets the replies land on the destroyed activity. The test passes if
        // nothing throws during this time.
        pause(1000);
    }

    /** A pull whose request fails ends, so the next pull asks again, for the same page. */
    @Test
    public void aFailedPullEndsAndTheNextPullAsksTheSamePage() {
        Member m = registerAndLogin();
        for (int i = 0; i < 21; i++) {
            post(Constants.GET_ORDER_ADD, m, "id", "1");
            post(Constants.GET_COUPONS_ADD, m);
        }
        OrdersActivity orders = Robolectric.setupActivity(OrdersActivity.class);
        for (String tag : new String[] {"car", "coupon"}) {
            View root = tab(orders, tag);
            await(() -> count(root) == 20 && list(root).getChildCount() > 0);
            for (int dy : new int[] {-300, 300}) {
                // Port 1 on the loopback address refuses connections, so the next pull fails.
                // pointAppAtServer then restores the real address.
                System.setProperty("usedcar.server", "http://127.0.0.1:1");
                int shown = ShadowToast.shownToastCount();
                pull(root, dy);
                awaitToast(shown, "失败");
                pointAppAtServer();
                pull(root, dy);
                // The pull up adds the 21st row, and the pull down that follows reloads the 20
                // rows of page one.
                int rows = dy < 0 ? 21 : 20;
                await(() -> count(root) == rows);
            }
        }
    }
}
