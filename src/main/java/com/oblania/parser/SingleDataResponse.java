/*
 * Parses an envelope whose data is one value of clazz, returning null when the envelope check,
 * fill or conversion throws.
 */
package com.oblania.parser;

import com.google.gson.JsonObject;

/**
 * data 为单个对象（或字符串）的返回。
 */
public class SingleDataResponse<T> extends Response {

    public T data;

    public static <T> SingleDataResponse<T> parse(String json, Class<T> clazz) {
        JsonObject object = envelope(json);
        if (object == null) {
            return null;
        }
        SingleDataResponse<T> rs = new SingleDataResponse<>();
        try {
            rs.fill(object);
            // With String.class a string data comes back as is; a missing data key leaves data
            // null.
            rs.data = GSON.fromJson(object.get("data"), clazz);
        } catch (RuntimeException e) {
            return null;
        }
        return rs;
    }
}
