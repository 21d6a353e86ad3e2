/*
 * Stand-in for the JPush SDK (cn.jpush.android.api): no push service is reachable here. It keeps
 * what the app sets (started, stopped, alias and tags) and answers the alias call at once.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    static boolean debugMode;
    static boolean started;
    static boolean stopped;
    static String alias;
    static Set<String> tags;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        started = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }
}
