/*
 * Runs the merchant's money screens. The financial screen has a balance tab, whose pager holds
 * income, expense and withdraw record pages, and a points tab. A withdrawal picks a card from the
 * card list and confirms with a payment password in a dialog. The tests also cover the withdrawal
 * detail, recharge through two payment choices, adding and deleting bank cards, and setting a
 * payment password with an SMS code. Helpers dig record lists out of nested fragments and render
 * rows by calling each adapter's getView directly. Tests seed or change rows in the api's tables,
 * then compare what the screens show with what the tables hold.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oblania.adapter.BalanceOfPaymentsAdapter;
import com.oblania.fragment.BalanceFragment;
import com.oblania.fragment.BalanceOfPaymentsFragment;
import com.oblania.fragment.IntegralFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoneyTest extends ShopTestCase {

    private JsonObject merchant1() {
        // Returns merchant 1's row from the api's merchants table, so reading it after a request
        // shows the balance and password as stored there.
        return api.find("merchants", "id", "1");
    }

    /** the list's rows as "name date amount", built by its adapter */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The list carries header and footer views, so rows are counted and built from the wrapped
        // adapter. getView with a null convertView renders each row even if it is not laid out on
        // screen.
        HeaderViewListAdapter wrapper = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < wrapper.getWrappedAdapter().getCount(); i++) {
            View row = wrapper.getWrappedAdapter().getView(i, null, list);
            rows.add(text(row, R.id.content) + " " + text(row, R.id.time) + " " + text(row, R.id.data));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** the record list of the balance tab's page (0 income, 1 expense, 2 withdraw), or of the points tab (3) */
    private ListView list(FinancialManagementActivity screen, int page) {
        // Pages 0 to 2 are on the balance tab's pager, so selecting the page makes its fragment
        // the visible one. Page 3 does not touch the pager, so the points tab must already be
        // pressed.
        if (page < 3) {
            ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(page);
            settle();
        }
        Class<?> kind = page < 3 ? BalanceOfPaymentsFragment.class : IntegralFragment.class;
        // The record fragments sit in child fragment managers, so top-level fragments and their
        // children are gathered together.
        List<Fragment> all = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        for (Fragment f : all) {
            // The pager keeps neighbouring pages of the same class alive, so only a fragment with
            // a view, the user-visible hint set and not hidden is taken as the current page.
            if (kind.isInstance(f) && f.getView() != null && f.getUserVisibleHint() && !f.isHidden()) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no list on page " + page);
    }

    /** a click on a radio button, which has no listener of its own */
    private void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private FinancialManagementActivity financial() {
        return launch(FinancialManagementActivity.class);
    }

    /**
     * Consumes the next started intent and fails unless it targets the given screen.
     */
    private Intent started(Class<?> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    // ---- balance and points ----

    @Test
    public void balanceAndPointsShowTheLedgerWithPaymentsBookedElsewhere() {
        login("13800000001", "123456");
        // a customer's payment booked by another part of the stand-in
        api.ledger(merchant1(), "income", 30, "孙强 付款");
        FinancialManagementActivity screen = financial();

        assertEquals("530.00", text(screen.getWindow().getDecorView(), R.id.balanceORsocre));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.withdrawals).getVisibility());
        List<String> income = rows(list(screen, 0));
        assertEquals(3, income.size());
        assertTrue(income.get(0), income.get(0).startsWith("孙强 付款 ") && income.get(0).endsWith(" +30.00"));
        assertEquals("赵丽 付款 2026-12-10 +56.50", income.get(1));
        assertEquals("王小明 付款 2026-12-01 +128.00", income.get(2));
        assertEquals(List.of("代客下单平台使用费 2026-12-03 -6.00"), rows(list(screen, 1)));
        assertEquals(List.of("提现到中国工商银行(尾号6789) 2026-12-05 -100.00"), rows(list(screen, 2)));

        // The points tab shows 250, and both the withdraw and recharge buttons are hidden.
        press(screen, R.id.assigned);
        assertEquals("积分", text(screen.getWindow().getDecorView(), R.id.balance_or_integral));
        assertEquals("250", text(screen.getWindow().getDecorView(), R.id.balanceORsocre));
        assertEquals(View.GONE, screen.findViewById(R.id.withdrawals).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recharge).getVisibility());
        assertEquals(List.of("推广顾客奖励积分 2026-12-11 +50", "开店奖励积分 2026-12-01 +200"), rows(list(screen, 3)));
    }

    @Test
    public void eachTabShowsItsOwnAmountAndTheWithdrawalGetsTheBalance() {
        login("13800000001", "123456");
        FinancialManagementActivity screen;
        // Holding the api's monitor while the screen is built and the points tab is pressed keeps
        // the balance response pending, as the inline comment says. After settle(), the late
        // balance must not overwrite the points figure of 250.
        synchronized (api) {
            // the points tab is chosen while the balance is still on its way
            screen = Robolectric.buildActivity(FinancialManagementActivity.class).setup().get();
            screen.findViewById(R.id.assigned).performClick();
        }
        settle();
        assertEquals("积分", text(screen.getWindow().getDecorView(), R.id.balance_or_integral));
        assertEquals("250", text(screen.getWindow().getDecorView(), R.id.balanceORsocre));

        press(screen, R.id.on_line);
        assertEquals("500.00", text(screen.getWindow().getDecorView(), R.id.balanceORsocre));
        press(screen, R.id.assigned);
        // back on the balance tab without a connection: the withdrawal gets the balance, not the points
        online(false);
        press(screen, R.id.on_line);
        click(screen, R.id.withdrawals);
        assertEquals("500.00", started(PresentApplicationActivity.class).getStringExtra("balance"));
    }

    @Test
    public void recordPagesAreShownAgainWhenTheScreenIsRecreated() {
        login("13800000001", "123456");
        ActivityController<FinancialManagementActivity> controller = Robolectric.buildActivity(FinancialManagementActivity.class).setup();
        settle();
        // recreate() rebuilds the activity and its restored fragments. The record pages must fill
        // their lists again without any action from the user.
        controller.recreate();
        settle();
        // the balance tab on top shows its income (2) and expense (1) pages
        ViewPager pager = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof BalanceFragment) {
                pager = f.getView().findViewById(R.id.pager);
            }
        }
        List<Integer> shown = new ArrayList<>();
        // Only the pages the pager holds as children are counted. The withdraw page (1 row) is
        // absent, so the sizes must be exactly income 2 and expense 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(rows((ListView) pager.getChildAt(i).findViewById(R.id.listView)).size());
        }
        // Child order need not match page order, so the sizes are sorted before comparing.
        Collections.sort(shown);
        assertEquals(List.of(1, 2), shown);
    }

    @Test
    public void recordsAreTheMerchantsOwnAndPagedNewestFirst() {
        login("13800000001", "123456");
        // Adds incomes of 1 to 11 and eleven score rows for merchant 1. Merchant 1 then has 13
        // income rows and 13 point rows. The one row for merchant 2 must never be listed.
        for (int i = 1; i <= 11; i++) {
            api.ledger(merchant1(), "income", i, "收入" + i);
            JsonObject points = new JsonObject();
            points.addProperty("id", api.nextId("ledger"));
            points.addProperty("merchantId", "1");
            points.addProperty("balanceType", "score");
            points.addProperty("name", "积分" + i);
            points.addProperty("money", String.valueOf(i));
            points.addProperty("dateTime", "2026-12-12 10:00:00");
            api.table("ledger").add(points);
        }
        api.ledger(api.find("merchants", "id", "2"), "income", 5, "别家的收入");
        FinancialManagementActivity screen = financial();

        // the first page of 10, newest first
        ListView income = list(screen, 0);
        // The first page is 10 rows, newest first, so income 11 leads.
        assertEquals(10, rows(income).size());
        assertTrue(rows(income).get(0), rows(income).get(0).startsWith("收入11 "));
        // the footer loads the older rows under them, not another merchant's; a pull goes back to the first page
        loadMore(income);
        assertEquals(13, rows(income).size());
        assertTrue(rows(income).get(10), rows(income).get(10).startsWith("收入1 "));
        assertEquals("王小明 付款 2026-12-01 +128.00", rows(income).get(12));
        // A pull drops back to the first page of 10.
        pull(income);
        assertEquals(10, rows(income).size());
        // 500.00 plus 1+2+…+11 = 66 gives 566.00.
        assertEquals("566.00", text(screen.getWindow().getDecorView(), R.id.balanceORsocre));

        press(screen, R.id.assigned);
        ListView points = list(screen, 3);
        // Points page the same way: 2 seeded plus 11 added is 13, and the 11th row (index 10) is
        // points entry 1.
        assertEquals(10, rows(points).size());
        loadMore(points);
        assertEquals(13, rows(points).size());
        assertTrue(rows(points).get(10), rows(points).get(10).startsWith("积分1 "));
    }

    // ---- withdrawal detail ----

    @Test
    public void withdrawalRecordOpensItsDetail() {
        login("13800000001", "123456");
        FinancialManagementActivity screen = financial();
        ListView withdrawals = list(screen, 2);
        HeaderViewListAdapter wrapper = (HeaderViewListAdapter) withdrawals.getAdapter();
        // performClick returns true only when the row has a click listener, so this also checks
        // that withdrawal rows are clickable.
        assertTrue(wrapper.getWrappedAdapter().getView(0, null, withdrawals).performClick());

        Intent detailIntent = started(PresentParticularsActivity.class);
        // The detail screen is started with the record's ledger id (4 for the seeded withdrawal)
        // and fills its fields from that record.
        assertEquals(4, detailIntent.getIntExtra("id", -1));
        PresentParticularsActivity detail = launch(PresentParticularsActivity.class, detailIntent);
        View v = detail.getWindow().getDecorView();
        assertEquals("￥100.00", text(v, R.id.amount_of_money));
        assertEquals("已到账", text(v, R.id.type));
        assertEquals("2026-12-05 18:00:00", text(v, R.id.time));
        assertEquals("TX202612051800004", text(v, R.id.transaction_number));
        assertEquals("2026-12-07", text(v, R.id.estimated_time));

        // records of other kinds open nothing
        ListView income = list(screen, 0);
        ((BalanceOfPaymentsAdapter) ((HeaderViewListAdapter) income.getAdapter()).getWrappedAdapter()).getView(0, null, income).performClick();
        assertNull(nextStarted());
    }

    // ---- withdraw ----

    /** the withdrawal screen as the financial screen opens it, with the card picked on the card list */
    private PresentApplicationActivity withdrawalWithCard(FinancialManagementActivity screen) {
        click(screen, R.id.withdrawals);
        PresentApplicationActivity withdraw = launch(PresentApplicationActivity.class, started(PresentApplicationActivity.class));
        click(withdraw, R.id.select_bank);
        // The card list is started for a result with mark 1, and choosing a row finishes it.
        Intent pick = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("mark", -1));
        MyBankCardActivity cards = launch(MyBankCardActivity.class, pick);
        ListView list = cards.findViewById(R.id.listView);
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
        assertTrue(cards.isFinishing());
        // The two screens were launched separately, so the card list's result is handed to the
        // withdrawal screen by hand. It then shows the bank and the card number masked to its last
        // four digits.
        shadowOf(withdraw).receiveResult(pick, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        assertEquals("中国工商银行", text(withdraw.getWindow().getDecorView(), R.id.bank_name));
        assertEquals("**** **** **** 6789", text(withdraw.getWindow().getDecorView(), R.id.bank_number));
        return withdraw;
    }

    private void submit(PresentApplicationActivity withdraw, String amount, String password) {
        type(withdraw, R.id.et_price, amount);
        click(withdraw, R.id.btn_submit);
        // Pressing submit opens the password dialog. The password is typed into its content view
        // and confirmed, then settle() lets the request finish.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.content)).setText(password);
        dialog.findViewById(R.id.confirm_button).performClick();
        settle();
    }

    @Test
    public void withdrawalLowersTheBalanceAndShowsInTheRecords() {
        login("13800000001", "123456");
        FinancialManagementActivity screen = financial();
        PresentApplicationActivity withdraw = withdrawalWithCard(screen);
        assertEquals("500.00", text(withdraw.getWindow().getDecorView(), R.id.balance));

        submit(withdraw, "120.50", "654321");

        assertTrue(withdraw.isFinishing());
        // 500.00 − 120.50 = 379.50 on the server, and the open financial screen shows the same
        // after its refresh.
        assertEquals("379.50", merchant1().get("overallMoney").getAsString());
        // the financial screen heard the refresh and shows the new balance
        assertEquals("379.50", text(screen.getWindow().getDecorView(), R.id.balanceORsocre));
        // The new ledger row takes id 7 and records the amount, card 1 and a pending status.
        JsonObject row = api.find("ledger", "id", "7");
        assertEquals("withdraw", row.get("balanceType").getAsString());
        assertEquals("120.50", row.get("money").getAsString());
        assertEquals(1, row.get("bankCardId").getAsInt());
        assertEquals("处理中", row.get("status").getAsString());
        FinancialManagementActivity again = financial();
        // A fresh screen lists two withdrawals, the new one first.
        assertEquals(2, rows(list(again, 2)).size());
        assertTrue(rows(list(again, 2)).get(0).endsWith(" -120.50"));
    }

    @Test
    public void withdrawalOpenedBeforeTheBalanceArrivedIsCheckedByTheServer() {
        login("13800000001", "123456");
        // The screen opens offline, so it never gets a balance. The withdrawal opened from it
        // still succeeds because the server checks the amount.
        online(false);
        FinancialManagementActivity screen = financial();
        online(true);
        PresentApplicationActivity withdraw = withdrawalWithCard(screen);
        submit(withdraw, "120.50", "654321");
        assertEquals("379.50", merchant1().get("overallMoney").getAsString());
    }

    @Test
    public void withdrawalIsRefusedOnAWrongPasswordOrAmountAndWithoutPasswordOffersToSetOne() {
        login("13800000001", "123456");
        PresentApplicationActivity withdraw = withdrawalWithCard(financial());

        // An empty amount and a lone "." both give the same empty-amount toast. 500.01 is rejected
        // on the screen against its 500.00 balance.
        type(withdraw, R.id.et_price, "");
        click(withdraw, R.id.btn_submit);
        assertEquals("请输入提现金额!", lastToast());
        type(withdraw, R.id.et_price, ".");
        click(withdraw, R.id.btn_submit);
        assertEquals("请输入提现金额!", lastToast());
        type(withdraw, R.id.et_price, "500.01");
        click(withdraw, R.id.btn_submit);
        assertEquals("余额不足!", lastToast());

        // A wrong password shows the server's message and keeps the screen open.
        submit(withdraw, "100", "000000");
        assertEquals("支付密码错误", lastToast());
        assertFalse(withdraw.isFinishing());

        // the balance went down meanwhile (a payment elsewhere): the stand-in refuses what the screen allowed
        api.ledger(merchant1(), "expense", 450, "代客下单平台使用费");
        submit(withdraw, "100", "654321");
        assertEquals("余额不足", lastToast());
        assertEquals("50.00", merchant1().get("overallMoney").getAsString());

        // With no payment password stored, the withdrawal is not applied, and a prompt offers to
        // set one.
        merchant1().remove("payPassword");
        submit(withdraw, "10", "654321");
        assertEquals("50.00", merchant1().get("overallMoney").getAsString());
        Dialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未设置支付密码，是否立马设置?", ((TextView) prompt.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Confirming the prompt opens SetPaymentPasswordActivity.
        prompt.findViewById(R.id.finished_select).performClick();
        started(SetPaymentPasswordActivity.class);
        // The six seeded ledger rows plus the 450 expense make 7, so none of the refused
        // withdrawals wrote a row.
        assertEquals(7, api.table("ledger").size());
    }

    // ---- recharge ----

    @Test
    public void rechargeMakesAnOrderThatAlipayAndWeChatLeaveUnpaid() {
        login("13800000001", "123456");
        FinancialManagementActivity screen = financial();
        click(screen, R.id.recharge);
        RechargeActivity recharge = launch(RechargeActivity.class, started(RechargeActivity.class));

        // Confirming with no amount shows the empty-amount toast.
        click(recharge, R.id.confirm_payment_amount);
        assertEquals("充值金额为空!", lastToast());

        type(recharge, R.id.et_money, "100");
        click(recharge, R.id.confirm_payment_amount);
        // The first payment choice creates a recharge order of 100.00 that stays unpaid. until
        // waits for the failure toast before the order is read.
        until(() -> "支付失败".equals(lastToast()));
        JsonObject order = api.table("recharges").get(0).getAsJsonObject();
        assertEquals("100.00", order.get("balance").getAsString());
        assertEquals("unpaid", order.get("status").getAsString());

        // After switching to option p2, one tap starts WXPayEntryActivity exactly once. Launching
        // it ends in a cancelled toast and leaves a second recharge row.
        press(recharge, R.id.p2);
        click(recharge, R.id.confirm_payment_amount);
        Intent wx = started(com.oblania.businesshandgo.wxapi.WXPayEntryActivity.class);
        assertNull("one tap, one pay request", nextStarted());
        launch(com.oblania.businesshandgo.wxapi.WXPayEntryActivity.class, wx);
        assertTrue(lastToast(), lastToast().startsWith("支付已取消"));
        assertEquals(2, api.table("recharges").size());
        assertFalse(recharge.isFinishing());
        // Neither attempt credited the balance or wrote a ledger row: still 500.00 and 6 rows.
        assertEquals("500.00", merchant1().get("overallMoney").getAsString());
        assertEquals(6, api.table("ledger").size());
    }

    // ---- bank cards ----

    @Test
    public void bankCardsAreAddedListedAndDeleted() {
        login("13800000001", "123456");
        MyBankCardActivity cards = launch(MyBankCardActivity.class);
        ListView list = cards.findViewById(R.id.listView);
        assertEquals(List.of("中国工商银行 **** **** **** 6789"), cardRows(list));

        // The toolbar view with id 3 is clicked, and the next assertion shows that it opens the
        // add-card screen.
        cards.findViewById(R.id.my_bank_card_tbr).findViewById(3).performClick();
        AddBankCardActivity add = launch(AddBankCardActivity.class, started(AddBankCardActivity.class));
        // Each submit fails one check, in order: holder, card number, a 15-digit number (so the
        // minimum is 16), branch, then bank. The card table still has its single row afterwards.
        click(add, R.id.btn_submit);
        assertEquals("请输入持卡人!", lastToast());
        type(add, R.id.et_user_name, "张三");
        click(add, R.id.btn_submit);
        assertEquals("请输入卡号!", lastToast());
        type(add, R.id.et_card_number, "622588012345678");
        click(add, R.id.btn_submit);
        assertEquals("卡号长度不能小于16位!", lastToast());
        type(add, R.id.et_card_number, "6225880123454321");
        click(add, R.id.btn_submit);
        assertEquals("请输入开户行!", lastToast());
        type(add, R.id.et_bank_account, "招商银行北京分行");
        click(add, R.id.btn_submit);
        assertEquals("请选择银行!", lastToast());
        assertEquals(1, api.table("bankCards").size());

        click(add, R.id.et_bank);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.options1)).setValue(3);
        picker.findViewById(R.id.btnSubmit).performClick();
        assertEquals("招商银行", text(add.getWindow().getDecorView(), R.id.et_bank));
        click(add, R.id.btn_submit);

        // The add screen finishes. After settle() the list shows the new card, masked to its last
        // four digits, below the existing one.
        assertTrue(add.isFinishing());
        settle();
        assertEquals(List.of("中国工商银行 **** **** **** 6789", "招商银行 **** **** **** 4321"), cardRows(list));
        JsonObject card = api.find("bankCards", "cardNumber", "6225880123454321");
        assertEquals("招商银行北京分行", card.get("branch").getAsString());
        assertEquals(4, card.get("bankId").getAsInt());

        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.finished_select).performClick();
        settle();
        assertEquals(List.of("中国工商银行 **** **** **** 6789"), cardRows(list));
        assertNull(api.find("bankCards", "cardNumber", "6225880123454321"));
    }

    @Test
    public void withNoBanksListedConfirmingThePickerPicksNothing() {
        login("13800000001", "123456");
        // With an empty banks table, confirming the picker leaves the bank field empty, and the
        // screen stays open.
        api.db.add("banks", new JsonArray());
        AddBankCardActivity add = launch(AddBankCardActivity.class);
        click(add, R.id.et_bank);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("", text(add.getWindow().getDecorView(), R.id.et_bank));
        assertFalse(add.isFinishing());
    }

    /**
     * Renders each card row from the wrapped adapter as the bank name and the masked number.
     */
    private static List<String> cardRows(ListView list) {
        List<String> rows = new ArrayList<>();
        HeaderViewListAdapter wrapper = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < wrapper.getWrappedAdapter().getCount(); i++) {
            View row = wrapper.getWrappedAdapter().getView(i, null, list);
            rows.add(text(row, R.id.name) + " " + text(row, R.id.cardNumber));
        }
        return rows;
    }

    // ---- payment password ----

    @Test
    public void paymentPasswordIsSetWithACodeSentToTheAccountsPhone() {
        login("13800000002", "123456");
        SetPaymentPasswordActivity set = launch(SetPaymentPasswordActivity.class);
        type(set, R.id.et_phone, "13800000002");
        click(set, R.id.tv_send_code);
        // The code sent to the account's phone is read from the api, and sending disables the send
        // button.
        String code = api.smsCode("13800000002");
        assertFalse(set.findViewById(R.id.tv_send_code).isEnabled());

        // The wrong code is chosen to differ from the real one, whatever the api sent.
        type(set, R.id.et_verification_code, "000000".equals(code) ? "111111" : "000000");
        type(set, R.id.et_pws, "112233");
        click(set, R.id.btn_submit);
        assertEquals("验证码错误", lastToast());
        // With the right code but a phone not bound to merchant 2, the request is refused and the
        // screen stays.
        type(set, R.id.et_phone, "13800000001");
        type(set, R.id.et_verification_code, code);
        click(set, R.id.btn_submit);
        assertEquals("请输入账号绑定的手机号", lastToast());
        assertFalse(set.isFinishing());

        // With the bound phone, the password is set: the app flag turns true and merchant 2's row
        // stores 112233.
        type(set, R.id.et_phone, "13800000002");
        click(set, R.id.btn_submit);
        assertEquals("支付密码设置成功", lastToast());
        assertTrue(set.isFinishing());
        assertTrue(app().info.isPayPassword());
        JsonElement stored = api.find("merchants", "id", "2").get("payPassword");
        assertEquals("112233", stored.getAsString());
    }
}
