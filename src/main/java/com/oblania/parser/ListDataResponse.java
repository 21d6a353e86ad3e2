/*
 * Parses an envelope whose data is an array of clazz, returning null on any envelope or conversion
 * failure.
 */
package com.oblania.parser;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * data 为数组的返回，data 是 ArrayList。
 */
public class ListDataResponse<T> extends Response {

    public List<T> data;

    public static <T> ListDataResponse<T> parse(String json, Class<T> clazz) {
        JsonObject object = envelope(json);
        if (object == null) {
            return null;
        }
        ListDataResponse<T> rs = new ListDataResponse<>();
        try {
            rs.fill(object);
            // A missing data key leaves data null, while an object where an array is expected
            // throws and makes the whole result null.
            rs.data = GSON.fromJson(object.get("data"), TypeToken.getParameterized(List.class, clazz).getType());
        } catch (RuntimeException e) {
            return null;
        }
        return rs;
    }
}
