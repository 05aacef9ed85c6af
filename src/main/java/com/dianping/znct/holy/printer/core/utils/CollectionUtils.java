/*
 * Null-tolerant emptiness checks for collections: null counts as empty, so isNonEmpty(null) is
 * false.
 */
package com.dianping.znct.holy.printer.core.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNonEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
