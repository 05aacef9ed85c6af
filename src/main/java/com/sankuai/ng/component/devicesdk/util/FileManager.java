/*
 * Static facade over the registered IFileManager. Each call looks up the current manager through
 * FileManagerFactory and forwards its arguments unchanged, so a later register takes effect at
 * once. Before registration, writes are dropped and reads return an empty string, 0 or false.
 */
package com.sankuai.ng.component.devicesdk.util;

import com.sankuai.ng.component.devicesdk.factory.FileManagerFactory;

import io.reactivex.annotations.NonNull;

/**
 * Description : 轻量级存储
 */
public class FileManager {

    public static void put(@NonNull String key, String value) {
        FileManagerFactory.getFileManager().put(key, value);
    }


    public static String getString(@NonNull String key) {
        return FileManagerFactory.getFileManager().getString(key);
    }

    public static String getString(@NonNull String key,String defaultValue) {
        // Whether defaultValue is honoured depends on the registered manager; the built-in default
        // returns an empty string instead.
        return FileManagerFactory.getFileManager().getString(key,defaultValue);
    }

    public static void put(@NonNull String key, int value) {
        FileManagerFactory.getFileManager().put(key, value);
    }


    public static int getInt(@NonNull String key) {
        return FileManagerFactory.getFileManager().getInt(key);
    }
    public static int getInt(@NonNull String key,int defaultValue) {
        // As with strings, the built-in default returns 0 here whatever defaultValue is passed.
        return FileManagerFactory.getFileManager().getInt(key,defaultValue);
    }

    public static void put(String key, boolean value) {
        FileManagerFactory.getFileManager().put(key, value);
    }


    public static boolean getBoolean(String key) {
        return FileManagerFactory.getFileManager().getBoolean(key);
    }

    /**
     * The built-in default returns false here even when defaultValue is true.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return FileManagerFactory.getFileManager().getBoolean(key, defaultValue);
    }

    public static void remove(String key) {
        FileManagerFactory.getFileManager().remove(key);
    }

    /**
     * Clears whatever store the registered manager wraps, which includes keys written by other
     * users of the same manager.
     */
    public static void clear() {
        FileManagerFactory.getFileManager().clear();
    }
}
