package com.sankuai.zcm.posprinter.util;

public class ConvertUtil {

    /**
     * The text as an int, or 0 when it is not a number.
     */
    public static int str2Int(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
