/*
 * Null-tolerant emptiness checks, where null counts as empty.
 */
package com.sankuai.ng.commonutils;

import java.util.Collection;
import java.util.Map;

public class CollectionsUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
