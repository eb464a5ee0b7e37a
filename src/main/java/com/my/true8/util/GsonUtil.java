/*
 * Converts objects to JSON text and back with Gson; the output leaves HTML characters unescaped
 * and skips transient fields.
 */
package com.my.true8.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class GsonUtil {

    public static String createJsonString(Object obj) {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping().create();
        // Replacing Gson's default modifier set means static fields are serialized too; only
        // transient ones are skipped.
        builder.excludeFieldsWithModifiers(Modifier.TRANSIENT);
        Gson gson = builder.create();
        return gson.toJson(obj);
    }

    public static <T> T parseJsonString(String jsonString, Class<T> cls) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, cls);
    }
}
