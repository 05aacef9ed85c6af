package com.sankuai.zcm.posprinter.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Parses json into the given type, or null when it is malformed.
     */
    public static Object decode(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e("JsonUtil", "decode failed: " + e.getMessage());
            return null;
        }
    }
}
