/*
 * Process-wide in-memory map from request key to last answer. Its methods are synchronized because
 * network worker threads write to it while other threads read.
 */
package com.bryant.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存：保存接口的上一次返回结果，供无网络时读取。
 */
public class CacheUtils {

    private static final CacheUtils INSTANCE = new CacheUtils();
    /**
     * A plain HashMap, so its contents are lost when the process ends, and a missing key gives
     * null.
     */
    private final Map<String, String> cache = new HashMap<>();

    public static CacheUtils getInstance() {
        return INSTANCE;
    }

    public synchronized String get(String key) {
        return cache.get(key);
    }

    public synchronized void put(String key, String value) {
        cache.put(key, value);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
