// Stand-in for the Mars collector's Reflect: calls a public method by name.
package com.meituan.mars.android.collector.utils;

import java.lang.reflect.Method;

public final class Reflect {
    private Reflect() {
    }

    public static Object invokeMethod(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static int invokeIntMethod(Object target, String name) throws Exception {
        return ((Number) invokeMethod(target, name)).intValue();
    }
}
