/*
 * Shares one Gson instance for converting between objects and JSON; parse failures are logged and
 * return null.
 */
package com.sankuai.ng.commonutils;

import com.google.gson.Gson;

public class GsonUtils {
    /**
     * A single Gson instance is safe to share across threads.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for empty or malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null or empty text returns null before Gson is called.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
