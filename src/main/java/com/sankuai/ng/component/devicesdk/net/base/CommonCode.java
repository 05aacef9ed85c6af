/*
 * Holds business error codes that are compared against ApiResponse error codes.
 */
package com.sankuai.ng.component.devicesdk.net.base;

public class CommonCode {

    /**
     * 当前设备已经绑定POI
     */
    public static final int POI_HAD_BIND = 11100;

}
