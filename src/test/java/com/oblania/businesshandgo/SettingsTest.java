/*
 * Exercises the settings screens of a logged-in merchant through Robolectric against
 * ShopTestCase's fake api. It covers the hub's items and the screens they open, the push switch,
 * log-out, login and payment password resets, sub-accounts, feedback and the text pages. Most
 * tests walk there as a user would: opened clicks an item and returns the started intent, and open
 * launches the activity that intent names. Results are checked in three places: the UI (toasts,
 * labels, finishing), the api's tables, and the UserBean and SysConfigBean the app serializes into
 * shared preferences under "info" and "sysConfig".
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
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bryant.utils.SerializeUtils;
import com.bryant.utils.SharedPreferenceUtils;
import com.google.gson.JsonObject;
import com.oblania.adapter.ChildAccountListAdapter;
import com.oblania.bean.SysConfigBean;
import com.oblania.bean.UserBean;
import com.oblania.view.TopBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends ShopTestCase {

    /** logs in through the login screen; the screen it opens */
    /** the settings screen as the home screen's set-up icon opens it, logged in */
    private SetUpActivity settings(String username, String password) {
        // Fails unless the login leads to MainActivity, then opens SetUpActivity directly.
        assertEquals(MainActivity.class.getName(), login(username, password).getComponent().getClassName());
        return launch(SetUpActivity.class);
    }

    private Intent opened(Activity screen, int id) {
        // Returns the intent the click started, or null when it starts nothing, as for clear
        // cache.
        click(screen, id);
        return nextStarted();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class is found by reflection from the intent's component name; the cast is
        // unchecked, so a caller expecting another type fails with ClassCastException at its
        // assignment.
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private void topRight(Activity screen, int topBar) {
        ((TopBar) screen.findViewById(topBar)).getRightBtn().performClick();
        settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms with finished_select on the latest dialog; used for log-out and for deleting a
        // sub-account.
        dialog.getWindow().findViewById(R.id.finished_select).performClick();
    }

    private UserBean stored() throws Exception {
        // Reads back the UserBean the app serialized into preferences under "info".
        return (UserBean) SerializeUtils.deSerialization(new SharedPreferenceUtils(app()).getString("info"));
    }

    // ---- settings hub ----

    @Test
    public void settingsItemsOpenTheirScreens() {
        SetUpActivity set = settings("13800000001", "123456");
        assertEquals("13800000001", text(set, R.id.phone));
        Intent store = opened(set, R.id.store_information_layout);
        assertEquals(SetUpShopActivity.class.getName(), store.getComponent().getClassName());
        // The store item passes mark 2 and the code card mark 3; the explain item passes its title
        // and the agreement type to load.
        assertEquals(2, store.getIntExtra("mark", 0));
        assertEquals(PasswordSettingsActivity.class.getName(), opened(set, R.id.change_password_layout).getComponent().getClassName());
        assertEquals(ChildAccountActivity.class.getName(), opened(set, R.id.child_account_settings_layout).getComponent().getClassName());
        assertEquals(CommentsAndSuggestionsActivity.class.getName(), opened(set, R.id.comments_and_suggestions_layout).getComponent().getClassName());
        Intent explain = opened(set, R.id.handgo_explain_layout);
        assertEquals(ExplainActivity.class.getName(), explain.getComponent().getClassName());
        assertEquals("首逛说明", explain.getStringExtra("title"));
        assertEquals("souguangexplain", explain.getStringExtra("type"));
        Intent card = opened(set, R.id.my_two_dimensional_code_card_layout);
        assertEquals(CaptureShareActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(3, card.getIntExtra("mark", 0));
        assertEquals(BindingServiceNumberActivity.class.getName(), opened(set, R.id.service_number_layout).getComponent().getClassName());
        // Setting the district-store flag switches the service number item from the binding form
        // to the details page.
        app().info.setDistrictStore(true);
        assertEquals(ServiceNumberDetailsActivity.class.getName(), opened(set, R.id.service_number_layout).getComponent().getClassName());
        // Clear cache starts no screen and leaves the size label at 0B.
        assertNull(opened(set, R.id.clear_cache_layout));
        assertEquals("0B", text(set, R.id.cacheSize));
    }

    @Test
    public void pushSwitchIsStoredForTheNextStart() throws Exception {
        SetUpActivity set = settings("13800000001", "123456");
        ToggleButton push = set.findViewById(R.id.toggleButton);
        // Push starts on; switching it off is written at once to the stored SysConfigBean.
        assertTrue(push.isChecked());
        click(set, R.id.toggleButton);
        SysConfigBean config = (SysConfigBean) SerializeUtils.deSerialization(new SharedPreferenceUtils(app()).getString("sysConfig"));
        assertFalse(config.getPushNotice());
        // the next visit shows it off; turning it on again is stored too
        set = launch(SetUpActivity.class);
        push = set.findViewById(R.id.toggleButton);
        assertFalse(push.isChecked());
        click(set, R.id.toggleButton);
        // Switching it back on updates app().sysConfig as well as the stored copy.
        assertTrue(app().sysConfig.getPushNotice());
        config = (SysConfigBean) SerializeUtils.deSerialization(new SharedPreferenceUtils(app()).getString("sysConfig"));
        assertTrue(config.getPushNotice());
    }

    @Test
    public void logOutKeepsOnlyTheUsernameAndClosesTheHomeScreen() throws Exception {
        Intent home = login("13800000001", "123456");
        // The home screen is launched so that log-out can be seen to finish it.
        MainActivity main = launch(MainActivity.class, home);
        SetUpActivity set = launch(SetUpActivity.class);
        topRight(set, R.id.seting_tbr);
        confirmDialog();
        settle();

        // Log-out keeps the username but clears password and token, and the login screen is
        // prefilled with the name.
        UserBean kept = stored();
        assertEquals("13800000001", kept.getUsername());
        assertNull(kept.getPassword());
        assertNull(kept.getToken());
        assertTrue(main.isFinishing());
        assertTrue(set.isFinishing());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, next);
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
    }

    // ---- passwords ----

    /** the reset screen as the password settings open it, from the settings screen */
    private ChangePasswordActivity reset(String username, int item) throws Exception {
        // Every reset starts from the settings screen of a user logged in with 123456.
        PasswordSettingsActivity passwords = open(opened(settings(username, "123456"), R.id.change_password_layout));
        return open(opened(passwords, item));
    }

    /**
     * All five fields are filled even when some are hidden, as for a payment reset, then
     * submitted.
     */
    private void fill(ChangePasswordActivity reset, String phone, String code, String old, String password, String confirm) {
        type(reset, R.id.et_phone, phone);
        type(reset, R.id.et_verification_code, code);
        type(reset, R.id.et_password, old);
        type(reset, R.id.et_new_password, password);
        type(reset, R.id.et_confirm_password, confirm);
        click(reset, R.id.btn_submit);
    }

    /**
     * The send button is disabled after sending; the returned code is the one the fake api
     * recorded for the phone.
     */
    private String sendCode(ChangePasswordActivity reset, String phone) {
        type(reset, R.id.et_phone, phone);
        click(reset, R.id.tv_send_code);
        assertFalse(reset.findViewById(R.id.tv_send_code).isEnabled());
        return api.smsCode(phone);
    }

    @Test
    public void loginPasswordResetIsTakenByTheNextLogin() throws Exception {
        ChangePasswordActivity reset = reset("13800000001", R.id.login_pws_layout);
        assertEquals("重置登录密码", ((TopBar) reset.findViewById(R.id.change_password_topBar)).getTitle());
        // The login reset shows the old-password field, while the payment reset hides it (GONE).
        assertEquals(View.VISIBLE, reset.findViewById(R.id.password_layout).getVisibility());
        String code = sendCode(reset, "13800000001");
        fill(reset, "13800000001", code, "123456", "abc123", "abc123");

        assertEquals("登录密码修改成功", lastToast());
        assertTrue(reset.isFinishing());
        assertEquals("abc123", api.find("merchants", "id", "1").get("password").getAsString());
        // The new password reaches both the api and the stored UserBean, so 123456 now fails:
        // login returns null with a toast.
        assertEquals("abc123", stored().getPassword());
        assertNull(login("13800000001", "123456"));
        assertEquals("密码错误", lastToast());
        assertEquals(MainActivity.class.getName(), login("13800000001", "abc123").getComponent().getClassName());
    }

    @Test
    public void payPasswordResetKeepsTheLoginPasswordForTheNextStart() throws Exception {
        ChangePasswordActivity reset = reset("13800000001", R.id.payment_password_layout);
        assertEquals("重置支付密码", ((TopBar) reset.findViewById(R.id.change_password_topBar)).getTitle());
        assertEquals(View.GONE, reset.findViewById(R.id.password_layout).getVisibility());
        String code = sendCode(reset, "13800000001");
        // The old password is left empty because its field is hidden for a payment reset.
        fill(reset, "13800000001", code, "", "888888", "888888");

        assertEquals("支付密码修改成功", lastToast());
        JsonObject merchant = api.find("merchants", "id", "1");
        assertEquals("888888", merchant.get("payPassword").getAsString());
        // The login password is untouched on the api, in app info and in preferences.
        assertEquals("123456", merchant.get("password").getAsString());
        assertEquals("123456", app().info.getPassword());
        assertEquals("123456", stored().getPassword());
        // the next start logs in by itself with the stored login password
        new SharedPreferenceUtils(app()).set("isFirst", false);
        SplashActivity splash = launch(SplashActivity.class);
        until(() -> splash.isFinishing());
        settle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutPayPasswordTheItemSetsOne() throws Exception {
        // Clearing isPayPassword on the api record before login makes the item offer to set a
        // payment password, opening SetPaymentPasswordActivity with no extras.
        api.find("merchants", "id", "1").addProperty("isPayPassword", false);
        PasswordSettingsActivity passwords = open(opened(settings("13800000001", "123456"), R.id.change_password_layout));
        assertEquals("设置支付密码", text(passwords, R.id.payment_password));
        Intent set = opened(passwords, R.id.payment_password_layout);
        assertEquals(SetPaymentPasswordActivity.class.getName(), set.getComponent().getClassName());
        assertNull(set.getExtras());
    }

    @Test
    public void passwordResetsAreRefusedWithTheReason() throws Exception {
        ChangePasswordActivity reset = reset("13800000001", R.id.login_pws_layout);
        String code = sendCode(reset, "13800000001");
        // Refused on the server, one reason at a time: a wrong old password, then the code 12345,
        // then a phone not bound to the account.
        fill(reset, "13800000001", code, "654321", "abc123", "abc123");
        assertEquals("原密码错误", lastToast());
        fill(reset, "13800000001", "12345", "123456", "abc123", "abc123");
        assertEquals("验证码错误", lastToast());
        fill(reset, "13800000009", code, "123456", "abc123", "abc123");
        assertEquals("手机号与账号绑定的手机号不一致", lastToast());
        // checked on the phone, nothing sent
        fill(reset, "13800000001", code, "123456", "abc123", "abc124");
        assertEquals("新密码不一致!", lastToast());
        fill(reset, "13800000001", code, "123456", "123456", "123456");
        assertEquals("新旧密码不能一致!", lastToast());
        fill(reset, "13800000001", code, "123456", "abc12", "abc12");
        assertEquals("密码小于6位!", lastToast());
        // None of the refusals changed the stored password.
        assertFalse(reset.isFinishing());
        assertEquals("123456", api.find("merchants", "id", "1").get("password").getAsString());
        // the code still holds after the refusals that did not reach it
        fill(reset, "13800000001", code, "123456", "abc123", "abc123");
        assertEquals("登录密码修改成功", lastToast());
    }

    // ---- sub-accounts ----

    private static ChildAccountListAdapter rows(ChildAccountActivity list) {
        ListView view = list.findViewById(R.id.listView);
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the list's own adapter is
        // unwrapped to read its rows.
        return (ChildAccountListAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    private AddOrEditChildAccountActivity add(ChildAccountActivity list) throws Exception {
        topRight(list, R.id.child_account_tbr);
        Intent add = nextStarted();
        assertEquals("添加子账号", add.getStringExtra("title"));
        return open(add);
    }

    private void save(AddOrEditChildAccountActivity add, String password, String confirm) {
        type(add, R.id.et_pws, password);
        type(add, R.id.et_confirm_password, confirm);
        click(add, R.id.btn_submit);
    }

    @Test
    public void newSubAccountIsListedAndLogsInWithoutTheSubAccountSettings() throws Exception {
        ChildAccountActivity list = open(opened(settings("13800000001", "123456"), R.id.child_account_settings_layout));
        assertEquals(0, rows(list).getCount());
        AddOrEditChildAccountActivity add = add(list);
        // Sub-account names are the main username plus -N: the first form offers 13800000001-1,
        // and once that exists the next offers -2.
        assertEquals("13800000001-1", text(add, R.id.et_user_name));
        save(add, "sub123", "sub123");

        assertTrue(add.isFinishing());
        assertEquals(1, rows(list).getCount());
        assertEquals("13800000001-1", rows(list).data.get(0).getUsername());
        // the next one takes the next name
        assertEquals("13800000001-2", text(add(list), R.id.et_user_name));

        // The sub-account sees its main store's name, isMain is false and the sub-account settings
        // row is hidden.
        SetUpActivity set = settings("13800000001-1", "sub123");
        assertEquals("好味小馆", app().info.getStorename());
        assertFalse(app().info.isMain());
        assertEquals(View.GONE, set.findViewById(R.id.pws_child_account_layout).getVisibility());
    }

    @Test
    public void deletedSubAccountLeavesTheListAndCannotLogIn() throws Exception {
        ChildAccountActivity list = open(opened(settings("13800000001", "123456"), R.id.child_account_settings_layout));
        save(add(list), "sub123", "sub123");
        save(add(list), "sub456", "sub456");
        assertEquals(2, rows(list).getCount());

        // Long-clicking row 0 and confirming deletes 13800000001-1, leaving -2 as the only row;
        // the api record goes too, so that login returns null.
        rows(list).getView(0, null, list.findViewById(R.id.listView)).performLongClick();
        confirmDialog();
        settle();
        assertEquals(1, rows(list).getCount());
        assertEquals("13800000001-2", rows(list).data.get(0).getUsername());
        assertNull(api.find("merchants", "username", "13800000001-1"));
        assertNull(login("13800000001-1", "sub123"));
        assertEquals("账号不存在", lastToast());
    }

    @Test
    public void subAccountFormIsChecked() throws Exception {
        ChildAccountActivity list = open(opened(settings("13800000001", "123456"), R.id.child_account_settings_layout));
        AddOrEditChildAccountActivity add = add(list);
        // Checked on the phone: a password under 6 characters, then a confirmation that differs.
        save(add, "sub12", "sub12");
        assertEquals("密码长度不能小于6位!", lastToast());
        save(add, "sub123", "sub124");
        assertEquals("确认密码不一致！", lastToast());
        // a name taken meanwhile is refused by the server
        JsonObject taken = new JsonObject();
        // Id 99 with username 13800000001-1, the name the form already proposes, so the server
        // refuses it and the list stays empty.
        taken.addProperty("id", "99");
        taken.addProperty("username", "13800000001-1");
        api.table("merchants").add(taken);
        save(add, "sub123", "sub123");
        assertEquals("账号已存在", lastToast());
        assertFalse(add.isFinishing());
        assertEquals(0, rows(list).getCount());
    }

    // ---- feedback and text pages ----

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        CommentsAndSuggestionsActivity feedback = open(opened(settings("13800000001", "123456"), R.id.comments_and_suggestions_layout));
        // Text of spaces only counts as empty, and nothing reaches the feedback table.
        type(feedback, R.id.limitedEditText, "   ");
        topRight(feedback, R.id.comments_and_suggestions_tbr);
        assertEquals("请填写意见建议!", lastToast());
        assertEquals(0, api.table("feedback").size());

        // Surrounding spaces are trimmed before sending; the row records user 1 and type seller.
        type(feedback, R.id.limitedEditText, " 希望能按日期筛选订单 ");
        topRight(feedback, R.id.comments_and_suggestions_tbr);
        assertEquals("提交意见建议成功!", lastToast());
        assertTrue(feedback.isFinishing());
        JsonObject sent = api.table("feedback").get(0).getAsJsonObject();
        assertEquals("1", sent.get("userId").getAsString());
        assertEquals("seller", sent.get("type").getAsString());
        assertEquals("希望能按日期筛选订单", sent.get("content").getAsString());
    }

    @Test
    public void textPagesShowTheirText() throws Exception {
        ExplainActivity explain = open(opened(settings("13800000001", "123456"), R.id.handgo_explain_layout));
        assertEquals("首逛说明", ((TopBar) explain.findViewById(R.id.text_description_tbr)).getTitle());
        String html = shadowOf((WebView) explain.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The explain page shows exactly the html of the agreements row whose type the hub put on
        // the intent.
        assertEquals(api.find("agreements", "type", "souguangexplain").get("html").getAsString(), html);

        // TextDescriptionActivity takes its title and its text straight from the intent extras.
        Intent intent = new Intent(app(), TextDescriptionActivity.class)
                .putExtra("title", "代客下单规则").putExtra("content", "按所选行业收取平台使用费");
        TextDescriptionActivity text = launch(TextDescriptionActivity.class, intent);
        assertEquals("代客下单规则", ((TopBar) text.findViewById(R.id.text_description_tbr)).getTitle());
        assertEquals("按所选行业收取平台使用费", text(text, R.id.content));
    }
}
