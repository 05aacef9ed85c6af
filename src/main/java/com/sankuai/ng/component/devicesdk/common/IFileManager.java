/*
 * Key-value storage contract for strings, ints and booleans, with single-key removal and full
 * clearing; the util FileManager forwards every call to whichever implementation is registered.
 */
package com.sankuai.ng.component.devicesdk.common;

import io.reactivex.annotations.NonNull;

public interface IFileManager {

    /**
     * 存储
     */
    void put(@NonNull String key, String value);

    /**
     * 读取
     */
    String getString(@NonNull String key);

    /**
     * The defaultValue overloads are meant as the fallback for an absent key, but the built-in
     * default implementation ignores it.
     */
    String getString(@NonNull String key, String defaultValue);

    /**
     * 存储
     */
    void put(@NonNull String key, int value);

    /**
     * 读取
     */
    int getInt(@NonNull String key);

    int getInt(@NonNull String key, int defaultValue);

    /**
     * 存储
     */
    void put(@NonNull String key, boolean value);

    boolean getBoolean(@NonNull String key);

    boolean getBoolean(@NonNull String key, boolean defaultValue);

    void remove(@NonNull String key);

    void clear();

}
