/*
 * Declares a string key-value store with typed get and put overloads for String, int, boolean,
 * long and string arrays, plus key queries.
 */
package com.sankuai.ng.common.utils.util.db;

import java.util.Map;
import java.util.Set;

/**
 * A small key-value store of strings (numbers and flags are kept as text).
 */
public interface DB {
    void save();

    void clear();

    String get(String key, String def);

    String put(String key, String v);

    String putAndSave(String key, String v);

    String del(String key);

    Set<String> getKeys();

    /**
     * Overloads are chosen by argument type, e.g. get("n", 0) calls the int version and get("n",
     * 0L) the long one.
     */
    int get(String key, int def);

    int put(String key, int v);

    boolean get(String key, boolean def);

    boolean put(String key, boolean v);

    long get(String key, long def);

    long put(String key, long v);

    /**
     * A call with a single string value picks put(String, String), not this varargs form, because
     * Java prefers the non-varargs match.
     */
    String[] put(String key, String... array);

    String[] getArray(String key, String... def);

    Map<String, String> getAll();

    boolean isEmpty();

    boolean contains(String key);

    void remove(String key);
}
