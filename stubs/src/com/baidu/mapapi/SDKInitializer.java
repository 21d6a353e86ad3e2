/*
 * Stand-in for the Baidu Map SDK's initializer: there is no map engine here, so it only records
 * that the app initialised it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
