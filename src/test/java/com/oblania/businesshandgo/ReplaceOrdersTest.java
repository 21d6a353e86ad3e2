/*
 * Exercises placing orders on a customer's behalf, the offline order list, confirming an order and
 * paying its platform fee, all against the fake api of ShopTestCase with merchant 1 logged in.
 * Screens are driven by click, type and clickText, which finds a view by the text it shows. A
 * screen that another screen starts is launched from the recorded intent and answered with
 * receiveResult. merchant is the api's own record, so the app's balance changes can be read from
 * it, and edits to it change what the app sees. Tests check both the screens and the api tables
 * replaceOrders and ledger.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblania.bean.IndustryLabel;
import com.oblania.bean.OrdersReplace;
import com.oblania.businesshandgo.wxapi.WXPayEntryActivity;
import com.oblania.fragment.OffLineOrderFragment;
import com.scan.qr.code.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/** 代客下单: placing an order for a customer, the offline order list, confirming and paying */
public class ReplaceOrdersTest extends ShopTestCase {

    /**
     * Set by login(). The balance tests both read the app's changes through it and edit it to
     * steer the app, so it must be the stored record itself.
     */
    private JsonObject merchant;

    /**
     * Merchant 1 logs in with 123456 and lands on the main screen; its api record is then kept for
     * later checks.
     */
    private void login() {
        assertEquals(MainActivity.class.getName(), login("13800000001", "123456").getComponent().getClassName());
        merchant = api.find("merchants", "id", "1");
    }

    /**
     * Depth-first search that returns the first TextView, or subclass such as a Button, whose text
     * equals text exactly. Returns null when nothing under root matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // performClick returns false when no listener ran, so a view that merely shows the text
        // but does nothing fails here. settle then lets the work the click started finish.
        assertTrue(view.performClick());
        settle();
    }

    private void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** the right-hand button of a TopBar */
    private void clickRight(Activity activity, int topBar) {
        assertTrue(activity.findViewById(topBar).findViewById(3).performClick());
        settle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails when nothing was started or a different screen was. Returns the intent so the test can
     * launch that screen or read its extras.
     */
    private Intent started(Class<?> screen) {
        Intent next = nextStarted();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private UnderOrdersActivity underOrders(String account, String price) {
        UnderOrdersActivity under = launch(UnderOrdersActivity.class);
        type(under, R.id.et_account_number, account);
        type(under, R.id.et_price, price);
        return under;
    }

    /**
     * Builds the order extra the way earlier screens pass it, with the merchant's current balance
     * as overallMoney, so the payment screen can be opened directly.
     */
    private PaymentActivity payment(String orderId, String platform) {
        OrdersReplace order = new OrdersReplace();
        order.setId(Integer.parseInt(orderId));
        order.setPlatform(platform);
        order.setOverallMoney(merchant.get("overallMoney").getAsString());
        return launch(PaymentActivity.class, new Intent(app(), PaymentActivity.class).putExtra("ordersReplace", order));
    }

    private void payFromBalance(PaymentActivity payment, String password) {
        // Selects p3, then submits the password into the dialog that the confirm button opens, and
        // settles so the payment outcome is shown.
        payment.findViewById(R.id.p3).performClick();
        click(payment, R.id.confirm_payment_amount);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.content)).setText(password);
        assertTrue(dialog.findViewById(R.id.confirm_button).performClick());
        settle();
    }

    private JsonObject order(String id) {
        return api.find("replaceOrders", "id", id);
    }

    @Test
    public void placeAnOrderForAScannedCustomer() {
        login();
        UnderOrdersActivity under = underOrders("", "12.5");

        // the customer's code, scanned
        clickRight(under, R.id.under_orders_tbr);
        Intent scan = started(CaptureActivity.class);
        assertEquals("扫描顾客二维码,代顾客下单", scan.getStringExtra("hint"));
        CaptureActivity capture = launch(CaptureActivity.class, scan);
        // The scanned text carries uid, name and number; the form shows the number, and the saved
        // order later records uid 101 as customerId.
        type(capture, R.id.capture_scan_result, "souguang|uid:101,name:王小明,number:SG10001");
        click(capture, R.id.btn_submit);
        // Returns the scanner's result to the order screen as Android would.
        shadowOf(under).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("SG10001", text(under, R.id.et_account_number));

        // industry labels from the store's groups
        click(under, R.id.industry_label_layout);
        Intent pick = started(IndustryLabelActivity.class);
        IndustryLabelActivity labels = launch(IndustryLabelActivity.class, pick);
        assertNotNull(find(labels.getWindow().getDecorView(), "餐饮美食"));
        // the store's groups come ten a page, more under the footer, the first page again on a pull
        ListView groups = labels.findViewById(R.id.listView);
        // The nine added labels plus the store's existing ones give a first page of ten after a
        // pull, and loadMore adds the one remaining row, eleven in all.
        for (int i = 1; i <= 9; i++) {
            JsonObject label = new JsonObject();
            label.addProperty("id", 100 + i);
            label.addProperty("storeId", "1");
            label.addProperty("group", "分组" + i);
            label.addProperty("name", "标签" + i);
            api.table("industryLabels").add(label);
        }
        pull(groups);
        assertEquals(10, adapterCount(groups));
        loadMore(groups);
        assertEquals(11, adapterCount(groups));
        // Choosing 中餐 and 茶饮 is what the saved order later stores as ids 1,4.
        clickText(labels, "中餐");
        clickText(labels, "茶饮");
        clickRight(labels, R.id.industry_label_tbr);
        shadowOf(under).receiveResult(pick, Activity.RESULT_OK, shadowOf(labels).getResultIntent());
        settle();
        assertNotNull(find(under.findViewById(R.id.industry_label_tagView), "茶饮"));

        // the fee schedule: 5% back to the customer costs 6% of 12.50
        clickText(under.findViewById(R.id.integral_tagView), "5%");
        // The fee is price × chosen percentage × 1.2: 12.50 × 0.05 × 1.2 = 0.75. The same rule
        // gives 12.0 on 100 at 10% and 48 on 200 at 20% in the tests below.
        assertEquals("￥0.75", text(under, R.id.platform_usage_fee));

        click(under, R.id.btn_submit);
        // The payment intent carries the fee with two decimals and the merchant's 500.00 balance;
        // the order is already saved with status paying before any payment.
        OrdersReplace toPay = (OrdersReplace) started(PaymentActivity.class).getSerializableExtra("ordersReplace");
        assertEquals("0.75", toPay.getPlatform());
        assertEquals("500.00", toPay.getOverallMoney());
        JsonObject saved = order(toPay.getId() + "");
        assertEquals(101, saved.get("customerId").getAsInt());
        assertEquals("12.50", saved.get("price").getAsString());
        assertEquals("1,4", saved.get("ids").getAsString());
        assertEquals("paying", saved.get("status").getAsString());
    }

    @Test
    public void anOrderNeedsACustomerAnAmountAndAKnownCustomer() {
        login();
        // Baseline count, so the last assertion can show that no refused submit added an order.
        int orders = api.table("replaceOrders").size();
        UnderOrdersActivity under = underOrders("", "100");
        click(under, R.id.btn_submit);
        assertEquals("请输入顾客账号!", lastToast());
        type(under, R.id.et_account_number, "SG10001");
        type(under, R.id.et_price, "");
        click(under, R.id.btn_submit);
        assertEquals("请输入交易金额!", lastToast());

        // SG99999 matches no customer. A label is injected straight as the picker's result and a
        // percentage chosen, so the form is otherwise complete and only the account lookup can
        // fail.
        type(under, R.id.et_account_number, "SG99999");
        type(under, R.id.et_price, "100");
        IndustryLabel label = new IndustryLabel();
        label.setId(2);
        label.setName("快餐");
        click(under, R.id.industry_label_layout);
        shadowOf(under).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("selectLabelData", new ArrayList<>(Collections.singletonList(label))));
        clickText(under.findViewById(R.id.integral_tagView), "10%");
        // 100 × 0.10 × 1.2 = 12, shown as ￥12.0, unlike the two-decimal ￥0.75 in the first test.
        assertEquals("￥12.0", text(under, R.id.platform_usage_fee));
        click(under, R.id.btn_submit);
        assertEquals("顾客账号不存在", lastToast());
        // A refused order starts no payment and adds nothing to replaceOrders.
        assertNull(nextStarted());
        assertEquals(orders, api.table("replaceOrders").size());
    }

    @Test
    public void offlineOrdersAreListedPagedOpenedAndDeleted() {
        login();
        OrderActivity orders = launch(OrderActivity.class);
        ((RadioButton) orders.findViewById(R.id.assigned)).setChecked(true);
        settle();
        ListView list = null;
        for (Fragment tab : orders.getSupportFragmentManager().getFragments()) {
            if (tab instanceof OffLineOrderFragment) {
                list = tab.getView().findViewById(R.id.listView);
            }
        }
        // the merchant's own orders, newest first
        assertEquals(3, adapterCount(list));
        View newest = row(list, "DK202612230004");
        assertNotNull(find(newest, "Tom"));
        assertNotNull(find(newest, "待付款"));
        // Tapping the unpaid order 4 opens it for confirmation with id 4 and title 确认付款, while the
        // order tapped below opens with title 订单详情.
        assertTrue(newest.performClick());
        Intent open = started(ConfirmThePaymentActivity.class);
        assertEquals("4", open.getStringExtra("id"));
        assertEquals("确认付款", open.getStringExtra("title"));

        // A row's one_button asks to delete; confirming removes order 2 from the api and its row
        // from the list.
        assertTrue(row(list, "DK202612210002").findViewById(R.id.one_button).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除该订单?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        assertTrue(confirm.findViewById(R.id.confirm_button).performClick());
        settle();
        assertNull(order("2"));
        assertEquals(2, adapterCount(list));
        assertTrue(row(list, "DK202612200001").performClick());
        assertEquals("订单详情", started(ConfirmThePaymentActivity.class).getStringExtra("title"));

        // a change elsewhere refreshes the list; it comes 10 a page
        for (int i = 0; i < 10; i++) {
            JsonObject copy = order("1").deepCopy();
            copy.addProperty("id", api.nextId("replaceOrders"));
            api.table("replaceOrders").add(copy);
        }
        app().sendBroadcast(new Intent("UPDATE_OFFLINE_ORDER"));
        settle();
        assertEquals(10, adapterCount(list));
        loadMore(list);
        assertEquals(12, adapterCount(list));
    }

    @Test
    public void theOrderListStopsListeningWhenItsScreenIsClosed() {
        login();
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class).setup();
        ((RadioButton) controller.get().findViewById(R.id.assigned)).setChecked(true);
        settle();
        // One receiver is registered while the tab is shown, and destroying the activity leaves
        // none.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent("UPDATE_OFFLINE_ORDER")).size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent("UPDATE_OFFLINE_ORDER")).isEmpty());
    }

    private static int adapterCount(ListView list) {
        // Footer or header views make the ListView wrap its adapter, so only the wrapped adapter
        // counts data rows alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Only rows currently laid out as children are searched, so the sought order must be on
     * screen.
     */
    private static View row(ListView list, String orderNum) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), orderNum) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + orderNum);
    }

    @Test
    public void confirmAnOrderAndPayItsFeeFromTheBalance() {
        login();
        Intent open = new Intent(app(), ConfirmThePaymentActivity.class).putExtra("id", "4").putExtra("title", "确认付款");
        ConfirmThePaymentActivity confirm = launch(ConfirmThePaymentActivity.class, open);
        assertEquals("Tom", text(confirm, R.id.name));
        assertEquals("200.00", text(confirm, R.id.price));
        assertEquals("￥24.0", text(confirm, R.id.platform));
        // Order 4 hides the total-score section, while order 2 in the scan test shows it and
        // completes without a payment.
        assertEquals(View.GONE, confirm.findViewById(R.id.totalScore_layout).getVisibility());
        assertNotNull(find(confirm.findViewById(R.id.industry_label_tagView), "快餐"));

        clickText(confirm.findViewById(R.id.integral_tagView), "20%");
        // 200.00 × 0.20 × 1.2 = 48.00, replacing the stored 24.0.
        assertEquals("￥48.0", text(confirm, R.id.platform));
        click(confirm, R.id.btn_submit);
        Intent pay = started(PaymentActivity.class);
        OrdersReplace toPay = (OrdersReplace) pay.getSerializableExtra("ordersReplace");
        assertEquals("48.00", toPay.getPlatform());
        assertEquals(3, order("4").get("sourceId").getAsInt());

        PaymentActivity payment = launch(PaymentActivity.class, pay);
        assertEquals("确认支付￥48.00", text(payment, R.id.confirm_payment_amount));
        // The toggle reveals the 500.00 balance before paying with it.
        click(payment, R.id.toggleButton);
        assertEquals("500.00", text(payment, R.id.balance));
        payFromBalance(payment, "654321");
        assertEquals("余额支付成功!", lastToast());
        assertTrue(payment.isFinishing());
        // 500.00 − 48.00 = 452.00 on the shared merchant record. The order completes, and the
        // ledger's newest entry books 48.00 as an expense.
        assertEquals("452.00", merchant.get("overallMoney").getAsString());
        assertEquals("complete", order("4").get("status").getAsString());
        JsonObject booked = api.table("ledger").get(api.table("ledger").size() - 1).getAsJsonObject();
        assertEquals("expense", booked.get("balanceType").getAsString());
        assertEquals("48.00", booked.get("money").getAsString());
    }

    @Test
    public void anOrderTheCustomerPaidByScanNeedsNoPayment() {
        login();
        Intent open = new Intent(app(), ConfirmThePaymentActivity.class).putExtra("id", "2").putExtra("title", "确认付款");
        ConfirmThePaymentActivity confirm = launch(ConfirmThePaymentActivity.class, open);
        // Order 2 is settled by the submit alone: a success toast, the screen closes, nothing is
        // started, the order completes and the balance stays at 500.00.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.totalScore_layout).getVisibility());
        clickText(confirm.findViewById(R.id.integral_tagView), "10%");
        IndustryLabel label = new IndustryLabel();
        label.setId(1);
        label.setName("中餐");
        click(confirm, R.id.industry_label_layout);
        shadowOf(confirm).receiveResult(started(IndustryLabelActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("selectLabelData", new ArrayList<>(Collections.singletonList(label))));
        settle();
        click(confirm, R.id.btn_submit);

        assertEquals("扫码支付成功!", lastToast());
        assertTrue(confirm.isFinishing());
        assertNull(nextStarted());
        assertEquals("complete", order("2").get("status").getAsString());
        assertEquals("500.00", merchant.get("overallMoney").getAsString());
    }

    @Test
    public void balancePaymentIsRefusedWithAWrongPasswordNoPasswordOrTooLittleMoney() {
        login();
        // Ledger baseline, so the end of the test can show that no refusal booked anything.
        int booked = api.table("ledger").size();
        PaymentActivity payment = payment("4", "24.00");
        payFromBalance(payment, "111111");
        assertEquals("支付密码错误", lastToast());
        assertFalse(payment.isFinishing());

        // Lowering the shared record's balance below the 24.00 fee makes even the right password
        // fail.
        merchant.addProperty("overallMoney", "20.00");
        payFromBalance(payment, "654321");
        assertEquals("余额不足", lastToast());

        // Once no pay password is stored, a dialog appears whose finished_select button opens
        // SetPaymentPasswordActivity.
        merchant.remove("payPassword");
        payFromBalance(payment, "654321");
        assertEquals("用户支付密码未设置", lastToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.finished_select).performClick());
        started(SetPaymentPasswordActivity.class);

        // None of the three refusals moved money, changed the order or booked a ledger entry.
        assertEquals("20.00", merchant.get("overallMoney").getAsString());
        assertEquals("paying", order("4").get("status").getAsString());
        assertEquals(booked, api.table("ledger").size());
    }

    @Test
    public void alipayAndWeChatLeaveTheOrderUnpaid() {
        login();
        PaymentActivity payment = payment("4", "24.00");
        // The default method ends in 支付失败, yet it has first stored a pay serial number starting
        // with ZF on order 4.
        click(payment, R.id.confirm_payment_amount);
        until(() -> "支付失败".equals(lastToast()));
        assertTrue(order("4").get("paySerialNumber").getAsString().startsWith("ZF"));

        // p2 hands off to WXPayEntryActivity, which reports the payment as cancelled and closes;
        // the payment screen stays open and nothing is paid.
        payment.findViewById(R.id.p2).performClick();
        click(payment, R.id.confirm_payment_amount);
        WXPayEntryActivity wx = launch(WXPayEntryActivity.class, started(WXPayEntryActivity.class));
        assertEquals("支付已取消:微信不可用,未支付", lastToast());
        assertTrue(wx.isFinishing());
        assertFalse(payment.isFinishing());
        assertEquals("paying", order("4").get("status").getAsString());
        assertEquals("500.00", merchant.get("overallMoney").getAsString());

        // what a paid WeChat answer sends closes the payment screen
        app().sendBroadcast(new Intent("PAY_SUCCESS"));
        settle();
        // The PAY_SUCCESS broadcast alone closes the payment screen.
        assertTrue(payment.isFinishing());
    }
}
