/*
 * Reads and writes typed values, and Gson-serialized objects and lists, in one Android
 * SharedPreferences file. The open file is cached in a static field that every accessor shares,
 * and initSharedPreferenceName switches the file by renaming it and dropping that cache. All put
 * methods except putObject and remove use commit and return whether the write succeeded. putObject
 * and remove use apply and return nothing. Every get method returns the caller's default, or a
 * fixed one, when the key is absent.
 */
package com.dianping.horai.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.horai.base.initapplication.AppContext;

import java.util.List;

/**
 * 功能：SharedPreferences保存工具类
 */

public class PreferencesUtils {

    /**
     * Name of the preferences file to open; it starts with a fixed package-style name and is
     * replaced by initSharedPreferenceName.
     */
    private static String PREFERENCE_NAME = "com.dianping.horai.print";
    /**
     * Cached handle shared by every read and write; null means the file for PREFERENCE_NAME has
     * not been opened yet.
     */
    private static SharedPreferences sharedPreferences;
    private static final String splitStr = "█";

    /**
     * An empty id, or an id equal to the current name, changes nothing. Any other id becomes the
     * file name and clears the cache, so the next access opens the new file, e.g. switching from
     * the default name to "123" makes later getString calls read the "123" file.
     */
    public static void initSharedPreferenceName(String shopId){
        if(!TextUtils.isEmpty(shopId) && !PREFERENCE_NAME.equals(shopId)) {
            PREFERENCE_NAME = shopId;
            sharedPreferences = null;
        }
    }

    /**
     * Opens the file lazily with MODE_PRIVATE. The context is used only on the first call after a
     * reset; later calls return the cached handle and ignore it.
     */
    private static SharedPreferences sharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * preferenceName is used only when nothing is cached yet; if a file is already open, that
     * handle is returned whatever name is passed, and the opened file then serves every other
     * accessor too.
     */
    private static SharedPreferences sharedPreferences(Context context,String preferenceName) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }


    /**
     * 保存字符串数据
     *
     * @param key
     * @param value
     * @return 是否更新成功
     */
    public static boolean putString(Context context, String key, String value) {
        // commit writes synchronously and returns false if the write to disk failed; the returned
        // boolean is that result.
        SharedPreferences.Editor editor = sharedPreferences(context).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 获取字符串数据
     *
     * @param context
     * @param key
     * @return
     */
    public static String getString(Context context, String key) {
        // Passes null as the default, so a missing key gives null.
        return getString(context, key, null);
    }

    /**
     * 获取字符串数据，获取不到默认
     *
     * @param context
     * @param key
     * @param defaultValue 默认值
     * @return
     */
    public static String getString(Context context, String key, String defaultValue) {
        return sharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * 保存整型数据
     *
     * @param key
     * @param value
     * @return 是否更新成功
     */
    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences(context).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 获取整型数据
     *
     * @param context
     * @param key
     * @return 默认是-1
     */
    public static int getInt(Context context, String key) {
        // With -1 as the default, a stored -1 and a missing key look the same to the caller.
        return getInt(context, key, -1);
    }

    /**
     * 获取整型数据
     *
     * @param context
     * @param key
     * @param defaultValue 默认值
     * @return
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return sharedPreferences(context).getInt(key, defaultValue);
    }

    /**
     * 保存长整型数据
     *
     * @param key
     * @param value
     * @return 是否更新成功
     */
    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences(context).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * 获取长整型数据
     *
     * @param context
     * @param key
     * @return
     */
    public static long getLong(Context context, String key) {
        // Missing keys give -1L.
        return getLong(context, key, -1L);
    }

    /**
     * 获取长整型数据
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getLong(Context context, String key, long defaultValue) {
        return sharedPreferences(context).getLong(key, defaultValue);
    }

    /**
     * 保存浮点型数据
     *
     * @param key
     * @param value
     * @return 是否更新成功
     */
    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = sharedPreferences(context).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * 获取浮点型数据
     *
     * @param context
     * @param key
     * @return
     */
    public static float getFloat(Context context, String key) {
        // Missing keys give -1f.
        return getFloat(context, key, -1f);
    }

    /**
     * 获取浮点型数据
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        return sharedPreferences(context).getFloat(key, defaultValue);
    }

    /**
     * 保存布尔型数据
     *
     * @param key
     * @param value
     * @return 是否更新成功
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences(context).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 获取布尔型数据
     *
     * @param context
     * @param key
     * @return 默认值false
     */
    public static boolean getBoolean(Context context, String key) {
        // Missing keys give false.
        return getBoolean(context, key, false);
    }

    /**
     * 获取布尔型数据
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return sharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putObject(Context context, String key, Object object) {
        // A null object writes nothing and leaves any earlier value under the key in place.
        if (object != null) {
            SharedPreferences.Editor editor = sharedPreferences(context).edit();
            editor.putString(key, AppContext.getGson().toJson(object));
            // apply writes in the background and reports no result, unlike the commit-based put
            // methods.
            editor.apply();
        }
    }

    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        // A missing key reads as the empty string, which the next check turns into a null result
        // instead of passing it to Gson.
        String classJson = sharedPreferences(context).getString(key, "");
        if (!TextUtils.isEmpty(classJson)) {
            // Gson builds a new instance of clazz from the stored JSON; text that is not valid
            // JSON for that class makes Gson throw.
            return AppContext.getGson().fromJson(classJson, clazz);
        }
        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = sharedPreferences(context).edit();
        editor.remove(key);
        // Removal is asynchronous through apply, so no success flag is returned.
        editor.apply();
    }

    public static void putList(Context context, String key, List list) {
        // The list is stored as JSON text through putString, so it is committed synchronously;
        // reading it back has to go through getString or getObject with a suitable type.
        putString(context, key, AppContext.getGson().toJson(list));
    }

}
