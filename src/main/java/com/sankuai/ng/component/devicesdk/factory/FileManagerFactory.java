/*
 * Holds the process-wide IFileManager in a static field that starts as a no-op default. register
 * replaces it, and getFileManager returns the current one, which the util FileManager looks up on
 * every operation. Registering before any read or write matters, because the default drops writes
 * and reads back constants.
 */
package com.sankuai.ng.component.devicesdk.factory;

import com.sankuai.ng.component.devicesdk.common.IFileManager;

import io.reactivex.annotations.NonNull;

public class FileManagerFactory {

    private static IFileManager mFileManager = new DefaultFileManager();

    public static void register(IFileManager fileManager) {
        // Null is rejected with a RuntimeException, so callers of getFileManager never receive
        // null.
        if (fileManager == null) {
            throw new RuntimeException("IFileManager is null");
        }
        mFileManager = fileManager;
    }

    public static IFileManager getFileManager() {
        return mFileManager;
    }

    /**
     * Until a real manager is registered, put, remove and clear do nothing, and each getter
     * returns a fixed value and ignores defaultValue: getInt("x", 5) yields 0, getBoolean("x",
     * true) yields false, and getString("x", "a") yields an empty string.
     */
    private static class DefaultFileManager implements IFileManager {

        @Override
        public void put(@NonNull String key, String value) {
        }


        @Override
        public String getString(@NonNull String key) {
            return "";
        }

        @Override
        public String getString(@NonNull String key, String defaultValue) {
            return "";
        }

        @Override
        public void put(@NonNull String key, int value) {

        }

        @Override
        public int getInt(@NonNull String key) {
            return 0;
        }

        @Override
        public int getInt(@NonNull String key, int defaultValue) {
            return 0;
        }

        @Override
        public void put(String key, boolean value) {

        }

        @Override
        public boolean getBoolean(String key) {
            return false;
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            return false;
        }

        @Override
        public void remove(String key) {

        }

        @Override
        public void clear() {

        }
    }
}
