/*
 * Static helpers over private SharedPreferences files; each call reopens the named file through
 * the context. Every write goes through commit, which writes synchronously, so these calls block
 * the calling thread on disk. The single put and clear discard commit's success result; only
 * Builder.commit returns it.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** String values in a named preferences file, one at a time or several in one commit. */
public class SharedPreferencesCompat {

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Builder newBuilder(Context context, String name) {
        return new Builder(prefs(context, name).edit());
    }

    public static void clear(Context context, String name) {
        prefs(context, name).edit().clear().commit();
    }

    public static void put(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).commit();
    }

    public static String get(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    /** Collects several values and writes them together. */
    public static class Builder {
        /**
         * One editor per builder: values stay staged until commit, and nothing is written if
         * commit is never called.
         */
        private final SharedPreferences.Editor editor;

        Builder(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Builder put(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }
}
