/*
 * Three parsers that trim the text first and return the caller's default on any exception. Null
 * input fails at trim and text that overflows the target type fails in the parse, so both give
 * defValue.
 */
package com.sankuai.ng.commonutils;

/**
 * Number parsing that gives the default instead of throwing.
 */
public class NumberUtils {

    public static int parseInt(String s, int defValue) {
        try {
            // " 12 " parses to 12, while "2147483648" overflows int and gives defValue.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long parseLong(String s, long defValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static double parseDouble(String s, double defValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
