package com.oblania.businesshandgo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bryant.network.NetworkTask;
import com.oblania.app.JobnewApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import shopapi.ShopApi;

/**
 * Runs the app under Robolectric against a fresh shop API stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

    protected ShopApi api;
    private NetworkInfo connection;

    @Before
    public void startShopApi() throws IOException {
        api = ShopApi.fromSeed().start(0);
        System.setProperty("shop.api", api.url());
    }

    @After
    public void stopShopApi() {
        stopCountdowns();
        api.stop();
        System.clearProperty("shop.api");
    }

    protected JobnewApplication app() {
        return (JobnewApplication) RuntimeEnvironment.getApplication();
    }

    /** lets the app's requests finish and runs what they hand to the main thread */
    protected void settle() {
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 15000;
        while (quiet < 6 && System.currentTimeMillis() < deadline) {
            boolean busy = api.busy() || requestsRunning() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            pause();
        }
    }

    /** waits until the condition holds, running the main thread meanwhile */
    protected void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(app(), screen));
    }

    /** logs in through the login screen; returns the screen the app opened next, or null */
    protected Intent login(String username, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_user_name, username);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_submit);
        return nextStarted();
    }

    /** the next screen the app started, or null */
    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + view, view.performClick());
        settle();
    }

    /** taps the list's "load more" footer and lets the next page arrive */
    protected void loadMore(ListView list) {
        list.performItemClick(null, list.getCount() - 1, 0);
        settle();
    }

    /** drags the list down from its top and lets go */
    protected void pull(ListView list) {
        drag(list);
        settle();
    }

    /** the gesture of a pull, without waiting for what it starts */
    protected static void drag(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** turns the phone's connection off, or back on as it was */
    protected void online(boolean on) {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        if (!on) {
            connection = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? connection : null);
    }

    /** a picture in the phone's gallery */
    protected File photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return image(new File(dir, name));
    }

    protected static File image(File file) throws Exception {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** front.png, broken.png (bytes no decoder reads) and back.png in the gallery, newest first */
    protected void galleryWithAnUnreadablePicture() throws Exception {
        File front = photo("front.png");
        File broken = new File(front.getParentFile(), "broken.png");
        java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
        File back = photo("back.png");
        front.setLastModified(broken.lastModified() + 60000);
        back.setLastModified(broken.lastModified() - 60000);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The code screens' countdown threads (TimeThread, looping while the screen's flag is set)
     * outlive their screens; ended here so that they post into no later test.
     */
    private static void stopCountdowns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getClass().getName().endsWith("$TimeThread")) {
                continue;
            }
            try {
                Field outer = thread.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                Object screen = outer.get(thread);
                Field flag = screen.getClass().getDeclaredField("flag");
                flag.setAccessible(true);
                flag.setBoolean(screen, false);
                thread.interrupt();
                thread.join(2000);
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int requestsRunning() {
        try {
            Field field = NetworkTask.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            return ((ThreadPoolExecutor) field.get(null)).getActiveCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
