/*
 * Tests where the app goes when it starts: the guide on the first run, the main screen when a
 * saved account logs in, and a login screen filled in with the saved phone when no login is
 * possible. Each test seeds shared preferences or the saved user, then runs the splash through
 * splashRoute, which returns the screen the splash started.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bryant.utils.SharedPreferenceUtils;
import com.oblania.bean.UserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class StartTest extends ShopTestCase {

    /**
     * Waits for the splash to finish, then settles so that posts it left on the main thread run
     * before the started screen is read; the null check makes a missing route fail here.
     */
    private Intent splashRoute() {
        SplashActivity splash = launch(SplashActivity.class);
        until(() -> splash.isFinishing());
        settle();
        Intent next = nextStarted();
        assertNotNull(next);
        return next;
    }

    @Test
    public void firstRunShowsTheGuideThenTheLoginScreen() {
        Intent guideIntent = splashRoute();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = launch(GuideActivity.class, guideIntent);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // The start button is hidden at first; on the fourth page, index 3, it must be clickable,
        // since click asserts that performClick succeeds.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.btn).getVisibility());
        pager.setCurrentItem(3);
        click(guide, R.id.btn);

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // With no saved account, the first-run login screen gets an empty phone rather than none.
        assertEquals("", login.getStringExtra("phone"));
        assertFalse(new SharedPreferenceUtils(app()).getBoolean("isFirst", true));
        // the guide shows once: the next start goes to the login screen
        assertEquals(LoginActivity.class.getName(), splashRoute().getComponent().getClassName());
    }

    @Test
    public void savedAccountLogsInByItself() {
        new SharedPreferenceUtils(app()).set("isFirst", false);
        UserBean saved = new UserBean();
        saved.setUsername("13800000001");
        saved.setPassword("123456");
        app().saveData(saved);

        Intent next = splashRoute();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("好味小馆", app().info.getStorename());
        assertEquals("123456", app().info.getPassword());
        assertTrue(app().info.getToken().length() > 0);
        // the user is logged through its string form: no password or token in it
        assertFalse(app().info.toString().contains("123456"));
        assertFalse(app().info.toString().contains(app().info.getToken()));
    }

    @Test
    public void savedAccountOpensTheLoginScreenWhenItCannotLogIn() {
        new SharedPreferenceUtils(app()).set("isFirst", false);
        UserBean saved = new UserBean();
        saved.setUsername("13800000001");
        saved.setPassword("123456");
        app().saveData(saved);

        // A stopped API makes this login fail; the next route runs offline instead, and both must
        // reach the login screen with the saved phone.
        api.stop();
        Intent failed = splashRoute();
        online(false);
        for (Intent next : new Intent[] {failed, splashRoute()}) {
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("13800000001", next.getStringExtra("phone"));
        }
    }

    @Test
    public void appStartsWithUnreadableSavedDataAndNoExternalStorage() {
        new SharedPreferenceUtils(app()).set("info", "broken");
        new SharedPreferenceUtils(app()).set("sysConfig", "broken");
        // No external storage, so startup can't rely on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        // started again as a new process: nothing held yet
        app().info = null;
        app().sysConfig = null;
        app().onCreate();
        assertNotNull(app().info);
        app().setPushNotice(false);
        assertFalse(app().sysConfig.getPushNotice());
    }

    @Test
    public void savedUsernameOnlyOpensTheLoginScreenFilledIn() {
        new SharedPreferenceUtils(app()).set("isFirst", false);
        UserBean saved = new UserBean();
        // No password is saved, so the splash should not try to log in.
        saved.setUsername("13800000002");
        app().saveData(saved);

        Intent next = splashRoute();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", next.getStringExtra("phone"));
    }
}
