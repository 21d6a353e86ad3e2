/*
 * Thin wrapper over one private preferences file named config. Every instance reads and writes
 * that same file.
 */
package com.bryant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装，全应用共用一个文件。
 */
public class SharedPreferenceUtils {

    private static final String NAME = "config";
    private final SharedPreferences sp;

    public SharedPreferenceUtils(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 没有保存时返回 null */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void set(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        sp.edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Removing a missing key has no effect, and getString then returns null.
     */
    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
