/*
 * Holds one process-wide IManagerInterface set through setManagerInterface; getManagerInterface
 * returns it, and throws IllegalStateException while none has been set or after null is set.
 */
package com.meituan.epassport.base.manage;

public class ManagerHelper {
    private static IManagerInterface sManagerInterface;

    public static void setManagerInterface(IManagerInterface managerInterface) {
        sManagerInterface = managerInterface;
    }

    public static IManagerInterface getManagerInterface() {
        if (sManagerInterface == null) {
            throw new IllegalStateException("EpassportAccountManager not initialized!");
        }
        return sManagerInterface;
    }
}
