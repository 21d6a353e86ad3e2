/*
 * Toast helpers that map a duration onto the two system lengths and can switch to the UI thread,
 * plus dp conversion and screen width helpers.
 */
package com.bryant.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class UIUtils {

    /** duration 可以是毫秒数，也可以是 Toast.LENGTH_SHORT / LENGTH_LONG */
    public static void toast(Context context, String msg, int duration) {
        // Toast has only short and long. LENGTH_LONG, or 3000 ms and above, counts as long, so
        // 2000 gives short and 3500 gives long.
        boolean longer = duration == Toast.LENGTH_LONG || duration >= 3000;
        Toast.makeText(context, msg, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** onUiThread 为 true 时切到主线程再提示，用于后台线程 */
    public static void toast(final Activity act, final String msg, final int duration, boolean onUiThread) {
        if (onUiThread) {
            // Posts the toast to the activity's UI thread. If the caller is already on that
            // thread, it runs immediately.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast(act, msg, duration);
                }
            });
        } else {
            toast(act, msg, duration);
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
