/*
 * A SharedPreferences-backed IFileManager that keeps string, int and boolean values in the private
 * preferences file "device_sdk_data". getInstance must record the application context before the
 * holder class is first touched, because the constructor reads that static field. Later calls
 * replace the stored context but keep the preferences opened by the first call. Every write uses
 * commit, so it completes synchronously on the calling thread.
 */
package com.sankuai.ng.component.devicesdk.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.component.devicesdk.common.IFileManager;

/**
 * SharedPreference 工具类
 *
 */
public class DeviceSpUtil implements IFileManager {

    private static final String TAG = "DeviceSpUtil";

    private static final String DEVICE_DATA_PREFERENCE = "device_sdk_data";

    private static SharedPreferences mSpInstance;
    private static Context mApplicationContext;

    private DeviceSpUtil() {
        mSpInstance = mApplicationContext.getSharedPreferences(DEVICE_DATA_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static DeviceSpUtil getInstance(Context context) {
        if (context == null) {
            LogHelper.m(TAG, "[getInstance] context is null");
            throw new IllegalArgumentException("context is null");
        }
        // This has to run before the holder is accessed on the next line, or the constructor would
        // get a null context.
        mApplicationContext = context.getApplicationContext();
        return SharedPreferenceHolder.SP_UTIL_INSTANCE;
    }

    /**
     * 单例隐藏实例 内部类
     */
    private static class SharedPreferenceHolder {
        private static final DeviceSpUtil SP_UTIL_INSTANCE = new DeviceSpUtil();
    }

    @Override
    public void put(@NonNull String key, String value) {
        // commit blocks until the write is on disk, and its success result is ignored.
        mSpInstance.edit().putString(key, value).commit();
    }

    @Override
    public String getString(@NonNull String key) {
        // A missing key reads as an empty string, just as a missing int reads as 0 and a missing
        // boolean as false.
        return getString(key, "");
    }

    @Override
    public String getString(@NonNull String key, String defaultValue) {
        return mSpInstance.getString(key, defaultValue);
    }

    @Override
    public void put(@NonNull String key, int value) {
        mSpInstance.edit().putInt(key, value).commit();
    }

    @Override
    public int getInt(@NonNull String key) {
        return getInt(key, 0);
    }

    @Override
    public int getInt(@NonNull String key, int defaultValue) {
        return mSpInstance.getInt(key, defaultValue);
    }

    @Override
    public void put(@NonNull String key, boolean value) {
        mSpInstance.edit().putBoolean(key, value).commit();
    }

    @Override
    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return mSpInstance.getBoolean(key, defaultValue);
    }

    @Override
    public void remove(String key) {
        mSpInstance.edit().remove(key).commit();
    }

    @Override
    public void clear() {
        // Removes every key in this preferences file at once.
        mSpInstance.edit().clear().commit();
    }
}
