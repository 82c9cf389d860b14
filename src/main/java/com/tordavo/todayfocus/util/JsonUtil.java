package com.tordavo.todayfocus.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON text to model objects with Gson (field names = JSON keys). Bad or empty input gives null
 * rather than an exception; callers null-check.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T toBean(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            L.e(e);
            return null;
        }
    }

    public static <T> T toBean(String json, TypeToken<T> typeToken) {
        try {
            return GSON.fromJson(json, typeToken.getType());
        } catch (RuntimeException e) {
            L.e(e);
            return null;
        }
    }

    /** The type parameter is the element type, e.g. JsonUtil.&lt;News&gt;toBeanList(json, new TypeToken&lt;List&lt;News&gt;&gt;(){}). */
    public static <T> List<T> toBeanList(String json, TypeToken<List<T>> typeToken) {
        return toBean(json, typeToken);
    }
}
