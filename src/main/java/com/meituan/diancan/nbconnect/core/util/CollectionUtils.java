/*
 * Static helpers that join strings with a separator, split a string into an array, list or set,
 * and test collections and arrays for null or zero length. The list and set splitters go through
 * toArr, so they share its String.split rules and return null for empty input.
 */
package com.meituan.diancan.nbconnect.core.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 列表工具
 *
 */
public class CollectionUtils {

    /**
     * 用分隔符拼接集合中的字符串
     *
     * @param collection
     * @param separator
     * @return
     */
    public static String toStr(Collection<String> collection, String separator) {
        if (isEmpty(collection)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (String str : collection) {
            sb.append(str).append(separator);
        }
        // Every element gets a trailing separator, so the last one is cut off by its length:
        // ["a","b"] with "," builds "a,b," and returns "a,b". With a null separator, append and
        // String.valueOf both use "null", so the lengths still agree.
        String result = sb.toString();
        // 去掉末尾的分隔符
        return result.substring(0, result.length() - String.valueOf(separator).length());
    }

    public static String toStr(String[] arr, String separator) {
        if (isEmpty(arr)) {
            return "";
        }
        return toStr(Arrays.asList(arr), separator);
    }

    /**
     * separator is a regular expression for String.split, which also drops trailing empty strings:
     * "a,b,," split on "," gives ["a","b"]. Returns null, not an empty array, for null or empty
     * input.
     */
    public static String[] toArr(String cs, String separator) {
        if (TextUtils.isEmpty(cs)) {
            return null;
        }
        return cs.split(separator);
    }

    public static ArrayList<String> toArrayList(String cs, String separator) {
        if (TextUtils.isEmpty(cs)) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        toCollection(result, cs, separator);
        return result;
    }

    /**
     * Duplicates collapse: "a,a,b" gives a two-element set.
     */
    public static Set<String> toSet(String cs, String separator) {
        if (TextUtils.isEmpty(cs)) {
            return null;
        }
        Set<String> result = new HashSet<>();
        toCollection(result, cs, separator);
        return result;
    }

    /**
     * 按分隔符拆分后加入集合
     *
     * @param collection
     * @param cs
     * @param separator
     */
    private static void toCollection(Collection<String> collection, String cs, String separator) {
        collection.addAll(Arrays.asList(toArr(cs, separator)));
    }

    public static boolean isEmpty(Collection<?> collection) {
        if (collection == null || collection.size() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(Object[] array) {
        if (array == null || array.length == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(int[] array) {
        if (array == null || array.length == 0) {
            return true;
        }
        return false;
    }
}
