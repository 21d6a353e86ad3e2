/*
 * Types credentials into the login screen and checks where each account goes. An unfinished store,
 * or a finished one whose "isJump" is false, opens shop setup with mark 1. A finished store opens
 * the home screen. Server errors and local field checks leave the user on the login screen. A
 * successful login saves the user, with the typed password and the server's token, in preferences
 * under "info". A "phone" extra prefills the user name.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bryant.utils.SerializeUtils;
import com.bryant.utils.SharedPreferenceUtils;
import com.oblania.bean.UserBean;

import org.junit.Test;

public class LoginTest extends ShopTestCase {

    /**
     * Returns the login screen so the caller can check whether it is finishing after the request.
     */
    private LoginActivity submit(String username, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_user_name, username);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_submit);
        return login;
    }

    @Test
    public void unfinishedStoreOpensShopSetup() throws Exception {
        LoginActivity login = submit("13800000002", "123456");

        Intent next = nextStarted();
        assertEquals(SetUpShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mark", 0));
        assertTrue(login.isFinishing());
        // the user is kept, with the password typed, for the next start
        UserBean stored = (UserBean) SerializeUtils.deSerialization(new SharedPreferenceUtils(app()).getString("info"));
        assertEquals("13800000002", stored.getUsername());
        assertEquals("123456", stored.getPassword());
        // The saved token must be the one held on that merchant's row in the api's merchants
        // table.
        assertEquals(api.find("merchants", "username", "13800000002").get("token").getAsString(), stored.getToken());
    }

    @Test
    public void finishedStoreOpensTheHomeScreen() {
        submit("13800000001", "123456");

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("好味小馆", app().info.getStorename());
    }

    @Test
    public void finishedStoreNotYetApprovedOpensShopSetup() {
        // Rewriting isJump to false on the finished store is enough to divert it to setup, with
        // the same mark 1 as an unfinished store.
        api.find("merchants", "username", "13800000001").addProperty("isJump", false);
        submit("13800000001", "123456");

        Intent next = nextStarted();
        assertEquals(SetUpShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mark", 0));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = submit("13800000001", "wrong-password");

        assertEquals("密码错误", lastToast());
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
        // A null token shows no login state was kept after the refusal.
        assertNull(app().info.getToken());
    }

    @Test
    public void fieldsAreCheckedBeforeAnyRequest() {
        // Each case fails one local check: an empty account, an empty password, then a 5-character
        // password, which shows the minimum is 6. The final null shows none of the three started a
        // screen.
        submit("", "123456");
        assertEquals("请输入账号!", lastToast());
        submit("13800000001", "");
        assertEquals("请输入密码!", lastToast());
        submit("13800000001", "12345");
        assertEquals("密码长度不能小于6位!", lastToast());
        assertNull(nextStarted());
    }

    @Test
    public void phoneFromRegistrationIsFilledIn() {
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("phone", "13800000009");
        LoginActivity login = launch(LoginActivity.class, intent);
        assertEquals("13800000009", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
    }
}
