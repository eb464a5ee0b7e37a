/*
 * Wraps one shared Gson instance for reading and writing JSON. One reader logs and returns null on
 * bad input, and the other throws.
 */
package com.qq.e.download;

import com.google.gson.Gson;

public final class JsonUtil {

    /**
     * Gson is thread-safe, so one instance serves all threads.
     */
    private static final Gson gson = new Gson();

    /** Parses json; a malformed text ends in null. */
    public static <T> T fromJson(String json, Class<T> clz) {
        try {
            return parse(json, clz);
        } catch (RuntimeException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /** Parses json; a malformed text throws. */
    public static <T> T parse(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
