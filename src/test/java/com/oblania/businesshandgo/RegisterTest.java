/*
 * Drives the login screen's register and forgot-password flows through Robolectric against the
 * fake api of ShopTestCase. Each test types into a screen's fields, clicks, then checks toasts,
 * the result handed back to the login screen and the records the api holds. openFromLogin checks
 * that a login button starts the expected screen for a result and launches that screen with the
 * same intent. fill sets the four form fields. A valid SMS code is read back from api.smsCode, so
 * it is whatever the fake issued for that phone.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** registering a merchant and recovering a password, from the login screen */
public class RegisterTest extends ShopTestCase {

    /**
     * An eleven-digit number, so it passes the 11-digit phone check exercised in
     * formIsCheckedBeforeSending.
     */
    private static final String PHONE = "13800000009";

    /** the screen the login screen opens for a result with the given button */
    private <T extends Activity> T openFromLogin(LoginActivity login, int button, Class<T> screen) {
        click(login, button);
        // Keeps the intent started for a result, so a test can later answer the login screen as
        // the opened screen would.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The same start must also be visible through nextStarted, and the opened screen is
        // launched from exactly this intent.
        assertEquals(intent, nextStarted());
        return launch(screen, intent);
    }

    /**
     * Overwrites all four fields on every call, so in the validation loop no value from an earlier
     * case leaks into the next.
     */
    private void fill(Activity screen, String phone, String code, String password, String confirm) {
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_verification_code, code);
        type(screen, R.id.et_pws, password);
        type(screen, R.id.et_confirm_password, confirm);
    }

    @Test
    public void newMerchantRegistersAndLogsIn() {
        LoginActivity login = launch(LoginActivity.class);
        RegisterActivity register = openFromLogin(login, R.id.register, RegisterActivity.class);
        type(register, R.id.et_phone, PHONE);
        click(register, R.id.tv_send_code);
        TextView sendCode = register.findViewById(R.id.tv_send_code);
        // After a send, the button stays disabled while a countdown runs; the wait below lasts
        // until its first tick shows 59 seconds left.
        assertFalse(sendCode.isEnabled());
        until(() -> sendCode.getText().toString().equals("重新发送59秒"));

        // Uses the code the fake issued for PHONE and ticks the agreement box, which is the last
        // check the form makes before sending.
        fill(register, PHONE, api.smsCode(PHONE), "abc123", "abc123");
        ((CheckBox) register.findViewById(R.id.radioButton1)).setChecked(true);
        click(register, R.id.btn_submit);

        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Hands the register result back to the login screen as Android would, and the login
        // screen then fills its user name with the registered phone.
        shadowOf(login).receiveResult(new Intent(app(), RegisterActivity.class), Activity.RESULT_OK,
                shadowOf(register).getResultIntent());
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());

        // A new merchant lands on shop setup rather than the main screen, and the app's stored
        // info now names PHONE.
        Intent next = login(PHONE, "abc123");
        assertEquals(SetUpShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, app().info.getUsername());
    }

    @Test
    public void agreementLinkOpensItsText() {
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.selleruseragreement);
        Intent explain = nextStarted();
        assertEquals(ExplainActivity.class.getName(), explain.getComponent().getClassName());
        assertEquals("selleruseragreement", explain.getStringExtra("type"));
    }

    @Test
    public void formIsCheckedBeforeSending() {
        RegisterActivity register = launch(RegisterActivity.class);
        // Each row is phone, code, password, confirmation and expected toast. Every row is valid
        // up to its own fault, so it fails only that check. For example, row two has a 7-digit
        // phone with valid other fields, and the last row passes every field but leaves the
        // agreement unchecked.
        String[][] cases = {
                {"", "1", "abc123", "abc123", "请输入手机号!"},
                {"1380000", "1", "abc123", "abc123", "请输入11位有效手机号!"},
                {PHONE, "", "abc123", "abc123", "请输入验证码!"},
                {PHONE, "1", "abc12", "abc12", "密码长度不能小于6位!"},
                {PHONE, "1", "abc123", "abc124", "确认密码不一致！"},
                {PHONE, "1", "abc123", "abc123", "请确认是否同意服务协议！"},
        };
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3]);
            click(register, R.id.btn_submit);
            assertEquals(c[4], lastToast());
        }
        // None of the six refused submits created a merchant.
        assertNull(api.find("merchants", "username", PHONE));
    }

    @Test
    public void wrongCodeAndKnownPhoneAreRefused() {
        RegisterActivity register = launch(RegisterActivity.class);
        ((CheckBox) register.findViewById(R.id.radioButton1)).setChecked(true);
        type(register, R.id.et_phone, PHONE);
        click(register, R.id.tv_send_code);
        // Picks a code sure to differ from the issued one: 111111 if the fake issued 000000,
        // otherwise 000000.
        fill(register, PHONE, "000000".equals(api.smsCode(PHONE)) ? "111111" : "000000", "abc123", "abc123");
        click(register, R.id.btn_submit);
        assertEquals("验证码错误", lastToast());
        assertNull(api.find("merchants", "username", PHONE));

        // 13800000001 is the existing merchant the other tests log in with, so asking for a code
        // issues none and no countdown disables the button.
        RegisterActivity again = launch(RegisterActivity.class);
        type(again, R.id.et_phone, "13800000001");
        click(again, R.id.tv_send_code);
        assertNull(api.smsCode("13800000001"));
        assertTrue(again.findViewById(R.id.tv_send_code).isEnabled());
    }

    @Test
    public void recoveredPasswordReplacesTheOldOne() {
        LoginActivity login = launch(LoginActivity.class);
        ForgetPasswordActivity forget = openFromLogin(login, R.id.forget_password, ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, "13800000001");
        click(forget, R.id.tv_send_code);
        // Same trick as in the register test: a code that cannot match the one just issued.
        fill(forget, "13800000001", "999999".equals(api.smsCode("13800000001")) ? "888888" : "999999", "newpass1", "newpass1");
        click(forget, R.id.btn_submit);
        assertEquals("验证码错误", lastToast());
        // A refused code keeps the screen open for another try.
        assertFalse(forget.isFinishing());

        fill(forget, "13800000001", api.smsCode("13800000001"), "newpass1", "newpass1");
        click(forget, R.id.btn_submit);
        assertTrue(forget.isFinishing());
        // The result carries the phone back to the login screen.
        assertEquals("13800000001", shadowOf(forget).getResultIntent().getStringExtra("phone"));

        // The old password 123456 is refused, so login returns null and a 密码错误 toast shows.
        assertNull(login("13800000001", "123456"));
        assertEquals("密码错误", lastToast());
        assertEquals(MainActivity.class.getName(), login("13800000001", "newpass1").getComponent().getClassName());
    }
}
