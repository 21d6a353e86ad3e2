/*
 * envelope checks that the text is a JSON object with reCode, fill reads reCode and codeTxt, and
 * subclasses reuse both before converting data with the shared Gson.
 */
package com.oblania.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 接口返回的外层：{"reCode": 200, "codeTxt": "提示信息", "data": ...}。
 * 解析失败（不是这种 JSON）时 parse 返回 null。
 */
public class Response {

    protected static final Gson GSON = new Gson();

    public int reCode;
    public String codeTxt;

    public static Response parse(String json) {
        JsonObject object = envelope(json);
        if (object == null) {
            return null;
        }
        Response rs = new Response();
        try {
            rs.fill(object);
        } catch (RuntimeException e) {
            return null;
        }
        return rs;
    }

    /** 外层 JSON 对象，不是对象或不含 reCode 时为 null */
    protected static JsonObject envelope(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            // An array or a bare value such as "42" is rejected here even though it parses.
            if (element.isJsonObject() && element.getAsJsonObject().has("reCode")) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // 不是合法的 JSON
        }
        return null;
    }

    protected void fill(JsonObject object) {
        // A string code such as "200" reads as 200; a non-numeric or null reCode throws, which
        // parse turns into null.
        reCode = object.get("reCode").getAsInt();
        JsonElement txt = object.get("codeTxt");
        // Missing or JSON-null codeTxt becomes null; an object here throws.
        codeTxt = txt == null || txt.isJsonNull() ? null : txt.getAsString();
    }
}
