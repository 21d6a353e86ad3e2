/*
 * Drives the merchant services flows through Robolectric against the fake api provided by
 * ShopTestCase. The flows are: applying for an advertising or technical-support service, the
 * review that makes an application payable, paying it from the balance or by another method, and
 * binding an account number and a service number. Each test logs in as a seeded merchant and
 * reaches screens the way the app opens them: click, take the next started intent, launch it. It
 * then checks both the UI (top bar label, toasts, finishing, result codes) and the rows the api
 * stored. The seed data holds services 1 and 2, six ledger rows and merchant 1 with a balance of
 * 500.00, which fixes the ids and amounts asserted below.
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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblania.bean.ServicePay;
import com.oblania.pic.SelectPicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import shopapi.Services;

public class ServicesTest extends ShopTestCase {

    /**
     * TopBar children are looked up by small numeric ids rather than R.id values; ids 1 and 2 are
     * read the same way in the dense-screen test.
     */
    private static final int RIGHT = 3; // TopBar's right button

    /**
     * Takes the next intent from ShopTestCase's started queue and fails unless it targets screen;
     * the intent is returned whole so its extras reach the launched activity.
     */
    private Intent started(Class<?> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the services page as the business menu opens it (advertising_services_layout or technical_support_layout) */
    private ServicesActivity services(int entry) {
        // Going through the business menu, rather than building the intent here, makes the page
        // receive exactly the extras the menu puts on it, including the mark that picks the
        // service type.
        BusinessApplicationActivity menu = launch(BusinessApplicationActivity.class);
        click(menu, entry);
        return launch(ServicesActivity.class, started(ServicesActivity.class));
    }

    /**
     * The label follows this merchant's application for the page's type, as the tests show: 申请
     * with none open or after a refusal, 审核中 under review, 支付 once approved.
     */
    private static String rightText(ServicesActivity page) {
        return ((TextView) page.findViewById(R.id.advertising_services_tbr).findViewById(RIGHT)).getText().toString();
    }

    private static String agreement(ServicesActivity page) {
        // The agreement for the service type is read as the HTML last passed to the WebView's
        // loadDataWithBaseURL.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private void clickRight(Activity activity, int topBar) {
        activity.findViewById(topBar).findViewById(RIGHT).performClick();
        settle();
    }

    private void assertRightStartsNothing(ServicesActivity page) {
        // The empty loop drains intents queued by earlier clicks; without it the final assertNull
        // could pick up a leftover start instead of testing this click.
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            // earlier starts
        }
        clickRight(page, R.id.advertising_services_tbr);
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    /** a view with this text under root, or null */
    private static View withText(View root, String text) {
        // Depth-first and pre-order: a matching view is returned before its children or later
        // siblings are searched, and only an exact text match counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- apply for a service ----

    @Test
    public void applicationWithAPictureGoesUnderReviewAndTheReviewMakesItPayable() throws Exception {
        photo("shop.png");
        login("13800000001", "123456");
        ServicesActivity page = services(R.id.technical_support_layout);
        // Merchant 1 has no technical-support application yet, so the page offers 申请 and shows the
        // technical-support agreement.
        assertTrue(agreement(page), agreement(page).contains("<h3>技术支持</h3>"));
        assertEquals("申请", rightText(page));

        clickRight(page, R.id.advertising_services_tbr);
        Intent applyIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        // mark 2 is technical support and mark 1 advertising: the application stored later gets
        // type technology here and advertisement with mark 1.
        assertEquals(2, applyIntent.getIntExtra("mark", -1));
        ApplyActivity apply = launch(ApplyActivity.class, applyIntent);
        // Submitting with no description is refused on the phone with a toast, before any picture
        // is chosen.
        clickRight(apply, R.id.apply_tbr);
        assertEquals("请填写申请说明!", lastToast());

        // a picture from the phone's gallery
        GridView grid = apply.findViewById(R.id.gridview);
        // Before any picture, cell 0 of the grid is the add cell; it opens a dialog whose gallery
        // option is found by its label.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择").performClick();
        SelectPicActivity gallery = launch(SelectPicActivity.class, started(SelectPicActivity.class));
        GridView photos = gallery.findViewById(R.id.gridview);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        click(gallery, R.id.bt);
        // The grid grows from 1 to 2 cells once the chosen picture is added; until polls because
        // the count is not yet updated when the click returns.
        until(() -> grid.getAdapter().getCount() == 2);

        type(apply, R.id.limitedEditText, "店铺需要接入收银系统");
        clickRight(apply, R.id.apply_tbr);
        assertTrue(apply.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
        // Services 1 and 2 are seeded, so the new application is id 3; technical support is priced
        // 200.00, against 300.00 for advertising further down.
        JsonObject application = api.find("services", "id", "3");
        assertEquals("1", application.get("merchantId").getAsString());
        assertEquals("technology", application.get("type").getAsString());
        assertEquals("店铺需要接入收银系统", application.get("content").getAsString());
        assertEquals("200.00", application.get("price").getAsString());
        // The picture is uploaded before the application is stored: imgs holds its URL, and the
        // part after the base URL is the key of the file in api.files.
        String image = application.get("imgs").getAsString();
        assertTrue(image, image.startsWith("http://cdn.example/"));
        assertTrue(api.files.containsKey(image.substring("http://cdn.example/".length())));

        // Delivers the apply screen's result to the services page as onActivityResult; that is
        // what turns the label into 审核中.
        shadowOf(page).receiveResult(applyIntent, Activity.RESULT_OK, shadowOf(apply).getResultIntent());
        settle();
        assertEquals("审核中", rightText(page));
        assertRightStartsNothing(page);

        // Approves application 3 on the api side; only a freshly opened page shows 支付.
        Services.review(api, 3, true);
        assertEquals("支付", rightText(services(R.id.technical_support_layout)));
    }

    @Test
    public void aPictureThatCannotBeReadIsSkippedAndTheOthersAreAdded() throws Exception {
        galleryWithAnUnreadablePicture();
        login("13800000001", "123456");
        // The apply screen is opened directly with mark 2 instead of through the services page.
        ApplyActivity apply = launch(ApplyActivity.class, new Intent(app(), ApplyActivity.class).putExtra("mark", 2));
        GridView grid = apply.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择").performClick();
        SelectPicActivity gallery = launch(SelectPicActivity.class, started(SelectPicActivity.class));
        GridView photos = gallery.findViewById(R.id.gridview);
        // Three pictures are chosen and one of them cannot be read.
        for (int i = 0; i < 3; i++) {
            photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, 0);
        }
        click(gallery, R.id.bt);
        assertEquals("图片压缩失败", lastToast());
        // The unreadable picture is skipped after its toast, so the grid holds the two others plus
        // the add cell: 2 + 1 = 3.
        assertEquals(3, grid.getAdapter().getCount());
        // The latest dialog is dismissed even when one picture fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theButtonDoesNothingBeforeTheStatusArrives() {
        login("13800000001", "123456");
        ServicesActivity page;
        // The page is built and its button clicked inside one block synchronized on api, so any
        // work that locks the same object waits until after the click.
        synchronized (api) {
            page = Robolectric.buildActivity(ServicesActivity.class, new Intent(app(), ServicesActivity.class).putExtra("mark", 1)).setup().get();
            while (shadowOf(page).getNextStartedActivityForResult() != null) {
                // earlier starts
            }
            page.findViewById(R.id.advertising_services_tbr).findViewById(RIGHT).performClick();
        }
        settle();
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        // Merchant 1's advertising application is approved in the seed, so the label ends as 支付,
        // yet the click made before that started nothing.
        assertEquals("支付", rightText(page));
    }

    @Test
    public void eachMerchantAndTypeHasItsOwnStateAndARefusedApplicationMayBeMadeAgain() {
        login("13800000002", "123456");
        // merchant 2: technical support approved (seed), advertising not applied for
        assertEquals("支付", rightText(services(R.id.technical_support_layout)));
        ServicesActivity ads = services(R.id.advertising_services_layout);
        assertEquals("申请", rightText(ads));
        assertTrue(agreement(ads), agreement(ads).contains("<h3>广告服务</h3>"));

        // Merchant 2's advertising application becomes id 3 with type advertisement.
        clickRight(ads, R.id.advertising_services_tbr);
        ApplyActivity apply = launch(ApplyActivity.class, shadowOf(ads).getNextStartedActivityForResult().intent);
        type(apply, R.id.limitedEditText, "首页推荐");
        clickRight(apply, R.id.apply_tbr);
        assertEquals("advertisement", api.find("services", "id", "3").get("type").getAsString());
        assertEquals("审核中", rightText(services(R.id.advertising_services_layout)));
        // a second application of the same type is refused while one is open
        ApplyActivity again = launch(ApplyActivity.class, new Intent(app(), ApplyActivity.class).putExtra("mark", 1));
        type(again, R.id.limitedEditText, "再申请一次");
        clickRight(again, R.id.apply_tbr);
        // The second form stays open and no id 4 is created while application 3 is under review.
        assertFalse(again.isFinishing());
        assertNull(api.find("services", "id", "4"));

        // Refusing application 3 frees the type: the page shows 申请 again, and the same still-open
        // form, clicked again, is stored as application 4 in state applications.
        Services.review(api, 3, false);
        assertEquals("申请", rightText(services(R.id.advertising_services_layout)));
        clickRight(again, R.id.apply_tbr);
        assertTrue(again.isFinishing());
        assertEquals("applications", api.find("services", "id", "4").get("technologyCheck").getAsString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void titleBarTextKeepsItsSizeOnADenseScreen() {
        login("13800000002", "123456");
        ServicesActivity ads = services(R.id.advertising_services_layout);
        assertEquals("申请", rightText(ads));
        View bar = ads.findViewById(R.id.advertising_services_tbr);
        float one = ads.getResources().getDimension(R.dimen.topbar_text_size_one);
        float two = ads.getResources().getDimension(R.dimen.topbar_text_size_two);
        // title and left button from the layout's attributes, the right button from setRightBtnText
        assertEquals(one, ((TextView) bar.findViewById(2)).getTextSize(), 0.01f);
        assertEquals(two, ((TextView) bar.findViewById(1)).getTextSize(), 0.01f);
        assertEquals(two, ((TextView) bar.findViewById(RIGHT)).getTextSize(), 0.01f);
    }

    // ---- pay for a service ----

    /** the payment screen as the services page opens it on 支付 */
    private ServicePayActivity pay(ServicesActivity page) {
        clickRight(page, R.id.advertising_services_tbr);
        // The payment screen is started for a result and carries the ServicePay record as the
        // extra servicePay.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ServicePayActivity.class.getName(), intent.getComponent().getClassName());
        return launch(ServicePayActivity.class, intent);
    }

    private void payFromBalance(ServicePayActivity screen, String password) {
        // p3 selects the balance; confirming opens a password dialog whose content field is filled
        // directly and submitted with its confirm button.
        screen.findViewById(R.id.p3).performClick();
        click(screen, R.id.confirm_payment_amount);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.content)).setText(password);
        dialog.findViewById(R.id.confirm_button).performClick();
        settle();
    }

    @Test
    public void balancePaymentLowersTheBalanceAndMarksTheServicePaid() {
        login("13800000001", "123456");
        ServicesActivity page = services(R.id.advertising_services_layout);
        assertEquals("支付", rightText(page));
        ServicePayActivity screen = pay(page);
        ServicePay info = (ServicePay) screen.getIntent().getSerializableExtra("servicePay");
        // Merchant 1's approved advertising application is service 1, priced 300.00.
        assertEquals(1, info.getId());
        assertEquals("确认申请支付300.00RMB", text(screen, R.id.platform));
        assertEquals("确认支付￥300.00", text(screen, R.id.confirm_payment_amount));
        screen.findViewById(R.id.toggleButton).performClick();
        // The toggle shows the balance, 500.00 before paying.
        assertEquals("500.00", text(screen, R.id.balance));

        // A wrong password only toasts and keeps the screen open; the right one finishes it with
        // RESULT_OK.
        payFromBalance(screen, "000000");
        assertEquals("支付密码错误", lastToast());
        assertFalse(screen.isFinishing());
        payFromBalance(screen, "654321");
        assertEquals("余额支付成功!", lastToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Balance after paying: 500.00 − 300.00 = 200.00. Six ledger rows are seeded, so the
        // expense is row 7, and service 1 moves from agree to paid.
        JsonObject merchant = api.find("merchants", "id", "1");
        assertEquals("200.00", merchant.get("overallMoney").getAsString());
        JsonObject booked = api.find("ledger", "id", "7");
        assertEquals("expense", booked.get("balanceType").getAsString());
        assertEquals("广告服务费用", booked.get("name").getAsString());
        assertEquals("300.00", booked.get("money").getAsString());
        assertEquals("paid", api.find("services", "id", "1").get("technologyCheck").getAsString());
        // paid: the button leads nowhere any more
        assertRightStartsNothing(services(R.id.advertising_services_layout));
    }

    @Test
    public void alipayAndWeChatLeaveTheServiceUnpaid() {
        login("13800000001", "123456");
        ServicePayActivity screen = pay(services(R.id.advertising_services_layout));

        // With no option chosen, confirming fails with a toast; the pay serial number stored by
        // this attempt is kept to check that the next attempt does not replace it.
        click(screen, R.id.confirm_payment_amount);
        until(() -> "支付失败".equals(lastToast()));
        String serial = api.find("services", "id", "1").get("paySerialNumber").getAsString();

        // p2 opens an external result screen that reports a cancel.
        screen.findViewById(R.id.p2).performClick();
        click(screen, R.id.confirm_payment_amount);
        launch(com.oblania.businesshandgo.wxapi.WXPayEntryActivity.class, started(com.oblania.businesshandgo.wxapi.WXPayEntryActivity.class));
        assertTrue(lastToast(), lastToast().startsWith("支付已取消"));
        assertFalse(screen.isFinishing());
        JsonObject application = api.find("services", "id", "1");
        // After both attempts nothing has changed: service 1 is still agree, the balance 500.00
        // and the ledger 6 rows.
        assertEquals("agree", application.get("technologyCheck").getAsString());
        assertEquals(serial, application.get("paySerialNumber").getAsString());
        assertEquals("500.00", api.find("merchants", "id", "1").get("overallMoney").getAsString());
        assertEquals(6, api.table("ledger").size());
    }

    @Test
    public void balancePaymentWithoutAPaymentPasswordOffersToSetOne() {
        login("13800000002", "123456");
        ServicePayActivity screen = pay(services(R.id.technical_support_layout));
        // Merchant 2 has no payment password: the balance attempt shows a prompt instead of
        // checking the password, and accepting it opens SetPaymentPasswordActivity.
        payFromBalance(screen, "123456");

        Dialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未设置支付密码，是否立马设置?", ((TextView) prompt.findViewById(R.id.tv_dialog_message)).getText().toString());
        prompt.findViewById(R.id.finished_select).performClick();
        started(SetPaymentPasswordActivity.class);
        // Service 2 stays agree and the payment screen stays open.
        assertEquals("agree", api.find("services", "id", "2").get("technologyCheck").getAsString());
        assertFalse(screen.isFinishing());
    }

    // ---- the 首逛 account number ----

    /** tile 4 of the home screen */
    private Intent tile4() {
        // The target depends on the current isSouguang flag, so the same entry opens the binding
        // form before binding and the account page after it.
        return new Intent(app(), app().info.isSouguang() ? MyHandgoAccountNumberActivity.class : BindingHandGoAccountNumberActivity.class);
    }

    private BindingHandGoAccountNumberActivity bind(String phone, boolean sendCode) {
        BindingHandGoAccountNumberActivity screen = launch(BindingHandGoAccountNumberActivity.class, tile4());
        type(screen, R.id.et_phone, phone);
        if (sendCode) {
            click(screen, R.id.tv_send_code);
        }
        return screen;
    }

    @Test
    public void accountNumberIsBoundWithTheCodeSentToItAndThenShown() {
        login("13800000001", "123456");
        BindingHandGoAccountNumberActivity screen = bind("13900000001", true);
        assertFalse(screen.findViewById(R.id.tv_send_code).isEnabled());
        // smsCode returns the code the fake api recorded for that number.
        String code = api.smsCode("13900000001");
        assertNotNull(code);

        // Picks a code that surely differs from the sent one: 111111 if the code is 000000,
        // otherwise 000000.
        type(screen, R.id.et_verification_code, "000000".equals(code) ? "111111" : "000000");
        click(screen, R.id.btn_submit);
        assertEquals("验证码错误", lastToast());
        assertFalse(app().info.isSouguang());
        type(screen, R.id.et_verification_code, code);
        click(screen, R.id.btn_submit);
        assertEquals("绑定成功", lastToast());
        assertTrue(screen.isFinishing());
        assertTrue(app().info.isSouguang());
        // Binding sets isSouguang both in the app's user info and on merchant 1's api record.
        assertTrue(api.find("merchants", "id", "1").get("isSouguang").getAsBoolean());

        MyHandgoAccountNumberActivity mine = launch(MyHandgoAccountNumberActivity.class, tile4());
        // The account page shows the name, points and signature of the bound account.
        assertEquals("王小明", text(mine, R.id.name));
        assertEquals("积分:250", text(mine, R.id.currentIntegral));
        assertEquals("爱逛街", text(mine, R.id.autograph));
        // the binding is the account's: a new login keeps it
        login("13800000001", "123456");
        assertTrue(app().info.isSouguang());
    }

    @Test
    public void unknownOrTakenAccountNumbersAreRefused() {
        login("13800000001", "123456");
        // 13900000009 is refused as unknown even with the right code; 13900000004 binds to
        // merchant 1.
        BindingHandGoAccountNumberActivity screen = bind("13900000009", true);
        type(screen, R.id.et_verification_code, api.smsCode("13900000009"));
        click(screen, R.id.btn_submit);
        assertEquals("首逛号不存在", lastToast());
        screen = bind("13900000004", true);
        type(screen, R.id.et_verification_code, api.smsCode("13900000004"));
        click(screen, R.id.btn_submit);
        assertTrue(screen.isFinishing());

        login("13800000002", "123456");
        screen = bind("13900000004", true);
        type(screen, R.id.et_verification_code, api.smsCode("13900000004"));
        click(screen, R.id.btn_submit);
        // Merchant 2 is refused the number merchant 1 holds, and neither its app flag nor its api
        // record changes.
        assertEquals("该首逛号已被其他商户绑定", lastToast());
        assertFalse(screen.isFinishing());
        assertFalse(app().info.isSouguang());
        assertFalse(api.find("merchants", "id", "2").get("isSouguang").getAsBoolean());
    }

    // ---- the service number ----

    /** the settings entry for the service number */
    private Intent serviceNumberEntry() {
        // Same switch as the home tile, on isDistrictStore instead of isSouguang.
        return new Intent(app(), app().info.isDistrictStore() ? ServiceNumberDetailsActivity.class : BindingServiceNumberActivity.class);
    }

    @Test
    public void knownServiceNumberIsBoundAndThenShownAndOthersAreRefused() {
        login("13800000001", "123456");
        BindingServiceNumberActivity screen = launch(BindingServiceNumberActivity.class, serviceNumberEntry());
        // QY9999 is unknown and leaves the flag unset; QY0002 then binds and is shown on the
        // details page.
        type(screen, R.id.et_service_number, "QY9999");
        click(screen, R.id.btn_submit);
        assertEquals("业务编号不存在", lastToast());
        assertFalse(app().info.isDistrictStore());

        type(screen, R.id.et_service_number, "QY0002");
        click(screen, R.id.btn_submit);
        assertEquals("绑定成功", lastToast());
        assertTrue(screen.isFinishing());
        assertTrue(app().info.isDistrictStore());
        assertTrue(api.find("merchants", "id", "1").get("isDistrictStore").getAsBoolean());
        ServiceNumberDetailsActivity details = launch(ServiceNumberDetailsActivity.class, serviceNumberEntry());
        assertEquals("QY0002", text(details, R.id.service_number));

        // another merchant cannot take the same number
        login("13800000002", "123456");
        screen = launch(BindingServiceNumberActivity.class, serviceNumberEntry());
        type(screen, R.id.et_service_number, "QY0002");
        click(screen, R.id.btn_submit);
        // The refusal leaves merchant 2 without the district-store flag.
        assertEquals("该业务编号已被绑定", lastToast());
        assertFalse(app().info.isDistrictStore());
    }
}
