/*
 * A shared Gson configuration plus wrappers that convert objects to and from JSON without
 * throwing. Failures are logged through EpassportPrint and give a null result.
 */
package com.meituan.epassport.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtil {

    private static final String TAG = "GsonUtil";
    /**
     * Writes nulls explicitly and stores a Date as a JSON string of its epoch milliseconds, so new
     * Date(123) becomes "123". On reading, getAsLong accepts that string or a plain number.
     * Lenient mode also accepts loosely formed JSON such as unquoted names.
     */
    private static final Gson sGson = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, typeOfSrc, context) -> new JsonPrimitive(String.valueOf(src.getTime())))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, typeOfT, con) -> new Date(json.getAsLong()))
            .setLenient()
            .create();

    /**
     * 将Bean转换为JSON字符串
     *
     * @param obj Javabean
     * @return json string
     */
    public static String toJson(Object obj) {
        String result = null;
        try {
            // The exception shows up only when EpassportPrint debug logging is on; the caller just
            // gets null.
            result = sGson.toJson(obj);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * The declared JsonSyntaxException never reaches the caller, because parse errors are caught
     * and return null. A null input string also returns null.
     */
    public static <T> T fromJson(String jsonString, Class<T> classOfT) throws JsonSyntaxException {
        T beanObj = null;
        try {
            beanObj = sGson.fromJson(jsonString, classOfT);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }

        return beanObj;
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) throws JsonSyntaxException {
        T beanObj = null;
        try {
            beanObj = sGson.fromJson(json, classOfT);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }

        return beanObj;
    }

    public static <T> T fromJson(String jsonString, Type type) throws JsonSyntaxException {
        T beanObj = null;
        try {
            beanObj = sGson.fromJson(jsonString, type);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }

        return beanObj;
    }

    /**
     * Gives callers the shared instance, with the same Date adapters, for direct Gson calls.
     */
    public static Gson gson() {
        return sGson;
    }

    /**
     * 字符串转换成JsonObject
     */
    public static JsonObject parseStrToJsonObj(String jsonStr) {
        // Unlike the methods above, this one does not catch errors. Malformed text throws
        // JsonSyntaxException, and valid JSON that is not an object throws IllegalStateException.
        JsonParser parser = new JsonParser();
        return parser.parse(jsonStr).getAsJsonObject();
    }
}
