package com.meituan.met.mercury.load.utils;

import java.util.Collection;

/** Small helpers of the loader. */
public class DDUtils {
    public static boolean collectionIsEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
