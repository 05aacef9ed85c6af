// Stand-in for the Dianping util library (com.dianping.util): null-safe emptiness checks.
package com.dianping.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNonEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
