/*
 * Defines the integer priority levels, from LOW at 0 to IMMEDIATE at 3, that PriorityType
 * restricts the loader's priority argument to.
 */
package com.meituan.epassport.manage.utils.imageloader;

import android.support.annotation.IntDef;

/**
 * 请求加载图片的优先级
 */
public class Priority {

    /**
     * 优先级
     */
    @IntDef({LOW, NORMAL, HIGH, IMMEDIATE})
    public @interface PriorityType {
    }

    public static final int LOW = 0;
    public static final int NORMAL = 1;
    public static final int HIGH = 2;
    //最高优先级
    public static final int IMMEDIATE = 3;
}
