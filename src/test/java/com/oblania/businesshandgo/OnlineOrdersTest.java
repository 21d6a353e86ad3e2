/*
 * Drives the merchant app's online-order screens under Robolectric against the test API server
 * `api`. The tests check that each tab of OrderActivity lists only orders in its state, and that
 * details, tracking, shipping, price changes and refunds both change the server's order records
 * and refresh the open lists and badge counts. The helpers at the top do the common work: log in,
 * open OrderActivity on a tab, reach the tab fragment's ListView and its wrapped
 * OnlineOrderListAdapter, and read texts from views, activities and dialogs. A test must log in
 * before opening screens or calling badges(), because the badge request sends the token stored by
 * the login. After clicks that send requests, the tests call settle() before reading results.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblania.adapter.OnlineOrderListAdapter;
import com.oblania.bean.OrderBean;
import com.oblania.pic.PhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Online orders: the tabs by state, details and tracking, shipping, price changes, refunds. */
public class OnlineOrdersTest extends ShopTestCase {

    /**
     * Indexed by tab mark, and each entry doubles as the orderStatus the server stores and the key
     * of the badge counts, so marks 1 to 4 can be checked against both. Entry 0 stands for the all
     * tab, which no loop over states reads.
     */
    private static final String[] TAB_STATES = {"", "paying", "delivery", "takeDelivery", "afterSale"};

    /**
     * Fills in and submits the login form, then takes the intent the login screen started. This
     * keeps it from being returned by a later nextStarted() check in the test.
     */
    private void login() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_user_name, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_submit);
        nextStarted();
    }

    /** the order screen as the home screen's order row or badge opens it */
    private OrderActivity screen(int mark) {
        // The "mark" extra picks the pager page the screen opens on;
        // badgeOpensItsTabWithTheOrdersOfThatState checks that getCurrentItem() equals it.
        return launch(OrderActivity.class, new Intent(app(), OrderActivity.class).putExtra("mark", mark));
    }

    /**
     * For tests that need only one screen; tests that open several screens log in once and call
     * screen(mark) for each.
     */
    private OrderActivity orders(int mark) {
        login();
        return screen(mark);
    }

    private ListView list(OrderActivity screen, int mark) {
        ViewPager pager = screen.findViewById(R.id.pager);
        // Reads the list from the fragment the pager's adapter returns for the tab index. That
        // fragment's view must already exist, otherwise getView() is null and the lookup throws.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(mark).getView().findViewById(R.id.listView);
    }

    private OnlineOrderListAdapter rows(OrderActivity screen, int mark) {
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter.
        // Unwrapping it gives the app's own adapter and its data list of OrderBean.
        return (OnlineOrderListAdapter) ((HeaderViewListAdapter) list(screen, mark).getAdapter()).getWrappedAdapter();
    }

    /** the row the list shows for the order at that position */
    private View row(OrderActivity screen, int mark, int position) {
        // Passes a null convertView, so the adapter binds a new view for the position; clicks on
        // that view reach whatever listeners the adapter attached.
        return rows(screen, mark).getView(position, null, list(screen, mark));
    }

    /**
     * Order numbers in adapter order, so tests can assert both which orders a tab holds and their
     * sequence.
     */
    private List<String> numbers(OrderActivity screen, int mark) {
        List<String> numbers = new ArrayList<>();
        for (OrderBean order : rows(screen, mark).data) {
            numbers.add(order.getOrderNum());
        }
        return numbers;
    }

    /**
     * All three text overloads end here; the activity and dialog versions search from their
     * window's decor view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** how many rows a list shows, without its header and footers */
    private static int shown(ListView list) {
        // Counts only the wrapped adapter's items. For example, a tracking list with two entries
        // plus a header and a footer gives 2, not 4.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private JsonObject order(int id) {
        // The server's record for the order. Tests read it after an action, and also change it in
        // place to alter what the server holds mid-test.
        return api.find("orders", "orderId", String.valueOf(id));
    }

    /** the home screen's badge counts, from /souguangApp/orders/getOrderNum */
    private JsonObject badges() throws Exception {
        // Asks the server directly for the badge counts, bypassing the UI, so that tab contents
        // can be compared with what the server reports.
        HttpURLConnection http = (HttpURLConnection) new URL(api.url() + "/souguangApp/orders/getOrderNum").openConnection();
        // Enabling output makes HttpURLConnection send the form body as a POST.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            // Storeid 1 is the store whose orders the tests assert on; the token comes from
            // app().info, so login() must have run first.
            out.write(("token=" + app().info.getToken() + "&storeId=1").getBytes(StandardCharsets.UTF_8));
        }
        // Returns the response's "data" object, whose keys are the TAB_STATES values, for example
        // "delivery".
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Opens the courier picker dialog from the carrier field, turns its first wheel to the
     * position and confirms. In the shipping test, position 1 ends up stored on the order as
     * expressId 2.
     */
    private void pickCourier(DeliverGoodsActivity deliver, int position) {
        click(deliver, R.id.et_carrier_company);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.options1)).setValue(position);
        picker.findViewById(R.id.btnSubmit).performClick();
    }

    private void confirm(Dialog dialog) {
        // Presses the confirm button that the app's yes/no dialogs share, then settles so the
        // request it sends has answered before the test asserts.
        dialog.findViewById(R.id.confirm_button).performClick();
        settle();
    }

    // ---- orders by state ----

    @Test
    public void badgeOpensItsTabWithTheOrdersOfThatState() {
        // Mark 2 is the "delivery" tab. Its two orders must come newest first, and the first row's
        // total text must include the freight.
        OrderActivity screen = orders(2);

        assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(Arrays.asList("DD202612100010", "DD202612090009"), numbers(screen, 2));
        View row = row(screen, 2, 0);
        assertEquals("待发货", text(row, R.id.order_status_text));
        assertEquals("发货", text(row, R.id.one_button));
        assertEquals("共1件商品合计:￥38.00(含运费￥6.00)", text(row, R.id.total_content));
    }

    @Test
    public void eachTabHoldsOneStateAndAgreesWithTheBadges() throws Exception {
        // Expected counts per mark; index 0 is skipped because the loop starts at mark 1.
        int[] expected = {0, 3, 2, 2, 2};
        login();
        for (int mark = 1; mark <= 4; mark++) {
            OrderActivity screen = screen(mark);
            // The badges are fetched fresh on each pass, so each tab is compared with the server's
            // current count.
            JsonObject badges = badges();
            assertEquals(expected[mark], badges.get(TAB_STATES[mark]).getAsInt());
            assertEquals(expected[mark], rows(screen, mark).getCount());
            for (OrderBean order : rows(screen, mark).data) {
                assertEquals(TAB_STATES[mark], order.getOrderStatus());
            }
        }
    }

    @Test
    public void allTabShowsTheStoresOrdersNewestFirstTenAPage() {
        // The all tab loads ten orders a page, newest first.
        OrderActivity screen = orders(0);
        assertEquals(10, rows(screen, 0).getCount());
        assertEquals("DD202612130013", numbers(screen, 0).get(0));

        ListView list = list(screen, 0);
        // The load-more footer is the last item of the wrapping adapter, so its index comes from
        // the outer adapter's count, not the wrapped one's.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.load_more).performClick();
        settle();

        // every order of store 1 in every state, and no other store's order
        List<String> all = numbers(screen, 0);
        // Ten from the first page plus three from the second make 13, and the last one is the
        // oldest order.
        assertEquals(13, all.size());
        assertEquals("DD202612010001", all.get(12));
        assertEquals("已完成", text(row(screen, 0, 12), R.id.order_status_text));
        assertFalse(all.contains("DD202612130014"));
    }

    @Test
    public void loadMoreThatFailedAsksForTheSamePageAgain() throws IOException {
        OrderActivity screen = orders(0);
        // Takes the port from the text after the last ':' of the server address, so the server can
        // restart on the same port the app still points at.
        int port = Integer.parseInt(api.url().substring(api.url().lastIndexOf(':') + 1));
        api.stop();
        // With the server stopped this load-more fails. The first page must stay at ten rows.
        loadMore(list(screen, 0));
        api.start(port);
        assertEquals(10, rows(screen, 0).getCount());
        // The retry must ask for page two again and bring 10 to 13. If the failed attempt had
        // advanced the page counter, this call would ask for page three and add nothing.
        loadMore(list(screen, 0));
        assertEquals(13, rows(screen, 0).getCount());
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnOrdersState() {
        OrderActivity screen = orders(0);
        // Row 3 of the all tab has the ship button. That same view is then passed back as
        // convertView for position 9, so the adapter must clear the status text and hide the
        // button rather than keep the earlier order's values.
        View row = row(screen, 0, 3);
        assertEquals("发货", text(row, R.id.one_button));
        rows(screen, 0).getView(9, row, list(screen, 0)); // refundSucess, which the all tab names not
        assertEquals("", text(row, R.id.order_status_text));
        assertEquals(View.GONE, row.findViewById(R.id.one_button).getVisibility());
    }

    @Test
    public void aClosedOrderScreenLeavesNoReceiverBehind() {
        login();
        Intent update = new Intent("UPDATE_ORDER");
        // Counts receivers for UPDATE_ORDER before the screen exists, so that receivers left by
        // the login flow do not affect the comparison.
        int before = shadowOf(app()).getReceiversForIntent(update).size();
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class,
                new Intent(app(), OrderActivity.class).putExtra("mark", 0)).setup();
        settle();
        assertTrue(shadowOf(app()).getReceiversForIntent(update).size() > before);
        screen.pause().stop().destroy();
        // After destroy, the count must fall back exactly to the earlier value; a receiver still
        // registered would leave it higher.
        assertEquals(before, shadowOf(app()).getReceiversForIntent(update).size());
    }

    // ---- order details and tracking ----

    @Test
    public void detailsShowTheOrderAndOpenTheCallAndTheTracking() {
        OrderActivity screen = orders(3);
        // Mark 3 is the awaiting-receipt tab. Tapping its first row starts the details screen with
        // the order id as a String extra.
        row(screen, 3, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(OnLineOrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("6", intent.getStringExtra("orderId"));

        OnLineOrderDetailsActivity details = launch(OnLineOrderDetailsActivity.class, intent);
        assertEquals("待收货", text(details, R.id.order_status));
        assertEquals("DD202612060006", text(details, R.id.order_number));
        assertEquals("Tom", text(details, R.id.name));
        assertEquals("广东省深圳市南山区科技园1栋", text(details, R.id.address));
        assertEquals("￥14.00", text(details, R.id.total));
        assertEquals("好味小馆", text(details, R.id.storeName));
        assertEquals("快件已到达转运中心", text(details, R.id.logistics));
        assertEquals("发货时间:2026-12-06", text(details, R.id.delivery_time));
        assertEquals(1, ((ListView) details.findViewById(R.id.listview)).getAdapter().getCount());

        click(details, R.id.contact_layout);
        // The contact area must start a direct ACTION_CALL to the buyer's number as a tel: URI.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());

        click(details, R.id.view_logistics_layout);
        Intent track = nextStarted();
        assertEquals(ViewLogisticsActivity.class.getName(), track.getComponent().getClassName());
        ViewLogisticsActivity tracking = launch(ViewLogisticsActivity.class, track);
        assertEquals("顺丰速运", text(tracking, R.id.company));
        assertEquals("SF7700000006", text(tracking, R.id.no));
        // The expected status carries a trailing space, exactly as the screen builds the text.
        assertEquals("运输中 ", text(tracking, R.id.status));
        assertEquals(2, shown(tracking.findViewById(R.id.view_logistics_prl)));
    }

    @Test
    public void trackingIsSignedOnceReceivedAndAbsentBeforeShipping() {
        login();
        // The tracking screen can be opened straight from extras (courier code, tracking number
        // and order id) without going through the details screen.
        ViewLogisticsActivity signed = launch(ViewLogisticsActivity.class, new Intent(app(), ViewLogisticsActivity.class)
                .putExtra("com", "shunfeng").putExtra("no", "SF7700000002").putExtra("orderId", "2"));
        assertEquals("已签收", text(signed, R.id.status));

        OnLineOrderDetailsActivity unpaid = launch(OnLineOrderDetailsActivity.class,
                new Intent(app(), OnLineOrderDetailsActivity.class).putExtra("orderId", "13"));
        assertEquals("待付款", text(unpaid, R.id.order_status));
        // Order 13 is unpaid, so opening its tracking shows the not-yet-shipped toast instead of a
        // list.
        click(unpaid, R.id.logistics_layout);
        launch(ViewLogisticsActivity.class, nextStarted());
        assertEquals("该订单还未发货,暂无物流信息", lastToast());

        // Order 14 has no record on the server, so the details request answers with the not-found
        // toast.
        launch(OnLineOrderDetailsActivity.class, new Intent(app(), OnLineOrderDetailsActivity.class).putExtra("orderId", "14"));
        assertEquals("订单不存在", lastToast());
    }

    @Test
    public void areasOfAnOrderWithoutDetailsOrTrackingOpenNoCrash() {
        login();
        OnLineOrderDetailsActivity missing = launch(OnLineOrderDetailsActivity.class,
                new Intent(app(), OnLineOrderDetailsActivity.class).putExtra("orderId", "14"));
        assertEquals("订单不存在", lastToast());
        // On a screen whose order failed to load, both the tracking area and the contact area must
        // start nothing, which the null from nextStarted() confirms.
        click(missing, R.id.logistics_layout);
        click(missing, R.id.contact_layout);
        assertNull(nextStarted());

        // an unpaid order answered without any logistics part
        api.on("orders/getOrderById", call -> {
            JsonObject details = order(13).deepCopy();
            details.remove("logistics");
            return details;
        });
        OnLineOrderDetailsActivity unpaid = launch(OnLineOrderDetailsActivity.class,
                new Intent(app(), OnLineOrderDetailsActivity.class).putExtra("orderId", "13"));
        assertEquals("待付款", text(unpaid, R.id.order_status));
        click(unpaid, R.id.view_logistics_layout);
        launch(ViewLogisticsActivity.class, nextStarted());
        assertEquals("该订单还未发货,暂无物流信息", lastToast());
    }

    // ---- shipping ----

    @Test
    public void shippingMovesTheOrderToTheShippedTabAndRefreshesListsAndBadges() throws Exception {
        OrderActivity screen = orders(2);
        // The ship button on the first delivery row must start DeliverGoodsActivity. Here the
        // order id is an int extra, unlike the String extras the details screens take.
        row(screen, 2, 0).findViewById(R.id.one_button).performClick();
        Intent intent = nextStarted();
        assertEquals(DeliverGoodsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getIntExtra("orderId", -1));

        DeliverGoodsActivity deliver = launch(DeliverGoodsActivity.class, intent);
        pickCourier(deliver, 1);
        assertEquals("中通快递", text(deliver, R.id.et_carrier_company));
        type(deliver, R.id.et_card_number, "ZT123456789");
        click(deliver, R.id.btn);

        assertEquals("发货成功", lastToast());
        assertTrue(deliver.isFinishing());
        // The server record must now hold the new state, the courier id and the tracking number.
        assertEquals("takeDelivery", order(10).get("orderStatus").getAsString());
        assertEquals(2, order(10).get("expressId").getAsInt());
        assertEquals("ZT123456789", order(10).get("expressNum").getAsString());
        // UPDATE_ORDER reloaded the open tabs; the badges agree
        assertEquals(Arrays.asList("DD202612090009"), numbers(screen, 2));
        assertEquals("DD202612100010", numbers(screen, 3).get(0));
        assertEquals(1, badges().get("delivery").getAsInt());
        assertEquals(3, badges().get("takeDelivery").getAsInt());
    }

    @Test
    public void shippingNeedsACourierANumberAndAnOrderAwaitingIt() {
        login();
        // Order 9 is awaiting shipping. A missing courier is refused, and so is a tracking number
        // of only spaces, and neither attempt changes the order's state.
        DeliverGoodsActivity deliver = launch(DeliverGoodsActivity.class,
                new Intent(app(), DeliverGoodsActivity.class).putExtra("orderId", 9));
        type(deliver, R.id.et_card_number, "SF1");
        click(deliver, R.id.btn);
        assertEquals("请选择快递公司!", lastToast());
        pickCourier(deliver, 0);
        type(deliver, R.id.et_card_number, "  ");
        click(deliver, R.id.btn);
        assertEquals("请输入快递单号!", lastToast());
        assertEquals("delivery", order(9).get("orderStatus").getAsString());

        // Order 11 is unpaid. The server refuses to ship it, the screen stays open and the order
        // stays "paying".
        DeliverGoodsActivity unpaid = launch(DeliverGoodsActivity.class,
                new Intent(app(), DeliverGoodsActivity.class).putExtra("orderId", 11));
        pickCourier(unpaid, 0);
        type(unpaid, R.id.et_card_number, "SF2");
        click(unpaid, R.id.btn);
        assertEquals("该订单不是待发货状态", lastToast());
        assertFalse(unpaid.isFinishing());
        assertEquals("paying", order(11).get("orderStatus").getAsString());
    }

    // ---- price changes ----

    @Test
    public void priceChangeOnAnUnpaidOrderRecomputesItsTotal() {
        OrderActivity screen = orders(1);
        // Row 1 of the unpaid tab is order 12. Each row holds its own list of items, and the
        // second item's price button opens a dialog prefilled with that item's price.
        ListView items = row(screen, 1, 1).findViewById(R.id.commodity_details_listview);
        View potatoes = items.getAdapter().getView(1, null, items);
        assertEquals("修改价格", text(potatoes, R.id.one_button));
        potatoes.findViewById(R.id.one_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("24.00", text(dialog, R.id.prices));

        // The new item price is 20 and the new freight 3. The server's total for the order becomes
        // 51.00, and the row's total text shows the same figures once it is rebound from reloaded
        // data.
        type(dialog.findViewById(R.id.prices), "20");
        type(dialog.findViewById(R.id.freight), "3");
        confirm(dialog);

        assertEquals("更改成功", lastToast());
        assertFalse(dialog.isShowing());
        assertEquals("51.00", order(12).get("total").getAsString());
        assertEquals("共3件商品合计:￥51.00(含运费￥3.00)", text(row(screen, 1, 1), R.id.total_content));
    }

    @Test
    public void onlyUnpaidOrdersOfferAPriceChangeAndAPaidOneKeepsItsPrice() {
        OrderActivity screen = orders(0);
        // Across the first page of the all tab, the first item's price button is visible exactly
        // when the order's state is "paying".
        for (int i = 0; i < 10; i++) {
            ListView items = row(screen, 0, i).findViewById(R.id.commodity_details_listview);
            boolean unpaid = rows(screen, 0).data.get(i).getOrderStatus().equals("paying");
            assertEquals(unpaid ? View.VISIBLE : View.GONE,
                    items.getAdapter().getView(0, null, items).findViewById(R.id.one_button).getVisibility());
        }

        ListView items = row(screen, 0, 0).findViewById(R.id.commodity_details_listview);
        items.getAdapter().getView(0, null, items).findViewById(R.id.one_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The order turns paid after the dialog has opened. The server must refuse the change, so
        // the dialog stays open and the total stays 24.00.
        order(13).addProperty("orderStatus", "delivery"); // the buyer pays meanwhile
        type(dialog.findViewById(R.id.prices), "1");
        confirm(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("24.00", order(13).get("total").getAsString());
    }

    // ---- refunds ----

    @Test
    public void refundAgreedOnItsDetailsLeavesTheAfterSaleTab() throws Exception {
        // Row 0 of the after-sale tab is order 8, whose details screen is the after-sale one.
        OrderActivity screen = orders(4);
        row(screen, 4, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(AfterSaleOrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8", intent.getStringExtra("orderId"));

        AfterSaleOrderDetailsActivity refund = launch(AfterSaleOrderDetailsActivity.class, intent);
        assertEquals("￥30.00", text(refund, R.id.returnMoney));
        assertEquals("少发了一杯", text(refund, R.id.returnReason));
        assertEquals("DD202612080008", text(refund, R.id.orderNum));
        // The completion section stays hidden while the refund is still pending.
        assertEquals(View.GONE, refund.findViewById(R.id.complete_layout).getVisibility());

        // a tap on the second photo opens the viewer there
        GridView photos = refund.findViewById(R.id.gridView);
        // A real touch, rather than performItemClick, lets the grid find the tapped cell itself.
        // The viewer must get both image addresses and index 1.
        tap(photos, photos.getChildAt(1));
        Intent viewer = nextStarted();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getStringArrayListExtra("images").size());
        assertEquals(1, viewer.getIntExtra("ID", -1));

        // Agreeing to the refund needs the dialog's confirmation. The order becomes
        // "refundSucess", the merchant's balance is debited, and the after-sale tab and badge each
        // drop by one.
        click(refund, R.id.two_button);
        confirm(ShadowDialog.getLatestDialog());
        assertTrue(refund.isFinishing());
        assertEquals("refundSucess", order(8).get("orderStatus").getAsString());
        assertEquals("470.00", api.find("merchants", "id", "1").get("overallMoney").getAsString());
        assertEquals(Arrays.asList("DD202612070007"), numbers(screen, 4));
        assertEquals(1, badges().get("afterSale").getAsInt());
    }

    @Test
    public void refundAgreedInTheListLeavesTheAfterSaleTab() {
        OrderActivity screen = orders(4);
        // Row 1 of the after-sale tab, order 7, offers the refund confirmation directly in the
        // list.
        View row = row(screen, 4, 1);
        assertEquals("确认退款", text(row, R.id.one_button));
        row.findViewById(R.id.one_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认退款将扣除订单金额", text(dialog, R.id.title));
        confirm(dialog);

        assertEquals("refundSucess", order(7).get("orderStatus").getAsString());
        assertEquals("439.00", api.find("merchants", "id", "1").get("overallMoney").getAsString());
        assertEquals(Arrays.asList("DD202612080008"), numbers(screen, 4));
    }

    @Test
    public void refundBeyondTheBalanceIsRefusedAndADoneRefundShowsItsCompletion() {
        login();
        // The balance is set below the 30.00 this refund asks for, so the server refuses it and
        // the order stays "afterSale".
        api.find("merchants", "id", "1").addProperty("overallMoney", "10.00");
        AfterSaleOrderDetailsActivity refund = launch(AfterSaleOrderDetailsActivity.class,
                new Intent(app(), AfterSaleOrderDetailsActivity.class).putExtra("orderId", "8"));
        click(refund, R.id.two_button);
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("余额不足", lastToast());
        assertFalse(refund.isFinishing());
        assertEquals("afterSale", order(8).get("orderStatus").getAsString());

        // Order 4 is already refunded, so its screen shows the completion section and its date and
        // hides the agree button.
        AfterSaleOrderDetailsActivity done = launch(AfterSaleOrderDetailsActivity.class,
                new Intent(app(), AfterSaleOrderDetailsActivity.class).putExtra("orderId", "4"));
        assertEquals(View.VISIBLE, done.findViewById(R.id.complete_layout).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.two_button).getVisibility());
        assertEquals("2026-12-07 11:00:00", text(done, R.id.complete_applyDate));
    }

    /** a finger's tap on a cell of the grid */
    private void tap(GridView grid, View cell) {
        // The touch lands on the cell's centre in the grid's coordinates; a DOWN and then an UP 50
        // ms later make a single tap.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The grid handles the click through posted callbacks, so the main looper is run forward a
        // second for them to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * For fields inside dialogs, which the lookup by activity and id cannot reach; the text is set
     * directly, with no key events.
     */
    private void type(View field, String text) {
        ((TextView) field).setText(text);
    }
}
